// Stand-in for Realm's OrderedCollectionChangeSet; only a parameter type here (listeners are given null).
package io.realm;

public interface OrderedCollectionChangeSet {
}
