/*
 * Shows the prize lists of one signed-in family member and keeps a local Realm copy in step with
 * Firebase Realtime Database and Firebase Storage. The member's role comes from the "choice" extra
 * as "0", "1" or "2" (husband, wife or kid). onCreate loads that person's Realm record, then
 * registers keyed lasting listeners on the user's own node, the group's member list, the group's
 * prizes and the coin count; these callbacks rewrite Realm and call the upload and sync methods
 * below. familyID and familyIdOld are shared across those callbacks, and a group id of "0" means
 * the user is in no group. Menus, the drawer, the dialogs and the fragments call back into the
 * activity for prizes, membership, account changes and picking prize images.
 */
package com.bravilin.wifecoins.PrizeList;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.google.gson.Gson;
import com.kbeanie.imagechooser.api.ChosenFile;
import com.kbeanie.imagechooser.api.FileChooserListener;
import com.kbeanie.imagechooser.api.FileChooserManager;
import com.kbeanie.imagechooser.exceptions.ChooserException;
import com.bravilin.wifecoins.AuthFirebase_NewUser.ChooseRoleActivity;
import com.bravilin.wifecoins.AuthFirebase_NewUser.LoginActivity;
import com.bravilin.wifecoins.General_Dialogs.DialogChangeEmail;
import com.bravilin.wifecoins.General_Dialogs.DialogChangePassword;
import com.bravilin.wifecoins.General_Dialogs.DialogRemoveUserFromGroup;
import com.bravilin.wifecoins.PortraitAppCompatActivity;
import com.bravilin.wifecoins.ValueListeners;
import com.bravilin.wifecoins.PrizeList.dialogs.DialogAddFamily_Prize;
import com.bravilin.wifecoins.PrizeList.dialogs.DialogAddPrize;
import com.bravilin.wifecoins.PrizeList.dialogs.DialogEditPrize;
import com.bravilin.wifecoins.PrizeList.fragments.FragmentPrize;
import com.bravilin.wifecoins.R;
import com.bravilin.wifecoins.TaskList.ListOfTasksActivity;
import com.bravilin.wifecoins.adapters.PrizeViewPagerAdapter;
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

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tourguide.tourguide.ChainTourGuide;
import tourguide.tourguide.Overlay;
import tourguide.tourguide.Sequence;
import tourguide.tourguide.ToolTip;
import tourguide.tourguide.TourGuide;

/**
 * Serves as the listener for several dialogs and for the prize fragments: it receives add-member,
 * change-email, change-password and remove-member results and permission requests for prize
 * images. It relies on realmPrize, choice and familyID being set in onCreate before any of those
 * callbacks can run.
 */
public class ListOfPrizesActivity extends PortraitAppCompatActivity implements FileChooserListener, DialogAddFamily_Prize.OnCompleteListener, DialogChangeEmail.OnCompleteListener, DialogChangePassword.OnCompleteListener, DialogRemoveUserFromGroup.OnCompleteListener, FragmentPrize.OnSetImageListener {

    private final static String TAG = ListOfPrizesActivity.class.getSimpleName();
    //Strings - const
    private static final String CHOICE_HUSBAND = "0";
    /**
     * The three role codes are compared with the "choice" extra by every role-dependent branch. A
     * choice matching none of them skips each role branch, so no person record is loaded.
     */
    private static final String CHOICE_WIFE = "1";
    private static final String CHOICE_KID = "2";
    /**
     * Realtime Database layout used here: Users/<uid>/<Husband|Wife|Kid> holds the person as a
     * JSON string, and Groups/<familyID>/Members and Groups/<familyID>/Prize hold the group's
     * members and prizes, each child also a JSON string.
     */
    private static final String STR_USERS = "Users";
    private static final String STR_GROUPS = "Groups";
    private static final String STR_MEMBERS = "Members";
    private static final String STR_TASKS = "tasks";
    //Strings
    private static final String STR_HUSBAND = "Husband";
    private static final String STR_WIFE = "Wife";
    private static final String STR_KID = "Kid";
    /**
     * Root node that maps each account email, with every '.' replaced by ',' because Realtime
     * Database keys may not contain '.', to the account's uid.
     */
    private static final String STR_EMAILTOUID = "emailToUID";
    /**
     * Child name of the group node that holds the prizes, keyed by prize id.
     */
    private static final String STR_PRIZES = "Prize";

    //Int
    int quantityOfCoins;

    //Realm
    private Realm realmPrize;

    //Realm Classes
    private Husband mainHusband;
    /**
     * Only the field matching choice is loaded in onCreate; the other two stay null, so any code
     * touching them must run under the same role check.
     */
    private Wife mainWife;
    private Kid mainKid;
    //Others
    private RealmString realmString;

    // Layout widgets
    private PrizeViewPagerAdapter pagerAdapter;
    /**
     * The pager, tab layout and adapter are rebuilt together in onCompleteRemoveMember, so these
     * fields must stay in sync with one another.
     */
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Coin label kept up to date by the "coins" listener; runTutorial also anchors a tooltip to
     * it.
     */
    private TextView textViewWifeCoins;
    private RecyclerView recyclerView;

    //Dialogs
    private DialogAddPrize mDialogAddPrize;
    private DialogEditPrize mDialogEditPrize;
    private UpdateListenerStateFragmentPrize mListener;

    //String
    private String choice;
    /**
     * String form of the person's group id; "0" means no group. It is reassigned by the user-node
     * listener, and the member, prize and image paths are built from its value at the time each is
     * built.
     */
    private String familyID;
    /**
     * Group id seen before the latest user-node event. Only a move from "0" to another id triggers
     * the full upload, after which it is updated to the new id.
     */
    private String familyIdOld;
    private String message_add;
    private String message_coins;
    private String message_goto;
    /**
     * Prize id saved by onAskPermission and read back in onActivityResult to know which prize the
     * picked image belongs to.
     */
    private long id;


    //Firebase keys
    private FirebaseAuth auth;
    /**
     * Sends the user to LoginActivity when the auth state loses its user; it is attached in
     * onStart and detached in onStop.
     */
    private FirebaseAuth.AuthStateListener authListener;
    /**
     * Captured once in onCreate, and getUid() is called on it directly, so the activity must only
     * be started while a user is signed in.
     */
    private FirebaseUser user;
    //Firebases
    private FirebaseDatabase mfireDatabase;
    /**
     * Root of the Realtime Database; every path here is built from it with child().
     */
    private DatabaseReference refFireDatabase;
    private FirebaseStorage mfireStorage;
    /**
     * Storage reference that is reassigned to a prize's image path when used, so each use resets
     * it to the root first.
     */
    private StorageReference refFireStorage;
    // The lasting listeners: repeated syncs keep one of each, and onDestroy removes them all.
    private final ValueListeners listeners = new ValueListeners();

    private boolean delete;
    //Bool tutorial
    private boolean completeTutorial;
    //Tutorial states
    private static final boolean TUTORIAL_INCOMPLETE = false;
    private static final boolean TUTORIAL_COMPLETE = true;

    //Const int
    private static final int CHANGE_PASSWORD = 1;
    private static final int CHANGE_EMAIL = 0;
    private static final int ADD_MEMBER = 2;
    private static final int SIGN_OUT = 3;

    /**
     * Shared parser for the JSON strings stored in the database nodes; the listeners use it from
     * their callbacks.
     */
    private Gson gson;
    private TourGuide mTutorialHandler1;
    private TourGuide nTutorialHandler2;
    private Button btnGoToTasks;
    /**
     * Add button taken from the first menu item's action view in onCreateOptionsMenu. The tutorial
     * anchors to it, so runTutorial can only run after the menu is built.
     */
    private ImageView btnMenuAdd;
    private Menu menu;

    //Navigation Drawer
    private ListView mDrawerList;
    private DrawerLayout mDrawerLayout;
    private NavigationView navigationView;
    private ActionBarDrawerToggle mDrawerToggle;

    //Choose Image
    private FileChooserManager fileChooserManager;
    Integer REQUEST_CAMERA = 1, SELECT_FILE = 0;

    //Permission
    private SharedPreferences permissionStatus;
    /**
     * Request code for the storage permission. It is matched in onRequestPermissionsResult, and
     * the permissionStatus preferences record under the permission name that it has been asked for
     * once already.
     */
    private static final int WRITE_EXTERNAL_STORAGE_PERMISSION_CONSTANT = 100;
    /**
     * Request code used when opening the app's system settings page for the storage permission.
     */
    private static final int REQUEST_PRESMISSION_SETTING = 101;
    /**
     * Set to true when the user is sent to the settings screen from the permission dialog.
     */
    private boolean sentToSettings;

