/*
 * Holds one component of a device as three strings with no setters in this class, and converts
 * them into DeviceMoshi.ComponentInfoMoshi through toMoshi. DeviceRealm stores a list of these and
 * calls toMoshi on each while building its own DeviceMoshi.
 */
package com.dorrinia.android.robohome.data.model;

import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;

import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.internal.RealmObjectProxy;
import io.realm.com_dorrinia_android_robohome_data_model_DeviceComponentRealmRealmProxyInterface;

public class DeviceComponentRealm extends RealmObject implements com_dorrinia_android_robohome_data_model_DeviceComponentRealmRealmProxyInterface {
    private String componentId;

    private String componentName;
    private String componentType;

    public DeviceComponentRealm() {
        // Managed proxies need their Realm object context set up first
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // setDeviceRealms stores nothing, so this call leaves the fields untouched.
        setDeviceRealms(null);
    }

    /**
     * Builds a new ComponentInfoMoshi on each call and fills its three fields from the realmGet$
     * accessors; null strings are copied as null.
     */
    public DeviceMoshi.ComponentInfoMoshi toMoshi() {
        DeviceMoshi.ComponentInfoMoshi componentInfoMoshi = new DeviceMoshi.ComponentInfoMoshi();
        componentInfoMoshi.componentName = realmGet$componentId();
        componentInfoMoshi.hardware = realmGet$componentName();
        componentInfoMoshi.firmware = realmGet$componentType();

        return componentInfoMoshi;
    }

    public void setDeviceRealms(RealmResults deviceRealms) {
        // Nothing is stored for the backlink results
    }

    @Override
    public String realmGet$componentId() {
        return componentId;
    }

    @Override
    public String realmGet$componentName() {
        return componentName;
    }

    @Override
    public String realmGet$componentType() {
        return componentType;
    }
}
