/*
 * Butter Knife binding for ShareManagerItem. It looks up the four view fields in the inflated
 * layout, routes clicks on the cancel view to onViewClicked, and clears all of this again in
 * unbind.
 */
package com.dorrinia.android.robohome.views.sharedevice;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public class ShareManagerItem_ViewBinding implements Unbinder {
    private ShareManagerItem target;

    private View cancelView;

    public ShareManagerItem_ViewBinding(final ShareManagerItem target, View source) {
        this.target = target;

        View view;
        target.mShareDeviceIcon = Utils.findRequiredViewAsType(source, R.id.share_device_icon, "field 'mShareDeviceIcon'", ImageView.class);
        target.mShareDeviceItemTitle = Utils.findRequiredViewAsType(source, R.id.share_device_item_title, "field 'mShareDeviceItemTitle'", TextView.class);
        // The cancel view is looked up once as a plain View because it serves both as a field and
        // as a click target. Keeping it in cancelView lets unbind remove the listener after the
        // field has been nulled.
        view = Utils.findRequiredView(source, R.id.share_device_cancel, "field 'mShareDeviceCancel' and method 'onViewClicked'");
        target.mShareDeviceCancel = Utils.castView(view, R.id.share_device_cancel, "field 'mShareDeviceCancel'", TextView.class);
        cancelView = view;
        // Butter Knife's debouncing listener drops a click that arrives before an earlier click
        // has been handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked();
            }
        });
        target.mShareDeviceRelative = Utils.findRequiredViewAsType(source, R.id.share_device_relative, "field 'mShareDeviceRelative'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        ShareManagerItem target = this.target;
        // A second unbind throws, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mShareDeviceIcon = null;
        target.mShareDeviceItemTitle = null;
        target.mShareDeviceCancel = null;
        target.mShareDeviceRelative = null;

        cancelView.setOnClickListener(null);
        cancelView = null;
    }
}
