// Stand-in for the Firebase Authentication client: keeps its accounts in the running process.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

/** One account: its uid never changes, its email and password can. */
public class FirebaseUser {

    private final String uid;
    String email;
    String password;

    FirebaseUser(String uid, String email, String password) {
        this.uid = uid;
        this.email = email;
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    /** Fails if the address is malformed or another account uses it. */
    public Task<Void> updateEmail(final String newEmail) {
        return new Task<>(() -> {
            FirebaseAuth.checkEmail(newEmail);
            FirebaseUser owner = FirebaseAuth.find(newEmail);
            if (owner != null && owner != this) {
                throw new FirebaseAuthUserCollisionException("This email already has an account.");
            }
            email = newEmail;
            return null;
        });
    }

    public Task<Void> updatePassword(final String newPassword) {
        return new Task<>(() -> {
            FirebaseAuth.checkPassword(newPassword);
            password = newPassword;
            return null;
        });
    }
}
