package io.realm;

import com.dorrinia.android.robohome.data.model.UserPersonalisationConfigurationRealm;

/**
 * Realm proxy interface of the model ConfigRecord.
 * The project's own generated code (Realm's annotation processor writes one per model), kept under
 * the name the build gave it. It declares the field getters the model overrides.
 */
public interface s1 {
    RealmList R();

    String U();

    String I();

    String q();

    String g0();

    RealmList r();

    RealmList n();

    UserPersonalisationConfigurationRealm X();

    String e();

    String L();

    String a();

    byte[] b();

    String g();

    String i();

    String m();
}
