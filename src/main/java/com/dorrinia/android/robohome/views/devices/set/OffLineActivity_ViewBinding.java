/*
 * Binds an OffLineActivity to its layout. The title text view and the image view are stored in the
 * activity's fields, and the back view gets a click listener that calls backOnclick. unbind clears
 * those fields and the listener, and it may be called only once.
 */
package com.dorrinia.android.robohome.views.devices.set;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public class OffLineActivity_ViewBinding implements Unbinder {
  private OffLineActivity target;

  /**
   * Only the back view is retained, because it is the one view here with a listener to detach and
   * no target field of its own.
   */
  private View backView;

  public OffLineActivity_ViewBinding(final OffLineActivity target, View source) {
    this.target = target;

    View view;
    target.common_title_name = Utils.findRequiredViewAsType(source, R.id.common_title_name, "field 'common_title_name'", TextView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageView'", ImageView.class);
    // This view is looked up only for its click handler; it is not assigned to any field on the
    // target.
    view = Utils.findRequiredView(source, R.id.common_title_back, "method 'backOnclick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backOnclick();
      }
    });
  }

  @Override
  public void unbind() {
    OffLineActivity target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.common_title_name = null;
    target.imageView = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
