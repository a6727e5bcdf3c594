/*
 * Stores one model entry keyed by its integer position, with a label and a list of ColorIconRealm
 * items. Getters read through realmGet$ accessors, setters assign fields directly and update
 * methods forward to them; hasItems tells whether the item list holds anything.
 */
package com.dorrinia.android.robohome.data.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.com_dorrinia_android_robohome_data_model_ModelRealmRealmProxyInterface;

public class ModelRealm extends RealmObject implements com_dorrinia_android_robohome_data_model_ModelRealmRealmProxyInterface {
    /**
     * position is both the primary key and a primitive int, so a record whose position was never
     * set uses key 0.
     */
    @PrimaryKey
    private int position;
    private String label;

    private RealmList<ColorIconRealm> items;

    public ModelRealm() {
        // Managed proxies need their Realm object context set up first
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Starts each new instance with an empty items list, so getItems returns a list rather
        // than null.
        setItems(new RealmList());
    }

    public void updatePosition(int position) { setPosition(position); }

    public int getPosition() { return realmGet$position(); }

    public RealmList<ColorIconRealm> getItems() { return realmGet$items(); }

    /**
     * Checks for null first, so a null list and an empty list both give false, and one or more
     * items give true.
     */
    public boolean hasItems() { return realmGet$items() != null && !realmGet$items().isEmpty(); }

    public void updateLabel(String label) { setLabel(label); }

    @Override
    public RealmList realmGet$items() {
        return items;
    }

    @Override
    public int realmGet$position() {
        return position;
    }

    public void setPosition(int i) {
        position = i;
    }

    public void setItems(RealmList items) {
        this.items = items;
    }

    /**
     * label has no named getter; read it through realmGet$label().
     */
    public void setLabel(String s) {
        label = s;
    }

    @Override
    public String realmGet$label() {
        return label;
    }
}
