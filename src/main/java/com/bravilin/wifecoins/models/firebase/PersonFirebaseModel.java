package com.bravilin.wifecoins.models.firebase;

/**
 * A group member as stored in Groups/<gid>/Members/<uid>: the member's id and name ("Husband",
 * "Wife" or a kid's name).
 */
public class PersonFirebaseModel {

    private String id;
    private String name;

    public PersonFirebaseModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
