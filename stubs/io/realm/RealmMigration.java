package io.realm;

/**
 * Stand-in for Realm Java's RealmMigration (io.realm:realm-android-library): Realm's native library
 * cannot load on a JVM. The in-memory stand-in calls it when a configuration raises the schema
 * version of a store that already exists in the process.
 */
public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
