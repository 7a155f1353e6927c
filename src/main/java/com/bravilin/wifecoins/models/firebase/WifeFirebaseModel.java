/*
 * Holds a wife profile as plain fields and List<String> values, mirroring the Realm-side profile
 * without Realm types. Lists can come in through the full constructor or the setters, or be
 * created lazily by the add helpers. The positional getters need a list to exist already.
 */
package com.bravilin.wifecoins.models.firebase;

import java.util.ArrayList;
import java.util.List;

public class WifeFirebaseModel {

    private String id;
    private String email;
    private int coins;
    private List<String> listFamilyMembersUID;
    private List<String> listFamilyName;
    private long groupID;
    private boolean completedTutorial;

    /**
     * Leaves both lists null until a setter or an add helper supplies them.
     */
    public WifeFirebaseModel() {
    }

    /**
     * Stores the passed lists by reference, so adds made later through this object change the
     * caller's lists too.
     */
    public WifeFirebaseModel(String id, String email, int coins, List<String> listFamilyMembersUID, List<String> listFamilyName, long groupID, boolean completedTutorial) {
        this.id = id;
        this.email = email;
        this.coins = coins;
        this.listFamilyMembersUID = listFamilyMembersUID;
        this.listFamilyName = listFamilyName;
        this.groupID = groupID;
        this.completedTutorial = completedTutorial;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public List<String> getListFamilyMembersUID() {
        return listFamilyMembersUID;
    }

    /**
     * Stores the given list itself, so later changes by either side are visible to both.
     */
    public void setListFamilyMembersUID(List<String> listFamilyMembersUID) {
        this.listFamilyMembersUID = listFamilyMembersUID;
    }

    public List<String> getListFamilyName() {
        return listFamilyName;
    }

    public void setListFamilyName(List<String> listFamilyName) {
        this.listFamilyName = listFamilyName;
    }

    public long getGroupID() {
        return groupID;
    }

    public void setGroupID(long groupID) {
        this.groupID = groupID;
    }

    /**
     * Creates the list only when none is held, then appends with no duplicate check.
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
     * Throws NullPointerException when the list is null, and IndexOutOfBoundsException for a
     * position outside 0 to size minus 1.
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
