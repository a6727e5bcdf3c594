package io.realm;

import com.dorrinia.android.robohome.data.model.DevicePropertiesRealm;

/**
 * Realm proxy interface of the model DeviceRealm.
 * The project's own generated code: Realm's annotation processor writes one per model, under
 * this name. It declares the field getters (realmGet$<field>) the model overrides.
 */
public interface com_dorrinia_android_robohome_data_model_DeviceRealmRealmProxyInterface {
    String realmGet$deviceId();

    String realmGet$deviceName();

    String realmGet$hardwareVersion();

    String realmGet$manufacturer();

    int realmGet$manufacturerId();

    String realmGet$model();

    int realmGet$modelId();

    String realmGet$softwareVersion();

    RealmList realmGet$components();

    DevicePropertiesRealm realmGet$properties();

    RealmList realmGet$deviceUsers();

    boolean realmGet$actived();

    String realmGet$ownerDisplayName();

    String realmGet$ownerId();
}
