package com.dorrinia.android.robohome.data.model;

import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;

import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.internal.RealmObjectProxy;
import io.realm.w0;

public class DeviceComponentRealm extends RealmObject implements w0 {
    private String componentId;

    private String componentName;
    private String componentType;

    public DeviceComponentRealm() {
        // Managed proxies need their Realm object context set up first
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Has no effect, since setDeviceRealms stores nothing.
        setDeviceRealms(null);
    }

    /**
     * Returns a new detached object on each call. Null fields stay null.
     */
    public DeviceMoshi.ComponentInfoMoshi toMoshi() {
        DeviceMoshi.ComponentInfoMoshi componentInfoMoshi = new DeviceMoshi.ComponentInfoMoshi();
        // The copy does not follow the names: componentId fills componentName, componentName fills
        // hardware, and componentType fills firmware.
        componentInfoMoshi.componentName = c();
        componentInfoMoshi.hardware = d();
        componentInfoMoshi.firmware = k();

        return componentInfoMoshi;
    }

    public void setDeviceRealms(RealmResults deviceRealms) {
        // Nothing is stored for the backlink results
    }

    @Override
    public String c() {
        return componentId;
    }

    @Override
    public String d() {
        return componentName;
    }

    @Override
    public String k() {
        return componentType;
    }
}
