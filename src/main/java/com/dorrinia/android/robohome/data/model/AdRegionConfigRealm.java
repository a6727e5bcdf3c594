package com.dorrinia.android.robohome.data.model;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.q0;

/**
 * One region's ad file. The migration declares country and fileName required, so a stored row
 * needs non-null values for both.
 */
public class AdRegionConfigRealm extends RealmObject implements q0 {
    private String country;
    private String fileName;
    private byte[] file;
    private String hash;
    private String link;

    public AdRegionConfigRealm() {
        // Managed proxies need their Realm object context set up first
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * On an unmanaged object this keeps the caller's array, not a copy.
     */
    public void updateFile(byte[] file) {
        setFile(file);
    }

    public void updateCountry(String country) {
        setCountry(country);
    }

    public void updateFileName(String fileName) {
        setFileName(fileName);
    }

    public void updateHash(String hash) {
        setHash(hash);
    }

    public void updateLink(String link) {
        setLink(link);
    }

    /**
     * Getters read through the overridable accessors so a proxy subclass can supply the stored
     * value.
     */
    public String getCountry() {
        return F();
    }

    public byte[] getFile() {
        return B();
    }

    public String getFileName() {
        return W();
    }

    public String getHash() {
        return P();
    }

    public String getLink() {
        return d0();
    }

    @Override
    public byte[] B() {
        return file;
    }

    @Override
    public String F() {
        return country;
    }

    @Override
    public String P() {
        return hash;
    }

    @Override
    public String W() {
        return fileName;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setFile(byte[] bytes) {
        this.file = bytes;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setLink(String link) {
        this.link = link;
    }

    @Override
    public String d0() {
        return link;
    }
}
