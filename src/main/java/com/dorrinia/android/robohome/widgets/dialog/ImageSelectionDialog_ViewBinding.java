/*
 * Ties an ImageSelectionDialog to its layout. The constructor finds the album, camera and cancel
 * views in source, assigns them to the dialog's fields, and attaches to each a debouncing listener
 * that forwards the tapped view to onViewClicked. References to the three views are held so unbind
 * can remove those listeners. unbind nulls the dialog's fields and the held references, and throws
 * IllegalStateException if it is called a second time.
 */
package com.dorrinia.android.robohome.widgets.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public class ImageSelectionDialog_ViewBinding implements Unbinder {
  private ImageSelectionDialog target;

  private View albumView;
  private View cameraView;
  private View cancelView;

  public ImageSelectionDialog_ViewBinding(ImageSelectionDialog target, View source) {
    this.target = target;

    View view;
    // A missing id makes findRequiredView throw with a message naming the field and method;
    // castView then checks the view is a TextView.
    view = Utils.findRequiredView(source, R.id.image_choose_album, "field 'image_choose_album' and method 'onViewClicked'");
    target.image_choose_album = Utils.castView(view, R.id.image_choose_album, "field 'image_choose_album'", TextView.class);
    albumView = view;
    // Repeat clicks are dropped until a task posted on the view re-enables clicking, so one rapid
    // double tap calls the listener once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.image_choose_camera, "field 'image_choose_camera' and method 'onViewClicked'");
    target.image_choose_camera = Utils.castView(view, R.id.image_choose_camera, "field 'image_choose_camera'", TextView.class);
    cameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The cancel id is looked up in the dialog's own content, so it cannot clash with the same id
    // in another layout.
    view = Utils.findRequiredView(source, R.id.cancel, "field 'cancel' and method 'onViewClicked'");
    target.cancel = Utils.castView(view, R.id.cancel, "field 'cancel'", TextView.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Nulling target before anything else is what lets a second call detect the cleared state and
    // throw.
    ImageSelectionDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image_choose_album = null;
    target.image_choose_camera = null;
    target.cancel = null;

    // Detaching the listeners drops the views' references to the anonymous classes that point at
    // the dialog.
    albumView.setOnClickListener(null);
    albumView = null;
    cameraView.setOnClickListener(null);
    cameraView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
