/*
 * Receives every GATT event of a provisioning session and moves BleWifiProvisioner forward:
 * connection, service discovery, chained characteristic reads, the credential write and the result
 * notification. It works directly on the provisioner's package-private state, gatt and handler,
 * and posts each next GATT call 300 ms later on that handler. Every callback drops its event once
 * state is NONE, which is how a teardown stops events that are still in flight. It keeps a strong
 * listener reference of its own, separate from the provisioner's weak one.
 */
package com.dorrinia.android.robohome.service.account.discoverdevice;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.dorrinia.android.robohome.util.AnalyticsHelper;
import com.dorrinia.android.robohome.views.addnewdevice.BindDeviceController;

class ProvisionGattCallback extends BluetoothGattCallback {
    final BleWifiProvisioner provisioner;
    final Context context;
    final BleWifiProvisioner.ProvisionListener listener;

    ProvisionGattCallback(
            BleWifiProvisioner provisioner,
            Context context,
            BleWifiProvisioner.ProvisionListener listener
    ) {
        this.provisioner = provisioner;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Runs on every connection change, including those ignored below.
        provisioner.refreshGatt(gatt);
        if (provisioner.state == BleWifiProvisioner.ProvisionState.NONE) {
            return;
        }
        // Recording the live connection here is what lets provisionWifi and disconnect reach it.
        provisioner.gatt = gatt;
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            // discover services or continue the Wi-Fi setup, depending on the state
            provisioner.handler.postDelayed(new StateRetryRunnable(this, gatt), 300);
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // reconnect
            AnalyticsHelper.onEventWithParams(
                    context,
                    "app_ble_bind_device_failure",
                    AnalyticsHelper.singleEntryMap("result", "failed_to_get_wifi_connection_wifi")
            );
            // The dropped connection is closed and a fresh connectGatt is posted; since state is
            // not NONE, StateRetryRunnable resumes the flow once it connects.
            gatt.close();
            provisioner.handler.postDelayed(new ReconnectRunnable(this), 300);
        }
    }

    @Override
    public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
        if (provisioner.state == BleWifiProvisioner.ProvisionState.NONE) {
            return;
        }
        BluetoothGattService service = gatt.getService(BleWifiProvisioner.serviceUuid);
        // A missing service or failed discovery ends the session as INVALID_DEVICE; the listener
        // hears NONE before the error here.
        if (service == null || status != BluetoothGatt.GATT_SUCCESS) {
            provisioner.state = BleWifiProvisioner.ProvisionState.NONE;
            listener.onStateChanged(provisioner.state);
            listener.onError(BindDeviceController.BindErrorType.INVALID_DEVICE);
            provisioner.disconnect();
        } else {
            final BluetoothGattCharacteristic deviceInfoCharacteristic =
                    service.getCharacteristic(BleWifiProvisioner.deviceInfoUuid);
            provisioner.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gatt.readCharacteristic(deviceInfoCharacteristic);
                }
            }, 300);
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (provisioner.state == BleWifiProvisioner.ProvisionState.NONE)
            return;
        // A failed read of any characteristic ends the whole session rather than retrying it.
        if (characteristic == null || status != BluetoothGatt.GATT_SUCCESS) {
            provisioner.state = BleWifiProvisioner.ProvisionState.NONE;
            listener.onStateChanged(provisioner.state);
            listener.onError(BindDeviceController.BindErrorType.INVALID_DEVICE);
            provisioner.disconnect();
        } else if (characteristic.getUuid().compareTo(BleWifiProvisioner.deviceInfoUuid) == 0) {
            provisioner.handleDeviceId(gatt, characteristic);
        } else if (characteristic.getUuid().compareTo(BleWifiProvisioner.statusUuid) == 0) {
            provisioner.handleDeviceStatus(gatt, characteristic);
        } else if (provisioner.needsVersionRead
                && characteristic.getUuid().compareTo(BleWifiProvisioner.versionUuid) == 0) {
            provisioner.parseWifiList(gatt, characteristic);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
        // Only credential writes during SETTING_WIFI matter; the actual result arrives later as a
        // notification.
        if (provisioner.state != BleWifiProvisioner.ProvisionState.SETTING_WIFI) {
            return;
        }
        if (characteristic.getUuid().compareTo(BleWifiProvisioner.wifiAuthUuid) != 0) {
            return;
        }

        // Success only advances the write stage; state stays SETTING_WIFI until handleResult
        // receives a known result byte.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            listener.onWriteStageChanged(BleWifiProvisioner.WriteStage.WAITING_CONNECT_RESULT);
            return;
        }

        // A failed write is logged and the whole packet is rebuilt and written again after 300 ms;
        // each failure schedules one more attempt, with no counter.
        AnalyticsHelper.onEventWithParams(
                context,
                "app_ble_bind_device_failure",
                AnalyticsHelper.singleEntryMap("result", "failed_to_set_wifi")
        );
        // retry
        provisioner.handler.postDelayed(
                new WriteRetryRunnable(this, gatt),
                300
        );
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
        // handleResult also filters on the result characteristic, so other notifications pass
        // through unused.
        if (provisioner.state == BleWifiProvisioner.ProvisionState.SETTING_WIFI) {
            provisioner.handleResult(gatt, characteristic);
        }
    }
}
