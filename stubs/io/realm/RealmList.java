package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Realm Java's RealmList (io.realm:realm-android-library): Realm's native library is an
 * Android build and cannot load on a JVM. A plain list; the objects added to a stored object's list
 * are stored with it (see RealmStore).
 */
public class RealmList<E> extends AbstractList<E> {
    private final List<E> items = new ArrayList<>();

    public RealmList() {
    }

    @Override
    public E get(int location) {
        return items.get(location);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public E set(int location, E object) {
        return items.set(location, object);
    }

    @Override
    public void add(int location, E object) {
        items.add(location, object);
        modCount++;
    }

    @Override
    public E remove(int location) {
        modCount++;
        return items.remove(location);
    }

    /** A query over the objects in this list. */
    public RealmQuery<E> where() {
        return new RealmQuery<>(null, items.isEmpty() ? null : items.get(0).getClass(), this);
    }

    /** Deletes every object in the list from its Realm and empties the list. */
    public boolean deleteAllFromRealm() {
        if (items.isEmpty()) {
            return false;
        }
        for (E item : new ArrayList<>(items)) {
            if (item instanceof RealmObject && ((RealmObject) item).realmStore != null) {
                ((RealmObject) item).deleteFromRealm();
            }
        }
        clear();
        return true;
    }
}
