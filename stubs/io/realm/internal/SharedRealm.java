// Stand-in for Realm's internal handle on an open database file; only a type here.
package io.realm.internal;

public class SharedRealm {
}
