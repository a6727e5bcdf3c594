package io.realm;

import com.dorrinia.android.robohome.data.model.DevicePropertiesRealm;

/**
 * Realm proxy interface of the model DeviceRealm.
 * The project's own generated code (Realm's annotation processor writes one per model), kept under
 * the name the build gave it. It declares the field getters the model overrides.
 */
public interface e1 {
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
