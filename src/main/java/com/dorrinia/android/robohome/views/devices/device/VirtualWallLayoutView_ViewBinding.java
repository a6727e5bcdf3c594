/*
 * Binds the two buttons of VirtualWallLayoutView. The constructor finds each required view, casts
 * it into the target's field, and routes clicks through a debouncing listener to the target's
 * handler. unbind clears the fields and the listeners.
 */
package com.dorrinia.android.robohome.views.devices.device;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public class VirtualWallLayoutView_ViewBinding implements Unbinder {
  private VirtualWallLayoutView target;

  /**
   * Kept so unbind can remove the listeners after the target's fields are set to null.
   */
  private View virtualCancelBtnView;

  private View virtualSaveBtnView;

  public VirtualWallLayoutView_ViewBinding(final VirtualWallLayoutView target, View source) {
    this.target = target;

    View view;
    // Fails if the cancel button id is absent from source; the string describes the binding in
    // that failure message.
    view = Utils.findRequiredView(source, R.id.virtual_cancel_btn, "field 'virtual_cancel_btn' and method 'virtualCancelOnclicked'");
    target.virtual_cancel_btn = Utils.castView(view, R.id.virtual_cancel_btn, "field 'virtual_cancel_btn'", Button.class);
    virtualCancelBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.virtualCancelOnclicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.virtual_save_btn, "field 'virtual_save_btn' and method 'setVirtual_save_btn'");
    target.virtual_save_btn = Utils.castView(view, R.id.virtual_save_btn, "field 'virtual_save_btn'", Button.class);
    virtualSaveBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setVirtual_save_btn();
      }
    });
  }

  @Override
  public void unbind() {
    VirtualWallLayoutView target = this.target;
    // Calling unbind twice throws, since the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.virtual_cancel_btn = null;
    target.virtual_save_btn = null;

    // Clearing the listeners releases the target that each anonymous listener captured.
    virtualCancelBtnView.setOnClickListener(null);
    virtualCancelBtnView = null;
    virtualSaveBtnView.setOnClickListener(null);
    virtualSaveBtnView = null;
  }
}
