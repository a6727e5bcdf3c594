/*
 * Binds DeviceListView's four view fields from the given source and routes debounced clicks on the
 * "device not found" row to onViewClicked(). unbind() clears the fields and that click listener.
 */
package com.dorrinia.android.robohome.views.addnewdevice;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public class DeviceListView_ViewBinding implements Unbinder {
  private DeviceListView target;

  /**
   * Kept so that unbind() can detach the click listener it set.
   */
  private View notfindDeviceView;

  public DeviceListView_ViewBinding(final DeviceListView target, View source) {
    this.target = target;

    target.mShareDeviceRv = Utils.findRequiredViewAsType(source, R.id.device_listview_rv, "field 'mShareDeviceRv'", RecyclerView.class);
    target.mLayoutSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.layout_swipe_refresh, "field 'mLayoutSwipeRefresh'", SwipeRefreshLayout.class);
    // A single lookup is used both for the field and for the click listener, so the same view gets
    // both.
    View view = Utils.findRequiredView(source, R.id.notfind_device_linear, "field 'mNotfindDeviceLinear' and method 'onViewClicked'");
    target.mNotfindDeviceLinear = Utils.castView(view, R.id.notfind_device_linear, "field 'mNotfindDeviceLinear'", LinearLayout.class);
    notfindDeviceView = view;
    // DebouncingOnClickListener drops rapid repeat clicks before calling target.onViewClicked().
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.mHeadViewPadding = Utils.findRequiredView(source, R.id.head_view_padding, "field 'mHeadViewPadding'");
  }

  @Override
  public void unbind() {
    DeviceListView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mShareDeviceRv = null;
    target.mLayoutSwipeRefresh = null;
    target.mNotfindDeviceLinear = null;
    target.mHeadViewPadding = null;

    // Detaching the listener drops the reference its anonymous class holds to the target.
    notfindDeviceView.setOnClickListener(null);
    notfindDeviceView = null;
  }
}
