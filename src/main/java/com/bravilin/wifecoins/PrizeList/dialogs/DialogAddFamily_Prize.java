/*
 * Shows an input dialog for adding a family member by email and hands the entered address to the
 * host activity. The host must implement OnCompleteListener, which onAttach checks. newInstance
 * stores the role choice in the arguments and keeps the pager adapter reference. onCreateDialog
 * opens a Realm instance, loads the signed-in user's Husband, Wife or Kid record for that choice
 * and builds the dialog, and onDestroyView closes that Realm. On the Add button, the text has its
 * dots turned into commas and is passed to onCompleteAddMember unless it is empty.
 */
package com.bravilin.wifecoins.PrizeList.dialogs;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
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
import com.bravilin.wifecoins.adapters.PrizeViewPagerAdapter;
import com.bravilin.wifecoins.models.Realm.Husband;
import com.bravilin.wifecoins.models.Realm.Kid;
import com.bravilin.wifecoins.models.Realm.Wife;

import io.realm.Realm;
import io.realm.RealmResults;

public class DialogAddFamily_Prize extends DialogFragment {

    private static final String STR_USERS = "Users";

    private static final String STR_GROUPS = "Groups";

    private static final String STR_KID = "Kid";

    private static final String STR_WIFE = "Wife";

    private static final String STR_HUSBAND = "Husband";

    private static final String STR_MEMBERS = "Members";

    /**
     * Role codes read from the "choice" argument; "0", "1" and "2" select which Realm model
     * onCreateDialog loads, and any other value loads none.
     */
    private static final String CHOICE_HUSBAND = "0";

    private static final String CHOICE_WIFE = "1";

    private static final String CHOICE_KID = "2";

    private Realm realm;

    private String choice;

    private DatabaseReference refFireDatabase;

    private FirebaseDatabase mfireDatabase;

    private FirebaseUser user;

    private Husband husband;

    private Wife wife;

    private Kid kid;

    /**
     * Callback the host activity implements to receive the entered email, already with dots
     * replaced by commas.
     */
    public interface OnCompleteListener {
        void onCompleteAddMember(String member);
    }

    private OnCompleteListener mListener;

    private PrizeViewPagerAdapter viewPagerAdapter;

    public DialogAddFamily_Prize() {}

    /**
     * The choice goes into the arguments Bundle and is read back in onCreateDialog; the adapter is
     * only kept in a field and is not put in the Bundle.
     */
    public static DialogAddFamily_Prize newInstance(String choice, PrizeViewPagerAdapter mViewPagerAdapter){
        DialogAddFamily_Prize dialogAddFamilyPrize = new DialogAddFamily_Prize();
        Bundle args = new Bundle();
        args.putString("choice", choice);
        dialogAddFamilyPrize.setPrizeViewPagerAdapter(mViewPagerAdapter);
        dialogAddFamilyPrize.setArguments(args);
        return dialogAddFamilyPrize;
    }

    public void setPrizeViewPagerAdapter(PrizeViewPagerAdapter viewPagerAdapter){
        this.viewPagerAdapter = viewPagerAdapter;
    }

    /**
     * The host context must implement OnCompleteListener, or a ClassCastException naming the
     * context is thrown, so the dialog is never attached to a host that cannot receive the result.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (OnCompleteListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnCompleteListener");
        }
    }

    /**
     * Activity variant of the same check, with the same ClassCastException for a host that does
     * not implement OnCompleteListener.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnCompleteListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnCompleteListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();

        //Bundle argument for family type
        choice = getArguments().getString("choice");

        //Init Realm
        realm = Realm.getInstance(ChooseRoleActivity.configRealm);

        //FireBase
        mfireDatabase = FirebaseDatabase.getInstance();
        refFireDatabase = mfireDatabase.getReference();
        user = FirebaseAuth.getInstance().getCurrentUser();

        // Each branch expects a stored record whose id equals the signed-in user's uid; get(0) on
        // an empty result throws, so that record must exist and a user must be signed in before
        // the dialog is created.
        if (choice.equals(CHOICE_HUSBAND)){
            RealmResults<Husband> realmResultsHusband = realm.where(Husband.class).equalTo("id", user.getUid()).findAll();
            husband = realmResultsHusband.get(0);
        } else if (choice.equals(CHOICE_WIFE)) {
            RealmResults<Wife> realmResultsWife = realm.where(Wife.class).equalTo("id", user.getUid()).findAll();
            wife = realmResultsWife.get(0);
        } else if (choice.equals(CHOICE_KID)) {
            RealmResults<Kid> realmResultsKid = realm.where(Kid.class).equalTo("id", user.getUid()).findAll();
            kid = realmResultsKid.get(0);
        }

        View nView = inflater.inflate(R.layout.dialogs_email_edittext, null);

        builder.setTitle(R.string.dialog_add_family_member_title)
                .setView(nView)
                .setPositiveButton(getResources().getString(R.string.add), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Dialog dialoog = (Dialog) dialog;
                        EditText editText = dialoog.findViewById(R.id.dialogs_email_edittext);
                        String email = editText.getText().toString().replace(".", ",");

                        // This button keeps AlertDialog's own dismiss, so on empty input the toast
                        // shows, the dialog still closes and the listener receives nothing.
                        if (TextUtils.isEmpty(email)){
                            Toast.makeText(dialoog.getContext(), getResources().getString(R.string.dialog_addfamily_noemail_taks), Toast.LENGTH_SHORT).show();
                        } else {
                            mListener.onCompleteAddMember(email);
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                });

        final AlertDialog dialog = builder.create();

        // Button colours are set in onShow because getButton returns the buttons only once the
        // dialog has been shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialoog) {
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.RED);
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(),R.color.colorText1));
            }
        });

        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the Realm instance opened in onCreateDialog.
        realm.close();
    }
}
