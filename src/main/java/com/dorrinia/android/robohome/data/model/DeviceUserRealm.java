package com.dorrinia.android.robohome.data.model;

import com.dorrinia.android.cloudservice.moshi.device.DeviceUserMoshi;

import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.g1;
import io.realm.internal.RealmObjectProxy;

/**
 * No setters are shown, so the fields are filled by Realm or by reflection-based copying. A new
 * object has all fields null.
 */
public class DeviceUserRealm extends RealmObject implements g1 {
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
        setDeviceRealms(null);
    }

    /**
     * Returns a new detached object with all six fields copied as they are, nulls included.
     */
    public DeviceUserMoshi toMoshi() {
        DeviceUserMoshi deviceUserMoshi = new DeviceUserMoshi();
        deviceUserMoshi.userId = D();
        deviceUserMoshi.account = i();
        deviceUserMoshi.displayName = h0();
        deviceUserMoshi.email = g();
        deviceUserMoshi.phone = m();
        deviceUserMoshi.icon = b();

        return deviceUserMoshi;
    }

    @Override
    public String D() {
        return userId;
    }

    public void setDeviceRealms(RealmResults deviceRealms) {
        // Nothing is stored for the backlink results
    }

    @Override
    public String b() {
        return icon;
    }

    @Override
    public String g() {
        return email;
    }

    @Override
    public String h0() {
        return displayName;
    }

    @Override
    public String i() {
        return account;
    }

    @Override
    public String m() {
        return phone;
    }
}
