/*
 * Signs a user in with email and password, works out whether the account is a Husband, Wife or
 * Kid, and brings the local Realm copy of that person, the family group's prizes and its tasks in
 * line with the Firebase Realtime Database. Control starts in onCreate (a restored session) or at
 * the login button, then passes through setChoice and updateUserRealmDataOnStart. That method
 * takes the Firebase copy of the person when it exists and otherwise uploads the local one, then
 * rebuilds family links from the group's member list and writes the person back with
 * uploadPersonToFirebase. The fields choice, userUid and familyID carry state between these steps,
 * so setChoice must run before updateUserRealmDataOnStart, and familyID must be set before
 * updatePrizes and updateTasks. After a successful read the refresh ends in startActivity(String),
 * which opens ListOfPrizesActivity with the role code.
 */
package com.bravilin.wifecoins.AuthFirebase_NewUser;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.gson.Gson;
import com.bravilin.wifecoins.PortraitAppCompatActivity;
import com.bravilin.wifecoins.PrizeList.ListOfPrizesActivity;
import com.bravilin.wifecoins.R;
import com.bravilin.wifecoins.models.Realm.Husband;
import com.bravilin.wifecoins.models.Realm.Kid;
import com.bravilin.wifecoins.models.Realm.Prize;
import com.bravilin.wifecoins.models.Realm.RealmString;
import com.bravilin.wifecoins.models.Realm.Wife;
import com.bravilin.wifecoins.models.firebase.HusbandFirebaseModel;
import com.bravilin.wifecoins.models.firebase.KidFirebaseModel;
import com.bravilin.wifecoins.models.firebase.PersonFirebaseModel;
import com.bravilin.wifecoins.models.firebase.PrizeFirebaseModel;
import com.bravilin.wifecoins.models.firebase.TaskFirebaseModel;
import com.bravilin.wifecoins.models.firebase.WifeFirebaseModel;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Login screen that also runs the whole sync when the app starts with a session already signed in,
 * so it can move on to another screen before the form is ever used.
 */
public class LoginActivity extends PortraitAppCompatActivity {

    private static final String TAG = LoginActivity.class.getSimpleName();
    private EditText inputEmail, inputPassword;


    private Button btnCreateNewAccount, btnLogin, btnReset;
    /**
     * Firebase Auth entry point; its current user decides in onCreate whether a session is
     * restored instead of waiting for the form.
     */
    private FirebaseAuth auth;
    /**
     * Child keys of the database tree used below: Users/<uid>/<Husband|Wife|Kid> holds one person
     * as a Gson JSON string, and Groups/<familyID>/Members, Prize and tasks hold the family's
     * shared data, each child again a JSON string.
     */
    private static final String STR_USERS = "Users";
    private static final String STR_HUSBAND = "Husband";
    private static final String STR_WIFE = "Wife";
    private static final String STR_KID = "Kid";
    private static final String STR_GROUPS = "Groups";
    private static final String STR_MEMBERS = "Members";
    private static final String STR_TASKS = "tasks";
    private static final String STR_PRIZES = "Prize";
    /**
     * Root reference of the Realtime Database; every path in this class is built from it with
     * child().
     */
    private DatabaseReference myRefFirebase;
    private Gson gson;
    /**
     * Realm used for every local read and write in this class; all changes to managed objects go
     * through executeTransaction.
     */
    private Realm realmLogin;
    private FirebaseDatabase fireDatabase;
    private FirebaseStorage fireStorage;
    /**
     * Storage reference reused for prize images; updateRealmFromFirebasePrizes reassigns it for
     * each download.
     */
    private StorageReference refFireStorage;
    /**
     * Role codes kept in choice and sent to ListOfPrizesActivity as the "choice" extra;
     * updateUserRealmDataOnStart switches on them and uploadPersonToFirebase compares against
     * them.
     */
    private final static String CHOICE_HUSBAND = "0";
    private final static String CHOICE_WIFE = "1";
    private final static String CHOICE_KID = "2";

    /**
     * Current role code; null until setChoice runs. A null here makes the String switch in
     * updateUserRealmDataOnStart throw a NullPointerException, and the equals calls in
     * uploadPersonToFirebase fail the same way.
     */
    private String choice;
    /**
     * Signed-in Firebase user; read in onCreate and read again inside the husband member-rebuild
     * transaction.
     */
    private FirebaseUser user;
    /**
     * Local records whose id is the user's UID, one query per role; filled in onCreate and again
     * after sign-in to show which roles already exist on this device.
     */
    private RealmResults<Kid> resKid;
    private RealmResults<Husband> resHusband;
    private RealmResults<Wife> resWife;
    /**
     * Root key of a map from a comma-escaped email address to the account's UID.
     */
    private static final String STR_EMAILTOUID = "emailToUID";
    /**
     * UID of the signed-in person, set from the session in onCreate or from the emailToUID lookup
     * after sign-in. Inside updateUserRealmDataOnStart and uploadPersonToFirebase a parameter of
     * the same name shadows it.
     */
    private String userUid;
    /**
     * Group ID as text, written by updateUserRealmDataOnStart and read by updatePrizes,
     * updateTasks and the Storage image paths; the value "0" stops every group read in the
     * refresh.
     */
    private String familyID;

