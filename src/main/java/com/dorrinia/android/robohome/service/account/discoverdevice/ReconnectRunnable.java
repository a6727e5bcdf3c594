/*
 * Reopens a GATT connection to the provisioner's current device with the shared callback, so the
 * flow resumes from whatever state the provisioner is in.
 */
package com.dorrinia.android.robohome.service.account.discoverdevice;

import android.bluetooth.BluetoothDevice;

class ReconnectRunnable implements Runnable {
    final ProvisionGattCallback callback;

    ReconnectRunnable(ProvisionGattCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // With no device recorded, nothing reconnects.
        if (callback.provisioner.bleDevice != null) {
            BluetoothDevice device = callback.provisioner.bleDevice.getDevice();
            device.connectGatt(callback.context, false, callback.provisioner.gattCallback);
        }
    }
}
