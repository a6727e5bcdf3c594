package io.realm;

/**
 * Realm proxy interface of the model ColorIconRealm.
 * The project's own generated code (Realm's annotation processor writes one per model), kept under
 * the name the build gave it. It declares the field getters the model overrides.
 */
public interface o1 {
    String c();

    byte[] b();

    String j();

    String l();

    int a();

    RealmList b0();
}
