package io.realm;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Realm Java's RealmSchema (io.realm:realm-android-library): Realm's native library
 * cannot load on a JVM. The classes of a store, by simple name, as a migration sees them; the
 * stand-in stores the model classes as they are, so edits here change no stored object.
 */
public class RealmSchema {
    private final Map<String, RealmObjectSchema> classes = new HashMap<>();

    RealmSchema() {
    }

    /** The class's schema, or null if there is no such class. */
    public RealmObjectSchema get(String className) {
        return classes.get(className);
    }

    public RealmObjectSchema create(String className) {
        if (className == null || className.isEmpty() || classes.containsKey(className)) {
            throw new IllegalArgumentException("Class already exists or has no name: " + className);
        }
        RealmObjectSchema schema = new RealmObjectSchema(className);
        classes.put(className, schema);
        return schema;
    }
}
