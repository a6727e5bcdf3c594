package io.realm;

/**
 * Realm proxy interface of the model ModelDetailsRealm.
 * The project's own generated code: Realm's annotation processor writes one per model, under
 * this name. It declares the field getters (realmGet$<field>) the model overrides.
 */
public interface com_dorrinia_android_robohome_data_model_ModelDetailsRealmRealmProxyInterface {
    String realmGet$modelId();

    String realmGet$modelName();

    String realmGet$modelImage();

    String realmGet$modelColor();
}
