/*
 * Shows a dialog with one e-mail field and hands a non-empty address, with every period turned
 * into a comma, to the host through OnCompleteListener. The host is cast to that listener when the
 * fragment attaches. newInstance stores the role code in the arguments and keeps the pager adapter
 * on the instance. When the dialog is built, the role code picks which Husband, Wife or Kid record
 * matching the signed-in user's id is loaded from Realm, after which the realm is closed.
 */
package com.bravilin.wifecoins.TaskList.dialogs;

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
import com.bravilin.wifecoins.adapters.TaskViewPagerAdapter;
import com.bravilin.wifecoins.models.Realm.Husband;
import com.bravilin.wifecoins.models.Realm.Kid;
import com.bravilin.wifecoins.models.Realm.Wife;

import io.realm.Realm;
import io.realm.RealmResults;

/*
    Dialog for adding a family member by e-mail
 */
public class DialogAddFamilyTask extends DialogFragment{
    /**
     * Hold the signed-in user's record for the role given by choice; at most one is set per
     * dialog, and none when choice is not one of the three codes.
     */
    private Husband husband;
    private Wife wife;
    private Kid kid;
    private FirebaseUser user;
    private String choice;
    private Realm realm;
    private DatabaseReference refFireDatabase;
    private FirebaseDatabase mfireDatabase;
    /**
     * Role codes passed as the choice argument; onCreateDialog compares against them with equals.
     */
    private static final String CHOICE_HUSBAND ="0";
    private static final String CHOICE_WIFE ="1";
    private static final String CHOICE_KID ="2";

    private static final String STR_GROUPS ="Groups";
    private static final String STR_USERS ="Users";
    private static final String STR_HUSBAND ="Husband";
    private static final String STR_WIFE ="Wife";
    private static final String STR_KID ="Kid";
    private static final String STR_MEMBERS ="Members";


    /**
     * The host activity implements this and receives the entered address after its periods have
     * been replaced with commas.
     */
    public interface OnCompleteListener {
        void onCompleteAddmember(String email);
    }
    private OnCompleteListener mListener;
    private TaskViewPagerAdapter viewPagerAdapter;
    /**
     * The role code goes into the fragment arguments and is read back in onCreateDialog, while the
     * adapter is kept only on this instance through the setter.
     */
    public static DialogAddFamilyTask newInstance(String choice, TaskViewPagerAdapter viewPagerAdapter) {
        DialogAddFamilyTask dialogAddFamilyTask = new DialogAddFamilyTask();
        Bundle bundle = new Bundle();
        bundle.putString("choice", choice);
        dialogAddFamilyTask.setTaskViewPagerAdapter(viewPagerAdapter);
        dialogAddFamilyTask.setArguments(bundle);
        return dialogAddFamilyTask;
    }
    public void setTaskViewPagerAdapter(TaskViewPagerAdapter viewPagerAdapter) {
        this.viewPagerAdapter = viewPagerAdapter;
    }

    @RequiresApi(23)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The host must implement OnCompleteListener; otherwise attaching fails with a
            // ClassCastException that names the host.
            mListener = (OnCompleteListener) context;
        } catch( ClassCastException e ) {
            throw new ClassCastException(context.toString() + " must implement OnCompleteListener");
        }
    }
    @TargetApi(22)
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Same cast as the Context overload, for the Activity callback; either path leaves
            // mListener pointing at the host.
            mListener = (OnCompleteListener) activity;
        } catch( ClassCastException e ) {
            throw new ClassCastException(activity.toString() + " must implement OnCompleteListener");
        }
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Get user role from arguments
        choice  = getArguments().getString("choice");

        // Create database connection with firebase and current logged user
        realm = Realm.getInstance(ChooseRoleActivity.configRealm);
        mfireDatabase = FirebaseDatabase.getInstance();
        refFireDatabase = mfireDatabase.getReference();
        user = FirebaseAuth.getInstance().getCurrentUser();


        // Needs a signed-in user and a stored record whose id equals that user's uid:
        // user.getUid() fails on a null user, and get(0) throws on an empty result.
        if (choice.equals(CHOICE_HUSBAND)){
            RealmResults<Husband> resHusband = realm.where(Husband.class).equalTo("id",user.getUid()).findAll();
            husband = resHusband.get(0);

        }else if(choice.equals(CHOICE_WIFE)){
            RealmResults<Wife> resWife = realm.where(Wife.class).equalTo("id",user.getUid()).findAll();
            wife = resWife.get(0);

        }else if(choice.equals(CHOICE_KID)){
            RealmResults<Kid> resKid = realm.where(Kid.class).equalTo("id",user.getUid()).findAll();
            kid = resKid.get(0);
        }
        realm.close();

        // The layout must hold an EditText with id dialogs_email_edittext, which the add handler
        // looks up through the dialog.
        View nView = inflater.inflate(R.layout.dialogs_email_edittext, null);
        builder.setTitle(R.string.dialog_add_family_member_title)
                .setMessage(R.string.dialog_add_family_member_messeage)
                .setView(nView)
                .setPositiveButton(getResources().getString(R.string.add), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        final Dialog dialogObj = (Dialog) dialogInterface;
                        EditText emailEditText = dialogObj.findViewById(R.id.dialogs_email_edittext);
                        final String sFamilyEmail = emailEditText.getText().toString().replace(".",",");

                        // The builder's button closes the dialog after this handler returns, so on
                        // an empty field the toast is the only result and the dialog has to be
                        // opened again.
                        if (TextUtils.isEmpty(sFamilyEmail)) {
                            Toast.makeText(dialogObj.getContext(),
                                    getResources().getString(R.string.dialog_addfamily_noemail_taks), Toast.LENGTH_SHORT).show();
                        }else{
                            mListener.onCompleteAddmember(sFamilyEmail);
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    // Cancel does nothing beyond the dialog's own dismissal.
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        return builder.create();
    }

}
