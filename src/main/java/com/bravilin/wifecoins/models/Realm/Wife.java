/*
 * Persists one profile in Realm: coins, an email, a group number, a tutorial flag, a string
 * primary key, and two lists of RealmString holding family names and family member UIDs. The
 * single-item helpers unwrap each RealmString through getString, so callers can add, read and
 * search entries as plain strings. Every helper calls the list getter, so the matching list field
 * must be set before any helper is used.
 */
package com.bravilin.wifecoins.models.Realm;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Wife extends RealmObject {

    private RealmList<RealmString> listFamilyName;

    /**
     * Scans every UID in order and returns true on the first exact, case-sensitive match. An empty
     * list returns false, but a list that was never set throws NullPointerException on the size
     * call.
     */
    public boolean containsListFamilyMembersUID (String memeberUid){
        for (int i = 0; i < getListFamilyMembersUID().size(); ++i){
            if (getSingleFamilyMemberUID(i).equals(memeberUid)){
                return true;
            }
        }
        return false;
    }

    /**
     * Lowercases both sides before comparing, so "Smith" matches a stored "SMITH". The name
     * argument must not be null, because it is lowercased on every pass.
     */
    public boolean containsListFamilyName(String name){
        for (int i = 0; i < getListFamilyName().size(); ++i){
            if (getSingleFamilyName(i).toLowerCase().equals(name.toLowerCase())){
                return true;
            }
        }
        return false;
    }

    private RealmList<RealmString> listFamilyMembersUID;
    private int coins;
    /**
     * Realm enforces a unique string id for each Wife row.
     */
    @PrimaryKey
    private String id;
    private String email;
    private long groupID;

    private boolean completedTutorial;

    /**
     * Realm builds managed instances through this public no-argument constructor.
     */
    public Wife() {
    }

    /**
     * Appends to the end of the list instead of replacing it and does no duplicate check, so the
     * same name can be stored twice.
     */
    public void setSingleFamilyName(RealmString name){
        getListFamilyName().add(name);
    }

    public void setSingleFamilyMemberUID(RealmString uid){
        getListFamilyMembersUID().add(uid);
    }

    /**
     * The position must lie in 0 to size minus 1, or the list's get throws.
     */
    public String getSingleFamilyName(int position){
        return getListFamilyName().get(position).getString();
    }

    public String getSingleFamilyMemberUID(int position){
        return getListFamilyMembersUID().get(position).getString();
    }

    public RealmList<RealmString> getListFamilyName() {
        return listFamilyName;
    }

    public void setListFamilyName(RealmList<RealmString> listFamilyName) {
        this.listFamilyName = listFamilyName;
    }

    public RealmList<RealmString> getListFamilyMembersUID() {
        return listFamilyMembersUID;
    }

    public void setListFamilyMembersUID(RealmList<RealmString> listFamilyMembersUID) {
        this.listFamilyMembersUID = listFamilyMembersUID;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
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
