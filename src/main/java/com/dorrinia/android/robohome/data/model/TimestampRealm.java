package com.dorrinia.android.robohome.data.model;

import io.realm.RealmObject;
import io.realm.i1;
import io.realm.internal.RealmObjectProxy;

/**
 * timestamp is boxed and may be null, so check before unboxing the result of getTimestamp.
 */
public class TimestampRealm extends RealmObject implements i1 {
    private Long timestamp;

    public TimestampRealm() {
        // Managed proxies need their Realm object context set up first
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public Long getTimestamp() { return a0(); }

    @Override
    public Long a0() {
        return timestamp;
    }
}
