package io.realm;

/**
 * Stand-in for Realm Java's FieldAttribute (io.realm:realm-android-library): Realm's native library
 * cannot load on a JVM; the schema edits of a migration name these.
 */
public enum FieldAttribute {
    INDEXED, PRIMARY_KEY, REQUIRED
}
