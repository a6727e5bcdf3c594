package io.realm;

/**
 * Stand-in for Realm Java's DynamicRealm (io.realm:realm-android-library): Realm's native library
 * cannot load on a JVM. Only the schema a migration edits.
 */
public class DynamicRealm {
    private final RealmSchema schema;

    DynamicRealm(RealmSchema schema) {
        this.schema = schema;
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
