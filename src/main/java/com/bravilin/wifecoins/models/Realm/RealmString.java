/*
 * Wraps a single string in a Realm object so that text can be stored in RealmList fields, as
 * Husband's lists are.
 */
package com.bravilin.wifecoins.models.Realm;

import io.realm.RealmObject;

public class RealmString extends RealmObject {
    private String string;

    public RealmString() {
    }

    public String getString() {
        return string;
    }

    public void setString(String string) {
        this.string = string;
    }
}
