// Stand-in for the proxy class Realm's annotation processor generates for RealmString: a managed
// RealmString is an instance of it, held by the store. The members the mediator calls that no job
// reaches throw.
package io.realm;

import android.util.JsonReader;

import com.bravilin.wifecoins.models.Realm.RealmString;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.SharedRealm;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Unlike the proxy Realm generates, which keeps a managed RealmString's values in native columns,
 * copyOrUpdate here ignores update and cache and passes the object to Realm.copyOrUpdate, and the
 * other static members throw UnsupportedOperationException.
 */
public class RealmStringRealmProxy extends RealmString implements RealmObjectProxy {

    static RealmString copyOrUpdate(Realm realm, RealmString object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        return realm.copyOrUpdate(object);
    }

    static OsObjectSchemaInfo getExpectedObjectSchemaInfo() { throw RealmStore.unsupported(); }
    static ColumnInfo validateTable(SharedRealm sharedRealm, boolean allowExtraColumns) { throw RealmStore.unsupported(); }
    static List<String> getFieldNames() { throw RealmStore.unsupported(); }
    static String getTableName() { throw RealmStore.unsupported(); }
    static void insert(Realm realm, RealmString object, Map<RealmModel, Long> cache) { throw RealmStore.unsupported(); }
    static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) { throw RealmStore.unsupported(); }
    static void insertOrUpdate(Realm realm, RealmString object, Map<RealmModel, Long> cache) { throw RealmStore.unsupported(); }
    static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) { throw RealmStore.unsupported(); }
    static RealmString createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update) { throw RealmStore.unsupported(); }
    static RealmString createUsingJsonStream(Realm realm, JsonReader reader) { throw RealmStore.unsupported(); }
    static RealmString createDetachedCopy(RealmString realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) { throw RealmStore.unsupported(); }
}
