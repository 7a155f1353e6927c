/*
 * Drives the entry, sign-up, login, password reset and role screens end to end against an empty
 * backend for each test. Each test seeds Firebase and Realm through the FamilyTestBase helpers,
 * starts an activity, types and clicks, and then checks Firebase paths, Realm records and the
 * activity started next. For the prize list, assertStarted's last argument is "0" in the husband
 * runs, "1" in the wife runs and "2" in the kid runs. The other screens get null.
 */
package com.bravilin.wifecoins;

import android.content.DialogInterface;
import android.widget.EditText;

import com.bravilin.wifecoins.AuthFirebase_NewUser.ChoiceBetweenLoginRegistration;
import com.bravilin.wifecoins.AuthFirebase_NewUser.ChooseRoleActivity;
import com.bravilin.wifecoins.AuthFirebase_NewUser.ForgetPassowrdActivity;
import com.bravilin.wifecoins.AuthFirebase_NewUser.LoginActivity;
import com.bravilin.wifecoins.AuthFirebase_NewUser.SingupActivity;
import com.bravilin.wifecoins.PrizeList.ListOfPrizesActivity;
import com.bravilin.wifecoins.models.Realm.Husband;
import com.bravilin.wifecoins.models.Realm.Kid;
import com.bravilin.wifecoins.models.Realm.Prize;
import com.bravilin.wifecoins.models.Realm.Task;
import com.bravilin.wifecoins.models.Realm.Wife;
import com.bravilin.wifecoins.models.firebase.HusbandFirebaseModel;
import com.bravilin.wifecoins.models.firebase.KidFirebaseModel;
import com.bravilin.wifecoins.models.firebase.PrizeFirebaseModel;
import com.bravilin.wifecoins.models.firebase.TaskFirebaseModel;
import com.bravilin.wifecoins.models.firebase.WifeFirebaseModel;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The entry screen, sign-up, login with the sync after it, password reset and the role choice. */
public class EntryAndSignInTest extends FamilyTestBase {

    @Test
    public void entryOffersLoginAndRegisterAndRoutesASignedInUser() {
        // The login button starts the login screen and finishes the entry screen, so each
        // following case starts a fresh entry activity.
        ChoiceBetweenLoginRegistration entry = start(ChoiceBetweenLoginRegistration.class);
        click(entry, R.id.button_choose_login);
        assertStarted(entry, LoginActivity.class, null);
        assertTrue(entry.isFinishing());

        entry = start(ChoiceBetweenLoginRegistration.class);
        click(entry, R.id.button_choose_register);
        assertStarted(entry, SingupActivity.class, null);

        entry = start(ChoiceBetweenLoginRegistration.class);
        // Back asks for confirmation with the exit text; confirming finishes the screen.
        entry.onBackPressed();
        assertEquals(string(R.string.exit), message());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(entry.isFinishing());

        // account leaves the new user signed in and wife gives that user a Realm wife record, so
        // the entry screen skips the choice and opens the wife's prize list.
        String uid = account("eve@home.com");
        wife(uid, 5, 0);
        entry = start(ChoiceBetweenLoginRegistration.class);
        assertStarted(entry, ListOfPrizesActivity.class, "1");
    }

    @Test
    public void signUpStoresTheEmailAndOpensTheRolePicker() {
        SingupActivity signUp = start(SingupActivity.class);
        type(signUp, R.id.email, "ann@home.com");
        type(signUp, R.id.password, "secret1");
        type(signUp, R.id.repeat_password, "secret1");
        click(signUp, R.id.button_sing_up);

        // Sign-up leaves the new user signed in, which is where the uid comes from.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The emailToUID key is the address with every '.' turned into ',', so that lookup maps
        // the address back to the uid.
        assertEquals(uid, read("emailToUID/ann@home,com"));
        assertStarted(signUp, ChooseRoleActivity.class, null);
        assertTrue(signUp.isFinishing());
    }

