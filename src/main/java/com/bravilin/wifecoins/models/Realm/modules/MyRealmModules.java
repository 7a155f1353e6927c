/*
 * Declares a Realm module that names six model classes. A Realm configuration built with this
 * module limits its schema to exactly these types.
 */
package com.bravilin.wifecoins.models.Realm.modules;

import com.bravilin.wifecoins.models.Realm.Husband;
import com.bravilin.wifecoins.models.Realm.Kid;
import com.bravilin.wifecoins.models.Realm.Prize;
import com.bravilin.wifecoins.models.Realm.RealmString;
import com.bravilin.wifecoins.models.Realm.Task;
import com.bravilin.wifecoins.models.Realm.Wife;

import io.realm.annotations.RealmModule;

@RealmModule(classes = {Task.class, Wife.class, RealmString.class, Kid.class, Prize.class, Husband.class})

public class MyRealmModules {
}
