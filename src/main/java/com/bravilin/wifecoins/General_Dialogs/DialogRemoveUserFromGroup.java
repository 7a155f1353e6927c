/*
 * Shows a dialog where a group member types the e-mail address of someone to remove, and hands
 * that address, in database-key form, back to the hosting activity. newInstance stores the
 * caller's role code. onCreateDialog reads it, opens Realm and looks up the signed-in user's
 * Husband, Wife or Kid record by Firebase UID, then builds an AlertDialog with an e-mail field.
 * The removal itself happens in the host through OnCompleteListener, which the host must implement
 * or attaching fails.
 */
package com.bravilin.wifecoins.General_Dialogs;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.bravilin.wifecoins.AuthFirebase_NewUser.ChooseRoleActivity;
import com.bravilin.wifecoins.R;
import com.bravilin.wifecoins.models.Realm.Husband;
import com.bravilin.wifecoins.models.Realm.Kid;
import com.bravilin.wifecoins.models.Realm.Wife;

import io.realm.Realm;
import io.realm.RealmResults;

public class DialogRemoveUserFromGroup extends DialogFragment {
    private OnCompleteListener mListener;

    // Passes the entered e-mail back to the hosting activity
    public interface OnCompleteListener {
        /**
         * Receives the address with dots already replaced by commas, ready to use as a Realtime
         * Database key.
         */
        void onCompleteRemoveMember(String email);
    }

    /**
     * The role code travels in the arguments bundle, so it is still available if the fragment is
     * recreated; onCreateDialog compares it against the CHOICE_ values below.
     */
    public static DialogRemoveUserFromGroup newInstance(String choice) {
        DialogRemoveUserFromGroup fragment = new DialogRemoveUserFromGroup();
        Bundle args = new Bundle();
        args.putString("choice", choice);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Role codes passed to newInstance: 0 husband, 1 wife, 2 kid.
     */
    private static final String CHOICE_HUSBAND = "0";
    private static final String CHOICE_WIFE = "1";
    private static final String CHOICE_KID = "2";

    private static final String STR_HUSBAND = "Husband";
    private static final String STR_WIFE = "Wife";
    private static final String STR_KID = "Kid";

    private static final String STR_MEMBERS = "Members";
    private static final String STR_GROUPS = "Groups";
    private static final String STR_USERS = "Users";

    private String choice;

    // Realm
    private Husband husband;
    private Wife wife;
    private Kid kid;
    private Realm realm;

    // Firebase
    private FirebaseUser user;
    private DatabaseReference refFireDatabase;
    private FirebaseDatabase mfireDatabase;

    /**
     * Both overloads perform the same cast, so the listener is set whichever one the platform
     * calls; a host that is not an OnCompleteListener gets a ClassCastException naming it.
     */
    @Override
    @TargetApi(22)
    public void onAttach(Activity activity) {
        // Deprecated in API 23
        super.onAttach(activity);
        try {
            mListener = (OnCompleteListener) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnCompleteListener");
        }
    }

    @Override
    @RequiresApi(23)
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (OnCompleteListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnCompleteListener");
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Any value other than the three codes leaves husband, wife and kid all null.
        choice = getArguments().getString("choice");

        // The Realm instance is opened only for the lookup and is closed right after it.
        realm = Realm.getInstance(ChooseRoleActivity.configRealm);

        mfireDatabase = FirebaseDatabase.getInstance();
        refFireDatabase = mfireDatabase.getReference();

        // Requires a signed-in Firebase user, since its UID is the lookup key.
        user = FirebaseAuth.getInstance().getCurrentUser();


        // Choice between the 3 user possibilities
        if(choice.equals(CHOICE_HUSBAND)) {    // Request from Husband, so we have to find him in Husband.class
            // Expects at least one record with this UID; get(0) takes the first match.
            RealmResults<Husband> resHusband = realm.where(Husband.class).equalTo("id"
                    , user.getUid()).findAll();
            husband = resHusband.get(0);
        }
        else if (choice.equals(CHOICE_WIFE)){ // Request from Wife, so we have to find her in Wife.class
            RealmResults<Wife> resWife = realm.where(Wife.class).equalTo("id"
                    , user.getUid()).findAll();
            wife = resWife.get(0);
        }
        else if (choice.equals(CHOICE_KID)){   // Request from Kid, so we have to find him in Kid.class
            RealmResults<Kid> resKid = realm.where(Kid.class).equalTo("id"
                    , user.getUid()).findAll();
            kid = resKid.get(0);
        }
        realm.close();

        // Passing null as the parent inflates the layout unattached, which is the form setView
        // expects.
        final View nView = inflater.inflate(R.layout.dialogs_email_edittext, null);

        builder.setTitle(R.string.remove_member)
                .setMessage(R.string.dialog_remove_family_member_message)
                .setView(nView)
                .setPositiveButton(getResources().getString(R.string.mini_menu_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Finds the field through the shown dialog, which holds the inflated
                        // layout.
                        Dialog dialogObj = (Dialog) dialogInterface;
                        final EditText emailEditText = dialogObj.findViewById(R.id.dialogs_email_edittext);
                        String sFamilyEmail  = emailEditText.getText().toString().replace(".", ",");

                        if(TextUtils.isEmpty(sFamilyEmail)) { // Empty field!
                            Toast.makeText(dialogObj.getContext(), getResources().getString(R.string.dialog_addfamily_noemail_taks), Toast.LENGTH_SHORT).show();
                        } else { // Complete, then send the info back to activity which calls this dialog
                            // The AlertDialog dismisses itself after the positive button either
                            // way, so an empty field shows the toast and closes the dialog without
                            // calling the host.
                            mListener.onCompleteRemoveMember(sFamilyEmail);
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    // Cancel needs no work, since the dialog closes itself.
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Do nothing
                    }
                });
        return builder.create();
    }
}
