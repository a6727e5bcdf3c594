package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for Realm Java's @PrimaryKey (io.realm:realm-annotations): Realm's native library cannot
 * load on a JVM, so the in-memory stand-in reads this at run time (hence RUNTIME retention): it
 * decides which stored object copyToRealmOrUpdate replaces.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
