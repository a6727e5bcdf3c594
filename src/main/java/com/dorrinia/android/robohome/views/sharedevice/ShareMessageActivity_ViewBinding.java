/*
 * Butter Knife binding for ShareMessageActivity. It assigns the nine view fields from the content
 * view and routes clicks on the back icon to backOnclick. unbind nulls the same nine fields and
 * removes the click listener, and a second unbind call throws.
 */
package com.dorrinia.android.robohome.views.sharedevice;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public class ShareMessageActivity_ViewBinding implements Unbinder {
    private ShareMessageActivity target;

    private View backView;

    public ShareMessageActivity_ViewBinding(final ShareMessageActivity target, View source) {
        this.target = target;

        View view;
        // The back icon is looked up as a plain View because it is both a field and a click
        // target. It is kept in backView so unbind can remove its listener.
        view = Utils.findRequiredView(source, R.id.devicemessage_back, "field 'mDevicemessageBack' and method 'backOnclick'");
        target.mDevicemessageBack = Utils.castView(view, R.id.devicemessage_back, "field 'mDevicemessageBack'", ImageView.class);
        backView = view;
        // The debouncing listener drops a click that arrives before an earlier click has been
        // handled, so a quick double tap calls finish only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.backOnclick();
            }
        });
        // Each required lookup throws if the id is missing or the view has a different type; the
        // quoted text names the field in that error.
        target.mDevicemessageTitle = Utils.findRequiredViewAsType(source, R.id.devicemessage_title, "field 'mDevicemessageTitle'", TextView.class);
        target.mDevicemessageEdit = Utils.findRequiredViewAsType(source, R.id.devicemessage_edit, "field 'mDevicemessageEdit'", TextView.class);
        target.mEmptyIv = Utils.findRequiredViewAsType(source, R.id.empty_iv, "field 'mEmptyIv'", ImageView.class);
        target.mEmptyTv = Utils.findRequiredViewAsType(source, R.id.empty_tv, "field 'mEmptyTv'", TextView.class);
        target.mEmptyLinear = Utils.findRequiredViewAsType(source, R.id.empty_linear, "field 'mEmptyLinear'", LinearLayout.class);
        target.mShareDeviceRv = Utils.findRequiredViewAsType(source, R.id.share_device_rv, "field 'mShareDeviceRv'", RecyclerView.class);
        target.mLayoutSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.layout_swipe_refresh, "field 'mLayoutSwipeRefresh'", SwipeRefreshLayout.class);
        target.mShareDeviceLinear = Utils.findRequiredViewAsType(source, R.id.share_device_linear, "field 'mShareDeviceLinear'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        ShareMessageActivity target = this.target;
        // target is cleared before the fields, so a repeated unbind fails at this check instead of
        // nulling fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mDevicemessageBack = null;
        target.mDevicemessageTitle = null;
        target.mDevicemessageEdit = null;
        target.mEmptyIv = null;
        target.mEmptyTv = null;
        target.mEmptyLinear = null;
        target.mShareDeviceRv = null;
        target.mLayoutSwipeRefresh = null;
        target.mShareDeviceLinear = null;

        // The listener is removed through backView because target.mDevicemessageBack was already
        // nulled above.
        backView.setOnClickListener(null);
        backView = null;
    }
}
