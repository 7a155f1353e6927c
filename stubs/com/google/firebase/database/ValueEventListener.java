// Stand-in for the Firebase Realtime Database client: keeps its data in the running process.
package com.google.firebase.database;

/** Told a node's snapshot, on the main looper. */
public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    /** Never called by the in-process database. */
    void onCancelled(DatabaseError databaseError);
}
