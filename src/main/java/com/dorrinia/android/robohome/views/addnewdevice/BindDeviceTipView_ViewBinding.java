/*
 * Wires a BindDeviceTipView to its layout. The next button is stored in nextBtn, and its debounced
 * clicks call onNextClicked. The image view is only looked up and stored. unbind clears both
 * fields and the click listener, and throws if it runs a second time.
 */
package com.dorrinia.android.robohome.views.addnewdevice;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public class BindDeviceTipView_ViewBinding implements Unbinder {
  private BindDeviceTipView target;

  private View viewNext;

  public BindDeviceTipView_ViewBinding(final BindDeviceTipView target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.bind_device_tip_next_btn, "field 'nextBtn' and method 'onNextClicked'");
    target.nextBtn = Utils.castView(view, R.id.bind_device_tip_next_btn, "field 'nextBtn'", Button.class);
    viewNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onNextClicked();
      }
    });
    // The image has no click handler, so findRequiredViewAsType finds and casts it in one step,
    // and no view reference is kept for unbind.
    target.bindTipIv = Utils.findRequiredViewAsType(source, R.id.bind_tip_iv, "field 'bindTipIv'", ImageView.class);
  }

  @Override
  public void unbind() {
    BindDeviceTipView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nextBtn = null;
    target.bindTipIv = null;

    viewNext.setOnClickListener(null);
    viewNext = null;
  }
}
