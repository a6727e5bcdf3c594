package io.realm.exceptions;

/**
 * Stand-in for Realm Java's RealmMigrationNeededException (io.realm:realm-android-library): Realm's
 * native library cannot load on a JVM. The in-memory stand-in throws it when a configuration raises
 * the schema version of a store and has no migration.
 */
public final class RealmMigrationNeededException extends RuntimeException {
    private final String canonicalRealmPath;

    public RealmMigrationNeededException(String canonicalRealmPath, String detailMessage) {
        super(detailMessage);
        this.canonicalRealmPath = canonicalRealmPath;
    }

    public String getPath() {
        return canonicalRealmPath;
    }
}
