package com.dorrinia.android.robohome.data.model;

import io.realm.RealmObject;
import io.realm.a1;
import io.realm.internal.RealmObjectProxy;

/**
 * Both fields are boxed and start null. Check for null before unboxing the values returned by a()
 * and f().
 */
public class SyncStatusRealm extends RealmObject implements a1 {
    public Long revision;
    public Boolean dirty;

    public SyncStatusRealm() {
        // Managed proxies need their Realm object context set up first
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public Long a() {
        return revision;
    }

    @Override
    public Boolean f() {
        return dirty;
    }
}
