/*
 * Binds a BindFailStepTwoView. The two image views are found, cast and stored. The rebind button
 * has no field, so it only gets a debounced click listener that calls onViewClicked. The button
 * view is kept so unbind can clear that listener. unbind also nulls the image fields and refuses a
 * second call.
 */
package com.dorrinia.android.robohome.views.addnewdevice;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public class BindFailStepTwoView_ViewBinding implements Unbinder {
  private BindFailStepTwoView target;

  private View viewRebind;

  public BindFailStepTwoView_ViewBinding(final BindFailStepTwoView target, View source) {
    this.target = target;

    View view;
    target.setBlueToothIv = Utils.findRequiredViewAsType(source, R.id.bind_failed_blue_tooth_icon, "field 'setBlueToothIv'", ImageView.class);
    target.blueToothIv = Utils.findRequiredViewAsType(source, R.id.bind_failed_blue_icon, "field 'blueToothIv'", ImageView.class);
    // The message names only the method, since no field receives this view.
    view = Utils.findRequiredView(source, R.id.bind_failed_three_rebind_btn, "method 'onViewClicked'");
    viewRebind = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    BindFailStepTwoView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.setBlueToothIv = null;
    target.blueToothIv = null;

    viewRebind.setOnClickListener(null);
    viewRebind = null;
  }
}
