// Stand-in for Realm's marker interface of the generated proxy classes: a managed object implements it.
package io.realm.internal;

import io.realm.RealmModel;

public interface RealmObjectProxy {

    /**
     * Cache entry type of the detached-copy path; only a type here.
     */
    class CacheData<E extends RealmModel> {
    }
}
