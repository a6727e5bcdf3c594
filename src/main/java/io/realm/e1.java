package io.realm;

import com.dorrinia.android.robohome.data.model.DevicePropertiesRealm;

/**
 * Realm proxy interface of the model DeviceRealm.
 * The project's own generated code (Realm's annotation processor writes one per model), kept under
 * the name the build gave it. It declares the field getters the model overrides.
 */
public interface e1 {
    String t();

    String T();

    String d();

    String Y();

    int M();

    String y();

    int p();

    String k();

    RealmList H();

    DevicePropertiesRealm E();

    RealmList w();

    boolean S();

    String N();

    String O();
}
