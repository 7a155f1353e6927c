// Stand-in for Realm's internal table row; only a type here (the in-memory store keeps objects, not rows).
package io.realm.internal;

public interface Row {
}
