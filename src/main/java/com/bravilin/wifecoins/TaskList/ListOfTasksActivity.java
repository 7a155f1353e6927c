/*
 * Shows the signed-in user's task list for one of three roles (husband, wife or kid) and keeps a
 * local Realm store in step with a Firebase Realtime Database group. The role comes from the
 * "choice" intent extra. It decides which Realm record is loaded, which Firebase user node is
 * watched, which menu is inflated and which tabs the pager gets. Listeners registered in onCreate
 * parse Gson JSON strings into Realm: the user's record, the group members and the group tasks,
 * with the tasks reconciled by updateRealmFromFirebaseTasks. uploadAllTasksAndChoiceToFirebase
 * writes the other way, and several actions restart the activity with the same choice to rebuild
 * the tabs.
 */
package com.bravilin.wifecoins.TaskList;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.bravilin.wifecoins.AuthFirebase_NewUser.ChooseRoleActivity;
import com.bravilin.wifecoins.AuthFirebase_NewUser.LoginActivity;
import com.bravilin.wifecoins.General_Dialogs.DialogChangeEmail;
import com.bravilin.wifecoins.General_Dialogs.DialogChangePassword;
import com.bravilin.wifecoins.General_Dialogs.DialogRemoveUserFromGroup;
import com.bravilin.wifecoins.PortraitAppCompatActivity;
import com.bravilin.wifecoins.ValueListeners;
import com.bravilin.wifecoins.R;
import com.bravilin.wifecoins.TaskList.dialogs.DialogAddFamilyTask;
import com.bravilin.wifecoins.TaskList.dialogs.DialogAddTask;
import com.bravilin.wifecoins.TaskList.dialogs.DialogEditTask;
import com.bravilin.wifecoins.TaskList.fragments.FragmentGoToPrizes;
import com.bravilin.wifecoins.TaskList.fragments.FragmentTask;
import com.bravilin.wifecoins.adapters.TaskViewPagerAdapter;
import com.bravilin.wifecoins.models.Realm.Husband;
import com.bravilin.wifecoins.models.Realm.Kid;
import com.bravilin.wifecoins.models.Realm.RealmString;
import com.bravilin.wifecoins.models.Realm.Task;
import com.bravilin.wifecoins.models.Realm.Wife;
import com.bravilin.wifecoins.models.firebase.HusbandFirebaseModel;
import com.bravilin.wifecoins.models.firebase.KidFirebaseModel;
import com.bravilin.wifecoins.models.firebase.PersonFirebaseModel;
import com.bravilin.wifecoins.models.firebase.TaskFirebaseModel;
import com.bravilin.wifecoins.models.firebase.WifeFirebaseModel;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the results of four dialogs through their OnCompleteListener interfaces (add member,
 * change email, change password, remove member), so each dialog reports back to this activity
 * instead of touching Firebase or the pager itself.
 */
