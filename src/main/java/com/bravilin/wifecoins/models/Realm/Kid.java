/*
 * Realm-persisted record for a kid user, keyed by a string id, with a name, a coin balance, a
 * group id, the mother's and father's uids and a tutorial-completed flag. It holds only data,
 * through plain getters and setters and the no-argument constructor that Realm uses to create
 * instances.
 */
package com.bravilin.wifecoins.models.Realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Kid extends RealmObject {

    /**
     * Realm keeps only one stored Kid per id.
     */
    @PrimaryKey
    private String id;
    private String name;
    private int coins;
    private long groupID;
    private String motherUID;
    private String fatherUID;
    private boolean completedTutorial;

    public Kid() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public String getMotherUID() {
        return motherUID;
    }

    public void setMotherUID(String motherUID) {
        this.motherUID = motherUID;
    }

    public String getFatherUID() {
        return fatherUID;
    }

    public void setFatherUID(String fatherUID) {
        this.fatherUID = fatherUID;
    }

    public long getGroupID() {
        return groupID;
    }

    public void setGroupID(long groupID) {
        this.groupID = groupID;
    }

    public boolean getCompletedTutorial() {
        return completedTutorial;
    }

    public void setCompletedTutorial(boolean completedTutorial) {
        this.completedTutorial = completedTutorial;
    }
}
