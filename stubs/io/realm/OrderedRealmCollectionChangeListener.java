// Stand-in for Realm's OrderedRealmCollectionChangeListener: told when live results change.
package io.realm;

public interface OrderedRealmCollectionChangeListener<T> {
    void onChange(T collection, OrderedCollectionChangeSet changeSet);
}
