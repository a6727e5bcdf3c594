package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for Realm Java's RealmResults (io.realm:realm-android-library): Realm's native library is
 * an Android build and cannot load on a JVM. The stored objects a query found, read-only, in store
 * order; the objects deleted later drop out. Iteration runs over a snapshot, as Realm's does.
 */
public class RealmResults<E> extends AbstractList<E> {
    private final List<E> rows;

    RealmResults(List<E> rows) {
        this.rows = new ArrayList<>(rows);
    }

    private List<E> live() {
        rows.removeIf(o -> o instanceof RealmObject && !((RealmObject) o).isValid());
        return rows;
    }

    @Override
    public E get(int location) {
        return live().get(location);
    }

    @Override
    public int size() {
        return live().size();
    }

    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(new ArrayList<>(live())).iterator();
    }

    public E first() {
        if (live().isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return rows.get(0);
    }

    /** Deletes every object in the results from the Realm. */
    public boolean deleteAllFromRealm() {
        if (live().isEmpty()) {
            return false;
        }
        for (E row : new ArrayList<>(rows)) {
            ((RealmObject) row).deleteFromRealm();
        }
        return true;
    }
}