    /**
     * Setup order matters: the drawer and Realm come first, then choice and the Firebase handles,
     * then the role's person record, since the listeners and initViewPager read mainHusband,
     * mainWife or mainKid. The placeholder prize is written last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_prize_main_view);

        //making Action bar
        Toolbar prizeToolbar = findViewById(R.id.actionbar_prize);
        prizeToolbar.setTitle(getString(R.string.app_prize));
        // Installing the toolbar as the support action bar is what makes getSupportActionBar()
        // non-null below.
        setSupportActionBar(prizeToolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.show();

        //Navigation Drawer
        mDrawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);

        //Navigation Drawer
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_opem, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View v) {
                super.onDrawerClosed(v);
            }

            @Override
            public void onDrawerOpened(View v) {
                super.onDrawerOpened(v);
            }
        };
        // Registering the toggle lets it animate the home icon as the drawer slides; onPostCreate
        // and onConfigurationChanged keep it in sync.
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Showing the home button gives the drawer toggle an icon to handle, and
        // onOptionsItemSelected passes taps on it to the toggle.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Navigation items are bound now; the kid branch below hides the member items afterward.
        setUpNavigationView();

        //defaultRealm
        Realm.setDefaultConfiguration(ChooseRoleActivity.configRealm);
        //getting realm instance
        realmPrize = Realm.getInstance(ChooseRoleActivity.configRealm);
        // Not read in the shown methods; the lists built below use fresh RealmString objects.
        realmString = new RealmString();

        //getting user choice
        choice = getIntent().getExtras().getString("choice");

        //Checking the permission
        permissionStatus = getSharedPreferences("permissionStatus", MODE_PRIVATE);

        // Getting a Gson instance
        gson = new Gson();

        //Initializing firebases
        mfireDatabase = FirebaseDatabase.getInstance();
        // All database paths in this class start from this root reference.
        refFireDatabase = mfireDatabase.getReference();
        mfireStorage = FirebaseStorage.getInstance();
        // Root storage reference; image uploads and downloads go to
        // Groups/<familyID>/<prizeId>/Image under it.
        refFireStorage = mfireStorage.getReference();
        auth = FirebaseAuth.getInstance();
        // The same user is used by every listener below for its uid, so a sign-out while the
        // screen is open is handled only through authListener.
        user = FirebaseAuth.getInstance().getCurrentUser();
        //Checking if still authenticated if not will change activity to Login
        authListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                // The callback's own user shadows the field so that it sees the current auth state
                // and not the one captured in onCreate.
                FirebaseUser user = firebaseAuth.getCurrentUser();
                // Only a null user leads to the login screen; finishing here keeps this screen out
                // of the back stack.
                if (user == null) {
                    startActivity(new Intent(ListOfPrizesActivity.this, LoginActivity.class));
                    finish();
                }
            }
        };

        // Husband branch. Its sync listeners mirror the wife branch, differing only in how the
        // parsed record is copied to Realm.
        if (choice.equals(CHOICE_HUSBAND)) {
            // get(0) needs a Husband row with the signed-in uid already in Realm; with none, it
            // throws before any listener is registered.
            mainHusband = realmPrize.where(Husband.class).equalTo("id", user.getUid()).findAll().get(0);
            familyIdOld = String.valueOf(mainHusband.getGroupID());
            familyID = String.valueOf(mainHusband.getGroupID());
            // Read once here; onCreateOptionsMenu uses it to decide whether to start the tutorial.
            completeTutorial = mainHusband.getCompletedTutorial();

            //Finds who is linked to the husband
            listeners.listen("user", refFireDatabase.child(STR_USERS).child(user.getUid()), new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // When the server has a Husband record, the server copy wins and overwrites
                    // the local row; otherwise the local row is pushed up in the else branch.
                    if (dataSnapshot.hasChild(STR_HUSBAND)) {
                        String jsonHusband = dataSnapshot.child(STR_HUSBAND).getValue(String.class);
                        final RealmList<RealmString> listFamilyNametoRealm = new RealmList<>();
                        final RealmList<RealmString> listFamilyMembersUIDtoRealm = new RealmList<>();
                        // The stored value is a JSON string, not a structured node, so Gson turns
                        // it into the model.
                        HusbandFirebaseModel husbandFromFirebase = gson.fromJson(jsonHusband, HusbandFirebaseModel.class);
                        final Husband husbandToRealm = new Husband();

                        // Both lists must be present for either to be copied. If only one is
                        // non-null, that one is still set below, but as an empty list: for
                        // example, UIDs ["a"] with names null gives an empty UID list in Realm.
                        if (husbandFromFirebase.getListFamilyMembersUID() != null && husbandFromFirebase.getListFamilyName() != null) {
                            //getting the realm list from json
                            for (int i = 0; i < husbandFromFirebase.getListFamilyMembersUID().size(); i++) {
                                RealmString nRealmString = new RealmString();
                                nRealmString.setString(husbandFromFirebase.getListFamilyMembersUID().get(i));
                                listFamilyMembersUIDtoRealm.add(nRealmString);
                            }
                            for (int i = 0; i < husbandFromFirebase.getListFamilyName().size(); i++) {
                                RealmString nRealmString = new RealmString();
                                nRealmString.setString(husbandFromFirebase.getListFamilyName().get(i));
                                listFamilyNametoRealm.add(nRealmString);
                            }
                        }

                        //Adding the info from firebase to the realm
                        husbandToRealm.setEmail(husbandFromFirebase.getEmail());
                        husbandToRealm.setId(husbandFromFirebase.getId());
                        husbandToRealm.setCoins(husbandFromFirebase.getCoins());
                        husbandToRealm.setGroupID(husbandFromFirebase.getGroupID());
                        husbandToRealm.setCompletedTutorial(husbandFromFirebase.isCompletedTutorial());

                        //Setting the list into the realm
                        if (husbandFromFirebase.getListFamilyMembersUID() != null) {
                            // A missing list on the server is stored as null locally, where the
                            // wife branch leaves it unset.
                            husbandToRealm.setListFamilyMembersUID(listFamilyMembersUIDtoRealm);
                        } else {
                            husbandToRealm.setListFamilyMembersUID(null);
                        }
                        if (husbandFromFirebase.getListFamilyName() != null) {
                            husbandToRealm.setListFamilyName(listFamilyNametoRealm);
                        } else {
                            husbandToRealm.setListFamilyName(null);
                        }

                        //Update the realm and copy the firebase json that was saved
                        realmPrize.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                realm.copyToRealmOrUpdate(husbandToRealm);
                            }
                        });

                        // mainHusband is a managed Realm object, so after the transaction it
                        // already reads the group id just written from the server.
                        familyID = String.valueOf(mainHusband.getGroupID());
                        // Example: familyIdOld "0" and a server groupID of 42 give familyID "42",
                        // so every prize is uploaded to Groups/42/Prize and familyIdOld becomes
                        // "42"; the next event with 42 takes the second branch and starts the
                        // prize sync. A server group id of "0" does neither.
                        if (!familyID.equals("0") && familyIdOld.equals("0")) {
                            uploadAllPrizesAndPersonToFirebase();
                            familyIdOld = String.valueOf(mainHusband.getGroupID());
                        } else if (!familyID.equals("0") && !familyIdOld.equals("0")) {
                            updatePrizes();
                        }
                    } else {
                        //Set the relatives and husband to the firebase
                        List<String> listFamilyMemberUID = new ArrayList<>();
                        List<String> listFamilyName = new ArrayList<>();

                        //updates the firebase
                        for (int i = 0; i < mainHusband.getListFamilyMembersUID().size(); i++) {
                            listFamilyMemberUID.add(mainHusband.getSingleFamilyMemberUID(i));
                        }

                        for (int i = 0; i < mainHusband.getListFamilyName().size(); i++) {
                            listFamilyName.add(mainHusband.getSingleFamilyName(i));

                        }
                        HusbandFirebaseModel fireHusband = new HusbandFirebaseModel(mainHusband.getId(), mainHusband.getCoins(), mainHusband.getEmail(), mainHusband.getGroupID(), mainHusband.getCompletedTutorial());
                        fireHusband.setListFamilyMembersUID(listFamilyMemberUID);
                        fireHusband.setListFamilyName(listFamilyName);
                        String jsonHusband = gson.toJson(fireHusband);

                        //Sets the value in the firebase
                        refFireDatabase.child(STR_USERS).child(user.getUid()).child(STR_HUSBAND).setValue(jsonHusband);
                    }
                    //Updates the Relativs in the realm
                    listeners.listen("members", refFireDatabase.child(STR_GROUPS).child(familyID).child(STR_MEMBERS), new ValueEventListener() {
                        @Override
                        public void onDataChange(final DataSnapshot dataSnapshot) {
                            // A non-empty member list rebuilds the relatives lists from scratch;
                            // an empty one only clears them.
                            if (dataSnapshot.hasChildren()) {
                                realmPrize.executeTransaction(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        //clears the relatives
                                        while (mainHusband.getListFamilyMembersUID().size() > 0) {
                                            mainHusband.getListFamilyMembersUID().remove(0);
                                            if (mainHusband.getListFamilyName().size() > 0) {
                                                mainHusband.getListFamilyName().remove(0);
                                            }
                                        }
                                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                                            String json = child.getValue(String.class);
                                            PersonFirebaseModel person = gson.fromJson(json, PersonFirebaseModel.class);
                                            // The signed-in user's own member entry is skipped so
                                            // that only relatives are listed.
                                            if (!person.getId().equals(user.getUid())) {
                                                //Checks to see if the realm list already contains the item
                                                if (!mainHusband.containsListFamilyMembersUID(person.getId())) {
                                                    final RealmString restrId = new RealmString();
                                                    restrId.setString(person.getId());
                                                    mainHusband.setSingleFamilyMemberUID(restrId);
                                                }
                                                if (!mainHusband.containsListFamilyName(person.getName())) {
                                                    final RealmString restrName = new RealmString();
                                                    restrName.setString(person.getName());
                                                    mainHusband.setSingleFamilyName(restrName);
                                                }
                                            }
                                        }
                                    }
                                });
                            } else {
                                // No members under the group: both relative lists are emptied,
                                // which leaves goToTasks asking for a relative.
                                realmPrize.executeTransaction(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        //clears the relatives
                                        while (mainHusband.getListFamilyMembersUID().size() > 0) {
                                            mainHusband.getListFamilyMembersUID().remove(0);
                                            if (mainHusband.getListFamilyName().size() > 0) {
                                                mainHusband.getListFamilyName().remove(0);
                                            }
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        } else if (choice.equals(CHOICE_WIFE)) {
            // get(0) needs a Wife row with the signed-in uid already in Realm; with none, it
            // throws.
            mainWife = realmPrize.where(Wife.class).equalTo("id", user.getUid()).findAll().get(0);
            familyIdOld = String.valueOf(mainWife.getGroupID());
            familyID = String.valueOf(mainWife.getGroupID());
            completeTutorial = mainWife.getCompletedTutorial();

            listeners.listen("user", refFireDatabase.child(STR_USERS).child(user.getUid()), new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Same server-wins rule as the husband branch, but here the parsing happens
                    // inside the Realm transaction.
                    if (dataSnapshot.hasChild(STR_WIFE)) {
                        realmPrize.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                final RealmList<RealmString> listFamilyNametoRealm = new RealmList<>();
                                final RealmList<RealmString> listFamilyMembersUIDtoRealm = new RealmList<>();
                                String jsonWife = dataSnapshot.child(STR_WIFE).getValue(String.class);
                                WifeFirebaseModel wifeFromFirebase = gson.fromJson(jsonWife, WifeFirebaseModel.class);
                                final Wife wifeToRealm = new Wife();

                                // As in the husband branch, both lists must be present for either
                                // to be filled.
                                if (wifeFromFirebase.getListFamilyMembersUID() != null && wifeFromFirebase.getListFamilyName() != null) {
                                    for (int i = 0; i < wifeFromFirebase.getListFamilyMembersUID().size(); i++) {
                                        RealmString nRealmString = new RealmString();
                                        nRealmString.setString(wifeFromFirebase.getListFamilyMembersUID().get(i));
                                        listFamilyMembersUIDtoRealm.add(nRealmString);
                                    }
                                    for (int i = 0; i < wifeFromFirebase.getListFamilyName().size(); i++) {
                                        RealmString nRealmString = new RealmString();
                                        nRealmString.setString(wifeFromFirebase.getListFamilyName().get(i));
                                        listFamilyNametoRealm.add(nRealmString);
                                    }
                                }

                                //Adding the info from firebase to the realm
                                wifeToRealm.setId(user.getUid());
                                wifeToRealm.setEmail(wifeFromFirebase.getEmail());
                                wifeToRealm.setCoins(wifeFromFirebase.getCoins());
                                wifeToRealm.setGroupID(wifeFromFirebase.getGroupID());
                                wifeToRealm.setCompletedTutorial(wifeFromFirebase.isCompletedTutorial());

                                // A missing list on the server is left unset on the new object,
                                // where the husband branch sets it to null.
                                if (wifeFromFirebase.getListFamilyMembersUID() != null) {
                                    wifeToRealm.setListFamilyMembersUID(listFamilyMembersUIDtoRealm);
                                }
                                if (wifeFromFirebase.getListFamilyName() != null) {
                                    wifeToRealm.setListFamilyName(listFamilyNametoRealm);
                                }
                                // Sets the managed record's group id in the same transaction, so
                                // familyID below reads the server value.
                                mainWife.setGroupID(wifeFromFirebase.getGroupID());
                                realm.copyToRealmOrUpdate(wifeToRealm);
                            }
                        });
                        // Same "0"-to-group transition rule as the husband branch: upload
                        // everything once, then sync prizes on later events.
                        familyID = String.valueOf(mainWife.getGroupID());
                        if (!familyID.equals("0") && familyIdOld.equals("0")) {
                            uploadAllPrizesAndPersonToFirebase();
                            familyIdOld = String.valueOf(mainWife.getGroupID());
                        } else if (!familyID.equals("0") && !familyIdOld.equals("0")) {
                            updatePrizes();
                        }
                    } else {
                        //Set the relatives and wife to the firebase
                        List<String> listfamilyMemebersUID = new ArrayList<>();
                        List<String> listFamilyName = new ArrayList<>();

                        for (int i = 0; i < mainWife.getListFamilyMembersUID().size(); i++) {
                            listfamilyMemebersUID.add(mainWife.getSingleFamilyMemberUID(i));
                        }

                        for (int i = 0; i < mainWife.getListFamilyName().size(); i++) {
                            listFamilyName.add(mainWife.getSingleFamilyName(i));
                        }
                        WifeFirebaseModel fireWife = new WifeFirebaseModel(mainWife.getId(), mainWife.getEmail(), mainWife.getCoins(), listfamilyMemebersUID, listFamilyName, mainWife.getGroupID(), mainWife.getCompletedTutorial());
                        String jsonWife = gson.toJson(fireWife);
                        refFireDatabase.child(STR_USERS).child(user.getUid()).child(STR_WIFE).setValue(jsonWife);
                    }
                    //Updates the Relativs in the realm
                    listeners.listen("members", refFireDatabase.child(STR_GROUPS).child(familyID).child(STR_MEMBERS), new ValueEventListener() {
                        @Override
                        public void onDataChange(final DataSnapshot dataSnapshot) {
                            if (dataSnapshot.hasChildren()) {
                                realmPrize.executeTransaction(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        //clears the relatives
                                        while (mainWife.getListFamilyMembersUID().size() > 0) {
                                            mainWife.getListFamilyMembersUID().remove(0);
                                            if (mainWife.getListFamilyName().size() > 0) {
                                                mainWife.getListFamilyName().remove(0);
                                            }
                                        }
                                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                                            String json = child.getValue(String.class);
                                            PersonFirebaseModel person = gson.fromJson(json, PersonFirebaseModel.class);
                                            // Entries with the signed-in uid are skipped.
                                            if (!person.getId().equals(user.getUid())) {
                                                //Checks to see if the realm list already contains the item
                                                if (!mainWife.containsListFamilyMembersUID(person.getId())) {
                                                    final RealmString restrId = new RealmString();
                                                    restrId.setString(person.getId());
                                                    mainWife.setSingleFamilyMemberUID(restrId);
                                                }
                                                if (!mainWife.containsListFamilyName(person.getName())) {
                                                    final RealmString restrName = new RealmString();
                                                    restrName.setString(person.getName());
                                                    mainWife.setSingleFamilyName(restrName);
                                                }
                                            }
                                        }
                                    }
                                });
                            } else {
                                // An empty member list clears both relative lists.
                                realmPrize.executeTransaction(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        //clears the relatives
                                        while (mainWife.getListFamilyMembersUID().size() > 0) {
                                            mainWife.getListFamilyMembersUID().remove(0);
                                            if (mainWife.getListFamilyName().size() > 0) {
                                                mainWife.getListFamilyName().remove(0);
                                            }
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

        } else if (choice.equals(CHOICE_KID)) {
            // Kids cannot add or remove members, so both drawer items are hidden before anything
            // else runs.
            Menu nav_Menu = navigationView.getMenu();
            nav_Menu.findItem(R.id.menu_action_remove_member).setVisible(false);
            nav_Menu.findItem(R.id.menu_action_add_member).setVisible(false);

            // get(0) needs a Kid row with the signed-in uid already in Realm; with none, it
            // throws.
            mainKid = realmPrize.where(Kid.class).equalTo("id", user.getUid()).findAll().get(0);
            familyIdOld = String.valueOf(mainKid.getGroupID());
            familyID = String.valueOf(mainKid.getGroupID());
            completeTutorial = mainKid.getCompletedTutorial();

            listeners.listen("user", refFireDatabase.child(STR_USERS).child(user.getUid()), new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // The server fields are written straight onto the managed mainKid, so the
                    // later copyToRealmOrUpdate stores the same object again.
                    if (dataSnapshot.hasChild(STR_KID)) {
                        // Parsed outside the transaction and read inside it.
                        String jsonKid = dataSnapshot.child(STR_KID).getValue(String.class);
                        KidFirebaseModel kidFromFirebase = gson.fromJson(jsonKid, KidFirebaseModel.class);
                        realmPrize.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                //Adding the info from firebase to the realm
                                mainKid.setCoins(kidFromFirebase.getCoins());
                                mainKid.setFatherUID(kidFromFirebase.getFatherUID());
                                mainKid.setMotherUID(kidFromFirebase.getMotherUID());
                                mainKid.setName(kidFromFirebase.getName());
                                mainKid.setGroupID(kidFromFirebase.getGroupID());
                                mainKid.setCompletedTutorial(kidFromFirebase.isCompletedTutorial());
                                realm.copyToRealmOrUpdate(mainKid);
                            }
                        });
                        // Same "0"-to-group transition rule as the adult branches.
                        familyID = String.valueOf(mainKid.getGroupID());
                        if (!familyID.equals("0") && familyIdOld.equals("0")) {
                            uploadAllPrizesAndPersonToFirebase();
                            familyIdOld = String.valueOf(mainKid.getGroupID());
                        } else if (!familyID.equals("0") && !familyIdOld.equals("0")) {
                            updatePrizes();
                        }
                    } else {
                        // No Kid record on the server: the local one is pushed, including its
                        // parent uids.
                        KidFirebaseModel fireKid = new KidFirebaseModel(mainKid.getId(), mainKid.getName(), mainKid.getCoins(), mainKid.getMotherUID(), mainKid.getFatherUID(), mainKid.getGroupID(), mainKid.getCompletedTutorial());
                        String jsonKid = gson.toJson(fireKid);
                        refFireDatabase.child(STR_USERS).child(user.getUid()).child(STR_KID).setValue(jsonKid);
                    }
                    //Updates the Relativs in the realm
                    listeners.listen("members", refFireDatabase.child(STR_GROUPS).child(familyID).child(STR_MEMBERS), new ValueEventListener() {
                        @Override
                        public void onDataChange(final DataSnapshot dataSnapshot) {
                            if (dataSnapshot.hasChildren()) {
                                realmPrize.executeTransaction(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        // Both parents are cleared first, so a parent missing from
                                        // the member list ends up null.
                                        mainKid.setFatherUID(null);
                                        mainKid.setMotherUID(null);
                                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                                            String json = child.getValue(String.class);
                                            PersonFirebaseModel person = gson.fromJson(json, PersonFirebaseModel.class);
                                            // Names are matched against "husband" and "wife"
                                            // ignoring case; if two members match the same name,
                                            // the one read later sets the uid.
                                            if (person.getName().toLowerCase().equals(STR_HUSBAND.toLowerCase())) {
                                                mainKid.setFatherUID(person.getId());
                                            }
                                            if (person.getName().toLowerCase().equals(STR_WIFE.toLowerCase())) {
                                                mainKid.setMotherUID(person.getId());
                                            }
                                        }
                                    }
                                });
                            } else {
                                // A group with no members leaves the kid with no parents set.
                                realmPrize.executeTransaction(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        mainKid.setFatherUID(null);
                                        mainKid.setMotherUID(null);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }

        // Getting references to the widgets
        viewPager = findViewById(R.id.viewpager_container_prize);

        // setting up the adapter
        pagerAdapter = initViewPager(viewPager);

        // The adapter is built from the Realm relatives as they stand now; later member changes
        // reach the tabs only through a rebuild.
        viewPager.setAdapter(pagerAdapter);

        // Give the TabLayout the ViewPager
        tabLayout = findViewById(R.id.tabs_prize);
        // A kid has a single tab, which is centered.
        if (choice.equals(CHOICE_KID)) {
            tabLayout.setTabGravity(Gravity.CENTER);
        }
        // Creates one tab per adapter page, titled with the page title given to addFrag.
        tabLayout.setupWithViewPager(viewPager);

        // Registered once, with familyID as read from Realm at creation; a later group change
        // reaches the prizes only through updatePrizes. The familyID checks inside skip the sync
        // while the user is in no group.
        listeners.listen("prizes", refFireDatabase.child(STR_GROUPS).child(familyID).child(STR_PRIZES), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.hasChildren()) {
                    if (!familyID.equals("0")) {
                        // Each child value is a prize JSON string; all of them are parsed before
                        // the diff against Realm.
                        List<PrizeFirebaseModel> listPrizeFirebase = new ArrayList<>();
                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                            String jsonPrize = child.getValue(String.class);
                            PrizeFirebaseModel nPrize = gson.fromJson(jsonPrize, PrizeFirebaseModel.class);
                            listPrizeFirebase.add(nPrize);

                        }
                        // Hands the full server list to the diffing method, which deletes prizes
                        // missing on the server and adds new ones.
                        updateRealmFromFirebasePrizes(listPrizeFirebase);
                    }
                } else {
                    if (!familyID.equals("0")) {
                        // The group has no prizes, so every local prize except the id 0
                        // placeholder is deleted. The results shrink with each deletion, so they
                        // are walked from the end.
                        final RealmResults<Prize> resPrize = realmPrize.where(Prize.class).findAll();
                        realmPrize.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                for (int i = resPrize.size() - 1; i >= 0; i--) {
                                    Prize prize = resPrize.get(i);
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

        // The button is looked up inside its container layout.
        btnGoToTasks = findViewById(R.id.relative_layout_goto_tasks).findViewById(R.id.btn_main_prize_goto_tasks);
        // goToTasks decides whether the task screen can be opened or asks for a relative first.
        btnGoToTasks.setOnClickListener(view -> goToTasks(choice));

        textViewWifeCoins = findViewById(R.id.text_view_main_prize_coins);


        // Each role watches its own Users/<uid>/<role> node under the key "coins" and shows that
        // node's coin count.
        if (choice.equals(CHOICE_HUSBAND)) {
            listeners.listen("coins", refFireDatabase.child(STR_USERS).child(user.getUid()).child(STR_HUSBAND), new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    HusbandFirebaseModel fireHusband;
                    String stFireHusband = dataSnapshot.getValue(String.class);
                    // The node holds a JSON string, so the coin count comes from parsing the whole
                    // record on each change.
                    fireHusband = gson.fromJson(stFireHusband, HusbandFirebaseModel.class);
                    quantityOfCoins = fireHusband.getCoins();
                    // The label is the localized prefix, a space and the count, for example
                    // "<prefix> 15".
                    textViewWifeCoins.setText(getString(R.string.my_coins) + " " + quantityOfCoins);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        } else if (choice.equals(CHOICE_WIFE)) {
            // Wife variant of the coin listener.
            listeners.listen("coins", refFireDatabase.child(STR_USERS).child(user.getUid()).child(STR_WIFE), new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    WifeFirebaseModel fireWife;
                    String stFireWife = dataSnapshot.getValue(String.class);
                    fireWife = gson.fromJson(stFireWife, WifeFirebaseModel.class);
                    quantityOfCoins = fireWife.getCoins();
                    textViewWifeCoins.setText(getResources().getString(R.string.my_coins) + " " + quantityOfCoins);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        } else if (choice.equals(CHOICE_KID)) {
            // Kid variant of the coin listener.
            listeners.listen("coins", refFireDatabase.child(STR_USERS).child(user.getUid()).child(STR_KID), new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    KidFirebaseModel fireKid;
                    String stFireKid = dataSnapshot.getValue(String.class);
                    fireKid = gson.fromJson(stFireKid, KidFirebaseModel.class);
                    quantityOfCoins = fireKid.getCoins();
                    textViewWifeCoins.setText(getResources().getString(R.string.my_coins) + " " + quantityOfCoins);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
        // Writes the placeholder prize with id 0, and "0" for person and creator, on each launch.
        // The delete loops and the sync skip id 0, and onCreateOptionsMenu counts it, so a local
        // prize count of 1 means no real prizes.
        realmPrize.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Prize promterPrize = new Prize();
                promterPrize.setId(0);
                promterPrize.setPerson("0");
                promterPrize.setCreator("0");
                realm.copyToRealmOrUpdate(promterPrize);
            }
        });
    }

    @Override
    protected void onStart() {
        // The auth listener is attached only while the activity is visible.
        super.onStart();
        auth.addAuthStateListener(authListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Detached in onStop so that no sign-out redirect fires while the screen is hidden.
        auth.removeAuthStateListener(authListener);
    }

    @Override
    protected void onDestroy() {
        // The lasting database listeners are removed here, and not in onStop, so they keep syncing
        // while the screen is in the background.
        super.onDestroy();
        // The listeners use realmPrize, so they are removed before it is closed.
        listeners.removeAll();
        realmPrize.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each role has its own menu, but the code below expects the add and refresh items at
        // positions 0 and 1, each with an ImageView action view.
        if (choice.equals(CHOICE_HUSBAND)) {
            getMenuInflater().inflate(R.menu.menu_list_prize_husband, menu);
        } else if (choice.equals(CHOICE_WIFE)) {
            getMenuInflater().inflate(R.menu.menu_list_prize_wife, menu);
        } else if (choice.equals(CHOICE_KID)) {
            getMenuInflater().inflate(R.menu.menu_list_prize_kid, menu);
        }
        // Kept so that other code can reach the menu later.
        this.menu = menu;
        MenuItem menuItem = menu.getItem(0);
        btnMenuAdd = (ImageView) menuItem.getActionView();

        btnMenuAdd.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_add_item, null));
        float density = getResources().getDisplayMetrics().density;
        // Ten density-independent pixels, in pixels: at density 2.0 this is 20 px on each side.
        int padding = (int) (10 * density);
        btnMenuAdd.setPadding(padding,padding,padding,padding);

        ImageView btnMenuRefresh = (ImageView) menu.getItem(1).getActionView();
        btnMenuRefresh.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_refresh, null));
        btnMenuRefresh.setPadding(padding, padding, padding, padding);

        // An action view does not go through onOptionsItemSelected, so the add and refresh clicks
        // are wired directly here.
        btnMenuAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog gets the role code so that it knows whose prize is being created.
                mDialogAddPrize = DialogAddPrize.newInstance(choice);
                mDialogAddPrize.show(getFragmentManager(), "newPrize");
            }
        });
        btnMenuRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refresh restarts the activity with the same choice. Each new instance opens its
                // own Realm in onCreate, and this one closes its own in onDestroy.
                Intent intent = new Intent(ListOfPrizesActivity.this, ListOfPrizesActivity.class);
                intent.putExtra("choice", choice);
                startActivity(intent);
                finish();
            }
        });

        // The tutorial runs only for a user with no real prizes (just the id 0 placeholder), no
        // group and an unfinished tutorial. It is started here because it anchors to btnMenuAdd,
        // which exists only after the menu is built.
        RealmResults<Prize> resPrize = realmPrize.where(Prize.class).findAll();
        if (resPrize.size() <= 1 && familyID.equals("0")) {
            if (!completeTutorial) {
                runTutorial();
            }
        }
        return true;
    }

    /**
     * onCreate method inheritance for Navigation Drawer
     *
     * @param savedInstanceState
     */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        // Syncing after the restore puts the drawer icon in the right open or closed state.
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The toggle needs the new configuration to redraw its icon.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * This  method is inherent to the navigation Drawer
     *
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            // A true result means the toggle opened or closed the drawer, so no menu action runs.
            return true;
        }
        // Handle your other action bar items...
        switch (item.getItemId()) {
            // Does the same as the add action view's click listener, for cases where the item is
            // dispatched as a normal menu item.
            case R.id.menu_action_add_prize: {
                mDialogAddPrize = DialogAddPrize.newInstance(choice);
                mDialogAddPrize.show(getFragmentManager(), "newPrize");
                break;
            }
            // Restarts this screen with the same role, as the refresh action view does.
            case R.id.menu_action_refresh: {
                Intent intent = new Intent(this, ListOfPrizesActivity.class);
                intent.putExtra("choice", choice);
                startActivity(intent);
                finish();
                break;
            }
            default:
                // Unknown items go to the superclass, which returns its own result.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Only the storage request is handled here; other codes go to the superclass.
            case WRITE_EXTERNAL_STORAGE_PERMISSION_CONSTANT: {
                // Granted: opens the image chooser for the prize whose id onAskPermission saved.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    //PERMISSION GRANTED
                    selectImage();
                } else {

                    //PERMISSION DENIED

                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                        //User denied request
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(getResources().getString(R.string.storage_permisison_title));
                        builder.setMessage(getResources().getString(R.string.storage_permission_message));
                        builder.setPositiveButton(getResources().getString(R.string.storage_permission_grant), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Asking again reenters this method with the same request code.
                                dialogInterface.cancel();
                                ActivityCompat.requestPermissions(ListOfPrizesActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_PERMISSION_CONSTANT);
                            }
                        });
                        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.cancel();
                            }
                        });
                        // This dialog is shown only when the system says a rationale is due, which
                        // is the case after a plain denial.
                        builder.show();
                    } else {

                        //You checked never ask again button

                        Toast.makeText(ListOfPrizesActivity.this, getResources().getString(R.string.storage_permission_fail), Toast.LENGTH_LONG).show();

                    }
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * The chooser callbacks do nothing; the picked image is taken from the returned Intent in
     * onActivityResult.
     */
    @Override
    public void onFileChosen(ChosenFile choosenFile) {

    }

    @Override
    public void onError(String s) {

    }

    @Override
    public void onCompleteAddMember(String email_password) {
        // Passes the dialog's text, the role and the current adapter to NewMemberPrize, which does
        // the member work; the activity is set so that it can call back.
        NewMemberPrize newMemberTask = new NewMemberPrize(choice, email_password, pagerAdapter);
        newMemberTask.setActivity(this);
        newMemberTask.addNewMember(this);

    }

    @Override
    public void onCompleteChangePassword(String password) {
        // Firebase may refuse a password change on an old sign-in; that case gets its own toast
        // asking the user to log in again.
        user.updatePassword(password).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    Toast.makeText(ListOfPrizesActivity.this, getResources().getString(R.string.change_password_success), Toast.LENGTH_LONG).show();
                } else if (task.getException() instanceof FirebaseAuthRecentLoginRequiredException) {
                    Toast.makeText(ListOfPrizesActivity.this, getResources().getString(R.string.re_login), Toast.LENGTH_LONG).show();
                } else {
                    // Other failures show the message with the exception's text appended.
                    Toast.makeText(ListOfPrizesActivity.this, getResources().getString(R.string.change_email_fail) + task.getException(), Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    @Override
    public void onCompleteChangeEmail(String email) {
        // Read before the update, because after it user.getEmail() returns the new address, and
        // the old key is still needed to remove the map entry.
        final String previousEmail = user.getEmail();
        user.updateEmail(email).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    Toast.makeText(ListOfPrizesActivity.this, getResources().getString(R.string.change_email_success), Toast.LENGTH_LONG).show();
                    // Keeps the email-to-uid map in step: the old key (each '.' replaced by ',')
                    // is removed and the new email's key is mapped to this uid.
                    refFireDatabase.child(STR_EMAILTOUID).child(previousEmail.replace('.', ',')).removeValue();
                    refFireDatabase.child(STR_EMAILTOUID).child(user.getEmail().replace('.', ',')).setValue(user.getUid());
                } else {
                    try {
                        // Rethrowing the task's exception lets the catch clauses pick the toast by
                        // exception type; other types, including a null exception, fall to the
                        // last clause.
                        throw task.getException();
                    } catch (FirebaseAuthRecentLoginRequiredException e) {
                        Toast.makeText(ListOfPrizesActivity.this, getResources().getString(R.string.re_login), Toast.LENGTH_SHORT).show();
                    } catch (FirebaseAuthUserCollisionException e) {
                        // A collision means another account already uses the new email.
                        Toast.makeText(ListOfPrizesActivity.this, getResources().getString(R.string.toast_change_email_emailoccupeid), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Toast.makeText(ListOfPrizesActivity.this, getResources().getString(R.string.change_email_fail) + task.getException(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

    }

    @Override
    public void onCompleteRemoveMember(String email) {

        // Delegates the removal to DeleteMemberPrize with the role, the email and the current
        // adapter.
        DeleteMemberPrize mDeleteMember = new DeleteMemberPrize(choice, email, pagerAdapter);
        mDeleteMember.setActivity(this);
        mDeleteMember.removeMemberFromGroup(this);
        // The pager adapter, tabs and titles are rebuilt from the Realm relatives as they stand
        // when this line runs.
        pagerAdapter = initViewPager(viewPager);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of leaving at once.
        AlertDialog.Builder confirmationDialogExit = new AlertDialog.Builder(this);
        confirmationDialogExit.setTitle(getResources().getString(R.string.confirmation)).setMessage(getResources().getString(R.string.exit)).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // finishAffinity closes this activity and the ones below it in the same task, so
                // "yes" leaves the app's screens entirely.
                finishAffinity();
            }
        }).setNegativeButton(getResources().getString(R.string.no), null);
        confirmationDialogExit.create().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 500 with RESULT_OK is handled; other results do nothing beyond the
        // superclass call.
        if(requestCode== 500) {
            if (resultCode == RESULT_OK) {
                // The manager is created again if the activity lost it, since it must receive the
                // result it started.
                if (fileChooserManager == null) {
                    fileChooserManager = new FileChooserManager(this);
                    fileChooserManager.setFileChooserListener(this);
                }
                fileChooserManager.submit(requestCode, data);

                // The image is stored as the content URI string, not as a copied file.
                Uri uriImage = data.getData();
                final String strUriImage = uriImage.toString();

                realmPrize.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        // Looks up the prize that onAskPermission chose; get(0) needs that id to
                        // still exist in Realm.
                        Prize prize = realm.where(Prize.class).equalTo("id", id).findAll().get(0);
                        prize.setImage(strUriImage);
                        // A non-zero imageID marks the prize as having an image, which tells
                        // updateRealmFromFirebasePrizes on other devices to download it.
                        prize.setImageID(System.currentTimeMillis());
                        realm.copyToRealmOrUpdate(prize);
                        if (!familyID.equals("0")) {
                            // Called inside the transaction, so the upload starts with the updated
                            // prize; in no group, the image stays local only.
                            uploadImageFromRealmToFirebase(prize);
                        }
                    }
                });
            }
        }

    }

    /**
     * Saves the prize id, then either picks an image at once when the permission is granted, or
     * takes one of three request paths.
     */
    @Override
    public void onAskPermission(long id) {
        this.id = id;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // After a plain earlier denial the permission is asked for again directly, and
            // onRequestPermissionsResult shows the explanation if it is denied once more.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                //Show Information about why you need the permission

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_PERMISSION_CONSTANT);

            } else if (permissionStatus.getBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE, false)) {

                //Previously Permission Request was cancelled with 'Dont Ask Again',
                // Redirect to Settings after showing Information about why you need the permission

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.storage_permisison_title));
                builder.setMessage(getResources().getString(R.string.storage_permission_message));
                // The only way back after a permanent denial is the app's settings page, opened
                // with this package's details URI.
                builder.setPositiveButton(getResources().getString(R.string.storage_permission_grant), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                        sentToSettings = true;
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, REQUEST_PRESMISSION_SETTING);
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_storage_permission), Toast.LENGTH_LONG).show();
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });
                builder.show();
            } else {

                //just request the permission
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_PERMISSION_CONSTANT);
            }

            // The flag is written on every call made without the permission. For example, the
            // first call finds it false and asks normally; after a denial with "don't ask again",
            // the next call finds no rationale and the flag true, so it shows the settings dialog.
            SharedPreferences.Editor editor = permissionStatus.edit();
            editor.putBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
            editor.commit();
        } else {
            //You already have the permission, just go ahead.
            selectImage();
        }
    }

    /**
     * Pushes the user and, when in a group, all of the prizes to the firebase
     */
    public void uploadAllPrizesAndPersonToFirebase() {
        // A local Gson shadows the field. The method writes the user's role node, then, only when
        // in a group, each local prize.
        Gson gson = new Gson();

        if (choice.equals(CHOICE_HUSBAND)) {
            // get(0) needs the signed-in user's Husband row in Realm.
            RealmResults<Husband> reHusband = realmPrize.where(Husband.class).equalTo("id", user.getUid()).findAll();
            Husband husbandFromRealm = reHusband.get(0);
            List<String> listFamilyMemberUID = new ArrayList<>();
            List<String> listFamilyName = new ArrayList<>();

            for (int i = 0; i < husbandFromRealm.getListFamilyMembersUID().size(); i++) {
                listFamilyMemberUID.add(husbandFromRealm.getSingleFamilyMemberUID(i));
            }


            for (int i = 0; i < husbandFromRealm.getListFamilyName().size(); i++) {
                listFamilyName.add(husbandFromRealm.getSingleFamilyName(i));
            }

            // The lists go in through setters because this model's constructor takes only the
            // scalar fields.
            HusbandFirebaseModel fireHusband = new HusbandFirebaseModel(husbandFromRealm.getId(), husbandFromRealm.getCoins(), husbandFromRealm.getEmail(), husbandFromRealm.getGroupID(), husbandFromRealm.getCompletedTutorial());
            fireHusband.setListFamilyMembersUID(listFamilyMemberUID);
            fireHusband.setListFamilyName(listFamilyName);
            String jsonHusband = gson.toJson(fireHusband);


            // Overwrites the whole role node with the serialized JSON string.
            refFireDatabase.child(STR_USERS).child(user.getUid()).child(STR_HUSBAND).setValue(jsonHusband);
        } else if (choice.equals(CHOICE_WIFE)) {

            RealmResults<Wife> reWife = realmPrize.where(Wife.class).equalTo("id", user.getUid()).findAll();
            Wife wifeFromRealm = reWife.get(0);
            List<String> listfamilyMemebersUID = new ArrayList<>();
            List<String> listFamilyName = new ArrayList<>();

            for (int i = 0; i < wifeFromRealm.getListFamilyMembersUID().size(); i++) {
                listfamilyMemebersUID.add(wifeFromRealm.getSingleFamilyMemberUID(i));
            }


            for (int i = 0; i < wifeFromRealm.getListFamilyName().size(); i++) {
                listFamilyName.add(wifeFromRealm.getSingleFamilyName(i));
            }

            // The wife model takes both lists in its constructor.
            WifeFirebaseModel fireWife = new WifeFirebaseModel(wifeFromRealm.getId(), wifeFromRealm.getEmail(), wifeFromRealm.getCoins(), listfamilyMemebersUID, listFamilyName, wifeFromRealm.getGroupID(),wifeFromRealm.getCompletedTutorial());

            String jsonWife = gson.toJson(fireWife);

            refFireDatabase.child(STR_USERS).child(user.getUid()).child(STR_WIFE).setValue(jsonWife);
        } else if (choice.equals(CHOICE_KID)) {

            RealmResults<Kid> reKid = realmPrize.where(Kid.class).equalTo("id", user.getUid()).findAll();
            Kid kidFromRealm = reKid.get(0);

            KidFirebaseModel fireKid = new KidFirebaseModel(kidFromRealm.getId(), kidFromRealm.getName(), kidFromRealm.getCoins(), kidFromRealm.getMotherUID(), kidFromRealm.getFatherUID(), kidFromRealm.getGroupID(), kidFromRealm.getCompletedTutorial());
            String jsonKid = gson.toJson(fireKid);
            refFireDatabase.child(STR_USERS).child(user.getUid()).child(STR_KID).setValue(jsonKid);
        }

        // Prizes go up only once a group exists, since their path contains the group id.
        if (!familyID.equals("0")) {

            // A second Realm instance, shadowing the field, is opened and closed here, so results
            // read through it are not used after close.
            Realm realmPrize = Realm.getInstance(ChooseRoleActivity.configRealm);
            // Sorted by id ascending, which includes the id 0 placeholder, so it is written to the
            // group too.
            RealmResults<Prize> resPrizes = realmPrize.where(Prize.class).findAllSorted("id", Sort.ASCENDING);
            for (int i = 0; i < resPrizes.size(); i++) {
                Prize prize = resPrizes.get(i);

                PrizeFirebaseModel firePrize = new PrizeFirebaseModel(prize.getId(), prize.getTitle(), prize.getCoins(), prize.isBought(), prize.getImage(), prize.getImageID(), prize.getPerson(), prize.getCreator(), prize.getAccept(), prize.getBid());
                String jsonPrize = gson.toJson(firePrize);
                // Each prize is stored under its id, so writing again replaces the earlier JSON
                // for that prize.
                refFireDatabase.child(STR_GROUPS).child(familyID).child(STR_PRIZES).child(String.valueOf(prize.getId())).setValue(jsonPrize);

            }
            // Closes only the local instance; the field realmPrize stays open.
            realmPrize.close();
        }
    }

    /**
     * Pushes the user to the firebase
     */
    public void uploadPersonToFirebase() {
        // Same role-node write as uploadAllPrizesAndPersonToFirebase, without the prize upload.
        Gson gson = new Gson();

        if (choice.equals(CHOICE_HUSBAND)) {
            // get(0) needs the signed-in user's row in Realm.
            RealmResults<Husband> reHusband = realmPrize.where(Husband.class).equalTo("id", user.getUid()).findAll();
            Husband husbandFromRealm = reHusband.get(0);
            List<String> listFamilyMemberUID = new ArrayList<>();
            List<String> listFamilyName = new ArrayList<>();

            for (int i = 0; i < husbandFromRealm.getListFamilyMembersUID().size(); i++) {
                listFamilyMemberUID.add(husbandFromRealm.getSingleFamilyMemberUID(i));
            }


            for (int i = 0; i < husbandFromRealm.getListFamilyName().size(); i++) {
                listFamilyName.add(husbandFromRealm.getSingleFamilyName(i));
            }

            HusbandFirebaseModel fireHusband = new HusbandFirebaseModel(husbandFromRealm.getId(), husbandFromRealm.getCoins(), husbandFromRealm.getEmail(), husbandFromRealm.getGroupID(), husbandFromRealm.getCompletedTutorial());
            fireHusband.setListFamilyMembersUID(listFamilyMemberUID);
            fireHusband.setListFamilyName(listFamilyName);
            String jsonHusband = gson.toJson(fireHusband);
            refFireDatabase.child(STR_USERS).child(user.getUid()).child(STR_HUSBAND).setValue(jsonHusband);
        } else if (choice.equals(CHOICE_WIFE)) {

            // get(0) needs the signed-in wife's row in Realm.
            RealmResults<Wife> reWife = realmPrize.where(Wife.class).equalTo("id", user.getUid()).findAll();
            Wife wifeFromRealm = reWife.get(0);
            List<String> listfamilyMemebersUID = new ArrayList<>();
            List<String> listFamilyName = new ArrayList<>();

            for (int i = 0; i < wifeFromRealm.getListFamilyMembersUID().size(); i++) {
                listfamilyMemebersUID.add(wifeFromRealm.getSingleFamilyMemberUID(i));
            }

            for (int i = 0; i < wifeFromRealm.getListFamilyName().size(); i++) {
                listFamilyName.add(wifeFromRealm.getSingleFamilyName(i));
            }

            WifeFirebaseModel fireWife = new WifeFirebaseModel(wifeFromRealm.getId(), wifeFromRealm.getEmail(), wifeFromRealm.getCoins(), listfamilyMemebersUID, listFamilyName, wifeFromRealm.getGroupID(),wifeFromRealm.getCompletedTutorial());
            String jsonWife = gson.toJson(fireWife);
            refFireDatabase.child(STR_USERS).child(user.getUid()).child(STR_WIFE).setValue(jsonWife);
        } else if (choice.equals(CHOICE_KID)) {

            // get(0) needs the signed-in kid's row in Realm.
            RealmResults<Kid> reKid = realmPrize.where(Kid.class).equalTo("id", user.getUid()).findAll();
            Kid kidFromRealm = reKid.get(0);

            KidFirebaseModel fireKid = new KidFirebaseModel(kidFromRealm.getId(), kidFromRealm.getName(), kidFromRealm.getCoins(), kidFromRealm.getMotherUID(), kidFromRealm.getFatherUID(), kidFromRealm.getGroupID(),kidFromRealm.getCompletedTutorial());
            String jsonKid = gson.toJson(fireKid);
            refFireDatabase.child(STR_USERS).child(user.getUid()).child(STR_KID).setValue(jsonKid);
        }
    }

    /**
     * Syncs Realm to the server's prize list with two set differences that rely on
     * PrizeFirebaseModel.equals. Local prizes missing on the server are deleted, and server prizes
     * missing locally are added. For example, local {1, 2} and server {2, 3}, with prize 2 equal
     * on both, deletes 1, adds 3 and leaves 2 untouched.
     */
    public void updateRealmFromFirebasePrizes(final List<PrizeFirebaseModel> listFirePrize) {


        final RealmResults<Prize> rePrize = realmPrize.where(Prize.class).findAll();

        List<PrizeFirebaseModel> listRealmPrize = new ArrayList<>();

        // Local prizes are turned into the same model type so that List.removeAll can compare them
        // with the server list; the placeholder is left out so that it is never deleted.
        for (int i = 0; i < rePrize.size(); i++) {
            Prize prize = rePrize.get(i);
            if (prize.getId() != 0) {
                PrizeFirebaseModel firePrize = new PrizeFirebaseModel(prize.getId(), prize.getTitle(), prize.getCoins(), prize.isBought(), prize.getImage(),prize.getImageID(), prize.getPerson(),prize.getCreator(), prize.getAccept(), prize.getBid());
                listRealmPrize.add(firePrize);
            }
        }
        // A copy is made so that listRealmPrize stays whole for the second difference below.
        List<PrizeFirebaseModel> removePrize = new ArrayList<PrizeFirebaseModel>(listRealmPrize);
        removePrize.removeAll(listFirePrize);
        for (int i = 0; i < removePrize.size(); i++) {
            RealmResults<Prize> reFindThePrizeToRemove = realmPrize.where(Prize.class).equalTo("id", removePrize.get(i).getId()).findAll();
            // Looks the prize up again by id; get(0) needs it to still be present.
            final Prize prize = reFindThePrizeToRemove.get(0);
            // The placeholder was already excluded above; the check adds nothing for non-empty
            // lists but keeps id 0 safe.
            if (removePrize.size() != 0 && prize.getId() != 0) {
                realmPrize.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        prize.deleteFromRealm();
                    }
                });
            }

        }
        // Server prizes with no equal local copy; a prize changed on the server lands here and is
        // written over the local row with the same key.
        List<PrizeFirebaseModel> newPrize = new ArrayList<PrizeFirebaseModel>(listFirePrize);
        newPrize.removeAll(listRealmPrize);
        for (int i = 0; i < newPrize.size(); i++) {
            // The index is copied into a final variable so that the asynchronous callbacks below
            // can read it.
            final int finalI = i;
            File localFile = null;
            try {
                // One temp file is made per new prize; a prize with no image deletes it below. If
                // creation fails, the method returns and the remaining prizes are not synced on
                // this pass.
                localFile = File.createTempFile("images", ".jpg");
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            final File finalLocalFile = localFile;
            // A non-zero imageID means the server has an image at
            // Groups/<familyID>/<prizeId>/Image in Storage, which is downloaded before the prize
            // is stored.
            if (newPrize.get(finalI).getImageID() != 0) {
                // The field still points at the last child path used, so it is reset to the root
                // before the new path is built.
                refFireStorage = refFireStorage.getRoot();
                refFireStorage = refFireStorage.child(STR_GROUPS).child(familyID).child(String.valueOf(newPrize.get(finalI).getId())).child("Image");
                refFireStorage.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                        // On success the prize's image becomes the local temp file path, in place
                        // of the URI string stored by the uploading device.
                        newPrize.get(finalI).setImage(finalLocalFile.getAbsolutePath());
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // On failure the image field keeps the server's value, and the prize is
                        // still stored by the completion listener.
                        e.printStackTrace();
                    }
                }).addOnCompleteListener(new OnCompleteListener<FileDownloadTask.TaskSnapshot>() {
                    // The completion listener runs after either outcome, so the prize is written
                    // to Realm whether or not the download worked.
                    @Override
                    public void onComplete(@NonNull Task<FileDownloadTask.TaskSnapshot> task) {


                        realmPrize.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                // Built unmanaged and merged by primary key, so a local row with
                                // the same key is overwritten.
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
            } else {
                // No image to download, so the file made for it is not needed.
                localFile.delete();
                // Without an image, the image and imageID fields are left unset on the new row.
                realmPrize.executeTransaction(new Realm.Transaction() {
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
     * A new chooser is made on each call; choose() starts the picker, whose result arrives in
     * onActivityResult.
     */
    public void selectImage() {
            fileChooserManager = new FileChooserManager(this);
            fileChooserManager.setFileChooserListener(this);
            try {
                fileChooserManager.choose();
            } catch (ChooserException e) {
                // A ChooserException is only printed, so nothing opens and the user sees no
                // message.
                e.printStackTrace();
            }
    }

    /**
     * Initializing Viewpager, adding Fragments to display and returning the adapter
     *
     * @param viewpager
     * @return PrizeViewPagerAdapter
     */
    public PrizeViewPagerAdapter initViewPager(ViewPager viewpager) {

        // The first tab always shows the signed-in user's own prizes; adults then get one tab per
        // relative.
        PrizeViewPagerAdapter adapter = new PrizeViewPagerAdapter(getSupportFragmentManager());
        if (choice.equals(CHOICE_HUSBAND)) {
            //creating the fragments adding the id the the bundle
            adapter.addFrag(FragmentPrize.newInstance(user.getUid(), choice), getResources().getString(R.string.my_prizes));
            // get(0) needs the signed-in husband's row in Realm.
            Husband husband = realmPrize.where(Husband.class).equalTo("id", user.getUid()).findAll().get(0);
            if (husband.getListFamilyName().size() != 0) {
                for (int i = 0; i < husband.getListFamilyName().size(); i++) {
                    String name = husband.getSingleFamilyName(i);
                    // Names and UIDs are paired by position, so the i-th name titles the tab for
                    // the i-th member UID.
                    String personId = husband.getSingleFamilyMemberUID(i);
                    // Names "wife" and "husband", in any case, get role titles; any other name is
                    // shown as a child with its first letter capitalised, for example "tom"
                    // becomes "<child label>: Tom".
                    if (name.toLowerCase().equals(STR_WIFE.toLowerCase())) {
                        adapter.addFrag(FragmentPrize.newInstance(personId, choice), getResources().getString(R.string.wife));
                    } else if (name.toLowerCase().equals(STR_HUSBAND.toLowerCase())) {
                        adapter.addFrag(FragmentPrize.newInstance(personId, choice), getResources().getString(R.string.husband));
                    } else {
                        adapter.addFrag(FragmentPrize.newInstance(personId, choice), getResources().getString(R.string.child) + ": " + name.substring(0, 1).toUpperCase() + name.substring(1));
                    }
                }
            }
        } else if (choice.equals(CHOICE_WIFE)) {
            adapter.addFrag(FragmentPrize.newInstance(user.getUid(), choice), getResources().getString(R.string.my_prizes));
            // get(0) needs the signed-in wife's row in Realm.
            Wife wife = realmPrize.where(Wife.class).equalTo("id", user.getUid()).findAll().get(0);
            if (wife.getListFamilyName().size() != 0) {
                for (int i = 0; i < wife.getListFamilyName().size(); i++) {
                    String name = wife.getSingleFamilyName(i);
                    String personId = wife.getSingleFamilyMemberUID(i);
                    // Same title rules as the husband branch, with the husband case checked first.
                    if (name.toLowerCase().equals(STR_HUSBAND.toLowerCase())) {
                        adapter.addFrag(FragmentPrize.newInstance(personId, choice), getResources().getString(R.string.husband));
                    } else if (name.toLowerCase().equals(STR_WIFE.toLowerCase())) {
                        adapter.addFrag(FragmentPrize.newInstance(personId, choice), getResources().getString(R.string.wife));
                    } else {
                        adapter.addFrag(FragmentPrize.newInstance(personId, choice), getResources().getString(R.string.child) + ": " + name.substring(0, 1).toUpperCase() + name.substring(1));
                    }
                }
            }
        } else if (choice.equals(CHOICE_KID)) {
            // The row is looked up, but only the kid's own tab is added.
            Kid kid = realmPrize.where(Kid.class).equalTo("id", user.getUid()).findAll().get(0);

            //creating the fragments adding the id the the bundle
            adapter.addFrag(FragmentPrize.newInstance(user.getUid(), choice), getResources().getString(R.string.my_prizes));
        }
        return adapter;
    }

    /**
     * Dialog Obj use to ask the Husband If it wife and kid account;
     *
     * @return dialogObj
     */
    public AlertDialog dialogAskForRelatives() {

        // The email field has no layout parameters; the dialog's view is just this EditText.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText memberEmail = new EditText(this);
        memberEmail.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        builder.setTitle(R.string.dialog_add_family_member_title).setMessage(R.string.dialog_add_family_member_messeage).setView(memberEmail).setPositiveButton(getResources().getString(R.string.add), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Dialog dialogObj = (Dialog) dialogInterface;
                // Dots become commas, matching the keys of the emailToUID map, before the empty
                // check.
                String email = memberEmail.getText().toString().replace(".", ",");
                if (TextUtils.isEmpty(email)) {
                    Toast.makeText(dialogObj.getContext(), getResources().getString(R.string.dialog_addfamily_noemail_taks), Toast.LENGTH_SHORT).show();
                } else {
                    // Uses the two-argument NewMemberPrize constructor, without the pager adapter,
                    // and the application context.
                    NewMemberPrize newMember = new NewMemberPrize(choice, email);
                    newMember.setActivity(ListOfPrizesActivity.this);
                    newMember.addNewMember(getApplicationContext());
                }
            }
        }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Dialog dialogObj = (Dialog) dialogInterface;
                // Cancelling only explains with a toast that the task screen cannot be opened yet.
                Toast.makeText(dialogObj.getContext(), getResources().getString(R.string.toast_activity_listofprizes_cantproceed), Toast.LENGTH_SHORT).show();
            }
        });
        return builder.create();
    }

    /**
     * checks if the user has relatives and then takes him to the ActivityTasks
     */
    public void goToTasks(String choice) {
        // Adults need at least one relative name in Realm; a kid needs a group id other than 0.
        boolean isThereAnyMemeber = false;
        if (choice.equals(CHOICE_HUSBAND)) {
            RealmResults<Husband> resHusband = realmPrize.where(Husband.class).equalTo("id", user.getUid()).findAll();
            Husband husband = resHusband.get(0);
            if (husband.getListFamilyName().size() != 0) {
                isThereAnyMemeber = true;
            } else {
                isThereAnyMemeber = false;
            }
        } else if (choice.equals(CHOICE_WIFE)) {
            RealmResults<Wife> resWife = realmPrize.where(Wife.class).equalTo("id", user.getUid()).findAll();
            Wife wife = resWife.get(0);
            if (wife.getListFamilyName().size() != 0) {
                isThereAnyMemeber = true;
            } else {
                isThereAnyMemeber = false;
            }
        } else if (choice.equals(CHOICE_KID)) {
            RealmResults<Kid> resKid = realmPrize.where(Kid.class).equalTo("id", user.getUid()).findAll();
            Kid kid = resKid.get(0);
            // A kid outside any group gets a toast and stays on this screen.
            if (kid.getGroupID() == 0) {
                Toast.makeText(this, getResources().getString(R.string.kid_goToTask_nogroup), Toast.LENGTH_LONG).show();
                return;
            }
            Intent intent = new Intent(this, ListOfTasksActivity.class);
            intent.putExtra("choice", choice);
            startActivity(intent);
            // The prize screen finishes when the task screen opens, so back from tasks does not
            // return here.
            finish();
            return;
        }
        if (isThereAnyMemeber) {
            Intent intent = new Intent(this, ListOfTasksActivity.class);
            intent.putExtra("choice", choice);
            startActivity(intent);
            finish();
        } else {
            // Adults without relatives are asked for a member's email instead of being sent to
            // tasks.
            AlertDialog askForRealatives = dialogAskForRelatives();
            askForRealatives.show();
        }
    }

    /**
     * Unlike goToTasks, this overload opens the task screen without finishing this one and without
     * checking for relatives.
     */
    public void startActivity(String choice) {
        Intent intent = new Intent(this, ListOfTasksActivity.class);
        intent.putExtra("choice", choice);
        startActivity(intent);
    }

    //Navigation Drawer
    private void setUpNavigationView() {
        // Each handled item opens its dialog and returns true; results come back through the
        // OnCompleteListener methods.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.change_email:
                        DialogChangeEmail mDialogChangeEmail = new DialogChangeEmail();
                        mDialogChangeEmail.show(getFragmentManager(), "newEmail");
                        return true;
                    case R.id.change_password:
                        DialogChangePassword mDialogChangePassword = new DialogChangePassword();
                        mDialogChangePassword.show(getFragmentManager(), "newPassword");
                        return true;
                    case R.id.menu_action_add_member:
                        // The add-member dialog gets the current pager adapter as well as the
                        // role.
                        DialogAddFamily_Prize nDialogAddFamilyPrize = DialogAddFamily_Prize.newInstance(choice, pagerAdapter);
                        nDialogAddFamilyPrize.show(getFragmentManager(), "newMember");
                        return true;
                    case R.id.menu_action_remove_member:
                        DialogRemoveUserFromGroup mDialogRemoveUserFromGroup = DialogRemoveUserFromGroup.newInstance(choice);
                        mDialogRemoveUserFromGroup.show(getFragmentManager(), "removeMemeber");
                        return true;
                    case R.id.sing_out:
                        AlertDialog confirmationDialog = dialogLogout();
                        confirmationDialog.show();
                        return true;
                    default:
                        // Returning false leaves unhandled items unselected.
                        return false;
                }
            }
        });
    }

    /**
     * Dialog Obj use to ask The user if he is sure he wants to log out ;
     *
     * @return dialogObj
     */
    public AlertDialog dialogLogout() {
        // An empty TextView is set as the dialog's custom view below the message.
        TextView confirmationDelete = new TextView(this);
        AlertDialog.Builder confirmationDialogBuilder = new AlertDialog.Builder(this);
        confirmationDialogBuilder.setTitle(getResources().getString(R.string.confirmation)).setMessage(getResources().getString(R.string.log_out)).setView(confirmationDelete).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Signs out before opening login, and finishes this screen.
                FirebaseAuth.getInstance().signOut();
                // authListener would also redirect on sign-out, but only while started; opening
                // login here does it at once.
                startActivity(new Intent(ListOfPrizesActivity.this, LoginActivity.class));
                finish();
            }
        }).setNegativeButton(getResources().getString(R.string.no), null);
        return confirmationDialogBuilder.create();
    }

    /**
     * Updates the prizes
     */
    public void updatePrizes() {
        // Call only when familyID is not "0". Each call listens on the group's prizes in place of
        // the listener the previous call added. Every event runs the full sync or, for an empty
        // list, deletes all prizes but the placeholder.
        listeners.listen("updatedPrizes", refFireDatabase.child(STR_GROUPS).child(familyID).child(STR_PRIZES), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A non-empty node goes through the same diff as the initial prize listener.
                if (dataSnapshot.hasChildren()) {
                    List<PrizeFirebaseModel> listPrizeFirebase = new ArrayList<>();
                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                        String jsonPrize = child.getValue(String.class);
                        PrizeFirebaseModel nPrize = gson.fromJson(jsonPrize, PrizeFirebaseModel.class);
                        listPrizeFirebase.add(nPrize);
                    }
                    updateRealmFromFirebasePrizes(listPrizeFirebase);
                } else {
                    // The results are queried before the transaction and walked backward inside
                    // it.
                    final RealmResults<Prize> resPrize = realmPrize.where(Prize.class).findAll();
                    realmPrize.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            // The results shrink with each deletion, so they are walked from the end.
                            for (int i = resPrize.size() - 1; i >= 0; i--) {
                                Prize prize = resPrize.get(i);
                                if (prize.getId() != 0) {
                                    prize.deleteFromRealm();
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Tutorial with TourGuide
     */
    private void runTutorial() {
        // The tutorial is marked complete and the user and prizes are uploaded before it is shown,
        // so later launches read the flag as true and skip it.
        if (choice.equals(CHOICE_HUSBAND)) {
            realmPrize.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    mainHusband.setCompletedTutorial(true);
                    message_add = getResources().getString(R.string.tutorialadd_message_grownup);
                    message_goto = getResources().getString(R.string.tutorialGoTo_message_grownup);
                    // Runs inside the Realm transaction, so its Realm reads see the completed
                    // flag; its second Realm instance reads the last committed state.
                    uploadAllPrizesAndPersonToFirebase();
                }
            });

        } else if (choice.equals(CHOICE_WIFE)) {
            realmPrize.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    mainWife.setCompletedTutorial(true);
                    message_add = getResources().getString(R.string.tutorialadd_message_grownup);
                    message_goto = getResources().getString(R.string.tutorialGoTo_message_grownup);
                    uploadAllPrizesAndPersonToFirebase();
                }
            });
        } else if (choice.equals(CHOICE_KID)) {
            realmPrize.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    mainKid.setCompletedTutorial(true);
                    // Kids get child-specific wording for the add and go-to-tasks tooltips.
                    message_add = getResources().getString(R.string.tutorialadd_message_child);
                    message_goto = getResources().getString(R.string.tutorialGoTo_message_kid);
                    uploadAllPrizesAndPersonToFirebase();
                }
            });
        }
        // Three tooltips in the app bar colour, one each for the add button, the coin label and
        // the tasks button.
        ToolTip toolTipAdd = new ToolTip()
                .setTitle(getResources().getString(R.string.tutorialadd_title))
                .setDescription(message_add)
                .setGravity(Gravity.BOTTOM | Gravity.LEFT)
                .setBackgroundColor(ContextCompat.getColor(this, R.color.appBarColor))
                .setTextColor(ContextCompat.getColor(this, R.color.White));
        ToolTip toolTipCoins = new ToolTip()
                .setTitle(getResources().getString(R.string.tutorialcoins_title))
                .setDescription(getResources().getString(R.string.tutorialcoins_message))
                .setGravity(Gravity.TOP | Gravity.RIGHT)
                .setBackgroundColor(ContextCompat.getColor(this, R.color.appBarColor))
                .setTextColor(ContextCompat.getColor(this, R.color.White));
        ToolTip toolTipTasks = new ToolTip()
                .setTitle(getResources().getString(R.string.tutorialGoTo_title))
                .setDescription(message_goto)
                .setGravity(Gravity.TOP | Gravity.LEFT)
                .setBackgroundColor(ContextCompat.getColor(this, R.color.appBarColor))
                .setTextColor(ContextCompat.getColor(this, R.color.White));
        // Fade in and out over 600 ms, and fillAfter keeps the end state when each animation
        // finishes.
        Animation mEnterAnimation = new AlphaAnimation(0f, 1f);
        mEnterAnimation.setDuration(600);
        mEnterAnimation.setFillAfter(true);
        Animation mExitAnimation = new AlphaAnimation(1f, 0f);
        mExitAnimation.setDuration(600);
        mExitAnimation.setFillAfter(true);
        ChainTourGuide tourGuideAdd = ChainTourGuide.init(this).setToolTip(toolTipAdd).playLater(btnMenuAdd);
        ChainTourGuide tourGuideCoins = ChainTourGuide.init(this).setToolTip(toolTipCoins).playLater(textViewWifeCoins);
        ChainTourGuide tourGuideTasks = ChainTourGuide.init(this).setToolTip(toolTipTasks).playLater(btnGoToTasks);
        // The chain plays add, coins, then tasks in that order; each step moves on when the
        // overlay is tapped, and setDefaultPointer(null) turns the pointer off.
        Sequence sequence = new Sequence.SequenceBuilder().add(tourGuideAdd, tourGuideCoins, tourGuideTasks).setDefaultOverlay(new Overlay().setEnterAnimation(mEnterAnimation).setExitAnimation(mExitAnimation)).setDefaultPointer(null).setContinueMethod(Sequence.ContinueMethod.Overlay).build();
        ChainTourGuide.init(this).playInSequence(sequence);
    }

    /**
     * Reopens this screen with the same role and finishes the current one, as the refresh action
     * does.
     */
    public void restart() {
        Intent intent = new Intent(ListOfPrizesActivity.this, ListOfPrizesActivity.class);
        intent.putExtra("choice", choice);
        startActivity(intent);
        finish();
    }

    /**
     * Loads the prize's image from its stored URI, scales it to 300 by 300 pixels without keeping
     * its aspect ratio, compresses it to JPEG at quality 80 and uploads it to Storage under the
     * group and prize id. After the upload completes, whether it succeeded or not, it writes the
     * prize JSON to the group's prize node. IOExceptions are printed only.
     */
    public void uploadImageFromRealmToFirebase(final Prize prize) {
        try {
            String strImageUri = prize.getImage();
            final String prizeID = String.valueOf(prize.getId());

            Uri uriImage = Uri.parse(strImageUri);
            // getBitmap reads through the content resolver, so the URI must still be readable; a
            // read failure throws IOException, handled by the outer catch.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uriImage);
            // The last argument turns off filtering while scaling.
            Bitmap convertedBitmap = Bitmap.createScaledBitmap(bitmap, 300, 300, false);

            ByteArrayOutputStream stream = null;
            ByteArrayInputStream streamInput = null;
            try {
                stream = new ByteArrayOutputStream();
                // Compressed into memory, so the upload streams from a byte array and needs no
                // temp file.
                convertedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                byte[] imagePrize = stream.toByteArray();
                streamInput = new ByteArrayInputStream(imagePrize);
                // The shared reference may point at a prize path from earlier, so it is reset to
                // the root first.
                refFireStorage = refFireStorage.getRoot();
                UploadTask uploadTaskofImage = refFireStorage.child(STR_GROUPS).child(familyID).child(prizeID).child("Image").putStream(streamInput);
                uploadTaskofImage.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                    }
                }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        String downloadUrl = taskSnapshot.getDownloadUrl().toString();
                        String sizeImage = String.valueOf(taskSnapshot.getMetadata().getSizeBytes());
                    }
                }).addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                        // Runs on success and on failure alike, so the prize JSON, with its
                        // imageID, is written even when the image upload failed.
                        PrizeFirebaseModel firePrize = new PrizeFirebaseModel(prize.getId(), prize.getTitle(), prize.getCoins(), prize.isBought(), prize.getImage(), prize.getImageID(), prize.getPerson(), prize.getCreator(), prize.getAccept(), prize.getBid());
                        String jsonFirePrize = gson.toJson(firePrize);
                        refFireDatabase.child(STR_GROUPS).child(familyID).child(STR_PRIZES).child(prizeID).setValue(jsonFirePrize);
                    }
                });

            } catch (NullPointerException e) {
                // A NullPointerException in this block leads to a toast asking the user to pick
                // from a different folder.
                Toast.makeText(this, getResources().getString(R.string.pickDiffrentFolder), Toast.LENGTH_SHORT).show();

            } finally {

                // The streams are closed whether or not the upload setup threw; closing the output
                // stream can throw IOException, handled by the outer catch.
                if (stream != null) {
                    stream.flush();
                    stream.close();
                }

                if (streamInput != null) {
                    streamInput.close();
                }

            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback type with one method, afterPrizeChange; the mListener field holds one.
     */
    public interface UpdateListenerStateFragmentPrize {
        public void afterPrizeChange();
    }
}
