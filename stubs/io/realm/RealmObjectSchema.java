package io.realm;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Realm Java's RealmObjectSchema (io.realm:realm-android-library): Realm's native
 * library cannot load on a JVM. The field names of one class during a migration.
 */
public class RealmObjectSchema {
    private final String className;
    private final Set<String> fields = new HashSet<>();

    RealmObjectSchema(String className) {
        this.className = className;
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        if (!fields.add(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + className + "': " + fieldName);
        }
        return this;
    }

    public RealmObjectSchema addRealmObjectField(String fieldName, RealmObjectSchema objectSchema) {
        return addField(fieldName, RealmObject.class);
    }

    public RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema objectSchema) {
        return addField(fieldName, RealmList.class);
    }
}
