package io.realm.exceptions;

/**
 * Stand-in for Realm Java's RealmFileException (io.realm:realm-android-library): Realm's native
 * library cannot load on a JVM. The in-memory stand-in has no file to fail on; the app catches it.
 */
public class RealmFileException extends RuntimeException {
    public enum Kind {
        ACCESS_ERROR, BAD_HISTORY, PERMISSION_DENIED, EXISTS, NOT_FOUND, INCOMPATIBLE_LOCK_FILE,
        FORMAT_UPGRADE_REQUIRED, INCOMPATIBLE_SYNC_FILE
    }

    public RealmFileException(Kind kind, String message) {
        super(kind + ": " + message);
    }
}
