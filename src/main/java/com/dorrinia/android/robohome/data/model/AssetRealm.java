package com.dorrinia.android.robohome.data.model;

import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.internal.RealmObjectProxy;
import io.realm.k1;

/**
 * Named binary asset with a hash. setColorIconRealms stores nothing, so the constructor call has
 * no effect.
 */
public class AssetRealm extends RealmObject implements k1 {
    private String name;

    private byte[] data;
    private String hash;

    public AssetRealm() {
        // Managed proxies need their Realm object context set up first
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        setColorIconRealms(null);
    }

    /**
     * On an unmanaged object this keeps the caller's array, not a copy. Later changes by the
     * caller show through until the object is stored.
     */
    public void updateData(byte[] data) { setData(data); }

    public void updateName(String s) { setName(s); }

    public void updateHash(String s) { setHash(s); }

    public byte[] getData() { return b(); }

    public String getHash() { return j(); }

    public String getName() { return h(); }

    public void setColorIconRealms(RealmResults colorIconRealms) {
        // Nothing is stored for the backlink results
    }

    @Override
    public byte[] b() {
        return data;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    @Override
    public String h() {
        return name;
    }

    public void setHash(String s) {
        hash = s;
    }

    @Override
    public String j() {
        return hash;
    }
}
