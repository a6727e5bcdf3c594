/*
 * Connects DeviceTrialListActivity's @BindView fields to views found by id in a source view. It
 * also routes clicks on the back icon and on the refresh area to onBack and onChange through
 * debouncing listeners. unbind undoes all of this once: it clears the fields and listeners, and
 * any later call throws.
 */
package com.dorrinia.android.robohome.views.devicecenter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public class DeviceTrialListActivity_ViewBinding implements Unbinder {
    private DeviceTrialListActivity target;

    /**
     * The two clickable views are kept so unbind can detach their listeners.
     */
    private View viewCommonTitleBack;
    private View viewRefreshDeviceList;

    public DeviceTrialListActivity_ViewBinding(DeviceTrialListActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with this field and method description when the id is not in
        // source.
        view = Utils.findRequiredView(source, R.id.common_title_back, "field 'mCommonTitleBack' and method 'onBack'");
        target.mCommonTitleBack = Utils.castView(view, R.id.common_title_back, "field 'mCommonTitleBack'", ImageView.class);
        viewCommonTitleBack = view;
        // Debounced, so rapid repeat taps do not each call onBack.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBack();
            }
        });
        target.mCommonTitleName = Utils.findRequiredViewAsType(source, R.id.common_title_name, "field 'mCommonTitleName'", TextView.class);
        target.mDeviceListview = Utils.findRequiredViewAsType(source, R.id.device_listview_rv, "field 'mDeviceListview'", RecyclerView.class);
        target.mDeviceEmpty = Utils.findRequiredViewAsType(source, R.id.device_empty, "field 'mDeviceEmpty'", TextView.class);
        // Same pattern as the back icon: the refresh area is both bound to a field and wired to
        // onChange.
        view = Utils.findRequiredView(source, R.id.refresh_device_list, "field 'mRefreshDeviceList' and method 'onChange'");
        target.mRefreshDeviceList = Utils.castView(view, R.id.refresh_device_list, "field 'mRefreshDeviceList'", RelativeLayout.class);
        viewRefreshDeviceList = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onChange();
            }
        });
    }

    @Override
    public void unbind() {
        DeviceTrialListActivity target = this.target;
        // Clearing target first makes a second unbind throw instead of working on views already
        // released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the activity's references to the views.
        target.mCommonTitleBack = null;
        target.mCommonTitleName = null;
        target.mDeviceListview = null;
        target.mDeviceEmpty = null;
        target.mRefreshDeviceList = null;

        // Removing the listeners stops the views from holding a reference back to the activity.
        viewCommonTitleBack.setOnClickListener(null);
        viewCommonTitleBack = null;
        viewRefreshDeviceList.setOnClickListener(null);
        viewRefreshDeviceList = null;
    }
}
