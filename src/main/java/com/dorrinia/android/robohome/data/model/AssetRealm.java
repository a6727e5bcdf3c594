/*
 * Stores a named binary asset with a hash string as a Realm record. Getters read through the
 * realmGet$ accessors, setters assign fields directly, and each update method forwards to its
 * setter.
 */
package com.dorrinia.android.robohome.data.model;

import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.internal.RealmObjectProxy;
import io.realm.com_dorrinia_android_robohome_data_model_AssetRealmRealmProxyInterface;

public class AssetRealm extends RealmObject implements com_dorrinia_android_robohome_data_model_AssetRealmRealmProxyInterface {
    private String name;

    private byte[] data;
    /**
     * Kept as a plain string beside data; nothing here computes it from the bytes or checks it
     * against them.
     */
    private String hash;

    public AssetRealm() {
        // Managed proxies need their Realm object context set up first
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // setColorIconRealms ignores its argument, so this call leaves every field as it was;
        // ColorIconRealm holds assets in its entries list.
        setColorIconRealms(null);
    }

    public void updateData(byte[] data) { setData(data); }

    public void updateName(String s) { setName(s); }

    public void updateHash(String s) { setHash(s); }

    public byte[] getData() { return realmGet$data(); }

    public String getHash() { return realmGet$hash(); }

    public String getName() { return realmGet$name(); }

    public void setColorIconRealms(RealmResults colorIconRealms) {
        // Nothing is stored for the backlink results
    }

    @Override
    public byte[] realmGet$data() {
        return data;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    public void setHash(String s) {
        hash = s;
    }

    @Override
    public String realmGet$hash() {
        return hash;
    }
}
