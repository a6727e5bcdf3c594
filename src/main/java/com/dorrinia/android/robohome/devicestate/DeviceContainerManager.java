/*
 * Keeps one DevicePresenter per device id in a process-wide map, so callers can look up and drive
 * a device's presenter by id. The singleton is seeded from the account session's device list on
 * first access. After that, syncDevices reconciles the map with a fresh list: ids that vanished
 * are removed and disconnected, new ids get a new presenter, and existing ones receive the updated
 * model. The bulk methods pass one call to every stored presenter. Only putContainer, releaseAll
 * and syncDevices are synchronized; the loops and lookups are not.
 */
package com.dorrinia.android.robohome.devicestate;

import app.subscriptions.CompositeSubscription;

import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;
import com.dorrinia.android.robohome.account.AccountSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

/**
 * @Description 管理设备列表中的设备presenter
 **/
public final class DeviceContainerManager {
    private HashMap<String, DevicePresenter> containers;

    private DeviceContainerManager() {
        CompositeSubscription subscriptions;
        subscriptions = new CompositeSubscription();

        containers = new HashMap<>();
    }

    private static volatile DeviceContainerManager instance;

    /**
     * Double-checked creation: the volatile field and the class lock make construction and the
     * initial sync run once. A null session device list leaves the map empty until syncDevices is
     * called.
     */
    public static DeviceContainerManager getInstance() {
        if (instance == null) {
            synchronized (DeviceContainerManager.class) {
                if (instance == null) {
                    instance = new DeviceContainerManager();
                    List<DeviceMoshi> devices = AccountSession.getInstance()
                            .getDevices();
                    if (devices != null) {
                        instance.syncDevices(devices);
                    }
                }
            }
        }

        return instance;
    }

    /**
     * Replaces any presenter already stored under the same id without disconnecting it.
     */
    public synchronized void putContainer(DeviceMoshi device, DevicePresenter presenter) {
        containers.put(device.deviceId, presenter);
    }

    public void stopAll() {
        for (DevicePresenter container : containers.values()) {
            container.disconnectMqtt();
        }
    }

    public void startAll() {
        for (DevicePresenter container : containers.values()) {
            container.connect();
        }
    }

    public void resumeAll() {
        for (DevicePresenter m : containers.values()) {
            m.clearUpgradeState();
        }
    }

    //断开所有设备并清空列表
    public synchronized void releaseAll() {
        for (DevicePresenter m : containers.values()) {
            m.disconnect();
        }
        containers.clear();
    }

    public DevicePresenter getContainerById(String deviceId) {
        return containers.get(deviceId);
    }

    public DevicePresenter getContainerByDevice(DeviceMoshi device) {
        // A null device or a null id yields null instead of a map lookup.
        return (device == null || device.deviceId == null) ? null :
                containers.get(device.deviceId);
    }

    //设备列表同步更新
    public synchronized void syncDevices(List<DeviceMoshi> devices) {
        // If the list holds the same id twice, the later model wins.
        HashMap<String, DeviceMoshi> newModels = new HashMap<>();
        for (DeviceMoshi dm : devices) {
            newModels.put(dm.deviceId, dm);
        }


        ArrayList<String> oldDeviceIds = new ArrayList<>();
        oldDeviceIds.addAll(containers.keySet());

        ArrayList<String> expiredIds = new ArrayList<>();
        for (String id : oldDeviceIds) {
            if (!newModels.keySet()
                    .contains(id)) {
                expiredIds.add(id);
            }
        }

        // 新设备
        HashMap<String, DeviceMoshi> toCreate = new HashMap<>();
        HashMap<String, DeviceMoshi> toBeUpdated = new HashMap<>();
        for (String deviceId : newModels.keySet()) {
            if (!oldDeviceIds.contains(deviceId)) {
                toCreate.put(deviceId, newModels.get(deviceId));
            } else {
                toBeUpdated.put(deviceId, newModels.get(deviceId));
            }
        }

        for (String deviceId : expiredIds) {
            containers.remove(deviceId)
                    .disconnect();
        }

        // Example: the map holds A and B and the new list has B and C. A is removed and
        // disconnected, a presenter is created for C, and B's presenter gets the new model.
        for (String deviceId : toCreate.keySet()) {
            Timber.d("create device container");
            containers.put(deviceId, new DevicePresenter(toCreate.get(deviceId)));
        }

        for (String deviceId : toBeUpdated.keySet()) {
            if (containers.get(deviceId) != null) {
                containers.get(deviceId)
                        .updateDevice(toBeUpdated.get(deviceId));
            }
        }
    }
}
