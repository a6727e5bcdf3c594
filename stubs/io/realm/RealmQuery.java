package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Stand-in for Realm Java's RealmQuery (io.realm:realm-android-library): Realm's native library is
 * an Android build and cannot load on a JVM. The conditions are checked against the stored objects'
 * fields when a find runs; an unknown field or a value of the wrong type is an
 * IllegalArgumentException, as in Realm.
 */
public class RealmQuery<E> {
    private final Realm realm;
    private final Class<?> type;
    private final List<E> list;
    private final List<Object[]> conditions = new ArrayList<>();

    /** A query over a Realm's objects of a type (realm set) or over a list (type null if it is empty). */
    RealmQuery(Realm realm, Class<?> type, List<E> list) {
        this.realm = realm;
        this.type = type;
        this.list = list;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return condition(fieldName, value, String.class);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return condition(fieldName, value, Integer.class);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(find());
    }

    public E findFirst() {
        List<E> rows = find();
        return rows.isEmpty() ? null : rows.get(0);
    }

    private RealmQuery<E> condition(String fieldName, Object value, Class<?> kind) {
        if (type != null) {
            check(RealmStore.field(type, fieldName), kind);
        }
        conditions.add(new Object[] {fieldName, value, kind});
        return this;
    }

    private static void check(Field field, Class<?> kind) {
        Class<?> t = field.getType();
        boolean integer = t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == byte.class || t == Byte.class;
        if (kind == String.class ? t != String.class : !integer) {
            throw new IllegalArgumentException(String.format("Field '%s': type mismatch. Was %s, expected %s.",
                    field.getName(), t.getSimpleName(), kind.getSimpleName()));
        }
    }

    @SuppressWarnings("unchecked")
    private List<E> find() {
        List<E> source;
        if (realm != null) {
            realm.checkOpen();
            if (realm.isInTransaction()) {
                realm.store.linkAll();
            }
            source = (List<E>) (List<?>) realm.store.rows(type);
        } else {
            source = new ArrayList<>(list);
        }
        List<E> rows = new ArrayList<>();
        for (E row : source) {
            if (matches(row)) {
                rows.add(row);
            }
        }
        return rows;
    }

    private boolean matches(Object row) {
        for (Object[] condition : conditions) {
            Field field = RealmStore.field(row.getClass(), (String) condition[0]);
            check(field, (Class<?>) condition[2]);
            Object value = RealmStore.get(field, row);
            if (condition[1] instanceof Integer) {
                if (value == null || ((Number) value).longValue() != (Integer) condition[1]) {
                    return false;
                }
            } else if (!Objects.equals(value, condition[1])) {
                return false;
            }
        }
        return true;
    }
}
