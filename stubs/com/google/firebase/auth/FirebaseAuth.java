// Stand-in for the Firebase Authentication client: keeps its accounts in the running process.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;

import java.util.ArrayList;
import java.util.List;

/**
 * Email and password sign-in. Every instance shares one set of accounts and one signed-in user,
 * as one device would. No mail is ever sent.
 */
public class FirebaseAuth {

    /** Told the current state once when added, then after every sign-in and sign-out. */
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth firebaseAuth);
    }

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final List<FirebaseUser> accounts = new ArrayList<>();
    private static final List<AuthStateListener> listeners = new ArrayList<>();
    private static FirebaseUser currentUser;
    private static int lastUid;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /**
     * Empties the whole in-process backend: accounts, the signed-in user, auth listeners, the
     * database tree and its listeners, and the stored files. Meant for tests.
     */
    public static void resetBackend() {
        accounts.clear();
        listeners.clear();
        currentUser = null;
        lastUid = 0;
        FirebaseDatabase.clearData();
        FirebaseStorage.clearFiles();
    }

    /** The signed-in user, or null. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Makes an account with a new uid and signs it in. */
    public Task<AuthResult> createUserWithEmailAndPassword(final String email, final String password) {
        return new Task<>(() -> {
            checkEmail(email);
            checkPassword(password);
            if (find(email) != null) {
                throw new FirebaseAuthUserCollisionException("This email already has an account.");
            }
            FirebaseUser user = new FirebaseUser(String.format("uid%06d", ++lastUid), email, password);
            accounts.add(user);
            signIn(user);
            return null;
        });
    }

    public Task<AuthResult> signInWithEmailAndPassword(final String email, final String password) {
        return new Task<>(() -> {
            FirebaseUser user = find(email);
            if (user == null || !user.password.equals(password)) {
                throw new FirebaseAuthInvalidCredentialsException("The email or the password is wrong.");
            }
            signIn(user);
            return null;
        });
    }

    /** Succeeds for a known email, fails for an unknown one. */
    public Task<Void> sendPasswordResetEmail(final String email) {
        return new Task<>(() -> {
            if (find(email) == null) {
                throw new Exception("There is no account with this email.");
            }
            return null;
        });
    }

    public void signOut() {
        currentUser = null;
        tellListeners();
    }

    public void addAuthStateListener(final AuthStateListener listener) {
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listeners.contains(listener)) {
                listener.onAuthStateChanged(this);
            }
        });
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private void signIn(FirebaseUser user) {
        currentUser = user;
        tellListeners();
    }

    /** Tells the listeners registered when the message is delivered, on the main looper. */
    private void tellListeners() {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (AuthStateListener listener : new ArrayList<>(listeners)) {
                listener.onAuthStateChanged(this);
            }
        });
    }

    static FirebaseUser find(String email) {
        for (FirebaseUser user : accounts) {
            if (user.email.equals(email)) {
                return user;
            }
        }
        return null;
    }

    static void checkEmail(String email) throws FirebaseAuthInvalidCredentialsException {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new FirebaseAuthInvalidCredentialsException("This is not an email address.");
        }
    }

    static void checkPassword(String password) throws FirebaseAuthInvalidCredentialsException {
        if (password.length() < 6) {
            throw new FirebaseAuthInvalidCredentialsException("A password needs six characters or more.");
        }
    }
}
