/*
 * Builds the dialog for creating a prize with a title, a coin price and, for husband and wife
 * users, the family member it is meant for. onCreateDialog loads the signed-in user's Husband,
 * Wife or Kid record chosen by the "choice" argument, takes its group id, and fills two parallel
 * lists: display names for the spinner and uids at the same positions. The Add button's listener
 * is installed in onShow so invalid input keeps the dialog open. A valid entry becomes a Prize
 * inside a Realm transaction, which also writes it as a JSON string to Firebase under the group's
 * Prize node when the user has a group.
 */
package com.bravilin.wifecoins.PrizeList.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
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

import java.util.ArrayList;
import java.util.List;

public class DialogAddPrize extends DialogFragment{

    FirebaseUser user;

    private static final String STR_USERS = "Users";

    private static final String STR_GROUPS = "Groups";

    private static final String STR_KID = "Kid";

    private static final String STR_WIFE = "Wife";

    private static final String STR_HUSBAND = "Husband";

    private static final String STR_MEMBERS = "Members";

    private static final String STR_EMAILTOUID = "emailToUID";

    private static final String CHOICE_HUSBAND = "0";

    private static final String CHOICE_WIFE = "1";

    private static final String CHOICE_KID = "2";

    /**
     * Codes stored in a prize's accept field; this dialog writes only PRIZE_CREATED for a prize
     * for oneself and PRIZE_ACCEPTED for a prize assigned to another member.
     */
    private static final String PRIZE_CREATED = "0";

    private static final String PRIZE_DENY = "1";

    private static final String PRIZE_BID = "2";

    private static final String PRIZE_FINALBID = "3";

    private static final String PRIZE_ACCEPTED = "4";

    private static final String PRIZE_FINALBID_SENT = "5";

    /**
     * Uids parallel to listForSpinnerName: the entry at a spinner position is the uid of the
     * person shown there, and position 0 is always the signed-in user.
     */
    private List<String> listForSpinnerId;

    private List<String> listForSpinnerName;

    private Realm realm;

    DatabaseReference refFireDatabase;

    FirebaseDatabase mfireDatabase;

    /**
     * Uid of the person chosen on the last Add click; read inside the Realm transaction to set the
     * prize's person.
     */
    private String personId;

    private Husband mainHusband;

    private Wife mainWife;

    private Kid mainKid;

    /**
     * Group id of the signed-in user as text; null or "0" means the prize is kept only in Realm.
     */
    private String familyID;

    private String nPerson;

    private String choice;

    public DialogAddPrize(){}

