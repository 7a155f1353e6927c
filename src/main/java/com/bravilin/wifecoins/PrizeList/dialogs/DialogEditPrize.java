/*
 * Shows an alert dialog that lets the signed-in user change the coin price of one stored prize,
 * then saves the new price in Realm and copies the prize to the Firebase Realtime Database under
 * the user's family group. newInstance puts the prize id and role code into the fragment
 * arguments, and onCreateDialog reads them back. onCreateDialog also opens a Realm, finds the
 * user's role record to get the group id, and builds the dialog. The positive button's click
 * handler is attached in onShow and always dismisses the dialog itself. The Realm opened in
 * onCreateDialog is used by that handler and closed in onDestroyView.
 */
package com.bravilin.wifecoins.PrizeList.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.bravilin.wifecoins.AuthFirebase_NewUser.ChooseRoleActivity;
import com.bravilin.wifecoins.R;
import com.bravilin.wifecoins.models.Realm.Husband;
import com.bravilin.wifecoins.models.Realm.Kid;
import com.bravilin.wifecoins.models.Realm.Prize;
import com.bravilin.wifecoins.models.Realm.Wife;
import com.bravilin.wifecoins.models.firebase.PrizeFirebaseModel;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog edit prize price
 */

public class DialogEditPrize extends DialogFragment {

    /**
     * Null until onCreateDialog opens it. The click handler's transaction runs on it, and
     * onDestroyView closes it.
     */
    private Realm realm = null;
    private long id;
    /**
     * Role codes compared with the "choice" argument in onCreateDialog to pick which Realm model
     * holds the current user's group id.
     */
    private static final String CHOICE_HUSBAND = "0";
    private static final String CHOICE_WIFE = "1";
    private static final String CHOICE_KID = "2";
    private String choice;
    Husband husband;
    Wife wife;
    Kid kid;
    /**
     * Group id as text. When it is "0", the edited prize is kept only in Realm and is not written
     * to Firebase.
     */
    private String familyID;
    private static final String STR_GROUPS = "Groups";
    private static final String STR_PRIZE = "Prize";
    FirebaseDatabase mfireDatabase;
    DatabaseReference refFireDatabase;
    FirebaseUser user;