    @Test
    public void signUpRejectsMismatchedPasswordsAndAUsedEmail() {
        // account signs the user in, hence the sign-out before the sign-up attempt.
        account("ann@home.com");
        FirebaseAuth.getInstance().signOut();

        SingupActivity signUp = start(SingupActivity.class);
        type(signUp, R.id.email, "ann@home.com");
        type(signUp, R.id.password, "secret1");
        type(signUp, R.id.repeat_password, "secret2");
        click(signUp, R.id.button_sing_up);
        // The password mismatch is reported before the taken address is looked at.
        assertEquals(string(R.string.singup_activity_passwordsdontmatch), error(signUp, R.id.repeat_password));

        type(signUp, R.id.repeat_password, "secret1");
        click(signUp, R.id.button_sing_up);
        // A taken address only sets a field error: no activity starts and no user is signed in.
        assertEquals(string(R.string.activity_singup_emailexitsindatabase), error(signUp, R.id.email));
        assertNull(shadowOf(signUp).getNextStartedActivity());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void loginRestoresTheHusbandFromFirebase() {
        String uid = account("bob@home.com");
        // Login needs both the emailToUID entry and the Gson JSON string under
        // Users/<uid>/Husband.
        db("emailToUID/bob@home,com").setValue(uid);
        db("Users/" + uid + "/Husband").setValue(GSON.toJson(new HusbandFirebaseModel(uid, 40, "bob@home.com", 0, true)));
        FirebaseAuth.getInstance().signOut();

        LoginActivity login = login("bob@home.com", PASSWORD);

        // The Firebase husband record is copied into Realm with its coins and e-mail.
        Husband husband = realm().where(Husband.class).equalTo("id", uid).findAll().get(0);
        assertEquals(40, husband.getCoins());
        assertEquals("bob@home.com", husband.getEmail());
        assertStarted(login, ListOfPrizesActivity.class, "0");
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginRejectsAWrongPasswordAndEmptyFields() {
        account("bob@home.com");
        FirebaseAuth.getInstance().signOut();

        LoginActivity login = login("bob@home.com", "wrong-pass");
        // A wrong password leaves the user signed out and is reported by a toast rather than a
        // field error.
        assertEquals(string(R.string.toast_activity_login_authfail), toast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        type(login, R.id.password, "abc");
        click(login, R.id.button_login);
        // A three-character password fails locally with a field error on the password box.
        assertEquals(string(R.string.activity_login_toshortpassword), error(login, R.id.password));

        type(login, R.id.email, "");
        click(login, R.id.button_login);
        // With the address cleared, the error lands on the e-mail field; no activity starts in any
        // of these cases.
        assertEquals(string(R.string.toast_activity_login_noemail), error(login, R.id.email));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wifeLoginSyncsHerRecordFamilyPrizesAndTasks() {
        String uid = account("eve@home.com");
        db("emailToUID/eve@home,com").setValue(uid);
        // Two family entries, one of them a kid no longer in the group; Tom must go.
        db("Users/" + uid + "/Wife").setValue(GSON.toJson(new WifeFirebaseModel(uid, "eve@home.com", 25,
                Arrays.asList("hus1", "kid1"), Arrays.asList("Husband", "Tom"), 77, true)));
        // Only the wife and the husband are written to group 77, so the kid in her lists has no
        // member entry there.
        member(77, uid, "Wife");
        member(77, "hus1", "Husband");
        // This prize exists only in Firebase, so the login has to download it.
        db("Groups/77/Prize/5").setValue(GSON.toJson(new PrizeFirebaseModel(5, "Cinema", 30, false, null, 0, uid, "hus1", "4", 0)));
        // Already on the phone and unchanged, with no accept status set.
        prize(77, 6, "Zoo", 20, uid, "hus1", null, 0, false);
        // A task only in Firebase, also expected in Realm after login.
        db("Groups/77/tasks/9").setValue(GSON.toJson(new TaskFirebaseModel(9, "Dishes", 15, false, uid, "hus1", "1.1.2027")));
        FirebaseAuth.getInstance().signOut();

        LoginActivity login = login("eve@home.com", PASSWORD);

        Wife wife = realm().where(Wife.class).equalTo("id", uid).findAll().get(0);
        assertEquals(25, wife.getCoins());
        assertEquals(77, wife.getGroupID());
        // Both family lists are trimmed at the same position, so names and uids stay aligned.
        assertEquals(1, wife.getListFamilyName().size());
        assertEquals("Husband", wife.getSingleFamilyName(0));
        assertEquals(1, wife.getListFamilyMembersUID().size());
        assertEquals("hus1", wife.getSingleFamilyMemberUID(0));
        assertEquals("Cinema", realmPrize(5).getTitle());
        assertEquals("hus1", realmPrize(5).getCreator());
        assertEquals("Zoo", realmPrize(6).getTitle());
        assertEquals("Dishes", realm().where(Task.class).equalTo("id", 9L).findAll().get(0).getTitle());
        // The trimmed list is written back to the wife's Firebase record as well.
        assertEquals(Collections.singletonList("Husband"),
                readJson("Users/" + uid + "/Wife", WifeFirebaseModel.class).getListFamilyName());
        assertStarted(login, ListOfPrizesActivity.class, "1");
    }

    @Test
    public void autoLoginTakesTheKidsNewCoinsFromFirebase() {
        String uid = account("tom@home.com");
        // Realm holds 12 coins and Firebase 20; the login takes Firebase's value.
        kid(uid, "Tom", 12, 0);
        db("Users/" + uid + "/Kid").setValue(GSON.toJson(new KidFirebaseModel(uid, "Tom", 20, null, null, 0, true)));

        // Starting the login screen with a user already signed in syncs and routes without any
        // typing.
        LoginActivity login = start(LoginActivity.class);

        assertEquals(20, realm().where(Kid.class).equalTo("id", uid).findAll().get(0).getCoins());
        assertStarted(login, ListOfPrizesActivity.class, "2");
    }

    @Test
    public void autoLoginUploadsARecordFirebaseDoesNotHave() {
        String uid = account("bob@home.com");
        husband(uid, 7, 0);
        // Removing the whole Users/<uid> node leaves only the Realm record, which the login then
        // uploads.
        db("Users/" + uid).removeValue();

        LoginActivity login = start(LoginActivity.class);

        assertEquals(7, readJson("Users/" + uid + "/Husband", HusbandFirebaseModel.class).getCoins());
        assertStarted(login, ListOfPrizesActivity.class, "0");
    }

    @Test
    public void passwordResetNeedsAKnownEmail() {
        account("ann@home.com");
        ForgetPassowrdActivity reset = start(ForgetPassowrdActivity.class);
        click(reset, R.id.button_send_forgetpassword);
        // Pressing send with no address only shows the enter-address toast.
        assertEquals(string(R.string.activity_forgetpass_enteremail), toast());

        type(reset, R.id.email_restart_passowrd, "nobody@home.com");
        click(reset, R.id.button_send_forgetpassword);
        // An address with no account gets the failure toast.
        assertEquals(string(R.string.activity_forgetpass_fail), toast());

        // Spaces around a known address still lead to the success toast.
        type(reset, R.id.email_restart_passowrd, " ann@home.com ");
        click(reset, R.id.button_send_forgetpassword);
        assertEquals(string(R.string.activity_forgetpass_succesful), toast());

        click(reset, R.id.button_back);
        assertStarted(reset, LoginActivity.class, null);
        assertTrue(reset.isFinishing());
    }

    @Test
    public void husbandRoleIsStoredAndOpensThePrizes() {
        String uid = account("bob@home.com");
        ChooseRoleActivity picker = start(ChooseRoleActivity.class);
        click(picker, R.id.husband);
        assertEquals(string(R.string.message_choose_your_role), message());
        // Each role is confirmed in a dialog before anything is stored.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        Husband husband = realm().where(Husband.class).equalTo("id", uid).findAll().get(0);
        // A new husband starts with no coins, group 0 and the tutorial not done, both in Realm and
        // in Users/<uid>/Husband.
        assertEquals(0, husband.getCoins());
        assertEquals(0, husband.getGroupID());
        assertFalse(husband.getCompletedTutorial());
        assertEquals(uid, readJson("Users/" + uid + "/Husband", HusbandFirebaseModel.class).getId());
        assertStarted(picker, ListOfPrizesActivity.class, "0");
        assertTrue(picker.isFinishing());
    }

    @Test
    public void wifeRoleIsStoredAndOpensThePrizes() {
        String uid = account("eve@home.com");
        ChooseRoleActivity picker = start(ChooseRoleActivity.class);
        click(picker, R.id.wife);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        assertEquals(1, realm().where(Wife.class).equalTo("id", uid).findAll().size());
        assertEquals(uid, readJson("Users/" + uid + "/Wife", WifeFirebaseModel.class).getId());
        assertStarted(picker, ListOfPrizesActivity.class, "1");
    }

    @Test
    public void kidRoleAsksForANameAndRefusesAnEmptyOne() {
        String uid = account("tom@home.com");
        ChooseRoleActivity picker = start(ChooseRoleActivity.class);
        click(picker, R.id.kid);
        // The kid role asks twice: the role confirmation, then the name dialog.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(string(R.string.activity_main_child_questionname_message), message());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // An empty name only shows a toast; no kid record is stored and no activity starts.
        assertEquals(string(R.string.toast_activity_main_child_noname), toast());
        assertEquals(0, realm().where(Kid.class).findAll().size());
        assertNull(shadowOf(picker).getNextStartedActivity());

        click(picker, R.id.kid);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The second try types the name into the dialog before confirming.
        typeAndClick("Tom", DialogInterface.BUTTON_POSITIVE);

        assertEquals("Tom", realm().where(Kid.class).equalTo("id", uid).findAll().get(0).getName());
        assertEquals("Tom", readJson("Users/" + uid + "/Kid", KidFirebaseModel.class).getName());
        assertStarted(picker, ListOfPrizesActivity.class, "2");
    }

    /**
     * Fills both fields and presses login; the caller checks what was started.
     */
    private static LoginActivity login(String email, String password) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.email, email);
        type(login, R.id.password, password);
        click(login, R.id.button_login);
        return login;
    }

    private static String error(android.app.Activity activity, int id) {
        // getError is null when no error is set, and otherwise is turned into plain text for
        // assertEquals.
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }
}
