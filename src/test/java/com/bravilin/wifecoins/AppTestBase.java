package com.bravilin.wifecoins;

import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.realm.Realm;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: every test starts on an empty Firebase backend and an empty Realm.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void resetBackends() {
        FirebaseAuth.resetBackend();
        Realm.resetStores();
    }

    /** Runs what the stand-ins posted to the main looper (Firebase answers, Realm notifications). */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