public class ListOfTasksActivity extends PortraitAppCompatActivity implements
        DialogAddFamilyTask.OnCompleteListener, DialogChangeEmail.OnCompleteListener,
        DialogChangePassword.OnCompleteListener, DialogRemoveUserFromGroup.OnCompleteListener {
    @Override
    public void onCompleteAddmember(String email) {
        // The member is added with the current role and the live pager adapter. The activity is
        // handed to the task before addNewMember runs.
        NewMemberTask newMemberTask = new NewMemberTask(choice, email, pagerAdapter);
        newMemberTask.setActivity(this);
        newMemberTask.addNewMember();
    }

    @Override
    public void onCompleteChangePassword(String password) {
        // The update runs asynchronously, and the result arrives in onComplete. Nothing here waits
        // for it, so the drawer stays usable while the request is in flight.
        user.updatePassword(password).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull com.google.android.gms.tasks.Task<Void> task) {
                if (task.isSuccessful()) {
                    Toast.makeText(ListOfTasksActivity.this,
                            getResources().getString(R.string.change_password_success),
                            Toast.LENGTH_LONG).show();
                } else {
                    try {
                        // Rethrowing the task's exception lets the catch clauses below pick a
                        // message by exception type. A recent-login error asks the user to sign in
                        // again, and anything else shows the generic failure text with the
                        // exception appended.
                        throw task.getException();
                    } catch (FirebaseAuthRecentLoginRequiredException e) { // this is the execption to
                        // catch
                        Toast.makeText(ListOfTasksActivity.this,
                                getResources().getString(R.string.re_login),
                                Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Toast.makeText(ListOfTasksActivity.this,
                                getResources().getString(R.string.change_email_fail) +
                                        task.getException(),
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    @Override
    public void onCompleteChangeEmail(String email) {
        // The old address is captured before the update, because after a successful change
        // user.getEmail() returns the new address and the old emailToUID entry could no longer be
        // found.
        final String previousEmail = user.getEmail();
        user.updateEmail(email).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull com.google.android.gms.tasks.Task<Void> task) {
                if (task.isSuccessful()) {
                    Toast.makeText(ListOfTasksActivity.this,
                            getResources().getString(R.string.change_email_success),
                            Toast.LENGTH_SHORT).show();
                    mfireDatabase.getReference().child(STR_EMAILTOUID)
                            .child(previousEmail.replace('.', ','))
                            .removeValue();
                    mfireDatabase.getReference().child(STR_EMAILTOUID)
                            .child(user.getEmail().replace('.', ','))
                            .setValue(user.getUid());
                } else {
                    try {
                        // Same dispatch as the password change, plus a collision case for an
                        // address another account already uses.
                        throw task.getException();
                    } catch (FirebaseAuthRecentLoginRequiredException e) { // this is the execption to catch
                        Toast.makeText(ListOfTasksActivity.this,
                                getResources().getString(R.string.re_login),
                                Toast.LENGTH_LONG).show();
                    } catch (FirebaseAuthUserCollisionException e) { // this is the execption to catch
                        Toast.makeText(ListOfTasksActivity.this,
                                getResources()
                                        .getString(R.string.toast_change_email_emailoccupeid),
                                Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Toast.makeText(ListOfTasksActivity.this,
                                getResources().getString(R.string.change_email_fail) +
                                        task.getException(),
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    @Override
    public void onCompleteRemoveMember(String email) {
        // The member is removed through DeleteMemberTask, which also gets the pager adapter and
        // this activity.
        DeleteMemberTask mDeleteMember = new DeleteMemberTask(choice, email, pagerAdapter);
        mDeleteMember.setActivity(this);
        mDeleteMember.removeMemberFromGroup(this);
        // The pager is rebuilt from Realm right away, and then the activity is restarted below
        // with the same choice extra, so the new instance rebuilds everything from onCreate.
        pagerAdapter = initViewPager(viewPager);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        pagerAdapter.notifyDataSetChanged();

        // The "choice" extra must be passed again, because onCreate reads it unconditionally and
        // compares it against the role constants.
        Intent intent = new Intent(this, ListOfTasksActivity.class);
        intent.putExtra("choice", choice);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly. A yes/no dialog asks first, and a null listener
        // on "no" just dismisses the dialog.
        AlertDialog.Builder confirmationDialogExit = new AlertDialog.Builder(this);
        confirmationDialogExit
                .setTitle(getResources().getString(R.string.confirmation))
                .setMessage(getResources().getString(R.string.exit))

                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // finish() runs only from the positive button, so cancelling the dialog
                        // leaves the activity as it is.
                        finish();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), null);

        confirmationDialogExit.create().show();
    }

    /**
     * The three role codes are the values expected in the "choice" extra. The STR_ names are child
     * keys in the Firebase tree: Users/{uid}/{Husband|Wife|Kid}, Groups/{familyID}/Members,
     * Groups/{familyID}/tasks and emailToUID/{email with commas}.
     */
    private static final String CHOICE_HUSBAND = "0";
    private static final String CHOICE_WIFE = "1";
    private static final String CHOICE_KID = "2";
    private static final String STR_USERS = "Users";
    private static final String STR_GROUPS = "Groups";
    private static final String STR_HUSBAND = "Husband";
    private static final String STR_WIFE = "Wife";
    private static final String STR_KID = "Kid";
    private static final String STR_EMAILTOUID = "emailToUID";
    private static final String STR_MEMBERS = "Members";
    private final static String TAG = ListOfTasksActivity.class.getSimpleName();

    /**
     * Compared with equals against the CHOICE_ constants throughout. A value that matches none of
     * them skips every role branch, so no listeners for the user or members are added and only the
     * generic setup runs.
     */
    private String choice; // Husband -> 0 or Wife -> 1 or Kid -> 2

    private TaskViewPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private NavigationView navigationView;

    private ListView mDrawerList;
    private TextView selectedItem;

    /**
     * The group key under Groups in Firebase. It is taken from the local record's group ID in
     * onCreate and used for the members and tasks paths and for uploads.
     */
    private String familyID;

    private FirebaseDatabase mfireDatabase;
    private DatabaseReference refFireDatabase;
    private Realm realmTask;
    /**
     * Holds the Firebase listeners by name ("user", "members", "tasks"), so they can all be
     * removed together in onDestroy.
     */
    private final ValueListeners listeners = new ValueListeners();

    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private FirebaseUser user;

    private DialogAddTask dialogAddTask;
    private DialogEditTask dialogEditTask;

    private RecyclerView recyclerView;

    /**
     * Only the field that matches the role is set, with the managed Realm object for the current
     * UID. The members listeners change these objects inside transactions.
     */
    private Husband husband;
    private Wife wife;
    private Kid kid;

    private String partnerUID;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Gson gson = new Gson();

        setContentView(R.layout.activity_task_main_view);

        Toolbar taskToolbar = findViewById(R.id.actionbar_task);
        taskToolbar.setTitle(getString(R.string.app_task));
        setSupportActionBar(taskToolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.show();

        mDrawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        // The toggle links the drawer to the action bar's home button. Its open and close
        // overrides only call through to the base behaviour.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_opem, R.string.drawer_close){

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        mDrawerLayout.addDrawerListener(mDrawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);


        setUpNavigationView();

        Bundle bundleChoice = getIntent().getExtras();
        // The activity needs a "choice" extra. There is no fallback value, so starting it without
        // extras leads to a failure on this line.
        choice = bundleChoice.getString("choice");

        // A single Realm instance is shared by the listeners, the pager setup and the
        // reconciliation. It is opened here and closed in onDestroy, so Realm work in callbacks
        // after that point has no open instance.
        realmTask = Realm.getInstance(ChooseRoleActivity.configRealm);

        mfireDatabase = FirebaseDatabase.getInstance();
        refFireDatabase = mfireDatabase.getReference();

        mAuth = FirebaseAuth.getInstance();
        // A signed-in Firebase user is required, because the UID is used immediately to look up
        // the local record and the Firebase paths.
        user = FirebaseAuth.getInstance().getCurrentUser();

        if (choice.equals(CHOICE_HUSBAND)) {
            // get(0) requires that a Husband row with this UID already exists in Realm before this
            // screen opens. The familyID for every later path comes from it.
            husband = realmTask.where(Husband.class).equalTo("id", user.getUid()).findAll().get(0);
            familyID = String.valueOf(husband.getGroupID());

            listeners.listen("user", refFireDatabase.child(STR_USERS).child(user.getUid())
                    .child(STR_HUSBAND), new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // Firebase stores each user record as one JSON string, not as a tree.
                            // It is read as a String and then parsed by Gson into the Firebase
                            // model.
                            String jsonHusband = dataSnapshot.getValue(String.class);
                            RealmList<RealmString> listFamilyNametoRealm = new RealmList<>();
                            RealmList<RealmString> listFamilyMembersUIDtoRealm = new RealmList<>();

                            HusbandFirebaseModel husbandFromFirebase = gson.fromJson(jsonHusband,
                                    HusbandFirebaseModel.class);

                            // An unmanaged object is filled here and then merged into Realm with
                            // copyToRealmOrUpdate. That call needs a primary key and overwrites
                            // the stored row that has the same key.
                            final Husband husbandToRealm = new Husband();

                            // Each list is copied when it is there. For example, UIDs [a, b] with
                            // names null stores the UID list [a, b] and a null name list.
                            if (husbandFromFirebase.getListFamilyMembersUID() != null) {

                                for (int i = 0; i < husbandFromFirebase.getListFamilyMembersUID().size(); i++) {

                                    RealmString nRealmString = new RealmString();
                                    nRealmString.setString(husbandFromFirebase
                                            .getListFamilyMembersUID().get(i));
                                    listFamilyMembersUIDtoRealm.add(nRealmString);
                                }
                            }
                            if (husbandFromFirebase.getListFamilyName() != null) {

                                for (int i = 0; i < husbandFromFirebase.getListFamilyName().size(); i++) {

                                    RealmString nRealmString = new RealmString();
                                    nRealmString.setString(husbandFromFirebase
                                            .getListFamilyName().get(i));
                                    listFamilyNametoRealm.add(nRealmString);
                                }
                            }
                            // Coins, email, group and the family lists are copied from Firebase.
                            // Firebase is the source of truth for the local husband row each time
                            // this node changes.
                            husbandToRealm.setEmail(husbandFromFirebase.getEmail());
                            husbandToRealm.setId(husbandFromFirebase.getId());
                            husbandToRealm.setCoins(husbandFromFirebase.getCoins());
                            husbandToRealm.setGroupID(husbandFromFirebase.getGroupID());
                            // Unlike the wife branch, a missing list is written as an explicit
                            // null, so the stored lists are cleared when Firebase has none.
                            if (husbandFromFirebase.getListFamilyMembersUID() != null) {
                                husbandToRealm.setListFamilyMembersUID(listFamilyMembersUIDtoRealm);
                            } else {
                                husbandToRealm.setListFamilyMembersUID(null);
                            }
                            if (husbandFromFirebase.getListFamilyName() != null) {
                                husbandToRealm.setListFamilyName(listFamilyNametoRealm);
                            } else {
                                husbandToRealm.setListFamilyName(null);
                            }

                            realmTask.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    realm.copyToRealmOrUpdate(husbandToRealm);
                                }
                            });

                            // This listener is registered from inside the user-node listener. It
                            // reads the group's members once the husband record has been written.
                            // It replaces the one added on the previous change.
                            listeners.listen("members", refFireDatabase.child(STR_GROUPS).child(familyID).child(STR_MEMBERS),
                                    new ValueEventListener() {
                                        @Override
                                        public void onDataChange(final DataSnapshot dataSnapshot) {
                                            // An empty or missing members node leaves the stored
                                            // family lists as they are, rather than clearing them.
                                            if (dataSnapshot.hasChildren()) {
                                                realmTask.executeTransaction(new Realm.Transaction() {
                                                    @Override
                                                    public void execute(Realm realm) {
                                                        // rebuild the family lists from the group members
                                                        husband.getListFamilyMembersUID().clear();
                                                        // Both lists are cleared together, so they start
                                                        // empty and are rebuilt in the same order.
                                                        husband.getListFamilyName().clear();

                                                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                                                            String json = child.getValue(String.class);
                                                            PersonFirebaseModel person =
                                                                    gson.fromJson(json,
                                                                            PersonFirebaseModel.class);

                                                            // The signed-in user is left out, so the family
                                                            // lists hold only the other members, which become
                                                            // the extra tabs in initViewPager.
                                                            if (!person.getId().equals(user.getUid())) {
                                                                // The UID check skips a member that appears twice in
                                                                // the group, so each UID gets one entry and one
                                                                // name.
                                                                if (!husband.containsListFamilyMembersUID
                                                                        (person.getId())) {
                                                                    RealmString restrId = new RealmString();
                                                                    restrId.setString(person.getId());
                                                                    husband.setSingleFamilyMemberUID
                                                                            (restrId);

                                                                    // The name goes in with its UID, so the two
                                                                    // lists stay index-aligned, as initViewPager
                                                                    // expects, also when two members share a name.
                                                                    RealmString restrName = new RealmString();
                                                                    restrName.setString(person.getName());
                                                                    husband.setSingleFamilyName(restrName);
                                                                }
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
            // As in the husband branch, a Wife row for this UID must already exist locally.
            wife = realmTask.where(Wife.class)
                    .equalTo("id", user.getUid()).findAll().get(0);
            familyID = String.valueOf(wife.getGroupID());

            listeners.listen("user", refFireDatabase.child(STR_USERS).child(user.getUid())
                    .child(STR_WIFE), new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            String jsonWife = dataSnapshot.getValue(String.class);
                            RealmList<RealmString> listFamilyNametoRealm = new RealmList<>();
                            RealmList<RealmString> listFamilyMembersUIDtoRealm = new RealmList<>();

                            WifeFirebaseModel wifeFromFirebase = gson.fromJson(jsonWife,
                                    WifeFirebaseModel.class);
                            // Same shape as the husband conversion, plus the tutorial flag the
                            // wife model carries.
                            final Wife wifeToRealm = new Wife();

                            // Same rule as the husband branch: each list is copied when it is there.
                            if (wifeFromFirebase.getListFamilyMembersUID() != null) {

                                for (int i = 0; i < wifeFromFirebase.getListFamilyMembersUID().size(); i++) {

                                    RealmString nRealmString = new RealmString();
                                    nRealmString.setString(wifeFromFirebase
                                            .getListFamilyMembersUID().get(i));
                                    listFamilyMembersUIDtoRealm.add(nRealmString);
                                }
                            }
                            if (wifeFromFirebase.getListFamilyName() != null) {

                                for (int i = 0; i < wifeFromFirebase.getListFamilyName().size(); i++) {

                                    RealmString nRealmString = new RealmString();
                                    nRealmString.setString(wifeFromFirebase
                                            .getListFamilyName().get(i));
                                    listFamilyNametoRealm.add(nRealmString);
                                }
                            }
                            wifeToRealm.setEmail(wifeFromFirebase.getEmail());
                            wifeToRealm.setId(wifeFromFirebase.getId());
                            wifeToRealm.setCoins(wifeFromFirebase.getCoins());
                            wifeToRealm.setGroupID(wifeFromFirebase.getGroupID());

                            wifeToRealm.setCompletedTutorial(wifeFromFirebase.isCompletedTutorial());
                            // A missing list is left at the new object's default instead of being
                            // set to null, unlike the husband branch.
                            if (wifeFromFirebase.getListFamilyMembersUID() != null) {
                                wifeToRealm.setListFamilyMembersUID(listFamilyMembersUIDtoRealm);
                            }

                            if (wifeFromFirebase.getListFamilyName() != null) {
                                wifeToRealm.setListFamilyName(listFamilyNametoRealm);
                            }

                            realmTask.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    realm.copyToRealmOrUpdate(wifeToRealm);
                                }
                            });

                            // As in the husband branch, it replaces the previous members listener.
                            listeners.listen("members", refFireDatabase.child(STR_GROUPS).child(familyID).child(STR_MEMBERS),
                                    new ValueEventListener() {
                                        @Override
                                        public void onDataChange(final DataSnapshot dataSnapshot) {
                                            // An empty members node again leaves the stored lists
                                            // untouched.
                                            if (dataSnapshot.hasChildren()) {
                                                realmTask.executeTransaction(new Realm.Transaction() {
                                                    @Override
                                                    public void execute(Realm realm) {
                                                        // rebuild the family lists from the group members
                                                        wife.getListFamilyMembersUID().clear();
                                                        wife.getListFamilyName().clear();

                                                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                                                            String json = child.getValue(String.class);
                                                            PersonFirebaseModel person =
                                                                    gson.fromJson(json, PersonFirebaseModel.class);

                                                            // Same rebuild as the husband branch. The user is
                                                            // excluded, and each name goes in with its UID, so
                                                            // the lists stay paired by index.
                                                            if (!person.getId().equals(user.getUid())) {
                                                                if (!wife.containsListFamilyMembersUID
                                                                        (person.getId())) {
                                                                    RealmString restrId = new RealmString();
                                                                    restrId.setString(person.getId());
                                                                    wife.setSingleFamilyMemberUID(restrId);

                                                                    RealmString restrName = new RealmString();
                                                                    restrName.setString(person.getName());
                                                                    wife.setSingleFamilyName(restrName);
                                                                }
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

            /*Disabling...
            * menu with "remove" member for children.
            * */
            navigationView.getMenu().findItem(R.id.menu_action_remove_member).setVisible(false);

            // A Kid row for this UID must already exist locally.
            kid = realmTask.where(Kid.class).equalTo("id", user.getUid()).findAll().get(0);
            familyID = String.valueOf(kid.getGroupID());

            // The kid record has no family lists. Its parents are held as father and mother UIDs.
            listeners.listen("user", refFireDatabase.child(STR_USERS).child(user.getUid()).child(STR_KID),
                    new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            String jsonKid = dataSnapshot.getValue(String.class);
                            KidFirebaseModel kidFromFirebase = gson.fromJson(jsonKid,
                                    KidFirebaseModel.class);

                            final Kid kidToRealm = new Kid();

                            // All fields are taken from the Firebase record, including the parent
                            // UIDs, which the members listener below may then overwrite.
                            kidToRealm.setId(kidFromFirebase.getId());
                            kidToRealm.setCoins(kidFromFirebase.getCoins());
                            kidToRealm.setFatherUID(kidFromFirebase.getFatherUID());
                            kidToRealm.setMotherUID(kidFromFirebase.getMotherUID());
                            kidToRealm.setName(kidFromFirebase.getName());
                            kidToRealm.setGroupID(kidFromFirebase.getGroupID());

                            kidToRealm.setCompletedTutorial(kidFromFirebase.isCompletedTutorial());

                            realmTask.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    realm.copyToRealmOrUpdate(kidToRealm);
                                }
                            });
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
            // This members listener is registered directly, not nested inside the user listener as
            // in the other two roles.
            listeners.listen("members", refFireDatabase.child(STR_GROUPS).child(familyID).child(STR_MEMBERS),
                    new ValueEventListener() {
                        @Override
                        public void onDataChange(final DataSnapshot dataSnapshot) {
                            if (dataSnapshot.hasChildren()) {
                                realmTask.executeTransaction(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        // The parent UIDs are reset first, so a parent no longer
                                        // in the group ends up null.
                                        kid.setFatherUID(null);
                                        kid.setMotherUID(null);

                                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                                            String json = child.getValue(String.class);
                                            PersonFirebaseModel person =
                                                    gson.fromJson(json, PersonFirebaseModel.class);
                                            // A member counts as a parent when its name matches
                                            // "husband" or "wife", ignoring case. For example, a
                                            // member named "Wife" with id "w1" sets motherUID to
                                            // "w1". If two members match the same name, the last
                                            // one read wins.
                                            if (person.getName().toLowerCase().
                                                    equals(STR_HUSBAND.toLowerCase())) {
                                                kid.setFatherUID(person.getId());
                                            }
                                            if (person.getName().toLowerCase().
                                                    equals(STR_WIFE.toLowerCase())) {
                                                kid.setMotherUID(person.getId());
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

        // The pager reads the family lists as Realm holds them at this point, so member changes
        // written later by the listeners show up when the pager is built again.
        viewPager = findViewById(R.id.viewpager_container_task);
        pagerAdapter = initViewPager(viewPager);
        viewPager.setAdapter(pagerAdapter);
        tabLayout = findViewById(R.id.tabs_task);
        tabLayout.setupWithViewPager(viewPager);


        // The prizes fragment goes into its own container and gets the role, separate from the
        // task tabs.
        FragmentGoToPrizes fragmentNext = FragmentGoToPrizes.newInstance(choice);
        getFragmentManager().beginTransaction().replace(R.id.fragment_container,
                fragmentNext).commit();


        // Read from the database
        listeners.listen("tasks", refFireDatabase.child(STR_GROUPS)
                .child(familyID).child("tasks"), new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // A non-empty tasks node is parsed and reconciled with Realm. An empty or
                        // missing node deletes every local task except the two placeholders.
                        if (dataSnapshot.hasChildren()) {
                            // Each child is one task stored as a JSON string, in the same format
                            // that uploadAllTasksAndChoiceToFirebase writes.
                            List<TaskFirebaseModel> listTaskFirebase = new ArrayList<>();
                            for (DataSnapshot child : dataSnapshot.getChildren()) {
                                String json = child.getValue(String.class);
                                TaskFirebaseModel fireTask = gson.fromJson(json,
                                        TaskFirebaseModel.class);
                                listTaskFirebase.add(fireTask);
                            }
                            updateRealmFromFirebaseTasks(listTaskFirebase);

                        } else {


                            // Each task is deleted in its own transaction; the results shrink
                            // after each one, so they are walked from the end.
                            RealmResults<Task> reTask = realmTask.where(Task.class).findAll();
                            for (int i = reTask.size() - 1; i >= 0; i--) {
                                final Task task = reTask.get(i);


                                // Ids 0 and 1 are the placeholder tasks created at the end of
                                // onCreate, and they are kept even when the group has no tasks.
                                if ((task.getId() != 0) && (task.getId() != 1)) {
                                    realmTask.executeTransaction(new Realm.Transaction() {

                                        @Override
                                        public void execute(Realm realm) {
                                            task.deleteFromRealm();
                                        }
                                    });
                                }
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });


        // This listener only reads the current user. It is added in onStart and removed in onStop,
        // so it is registered only while the activity is started.
        mAuthListener = new FirebaseAuth.AuthStateListener() {

            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                firebaseAuth.getCurrentUser();
            }
        };

        // Two placeholder tasks with ids 0 and 1 and person and creator "0" are written on every
        // create. copyToRealmOrUpdate overwrites existing rows instead of adding copies, and both
        // deletion paths skip these two ids.
        realmTask.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Task promterTaskUser = new Task();
                Task promterTaskMember = new Task();

                promterTaskUser.setId(0);
                promterTaskUser.setPerson("0");
                promterTaskUser.setCreator("0");
                promterTaskMember.setId(1);
                promterTaskMember.setPerson("0");
                promterTaskMember.setCreator("0");

                realm.copyToRealmOrUpdate(promterTaskUser);
                realm.copyToRealmOrUpdate(promterTaskMember);
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The auth listener is paired with removal in onStop, so it is not registered twice when
        // the activity is started again.
        mAuth.addAuthStateListener(mAuthListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mAuth.removeAuthStateListener(mAuthListener);
    }

    /**
     * The Firebase listeners added in onCreate are removed before the realm they write to is closed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        listeners.removeAll();
        realmTask.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The inflated menu depends on the role. A choice outside the three codes inflates none
        // and leaves only what the base class adds.
        if (choice.equals(CHOICE_HUSBAND)) {
            getMenuInflater().inflate(R.menu.menu_list_task_husband, menu);
        } else if (choice.equals(CHOICE_WIFE)) {
            getMenuInflater().inflate(R.menu.menu_list_task_wife, menu);
        } else if (choice.equals(CHOICE_KID)) {
            getMenuInflater().inflate(R.menu.menu_list_task_kid, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer indicator with the drawer's state once the activity state has been
        // restored.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards configuration changes, so the toggle can update its indicator.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toggle handles the home button first. Returning true stops the switch from also
        // treating it as a menu action.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.menu_action_add_task:


                // The add-task dialog receives the role, so it can act for the right kind of user.
                dialogAddTask = DialogAddTask.newInstance(choice);
                dialogAddTask.show(getFragmentManager(), "newTask");

                selectedItem = null;

                return true;


            case R.id.menu_action_refresh:

                // Refresh restarts the activity with the same role instead of rebuilding the pager
                // in place, so onCreate runs again and sets up listeners, tabs and placeholders
                // anew.
                Intent intent = new Intent(this, ListOfTasksActivity.class);
                intent.putExtra("choice", choice);
                startActivity(intent);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes the current user's Realm record as a JSON string to Users/{uid}/{role}, then writes
     * every local task to Groups/{familyID}/tasks/{id}. Uploaded tasks include the placeholders 0
     * and 1. Writes are not awaited.
     */
    public void uploadAllTasksAndChoiceToFirebase() {

        Gson gson = new Gson();

        if (choice.equals(CHOICE_WIFE)) {
            RealmResults<Wife> reWife = realmTask.where(Wife.class)
                    .equalTo("id", user.getUid()).findAll();
            // get(0) requires a local row for this UID, as in onCreate.
            Wife wifeFromRealm = reWife.get(0);

            List<String> listFamilyMembersUID = new ArrayList<>();
            List<String> listFamilyName = new ArrayList<>();

            // The Realm lists are copied into plain Java lists of strings, because the Firebase
            // model is serialized by Gson and holds String lists.
            for (int i = 0; i < wifeFromRealm.getListFamilyMembersUID().size(); i++) {
                listFamilyMembersUID.add(wifeFromRealm.getSingleFamilyMemberUID(i));
            }
            for (int i = 0; i < wifeFromRealm.getListFamilyName().size(); i++) {
                listFamilyName.add(wifeFromRealm.getSingleFamilyName(i));
            }

            // The wife model takes email before coins in its constructor. The husband model below
            // takes coins before email, so the argument order differs between the two.
            WifeFirebaseModel fireWife = new WifeFirebaseModel(
                    wifeFromRealm.getId(),
                    wifeFromRealm.getEmail(),
                    wifeFromRealm.getCoins(),
                    listFamilyMembersUID,
                    listFamilyName,
                    wifeFromRealm.getGroupID(),
                    wifeFromRealm.getCompletedTutorial());

            String jsonWife = gson.toJson(fireWife);
            refFireDatabase.child(STR_USERS).child(user.getUid()).child(STR_WIFE).setValue(jsonWife);

        } else if (choice.equals(CHOICE_HUSBAND)) {

            // The husband branch opens its own Realm instance and closes it after building the
            // model, independent of the activity's instance.
            Realm realmHusband = Realm.getInstance(ChooseRoleActivity.configRealm);
            RealmResults<Husband> reHusband = realmHusband.where(Husband.class)
                    .equalTo("id", user.getUid()).findAll();
            Husband husbandFromRealm = reHusband.get(0);


            List<String> listFamilyMemberUID = new ArrayList<>();
            List<String> listFamilyName = new ArrayList<>();

            for (int i = 0; i < husbandFromRealm.getListFamilyMembersUID().size(); i++) {
                listFamilyMemberUID.add(husbandFromRealm.getSingleFamilyMemberUID(i));
            }
            for (int i = 0; i < husbandFromRealm.getListFamilyName().size(); i++) {
                listFamilyName.add(husbandFromRealm.getSingleFamilyName(i));
            }

            HusbandFirebaseModel fireHusband = new HusbandFirebaseModel(
                    husbandFromRealm.getId(),
                    husbandFromRealm.getCoins(),
                    husbandFromRealm.getEmail(),
                    husbandFromRealm.getGroupID(),
                    husbandFromRealm.getCompletedTutorial());
            // The family lists are set after construction, because the husband constructor has no
            // parameters for them.
            fireHusband.setListFamilyMembersUID(listFamilyMemberUID);
            fireHusband.setListFamilyName(listFamilyName);
            // The instance is closed only after every read from the husband row is done, since a
            // closed instance's objects can no longer be read.
            realmHusband.close();

            String jsonHusband = gson.toJson(fireHusband);

            refFireDatabase.child(STR_USERS).child(user.getUid()).child(STR_HUSBAND).setValue(jsonHusband);

        } else if (choice.equals(CHOICE_KID)) {
            RealmResults<Kid> resKid = realmTask.where(Kid.class).equalTo("id", user.getUid()).findAll();
            Kid kid = resKid.get(0);

            // The kid model carries the parent UIDs instead of family lists, taken from the local
            // kid row.
            KidFirebaseModel fireKid = new KidFirebaseModel(
                    kid.getId(),
                    kid.getName(),
                    kid.getCoins(),
                    kid.getMotherUID(),
                    kid.getFatherUID(),
                    kid.getGroupID(),
                    kid.getCompletedTutorial()
            );

            String jsonKid = gson.toJson(fireKid);

            refFireDatabase.child(STR_USERS).child(user.getUid())
                    .child(STR_KID).setValue(jsonKid);
        }

        // This local instance shadows the activity's realmTask field and is closed at the end of
        // the method, so the activity's own instance stays open.
        Realm realmTask = Realm.getInstance(ChooseRoleActivity.configRealm);
        // Tasks go out sorted by id ascending. Each is written under its own id key, so a task
        // with the same id replaces the one stored before.
        RealmResults<Task> reTask = realmTask.where(Task.class).findAllSorted("id", Sort.ASCENDING);
        for (int i = 0; i < reTask.size(); i++) {

            Task task = reTask.get(i);

            TaskFirebaseModel fireTask = new TaskFirebaseModel(
                    task.getId(),
                    task.getTitle(),
                    task.getCoins(),
                    task.isDone(),
                    task.getPerson(),
                    task.getCreator(),
                    task.getDate());

            String jsonTask = gson.toJson(fireTask);
            refFireDatabase.child(STR_GROUPS).child(familyID).child("tasks")
                    .child(String.valueOf(task.getId())).setValue(jsonTask);
        }
        realmTask.close();
    }

    /**
     * Reconciles local tasks with the list from Firebase. It converts the local rows into
     * TaskFirebaseModel objects, so both sides are compared with that class's equals.
     */
    public void updateRealmFromFirebaseTasks(List<TaskFirebaseModel> listaFireTask) {
        RealmResults<Task> reTask = realmTask.where(Task.class).findAll();

        List<TaskFirebaseModel> listFromRealm = new ArrayList<>();

        // Each local task becomes a TaskFirebaseModel with the same seven fields, so equal data on
        // both sides can match in removeAll.
        for (int i = 0; i < reTask.size(); i++) {
            Task task = reTask.get(i);
            TaskFirebaseModel fireTask = new TaskFirebaseModel(
                    task.getId(),
                    task.getTitle(),
                    task.getCoins(),
                    task.isDone(),
                    task.getPerson(),
                    task.getCreator(),
                    task.getDate());
            listFromRealm.add(fireTask);
        }

        List<TaskFirebaseModel> removeTasks = new ArrayList<>(listFromRealm);
        // removeTasks keeps the local tasks that have no equal remote task. For example, local {0,
        // 1, 5, 7} and remote {0, 1, 5, 9} give removeTasks {7}, plus 0 and 1 if Firebase has
        // none.
        removeTasks.removeAll(listaFireTask);

        for (int i = 0; i < removeTasks.size(); i++) {
            RealmResults<Task> resTask = realmTask.where(Task.class).equalTo("id",
                    removeTasks.get(i).getId()).findAll();

            // The id comes from a task just read from Realm, so the lookup finds it unless it was
            // already deleted in this loop.
            final Task task = resTask.get(0);

            // The placeholders survive even when Firebase lacks them, as in the empty-node case in
            // onCreate.
            if (task.getId() != 0 && task.getId() != 1) {
                realmTask.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        task.deleteFromRealm();
                    }
                });
            }
        }

        final List<TaskFirebaseModel> newTasks = new ArrayList<>(listaFireTask);
        // newTasks keeps the remote tasks that have no equal local task. In the example above,
        // that is {9}. Deletions run before insertions, so a task whose fields changed is replaced
        // by the remote version.
        newTasks.removeAll(listFromRealm);

        for (int i = 0; i < newTasks.size(); i++) {
            // The anonymous transaction can only capture a final local variable, so the loop index
            // is copied here.
            final int finalI = i;
            realmTask.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    Task task = new Task();
                    task.setCoins(newTasks.get(finalI).getCoins());
                    task.setCreator(newTasks.get(finalI).getCreator());
                    task.setId(newTasks.get(finalI).getId());
                    task.setTitle(newTasks.get(finalI).getTitle());
                    task.setDone(newTasks.get(finalI).isDone());
                    task.setPerson(newTasks.get(finalI).getPerson());
                    task.setDate(newTasks.get(finalI).getDate());
                    // copyToRealmOrUpdate overwrites a row with the same id, such as a placeholder
                    // id sent from Firebase, instead of failing on a duplicate key.
                    realm.copyToRealmOrUpdate(task);
                }
            });
        }
    }

    /**
     * Builds a new adapter from Realm: first the user's own tab, then, for a husband or wife, one
     * tab per family member. A kid gets only their own tab. The caller sets the adapter on the
     * pager.
     */
    public TaskViewPagerAdapter initViewPager(ViewPager viewpager) {
        TaskViewPagerAdapter adapter = new TaskViewPagerAdapter(getSupportFragmentManager());

        if (choice.equals(CHOICE_HUSBAND)) {
            // The user's own tab is keyed by their UID, and every tab also gets the role.
            adapter.addFrag(FragmentTask.newInstance(user.getUid(), choice),
                    getResources().getString(R.string.my_tasks));
            Husband husband = realmTask.where(Husband.class).equalTo("id", user.getUid())
                    .findAll().get(0);

            // An empty name list gives no member tabs. The loop is bounded by the name list and
            // reads the UID at the same index, so the two lists must have equal length and
            // matching order.
            if (husband.getListFamilyName().size() != 0) {
                for (int i = 0; i < husband.getListFamilyName().size(); i++) {
                    String name = husband.getSingleFamilyName(i);
                    String personId = husband.getSingleFamilyMemberUID(i);

                    // A member named "wife" or "husband" (any case) gets the role label. Any other
                    // name is treated as a child.
                    if (name.toLowerCase().equals(STR_WIFE.toLowerCase())) {
                        adapter.addFrag(FragmentTask.newInstance(personId, choice),
                                getResources().getString(R.string.wife));

                    } else if (name.toLowerCase().equals(STR_HUSBAND.toLowerCase())) {
                        adapter.addFrag(FragmentTask.newInstance(personId, choice),
                                getResources().getString(R.string.husband));

                    } else {
                        // Child tabs use the child label plus the name with its first letter in
                        // upper case. For example, "tom" becomes the child label followed by ":
                        // Tom".
                        adapter.addFrag(FragmentTask.newInstance(personId, choice),
                                getResources().getString(R.string.child) + ": " + name
                                        .substring(0,1).toUpperCase() + name
                                        .substring(1));
                    }
                }
            }
        } else if (choice.equals(CHOICE_WIFE)) {
            adapter.addFrag(FragmentTask.newInstance(user.getUid(), choice),
                    getResources().getString(R.string.my_tasks));
            Wife wife = realmTask.where(Wife.class).equalTo("id", user.getUid())
                    .findAll().get(0);

            // Same tab rules as the husband branch, with the husband check first.
            if (wife.getListFamilyName().size() != 0) {
                for (int i = 0; i < wife.getListFamilyName().size(); i++) {
                    String name = wife.getSingleFamilyName(i);
                    String personId = wife.getSingleFamilyMemberUID(i);

                    if (name.toLowerCase().equals(STR_HUSBAND.toLowerCase())) {
                        adapter.addFrag(FragmentTask.newInstance(personId, choice),
                                getResources().getString(R.string.husband));

                    } else if (name.toLowerCase().equals(STR_WIFE.toLowerCase())) {
                        adapter.addFrag(FragmentTask.newInstance(personId, choice),
                                getResources().getString(R.string.wife));

                    } else {
                        adapter.addFrag(FragmentTask.newInstance(personId, choice),
                                getResources().getString(R.string.child) + ": " + name
                                        .substring(0,1).toUpperCase() + name
                                        .substring(1));
                    }
                }
            }
        } else if (choice.equals(CHOICE_KID)) {
            // A kid sees only their own tasks, with no member tabs.
            adapter.addFrag(FragmentTask.newInstance(user.getUid(), choice),
                    getResources().getString(R.string.my_tasks));
        }
        return adapter;
    }



    /**
     * Handles the drawer items. Account changes and membership changes open dialogs whose results
     * return through this activity's OnCompleteListener methods.
     */
    private void setUpNavigationView() {
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        // The value returned tells the NavigationView whether the item was
                        // handled. Unknown items return false.
                        boolean fragmentTransaction = true;

                        switch (item.getItemId()) {
                            case R.id.change_email:
                                DialogChangeEmail mDialogChangeEmail =
                                        new DialogChangeEmail();
                                mDialogChangeEmail.show(getFragmentManager(),
                                        "newEmail");
                                break;

                            case R.id.change_password:
                                DialogChangePassword mDialogChangePassword =
                                        new DialogChangePassword();
                                mDialogChangePassword.show(getFragmentManager(),
                                        "newPassword");
                                break;

                            case R.id.menu_action_add_member:
                                // The add-member dialog receives the current pager adapter along
                                // with the role.
                                DialogAddFamilyTask nDialogAddFamilyPrize =
                                        DialogAddFamilyTask.newInstance(choice, pagerAdapter);
                                nDialogAddFamilyPrize.show(getFragmentManager(),
                                        "newMember");

                                break;

                            case R.id.menu_action_remove_member:

                                DialogRemoveUserFromGroup mDialogRemoveUserFromGroup =
                                        DialogRemoveUserFromGroup.newInstance(choice);
                                mDialogRemoveUserFromGroup.show(getFragmentManager(),
                                        "removeMember");
                                break;


                            case R.id.sing_out:
                                // Sign-out goes through a confirmation dialog instead of signing
                                // out at once.
                                AlertDialog confirmationDialogBuilder = dialogLogout();
                                confirmationDialogBuilder.show();
                                break;

                            default:
                                fragmentTransaction = false;
                                break;
                        }

                        return fragmentTransaction;
                    }
                });
    }

    /**
     * Builds the sign-out confirmation without showing it. The caller decides when to show it.
     */
    public AlertDialog dialogLogout() {
        final TextView confirmationDelete = new TextView(this);

        AlertDialog.Builder confirmationDialogBuilder = new AlertDialog.Builder(this);

        confirmationDialogBuilder
                .setTitle(getResources().getString(R.string.confirmation))
                .setMessage(getResources().getString(R.string.log_out))
                .setView(confirmationDelete)
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Sign-out happens before LoginActivity starts, and this screen is
                        // finished, so back does not return to the task list.
                        FirebaseAuth.getInstance().signOut();
                        startActivity(new Intent(ListOfTasksActivity.this, LoginActivity.class));
                        finish();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), null);

        return confirmationDialogBuilder.create();
    }

    /**
     * Restarts this screen with the same role, in the same way as the refresh menu item and member
     * removal.
     */
    public void restart() {
        Intent intent = new Intent(this, ListOfTasksActivity.class);
        intent.putExtra("choice", choice);
        startActivity(intent);
        finish();
    }
}
