/*
 * Connects the views of a CenterDeviceActivity's layout to that activity's fields and routes their
 * taps to its handler methods, following Butter Knife's Unbinder contract. The constructor looks
 * up every view in the given source hierarchy, stores it on the target, and attaches click
 * listeners that call back into the target; the sweep button also gets a touch listener. Views
 * that carry listeners are also kept in this object's own fields so unbind can detach them later.
 * unbind may run at most once, after the constructor, and clears every reference the constructor
 * set.
 */
package com.dorrinia.android.robohome.views.devicecenter;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import com.dorrinia.android.robohome.widgets.popupwindow.NavigationBarFrameLayout;
import com.dorrinia.android.robohome.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class CenterDeviceActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the bindings as already released.
   */
  private CenterDeviceActivity target;
  
  /**
   * Kept apart from the target's field because unbind nulls the target's fields before it detaches
   * listeners, and these references are what it detaches them from.
   */
  private View toolbarMenuView;
  
  private View addNewDeviceView;
  
  private View tryDeviceView;
  
  private View buyDeviceView;
  
  private View deviceSweepView;
  
  private View messageNotificationView;
  
  /**
   * Each required lookup throws if the id is absent from source, and each cast throws if the view
   * has another type, so a layout mismatch fails here rather than later on a null field; the
   * quoted text names the field or method in that error.
   */
  @SuppressLint("ClickableViewAccessibility")
  public CenterDeviceActivity_ViewBinding(CenterDeviceActivity target, View source) {
    this.target = target;
    target.recyclerView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.recycle_devices, "field 'recyclerView'", RecyclerView.class);
    target.circle_background = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.circle_background, "field 'circle_background'", CircleView.class);
    // Views with handlers are looked up untyped first so the same instance can be cast for the
    // field, kept for unbind, and given a listener.
    View view = butterknife.internal.Utils.findRequiredView(source, R.id.toolbar_menu, "field 'toolbar_menu' and method 'menuOnclick'");
    target.toolbar_menu = butterknife.internal.Utils.castView(view, R.id.toolbar_menu, "field 'toolbar_menu'", CircleImageView.class);
    this.toolbarMenuView = view;
    // The debouncing listener drops rapid repeat taps, so a quick double tap calls menuOnclick
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
            target.menuOnclick();
          }
        });
    View view2 = butterknife.internal.Utils.findRequiredView(source, R.id.add_newdevice, "field 'add_newdevice' and method 'addNewDevice'");
    target.add_newdevice = butterknife.internal.Utils.castView(view2, R.id.add_newdevice, "field 'add_newdevice'", Button.class);
    this.addNewDeviceView = view2;
    view2.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
            target.addNewDevice();
          }
        });
    View view1 = butterknife.internal.Utils.findRequiredView(source, R.id.try_device, "field 'try_device' and method 'onTryDevice'");
    target.try_device = butterknife.internal.Utils.castView(view1, R.id.try_device, "field 'try_device'", Button.class);
    this.tryDeviceView = view1;
    view1.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
            target.onTryDevice();
          }
        });
    View view3 = butterknife.internal.Utils.findRequiredView(source, R.id.buy_device, "field 'buy_device' and method 'buyDevice'");
    target.buy_device = butterknife.internal.Utils.castView(view3, R.id.buy_device, "field 'buy_device'", Button.class);
    this.buyDeviceView = view3;
    view3.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
            target.buyDevice();
          }
        });
    View view4 = butterknife.internal.Utils.findRequiredView(source, R.id.device_sweep, "field 'device_sweep', method 'cleanOnClick', method 'deviceSweep', and method 'cleanOnTouch'");
    target.device_sweep = butterknife.internal.Utils.castView(view4, R.id.device_sweep, "field 'device_sweep'", Button.class);
    this.deviceSweepView = view4;
    // One tap runs cleanOnClick and then deviceSweep, in that order, on the same target.
    view4.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
            target.cleanOnClick();
            target.deviceSweep();
          }
        });
    // If cleanOnTouch returns true the touch event is consumed, so the view's own click handling,
    // and with it the click listener above, may not run for that gesture.
    view4.setOnTouchListener(new View.OnTouchListener() {
          @Override
          public boolean onTouch(View p0, MotionEvent p1) {
            return target.cleanOnTouch(p0, p1);
          }
        });
    target.device_sweep_relative = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.device_sweep_relative, "field 'device_sweep_relative'", RelativeLayout.class);
    target.clean_area = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.clean_area, "field 'clean_area'", TextView.class);
    target.textAreaUnit = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.center_device_area_unit, "field 'textAreaUnit'", TextView.class);
    target.clean_time = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.clean_time, "field 'clean_time'", TextView.class);
    target.clean_battery = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.clean_battery, "field 'clean_battery'", TextView.class);
    View view5 = butterknife.internal.Utils.findRequiredView(source, R.id.messagenotification_iv, "field 'messagenotification_iv' and method 'messageOnClick'");
    target.messagenotification_iv = butterknife.internal.Utils.castView(view5, R.id.messagenotification_iv, "field 'messagenotification_iv'", ImageView.class);
    this.messageNotificationView = view5;
    view5.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
            target.messageOnClick();
          }
        });
    target.mCenterRoot = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.center_root, "field 'mCenterRoot'", NavigationBarFrameLayout.class);
    target.clean_info_linear = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.clean_info_linear, "field 'clean_info_linear'", LinearLayout.class);
    target.deviceCleanInfoLinear = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.device_clean_info_linear, "field 'deviceCleanInfoLinear'", LinearLayout.class);
    target.list_count = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.list_count, "field 'list_count'", PageIndicatorView.class);
  }
  
  /**
   * Releases the target reference first, then the target's view fields, then the listeners, whose
   * anonymous classes capture the target and would otherwise keep it reachable from the views.
   */
  @Override
  public void unbind() {
    CenterDeviceActivity target = this.target;
    // A second call, or a call after the target was already cleared, ends up here.
    if (target == null)
      throw new IllegalStateException("Bindings already cleared."); 
    this.target = null;
    target.recyclerView = null;
    target.circle_background = null;
    target.toolbar_menu = null;
    target.add_newdevice = null;
    target.try_device = null;
    target.buy_device = null;
    target.device_sweep = null;
    target.device_sweep_relative = null;
    target.clean_area = null;
    target.textAreaUnit = null;
    target.clean_time = null;
    target.clean_battery = null;
    target.messagenotification_iv = null;
    target.mCenterRoot = null;
    target.clean_info_linear = null;
    target.deviceCleanInfoLinear = null;
    target.list_count = null;
    this.toolbarMenuView.setOnClickListener(null);
    this.toolbarMenuView = null;
    this.addNewDeviceView.setOnClickListener(null);
    this.addNewDeviceView = null;
    this.tryDeviceView.setOnClickListener(null);
    this.tryDeviceView = null;
    this.buyDeviceView.setOnClickListener(null);
    this.buyDeviceView = null;
    // The sweep view holds two listeners, so both are removed.
    this.deviceSweepView.setOnClickListener(null);
    this.deviceSweepView.setOnTouchListener(null);
    this.deviceSweepView = null;
    this.messageNotificationView.setOnClickListener(null);
    this.messageNotificationView = null;
  }
}
