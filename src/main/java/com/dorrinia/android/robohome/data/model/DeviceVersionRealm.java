package com.dorrinia.android.robohome.data.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.y0;

/**
 * minimumVersion has no setter; it is read through a() and written only through the public field.
 * Both values default to 0. Left at 0, it is the key of the single version record ("id 0").
 */
public class DeviceVersionRealm extends RealmObject implements y0 {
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
    public int a() {
        return minimumVersion;
    }

    public int getVersion() {
        return z();
    }

    public void setVersion(int i) {
        this.version = i;
    }

    @Override
    public int z() {
        return version;
    }
}
