// Stand-in for Realm: the app's local database, kept in memory. Every Realm of one configuration
// name works on one shared store; writes run in executeTransaction.
package io.realm;

import android.content.Context;

import io.realm.internal.RealmObjectProxy;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Realm extends BaseRealm {

    private static final Map<String, RealmStore> stores = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(RealmStore store) {
        super(store);
    }

    /**
     * Nothing to set up: the stores live in memory.
     */
    public static void init(Context context) {
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        RealmStore store = stores.get(configuration.name);
        if (store == null) {
            store = new RealmStore(configuration.mediator);
            stores.put(configuration.name, store);
        }
        return new Realm(store);
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    /**
     * Drops every store, so that the next getInstance starts empty (for tests, between test methods).
     */
    public static void resetStores() {
        stores.clear();
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Runs the block at once. What it throws is rethrown; changes it made are kept (no rollback).
     */
    public void executeTransaction(Transaction transaction) {
        store.beginTransaction();
        try {
            transaction.execute(this);
        } finally {
            store.commitTransaction();
        }
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        return store.mediator.copyOrUpdate(this, object, true, new HashMap<RealmModel, RealmObjectProxy>());
    }

    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        Field key = RealmStore.primaryKey(clazz);
        if (store.find(clazz, key, primaryKeyValue) != null) {
            throw new IllegalArgumentException("An object with this key is already stored: " + primaryKeyValue);
        }
        E object = newManagedObject(clazz);
        RealmStore.write(object, key, primaryKeyValue);
        return object;
    }

    /**
     * Does nothing: the store is shared and holds no resources, so the instance stays usable.
     */
    public void close() {
    }

    /**
     * The upsert behind the proxies' copyOrUpdate. A managed object is returned as it is. Otherwise
     * the stored object with the same primary key gets all the fields of object, or a new managed
     * object is stored with them; object itself stays unmanaged.
     */
    <E extends RealmModel> E copyOrUpdate(E object) {
        if (object instanceof RealmObjectProxy && ((RealmObject) object).realm != null) {
            return object;
        }
        Class<E> clazz = RealmStore.modelClass(object);
        Field key = RealmStore.primaryKey(clazz);
        E managed = key == null ? null : store.find(clazz, key, RealmStore.read(object, key));
        if (managed == null) {
            managed = newManagedObject(clazz);
        }
        store.copyFields(this, object, managed);
        return managed;
    }

    private <E extends RealmModel> E newManagedObject(Class<E> clazz) {
        E object = store.mediator.newInstance(clazz, this, null, null, false, Collections.<String>emptyList());
        store.table(clazz).add(object);
        return object;
    }
}
