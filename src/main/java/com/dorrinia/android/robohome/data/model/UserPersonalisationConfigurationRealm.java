/*
 * Stores two personalised icons as raw byte arrays, one for the device and one for charging. Each
 * has an update method that forwards to its setter and a getter that reads through its realmGet$
 * accessor.
 */
package com.dorrinia.android.robohome.data.model;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.com_dorrinia_android_robohome_data_model_UserPersonalisationConfigurationRealmRealmProxyInterface;

public class UserPersonalisationConfigurationRealm extends RealmObject implements com_dorrinia_android_robohome_data_model_UserPersonalisationConfigurationRealmRealmProxyInterface {
    /**
     * The version 3 migration step in RealmManager creates this class with these two byte array
     * fields and links it from UserRealm as personalisedConfig.
     */
    private byte[] deviceIcon;
    private byte[] chargingIcon;

    public UserPersonalisationConfigurationRealm() {
        // Managed proxies need their Realm object context set up first
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public void updateChargingIcon(byte[] icon) { setChargingIcon(icon); }

    public void updateDeviceIcon(byte[] icon) { setDeviceIcon(icon); }

    public byte[] getChargingIcon() { return realmGet$chargingIcon(); }

    public byte[] getDeviceIcon() { return realmGet$deviceIcon(); }

    @Override
    public byte[] realmGet$deviceIcon() {
        return deviceIcon;
    }

    /**
     * Assigns the array it is given, with no length or null check.
     */
    public void setChargingIcon(byte[] chargingIcon) {
        this.chargingIcon = chargingIcon;
    }

    public void setDeviceIcon(byte[] deviceIcon) {
        this.deviceIcon = deviceIcon;
    }

    @Override
    public byte[] realmGet$chargingIcon() {
        return chargingIcon;
    }
}
