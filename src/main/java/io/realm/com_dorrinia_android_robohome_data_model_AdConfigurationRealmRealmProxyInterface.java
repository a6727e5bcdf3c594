package io.realm;

import java.util.Date;

/**
 * Realm proxy interface of the model AdConfigurationRealm.
 * The project's own generated code: Realm's annotation processor writes one per model, under
 * this name. It declares the field getters (realmGet$<field>) the model overrides.
 */
public interface com_dorrinia_android_robohome_data_model_AdConfigurationRealmRealmProxyInterface {
    String realmGet$product();

    String realmGet$type();

    String realmGet$fileType();

    Date realmGet$startTime();

    Date realmGet$expireTime();

    RealmList realmGet$region();
}
