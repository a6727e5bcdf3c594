/*
 * Binds ChildLockActivity's annotated fields to the views with matching IDs in the inflated
 * layout. It sends clicks on the back icon and the switch frame to onViewClicked. The
 * ButterKnife.bind call in onCreate creates it, and unbind undoes every binding it made.
 */
package com.dorrinia.android.robohome.views.devices.set;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.widgets.switchbutton.SwitchButton;
import com.dorrinia.android.robohome.R;

public class ChildLockActivity_ViewBinding implements Unbinder {
  private ChildLockActivity target;

  private View commonTitleBackView;

  private View childlockSwitchView;

  /**
   * Every lookup is required, so an ID missing from the layout throws an exception naming the
   * field. The two clickable views are kept so unbind can remove their listeners, and the
   * debouncing listener drops rapid repeated clicks.
   */
  public ChildLockActivity_ViewBinding(final ChildLockActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.common_title_back, "field 'mCommonTitleBack' and method 'onViewClicked'");
    target.mCommonTitleBack = Utils.castView(view, R.id.common_title_back, "field 'mCommonTitleBack'", ImageView.class);
    commonTitleBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mCommonTitleName = Utils.findRequiredViewAsType(source, R.id.common_title_name, "field 'mCommonTitleName'", TextView.class);
    target.mChildlockIv = Utils.findRequiredViewAsType(source, R.id.childlock_iv, "field 'mChildlockIv'", ImageView.class);
    target.mChildlockSwitchSlipbutton = Utils.findRequiredViewAsType(source, R.id.childlock_switch_slipbutton, "field 'mChildlockSwitchSlipbutton'", SwitchButton.class);
    view = Utils.findRequiredView(source, R.id.childlock_switch, "field 'mChildlockSwitch' and method 'onViewClicked'");
    target.mChildlockSwitch = Utils.castView(view, R.id.childlock_switch, "field 'mChildlockSwitch'", FrameLayout.class);
    childlockSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mChildlockTv = Utils.findRequiredViewAsType(source, R.id.childlock_tv, "field 'mChildlockTv'", TextView.class);
  }

  /**
   * Works only once: target is nulled first, so a second call throws "Bindings already cleared."
   * It clears the activity's view fields and both click listeners.
   */
  @Override
  public void unbind() {
    ChildLockActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCommonTitleBack = null;
    target.mCommonTitleName = null;
    target.mChildlockIv = null;
    target.mChildlockSwitchSlipbutton = null;
    target.mChildlockSwitch = null;
    target.mChildlockTv = null;

    commonTitleBackView.setOnClickListener(null);
    commonTitleBackView = null;
    childlockSwitchView.setOnClickListener(null);
    childlockSwitchView = null;
  }
}
