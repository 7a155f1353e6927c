/*
 * Routes each mediator operation to the static methods of one of six proxy classes, chosen by
 * comparing a Class object against six model classes in a fixed if/else chain. Methods given a
 * Class first pass it to checkClass. Methods given an object derive the class from that object,
 * taking the superclass when the object is a RealmObjectProxy. A class outside the six ends in the
 * exception from getMissingProxyClassException. The only held state is the unmodifiable
 * MODEL_CLASSES set built once at class load, plus the object context that newInstance fills and
 * clears around each proxy construction.
 */
package io.realm;

import android.util.JsonReader;

import io.realm.annotations.RealmModule;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.RealmObjectProxy;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Matching uses Class.equals, so only the exact model class selects a branch; a subclass of, say,
 * Task matches none of the six branches.
 */
@RealmModule
class MyRealmModulesMediator extends io.realm.internal.RealmProxyMediator {

    /**
     * Fixed set of the six model classes this mediator serves, built once at class load and
     * returned as-is by every getModelClasses call.
     */
    private static final java.util.Set<Class<? extends RealmModel>> MODEL_CLASSES;
    static {
        // The set is filled through a local mutable HashSet and only then wrapped, so the
        // published field never refers to a modifiable set.
        java.util.Set<Class<? extends RealmModel>> modelClasses = new java.util.HashSet<Class<? extends RealmModel>>();
        modelClasses.add(com.bravilin.wifecoins.models.Realm.Wife.class);
        modelClasses.add(com.bravilin.wifecoins.models.Realm.Husband.class);
        modelClasses.add(com.bravilin.wifecoins.models.Realm.Prize.class);
        modelClasses.add(com.bravilin.wifecoins.models.Realm.Kid.class);
        modelClasses.add(com.bravilin.wifecoins.models.Realm.Task.class);
        modelClasses.add(com.bravilin.wifecoins.models.Realm.RealmString.class);
        // Calling add or remove on the unmodifiable view throws UnsupportedOperationException, so
        // callers cannot change which models are known.
        MODEL_CLASSES = java.util.Collections.unmodifiableSet(modelClasses);
    }

