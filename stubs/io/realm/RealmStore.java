// Stand-in for Realm's native storage engine: the tables of one configuration, kept in memory, the
// field reflection that queries and copies use, and the change delivery after each commit.
package io.realm;

import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class RealmStore {

    final RealmProxyMediator mediator;
    /**
     * One list of managed objects per model class, in insertion order.
     */
    private final Map<Class<?>, List<Object>> tables = new HashMap<>();
    /**
     * The number of commits so far; results read at an older version are evaluated again.
     */
    int version;
    boolean inTransaction;
    /**
     * Results with change listeners. Held weakly: results nobody keeps stop being notified.
     */
    private final List<WeakReference<RealmResults<?>>> observed = new ArrayList<>();

    RealmStore(RealmProxyMediator mediator) {
        this.mediator = mediator;
        for (Class<? extends RealmModel> clazz : mediator.getModelClasses()) {
            tables.put(clazz, new ArrayList<>());
        }
    }

    @SuppressWarnings("unchecked")
    <E> List<E> table(Class<E> clazz) {
        List<Object> table = tables.get(clazz);
        if (table == null) {
            throw new IllegalArgumentException(clazz + " is not a model of this Realm's module");
        }
        return (List<E>) table;
    }

    void beginTransaction() {
        if (inTransaction) {
            throw new IllegalStateException("A write transaction is already open");
        }
        inTransaction = true;
    }

    void commitTransaction() {
        inTransaction = false;
        version++;
        for (Iterator<WeakReference<RealmResults<?>>> it = observed.iterator(); it.hasNext(); ) {
            RealmResults<?> results = it.next().get();
            if (results == null) {
                it.remove();
            } else {
                results.notifyIfChanged();
            }
        }
    }

    void observe(RealmResults<?> results) {
        observed.add(new WeakReference<RealmResults<?>>(results));
    }

    /**
     * Removes by identity, as the models override equals.
     */
    void delete(RealmObject object) {
        table(modelClass(object)).removeIf(row -> row == object);
    }

    <E> E find(Class<E> clazz, Field key, Object value) {
        for (E row : table(clazz)) {
            if (same(read(row, key), value)) {
                return row;
            }
        }
        return null;
    }

    <E> List<E> query(Class<E> clazz, List<Object[]> conditions, String sortField, Sort sortOrder) {
        List<E> rows = new ArrayList<>();
        for (E row : table(clazz)) {
            boolean matches = true;
            for (Object[] condition : conditions) {
                matches &= same(read(row, field(clazz, (String) condition[0])), condition[1]);
            }
            if (matches) {
                rows.add(row);
            }
        }
        if (sortField != null) {
            Field field = field(clazz, sortField);
            int direction = sortOrder == Sort.DESCENDING ? -1 : 1;
            rows.sort((a, b) -> direction * compare(read(a, field), read(b, field)));
        }
        return rows;
    }

    /**
     * Copies every field of source into the managed target. A list field gets managed copies of the
     * elements in the target's own list, which a null source list leaves empty.
     */
    @SuppressWarnings("unchecked")
    void copyFields(Realm realm, Object source, Object target) {
        for (Field field : fields(modelClass(target))) {
            Object value = read(source, field);
            if (field.getType() == RealmList.class) {
                List<RealmModel> elements = value == null ? new ArrayList<>() : new ArrayList<>((List<RealmModel>) value);
                RealmList<RealmModel> list = (RealmList<RealmModel>) read(target, field);
                if (list == null) {
                    list = new RealmList<>();
                    list.realm = realm;
                    write(target, field, list);
                }
                list.clear();
                list.addAll(elements);
            } else {
                write(target, field, value);
            }
        }
    }

    /**
     * What change listeners compare: the identity and field values of each row, list elements
     * included.
     */
    static List<Object> contents(List<?> rows) {
        List<Object> contents = new ArrayList<>();
        for (Object row : rows) {
            contents.add(System.identityHashCode(row));
            for (Field field : fields(modelClass(row))) {
                Object value = read(row, field);
                contents.add(value instanceof RealmList ? contents((RealmList<?>) value) : value);
            }
        }
        return contents;
    }

    @SuppressWarnings("unchecked")
    static <E> Class<E> modelClass(Object object) {
        Class<?> clazz = object.getClass();
        return (Class<E>) (object instanceof RealmObjectProxy ? clazz.getSuperclass() : clazz);
    }

    static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    /**
     * The stored fields of a model class: its own, less static and transient ones.
     */
    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Field field : clazz.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * The field a query names, looked up from clazz through its superclasses.
     */
    static Field field(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException(clazz.getSimpleName() + " has no field " + name);
    }

    static Object read(Object object, Field field) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void write(Object object, Field field, Object value) {
        try {
            field.setAccessible(true);
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Query equality: numbers by value, so an int 0 matches a long id of 0.
     */
    static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Natural order with null first; false sorts before true.
     */
    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        return ((Comparable<Object>) a).compareTo(b);
    }

    /**
     * What the proxies' members that no caller reaches throw.
     */
    static UnsupportedOperationException unsupported() {
        return new UnsupportedOperationException("Not supported by the in-memory Realm stand-in");
    }
}
