/*
 * Lets a signed-in user pick a role of husband, wife or kid, then opens the prize list for it.
 * Each button runs a choose method that opens a Realm instance from the shared configRealm and
 * looks up a record of that role keyed by the Firebase user id. An existing record leads straight
 * on. Otherwise a confirmation dialog (and, for a kid, a name dialog) creates the record with zero
 * coins and group id 0, saves it to Realm and writes it as a JSON string to Firebase under
 * Users/<uid>/<role>. Every path that opens the prize list also finishes this screen.
 */
package com.bravilin.wifecoins.AuthFirebase_NewUser;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.bravilin.wifecoins.PortraitAppCompatActivity;
import com.bravilin.wifecoins.PrizeList.ListOfPrizesActivity;
import com.bravilin.wifecoins.R;
import com.bravilin.wifecoins.models.Realm.Husband;
import com.bravilin.wifecoins.models.Realm.Kid;
import com.bravilin.wifecoins.models.Realm.Wife;
import com.bravilin.wifecoins.models.Realm.modules.MyRealmModules;
import com.bravilin.wifecoins.models.firebase.HusbandFirebaseModel;
import com.bravilin.wifecoins.models.firebase.KidFirebaseModel;
import com.bravilin.wifecoins.models.firebase.WifeFirebaseModel;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

public class ChooseRoleActivity extends PortraitAppCompatActivity {
    /**
     * Fetched in onCreate along with the database root reference used for uploads.
     */
    private FirebaseAuth auth;
    /**
     * Read once in onCreate; the choose methods call user.getUid() without a null check, so this
     * screen expects a user to be signed in when it opens.
     */
    private FirebaseUser user;
    private FirebaseDatabase fireDatabase;
    private DatabaseReference myRefFirebase;
    /**
     * Replaced by a new instance on each choose call and used later inside dialog callbacks for
     * the transaction.
     */
    private Realm realm;
    /**
     * Stored as completedTutorial on every new record, so a new role starts with the tutorial not
     * done.
     */
    private static final boolean TUTORIAL_INCOMPLETE = false;
    private Gson gson;
    private String choice;


    /**
     * Role codes sent under the "choice" extra; they match those in
     * ChoiceBetweenLoginRegistration.
     */
    private static final String CHOICE_HUSBAND = "0";
    private static final String CHOICE_WIFE = "1";
    private static final String CHOICE_KID = "2";

    public String getChoice(){
        return this.choice;
    }

    public void setChoice(String choice) {
        this.choice = choice;
    }

    //defines where Realm data is being stored (realm file name)
    public static RealmConfiguration configRealm = new RealmConfiguration.Builder()
            .name("task.realm")
            .deleteRealmIfMigrationNeeded()
            .modules(new MyRealmModules())
            .build();

