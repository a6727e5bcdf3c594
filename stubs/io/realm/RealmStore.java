package io.realm;

import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmMigrationNeededException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Stand-in for Realm Java (io.realm:realm-android-library): Realm's native library is an Android
 * build and cannot load on a JVM. Not a Realm class: the in-memory data of one configuration name,
 * kept for the life of the process. It holds the stored model objects themselves (the objects read
 * back are the stored ones), one table per model class in insertion order. The persisted fields of
 * a model are its non-static, non-transient fields; {@link PrimaryKey} marks the key.
 */
final class RealmStore {
    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, Field[]> FIELDS = new ConcurrentHashMap<>();

    /** Held by the thread in a write transaction; other writers wait, as with Realm's file lock. */
    final ReentrantLock writeLock = new ReentrantLock();
    private long schemaVersion;
    private final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();

    // The state at beginTransaction, put back by cancelTransaction.
    private Map<Class<?>, List<RealmObject>> savedTables;
    private IdentityHashMap<RealmObject, Object[]> savedValues;
    private IdentityHashMap<RealmList<Object>, List<Object>> savedLists;

    private RealmStore(long schemaVersion) {
        this.schemaVersion = schemaVersion;
    }

    /**
     * The store of the configuration's name; a higher schema version runs the configuration's
     * migration (or drops the data if it asks to), as opening a Realm file does.
     */
    static synchronized RealmStore open(RealmConfiguration configuration) {
        String name = configuration.getRealmFileName();
        long version = configuration.getSchemaVersion();
        RealmStore store = STORES.get(name);
        if (store == null || (store.schemaVersion < version && configuration.shouldDeleteRealmIfMigrationNeeded())) {
            store = new RealmStore(version);
            STORES.put(name, store);
        } else if (store.schemaVersion > version) {
            throw new IllegalArgumentException(String.format(
                    "Provided schema version %d is less than last set version %d.", version, store.schemaVersion));
        } else if (store.schemaVersion < version) {
            if (configuration.getMigration() == null) {
                throw new RealmMigrationNeededException(configuration.getPath(),
                        "Migration is required due to schema version change from " + store.schemaVersion + " to " + version);
            }
            RealmSchema schema = new RealmSchema();
            synchronized (store) {
                for (Class<?> type : store.tables.keySet()) {
                    RealmObjectSchema objectSchema = schema.create(type.getSimpleName());
                    for (Field field : fields(type)) {
                        objectSchema.addField(field.getName(), field.getType());
                    }
                }
            }
            configuration.getMigration().migrate(new DynamicRealm(schema), store.schemaVersion, version);
            store.schemaVersion = version;
        }
        return store;
    }

