/*
 * Pairs a discovered BluetoothDevice with the BleDeviceBase details, such as id and firmware
 * version, that provisioning fills in later.
 */
package com.dorrinia.android.robohome.service.account.discoverdevice;

import android.bluetooth.BluetoothDevice;

/*
* 被发现的设备信息
* */
public class BleDeviceTarget extends BleDeviceBase {

    private BluetoothDevice device;

    public BleDeviceTarget(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }
}
