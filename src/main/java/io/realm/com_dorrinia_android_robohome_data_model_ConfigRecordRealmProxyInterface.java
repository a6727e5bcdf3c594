package io.realm;

import com.dorrinia.android.robohome.data.model.UserPersonalisationConfigurationRealm;

/**
 * Realm proxy interface of the model ConfigRecord.
 * The project's own generated code: Realm's annotation processor writes one per model, under
 * this name. It declares the field getters (realmGet$<field>) the model overrides.
 */
public interface com_dorrinia_android_robohome_data_model_ConfigRecordRealmProxyInterface {
    RealmList realmGet$items();

    String realmGet$label();

    String realmGet$name();

    String realmGet$thumbnailUrl();

    String realmGet$imageUrl();

    RealmList realmGet$localRegions();

    RealmList realmGet$regions();

    UserPersonalisationConfigurationRealm realmGet$profile();

    String realmGet$lang();

    String realmGet$description();

    String realmGet$title();

    byte[] realmGet$image();

    String realmGet$link();

    String realmGet$id();

    String realmGet$code();
}
