/*
 * Realm-persisted record for a husband user, keyed by a string id, with a coin balance, a group
 * id, an email, a tutorial flag and two lists of RealmString wrappers holding family names and
 * member uids. The helpers append to those lists, read entries by index and search them one by
 * one: the name search ignores case and the uid search is exact.
 */
package com.bravilin.wifecoins.models.Realm;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Husband extends RealmObject {

    /**
     * Realm keeps only one stored Husband per id.
     */
    @PrimaryKey
    private String id;
    private int coins;
    private long groupID;
    private String email;
    private RealmList<RealmString> listFamilyName;
    private RealmList<RealmString> listFamilyMembersUID;
    private boolean completedTutorial;


    public Husband() {
    }

    /**
     * Compares each stored uid by exact equals and returns false for an empty list; every entry's
     * string must be non-null or the comparison throws.
     */
    public boolean containsListFamilyMembersUID(String memeberUid) {

        for (int i = 0; i < this.getListFamilyMembersUID().size(); i++) {
            if (this.getSingleFamilyMemberUID(i).equals(memeberUid)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Both sides go through toLowerCase, so "Anna" matches a stored "anna"; a null name argument
     * throws.
     */
    public boolean containsListFamilyName(String name) {

        for (int i = 0; i < this.getListFamilyName().size(); i++) {
            if (this.getSingleFamilyName(i).toLowerCase().equals(name.toLowerCase())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Appends with no duplicate check; containsListFamilyName can test first. The list field must
     * be non-null, and on a managed object this must run inside a Realm write transaction.
     */
    public void setSingleFamilyName(RealmString name) {
        this.getListFamilyName().add(name);
    }

    public void setSingleFamilyMemberUID(RealmString memeber) {
        this.getListFamilyMembersUID().add(memeber);
    }

    /**
     * Unwraps the entry at index i, which must lie within 0 to size minus 1.
     */
    public String getSingleFamilyName(int i) {
        return (this.getListFamilyName().get(i).getString());
    }

    public String getSingleFamilyMemberUID(int i) {
        return (this.getListFamilyMembersUID().get(i).getString());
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

    public boolean getCompletedTutorial() {
        return completedTutorial;
    }

    public void setCompletedTutorial(boolean completedTutorial) {
        this.completedTutorial = completedTutorial;
    }
}
