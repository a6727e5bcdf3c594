package com.dorrinia.android.robohome.data.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.m1;

public class ModelRealm extends RealmObject implements m1 {
    @PrimaryKey
    private int position;
    private String label;

    private RealmList<ColorIconRealm> items;

    /**
     * items starts as an empty list, so getItems on a new object is never null. position starts at
     * 0.
     */
    public ModelRealm() {
        // Managed proxies need their Realm object context set up first
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        setItems(new RealmList());
    }

    public void updatePosition(int position) { setPosition(position); }

    public int getPosition() { return a(); }

    public RealmList<ColorIconRealm> getItems() { return Z(); }

    public boolean hasItems() { return Z() != null && !Z().isEmpty(); }

    public void updateLabel(String label) { setLabel(label); }

    @Override
    public RealmList Z() {
        return items;
    }

    @Override
    public int a() {
        return position;
    }

    public void setPosition(int i) {
        position = i;
    }

    public void setItems(RealmList items) {
        this.items = items;
    }

    /**
     * label has no named getter; read it through c().
     */
    public void setLabel(String s) {
        label = s;
    }

    @Override
    public String c() {
        return label;
    }
}