    /**
     * The choice code travels in the arguments Bundle and is read back in onCreateDialog.
     */
    public static DialogAddPrize newInstance(String choice) {
        Bundle args = new Bundle();
        args.putString("choice", choice);
        DialogAddPrize fragment = new DialogAddPrize();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();

        Gson gson = new Gson();

        //Initialize Realm
        realm = Realm.getInstance(ChooseRoleActivity.configRealm);

        //Arguments passed in newInstance(String choice)
        Bundle args = getArguments();
        // "0", "1" or "2" select the husband, wife or kid branch below; any other value loads no
        // record, leaves familyID null and still shows the dialog with only "me" in the spinner.
        choice = args.getString("choice");

        //FireBase
        mfireDatabase = FirebaseDatabase.getInstance();
        refFireDatabase = mfireDatabase.getReference();
        user = FirebaseAuth.getInstance().getCurrentUser();

        View nView = inflater.inflate(R.layout.dialogadd_list_prize, null);
        final Spinner nSpinner = nView.findViewById(R.id.dialogadd_spinner_prize);
        final TextView textAboveSpinner = nView.findViewById(R.id.dialog_prize_tv_person);

        listForSpinnerName = new ArrayList<>();
        listForSpinnerId = new ArrayList<>();

        // Position 0 is always the user themself, so even a kid, whose spinner is hidden, resolves
        // to their own uid when Add is clicked.
        listForSpinnerName.add(getResources().getString(R.string.me));
        listForSpinnerId.add(user.getUid());

        // The record with the user's uid must exist, since get(0) on an empty result throws; its
        // group id becomes familyID through String.valueOf.
        if(choice.equals(CHOICE_HUSBAND)){
            //Adding and executing realm where
            RealmResults<Husband> resHusband = realm.where(Husband.class).equalTo("id", user.getUid()).findAll();
            mainHusband = resHusband.get(0);
            familyID = String.valueOf(mainHusband.getGroupID());
            for (int i = 0; i < mainHusband.getListFamilyName().size(); i++){
                String name = mainHusband.getSingleFamilyName(i);
                String personId = mainHusband.getSingleFamilyMemberUID(i);
                // The user's own entry in the family list is skipped because "me" already stands
                // for it. Names equal to "wife" or "husband" in any case are shown as the
                // localized role strings, other names as stored; e.g. entries ("WIFE", u2) and
                // ("Tom", u3) for user u1 give names [me, wife, Tom] and uids [u1, u2, u3].
                if (!personId.equals(user.getUid())) {
                    if (name.toLowerCase().equals(STR_WIFE.toLowerCase())){
                        listForSpinnerName.add(getResources().getString(R.string.wife));
                    } else if (name.toLowerCase().equals(STR_HUSBAND.toLowerCase())){
                        listForSpinnerName.add(getResources().getString(R.string.husband));
                    } else listForSpinnerName.add(name);
                    listForSpinnerId.add(personId);
                }
            }
        } else if (choice.equals(CHOICE_WIFE)){
            RealmResults<Wife> resWife = realm.where(Wife.class).equalTo("id", user.getUid()).findAll();
            mainWife = resWife.get(0);
            familyID = String.valueOf(mainWife.getGroupID());
            for (int i = 0; i < mainWife.getListFamilyName().size(); i++){
                String name = mainWife.getSingleFamilyName(i);
                String personId = mainWife.getSingleFamilyMemberUID(i);
                if (!personId.equals(user.getUid())) {
                    if (name.toLowerCase().equals(STR_WIFE.toLowerCase())){
                        listForSpinnerName.add(getResources().getString(R.string.wife));
                    } else if (name.toLowerCase().equals(STR_HUSBAND.toLowerCase())){
                        listForSpinnerName.add(getResources().getString(R.string.husband));
                    } else listForSpinnerName.add(name);
                    listForSpinnerId.add(personId);
                }
            }
        } else if (choice.equals(CHOICE_KID)){
            RealmResults<Kid> resKid = realm.where(Kid.class).equalTo("id", user.getUid()).findAll();
            mainKid = resKid.get(0);
            familyID = String.valueOf(mainKid.getGroupID());
            // A kid cannot pick a person: the spinner and its label are hidden, and the spinner
            // holds only the "me" entry.
            nSpinner.setVisibility(View.GONE);
            textAboveSpinner.setVisibility(View.GONE);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, listForSpinnerName);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        nSpinner.setAdapter(adapter);

        builder.setTitle(R.string.dialog_message_prize)
                .setView(nView)
                .setPositiveButton(getResources().getString(R.string.add), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    //Click handling is set on the button in onShow
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), null);

        final AlertDialog dialog = builder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                // getButton returns the button only after the dialog is shown, which is why the
                // listener is attached here.
                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                // Setting the button's own click listener replaces AlertDialog's auto-dismiss. An
                // empty title, empty coins or a price under ten therefore keeps the dialog open for
                // correction; it closes once the prize is saved or the coins cannot be read.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Dialog dialoog = dialog;

                        // The selected position indexes listForSpinnerId, so the two lists must
                        // stay aligned; the shown name is kept in person to decide below whether
                        // the prize is for the user.
                        String person = nSpinner.getSelectedItem().toString();
                        int personPlace = nSpinner.getSelectedItemPosition();
                        personId = listForSpinnerId.get(personPlace);

                        EditText dialogTaskTitle = dialoog.findViewById(R.id.dialog_prize_title);
                        EditText dialogPrizeCoins = dialoog.findViewById(R.id.dialog_prize_coins);

                        final String prizeTitle = dialogTaskTitle.getText().toString();
                        // Coins are trimmed, so " 25 " parses as 25.
                        String strCoins = dialogPrizeCoins.getText().toString().trim();

