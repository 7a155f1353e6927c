// Stand-in for the proxy class Realm's annotation processor generates for Task: a managed
// Task is an instance of it, held by the store. The members the mediator calls that no job
// reaches throw.
package io.realm;

import android.util.JsonReader;

import com.bravilin.wifecoins.models.Realm.Task;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.SharedRealm;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * As in Realm's generated proxy, copyOrUpdate, schema, insert, JSON and detached-copy members
 * exist, but here copyOrUpdate ignores update and cache and passes the object to
 * Realm.copyOrUpdate, and every other static member throws UnsupportedOperationException.
 */
public class TaskRealmProxy extends Task implements RealmObjectProxy, TaskRealmProxyInterface {

    static Task copyOrUpdate(Realm realm, Task object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        return realm.copyOrUpdate(object);
    }

    static OsObjectSchemaInfo getExpectedObjectSchemaInfo() { throw RealmStore.unsupported(); }
    static ColumnInfo validateTable(SharedRealm sharedRealm, boolean allowExtraColumns) { throw RealmStore.unsupported(); }
    static List<String> getFieldNames() { throw RealmStore.unsupported(); }
    static String getTableName() { throw RealmStore.unsupported(); }
    static void insert(Realm realm, Task object, Map<RealmModel, Long> cache) { throw RealmStore.unsupported(); }
    static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) { throw RealmStore.unsupported(); }
    static void insertOrUpdate(Realm realm, Task object, Map<RealmModel, Long> cache) { throw RealmStore.unsupported(); }
    static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) { throw RealmStore.unsupported(); }
    static Task createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update) { throw RealmStore.unsupported(); }
    static Task createUsingJsonStream(Realm realm, JsonReader reader) { throw RealmStore.unsupported(); }
    static Task createDetachedCopy(Task realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) { throw RealmStore.unsupported(); }

    /**
     * These accessors call Task's own getters and setters, whereas Realm's generated accessors
     * read and write the managed object's native row.
     */
    public long realmGet$id() { return getId(); }
    public void realmSet$id(long value) { setId(value); }
    public String realmGet$title() { return getTitle(); }
    public void realmSet$title(String value) { setTitle(value); }
    public int realmGet$coins() { return getCoins(); }
    public void realmSet$coins(int value) { setCoins(value); }
    public String realmGet$person() { return getPerson(); }
    public void realmSet$person(String value) { setPerson(value); }
    public boolean realmGet$done() { return isDone(); }
    public void realmSet$done(boolean value) { setDone(value); }
    public String realmGet$date() { return getDate(); }
    public void realmSet$date(String value) { setDate(value); }
    public String realmGet$creator() { return getCreator(); }
    public void realmSet$creator(String value) { setCreator(value); }
}
