package io.realm;

/**
 * Stand-in for Realm Java's RealmObject (io.realm:realm-android-library): Realm's native library is
 * an Android build and cannot load on a JVM, so models are stored in memory as they are (see
 * RealmStore). A model is managed once stored; deleting it makes it invalid.
 */
public abstract class RealmObject {
    RealmStore realmStore;
    boolean realmDeleted;

    /** Deletes the object from its Realm; links and list entries pointing at it go too. */
    public final void deleteFromRealm() {
        if (realmStore == null) {
            if (realmDeleted) {
                throw new IllegalStateException("Object malformed: missing object in Realm.");
            }
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        realmStore.checkInTransaction();
        realmStore.delete(this);
    }

    /** False once the object is deleted (or its transaction cancelled); true for unmanaged objects. */
    public final boolean isValid() {
        return !realmDeleted;
    }
}
