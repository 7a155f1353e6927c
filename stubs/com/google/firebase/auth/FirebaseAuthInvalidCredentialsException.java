// Stand-in for the Firebase Authentication client: keeps its accounts in the running process.
package com.google.firebase.auth;

/** The email or the password is malformed or wrong. */
public class FirebaseAuthInvalidCredentialsException extends Exception {

    public FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
