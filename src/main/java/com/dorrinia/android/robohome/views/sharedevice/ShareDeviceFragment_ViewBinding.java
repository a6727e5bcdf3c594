/*
 * Connects ShareDeviceFragment to its inflated layout in the pattern ButterKnife uses. The
 * constructor looks up each required view by id and stores it in the fragment's field. For the
 * three rows it also attaches a debouncing click listener that forwards to onViewClicked or
 * onRandomShareClicked. unbind() reverses all of this and may run only once. A view missing from
 * the layout, or of another type, makes the lookup throw during binding.
 */
package com.dorrinia.android.robohome.views.sharedevice;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public class ShareDeviceFragment_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind(); a null value marks the bindings as already
     * cleared.
     */
    private ShareDeviceFragment target;

    /**
     * The three clickable rows are kept here only so that unbind() can remove their click
     * listeners.
     */
    private View shareDeviceRelativeView;
    private View shareDeviceRelative2View;
    private View randomShareRelativeView;

    public ShareDeviceFragment_ViewBinding(final ShareDeviceFragment target, View source) {
        this.target = target;

        // Reused for each clickable row, so one lookup serves both the fragment field and the
        // listener.
        View view;
        target.mShareDeviceItemTitle = Utils.findRequiredViewAsType(source, R.id.share_device_item_title,
            "field 'mShareDeviceItemTitle'", TextView.class);
        target.mShareDeviceItemDate = Utils.findRequiredViewAsType(source, R.id.share_device_item_date,
            "field 'mShareDeviceItemDate'", TextView.class);
        // Fetched as a plain View first because it serves both the field and the click listener;
        // castView then checks that it is a LinearLayout.
        view = Utils.findRequiredView(source, R.id.share_device_relative,
            "field 'mShareDeviceRelative' and method 'onViewClicked'");
        target.mShareDeviceRelative = Utils.castView(view,
            R.id.share_device_relative, "field 'mShareDeviceRelative'", LinearLayout.class);
        shareDeviceRelativeView = view;
        // Both share rows forward to the same onViewClicked, which tells them apart by view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.mShareDeviceItemTitle2 = Utils.findRequiredViewAsType(source, R.id.share_device_item_title2,
            "field 'mShareDeviceItemTitle2'", TextView.class);
        view = Utils.findRequiredView(source, R.id.share_device_relative2,
            "field 'mShareDeviceRelative2' and method 'onViewClicked'");
        target.mShareDeviceRelative2 = Utils.castView(view,
            R.id.share_device_relative2, "field 'mShareDeviceRelative2'", LinearLayout.class);
        shareDeviceRelative2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // This row alone goes to onRandomShareClicked instead of onViewClicked.
        view = Utils.findRequiredView(source, R.id.random_share_device_relative, "field 'mRandomShareRelative' and method 'onRandomShareClicked'");
        target.mRandomShareRelative = Utils.castView(view,
            R.id.random_share_device_relative, "field 'mRandomShareRelative'", LinearLayout.class);
        randomShareRelativeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRandomShareClicked(p0);
            }
        });
        target.mRandomShareDeviceShare = Utils.findRequiredViewAsType(source, R.id.random_share_device_item_desc, "field 'mRandomShareDeviceShare'", TextView.class);
    }

    /**
     * Clears target first, so a second call throws instead of nulling the fields twice. It then
     * nulls every bound fragment field and removes the row listeners, which captured the fragment.
     */
    @Override
    public void unbind() {
        ShareDeviceFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mShareDeviceItemTitle = null;
        target.mShareDeviceItemDate = null;
        target.mShareDeviceRelative = null;
        target.mShareDeviceItemTitle2 = null;
        target.mShareDeviceRelative2 = null;
        target.mRandomShareRelative = null;
        target.mRandomShareDeviceShare = null;

        shareDeviceRelativeView.setOnClickListener(null);
        shareDeviceRelativeView = null;
        shareDeviceRelative2View.setOnClickListener(null);
        shareDeviceRelative2View = null;
        randomShareRelativeView.setOnClickListener(null);
        randomShareRelativeView = null;
    }
}
