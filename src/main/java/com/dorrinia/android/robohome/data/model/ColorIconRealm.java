package com.dorrinia.android.robohome.data.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.internal.RealmObjectProxy;
import io.realm.o1;

public class ColorIconRealm extends RealmObject implements o1 {
    private String key;

    private byte[] data;
    private String url;
    private String note;
    private int priority;

    private RealmList<AssetRealm> entries;

    /**
     * entries starts as an empty list so it can be appended to at once. setModelRealms stores
     * nothing.
     */
    public ColorIconRealm() {
        // Managed proxies need their Realm object context set up first
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        setEntries(new RealmList());
        setModelRealms(null);
    }

    /**
     * On an unmanaged object this keeps the caller's array, not a copy.
     */
    public void updateData(byte[] data) { setData(data); }

    public void updateUrl(String s) { setUrl(s); }

    public void updateKey(String s) { setKey(s); }

    public void updateNote(String s) { setNote(s); }

    public void updatePriority(int priority) { setPriority(priority); }

    public RealmList<AssetRealm> getEntries() { return b0(); }

    public byte[] getData() { return b(); }

    public String getUrl() { return j(); }

    /**
     * priority defaults to 0 until updatePriority is called.
     */
    public int getPriority() { return a(); }

    public String getNote() { return l(); }

    @Override
    public int a() {
        return priority;
    }

    public void setPriority(int i) {
        priority = i;
    }

    public void setEntries(RealmList entries) {
        this.entries = entries;
    }

    public void setModelRealms(RealmResults modelRealms) {
        // Nothing is stored for the backlink results
    }

    @Override
    public byte[] b() {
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
    public RealmList b0() {
        return entries;
    }

    /**
     * key has no named getter; read it through c().
     */
    @Override
    public String c() {
        return key;
    }

    @Override
    public String j() {
        return url;
    }

    @Override
    public String l() {
        return note;
    }
}
