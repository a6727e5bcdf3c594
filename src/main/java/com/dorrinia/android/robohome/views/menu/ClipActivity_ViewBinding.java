/*
 * Looks up the clip layout and the two toolbar views in ClipActivity's layout and assigns them to
 * its fields. Taps on back go to backOnclick and taps on OK go to okOnClick. unbind nulls the
 * fields, detaches both listeners and marks the binding as cleared, so calling it twice throws.
 */
package com.dorrinia.android.robohome.views.menu;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.widgets.clipavatar.ClipImageLayout;
import com.dorrinia.android.robohome.R;

public class ClipActivity_ViewBinding implements Unbinder {
  private ClipActivity target;

  private View backView;

  /**
   * Held, like backView, only so that unbind can remove its listener.
   */
  private View okView;

  public ClipActivity_ViewBinding(final ClipActivity target, View source) {
    this.target = target;

    View view;
    target.mClipImageLayout = Utils.findRequiredViewAsType(source, R.id.clipavatar_imagelayout, "field 'mClipImageLayout'", ClipImageLayout.class);
    view = Utils.findRequiredView(source, R.id.toolbar_back, "field 'toolbar_back' and method 'backOnclick'");
    target.toolbar_back = Utils.castView(view, R.id.toolbar_back, "field 'toolbar_back'", ImageView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backOnclick();
      }
    });
    view = Utils.findRequiredView(source, R.id.toolbar_ok, "field 'toolbar_ok' and method 'okOnClick'");
    target.toolbar_ok = Utils.castView(view, R.id.toolbar_ok, "field 'toolbar_ok'", TextView.class);
    okView = view;
    // Debouncing ignores a second OK tap delivered in the same burst, so one quick double tap
    // calls okOnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.okOnClick();
      }
    });
  }

  @Override
  public void unbind() {
    ClipActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first is what makes a repeated unbind hit the exception above.
    this.target = null;

    target.mClipImageLayout = null;
    target.toolbar_back = null;
    target.toolbar_ok = null;

    backView.setOnClickListener(null);
    backView = null;
    okView.setOnClickListener(null);
    okView = null;
  }
}
