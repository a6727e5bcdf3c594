package io.realm;

/**
 * Realm proxy interface of the model ModelDetailsRealm.
 * The project's own generated code (Realm's annotation processor writes one per model), kept under
 * the name the build gave it. It declares the field getters the model overrides.
 */
public interface s0 {
    String a();

    String G();

    String o();

    String e();
}
