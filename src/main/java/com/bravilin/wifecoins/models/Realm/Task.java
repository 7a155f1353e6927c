/*
 * Persists one task as a Realm object: a long primary key, a title, a coin value, a done flag, an
 * assigned person, a creator and a date string. Fields are read and written only through the plain
 * getters and setters, and equals decides when two instances count as the same task.
 */
package com.bravilin.wifecoins.models.Realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Task extends RealmObject {

    /**
     * Realm keeps this id unique within the Task table, so callers must assign a distinct value
     * before inserting.
     */
    @PrimaryKey
    private long id;
    private String title;
    private int coins;
    private boolean done;
    private String person;

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    private String creator;
    private String date;

    public String getPerson() {
        return person;
    }

    public void setPerson(String person) {
        this.person = person;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }


    /**
     * Compares id, title, done, coins and person, using null-safe checks on the two strings.
     * Creator and date are ignored, so two tasks that differ only in date compare equal.
     */
    @Override
    public boolean equals(Object o) {
        boolean same = false;
        if (o != null && o instanceof Task) {
            same = this.id == ((Task) o).getId()
                    && (this.title == null ? ((Task) o).getTitle() == null : this.title.equals(((Task) o).getTitle()))
                    && this.done == ((Task) o).isDone()
                    && this.coins == ((Task) o).getCoins()
                    && (this.person == null ? ((Task) o).getPerson() == null : this.person.equals(((Task) o).getPerson()));
        }

        return same;
    }
}
