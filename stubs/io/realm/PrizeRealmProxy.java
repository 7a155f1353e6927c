// Stand-in for the proxy class Realm's annotation processor generates for Prize: a managed
// Prize is an instance of it, held by the store. The members the mediator calls that no job
// reaches throw.
package io.realm;

import android.util.JsonReader;

import com.bravilin.wifecoins.models.Realm.Prize;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.SharedRealm;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * A managed Prize here keeps its values in the fields it inherits from Prize, through the model's
 * own getters and setters, not in a table row as Realm's generated proxy does.
 */
public class PrizeRealmProxy extends Prize implements RealmObjectProxy, PrizeRealmProxyInterface {

    /**
     * The update flag and cache are ignored, unlike in Realm's generated method;
     * Realm.copyOrUpdate overwrites any stored Prize with the same key, even when update is false.
     */
    static Prize copyOrUpdate(Realm realm, Prize object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        return realm.copyOrUpdate(object);
    }

    static OsObjectSchemaInfo getExpectedObjectSchemaInfo() { throw RealmStore.unsupported(); }
    static ColumnInfo validateTable(SharedRealm sharedRealm, boolean allowExtraColumns) { throw RealmStore.unsupported(); }
    static List<String> getFieldNames() { throw RealmStore.unsupported(); }
    static String getTableName() { throw RealmStore.unsupported(); }
    static void insert(Realm realm, Prize object, Map<RealmModel, Long> cache) { throw RealmStore.unsupported(); }
    static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) { throw RealmStore.unsupported(); }
    static void insertOrUpdate(Realm realm, Prize object, Map<RealmModel, Long> cache) { throw RealmStore.unsupported(); }
    static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) { throw RealmStore.unsupported(); }
    static Prize createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update) { throw RealmStore.unsupported(); }
    static Prize createUsingJsonStream(Realm realm, JsonReader reader) { throw RealmStore.unsupported(); }
    static Prize createDetachedCopy(Prize realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) { throw RealmStore.unsupported(); }

    public long realmGet$id() { return getId(); }
    public void realmSet$id(long value) { setId(value); }
    public String realmGet$title() { return getTitle(); }
    public void realmSet$title(String value) { setTitle(value); }
    public int realmGet$coins() { return getCoins(); }
    public void realmSet$coins(int value) { setCoins(value); }
    public int realmGet$bid() { return getBid(); }
    public void realmSet$bid(int value) { setBid(value); }
    public String realmGet$person() { return getPerson(); }
    public void realmSet$person(String value) { setPerson(value); }
    public String realmGet$accept() { return getAccept(); }
    public void realmSet$accept(String value) { setAccept(value); }
    public String realmGet$image() { return getImage(); }
    public void realmSet$image(String value) { setImage(value); }
    public long realmGet$imageID() { return getImageID(); }
    public void realmSet$imageID(long value) { setImageID(value); }
    public boolean realmGet$bought() { return isBought(); }
    public void realmSet$bought(boolean value) { setBought(value); }
    public String realmGet$creator() { return getCreator(); }
    public void realmSet$creator(String value) { setCreator(value); }
}
