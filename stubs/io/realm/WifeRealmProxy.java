// Stand-in for the proxy class Realm's annotation processor generates for Wife: a managed
// Wife is an instance of it, held by the store. The members the mediator calls that no job
// reaches throw.
package io.realm;

import android.util.JsonReader;

import com.bravilin.wifecoins.models.Realm.RealmString;
import com.bravilin.wifecoins.models.Realm.Wife;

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
public class WifeRealmProxy extends Wife implements RealmObjectProxy, WifeRealmProxyInterface {

    static Wife copyOrUpdate(Realm realm, Wife object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        return realm.copyOrUpdate(object);
    }

    static OsObjectSchemaInfo getExpectedObjectSchemaInfo() { throw RealmStore.unsupported(); }
    static ColumnInfo validateTable(SharedRealm sharedRealm, boolean allowExtraColumns) { throw RealmStore.unsupported(); }
    static List<String> getFieldNames() { throw RealmStore.unsupported(); }
    static String getTableName() { throw RealmStore.unsupported(); }
    static void insert(Realm realm, Wife object, Map<RealmModel, Long> cache) { throw RealmStore.unsupported(); }
    static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) { throw RealmStore.unsupported(); }
    static void insertOrUpdate(Realm realm, Wife object, Map<RealmModel, Long> cache) { throw RealmStore.unsupported(); }
    static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) { throw RealmStore.unsupported(); }
    static Wife createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update) { throw RealmStore.unsupported(); }
    static Wife createUsingJsonStream(Realm realm, JsonReader reader) { throw RealmStore.unsupported(); }
    static Wife createDetachedCopy(Wife realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) { throw RealmStore.unsupported(); }

    /**
     * These accessors, the RealmList ones included, call Wife's own getters and setters, whereas
     * Realm's generated accessors read and write the managed object's native row.
     */
    public String realmGet$email() { return getEmail(); }
    public void realmSet$email(String value) { setEmail(value); }
    public String realmGet$id() { return getId(); }
    public void realmSet$id(String value) { setId(value); }
    public long realmGet$groupID() { return getGroupID(); }
    public void realmSet$groupID(long value) { setGroupID(value); }
    public RealmList<RealmString> realmGet$listFamilyName() { return getListFamilyName(); }
    public void realmSet$listFamilyName(RealmList<RealmString> value) { setListFamilyName(value); }
    public RealmList<RealmString> realmGet$listFamilyMembersUID() { return getListFamilyMembersUID(); }
    public void realmSet$listFamilyMembersUID(RealmList<RealmString> value) { setListFamilyMembersUID(value); }
    public int realmGet$coins() { return getCoins(); }
    public void realmSet$coins(int value) { setCoins(value); }
    public boolean realmGet$completedTutorial() { return getCompletedTutorial(); }
    public void realmSet$completedTutorial(boolean value) { setCompletedTutorial(value); }
}
