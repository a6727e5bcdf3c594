/*
 * The ButterKnife binding for WifiListView. The constructor finds the two required views in source
 * by id and assigns them to the target's fields. unbind nulls those fields, and a second unbind
 * throws IllegalStateException.
 */
package com.dorrinia.android.robohome.views.addnewdevice;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public final class WifiListView_ViewBinding implements Unbinder {
  private WifiListView target;

  public WifiListView_ViewBinding(WifiListView target, View source) {
    this.target = target;

    // The lookup fails with an exception if the id is missing or has another type.
    target.recyclerWifiList = Utils.findRequiredViewAsType(source, R.id.recycler_wifi_list, "field 'recyclerWifiList'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    WifiListView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerWifiList = null;
    target.swipeRefreshLayout = null;
  }
}
