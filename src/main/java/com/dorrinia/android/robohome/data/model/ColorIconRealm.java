/*
 * Stores one icon entry as a Realm record, made of icon bytes, a few strings, an integer priority
 * and a list of AssetRealm objects. Getters read through realmGet$ accessors that a managed proxy
 * can override; setters assign fields directly and update methods forward to them. ModelRealm
 * keeps these records in its items list.
 */
package com.dorrinia.android.robohome.data.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.internal.RealmObjectProxy;
import io.realm.com_dorrinia_android_robohome_data_model_ColorIconRealmRealmProxyInterface;

public class ColorIconRealm extends RealmObject implements com_dorrinia_android_robohome_data_model_ColorIconRealmRealmProxyInterface {
    private String key;

    private byte[] data;
    private String url;
    private String note;
    /**
     * A primitive int, so an instance that never had setPriority called reports 0.
     */
    private int priority;

    private RealmList<AssetRealm> entries;

    public ColorIconRealm() {
        // Managed proxies need their Realm object context set up first
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Gives each new instance an empty entries list, so getEntries returns a list rather than
        // null unless setEntries is later called with null.
        setEntries(new RealmList());
        // setModelRealms keeps nothing, so passing null here changes no field.
        setModelRealms(null);
    }

    public void updateData(byte[] data) { setData(data); }

    public void updateUrl(String s) { setUrl(s); }

    public void updateKey(String s) { setKey(s); }

    public void updateNote(String s) { setNote(s); }

    public void updatePriority(int priority) { setPriority(priority); }

    public RealmList<AssetRealm> getEntries() { return realmGet$entries(); }

    public byte[] getData() { return realmGet$data(); }

    public String getUrl() { return realmGet$url(); }

    public int getPriority() { return realmGet$priority(); }

    public String getNote() { return realmGet$note(); }

    @Override
    public int realmGet$priority() {
        return priority;
    }

    public void setPriority(int i) {
        priority = i;
    }

    /**
     * Accepts a raw RealmList; getEntries hands back the same list typed as RealmList<AssetRealm>,
     * so an element of another type fails only when it is used as an AssetRealm.
     */
    public void setEntries(RealmList entries) {
        this.entries = entries;
    }

    public void setModelRealms(RealmResults modelRealms) {
        // Nothing is stored for the backlink results
    }

    @Override
    public byte[] realmGet$data() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setUrl(String s) {
        url = s;
    }

    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public RealmList realmGet$entries() {
        return entries;
    }

    /**
     * key has no named getter; read it through realmGet$key().
     */
    @Override
    public String realmGet$key() {
        return key;
    }

    @Override
    public String realmGet$url() {
        return url;
    }

    @Override
    public String realmGet$note() {
        return note;
    }
}
