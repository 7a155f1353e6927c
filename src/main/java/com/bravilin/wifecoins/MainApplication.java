/*
 * Initializes Realm once when the application process starts, before any activity opens a Realm
 * instance.
 */
package com.bravilin.wifecoins;

import android.app.Application;

import io.realm.Realm;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        Realm.init(this);//Initialization Realm
    }
}
