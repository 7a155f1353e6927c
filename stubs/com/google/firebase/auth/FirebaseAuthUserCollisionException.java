// Stand-in for the Firebase Authentication client: keeps its accounts in the running process.
package com.google.firebase.auth;

/** The email address is taken by another account. */
public class FirebaseAuthUserCollisionException extends Exception {

    public FirebaseAuthUserCollisionException(String message) {
        super(message);
    }
}
