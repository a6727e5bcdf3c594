/*
 * Runs after a connection comes up and chooses the next step from the provisioner's state:
 * discover services while fetching basic data, or re-enable notifications and rewrite the
 * credentials while setting Wi-Fi; any other state does nothing.
 */
package com.dorrinia.android.robohome.service.account.discoverdevice;

import android.bluetooth.BluetoothGatt;

class StateRetryRunnable implements Runnable {
    final ProvisionGattCallback callback;
    final BluetoothGatt gatt;

    StateRetryRunnable(ProvisionGattCallback callback, BluetoothGatt gatt) {
        this.callback = callback;
        this.gatt = gatt;
    }

    @Override
    public void run() {
        if (callback.provisioner.state == BleWifiProvisioner.ProvisionState.FETCHING_BASIC_DATA) {
            gatt.discoverServices();
        } else if (callback.provisioner.state == BleWifiProvisioner.ProvisionState.SETTING_WIFI) {
            callback.provisioner.enableNotifications(gatt);
        }
    }
}
