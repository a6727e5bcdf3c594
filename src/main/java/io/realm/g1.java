package io.realm;

/**
 * Realm proxy interface of the model DeviceUserRealm.
 * The project's own generated code (Realm's annotation processor writes one per model), kept under
 * the name the build gave it. It declares the field getters the model overrides.
 */
public interface g1 {
    String D();

    String i();

    String h0();

    String g();

    String m();

    String b();
}
