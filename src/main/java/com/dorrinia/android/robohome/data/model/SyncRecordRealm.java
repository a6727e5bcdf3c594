package com.dorrinia.android.robohome.data.model;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.com_dorrinia_android_robohome_data_model_SyncRecordRealmRealmProxyInterface;

/**
 * Both fields are boxed and start null. Check for null before unboxing the values returned by
 * realmGet$lastModified() and realmGet$synced().
 */
public class SyncRecordRealm extends RealmObject implements com_dorrinia_android_robohome_data_model_SyncRecordRealmRealmProxyInterface {
    public Long lastModified;
    public Boolean synced;

    public SyncRecordRealm() {
        // Managed proxies need their Realm object context set up first
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public Long realmGet$lastModified() {
        return lastModified;
    }

    @Override
    public Boolean realmGet$synced() {
        return synced;
    }
}
