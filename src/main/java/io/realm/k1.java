package io.realm;

/**
 * Realm proxy interface of the model AssetRealm.
 * The project's own generated code (Realm's annotation processor writes one per model), kept under
 * the name the build gave it. It declares the field getters the model overrides.
 */
public interface k1 {
    String h();

    byte[] b();

    String j();
}
