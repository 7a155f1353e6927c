package com.bravilin.wifecoins.models.firebase;

/**
 * Plain counterpart of the Realm Prize, serialised with Gson into Groups/<gid>/Prize/<id>.
 */
public class PrizeFirebaseModel {

    private long id;
    private String title;
    private int coins;
    private boolean bought;
    private String image;
    private long imageID;
    private String person;
    private String creator;
    private String accept;
    private int bid;

    public PrizeFirebaseModel(long id, String title, int coins, boolean bought, String image, long imageID, String person, String creator, String accept, int bid) {
        this.id = id;
        this.title = title;
        this.coins = coins;
        this.bought = bought;
        this.image = image;
        this.imageID = imageID;
        this.person = person;
        this.creator = creator;
        this.accept = accept;
        this.bid = bid;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getCoins() {
        return coins;
    }

    public boolean isBought() {
        return bought;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public long getImageID() {
        return imageID;
    }

    public String getPerson() {
        return person;
    }

    public String getCreator() {
        return creator;
    }

    public String getAccept() {
        return accept;
    }

    public int getBid() {
        return bid;
    }

    /**
     * Same fields as Prize.equals: id, bought, coins, imageID and accept. The sync matches the
     * local and remote lists with removeAll, which relies on this. accept is compared with
     * getAccept().equals(...), so a null accept on this prize throws a NullPointerException once
     * the other fields match, and a null accept on the other prize never equals a set one.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof PrizeFirebaseModel){
            PrizeFirebaseModel toComp = (PrizeFirebaseModel) obj;
            if (getId() == toComp.getId() && isBought() == toComp.isBought() && getCoins() == toComp.getCoins() && getImageID() == toComp.getImageID() && getAccept().equals(toComp.getAccept())){
                return true;
            }
        }
        return false;
    }
}
