/*
 * Lets a device cell hand the selected device model to its owner.
 */
package com.dorrinia.android.robohome.views.devicecenter;

import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;

public interface DeviceCallback {
    void onDeviceSelected(DeviceMoshi m);
}
