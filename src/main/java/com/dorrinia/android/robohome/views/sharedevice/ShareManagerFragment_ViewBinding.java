/*
 * Binds ShareManagerFragment's six view fields to the inflated layout by id and checks each type,
 * so a missing or mistyped view fails at bind time. There are no click listeners here; the swipe
 * listener is set in setupViews. unbind() nulls the fields and may run only once.
 */
package com.dorrinia.android.robohome.views.sharedevice;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public class ShareManagerFragment_ViewBinding implements Unbinder {
    private ShareManagerFragment target;

    public ShareManagerFragment_ViewBinding(ShareManagerFragment target, View source) {
        this.target = target;

        target.mEmptyIv = Utils.findRequiredViewAsType(source, R.id.empty_iv, "field 'mEmptyIv'", ImageView.class);
        target.mEmptyTv = Utils.findRequiredViewAsType(source, R.id.empty_tv, "field 'mEmptyTv'", TextView.class);
        target.mEmptyLinear = Utils.findRequiredViewAsType(source, R.id.empty_linear, "field 'mEmptyLinear'", LinearLayout.class);
        target.mShareDeviceLinear = Utils.findRequiredViewAsType(source, R.id.share_device_linear, "field 'mShareDeviceLinear'", LinearLayout.class);
        target.mShareDeviceRv = Utils.findRequiredViewAsType(source, R.id.share_device_rv, "field 'mShareDeviceRv'", RecyclerView.class);
        target.mLayoutSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.layout_swipe_refresh, "field 'mLayoutSwipeRefresh'", SwipeRefreshLayout.class);
    }

    /**
     * Clearing target first makes a second call throw IllegalStateException. After this, onRefresh
     * sees a null SwipeRefreshLayout and does nothing.
     */
    @Override
    public void unbind() {
        ShareManagerFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mEmptyIv = null;
        target.mEmptyTv = null;
        target.mEmptyLinear = null;
        target.mShareDeviceLinear = null;
        target.mShareDeviceRv = null;
        target.mLayoutSwipeRefresh = null;
    }
}
