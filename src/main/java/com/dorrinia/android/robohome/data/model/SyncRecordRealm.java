package com.dorrinia.android.robohome.data.model;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.u0;

/**
 * Both fields are boxed and start null. Check for null before unboxing the values returned by a()
 * and f().
 */
public class SyncRecordRealm extends RealmObject implements u0 {
    public Long lastModified;
    public Boolean synced;

    public SyncRecordRealm() {
        // Managed proxies need their Realm object context set up first
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public Long a() {
        return lastModified;
    }

    @Override
    public Boolean f() {
        return synced;
    }
}