    /**
     * Sets up Gson, Firebase and Realm, then, if a session survives, picks the role from local
     * records and starts the refresh before the form's views and buttons are wired up.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        gson = new Gson();
        auth = FirebaseAuth.getInstance();

        fireDatabase = FirebaseDatabase.getInstance();
        myRefFirebase = fireDatabase.getReference();

        fireStorage = FirebaseStorage.getInstance();
        refFireStorage = fireStorage.getReference();
        // Opens Realm with the configuration held in ChooseRoleActivity.configRealm, so both
        // screens read and write the same local data.
        realmLogin = Realm.getInstance(ChooseRoleActivity.configRealm);
        user = FirebaseAuth.getInstance().getCurrentUser();


        // A restored session skips the form: the role comes from which local Realm classes hold a
        // record whose id is the user's UID.
        if (auth.getCurrentUser() != null) {
            resWife = realmLogin.where(Wife.class).equalTo("id", user.getUid()).findAll();
            resHusband = realmLogin.where(Husband.class).equalTo("id", user.getUid()).findAll();
            resKid = realmLogin.where(Kid.class).equalTo("id", user.getUid()).findAll();

            // All three roles present sends the user to ChooseRoleActivity. Exactly one present
            // selects that role and refreshes it. Any other mix, such as none or two of the three,
            // matches no branch and leaves the login form on screen.
            if (resWife.size() != 0 && resHusband.size() != 0 && resKid.size() != 0) {
                startActivity(new Intent(LoginActivity.this, ChooseRoleActivity.class));
                Toast.makeText(LoginActivity.this, "Oh... you little cracker", Toast.LENGTH_SHORT).show();
                finish();

            } else if (resWife.size() != 0 && resHusband.size() == 0 && resKid.size() == 0) {

                // setChoice has to come first, since updateUserRealmDataOnStart switches on
                // choice; the record exists here, so its get(0) lookup finds it.
                setChoice(CHOICE_WIFE);
                userUid = user.getUid();
                updateUserRealmDataOnStart(userUid);

            } else if (resHusband.size() != 0 && resWife.size() == 0 && resKid.size() == 0) {

                setChoice(CHOICE_HUSBAND);
                userUid = user.getUid();
                updateUserRealmDataOnStart(userUid);

            } else if (resKid.size() != 0 && resHusband.size() == 0 && resWife.size() == 0) {

                setChoice(CHOICE_KID);
                userUid = user.getUid();
                updateUserRealmDataOnStart(userUid);
            }
        }
        inputEmail = findViewById(R.id.email);
        inputPassword = findViewById(R.id.password);
        btnLogin = findViewById(R.id.button_login);
        btnReset = findViewById(R.id.button_login_forget_password);
        btnCreateNewAccount = findViewById(R.id.button_login_create_new_account);


        // Validates the two fields, signs in, then resolves the UID and role from the database
        // before handing over to the refresh.
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Final because the sign-in callback reads the password after onClick returns.
                final String email = inputEmail.getText().toString();
                final String password = inputPassword.getText().toString();

                // An empty field marks its own input and returns before any network call; an empty
                // password reuses the too-short-password message.
                if (TextUtils.isEmpty(email)) {
                    inputEmail.setError(getResources().getString(R.string.toast_activity_login_noemail));
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    inputPassword.setError(getResources().getString(R.string.activity_login_toshortpassword));
                    return;
                }

                // Sign-in is asynchronous; the listener is bound to this activity, so the Tasks
                // API removes it when the activity stops.
                auth.signInWithEmailAndPassword(email, password)
                        .addOnCompleteListener(LoginActivity.this, new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {
                                // On failure a password under 6 characters gets a field error
                                // instead of the toast; for example "abc" (length 3) marks the
                                // password field, while a wrong 8-character password shows the
                                // auth-fail toast.
                                if (!task.isSuccessful()) {
                                    // there was an error
                                    if (password.length() < 6) {
                                        inputPassword.setError(getResources().getString(R.string.activity_login_toshortpassword));
                                    } else {
                                        Toast.makeText(LoginActivity.this, getResources().getString(R.string.toast_activity_login_authfail), Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    //Prendere l'id dell'utente;
                                    myRefFirebase.child(STR_EMAILTOUID).addListenerForSingleValueEvent(new ValueEventListener() {
                                        // The whole emailToUID map is read once, and the signed-in
                                        // address is looked up in it.
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            // Keyed by the account's own address, as sign-up and
                                            // the email change store it, not by the typed text,
                                            // which may differ from it in letter case.
                                            final String userEmail = auth.getCurrentUser().getEmail().replace(".", ",");
                                            userUid = dataSnapshot.child(userEmail).getValue(String.class);
                                            resWife = realmLogin.where(Wife.class).equalTo("id", userUid).findAll();
                                            resHusband = realmLogin.where(Husband.class).equalTo("id", userUid).findAll();
                                            resKid = realmLogin.where(Kid.class).equalTo("id", userUid).findAll();

                                            // Reads Users/<uid>; the role is the first of Husband,
                                            // Wife and Kid found as a child there, checked in that
                                            // order, so a node holding two roles is treated as the
                                            // first one.
                                            myRefFirebase.child(STR_USERS).child(userUid).addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                    // Each role branch stores the Firebase person in
                                                    // Realm only if no local record exists, then sets
                                                    // the role and runs the refresh, which reads that
                                                    // record back with get(0).
                                                    if (dataSnapshot.hasChild(STR_HUSBAND)) {
                                                        String jsonHusband = dataSnapshot.child(STR_HUSBAND).getValue(String.class);
                                                        final HusbandFirebaseModel fireHusband = gson.fromJson(jsonHusband, HusbandFirebaseModel.class);
                                                        // A local record is built only when none exists; an
                                                        // existing one is left as it is here and brought up
                                                        // to date by updateUserRealmDataOnStart.
                                                        if (resHusband.size() == 0) {
                                                            realmLogin.executeTransaction(new Realm.Transaction() {
                                                                @Override
                                                                public void execute(Realm realm) {
                                                                    Husband husband = new Husband();
                                                                    RealmList<RealmString> listFamilyNametoRealm = new RealmList<>();
                                                                    RealmList<RealmString> listFamilyMemberUIDtoRealm = new RealmList<>();

                                                                    // Family lists are copied only when both are present
                                                                    // in the JSON; if either is missing, both are stored
                                                                    // as null.
                                                                    if (fireHusband.getListFamilyMembersUID() != null && fireHusband.getListFamilyName() != null) {
                                                                        RealmString nRealmString;
                                                                        for (int i = 0; i < fireHusband.getListFamilyMembersUID().size(); i++) {
                                                                            nRealmString = new RealmString();
                                                                            nRealmString.setString(fireHusband.getListFamilyMembersUID().get(i));
                                                                            listFamilyMemberUIDtoRealm.add(nRealmString);
                                                                        }
                                                                        for (int i = 0; i < fireHusband.getListFamilyName().size(); i++) {
                                                                            nRealmString = new RealmString();
                                                                            nRealmString.setString(fireHusband.getListFamilyName().get(i));
                                                                            listFamilyNametoRealm.add(nRealmString);
                                                                        }
                                                                        husband.setListFamilyMembersUID(listFamilyMemberUIDtoRealm);
                                                                        husband.setListFamilyName(listFamilyNametoRealm);
                                                                    } else {
                                                                        husband.setListFamilyMembersUID(null);
                                                                        husband.setListFamilyName(null);
                                                                    }

                                                                    husband.setCoins(fireHusband.getCoins());
                                                                    husband.setId(fireHusband.getId());
                                                                    husband.setEmail(fireHusband.getEmail());
                                                                    husband.setGroupID(fireHusband.getGroupID());
                                                                    husband.setCompletedTutorial(fireHusband.isCompletedTutorial());
                                                                    // copyToRealmOrUpdate stores the detached object
                                                                    // built above inside the transaction.
                                                                    realm.copyToRealmOrUpdate(husband);
                                                                }
                                                            });
                                                        }
                                                        // The role is set only after the record is stored,
                                                        // so the refresh that follows finds it.
                                                        setChoice(CHOICE_HUSBAND);
                                                        updateUserRealmDataOnStart(userUid);
                                                    } else if (dataSnapshot.hasChild(STR_WIFE)) {
                                                        String jsonWife = dataSnapshot.child(STR_WIFE).getValue(String.class);
                                                        final WifeFirebaseModel fireWife = gson.fromJson(jsonWife, WifeFirebaseModel.class);
                                                        // Same as the husband branch, but coins and group ID
                                                        // are not copied here; the refresh that follows
                                                        // reads the same Wife node and writes them.
                                                        if (resWife.size() == 0) {
                                                            realmLogin.executeTransaction(new Realm.Transaction() {
                                                                @Override
                                                                public void execute(Realm realm) {
                                                                    RealmList<RealmString> listFamilyNametoRealm = new RealmList<>();
                                                                    RealmList<RealmString> listFamilyMembersUIDtoRealm = new RealmList<>();
                                                                    Wife wife = new Wife();

                                                                    if (fireWife.getListFamilyMembersUID() != null && fireWife.getListFamilyName() != null) {
                                                                        RealmString nRealmString;
                                                                        for (int i = 0; i < fireWife.getListFamilyMembersUID().size(); i++) {
                                                                            nRealmString = new RealmString();
                                                                            nRealmString.setString(fireWife.getListFamilyMembersUID().get(i));
                                                                            listFamilyMembersUIDtoRealm.add(nRealmString);
                                                                        }
                                                                        for (int i = 0; i < fireWife.getListFamilyName().size(); i++) {
                                                                            nRealmString = new RealmString();
                                                                            nRealmString.setString(fireWife.getListFamilyName().get(i));
                                                                            listFamilyNametoRealm.add(nRealmString);
                                                                        }
                                                                        wife.setListFamilyMembersUID(listFamilyMembersUIDtoRealm);
                                                                        wife.setListFamilyName(listFamilyNametoRealm);
                                                                    } else {
                                                                        wife.setListFamilyMembersUID(null);
                                                                        wife.setListFamilyName(null);
                                                                    }

                                                                    wife.setId(fireWife.getId());
                                                                    wife.setEmail(fireWife.getEmail());
                                                                    wife.setCompletedTutorial(fireWife.isCompletedTutorial());
                                                                    realm.copyToRealmOrUpdate(wife);
                                                                }
                                                            });
                                                        }
                                                        setChoice(CHOICE_WIFE);
                                                        updateUserRealmDataOnStart(userUid);
                                                    } else if (dataSnapshot.hasChild(STR_KID)) {
                                                        String jsonKid = dataSnapshot.child(STR_KID).getValue(String.class);
                                                        final KidFirebaseModel fireKid = gson.fromJson(jsonKid, KidFirebaseModel.class);
                                                        // A kid record carries a name and parent UIDs
                                                        // instead of family lists; its group ID is filled in
                                                        // later by the refresh.
                                                        if (resKid.size() == 0) {
                                                            realmLogin.executeTransaction(new Realm.Transaction() {
                                                                @Override
                                                                public void execute(Realm realm) {
                                                                    Kid kid = new Kid();
                                                                    kid.setId(fireKid.getId());
                                                                    kid.setName(fireKid.getName());
                                                                    kid.setCoins(fireKid.getCoins());
                                                                    kid.setFatherUID(fireKid.getFatherUID());
                                                                    kid.setMotherUID(fireKid.getMotherUID());
                                                                    kid.setCompletedTutorial(fireKid.isCompletedTutorial());
                                                                    realm.copyToRealmOrUpdate(kid);
                                                                }
                                                            });
                                                        }
                                                        setChoice(CHOICE_KID);
                                                        updateUserRealmDataOnStart(userUid);
                                                    } else {
                                                        // No role node under Users/<uid>: the user picks a
                                                        // role on ChooseRoleActivity and this screen closes.
                                                        startActivity(new Intent(LoginActivity.this, ChooseRoleActivity.class));
                                                        finish();
                                                    }
                                                }

                                                // A failed read only shows a toast, and the user
                                                // stays on the login form to try again.
                                                @Override
                                                public void onCancelled(DatabaseError databaseError) {
                                                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.toast_activity_login_readfail), Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {
                                            Toast.makeText(LoginActivity.this, getResources().getString(R.string.toast_activity_login_readfail), Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            }
                        });
            }
        });

        // Password reset and sign-up open as separate screens without finishing this one, so back
        // returns here.
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ForgetPassowrdActivity.class));
            }
        });
        btnCreateNewAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, SingupActivity.class));
            }
        });
    }

    /**
     * Back opens ChoiceBetweenLoginRegistration and closes this screen instead of returning to
     * whatever screen was below.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(LoginActivity.this, ChoiceBetweenLoginRegistration.class);
        startActivity(intent);
        finish();
    }

    /**
     * Overload that ends each refresh: opens ListOfPrizesActivity with the role code as the
     * "choice" extra and finishes this screen so back does not return to login.
     */
    public void startActivity(String choice) {
        Intent intent = new Intent(LoginActivity.this, ListOfPrizesActivity.class);
        intent.putExtra("choice", choice);
        startActivity(intent);
        finish();
    }


