/*
 * Holds a husband profile as plain Java fields and List<String> values, with no Realm types. Both
 * lists start null and are created lazily by the add helpers. The single-item getters read them by
 * position, so at least one add or setter call must come first.
 */
package com.bravilin.wifecoins.models.firebase;

import java.util.ArrayList;
import java.util.List;

public class HusbandFirebaseModel {

    private List<String> listFamilyMembersUID;
    private List<String> listFamilyName;
    private String email;
    private String id;
    private int coins;
    private long groupID;
    private boolean completedTutorial;

    /**
     * Builds an empty object, so it can be filled only through the setters.
     */
    public HusbandFirebaseModel() {
    }

    /**
     * Leaves both lists null. The first addSingleFamilyMemberUid or addSingleFamilyName call
     * creates the list it needs.
     */
    public HusbandFirebaseModel(String id, int coins, String email, long groupID, boolean completedTutorial){
        this.id = id;
        this.coins = coins;
        this.email = email;
        this.groupID = groupID;
        this.completedTutorial = completedTutorial;
    }

    public List<String> getListFamilyMembersUID() {
        return listFamilyMembersUID;
    }

    public void setListFamilyMembersUID(List<String> listFamilyMembersUID) {
        this.listFamilyMembersUID = listFamilyMembersUID;
    }

    public List<String> getListFamilyName() {
        return listFamilyName;
    }

    public void setListFamilyName(List<String> listFamilyName) {
        this.listFamilyName = listFamilyName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public long getGroupID() {
        return groupID;
    }

    public void setGroupID(long groupID) {
        this.groupID = groupID;
    }

    /**
     * Creates the list on first use and then appends, so two calls with the same UID store it
     * twice.
     */
    public void addSingleFamilyMemberUid(String familyMemberUid){
        if(listFamilyMembersUID == null){
            listFamilyMembersUID = new ArrayList<>();
        }
        listFamilyMembersUID.add(familyMemberUid);
    }

    public void addSingleFamilyName(String familyName){
        if(listFamilyName == null){
            listFamilyName = new ArrayList<>();
        }
        listFamilyName.add(familyName);
    }

    /**
     * Throws NullPointerException if the list was never created, and IndexOutOfBoundsException for
     * a position outside 0 to size minus 1.
     */
    public String getSingleFamilyMemberUID(int position){
        return listFamilyMembersUID.get(position);
    }

    public String getSingleFamilyName(int position){
        return listFamilyName.get(position);
    }

    public boolean isCompletedTutorial() {
        return completedTutorial;
    }

    public void setCompletedTutorial(boolean completedTutorial) {
        this.completedTutorial = completedTutorial;
    }
}
