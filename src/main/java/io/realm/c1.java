package io.realm;

/**
 * Realm proxy interface of the model DevicePropertiesRealm.
 * The project's own generated code (Realm's annotation processor writes one per model), kept under
 * the name the build gave it. It declares the field getters the model overrides.
 */
public interface c1 {
    String c0();

    String h();

    String J();

    String K();

    String s();
}
