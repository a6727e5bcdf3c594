/*
 * Connects a DeviceCellView's item layout to that view's fields and routes taps on two of them to
 * its single onViewClicked handler, following Butter Knife's Unbinder contract. The constructor
 * finds each required view in source and stores it on the target. It also keeps the two clickable
 * views here so unbind can detach their listeners; unbind may run only once.
 */
package com.dorrinia.android.robohome.views.devicecenter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import com.dorrinia.android.robohome.R;

public final class DeviceCellView_ViewBinding implements Unbinder {
  private DeviceCellView target;
  
  private View editView;
  
  private View itemLayoutView;
  
  /**
   * Each lookup throws if the id is missing from source or the view has a different type, naming
   * the field in the error.
   */
  public DeviceCellView_ViewBinding(DeviceCellView target, View source) {
    this.target = target;
    target.imageDevice = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.recycleview_item_iv, "field 'imageDevice'", ImageView.class);
    target.textDeviceName = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.recycleview_item_name, "field 'textDeviceName'", TextView.class);
    target.recyclerview_item_from_owner = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.recyclerview_item_from_owner, "field 'recyclerview_item_from_owner'", TextView.class);
    target.imageStatus = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.recycleview_item_status_iv, "field 'imageStatus'", ImageView.class);
    target.textStatus = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.recycleview_item_status_tv, "field 'textStatus'", TextView.class);
    View view1 = butterknife.internal.Utils.findRequiredView(source, R.id.recycleview_edit, "field 'recycleview_edit' and method 'onViewClicked'");
    target.recycleview_edit = butterknife.internal.Utils.castView(view1, R.id.recycleview_edit, "field 'recycleview_edit'", ImageView.class);
    this.editView = view1;
    // The edit icon and the whole item row both call the same handler, passing the tapped view,
    // which is the only thing that tells the handler which one fired; the debouncing listener
    // drops rapid repeat taps.
    view1.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
            target.onViewClicked(p0);
          }
        });
    View view2 = butterknife.internal.Utils.findRequiredView(source, R.id.lambot_recyclerview_item_rl, "field 'lambot_recyclerview_item_rl' and method 'onViewClicked'");
    target.lambot_recyclerview_item_rl = butterknife.internal.Utils.castView(view2, R.id.lambot_recyclerview_item_rl, "field 'lambot_recyclerview_item_rl'", LinearLayout.class);
    this.itemLayoutView = view2;
    view2.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
            target.onViewClicked(p0);
          }
        });
    target.deviceFrame = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.device_iv_frame, "field 'deviceFrame'", FrameLayout.class);
  }
  
  @Override
  public void unbind() {
    DeviceCellView target = this.target;
    // A second unbind call lands here instead of silently succeeding.
    if (target == null)
      throw new IllegalStateException("Bindings already cleared."); 
    this.target = null;
    target.imageDevice = null;
    target.textDeviceName = null;
    target.recyclerview_item_from_owner = null;
    target.imageStatus = null;
    target.textStatus = null;
    target.recycleview_edit = null;
    target.lambot_recyclerview_item_rl = null;
    target.deviceFrame = null;
    // The listeners capture the target, so removing them lets the views drop their reference to
    // it.
    this.editView.setOnClickListener(null);
    this.editView = null;
    this.itemLayoutView.setOnClickListener(null);
    this.itemLayoutView = null;
  }
}
