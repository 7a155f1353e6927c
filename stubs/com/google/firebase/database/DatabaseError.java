// Stand-in for the Firebase Realtime Database client: keeps its data in the running process.
package com.google.firebase.database;

/** A cancelled listen; the in-process database never cancels one, so none is ever made. */
public class DatabaseError {

    private DatabaseError() {
    }
}
