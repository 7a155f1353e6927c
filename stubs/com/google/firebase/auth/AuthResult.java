// Stand-in for the Firebase Authentication client: keeps its accounts in the running process.
package com.google.firebase.auth;

/** Result type of the sign-in tasks; the app never reads it, so the tasks give null. */
public interface AuthResult {
}
