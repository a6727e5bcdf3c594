package io.realm.exceptions;

/**
 * Stand-in for Realm Java's RealmException (io.realm:realm-android-library): Realm's native library
 * cannot load on a JVM, so the in-memory stand-in throws this where Realm would.
 */
public final class RealmException extends RuntimeException {
    public RealmException(String detailMessage) {
        super(detailMessage);
    }

    public RealmException(String detailMessage, Throwable exception) {
        super(detailMessage, exception);
    }
}
