// Stand-in for Realm's internal column layout of one table; only a type here.
package io.realm.internal;

public class ColumnInfo {
}
