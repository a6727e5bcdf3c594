/*
 * Rebuilds the credential packet and writes it again on the same connection; ProvisionGattCallback
 * posts one after each failed credential write.
 */
package com.dorrinia.android.robohome.service.account.discoverdevice;

import android.bluetooth.BluetoothGatt;

class WriteRetryRunnable implements Runnable {
    final ProvisionGattCallback callback;
    final BluetoothGatt gatt;

    WriteRetryRunnable(ProvisionGattCallback callback, BluetoothGatt gatt) {
        this.callback = callback;
        this.gatt = gatt;
    }

    @Override
    public void run() {
        callback.provisioner.writeWifiAuth(gatt);
    }
}
