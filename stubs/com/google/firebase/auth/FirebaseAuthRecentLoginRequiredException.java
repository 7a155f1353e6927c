// Stand-in for the Firebase Authentication client: keeps its accounts in the running process.
package com.google.firebase.auth;

/** Says a change needs a recent sign-in; the stand-in never requires one, so never throws it. */
public class FirebaseAuthRecentLoginRequiredException extends Exception {

    public FirebaseAuthRecentLoginRequiredException(String message) {
        super(message);
    }
}
