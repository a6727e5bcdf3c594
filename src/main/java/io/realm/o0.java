package io.realm;

import java.util.Date;

/**
 * Realm proxy interface of the model AdConfigurationRealm.
 * The project's own generated code (Realm's annotation processor writes one per model), kept under
 * the name the build gave it. It declares the field getters the model overrides.
 */
public interface o0 {
    String e0();

    String l();

    String V();

    Date C();

    Date v();

    RealmList u();
}