    /** The persisted fields of a model class, from the class up to RealmObject. */
    static Field[] fields(Class<?> type) {
        Field[] cached = FIELDS.get(type);
        if (cached != null) {
            return cached;
        }
        List<Field> list = new ArrayList<>();
        for (Class<?> c = type; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)) {
                    field.setAccessible(true);
                    list.add(field);
                }
            }
        }
        cached = list.toArray(new Field[0]);
        FIELDS.put(type, cached);
        return cached;
    }

    static Field field(Class<?> type, String name) {
        for (Field field : fields(type)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException(String.format(
                "Invalid query: field '%s' not found in class '%s'.", name, type.getSimpleName()));
    }

    static Field primaryKey(Class<?> type) {
        for (Field field : fields(type)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new RealmException("Cannot read " + field, e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new RealmException("Cannot write " + field, e);
        }
    }

    void checkInTransaction() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    /** A copy of the stored objects of a class, in insertion order. */
    synchronized List<RealmObject> rows(Class<?> type) {
        List<RealmObject> table = tables.get(type);
        return table == null ? new ArrayList<>() : new ArrayList<>(table);
    }

    synchronized void insert(RealmObject object) {
        tables.computeIfAbsent(object.getClass(), k -> new ArrayList<>()).add(object);
        object.realmStore = this;
        // As in Realm, a stored object's list fields are never null: an unset one reads as empty.
        for (Field field : fields(object.getClass())) {
            if (field.getType() == RealmList.class && get(field, object) == null) {
                set(field, object, new RealmList<>());
            }
        }
    }

    /**
     * copyToRealmOrUpdate: a stored object stays; one whose primary key is stored gives its values to
     * the stored object, which is returned; any other object is stored. Linked objects follow.
     */
    synchronized RealmObject copyOrUpdate(RealmObject object, IdentityHashMap<RealmObject, Boolean> visited) {
        if (object.realmStore != this) {
            if (object.realmDeleted) {
                throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted?");
            }
            Field key = primaryKey(object.getClass());
            if (key != null) {
                Object value = get(key, object);
                for (RealmObject stored : rows(object.getClass())) {
                    if (Objects.equals(get(key, stored), value)) {
                        for (Field field : fields(object.getClass())) {
                            set(field, stored, get(field, object));
                        }
                        object = stored;
                        break;
                    }
                }
            }
            if (object.realmStore != this) {
                insert(object);
            }
        }
        link(object, visited);
        return object;
    }

    /** Stores the objects that a stored object links to, as Realm does when a link or list is set. */
    @SuppressWarnings("unchecked")
    private void link(RealmObject object, IdentityHashMap<RealmObject, Boolean> visited) {
        if (visited.put(object, Boolean.TRUE) != null) {
            return;
        }
        for (Field field : fields(object.getClass())) {
            Object value = get(field, object);
            if (value instanceof RealmObject) {
                RealmObject target = (RealmObject) value;
                set(field, object, target.realmDeleted ? null : copyOrUpdate(target, visited));
            } else if (value instanceof RealmList) {
                RealmList<Object> list = (RealmList<Object>) value;
                for (int i = list.size() - 1; i >= 0; i--) {
                    if (list.get(i) instanceof RealmObject) {
                        RealmObject element = (RealmObject) list.get(i);
                        if (element.realmDeleted) {
                            list.remove(i);
                        } else {
                            list.set(i, copyOrUpdate(element, visited));
                        }
                    }
                }
            }
        }
    }

    /** Stores every object reachable from the stored ones (before a query and at commit). */
    synchronized void linkAll() {
        IdentityHashMap<RealmObject, Boolean> visited = new IdentityHashMap<>();
        for (List<RealmObject> table : new ArrayList<>(tables.values())) {
            for (RealmObject object : new ArrayList<>(table)) {
                link(object, visited);
            }
        }
    }

    /** Removes the object, and every link and list entry pointing at it, as Realm does. */
    @SuppressWarnings("unchecked")
    synchronized void delete(RealmObject object) {
        List<RealmObject> table = tables.get(object.getClass());
        if (table != null) {
            table.removeIf(o -> o == object);
        }
        object.realmStore = null;
        object.realmDeleted = true;
        for (List<RealmObject> rows : tables.values()) {
            for (RealmObject row : rows) {
                for (Field field : fields(row.getClass())) {
                    Object value = get(field, row);
                    if (value == object) {
                        set(field, row, null);
                    } else if (value instanceof RealmList) {
                        ((RealmList<Object>) value).removeIf(o -> o == object);
                    }
                }
            }
        }
    }

    synchronized void deleteAll(Class<?> type) {
        for (RealmObject object : rows(type)) {
            delete(object);
        }
    }

    synchronized void deleteAll() {
        for (Class<?> type : new ArrayList<>(tables.keySet())) {
            deleteAll(type);
        }
    }

    @SuppressWarnings("unchecked")
    synchronized void begin() {
        savedTables = new LinkedHashMap<>();
        savedValues = new IdentityHashMap<>();
        savedLists = new IdentityHashMap<>();
        for (Map.Entry<Class<?>, List<RealmObject>> entry : tables.entrySet()) {
            savedTables.put(entry.getKey(), new ArrayList<>(entry.getValue()));
            for (RealmObject object : entry.getValue()) {
                Field[] fields = fields(object.getClass());
                Object[] values = new Object[fields.length];
                for (int i = 0; i < fields.length; i++) {
                    values[i] = get(fields[i], object);
                    if (values[i] instanceof RealmList) {
                        savedLists.put((RealmList<Object>) values[i], new ArrayList<>((RealmList<Object>) values[i]));
                    }
                }
                savedValues.put(object, values);
            }
        }
    }

    synchronized void commit() {
        linkAll();
        savedTables = null;
        savedValues = null;
        savedLists = null;
    }

    synchronized void cancel() {
        for (List<RealmObject> table : tables.values()) {
            for (RealmObject object : table) {
                if (!savedValues.containsKey(object)) {
                    object.realmStore = null;
                    object.realmDeleted = true;
                }
            }
        }
        for (Map.Entry<RealmObject, Object[]> entry : savedValues.entrySet()) {
            RealmObject object = entry.getKey();
            Field[] fields = fields(object.getClass());
            for (int i = 0; i < fields.length; i++) {
                set(fields[i], object, entry.getValue()[i]);
            }
            object.realmStore = this;
            object.realmDeleted = false;
        }
        for (Map.Entry<RealmList<Object>, List<Object>> entry : savedLists.entrySet()) {
            entry.getKey().clear();
            entry.getKey().addAll(entry.getValue());
        }
        tables.clear();
        tables.putAll(savedTables);
        savedTables = null;
        savedValues = null;
        savedLists = null;
    }
}
