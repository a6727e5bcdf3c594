/*
 * Holds one user attached to a device as six strings with no setters in this class, and turns them
 * into a DeviceUserMoshi through toMoshi. DeviceRealm keeps these in its deviceUsers list and
 * calls toMoshi on each while building its own DeviceMoshi.
 */
package com.dorrinia.android.robohome.data.model;

import com.dorrinia.android.cloudservice.moshi.device.DeviceUserMoshi;

import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.com_dorrinia_android_robohome_data_model_DeviceUserRealmRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class DeviceUserRealm extends RealmObject implements com_dorrinia_android_robohome_data_model_DeviceUserRealmRealmProxyInterface {
    private String userId;

    private String account;
    private String displayName;
    private String email;
    private String phone;

    private String icon;

    public DeviceUserRealm() {
        // Managed proxies need their Realm object context set up first
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // setDeviceRealms stores nothing, so this call leaves every field as it was.
        setDeviceRealms(null);
    }

    /**
     * Returns a new DeviceUserMoshi on each call, copying all six strings through their realmGet$
     * accessors so a managed proxy supplies the stored values; nulls carry over unchanged.
     */
    public DeviceUserMoshi toMoshi() {
        DeviceUserMoshi deviceUserMoshi = new DeviceUserMoshi();
        deviceUserMoshi.userId = realmGet$userId();
        deviceUserMoshi.account = realmGet$account();
        deviceUserMoshi.displayName = realmGet$displayName();
        deviceUserMoshi.email = realmGet$email();
        deviceUserMoshi.phone = realmGet$phone();
        deviceUserMoshi.icon = realmGet$icon();

        return deviceUserMoshi;
    }

    @Override
    public String realmGet$userId() {
        return userId;
    }

    public void setDeviceRealms(RealmResults deviceRealms) {
        // Nothing is stored for the backlink results
    }

    @Override
    public String realmGet$icon() {
        return icon;
    }

    @Override
    public String realmGet$email() {
        return email;
    }

    @Override
    public String realmGet$displayName() {
        return displayName;
    }

    @Override
    public String realmGet$account() {
        return account;
    }

    @Override
    public String realmGet$phone() {
        return phone;
    }
}
