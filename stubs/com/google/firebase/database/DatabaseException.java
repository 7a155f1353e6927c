// Stand-in for the Firebase Realtime Database client: keeps its data in the running process.
package com.google.firebase.database;

/** Thrown when a snapshot's value cannot be read as the type asked for. */
public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }
}
