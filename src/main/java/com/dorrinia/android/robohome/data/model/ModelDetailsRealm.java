/*
 * Stores details for one model, keyed by modelId: a name, an image string and a color string. The
 * public methods drop the model prefix, so getImage, getColor and getName read modelImage,
 * modelColor and modelName through their realmGet$ accessors, and each update method forwards to
 * the setter with the same suffix.
 */
package com.dorrinia.android.robohome.data.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.com_dorrinia_android_robohome_data_model_ModelDetailsRealmRealmProxyInterface;

/**
 * Model details stored in the database
 */

public class ModelDetailsRealm extends RealmObject implements com_dorrinia_android_robohome_data_model_ModelDetailsRealmRealmProxyInterface {
    /**
     * modelId has no named getter; read it through realmGet$modelId().
     */
    @PrimaryKey
    private String modelId;
    private String modelName;
    private String modelImage;
    private String modelColor;

    public ModelDetailsRealm() {
        // Managed proxies need their Realm object context set up first
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public void updateImage(String s) { setImage(s); }

    public void updateId(String s) { setId(s); }

    public void updateColor(String s) { setColor(s); }

    public void updateName(String s) { setName(s); }

    public String getImage() { return realmGet$modelImage(); }

    public String getColor() { return realmGet$modelColor(); }

    public String getName() { return realmGet$modelName(); }

    @Override
    public String realmGet$modelName() {
        return modelName;
    }

    @Override
    public String realmGet$modelId() {
        return modelId;
    }

    public void setImage(String modelImage) {
        this.modelImage = modelImage;
    }

    /**
     * Assigns the key with no null or empty check.
     */
    public void setId(String modelId) {
        this.modelId = modelId;
    }

    public void setColor(String modelColor) {
        this.modelColor = modelColor;
    }

    public void setName(String modelName) {
        this.modelName = modelName;
    }

    @Override
    public String realmGet$modelColor() {
        return modelColor;
    }

    @Override
    public String realmGet$modelImage() {
        return modelImage;
    }
}
