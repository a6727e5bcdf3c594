/*
 * Holds one boxed Long timestamp, read through getTimestamp; the class has no setter.
 */
package com.dorrinia.android.robohome.data.model;

import io.realm.RealmObject;
import io.realm.com_dorrinia_android_robohome_data_model_TimestampRealmRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class TimestampRealm extends RealmObject implements com_dorrinia_android_robohome_data_model_TimestampRealmRealmProxyInterface {
    private Long timestamp;

    public TimestampRealm() {
        // Managed proxies need their Realm object context set up first
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Returns null until a value is stored; unboxing that result to long throws
     * NullPointerException.
     */
    public Long getTimestamp() { return realmGet$timestamp(); }

    @Override
    public Long realmGet$timestamp() {
        return timestamp;
    }
}