    /**
     * Wires each role button to its choose method; nothing is read or written until a button is
     * tapped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        auth = FirebaseAuth.getInstance();
        fireDatabase = FirebaseDatabase.getInstance();
        myRefFirebase = fireDatabase.getReference();
        user = FirebaseAuth.getInstance().getCurrentUser();
        // One Gson instance serves all three uploads.
        gson = new Gson();

        Button buttonHusband = findViewById(R.id.husband);
        Button buttonWife = findViewById(R.id.wife);
        Button buttonKid = findViewById(R.id.kid);

        buttonHusband.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseHusband();
            }
        });

        buttonWife.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseWife(v);
            }
        });

        buttonKid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseKid(v);
            }
        });
    }

    /**
     * Yes on the exit dialog finishes this screen; No closes only the dialog.
     */
    @Override
    public void onBackPressed() {
        final AlertDialog.Builder confirmationDialogExit = new AlertDialog.Builder(this);
        confirmationDialogExit.
                setTitle(getResources().getString(R.string.confirmation))
                .setMessage(getResources().getString(R.string.exit))
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), null);
        confirmationDialogExit.create().show();
    }

    /**
     * Creates the husband record on first choice, after confirmation. If a record already exists
     * in Realm for this user, the dialog is skipped and the prize list opens with choice "0".
     */
    public void chooseHusband() {
        realm = Realm.getInstance(configRealm);
        final Husband nHusband = new Husband();
        // Results are only counted; zero means this user has no husband role yet.
        RealmResults<Husband> checkHusband = realm.where(Husband.class).equalTo("id", user.getUid()).findAll();

        if (checkHusband.size() == 0) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ChooseRoleActivity.this);
            alertDialogBuilder.setTitle(R.string.title_choose_your_role)
                    .setMessage(R.string.message_choose_your_role)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The Realm write, the Firebase upload and the navigation all run
                            // inside this transaction block, so startActivity is called before the
                            // transaction commits.
                            realm.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    nHusband.setCoins(0);
                                    nHusband.setId(user.getUid());
                                    nHusband.setEmail(null);
                                    nHusband.setListFamilyName(null);
                                    nHusband.setListFamilyMembersUID(null);
                                    nHusband.setGroupID(0L);
                                    nHusband.setCompletedTutorial(TUTORIAL_INCOMPLETE);
                                    // Stores the record, updating any existing one with the same
                                    // primary key, then builds the Firebase model from the values
                                    // just set.
                                    realm.copyToRealmOrUpdate(nHusband);
                                    //serialize to json and upload to firebase
                                    HusbandFirebaseModel fireHusband = new HusbandFirebaseModel(nHusband.getId(),nHusband.getCoins(),nHusband.getEmail(),
                                            nHusband.getGroupID(),nHusband.getCompletedTutorial());
                                    // Gson turns the model into a JSON string, and setValue stores
                                    // that string rather than a structured child, so readers of
                                    // this node must parse the JSON back. The write completes
                                    // asynchronously.
                                    String husbandToFirebase = gson.toJson(fireHusband);
                                    // The path Users/<uid>/Husband sits beside Wife and Kid nodes
                                    // for the same user, so one account can hold all three roles.
                                    myRefFirebase.child("Users").child(user.getUid()).child("Husband").setValue(husbandToFirebase);
                                    setChoice(CHOICE_HUSBAND);
                                    startActivity(getChoice());
                                }
                            });

                        }
                    })
                    .setNegativeButton(R.string.no, null)
                    .create();
            // No passes a null listener, so declining just closes the dialog and leaves this
            // screen open.
            alertDialogBuilder.show();
        } else {
            setChoice(CHOICE_HUSBAND);
            startActivity(getChoice());
        }
    }

    /**
     * Same flow as chooseHusband for the wife role, stored under Users/<uid>/Wife with choice "1".
     */
    public void chooseWife(View v) {
        realm = Realm.getInstance(configRealm);
        final Wife nWife = new Wife();
        RealmResults<Wife> checkWife = realm.where(Wife.class).equalTo("id",user.getUid()).findAll();

        if (checkWife.size() == 0) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ChooseRoleActivity.this);
            alertDialogBuilder.setTitle(R.string.title_choose_your_role)
                    .setMessage(R.string.message_choose_your_role)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            realm.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    nWife.setId(user.getUid());
                                    nWife.setCoins(0);
                                    nWife.setEmail(null);
                                    nWife.setListFamilyMembersUID(null);
                                    nWife.setListFamilyName(null);
                                    nWife.setGroupID(0L);
                                    nWife.setCompletedTutorial(TUTORIAL_INCOMPLETE);
                                    realm.copyToRealmOrUpdate(nWife);

                                    // Two arguments of the Firebase model are passed as literal
                                    // nulls; the rest come from the record just stored.
                                    WifeFirebaseModel fireWife = new WifeFirebaseModel(nWife.getId(), nWife.getEmail(), nWife.getCoins(),
                                            null, null, nWife.getGroupID(), nWife.getCompletedTutorial());
                                    String wifeToFirebase = gson.toJson(fireWife);
                                    myRefFirebase.child("Users").child(user.getUid()).child("Wife").setValue(wifeToFirebase);
                                    setChoice(CHOICE_WIFE);
                                    startActivity(getChoice());
                                }
                            });

                        }
                    }).setNegativeButton(R.string.no, null).create();
            alertDialogBuilder.show();
        } else {
            setChoice(CHOICE_WIFE);
            startActivity(getChoice());
        }
    }

    /**
     * The kid flow needs a name, so after the first Yes a second dialog shows an EditText. Its
     * Confirm only writes when the text is non-empty, and its No finishes this screen without
     * creating a record.
     */
    public void chooseKid(View v) {
        realm = Realm.getInstance(configRealm);
        final Kid nKid = new Kid();
        RealmResults<Kid> checkKid = realm.where(Kid.class).equalTo("id", user.getUid()).findAll();

        if (checkKid.size() == 0) {
            // Created once per call and attached to the name dialog, which is built only after the
            // first Yes.
            final EditText name = new EditText(this);
            name.setSingleLine();
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ChooseRoleActivity.this);
            alertDialogBuilder.setTitle(R.string.title_choose_your_role)
                    .setMessage(R.string.message_choose_your_role)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AlertDialog.Builder alertDialogBuilderName = new AlertDialog.Builder(ChooseRoleActivity.this);
                            alertDialogBuilderName.setTitle(getResources().getString(R.string.activity_main_child_questionname_title))
                                    .setMessage(getResources().getString(R.string.activity_main_child_questionname_message))
                                    .setView(name)
                                    .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Read when Confirm is pressed and not trimmed, so a
                                            // name made only of spaces passes the empty check.
                                            final String myName = name.getText().toString();
                                            // An empty entry only shows a toast. The dialog closes
                                            // on the button press, so the user must tap the kid
                                            // button again to retry.
                                            if (TextUtils.isEmpty(myName)) {
                                                Toast.makeText(ChooseRoleActivity.this, getResources()
                                                        .getString(R.string.toast_activity_main_child_noname), Toast.LENGTH_LONG).show();
                                            } else {
                                                realm.executeTransaction(new Realm.Transaction() {
                                                    @Override
                                                    public void execute(Realm realm) {
                                                        // Father and mother ids start null and the group id
                                                        // at 0, the same defaults the other roles use for
                                                        // their family fields.
                                                        nKid.setId(user.getUid());
                                                        nKid.setCoins(0);
                                                        nKid.setName(myName);
                                                        nKid.setFatherUID(null);
                                                        nKid.setMotherUID(null);
                                                        nKid.setGroupID(0L);
                                                        nKid.setCompletedTutorial(TUTORIAL_INCOMPLETE);
                                                        realm.copyToRealmOrUpdate(nKid);

                                                        KidFirebaseModel fireKid = new KidFirebaseModel(nKid.getId(),nKid.getName(), nKid.getCoins(),
                                                                nKid.getMotherUID(), nKid.getFatherUID(), nKid.getGroupID(), nKid.getCompletedTutorial());
                                                        String kidToFirebase = gson.toJson(fireKid);
                                                        myRefFirebase.child("Users").child(user.getUid()).child("Kid").setValue(kidToFirebase);
                                                        setChoice(CHOICE_KID);
                                                        startActivity(getChoice());
                                                    }
                                                });
                                                // startActivity(String) already finishes this screen
                                                // inside the transaction; this finish() repeats it
                                                // once the transaction has returned.
                                                finish();
                                            }
                                        }
                                    })
                                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    }).show();


                        }
                    }).setNegativeButton(R.string.no, null).create();
            alertDialogBuilder.show();
        } else {
            // An existing kid record skips both dialogs and opens the prize list with choice "2".
            setChoice(CHOICE_KID);
            startActivity(getChoice());

        }
    }

    /**
     * Unlike the overload in ChoiceBetweenLoginRegistration, this one finishes the screen itself,
     * so each choose path ends here.
     */
    public void startActivity(String choice) {
        Intent intent = new Intent(ChooseRoleActivity.this, ListOfPrizesActivity.class);
        intent.putExtra("choice", choice);
        startActivity(intent);
        finish();
    }
}