                        if (TextUtils.isEmpty(prizeTitle)){
                            Toast.makeText(dialoog.getContext(), getResources().getString(R.string.dialog_addprize_noprize),Toast.LENGTH_LONG).show();
                        } else if ((strCoins == null) || (strCoins.equals(""))){
                            Toast.makeText(dialoog.getContext(), getResources().getString(R.string.dialog_addTask_noprize),Toast.LENGTH_LONG).show();
                        }else {
                            try {
                                // Non-digit text or a value beyond int range, e.g. "3000000000",
                                // throws NumberFormatException and ends in the catch below.
                                final int prizeCoins = Integer.parseInt(strCoins);
                                // The minimum price is 10: "9" and negatives are rejected, "10" is
                                // accepted.
                                if (prizeCoins < 10){
                                    Toast.makeText(dialoog.getContext(), getResources().getString(R.string.dialog_addPrize_toolowprice), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // executeTransaction runs the block synchronously on this thread
                                // and commits it before the dialog is dismissed.
                                realm.executeTransaction(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        Prize prize = new Prize();
                                        // The creation time in milliseconds is the prize id and,
                                        // below, its Firebase key.
                                        prize.setId(System.currentTimeMillis());
                                        prize.setTitle(prizeTitle);
                                        prize.setCoins(prizeCoins);
                                        prize.setBid(0);
                                        prize.setBought(false);
                                        prize.setImage(null);
                                        prize.setImageID(0L);
                                        // A new prize starts as PRIZE_CREATED with no bid, not
                                        // bought and with no image.
                                        prize.setAccept(PRIZE_CREATED);

                                        if (person.toLowerCase().equals(getResources().getString(R.string.wife).toLowerCase())){
                                            nPerson = STR_WIFE;
                                        } else if (person.toLowerCase().equals(getResources().getString(R.string.husband).toLowerCase())){
                                            nPerson = STR_HUSBAND;
                                        } else nPerson = person;

                                        // Decided by the shown name: any entry other than the "me"
                                        // text assigns the prize to that member's uid and marks it
                                        // PRIZE_ACCEPTED at once.
                                        if (!person.equals(getResources().getString(R.string.me))){
                                            prize.setPerson(personId);
                                            prize.setAccept(PRIZE_ACCEPTED);
                                        }

                                        // All three roles set the creator to the user's uid and,
                                        // when "me" was chosen, the person as well, so a prize for
                                        // oneself has equal creator and person and stays
                                        // PRIZE_CREATED.
                                        if (choice.toLowerCase().equals(CHOICE_HUSBAND.toLowerCase())){
                                            prize.setCreator(user.getUid());
                                            if (person.equals(getResources().getString(R.string.me))){
                                                prize.setPerson(user.getUid());
                                            }
                                        } else if (choice.toLowerCase().equals(CHOICE_WIFE.toLowerCase())){
                                            prize.setCreator(user.getUid());
                                            if (person.equals(getResources().getString(R.string.me))){
                                                prize.setPerson(user.getUid());
                                            }
                                        } else if (choice.toLowerCase().equals(CHOICE_KID.toLowerCase())){
                                            prize.setCreator(user.getUid());
                                            if (person.equals(getResources().getString(R.string.me))){
                                                prize.setPerson(user.getUid());
                                            }
                                        }

                                        // Built after every field of the prize is set, so the
                                        // Firebase copy carries the same person, creator and
                                        // accept values.
                                        PrizeFirebaseModel firePrize = new PrizeFirebaseModel(
                                                prize.getId(),
                                                prize.getTitle(),
                                                prize.getCoins(),
                                                prize.isBought(),
                                                prize.getImage(),
                                                prize.getImageID(),
                                                prize.getPerson(),
                                                prize.getCreator(),
                                                prize.getAccept(),
                                                prize.getBid());

                                        // With no group (familyID null or "0") nothing is sent to
                                        // Firebase. Otherwise Gson turns the model into a single
                                        // JSON string stored as the value at
                                        // Groups/<familyID>/Prize/<id>, not as separate child
                                        // fields.
                                        if ((familyID != null) && !familyID.equals("0")) {
                                            String jsonPrize = gson.toJson(firePrize);
                                            String prizeID = String.valueOf(prize.getId());
                                            refFireDatabase
                                                    .child(STR_GROUPS)
                                                    .child(familyID)
                                                    .child("Prize")
                                                    .child(prizeID)
                                                    .setValue(jsonPrize);
                                        }
                                        // The unmanaged prize is copied into Realm last, after the
                                        // Firebase write has been issued.
                                        realm.copyToRealmOrUpdate(prize);
                                    }
                                });
                                // Dismissal follows the completed transaction, so a saved prize
                                // closes the dialog.
                                dialog.dismiss();
                            } catch (NumberFormatException e){
                                // The too-many-coins message is shown for every unreadable value,
                                // non-digit text included.
                                Toast.makeText(dialoog.getContext(), getResources().getString(R.string.dialog_addTask_tooMuchCoins), Toast.LENGTH_LONG).show();
                                dialog.dismiss();
                            }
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
        // Closes the Realm instance opened in onCreateDialog, which the Add handler uses until
        // then.
        realm.close();
    }
}
