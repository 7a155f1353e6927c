/*
 * Routes the user at app start. A signed-in user whose roles are found in the local Realm database
 * goes straight to the prize list or to role selection, and anyone else sees Login and Register
 * buttons. The role check reads Wife, Husband and Kid records keyed by the Firebase user id, then
 * closes the Realm before the buttons are wired. Every path forward finishes this screen, so Back
 * from the next screen does not return here.
 */
package com.bravilin.wifecoins.AuthFirebase_NewUser;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

import io.realm.Realm;
import io.realm.RealmResults;

public class ChoiceBetweenLoginRegistration extends PortraitAppCompatActivity {

    private Button btnLogin;
    private Button btnRegister;
    private FirebaseUser user;
    private FirebaseAuth auth;
    private FirebaseDatabase fireDatabase;
    private DatabaseReference myRefFirebase;
    private EditText inputEmail;
    private EditText inputPassword;
    private String choice;
    private Realm realmLogin;
    private Gson gson;
    private String userUID;


    /**
     * Role codes passed to ListOfPrizesActivity under the "choice" extra; the same three values
     * are declared in ChooseRoleActivity and must stay in step.
     */
    private static final String CHOICE_HUSBAND = "0";
    private static final String CHOICE_WIFE = "1";
    private static final String CHOICE_KID = "2";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_login_or_register);


        auth = FirebaseAuth.getInstance();
        fireDatabase = FirebaseDatabase.getInstance();
        myRefFirebase = fireDatabase.getReference();
        // Same signed-in user as auth.getCurrentUser(); it is only dereferenced inside the
        // non-null check below.
        user = FirebaseAuth.getInstance().getCurrentUser();

        //Realm
        realmLogin = Realm.getInstance(ChooseRoleActivity.configRealm);

        //checks auth, if the user have account
        if (auth.getCurrentUser() != null) {

            //check which roles the user already has in the local database
            RealmResults<Wife> resWife = realmLogin.where(Wife.class).equalTo("id",user.getUid()).findAll();
            RealmResults<Husband> resHusband = realmLogin.where(Husband.class).equalTo("id",user.getUid()).findAll();
            RealmResults<Kid> resKid = realmLogin.where(Kid.class).equalTo("id",user.getUid()).findAll();
            // If all three roles are present, the user is sent to pick one. Otherwise the first
            // role found in the order wife, husband, kid wins, so a user with wife and kid records
            // opens as wife (choice "1"). With no role found, nothing starts and this screen
            // stays.
            if (resWife.size() != 0 && resHusband.size() != 0 && resKid.size() != 0) {
                Intent intent = new Intent(ChoiceBetweenLoginRegistration.this, ChooseRoleActivity.class);
                startActivity(intent);
                finish();

            } else if (resWife.size() != 0) {
                setChoice(CHOICE_WIFE);
                // getChoice() returns the code just set, so this passes it to the
                // startActivity(String) overload below, which does not finish; finish() here
                // closes this screen. onCreate keeps running after finish(), so the Realm close
                // and button setup still execute.
                startActivity(getChoice());
                finish();

            } else if (resHusband.size() != 0) {
                setChoice(CHOICE_HUSBAND);
                startActivity(getChoice());
                finish();

            } else if (resKid.size() !=0){
                setChoice(CHOICE_KID);
                startActivity(getChoice());
                finish();
            }
        }
        // The role check above is this screen's only use of the local database.
        realmLogin.close();

        //set the view now
        btnLogin = findViewById(R.id.button_choose_login);
        btnRegister = findViewById(R.id.button_choose_register);

        //Login button
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChoiceBetweenLoginRegistration.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });

        //button create new account
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChoiceBetweenLoginRegistration.this, SingupActivity.class);
                startActivity(intent);
                finish();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation; Yes finishes this screen, and No passes a null listener so
        // the dialog just closes.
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
     * Starts ListOfPrizesActivity with the role code under the "choice" key; callers finish this
     * screen themselves.
     */
    public void startActivity(String choice) {
        Intent intent = new Intent(ChoiceBetweenLoginRegistration.this, ListOfPrizesActivity.class);
        //send which profile was chosen to next activity
        intent.putExtra("choice", choice);
        startActivity(intent);
    }

    public String getChoice(){
        return this.choice;
    }

    public void setChoice(String choice) {
        this.choice = choice;
    }

}
