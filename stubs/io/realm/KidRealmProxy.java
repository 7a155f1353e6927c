// Stand-in for the proxy class Realm's annotation processor generates for Kid: a managed
// Kid is an instance of it, held by the store. The members the mediator calls that no job
// reaches throw.
package io.realm;

import android.util.JsonReader;

import com.bravilin.wifecoins.models.Realm.Kid;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.SharedRealm;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * A managed Kid here keeps its values in the fields it inherits from Kid, through the model's own
 * getters and setters, not in a table row as Realm's generated proxy does.
 */
public class KidRealmProxy extends Kid implements RealmObjectProxy, KidRealmProxyInterface {

    /**
     * The update flag and cache are ignored, unlike in Realm's generated method;
     * Realm.copyOrUpdate overwrites any stored Kid with the same key, even when update is false.
     */
    static Kid copyOrUpdate(Realm realm, Kid object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        return realm.copyOrUpdate(object);
    }

    static OsObjectSchemaInfo getExpectedObjectSchemaInfo() { throw RealmStore.unsupported(); }
    static ColumnInfo validateTable(SharedRealm sharedRealm, boolean allowExtraColumns) { throw RealmStore.unsupported(); }
    static List<String> getFieldNames() { throw RealmStore.unsupported(); }
    static String getTableName() { throw RealmStore.unsupported(); }
    static void insert(Realm realm, Kid object, Map<RealmModel, Long> cache) { throw RealmStore.unsupported(); }
    static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) { throw RealmStore.unsupported(); }
    static void insertOrUpdate(Realm realm, Kid object, Map<RealmModel, Long> cache) { throw RealmStore.unsupported(); }
    static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) { throw RealmStore.unsupported(); }
    static Kid createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update) { throw RealmStore.unsupported(); }
    static Kid createUsingJsonStream(Realm realm, JsonReader reader) { throw RealmStore.unsupported(); }
    static Kid createDetachedCopy(Kid realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) { throw RealmStore.unsupported(); }

    public String realmGet$name() { return getName(); }
    public void realmSet$name(String value) { setName(value); }
    public String realmGet$id() { return getId(); }
    public void realmSet$id(String value) { setId(value); }
    public long realmGet$groupID() { return getGroupID(); }
    public void realmSet$groupID(long value) { setGroupID(value); }
    public int realmGet$coins() { return getCoins(); }
    public void realmSet$coins(int value) { setCoins(value); }
    public boolean realmGet$completedTutorial() { return getCompletedTutorial(); }
    public void realmSet$completedTutorial(boolean value) { setCompletedTutorial(value); }
    public String realmGet$fatherUID() { return getFatherUID(); }
    public void realmSet$fatherUID(String value) { setFatherUID(value); }
    public String realmGet$motherUID() { return getMotherUID(); }
    public void realmSet$motherUID(String value) { setMotherUID(value); }
}
