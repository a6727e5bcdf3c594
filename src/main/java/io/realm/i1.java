package io.realm;

/**
 * Realm proxy interface of the model TimestampRealm.
 * The project's own generated code (Realm's annotation processor writes one per model), kept under
 * the name the build gave it. It declares the field getters the model overrides.
 */
public interface i1 {
    Long a0();
}