    public String getChoice() {
        return choice;
    }

    public void setChoice(String choice) {
        this.choice = choice;
    }


    /**
     * Refreshes the person for the current role, then the family group. Firebase wins when
     * Users/<uid>/<role> exists; otherwise the local record is uploaded. With a group ID other
     * than "0" it reads the group's members to rebuild family links, uploads the person again and
     * starts the prize and task syncs. A local record with this UID must already exist, since each
     * case takes get(0).
     */
    public void updateUserRealmDataOnStart(final String userUid) {
        switch (choice) {
            case CHOICE_HUSBAND: {
                RealmResults<Husband> resMainHusband = realmLogin.where(Husband.class).equalTo("id", userUid).findAll();

                // Managed Realm object; it is changed below only inside transactions and is read
                // again after the Firebase data is stored.
                final Husband mainHusband = resMainHusband.get(0);
                myRefFirebase.child(STR_USERS).child(userUid).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Firebase has the node, so a detached Husband is built from its JSON and
                        // stored over the local record.
                        if (dataSnapshot.hasChild(STR_HUSBAND)) {
                            String jsonHusband = dataSnapshot.child(STR_HUSBAND).getValue(String.class);
                            RealmList<RealmString>  listFamilyNametoRealm = new RealmList<>();
                            RealmList<RealmString>  listFamilyMembersUIDtoRealm = new RealmList<>();

                            HusbandFirebaseModel husbandFromFirebase = gson.fromJson(jsonHusband, HusbandFirebaseModel.class);
                            final Husband  husbandToRealm = new Husband();


                            // The loops run only when both lists are present. If only one is
                            // present, the lines further down store that one as an empty list and
                            // the other as null; if both are missing, both are null.
                            if (husbandFromFirebase.getListFamilyMembersUID() != null && husbandFromFirebase.getListFamilyName() != null) {
                                RealmString nRealmString;
                                for (int i = 0; i < husbandFromFirebase.getListFamilyMembersUID().size(); i++) {
                                    nRealmString = new RealmString();
                                    nRealmString.setString(husbandFromFirebase.getListFamilyMembersUID().get(i));
                                    listFamilyMembersUIDtoRealm.add(nRealmString);
                                }
                                for (int i = 0; i < husbandFromFirebase.getListFamilyName().size(); i++) {
                                    nRealmString = new RealmString();
                                    nRealmString.setString(husbandFromFirebase.getListFamilyName().get(i));
                                    listFamilyNametoRealm.add(nRealmString);
                                }
                            }

                            husbandToRealm.setEmail(husbandFromFirebase.getEmail());
                            husbandToRealm.setId(husbandFromFirebase.getId());
                            husbandToRealm.setCoins(husbandFromFirebase.getCoins());
                            husbandToRealm.setGroupID(husbandFromFirebase.getGroupID());
                            husbandToRealm.setCompletedTutorial(husbandFromFirebase.isCompletedTutorial());

                            if (husbandFromFirebase.getListFamilyMembersUID() != null) {
                                husbandToRealm.setListFamilyMembersUID(listFamilyMembersUIDtoRealm);
                            }else{
                                husbandToRealm.setListFamilyMembersUID(null);
                            }
                            if (husbandFromFirebase.getListFamilyName() != null) {
                                husbandToRealm.setListFamilyName(listFamilyNametoRealm);
                            }else{
                                husbandToRealm.setListFamilyName(null);
                            }
                            realmLogin.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    realm.copyToRealmOrUpdate(husbandToRealm);
                                }
                            });

                            // familyID is read from the managed mainHusband after the store, and
                            // drives every group read below.
                            familyID = String.valueOf(mainHusband.getGroupID());
                        } else {
                            // No Husband node in Firebase, so the local record is the source: its
                            // Realm lists are flattened to plain strings and written there as
                            // JSON.
                            List<String> listFamilyMemberUID = new ArrayList<>();
                            List<String> listFamilyName = new ArrayList<>();

                            for(int i = 0; i < mainHusband.getListFamilyMembersUID().size(); i++){
                                listFamilyMemberUID.add(mainHusband.getSingleFamilyMemberUID(i));
                            }

                            for(int i = 0; i < mainHusband.getListFamilyName().size(); i++){
                                listFamilyName.add(mainHusband.getSingleFamilyName(i));
                            }

                            HusbandFirebaseModel fireHusband = new HusbandFirebaseModel(mainHusband.getId(),
                                    mainHusband.getCoins(),
                                    mainHusband.getEmail(),
                                    mainHusband.getGroupID(),
                                    mainHusband.getCompletedTutorial());
                            fireHusband.setListFamilyMembersUID(listFamilyMemberUID);
                            fireHusband.setListFamilyName(listFamilyName);

                            String jsonHusband = gson.toJson(fireHusband);
                            myRefFirebase.child(STR_USERS).child(userUid).child(STR_HUSBAND).setValue(jsonHusband);
                            familyID = String.valueOf(mainHusband.getGroupID());
                        }

