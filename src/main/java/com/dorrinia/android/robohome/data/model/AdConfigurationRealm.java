/*
 * Holds one ad configuration as a Realm record: a few descriptive strings, a start and an expiry
 * date, and a list of per-region entries. The getters read through realmGet$ accessors, which a
 * managed proxy subclass can override to answer from the database. The set methods assign the Java
 * fields directly, and each update method only forwards to the set method of the same name.
 */
package com.dorrinia.android.robohome.data.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.com_dorrinia_android_robohome_data_model_AdConfigurationRealmRealmProxyInterface;

import java.util.Date;

public class AdConfigurationRealm extends RealmObject implements com_dorrinia_android_robohome_data_model_AdConfigurationRealmRealmProxyInterface {
    /**
     * The version 4 step of RealmManager's migration creates this class with product, type,
     * fileType, startTime and expireTime marked REQUIRED, so those columns hold no null there.
     */
    private String product;
    private String type;
    private String fileType;
    private Date startTime;
    private Date expireTime;
    /**
     * Each entry is an AdRegionConfigRealm; the same migration step adds this field as a list link
     * to that class.
     */
    private RealmList<AdRegionConfigRealm> region;

    public AdConfigurationRealm() {
        // Managed proxies need their Realm object context set up first
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Each update method is a thin wrapper with no checks, so a null argument passes straight
     * through to the field.
     */
    public void updateRegion(RealmList<AdRegionConfigRealm> region) {
        setRegion(region);
    }

    public void updateExpireTime(Date time) {
        setExpireTime(time);
    }

    public void updateFileType(String fileType) {
        setFileType(fileType);
    }

    public void updateProduct(String product) {
        setProduct(product);
    }

    public void updateType(String type) {
        setType(type);
    }

    public Date getExpireTime() {
        return realmGet$expireTime();
    }

    public String getProduct() {
        return realmGet$product();
    }

    public RealmList<AdRegionConfigRealm> getRegion() {
        return realmGet$region();
    }

    public Date getStartTime() {
        return realmGet$startTime();
    }

    public void updateStartTime(Date startTime) {
        setStartTime(startTime);
    }

    @Override
    public Date realmGet$startTime() {
        return startTime;
    }

    /**
     * fileType has no named getter; read it through realmGet$fileType(). type is read through
     * realmGet$type().
     */
    @Override
    public String realmGet$fileType() {
        return fileType;
    }

    /**
     * Takes a raw RealmList, so the element type is not checked here; getRegion returns the same
     * list typed as RealmList<AdRegionConfigRealm>.
     */
    public void setRegion(RealmList region) {
        this.region = region;
    }

    public void setFileType(String s) {
        fileType = s;
    }

    public void setExpireTime(Date date) {
        expireTime = date;
    }

    public void setProduct(String s) {
        product = s;
    }

    public void setStartTime(Date date) {
        startTime = date;
    }

    public void setType(String s) {
        type = s;
    }

    @Override
    public String realmGet$product() {
        return product;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public RealmList realmGet$region() {
        return region;
    }

    @Override
    public Date realmGet$expireTime() {
        return expireTime;
    }
}
