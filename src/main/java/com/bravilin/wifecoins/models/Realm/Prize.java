/*
 * Realm-persisted prize record keyed by a numeric id, with a title, a coin price, a bid, an accept
 * value, creator and person strings, a bought flag, and an image given both as an id and as a
 * string. Besides its accessors it overrides equals to compare only id, bought, coins, imageID and
 * accept, so prizes that differ only in title, bid, creator, person or image string count as
 * equal.
 */
package com.bravilin.wifecoins.models.Realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Prize extends RealmObject{

    @PrimaryKey
    private long id;
    private String title;
    private int coins;
    private int bid;
    private String accept;
    private String creator;
    private boolean bought;
    private long imageID;
    private String image;
    private String person;

    public String getPerson() {
        return person;
    }

    public void setPerson(String person) {
        this.person = person;
    }

    public long getImageID() {
        return imageID;
    }

    public void setImageID(long imageID) {
        this.imageID = imageID;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isBought() {
        return bought;
    }

    public void setBought(boolean bought) {
        this.bought = bought;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {

        this.id = id;
    }

    public Prize() {
    }

    public String getTitle() {

        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getAccept() {
        return accept;
    }

    public void setAccept(String accept) {
        this.accept = accept;
    }

    public int getBid() {
        return bid;
    }

    public void setBid(int bid) {
        this.bid = bid;
    }


    @Override
    public boolean equals(Object obj) {
        // Because instanceof is false for null, a null or non-Prize argument returns false.
        // Example: two prizes with id 3, 20 coins, not bought, image id 5 and null accept are
        // equal even if their titles and bids differ.
        if (obj != null && obj instanceof Prize){
            Prize toComp = (Prize) obj;
            // Two unset accepts count as equal; an unset accept never equals a set one.
            if (getId() == toComp.getId() && isBought() == toComp.isBought() && getCoins() == toComp.getCoins() && getImageID() == toComp.getImageID() && (getAccept() == null ? toComp.getAccept() == null : getAccept().equals(toComp.getAccept()))){
                return true;
            }
        }
        return false;
    }
}
