package com.dorrinia.android.robohome.data.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.com_dorrinia_android_robohome_data_model_DeviceVersionRealmRealmProxyInterface;

/**
 * minimumVersion has no setter; it is read through realmGet$minimumVersion() and written only
 * through the public field. Both values default to 0. Left at 0, it is the key of the single
 * version record ("id 0").
 */
public class DeviceVersionRealm extends RealmObject implements com_dorrinia_android_robohome_data_model_DeviceVersionRealmRealmProxyInterface {
    public int version;
    @PrimaryKey
    public int minimumVersion;

    public DeviceVersionRealm() {
        // Managed proxies need their Realm object context set up first
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public int realmGet$minimumVersion() {
        return minimumVersion;
    }

    public int getVersion() {
        return realmGet$version();
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public int realmGet$version() {
        return version;
    }
}
