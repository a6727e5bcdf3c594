package io.realm;

/**
 * Realm proxy interface of the model TimestampRealm.
 * The project's own generated code: Realm's annotation processor writes one per model, under
 * this name. It declares the field getters (realmGet$<field>) the model overrides.
 */
public interface com_dorrinia_android_robohome_data_model_TimestampRealmRealmProxyInterface {
    Long realmGet$timestamp();
}
