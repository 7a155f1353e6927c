package com.bravilin.wifecoins;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.bravilin.wifecoins.models.Realm.Husband;
import com.bravilin.wifecoins.models.Realm.Kid;
import com.bravilin.wifecoins.models.Realm.Prize;
import com.bravilin.wifecoins.models.Realm.RealmString;
import com.bravilin.wifecoins.models.Realm.Wife;
import com.bravilin.wifecoins.models.firebase.HusbandFirebaseModel;
import com.bravilin.wifecoins.models.firebase.KidFirebaseModel;
import com.bravilin.wifecoins.models.firebase.PersonFirebaseModel;
import com.bravilin.wifecoins.models.firebase.PrizeFirebaseModel;
import com.bravilin.wifecoins.models.firebase.WifeFirebaseModel;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Helpers shared by the entry, sign-in and prize-screen tests. */
abstract class FamilyFlowBase extends AppTestBase {

    protected static final Gson GSON = new Gson();

    protected static DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    protected static <T> T readJson(String path, Class<T> type) {
        String json = read(path);
        assertNotNull("nothing at " + path, json);
        return GSON.fromJson(json, type);
    }

    /** Makes an account, leaves it signed in, and returns its uid. */
    protected static String account(String email, String password) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password);
        idle();
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        idle();
        return activity;
    }

    protected static <T extends Activity> T start(Class<T> type, String choice) {
        T activity = Robolectric.buildActivity(type, new Intent().putExtra("choice", choice)).setup().get();
        idle();
        return activity;
    }

    /** Checks that activity started target (with the given "choice" extra, or none). */
    protected static Intent assertStarted(Activity activity, Class<?> target, String choice) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(target.getName(), next.getComponent().getClassName());
        assertEquals(choice, next.getStringExtra("choice"));
        return next;
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static void press(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String text(Activity activity, int id) {
        return activity.getString(id);
    }

    // ---- seeding a family as the app itself stores it: a Realm record and its Users/<uid> JSON ----

    protected static void husband(String uid, int coins, long group, String... family) {
        Husband h = new Husband();
        h.setId(uid);
        h.setCoins(coins);
        h.setGroupID(group);
        h.setCompletedTutorial(true);
        h.setListFamilyName(names(family, 0));
        h.setListFamilyMembersUID(names(family, 1));
        realm().executeTransaction(r -> r.copyToRealmOrUpdate(h));
        HusbandFirebaseModel f = new HusbandFirebaseModel(uid, coins, null, group, true);
        f.setListFamilyName(pick(family, 0));
        f.setListFamilyMembersUID(pick(family, 1));
        db("Users/" + uid + "/Husband").setValue(GSON.toJson(f));
    }

    protected static void wife(String uid, int coins, long group, String... family) {
        Wife w = new Wife();
        w.setId(uid);
        w.setCoins(coins);
        w.setGroupID(group);
        w.setCompletedTutorial(true);
        w.setListFamilyName(names(family, 0));
        w.setListFamilyMembersUID(names(family, 1));
        realm().executeTransaction(r -> r.copyToRealmOrUpdate(w));
        db("Users/" + uid + "/Wife").setValue(GSON.toJson(
                new WifeFirebaseModel(uid, null, coins, pick(family, 1), pick(family, 0), group, true)));
    }

    protected static void kid(String uid, String name, int coins, long group) {
        Kid k = new Kid();
        k.setId(uid);
        k.setName(name);
        k.setCoins(coins);
        k.setGroupID(group);
        k.setCompletedTutorial(true);
        realm().executeTransaction(r -> r.copyToRealmOrUpdate(k));
        db("Users/" + uid + "/Kid").setValue(GSON.toJson(new KidFirebaseModel(uid, name, coins, null, null, group, true)));
    }

    protected static void member(long group, String uid, String name) {
        db("Groups/" + group + "/Members/" + uid).setValue(GSON.toJson(new PersonFirebaseModel(uid, name)));
    }

    /** A prize in Realm and, inside a group, under Groups/<group>/Prize. */
    protected static void prize(long group, long id, String title, int coins, String person, String creator, String accept, int bid, boolean bought) {
        Prize p = new Prize();
        p.setId(id);
        p.setTitle(title);
        p.setCoins(coins);
        p.setPerson(person);
        p.setCreator(creator);
        p.setAccept(accept);
        p.setBid(bid);
        p.setBought(bought);
        realm().executeTransaction(r -> r.copyToRealmOrUpdate(p));
        if (group != 0) {
            db("Groups/" + group + "/Prize/" + id).setValue(GSON.toJson(
                    new PrizeFirebaseModel(id, title, coins, bought, null, 0, person, creator, accept, bid)));
        }
    }

    protected static Prize realmPrize(long id) {
        return realm().where(Prize.class).equalTo("id", id).findAll().get(0);
    }

    /** family is name, uid, name, uid, ...; column 0 takes the names, 1 the uids. */
    private static List<String> pick(String[] family, int column) {
        String[] out = new String[family.length / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = family[2 * i + column];
        }
        return Arrays.asList(out);
    }

    private static RealmList<RealmString> names(String[] family, int column) {
        RealmList<RealmString> list = new RealmList<>();
        for (String s : pick(family, column)) {
            RealmString rs = new RealmString();
            rs.setString(s);
            list.add(rs);
        }
        return list;
    }
}