    /**
     * A fresh HashMap is built on every call, holding one schema description per model class from
     * that proxy's getExpectedObjectSchemaInfo, so changes a caller makes to one result do not
     * reach later calls.
     */
    @Override
    public java.util.Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> infoMap = new java.util.HashMap<Class<? extends RealmModel>, OsObjectSchemaInfo>();
        infoMap.put(com.bravilin.wifecoins.models.Realm.Wife.class, io.realm.WifeRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.bravilin.wifecoins.models.Realm.Husband.class, io.realm.HusbandRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.bravilin.wifecoins.models.Realm.Prize.class, io.realm.PrizeRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.bravilin.wifecoins.models.Realm.Kid.class, io.realm.KidRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.bravilin.wifecoins.models.Realm.Task.class, io.realm.TaskRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.bravilin.wifecoins.models.Realm.RealmString.class, io.realm.RealmStringRealmProxy.getExpectedObjectSchemaInfo());
        return infoMap;
    }

    /**
     * Delegates the schema check to the proxy for clazz, passing sharedRealm and allowExtraColumns
     * through unchanged and returning the ColumnInfo that proxy produces.
     */
    @Override
    public io.realm.internal.ColumnInfo validateTable(Class<? extends RealmModel> clazz, io.realm.internal.SharedRealm sharedRealm, boolean allowExtraColumns) {
        // checkClass from the base mediator runs before any branch is tried, as in every method
        // here that receives a Class rather than an object.
        checkClass(clazz);

        if (clazz.equals(com.bravilin.wifecoins.models.Realm.Wife.class)) {
            return io.realm.WifeRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.Husband.class)) {
            return io.realm.HusbandRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.Prize.class)) {
            return io.realm.PrizeRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.Kid.class)) {
            return io.realm.KidRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.Task.class)) {
            return io.realm.TaskRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.RealmString.class)) {
            return io.realm.RealmStringRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else {
            // Reached only when clazz equals none of the six model classes; the base class builds
            // the exception and it is thrown here.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Returns the field-name list of the proxy for clazz; for example, Kid.class yields
     * KidRealmProxy.getFieldNames().
     */
    @Override
    public java.util.List<String> getFieldNames(Class<? extends RealmModel> clazz) {
        checkClass(clazz);

        if (clazz.equals(com.bravilin.wifecoins.models.Realm.Wife.class)) {
            return io.realm.WifeRealmProxy.getFieldNames();
        } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.Husband.class)) {
            return io.realm.HusbandRealmProxy.getFieldNames();
        } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.Prize.class)) {
            return io.realm.PrizeRealmProxy.getFieldNames();
        } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.Kid.class)) {
            return io.realm.KidRealmProxy.getFieldNames();
        } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.Task.class)) {
            return io.realm.TaskRealmProxy.getFieldNames();
        } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.RealmString.class)) {
            return io.realm.RealmStringRealmProxy.getFieldNames();
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * The table name comes straight from the matching proxy; no name is computed here.
     */
    @Override
    public String getTableName(Class<? extends RealmModel> clazz) {
        checkClass(clazz);

        if (clazz.equals(com.bravilin.wifecoins.models.Realm.Wife.class)) {
            return io.realm.WifeRealmProxy.getTableName();
        } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.Husband.class)) {
            return io.realm.HusbandRealmProxy.getTableName();
        } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.Prize.class)) {
            return io.realm.PrizeRealmProxy.getTableName();
        } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.Kid.class)) {
            return io.realm.KidRealmProxy.getTableName();
        } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.Task.class)) {
            return io.realm.TaskRealmProxy.getTableName();
        } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.RealmString.class)) {
            return io.realm.RealmStringRealmProxy.getTableName();
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Creates a proxy instance for a row of an open realm. baseRealm arrives typed as Object and
     * is cast to BaseRealm while filling the context, so a non-BaseRealm argument fails with
     * ClassCastException before checkClass runs.
     */
    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, io.realm.internal.Row row, io.realm.internal.ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        // The context object is held outside this method, so values stored in it would outlive the
        // call; the finally block below empties it.
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        try {
            // The context is filled before a proxy is constructed because the proxy constructors
            // take no arguments; realm, row, column info, the default-value flag and the excluded
            // fields are placed here first.
            objectContext.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            // checkClass runs after the context is set, so even if it throws, the finally block
            // still clears the context.
            checkClass(clazz);

            if (clazz.equals(com.bravilin.wifecoins.models.Realm.Wife.class)) {
                // clazz.cast checks the new proxy against the requested type, so this returns
                // normally only because WifeRealmProxy is a Wife.
                return clazz.cast(new io.realm.WifeRealmProxy());
            } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.Husband.class)) {
                return clazz.cast(new io.realm.HusbandRealmProxy());
            } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.Prize.class)) {
                return clazz.cast(new io.realm.PrizeRealmProxy());
            } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.Kid.class)) {
                return clazz.cast(new io.realm.KidRealmProxy());
            } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.Task.class)) {
                return clazz.cast(new io.realm.TaskRealmProxy());
            } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.RealmString.class)) {
                return clazz.cast(new io.realm.RealmStringRealmProxy());
            } else {
                // An unknown class throws from inside the try, so the context is still cleared on
                // this path.
                throw getMissingProxyClassException(clazz);
            }
        } finally {
            // Runs on every exit, normal or thrown, so the stored realm, row and column info do
            // not stay in the context after this call.
            objectContext.clear();
        }
    }

    /**
     * Returns the same unmodifiable set on every call; no copy is made.
     */
    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return MODEL_CLASSES;
    }

    /**
     * Forwards realm, the cast obj, the update flag and cache to the matching proxy's copyOrUpdate
     * and returns its result cast back to clazz. There is no checkClass call, and a null obj fails
     * with NullPointerException at getClass.
     */
    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<E> clazz = (obj instanceof RealmObjectProxy) ?  (Class<E>) obj.getClass().getSuperclass() : (Class<E>) obj.getClass();

        // Example: a managed Wife is a RealmObjectProxy whose superclass is Wife, and an unmanaged
        // Wife has Wife as its own class, so both land in this branch.
        if (clazz.equals(com.bravilin.wifecoins.models.Realm.Wife.class)) {
            return clazz.cast(io.realm.WifeRealmProxy.copyOrUpdate(realm, (com.bravilin.wifecoins.models.Realm.Wife) obj, update, cache));
        } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.Husband.class)) {
            return clazz.cast(io.realm.HusbandRealmProxy.copyOrUpdate(realm, (com.bravilin.wifecoins.models.Realm.Husband) obj, update, cache));
        } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.Prize.class)) {
            return clazz.cast(io.realm.PrizeRealmProxy.copyOrUpdate(realm, (com.bravilin.wifecoins.models.Realm.Prize) obj, update, cache));
        } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.Kid.class)) {
            return clazz.cast(io.realm.KidRealmProxy.copyOrUpdate(realm, (com.bravilin.wifecoins.models.Realm.Kid) obj, update, cache));
        } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.Task.class)) {
            return clazz.cast(io.realm.TaskRealmProxy.copyOrUpdate(realm, (com.bravilin.wifecoins.models.Realm.Task) obj, update, cache));
        } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.RealmString.class)) {
            return clazz.cast(io.realm.RealmStringRealmProxy.copyOrUpdate(realm, (com.bravilin.wifecoins.models.Realm.RealmString) obj, update, cache));
        } else {
            // Any object whose derived class is not one of the six, including an unrelated
            // RealmModel, ends here.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Single-object insert with the same class derivation as copyOrUpdate; nothing is returned,
     * and the caller's object-to-Long cache is handed to the proxy unchanged.
     */
    @Override
    public void insert(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<RealmModel> clazz = (object instanceof RealmObjectProxy) ?
                (Class<RealmModel>) object.getClass().getSuperclass() : (Class<RealmModel>) object.getClass();

        // Each branch casts object to its model type; the cast holds because clazz was derived
        // from object itself.
        if (clazz.equals(com.bravilin.wifecoins.models.Realm.Wife.class)) {
            io.realm.WifeRealmProxy.insert(realm, (com.bravilin.wifecoins.models.Realm.Wife) object, cache);
        } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.Husband.class)) {
            io.realm.HusbandRealmProxy.insert(realm, (com.bravilin.wifecoins.models.Realm.Husband) object, cache);
        } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.Prize.class)) {
            io.realm.PrizeRealmProxy.insert(realm, (com.bravilin.wifecoins.models.Realm.Prize) object, cache);
        } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.Kid.class)) {
            io.realm.KidRealmProxy.insert(realm, (com.bravilin.wifecoins.models.Realm.Kid) object, cache);
        } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.Task.class)) {
            io.realm.TaskRealmProxy.insert(realm, (com.bravilin.wifecoins.models.Realm.Task) object, cache);
        } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.RealmString.class)) {
            io.realm.RealmStringRealmProxy.insert(realm, (com.bravilin.wifecoins.models.Realm.RealmString) object, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Bulk insert of a collection expected to hold one model class. The class is read from the
     * first element only, and that element is inserted alone. The remaining elements go to the
     * same proxy in one iterator call.
     */
    @Override
    public void insert(Realm realm, Collection<? extends RealmModel> objects) {
        // The iterator created here is the one later handed to the proxy, so elements are consumed
        // in the collection's iteration order.
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        // One cache, sized to the collection, is shared by the first-element call and the iterator
        // call, so both work on the same object-to-Long entries.
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        // An empty collection skips everything: nothing is inserted and no exception is thrown,
        // although the cache has already been allocated.
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            object = iterator.next();
            // This cast is correct because obj is either
            // generated by RealmProxy or the original type extending directly from RealmObject
            @SuppressWarnings("unchecked") Class<RealmModel> clazz = (object instanceof RealmObjectProxy) ?
                    (Class<RealmModel>) object.getClass().getSuperclass()
                    : (Class<RealmModel>) object.getClass();

        // The iterator has already moved past the first element, so it is inserted only here and
        // not handed over again below.
        if (clazz.equals(com.bravilin.wifecoins.models.Realm.Wife.class)) {
            io.realm.WifeRealmProxy.insert(realm, (com.bravilin.wifecoins.models.Realm.Wife) object, cache);
        } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.Husband.class)) {
            io.realm.HusbandRealmProxy.insert(realm, (com.bravilin.wifecoins.models.Realm.Husband) object, cache);
        } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.Prize.class)) {
            io.realm.PrizeRealmProxy.insert(realm, (com.bravilin.wifecoins.models.Realm.Prize) object, cache);
        } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.Kid.class)) {
            io.realm.KidRealmProxy.insert(realm, (com.bravilin.wifecoins.models.Realm.Kid) object, cache);
        } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.Task.class)) {
            io.realm.TaskRealmProxy.insert(realm, (com.bravilin.wifecoins.models.Realm.Task) object, cache);
        } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.RealmString.class)) {
            io.realm.RealmStringRealmProxy.insert(realm, (com.bravilin.wifecoins.models.Realm.RealmString) object, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
            // Example: for a list [t1, t2, t3] of Task, t1 went through the single-object insert
            // above, and TaskRealmProxy.insert(realm, iterator, cache) now receives the iterator
            // positioned at t2. A one-element collection skips this call.
            if (iterator.hasNext()) {
                // The class chosen from the first element routes every remaining element; they are
                // not classified again here.
                if (clazz.equals(com.bravilin.wifecoins.models.Realm.Wife.class)) {
                    io.realm.WifeRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.Husband.class)) {
                    io.realm.HusbandRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.Prize.class)) {
                    io.realm.PrizeRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.Kid.class)) {
                    io.realm.KidRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.Task.class)) {
                    io.realm.TaskRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.RealmString.class)) {
                    io.realm.RealmStringRealmProxy.insert(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * Same routing as the single insert, calling each proxy's insertOrUpdate instead; a null obj
     * fails with NullPointerException at getClass before any branch.
     */
    @Override
    public void insertOrUpdate(Realm realm, RealmModel obj, Map<RealmModel, Long> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<RealmModel> clazz = (obj instanceof RealmObjectProxy) ?
                (Class<RealmModel>) obj.getClass().getSuperclass() : (Class<RealmModel>) obj.getClass();

        if (clazz.equals(com.bravilin.wifecoins.models.Realm.Wife.class)) {
            io.realm.WifeRealmProxy.insertOrUpdate(realm, (com.bravilin.wifecoins.models.Realm.Wife) obj, cache);
        } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.Husband.class)) {
            io.realm.HusbandRealmProxy.insertOrUpdate(realm, (com.bravilin.wifecoins.models.Realm.Husband) obj, cache);
        } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.Prize.class)) {
            io.realm.PrizeRealmProxy.insertOrUpdate(realm, (com.bravilin.wifecoins.models.Realm.Prize) obj, cache);
        } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.Kid.class)) {
            io.realm.KidRealmProxy.insertOrUpdate(realm, (com.bravilin.wifecoins.models.Realm.Kid) obj, cache);
        } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.Task.class)) {
            io.realm.TaskRealmProxy.insertOrUpdate(realm, (com.bravilin.wifecoins.models.Realm.Task) obj, cache);
        } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.RealmString.class)) {
            io.realm.RealmStringRealmProxy.insertOrUpdate(realm, (com.bravilin.wifecoins.models.Realm.RealmString) obj, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Mirrors the bulk insert: the class comes from the first element, that element is handled
     * alone, and the rest go through one iterator call that shares the same cache.
     */
    @Override
    public void insertOrUpdate(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        // objects.size() is only the initial capacity of the map; it still grows if the proxies
        // add more entries.
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        // Empty input does nothing and throws nothing.
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            object = iterator.next();
            // This cast is correct because obj is either
            // generated by RealmProxy or the original type extending directly from RealmObject
            @SuppressWarnings("unchecked") Class<RealmModel> clazz = (object instanceof RealmObjectProxy) ?
                    (Class<RealmModel>) object.getClass().getSuperclass()
                    : (Class<RealmModel>) object.getClass();

        // The first element is written alone here, and the iterator is now past it.
        if (clazz.equals(com.bravilin.wifecoins.models.Realm.Wife.class)) {
            io.realm.WifeRealmProxy.insertOrUpdate(realm, (com.bravilin.wifecoins.models.Realm.Wife) object, cache);
        } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.Husband.class)) {
            io.realm.HusbandRealmProxy.insertOrUpdate(realm, (com.bravilin.wifecoins.models.Realm.Husband) object, cache);
        } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.Prize.class)) {
            io.realm.PrizeRealmProxy.insertOrUpdate(realm, (com.bravilin.wifecoins.models.Realm.Prize) object, cache);
        } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.Kid.class)) {
            io.realm.KidRealmProxy.insertOrUpdate(realm, (com.bravilin.wifecoins.models.Realm.Kid) object, cache);
        } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.Task.class)) {
            io.realm.TaskRealmProxy.insertOrUpdate(realm, (com.bravilin.wifecoins.models.Realm.Task) object, cache);
        } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.RealmString.class)) {
            io.realm.RealmStringRealmProxy.insertOrUpdate(realm, (com.bravilin.wifecoins.models.Realm.RealmString) object, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
            // Runs only when a second element exists. For example, a two-element list of Prize
            // sends the first to PrizeRealmProxy.insertOrUpdate with the object, and the second
            // through the iterator overload.
            if (iterator.hasNext()) {
                if (clazz.equals(com.bravilin.wifecoins.models.Realm.Wife.class)) {
                    io.realm.WifeRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.Husband.class)) {
                    io.realm.HusbandRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.Prize.class)) {
                    io.realm.PrizeRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.Kid.class)) {
                    io.realm.KidRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.Task.class)) {
                    io.realm.TaskRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.RealmString.class)) {
                    io.realm.RealmStringRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * Builds or updates one object of clazz from json through that proxy. The update flag passes
     * through unchanged, and any JSONException from the proxy propagates to the caller.
     */
    @Override
    public <E extends RealmModel> E createOrUpdateUsingJsonObject(Class<E> clazz, Realm realm, JSONObject json, boolean update)
        throws JSONException {
        checkClass(clazz);

        if (clazz.equals(com.bravilin.wifecoins.models.Realm.Wife.class)) {
            return clazz.cast(io.realm.WifeRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.Husband.class)) {
            return clazz.cast(io.realm.HusbandRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.Prize.class)) {
            return clazz.cast(io.realm.PrizeRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.Kid.class)) {
            return clazz.cast(io.realm.KidRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.Task.class)) {
            return clazz.cast(io.realm.TaskRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.RealmString.class)) {
            return clazz.cast(io.realm.RealmStringRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Reads one object of clazz from the JsonReader through that proxy. Unlike the JSONObject path
     * there is no update flag, and an IOException propagates to the caller.
     */
    @Override
    public <E extends RealmModel> E createUsingJsonStream(Class<E> clazz, Realm realm, JsonReader reader)
        throws IOException {
        checkClass(clazz);

        if (clazz.equals(com.bravilin.wifecoins.models.Realm.Wife.class)) {
            return clazz.cast(io.realm.WifeRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.Husband.class)) {
            return clazz.cast(io.realm.HusbandRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.Prize.class)) {
            return clazz.cast(io.realm.PrizeRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.Kid.class)) {
            return clazz.cast(io.realm.KidRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.Task.class)) {
            return clazz.cast(io.realm.TaskRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.RealmString.class)) {
            return clazz.cast(io.realm.RealmStringRealmProxy.createUsingJsonStream(realm, reader));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Unlike the other object-based methods, the class is always taken as the superclass with no
     * RealmObjectProxy test. realmObject must therefore be an instance whose superclass is a model
     * class, as a proxy is; maxDepth and cache pass through unchanged.
     */
    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) realmObject.getClass().getSuperclass();

        // Example: a KidRealmProxy instance yields Kid.class here and is cast to Kid for the proxy
        // call, and the returned copy is cast back to clazz.
        if (clazz.equals(com.bravilin.wifecoins.models.Realm.Wife.class)) {
            return clazz.cast(io.realm.WifeRealmProxy.createDetachedCopy((com.bravilin.wifecoins.models.Realm.Wife) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.Husband.class)) {
            return clazz.cast(io.realm.HusbandRealmProxy.createDetachedCopy((com.bravilin.wifecoins.models.Realm.Husband) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.Prize.class)) {
            return clazz.cast(io.realm.PrizeRealmProxy.createDetachedCopy((com.bravilin.wifecoins.models.Realm.Prize) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.Kid.class)) {
            return clazz.cast(io.realm.KidRealmProxy.createDetachedCopy((com.bravilin.wifecoins.models.Realm.Kid) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.Task.class)) {
            return clazz.cast(io.realm.TaskRealmProxy.createDetachedCopy((com.bravilin.wifecoins.models.Realm.Task) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.bravilin.wifecoins.models.Realm.RealmString.class)) {
            return clazz.cast(io.realm.RealmStringRealmProxy.createDetachedCopy((com.bravilin.wifecoins.models.Realm.RealmString) realmObject, 0, maxDepth, cache));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Returns true unconditionally; nothing is checked.
     */
    @Override
    public boolean transformerApplied() {
        return true;
    }
}
