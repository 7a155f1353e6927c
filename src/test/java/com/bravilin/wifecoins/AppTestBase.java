package com.bravilin.wifecoins;

import android.os.Looper;

import com.bravilin.wifecoins.AuthFirebase_NewUser.ChooseRoleActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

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

    protected static Realm realm() {
        return Realm.getInstance(ChooseRoleActivity.configRealm);
    }

    protected static DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    /** One read of a '/'-separated path in the Firebase stand-in, as the app's single-value listeners get it. */
    protected static DataSnapshot snapshot(String path) {
        final DataSnapshot[] value = new DataSnapshot[1];
        db(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }

    /** The String stored at a '/'-separated path in the Firebase stand-in, "<node>" for a node with children, or null. */
    protected static String read(String path) {
        DataSnapshot snapshot = snapshot(path);
        return snapshot.hasChildren() ? "<node>" : snapshot.getValue(String.class);
    }
}
