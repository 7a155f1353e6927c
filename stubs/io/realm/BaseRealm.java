// Stand-in for Realm's BaseRealm: the store behind a Realm instance, and the context through which
// the mediator's newInstance hands a new proxy its Realm.
package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.Row;

import java.util.List;

abstract class BaseRealm {

    static final ThreadLocal<RealmObjectContext> objectContext = ThreadLocal.withInitial(RealmObjectContext::new);

    final RealmStore store;

    BaseRealm(RealmStore store) {
        this.store = store;
    }

    /**
     * Holds the Realm of the proxy being built; RealmObject reads it when the proxy is constructed.
     */
    static final class RealmObjectContext {
        BaseRealm realm;

        void set(BaseRealm realm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
            this.realm = realm;
        }

        void clear() {
            realm = null;
        }
    }
}