    /**
     * Creates a new instance of DialogEditPrize
     * @param id prize id
     * @param choice who is logged
     * @return new instance of dialog edit
     */
    public static DialogEditPrize newInstance(long id, String choice) {
        // The keys "id" and "choice" must match the keys read back in onCreateDialog.
        Bundle args = new Bundle();
        args.putLong("id", id);
        args.putString("choice", choice);
        DialogEditPrize fragment = new DialogEditPrize();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        realm = Realm.getInstance(ChooseRoleActivity.configRealm);
        final View nView = inflater.inflate(R.layout.dialog_edit, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final Gson gson = new Gson();
        mfireDatabase = FirebaseDatabase.getInstance();
        refFireDatabase = mfireDatabase.getReference();
        user = FirebaseAuth.getInstance().getCurrentUser();
        Bundle args = getArguments();
        id = args.getLong("id");
        choice = args.getString("choice");
            // Each branch looks up the record whose id equals the Firebase user's uid and takes
            // the first match, so a record for that role must already exist.
            switch (choice){
                case CHOICE_HUSBAND:
                    husband = realm.where(Husband.class).equalTo("id", user.getUid()).findAll().get(0);
                    familyID = String.valueOf(husband.getGroupID());
                    break;
                case CHOICE_WIFE:
                    wife = realm.where(Wife.class).equalTo("id", user.getUid()).findAll().get(0);
                    familyID = String.valueOf(wife.getGroupID());
                    break;
                case CHOICE_KID:
                    kid = realm.where(Kid.class).equalTo("id", user.getUid()).findAll().get(0);
                    familyID = String.valueOf(kid.getGroupID());
                    break;
            }
        builder.setTitle(getResources().getString(R.string.dialog_editprize_title));
        builder.setMessage(getResources().getString(R.string.dialog_editprize_message));
        builder.setView(nView);

        // Left empty because onShow replaces this button's click listener; the handler set there
        // dismisses the dialog explicitly.
        builder.setPositiveButton(getResources().getString(R.string.edit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancel), null);

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialogInterface) {
                // The button is fetched inside onShow because the dialog creates its buttons only
                // once it is shown.
                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final Dialog dialogObj = (Dialog) dialogInterface;
                        // Parsing, validation and the Realm write all run inside one transaction;
                        // an exception thrown inside it ends the transaction and reaches the catch
                        // below.
                        try {
                            realm.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    EditText newPrize = dialogObj.findViewById(R.id.edit_amount_of_coins);
                                    // Empty text, non-digit text or a number too large for an int
                                    // throws NumberFormatException, which shows the "no price"
                                    // toast.
                                    int newCoins = Integer.parseInt(newPrize.getText().toString());
                                    // Prices below 10 are rejected with a toast and nothing is
                                    // saved: 9 is refused, 10 is accepted.
                                    if (newCoins < 10){
                                        Toast.makeText(dialogObj.getContext(), getResources().getString(R.string.dialog_addPrize_toolowprice), Toast.LENGTH_SHORT).show();
                                    } else {
                                        // Finds the prize by the id passed to newInstance and
                                        // edits the first match.
                                        RealmResults<Prize> resPrizeEdit = realm.where(Prize.class).equalTo("id", id).findAll();
                                        Prize prize = resPrizeEdit.get(0);
                                        prize.setCoins(newCoins);
                                        realm.copyToRealmOrUpdate(prize);

                                        // Snapshot of the updated prize. Gson turns it into a JSON
                                        // string, so the Firebase node stores one string value
                                        // rather than separate child fields.
                                        PrizeFirebaseModel firePrize = new PrizeFirebaseModel(prize.getId(),prize.getTitle(), prize.getCoins(), prize.isBought(), prize.getImage(),  prize.getImageID(),prize.getPerson(), prize.getCreator(), prize.getAccept(), prize.getBid());
                                        String json = gson.toJson(firePrize);
                                        // Writes to Groups/<familyID>/Prize/<prizeId>, replacing
                                        // any earlier value for this prize.
                                        if (!familyID.equals("0")){
                                            refFireDatabase.child(STR_GROUPS).child(familyID).child(STR_PRIZE).child(String.valueOf(prize.getId())).setValue(json);
                                        }
                                    }
                                }
                            });
                        } catch (NumberFormatException e){
                            Toast.makeText(dialogObj.getContext(), getResources().getString(R.string.dialog_editprize_noprice), Toast.LENGTH_LONG).show();
                        } finally {
                            // Runs after a successful save, a too-low price or a parse failure, so
                            // the dialog closes in every case, including right after the too-low
                            // toast.
                            dialog.dismiss();
                        }
                    }
                });
            }
        });

        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the Realm opened in onCreateDialog. The instance is opened again the next time
        // the dialog is created.
        realm.close();
    }

    /**
     * Uploads all prizes to Firebase
     */
    private void uploadAllPrizesToFirebase() {
        Gson gson = new Gson();
        mfireDatabase = FirebaseDatabase.getInstance();
        refFireDatabase = mfireDatabase.getReference();
        user = FirebaseAuth.getInstance().getCurrentUser();

        // Uses its own Realm instance, separate from the dialog's field, and closes it before
        // returning.
        Realm realmPrize = Realm.getInstance(ChooseRoleActivity.configRealm);
        // Sorting ascending by id fixes the order of the uploaded list, e.g. ids 3, 1, 2 upload as
        // 1, 2, 3.
        RealmResults<Prize> prizes = realmPrize.where(Prize.class).findAllSorted("id", Sort.ASCENDING);

        List<PrizeFirebaseModel> firebaseModelList = new ArrayList<>();
        // With no prizes nothing is written, so any list already stored remotely stays as it was.
        if (prizes.size() != 0){
            for (int i = 0; i < prizes.size(); i++){
                Prize prize = prizes.get(i);
                firebaseModelList.add(new PrizeFirebaseModel(prize.getId(), prize.getTitle(), prize.getCoins(), prize.isBought(), prize.getImage(), prize.getImageID(), prize.getPerson(), prize.getCreator(), prize.getAccept(), prize.getBid()));
            }
            String jsonPrize = gson.toJson(firebaseModelList);
            // Stores the whole list as one JSON string at Users/<uid>/Prize, overwriting the
            // previous upload.
            refFireDatabase.child("Users").child(user.getUid()).child(STR_PRIZE).setValue(jsonPrize);
        }
        realmPrize.close();
    }
}
