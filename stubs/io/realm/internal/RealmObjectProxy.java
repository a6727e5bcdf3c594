package io.realm.internal;

/**
 * Stand-in for Realm Java's RealmObjectProxy (io.realm:realm-android-library), which Realm's
 * generated model proxies implement. Realm's native library cannot load on a JVM and the stand-in
 * stores the models themselves, so no class implements it; the models' constructors name it.
 */
public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
