package com.bravilin.wifecoins.models.firebase;

/**
 * Plain counterpart of the Realm Task, serialised with Gson into Groups/<gid>/tasks/<id>.
 */
public class TaskFirebaseModel {

    private long id;
    private String title;
    private int coins;
    private boolean done;
    private String person;
    private String creator;
    private String date;

    public TaskFirebaseModel(long id, String title, int coins, boolean done, String person, String creator, String date) {
        this.id = id;
        this.title = title;
        this.coins = coins;
        this.done = done;
        this.person = person;
        this.creator = creator;
        this.date = date;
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

    public boolean isDone() {
        return done;
    }

    public String getPerson() {
        return person;
    }

    public String getCreator() {
        return creator;
    }

    public String getDate() {
        return date;
    }

    /**
     * Same fields as Task.equals: id, title, done, coins and person. The sync matches the local
     * and remote lists with removeAll, which relies on this.
     */
    @Override
    public boolean equals(Object o) {
        boolean same = false;
        if (o != null && o instanceof TaskFirebaseModel) {
            TaskFirebaseModel other = (TaskFirebaseModel) o;
            same = this.id == other.getId()
                    && (this.title == null ? other.getTitle() == null : this.title.equals(other.getTitle()))
                    && this.done == other.isDone()
                    && this.coins == other.getCoins()
                    && (this.person == null ? other.getPerson() == null : this.person.equals(other.getPerson()));
        }

        return same;
    }
}
