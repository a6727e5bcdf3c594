package com.dorrinia.android.robohome.data.model;

import io.realm.RealmObject;
import io.realm.com_dorrinia_android_robohome_data_model_SyncStatusRealmRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * Both fields are boxed and start null. Check for null before unboxing the values returned by
 * realmGet$revision() and realmGet$dirty().
 */
public class SyncStatusRealm extends RealmObject implements com_dorrinia_android_robohome_data_model_SyncStatusRealmRealmProxyInterface {
    public Long revision;
    public Boolean dirty;

    public SyncStatusRealm() {
        // Managed proxies need their Realm object context set up first
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public Long realmGet$revision() {
        return revision;
    }

    @Override
    public Boolean realmGet$dirty() {
        return dirty;
    }
}
