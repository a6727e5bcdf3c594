/*
 * Holds one region's part of an ad configuration: identifying text, the file's bytes with its name
 * and hash, and a link. Getters go through realmGet$ accessors that a managed proxy subclass can
 * override, while set methods assign fields directly and update methods just forward to them.
 */
package com.dorrinia.android.robohome.data.model;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.com_dorrinia_android_robohome_data_model_AdRegionConfigRealmRealmProxyInterface;

public class AdRegionConfigRealm extends RealmObject implements com_dorrinia_android_robohome_data_model_AdRegionConfigRealmRealmProxyInterface {
    /**
     * The version 4 migration step in RealmManager makes country and fileName REQUIRED and leaves
     * file, hash and link nullable.
     */
    private String country;
    private String fileName;
    /**
     * setFile stores the array it is given, and getFile on an unmanaged instance returns that same
     * array.
     */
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
     * Like the other update methods here, this forwards its argument unchanged to the matching
     * setter.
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

    public String getCountry() {
        return realmGet$country();
    }

    public byte[] getFile() {
        return realmGet$file();
    }

    public String getFileName() {
        return realmGet$fileName();
    }

    public String getHash() {
        return realmGet$hash();
    }

    public String getLink() {
        return realmGet$link();
    }

    @Override
    public byte[] realmGet$file() {
        return file;
    }

    @Override
    public String realmGet$country() {
        return country;
    }

    @Override
    public String realmGet$hash() {
        return hash;
    }

    @Override
    public String realmGet$fileName() {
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
    public String realmGet$link() {
        return link;
    }
}
