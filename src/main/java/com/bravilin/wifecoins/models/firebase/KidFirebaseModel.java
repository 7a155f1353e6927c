/*
 * Holds a kid profile as plain fields: id, name, coin balance, the UIDs of both parents, a group
 * number and a tutorial flag. The only constructor takes every field, so an instance cannot be
 * created empty and filled later.
 */
package com.bravilin.wifecoins.models.firebase;

public class KidFirebaseModel {

    private String id;
    private String name;
    private int coins;
    private String motherUID;
    private String fatherUID;
    private long groupID;
    private boolean completedTutorial;

    /**
     * Copies all seven values as given, with no checks. A null parent UID or name is stored
     * unchanged.
     */
    public KidFirebaseModel(String id, String name, int coins, String motherUID, String fatherUID, long groupID, boolean completedTutorial){
        this.id = id;
        this.name = name;
        this.coins = coins;
        this.motherUID = motherUID;
        this.fatherUID = fatherUID;
        this.groupID = groupID;
        this.completedTutorial = completedTutorial;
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

    public boolean isCompletedTutorial() {
        return completedTutorial;
    }

    public void setCompletedTutorial(boolean completedTutorial) {
        this.completedTutorial = completedTutorial;
    }
}
