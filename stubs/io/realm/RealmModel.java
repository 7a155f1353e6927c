// Stand-in for Realm's RealmModel: the interface every storable class has.
package io.realm;

public interface RealmModel {
}
