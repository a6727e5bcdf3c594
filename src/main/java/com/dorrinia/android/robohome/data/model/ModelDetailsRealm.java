package com.dorrinia.android.robohome.data.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.s0;

/**
 * Model details stored in the database
 */

public class ModelDetailsRealm extends RealmObject implements s0 {
    /**
     * modelId has no named getter; read it through a().
     */
    @PrimaryKey
    private String modelId;
    private String modelName;
    private String modelImage;
    private String modelColor;

    /**
     * All four fields start null until their update methods are called.
     */
    public ModelDetailsRealm() {
        // Managed proxies need their Realm object context set up first
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * The update methods only forward to the setters. Callers outside a write transaction should
     * use the unmanaged object.
     */
    public void updateImage(String s) { setImage(s); }

    public void updateId(String s) { setId(s); }

    public void updateColor(String s) { setColor(s); }

    public void updateName(String s) { setName(s); }

    public String getImage() { return o(); }

    public String getColor() { return e(); }

    public String getName() { return G(); }

    @Override
    public String G() {
        return modelName;
    }

    @Override
    public String a() {
        return modelId;
    }

    public void setImage(String s) {
        this.modelImage = s;
    }

    public void setId(String s) {
        this.modelId = s;
    }

    public void setColor(String s) {
        this.modelColor = s;
    }

    public void setName(String s) {
        this.modelName = s;
    }

    @Override
    public String e() {
        return modelColor;
    }

    @Override
    public String o() {
        return modelImage;
    }
}
