// Stand-in for Realm's internal schema description of one model class; only a type here.
package io.realm.internal;

public class OsObjectSchemaInfo {
}