                        // A group ID of "0" skips the member, prize and task reads and goes
                        // straight to the prize list.
                        if (!familyID.equals("0")) {
                            // Reads Groups/<familyID>/Members once; each child is a person JSON
                            // that is read here for its id and name.
                            myRefFirebase.child(STR_GROUPS).child(familyID).child(STR_MEMBERS).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(final DataSnapshot dataSnapshot) {
                                    if (dataSnapshot.hasChildren()) {
                                        realmLogin.executeTransaction(new Realm.Transaction() {
                                            @Override
                                            public void execute(Realm realm) {
                                                // Re-reads the current user; its UID is the one the
                                                // member loop below leaves out.
                                                user = FirebaseAuth.getInstance().getCurrentUser();

                                                // Family lists are cleared and rebuilt from the
                                                // members, skipping the signed-in user; the contains
                                                // checks keep each UID and each name once. They are
                                                // checked separately, so two members with the same
                                                // name add two UIDs but one name. Example: members
                                                // me, W named Wife, K named Kid give UIDs [W, K] and
                                                // names [Wife, Kid].
                                                mainHusband.getListFamilyMembersUID().clear();
                                                mainHusband.getListFamilyName().clear();


                                                for (DataSnapshot child : dataSnapshot.getChildren()) {
                                                    String json = child.getValue(String.class);
                                                    PersonFirebaseModel person = gson.fromJson(json, PersonFirebaseModel.class);
                                                    if (!person.getId().equals(user.getUid())) {

                                                        if (!mainHusband.containsListFamilyMembersUID(person.getId())) {
                                                            RealmString restrId = new RealmString();
                                                            restrId.setString(person.getId());
                                                            mainHusband.setSingleFamilyMemberUID(restrId);
                                                        }

                                                        if (!mainHusband.containsListFamilyName(person.getName())) {
                                                            RealmString restrName = new RealmString();
                                                            restrName.setString(person.getName());
                                                            mainHusband.setSingleFamilyName(restrName);
                                                        }
                                                    }
                                                }

                                                // Writes the rebuilt record back to
                                                // Users/<uid>/Husband; it runs inside the
                                                // transaction, where the Realm query sees the
                                                // changes just made.
                                                uploadPersonToFirebase(userUid);
                                            }
                                        });
                                    } else {
                                        // A group with no members clears both family lists and
                                        // uploads the emptied record.
                                        realmLogin.executeTransaction(new Realm.Transaction() {
                                            @Override
                                            public void execute(Realm realm) {


                                                mainHusband.getListFamilyMembersUID().clear();
                                                mainHusband.getListFamilyName().clear();
                                                uploadPersonToFirebase(userUid);

                                            }
                                        });
                                    }
                                    // Leaves for the prize list once the member data has been
                                    // handled.
                                    startActivity(getChoice());
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.toast_activity_login_readfail), Toast.LENGTH_LONG).show();
                                }
                            });
                            // The prize and task reads start right away, without waiting for the
                            // member read above; familyID is already set by this point.
                            updatePrizes();
                            updateTasks();
                        } else {
                            startActivity(getChoice());
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Toast.makeText(LoginActivity.this, getResources().getString(R.string.toast_activity_login_readfail), Toast.LENGTH_LONG).show();
                    }
                });
                break;
            }

            // Same flow as the husband case, but the Firebase Wife JSON is parsed and stored
            // inside a single transaction.
            case CHOICE_WIFE: {
                RealmResults<Wife> resMainWife = realmLogin.where(Wife.class).equalTo("id", userUid).findAll();
                final Wife mainWife = resMainWife.get(0);
                myRefFirebase.child(STR_USERS).child(userUid).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(final DataSnapshot dataSnapshot) {
                        if (dataSnapshot.hasChild(STR_WIFE)) {
                            realmLogin.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    String jsonWife = dataSnapshot.child(STR_WIFE).getValue(String.class);
                                    RealmList<RealmString>  listFamilyNametoRealm = new RealmList<>();
                                    RealmList<RealmString>  listFamilyMembersUIDtoRealm = new RealmList<>();

                                    WifeFirebaseModel wifeFromFirebase = gson.fromJson(jsonWife, WifeFirebaseModel.class);
                                    Wife  wifeToRealm = new Wife();


                                    if(wifeFromFirebase.getListFamilyMembersUID() != null && wifeFromFirebase.getListFamilyName() != null) {
                                        RealmString nRealmString;
                                        for (int i = 0; i < wifeFromFirebase.getListFamilyMembersUID().size(); i++) {
                                            nRealmString = new RealmString();
                                            nRealmString.setString(wifeFromFirebase.getListFamilyMembersUID().get(i));
                                            listFamilyMembersUIDtoRealm.add(nRealmString);
                                        }
                                        for (int i = 0; i < wifeFromFirebase.getListFamilyName().size(); i++) {
                                            nRealmString = new RealmString();
                                            nRealmString.setString(wifeFromFirebase.getListFamilyName().get(i));
                                            listFamilyNametoRealm.add(nRealmString);
                                        }
                                    }


                                    // The id is taken from the UID passed in, not from the JSON.
                                    wifeToRealm.setId(userUid);
                                    wifeToRealm.setEmail(wifeFromFirebase.getEmail());
                                    wifeToRealm.setCoins(wifeFromFirebase.getCoins());
                                    wifeToRealm.setGroupID(wifeFromFirebase.getGroupID());
                                    wifeToRealm.setCompletedTutorial(wifeFromFirebase.isCompletedTutorial());

                                    if(wifeFromFirebase.getListFamilyMembersUID() != null){
                                        wifeToRealm.setListFamilyMembersUID(listFamilyMembersUIDtoRealm);
                                    }
                                    if(wifeFromFirebase.getListFamilyName() != null){
                                        wifeToRealm.setListFamilyName(listFamilyNametoRealm);
                                    }

                                    // Sets the group on the managed mainWife in the same
                                    // transaction, so familyID below gets the group ID that came
                                    // from Firebase.
                                    mainWife.setGroupID(wifeFromFirebase.getGroupID());


                                    realm.copyToRealmOrUpdate(wifeToRealm);
                                }
                            });
                            familyID = String.valueOf(mainWife.getGroupID());
                        } else {
                            // No Wife node in Firebase: the local record is flattened and
                            // uploaded, with the lists passed through the constructor.
                            List<String> listfamilyMemebersUID= new ArrayList<>();
                            List<String> listFamilyName = new ArrayList<>();

                            for (int i = 0; i < mainWife.getListFamilyMembersUID().size(); i++) {
                                listfamilyMemebersUID.add(mainWife.getSingleFamilyMemberUID(i));
                            }

                            for (int i = 0; i < mainWife.getListFamilyName().size(); i++) {
                                listFamilyName.add(mainWife.getSingleFamilyName(i));
                            }


                            WifeFirebaseModel fireWife = new WifeFirebaseModel(mainWife.getId(),
                                    mainWife.getEmail(),
                                    mainWife.getCoins(),
                                    listfamilyMemebersUID,
                                    listFamilyName,
                                    mainWife.getGroupID(),
                                    mainWife.getCompletedTutorial());


                            String jsonWife = gson.toJson(fireWife);
                            myRefFirebase.child(STR_USERS).child(userUid).child(STR_WIFE).setValue(jsonWife);
                            familyID = String.valueOf(mainWife.getGroupID());
                        }

                        if (!familyID.equals("0")) {
                            myRefFirebase.child(STR_GROUPS).child(familyID).child(STR_MEMBERS).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(final DataSnapshot dataSnapshot) {
                                    if (dataSnapshot.hasChildren()) {
                                        realmLogin.executeTransaction(new Realm.Transaction() {
                                            @Override
                                            public void execute(Realm realm) {
                                                mainWife.getListFamilyMembersUID().clear();
                                                mainWife.getListFamilyName().clear();

                                                user = FirebaseAuth.getInstance().getCurrentUser();

                                                for (DataSnapshot child : dataSnapshot.getChildren()) {
                                                    String json = child.getValue(String.class);
                                                    PersonFirebaseModel person = gson.fromJson(json, PersonFirebaseModel.class);
                                                    // The signed-in person is skipped by comparing with
                                                    // userUid here, while the husband case compares with
                                                    // the auth user's UID.
                                                    if (!person.getId().equals(userUid)) {

                                                        if (!mainWife.containsListFamilyMembersUID(person.getId())) {
                                                            RealmString restrId = new RealmString();
                                                            restrId.setString(person.getId());
                                                            mainWife.setSingleFamilyMemberUID(restrId);
                                                        }

                                                        if (!mainWife.containsListFamilyName(person.getName())) {
                                                            RealmString restrName = new RealmString();
                                                            restrName.setString(person.getName());
                                                            mainWife.setSingleFamilyName(restrName);
                                                        }
                                                    }
                                                }

                                                // Uploads the wife record with the rebuilt lists,
                                                // inside the same transaction.
                                                uploadPersonToFirebase(userUid);
                                            }
                                        });
                                    } else {
                                        realmLogin.executeTransaction(new Realm.Transaction() {
                                            @Override
                                            public void execute(Realm realm) {
                                                // An empty group clears both family lists before the
                                                // upload.
                                                mainWife.getListFamilyMembersUID().clear();
                                                mainWife.getListFamilyName().clear();
                                                uploadPersonToFirebase(userUid);
                                            }
                                        });
                                    }
                                    startActivity(getChoice());
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.toast_activity_login_readfail), Toast.LENGTH_LONG).show();
                                }
                            });
                            updatePrizes();
                            updateTasks();
                        } else {
                            startActivity(getChoice());
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Toast.makeText(LoginActivity.this, getResources().getString(R.string.toast_activity_login_readfail), Toast.LENGTH_LONG).show();
                    }
                });
                break;
            }

            // The kid record is refreshed field by field on the managed object rather than
            // replaced with a new one.
            case CHOICE_KID: {
                RealmResults<Kid> resMainKid = realmLogin.where(Kid.class).equalTo("id", userUid).findAll();
                final Kid mainKid = resMainKid.get(0);
                myRefFirebase.child(STR_USERS).child(userUid).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if(dataSnapshot.hasChild(STR_KID)){
                            String jsonKid = dataSnapshot.child(STR_KID).getValue(String.class);
                            final KidFirebaseModel kidFromFirebase = gson.fromJson(jsonKid,KidFirebaseModel.class);


                            realmLogin.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {

                                    // These setters run inside the transaction because mainKid is
                                    // managed; each value comes from the Kid JSON.
                                    mainKid.setCoins(kidFromFirebase.getCoins());
                                    mainKid.setFatherUID(kidFromFirebase.getFatherUID());
                                    mainKid.setMotherUID(kidFromFirebase.getMotherUID());
                                    mainKid.setName(kidFromFirebase.getName());
                                    mainKid.setGroupID(kidFromFirebase.getGroupID());
                                    mainKid.setCompletedTutorial(kidFromFirebase.isCompletedTutorial());
                                    realm.copyToRealmOrUpdate(mainKid);
                                }
                            });
                            familyID = String.valueOf(mainKid.getGroupID());

                        }else{
                            // No Kid node in Firebase: the local record, parent UIDs included, is
                            // uploaded as JSON.
                            KidFirebaseModel fireKid = new KidFirebaseModel(mainKid.getId(),
                                    mainKid.getName(),
                                    mainKid.getCoins(),
                                    mainKid.getMotherUID(),
                                    mainKid.getFatherUID(),
                                    mainKid.getGroupID(),
                                    mainKid.getCompletedTutorial());

                            String jsonKid = gson.toJson(fireKid);
                            myRefFirebase.child(STR_USERS).child(userUid).child(STR_KID).setValue(jsonKid);
                            familyID = String.valueOf(mainKid.getGroupID());
                        }

                        if (!familyID.equals("0")) {
                            myRefFirebase.child(STR_GROUPS).child(familyID).child(STR_MEMBERS).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(final DataSnapshot dataSnapshot) {
                                    if (dataSnapshot.hasChildren()) {
                                        realmLogin.executeTransaction(new Realm.Transaction() {
                                            @Override
                                            public void execute(Realm realm) {

                                                // Parents are reset first, so a group with no member
                                                // named husband or wife leaves them null; if several
                                                // members match, the last one in the loop wins.
                                                mainKid.setFatherUID(null);
                                                mainKid.setMotherUID(null);


                                                for (DataSnapshot child : dataSnapshot.getChildren()) {
                                                    String json = child.getValue(String.class);
                                                    PersonFirebaseModel person = gson.fromJson(json, PersonFirebaseModel.class);
                                                    // Matches member names, ignoring case, against the
                                                    // Husband and Wife keys: a member named "HUSBAND"
                                                    // lowercases to "husband" and becomes the father.
                                                    if (person.getName().toLowerCase().equals(STR_HUSBAND.toLowerCase())) {
                                                        mainKid.setFatherUID(person.getId());
                                                    }
                                                    if (person.getName().toLowerCase().equals(STR_WIFE.toLowerCase())) {

                                                        mainKid.setMotherUID(person.getId());
                                                    }
                                                }

                                                // Uploads the kid with the parents just found; the
                                                // no-members branch below uploads it with both
                                                // parents null.
                                                uploadPersonToFirebase(userUid);

                                            }
                                        });
                                    } else {
                                        realmLogin.executeTransaction(new Realm.Transaction() {
                                            @Override
                                            public void execute(Realm realm) {
                                                mainKid.setFatherUID(null);
                                                mainKid.setMotherUID(null);
                                                uploadPersonToFirebase(userUid);
                                            }
                                        });
                                    }
                                    startActivity(getChoice());
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.toast_activity_login_readfail), Toast.LENGTH_LONG).show();
                                }
                            });
                            updatePrizes();
                            updateTasks();
                        } else {
                            startActivity(getChoice());
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Toast.makeText(LoginActivity.this, getResources().getString(R.string.toast_activity_login_readfail), Toast.LENGTH_LONG).show();
                    }
                });
                break;
            }
        }

    }

    /**
     * Mirrors Groups/<familyID>/Prize into Realm. With prizes present it diffs them against the
     * local ones; with none it deletes every local prize whose id is not 0. A cancelled read
     * changes nothing locally.
     */
    public void updatePrizes(){
        myRefFirebase.child(STR_GROUPS).child(familyID).child(STR_PRIZES).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
               if(dataSnapshot.hasChildren()){
                   // The "0" check sits inside both branches, so a group ID of "0" leaves local
                   // prizes untouched even after the read.
                   if(!familyID.equals("0")) {
                       List<PrizeFirebaseModel> listPrizeFirebase = new ArrayList<>();
                       PrizeFirebaseModel nPrize;
                       for (DataSnapshot child : dataSnapshot.getChildren()) {
                           String jsonPrize = child.getValue(String.class);
                           nPrize = gson.fromJson(jsonPrize, PrizeFirebaseModel.class);
                           listPrizeFirebase.add(nPrize);
                       }
                       updateRealmFromFirebasePrizes(listPrizeFirebase);
                   }
                }else{
                   if(!familyID.equals("0")) {
                       // The group has no prizes, so every local prize except those with id 0 is
                       // removed in one transaction.
                       final RealmResults<Prize> resPrize = realmLogin.where(Prize.class).findAll();
                       realmLogin.executeTransaction(new Realm.Transaction() {
                           @Override
                           public void execute(Realm realm) {
                               Prize prize;
                               // The results shrink with each deletion, so they are walked from the end.
                               for(int i = resPrize.size() - 1; i >= 0; i --){
                                   prize = resPrize.get(i);
                                   if (prize.getId() != 0) {
                                       prize.deleteFromRealm();
                                   }
                               }
                           }
                       });
                   }
               }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }


    /**
     * Mirrors Groups/<familyID>/tasks into Realm. Unlike prizes, an empty or missing node leaves
     * local tasks as they are, and no task id is exempt.
     */
    public void updateTasks(){
        myRefFirebase.child(STR_GROUPS).child(familyID).child(STR_TASKS).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.hasChildren()){
                    List<TaskFirebaseModel> listTaskFirebase = new ArrayList<>();
                    TaskFirebaseModel fireTask;
                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                        String json = child.getValue(String.class);
                        fireTask = gson.fromJson(json, TaskFirebaseModel.class);
                        listTaskFirebase.add(fireTask);
                    }
                    updateRealmFromFirebaseTasks(listTaskFirebase);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Two-way sync by list difference. Local prizes whose id is not 0 become PrizeFirebaseModel
     * objects, and removeAll compares them with the remote list through that class's equals. Local
     * entries with no equal remote entry are deleted; remote entries with no equal local entry are
     * inserted. Example: local A, B and remote B, C delete A and insert C.
     */
    public void updateRealmFromFirebasePrizes(List<PrizeFirebaseModel> listFirePrize) {
        RealmResults<Prize> rePrize = realmLogin.where(Prize.class).findAll();
        List<PrizeFirebaseModel> listRealmPrize = new ArrayList<>();

        PrizeFirebaseModel firePrize;
        Prize prize;
        for (int i = 0; i < rePrize.size(); i++) {
            prize = rePrize.get(i);
            // Prizes with id 0 are never converted, so they are neither matched nor deleted here.
            if(prize.getId() != 0) {
                firePrize = new PrizeFirebaseModel(prize.getId(),
                        prize.getTitle(),
                        prize.getCoins(),
                        prize.isBought(),
                        prize.getImage(),
                        prize.getImageID(),
                        prize.getPerson(),
                        prize.getCreator(),
                        prize.getAccept(),
                        prize.getBid());
                listRealmPrize.add(firePrize);
            }
        }


        List<PrizeFirebaseModel> removePrize = new ArrayList<>(listRealmPrize);
        removePrize.removeAll(listFirePrize);
        for (int i = 0; i < removePrize.size(); i++) {
            // The prize is queried again by id to get a managed object that can be deleted; each
            // deletion runs in its own transaction.
            RealmResults<Prize> prizeToRemove = realmLogin.where(Prize.class).equalTo("id", removePrize.get(i).getId()).findAll();
            final Prize prize1 = prizeToRemove.get(0);
            if (removePrize.size() != 0 && prize1.getId() != 0) {
                realmLogin.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        prize1.deleteFromRealm();
                    }
                });
            }
        }

        // Each new prize gets a temp file first; if creating one fails, the method returns and the
        // remaining new prizes are not stored.
        final List<PrizeFirebaseModel> newPrize = new ArrayList<>(listFirePrize);
        newPrize.removeAll(listRealmPrize);
        for (int i = 0; i< newPrize.size(); i++) {
            final int finalI = i;
            File file = null;
            try {
                file = File.createTempFile("images",".jpg");
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            final File localFile = file;
            // A non-zero imageID means the image is fetched from Storage at
            // Groups/<familyID>/<prizeId>/Image into the temp file.
            if(newPrize.get(finalI).getImageID() != 0) {
                // Reset to the root first; the field keeps the last path, and child() would
                // otherwise build on top of it.
                refFireStorage = refFireStorage.getRoot();
                refFireStorage = refFireStorage.child(STR_GROUPS).child(familyID).child(String.valueOf(newPrize.get(finalI).getId())).child("Image");
                // The download is asynchronous. onSuccess stores the local file path on the model;
                // onComplete runs on success and on failure, so the prize is stored either way,
                // with whatever image path the model holds when it runs.
                refFireStorage.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                        newPrize.get(finalI).setImage(localFile.getAbsolutePath());
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        e.printStackTrace();
                    }
                }).addOnCompleteListener(new OnCompleteListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<FileDownloadTask.TaskSnapshot> task) {
                        realmLogin.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                Prize prize = new Prize();
                                prize.setCoins(newPrize.get(finalI).getCoins());
                                prize.setPerson(newPrize.get(finalI).getPerson());
                                prize.setCreator(newPrize.get(finalI).getCreator());
                                prize.setId(newPrize.get(finalI).getId());
                                prize.setBought(newPrize.get(finalI).isBought());
                                prize.setTitle(newPrize.get(finalI).getTitle());
                                prize.setImageID(newPrize.get(finalI).getImageID());
                                prize.setImage(newPrize.get(finalI).getImage());
                                prize.setAccept(newPrize.get(finalI).getAccept());
                                prize.setBid(newPrize.get(finalI).getBid());
                                realm.copyToRealmOrUpdate(prize);
                            }
                        });
                    }
                });
            }else{
                // No image to download, so the file made for it is not needed.
                localFile.delete();
                // A prize without an image is stored at once, with no image path or imageID set.
                realmLogin.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        Prize prize = new Prize();
                        prize.setCoins(newPrize.get(finalI).getCoins());
                        prize.setPerson(newPrize.get(finalI).getPerson());
                        prize.setCreator(newPrize.get(finalI).getCreator());
                        prize.setId(newPrize.get(finalI).getId());
                        prize.setBought(newPrize.get(finalI).isBought());
                        prize.setTitle(newPrize.get(finalI).getTitle());
                        prize.setAccept(newPrize.get(finalI).getAccept());
                        prize.setBid(newPrize.get(finalI).getBid());
                        realm.copyToRealmOrUpdate(prize);

                    }
                });
            }
        }
    }

    /**
     * Same list-difference sync as for prizes, with TaskFirebaseModel.equals deciding matches and
     * no id exempt. Example: local T1, T2 and remote T2, T3 delete T1 and insert T3.
     */
    public void updateRealmFromFirebaseTasks(List<TaskFirebaseModel> listaFireTask){
        RealmResults<com.bravilin.wifecoins.models.Realm.Task> reTask = realmLogin.where(com.bravilin.wifecoins.models.Realm.Task.class).findAll();
        List<TaskFirebaseModel> listFromRealm = new ArrayList<>();
        for(int i = 0; i < reTask.size(); i++){
            com.bravilin.wifecoins.models.Realm.Task task = reTask.get(i);
            TaskFirebaseModel fireTask = new TaskFirebaseModel(task.getId(),
                    task.getTitle(),
                    task.getCoins(),
                    task.isDone(),
                    task.getPerson(),
                    task.getCreator(),
                    task.getDate());
            listFromRealm.add(fireTask);
        }

        List<TaskFirebaseModel> removeTasks = new ArrayList<>(listFromRealm);
        removeTasks.removeAll(listaFireTask);
        for(int i = 0; i < removeTasks.size(); i++){
            // The task is queried again by id to get a managed object for deletion.
            RealmResults<com.bravilin.wifecoins.models.Realm.Task> resTask = realmLogin.where(com.bravilin.wifecoins.models.Realm.Task.class).equalTo("id",removeTasks.get(i).getId()).findAll();
            final com.bravilin.wifecoins.models.Realm.Task task = resTask.get(0);
            realmLogin.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    task.deleteFromRealm();
                }
            });
        }
        // Each new task is built as a detached object and stored in its own transaction.
        final List<TaskFirebaseModel> newTasks = new ArrayList<>(listaFireTask);
        newTasks.removeAll(listFromRealm);
        for(int i = 0; i < newTasks.size(); i++){
            final int finalI = i;
            realmLogin.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    com.bravilin.wifecoins.models.Realm.Task task = new com.bravilin.wifecoins.models.Realm.Task();
                    task.setCoins(newTasks.get(finalI).getCoins());
                    task.setCreator(newTasks.get(finalI).getCreator());
                    task.setId(newTasks.get(finalI).getId());
                    task.setTitle(newTasks.get(finalI).getTitle());
                    task.setDone(newTasks.get(finalI).isDone());
                    task.setPerson(newTasks.get(finalI).getPerson());
                    task.setDate(newTasks.get(finalI).getDate());
                    realm.copyToRealmOrUpdate(task);
                }
            });
        }
    }

    /**
     * Reads the current role's local record by UID and overwrites Users/<uid>/<role> with its
     * JSON; the record must exist, since get(0) is taken. A choice other than the three codes
     * writes nothing.
     */
    public void uploadPersonToFirebase(String userUid){
        // A local Gson shadows the field; both are built with new Gson().
        Gson gson = new Gson();
        if(choice.equals(CHOICE_HUSBAND)){
            RealmResults<Husband> reHusband = realmLogin.where(Husband.class).equalTo("id",userUid).findAll();
            Husband husbandFromRealm = reHusband.get(0);

            List<String> listFamilyMemberUID = new ArrayList<>();
            List<String> listFamilyName = new ArrayList<>();

            // Realm lists of RealmString are flattened to plain string lists, the form the
            // Firebase model holds.
            for(int i = 0; i < husbandFromRealm.getListFamilyMembersUID().size(); i++){
                listFamilyMemberUID.add(husbandFromRealm.getSingleFamilyMemberUID(i));
            }

            for(int i = 0; i < husbandFromRealm.getListFamilyName().size(); i++){
                listFamilyName.add(husbandFromRealm.getSingleFamilyName(i));
            }

            HusbandFirebaseModel fireHusband = new HusbandFirebaseModel(husbandFromRealm.getId(),
                    husbandFromRealm.getCoins(),
                    husbandFromRealm.getEmail(),
                    husbandFromRealm.getGroupID(),
                    husbandFromRealm.getCompletedTutorial());
            fireHusband.setListFamilyMembersUID(listFamilyMemberUID);
            fireHusband.setListFamilyName(listFamilyName);

            String jsonHusband = gson.toJson(fireHusband);
            myRefFirebase.child(STR_USERS).child(userUid).child(STR_HUSBAND).setValue(jsonHusband);
        }else if(choice.equals(CHOICE_WIFE)){
            // The wife is uploaded the same way, with the flattened lists passed through the
            // constructor.
            RealmResults<Wife> reWife = realmLogin.where(Wife.class).equalTo("id",userUid).findAll();
            Wife wifeFromRealm = reWife.get(0);

            List<String> listfamilyMemebersUID= new ArrayList<>();
            List<String> listFamilyName = new ArrayList<>();

            for(int i = 0; i < wifeFromRealm.getListFamilyMembersUID().size(); i++){
                listfamilyMemebersUID.add(wifeFromRealm.getSingleFamilyMemberUID(i));
            }

            for(int i = 0; i < wifeFromRealm.getListFamilyName().size(); i++){
                listFamilyName.add(wifeFromRealm.getSingleFamilyName(i));
            }


            WifeFirebaseModel fireWife = new WifeFirebaseModel(wifeFromRealm.getId(),
                    wifeFromRealm.getEmail(),
                    wifeFromRealm.getCoins(),
                    listfamilyMemebersUID,
                    listFamilyName,
                    wifeFromRealm.getGroupID(),
                    wifeFromRealm.getCompletedTutorial());

            String jsonWife = gson.toJson(fireWife);
            myRefFirebase.child(STR_USERS).child(userUid).child(STR_WIFE).setValue(jsonWife);
        }else if(choice.equals(CHOICE_KID)){

            // A kid has no family lists, so its scalar fields and parent UIDs are uploaded
            // directly.
            RealmResults<Kid> reKid = realmLogin.where(Kid.class).equalTo("id",userUid).findAll();
            Kid kidFromRealm = reKid.get(0);


            KidFirebaseModel fireKid = new KidFirebaseModel(kidFromRealm.getId(),
                    kidFromRealm.getName(),
                    kidFromRealm.getCoins(),
                    kidFromRealm.getMotherUID(),
                    kidFromRealm.getFatherUID(),
                    kidFromRealm.getGroupID(),
                    kidFromRealm.getCompletedTutorial());

            String jsonKid = gson.toJson(fireKid);
            myRefFirebase.child(STR_USERS).child(userUid).child(STR_KID).setValue(jsonKid);
        }
    }

}
