/*
 * Shows the prizes whose person field equals the name passed to newInstance, and lets the
 * signed-in husband, wife or kid buy, cancel, confirm, delete, edit and bargain over the coin
 * price of those prizes. onCreateView must run first: it opens the Realm, reads the arguments,
 * loads the current user's role record and family group ID, and binds the RecyclerView, and the
 * later actions use those fields. Each prize change is written in a Realm transaction, serialized
 * with Gson into a JSON string and stored under Groups/familyID/Prize/prizeId in the Realtime
 * Database. A purchase or refund also re-uploads the user's record under Users/uid/role. A Realm
 * change listener rebuilds the adapter when the person's prizes change, and onDestroyView removes
 * it before the Realm is closed.
 */
package com.bravilin.wifecoins.PrizeList.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.gson.Gson;
import com.kbeanie.imagechooser.api.ChosenFile;
import com.kbeanie.imagechooser.api.FileChooserListener;
import com.kbeanie.imagechooser.api.FileChooserManager;
import com.bravilin.wifecoins.AuthFirebase_NewUser.ChooseRoleActivity;
import com.bravilin.wifecoins.PrizeList.dialogs.DialogAddPrize;
import com.bravilin.wifecoins.PrizeList.dialogs.DialogEditPrize;
import com.bravilin.wifecoins.R;
import com.bravilin.wifecoins.adapters.PrizeRealmAdapter;
import com.bravilin.wifecoins.models.Realm.Husband;
import com.bravilin.wifecoins.models.Realm.Kid;
import com.bravilin.wifecoins.models.Realm.Prize;
import com.bravilin.wifecoins.models.Realm.Wife;
import com.bravilin.wifecoins.models.firebase.HusbandFirebaseModel;
import com.bravilin.wifecoins.models.firebase.KidFirebaseModel;
import com.bravilin.wifecoins.models.firebase.PrizeFirebaseModel;
import com.bravilin.wifecoins.models.firebase.WifeFirebaseModel;

import io.realm.OrderedCollectionChangeSet;
import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment behind the prize list; the adapter calls back into its public methods, and image
 * permission requests go to the host activity through OnSetImageListener. The two
 * FileChooserListener callbacks do nothing here.
 */
public class FragmentPrize extends Fragment implements FileChooserListener {

    private static final String TAG = FragmentPrize.class.getSimpleName();

    /**
     * Bargaining states kept as string codes in Prize.accept and switched on in sentOffer: 0
     * created, 2 bid sent, 3 bid rejected so a final bid is due, 5 final bid sent, 4 accepted, 1
     * denied. For example, a created prize becomes 2 when an amount is offered, 3 when that offer
     * is discarded, and 5 when the final amount is sent.
     */
    private static final String PRIZE_CREATED = "0";
    private static final String PRIZE_DENY = "1";
    private static final String PRIZE_BID = "2";
    private static final String PRIZE_FINALBID = "3";
    private static final String PRIZE_ACCEPTED = "4";
    private static final String PRIZE_FINALBID_SENT = "5";

    /**
     * Role codes.
     */
    private static final String CHOICE_HUSBAND = "0";
    private static final String CHOICE_WIFE = "1";
    private static final String CHOICE_KID = "2";

    /**
     * Path segments for the Realtime Database and Storage trees. Prizes live under Groups and
     * person records under Users, one child per role name.
     */
    private static final String STR_USERS = "Users";
    private static final String STR_GROUPS = "Groups";
    private static final String STR_HUSBAND = "Husband";
    private static final String STR_WIFE = "Wife";
    private static final String STR_KID = "Kid";

    /**
     * Request code for the WRITE_EXTERNAL_STORAGE prompt; onRequestPermissionsResult handles only
     * this code and passes any other to super.
     */
    private static final int WRITE_EXTERNAL_STORAGE_PERMISSION_CONSTANT = 100;
    private static final int REQUEST_PRESMISSION_SETTING = 101;

    private SharedPreferences permissionStatus;
    private boolean sentToSettings;

    /**
     * Current Firebase user, read in onCreateView. Its UID is the key for the role lookup in Realm
     * and for the Users path, so a signed-in user is a precondition of onCreateView.
     */
    private FirebaseUser user;

    /**
     * Opened in onCreateView with the shared configuration from ChooseRoleActivity and closed in
     * onDestroyView. Every method that queries or writes prizes needs it open.
     */
    private Realm realm;
    /**
     * Only the record that matches choice is loaded; the other two stay null, which is why each
     * coin update first switches on choice.
     */
    private Husband husband;
    private Wife wife;
    private Kid kid;

    /**
     * Database root reference; each write builds its path from this root.
     */
    private DatabaseReference refFireDatabase;
    private FirebaseDatabase mfireDatabase;

    /**
     * Storage root, used only to delete a prize image stored at Groups/familyID/prizeId/Image.
     */
    private StorageReference refFireStorage;
    private FirebaseStorage mfireStorage;

    /**
     * Replaced by a new adapter on each setAdapterPrizes call, never updated in place.
     */
    private PrizeRealmAdapter realmAdapter;

    /**
     * Query most recently bound to the list: either the person query or the id equals 0 query.
     */
    private RealmQuery<Prize> queryPrize;
    /**
     * Live results for the person's prizes, held in a field so they stay referenced while the
     * change listener is registered and can be removed in onDestroyView.
     */
    private RealmResults<Prize> resPrizeListener;

    private long id;
    /**
     * Role code from the arguments, one of CHOICE_HUSBAND, CHOICE_WIFE or CHOICE_KID; it picks the
     * role record and the Users child name.
     */
    private String choice;
    private String name;
    /**
     * Value matched against Prize.person to choose which prizes are listed.
     */
    private String personPrize;
    /**
     * Group ID of the current user as a string, for example 42 becomes "42", used as a path
     * segment in both Firebase trees.
     */
    private String familyID;

    private FileChooserManager fileChooserManager;


    /**
     * Host activity cast in onAttach; gettingPermissionForImage calls it without a null check, so
     * it must be set before the adapter can ask for an image.
     */
    OnSetImageListener mCallback;

    private DialogEditPrize mDialogEdtiPrize;

    /**
     * Turns the Firebase model objects into JSON strings; setValue then stores each one as a
     * single string value rather than as a tree of child nodes.
     */
    private Gson gson;

    //listener for the permission

    public interface OnSetImageListener {

      /**
       * Receives the id of the prize whose image is to be set, so the host can request storage
       * permission and go on with that prize.
       */
      void onAskPermission(long id);
    }


    /**
     * Throws ClassCastException at attach time if the host does not implement OnSetImageListener,
     * so the problem shows at once rather than at the first image request.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mCallback = (OnSetImageListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnSetImageListener");
        }
    }

    /**
     * Same cast for the deprecated Activity overload, with the same failure when the interface is
     * missing.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (OnSetImageListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnSetImageListener");
        }
    }

    /**
     * Factory that packs the arguments onCreateView reads. namePrize becomes personPrize. choice
     * must be one of the role codes: any other value matches no case in onCreateView, so no role
     * record is loaded and familyID stays unset.
     */
    public static FragmentPrize newInstance(String namePrize, String choice) {

        Bundle args = new Bundle();
        args.putString("namePrize", namePrize);
        args.putString("choice", choice);

        FragmentPrize fragment = new FragmentPrize();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Root view set in onCreateView; setAdapterPrizes finds the RecyclerView through it, so
     * binding can only happen after inflation.
     */
    private View v;


    /**
     * Builds the screen in a fixed order: inflate the view, open the Realm, read the arguments,
     * create the Firebase handles, load the role record and group ID, register the listener, then
     * bind the first query. setAdapterPrizes needs v, and the role switch needs user, so these
     * steps cannot be reordered.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.list_prize, container, false);

        realm = Realm.getInstance(ChooseRoleActivity.configRealm);

        // getArguments returns the bundle set by newInstance; a fragment built any other way has
        // no arguments, and the getString calls would fail.
        Bundle b = getArguments();
        personPrize = b.getString("namePrize");
        choice = b.getString("choice");

        gson = new Gson();

        mfireDatabase = FirebaseDatabase.getInstance();
        refFireDatabase = mfireDatabase.getReference();

        user = FirebaseAuth.getInstance().getCurrentUser();

        mfireStorage = FirebaseStorage.getInstance();
        refFireStorage = mfireStorage.getReference();


        // For each role, the first Realm record whose id equals the UID is used; get(0) throws if
        // Realm holds no record for this user under the chosen role.
        switch (choice) {
            case CHOICE_HUSBAND:
                RealmResults<Husband> resHusband = realm.where(Husband.class).equalTo("id", user.getUid()).findAll();
                husband = resHusband.get(0);
                familyID = String.valueOf(husband.getGroupID());
                break;
            case CHOICE_WIFE:
                RealmResults<Wife> resWife = realm.where(Wife.class).equalTo("id", user.getUid()).findAll();
                wife = resWife.get(0);
                familyID = String.valueOf(wife.getGroupID());
                break;
            case CHOICE_KID:
                RealmResults<Kid> resKid = realm.where(Kid.class).equalTo("id", user.getUid()).findAll();
                kid = resKid.get(0);
                familyID = String.valueOf(kid.getGroupID());
                break;
        }


//listener for the data in Realm to change so it can reset the adapter

        resPrizeListener = realm.where(Prize.class).equalTo("person", personPrize).findAll();
        // Fires when the person's prizes are added, removed or changed. An empty set binds a query
        // on id equal 0; otherwise it binds the person query. In both cases a new adapter is
        // built. For example, deleting the last prize makes prizes.size() 0 and binds the id equal
        // 0 query.
        resPrizeListener.addChangeListener(new OrderedRealmCollectionChangeListener<RealmResults<Prize>>() {
            @Override
            public void onChange(RealmResults<Prize> prizes, OrderedCollectionChangeSet changeSet) {

                if (prizes.size() == 0) {
                    queryPrize = realm.where(Prize.class).equalTo("id", 0);
                    setAdapterPrizes(queryPrize);
                } else if (prizes.size() > 0) {
                    queryPrize = realm.where(Prize.class).equalTo("person", personPrize);
                    setAdapterPrizes(queryPrize);
                }
            }
        });

        // The listener reports only later changes, so the first binding makes the same empty or
        // non-empty choice here.
        if (resPrizeListener.size() == 0) {
            queryPrize = realm.where(Prize.class).equalTo("id", 0);
        } else {
            queryPrize = realm.where(Prize.class).equalTo("person", personPrize);
        }

        setAdapterPrizes(queryPrize);

        // Loads the permissionStatus preferences file in private mode.
        permissionStatus = getActivity().getSharedPreferences("permissionStatus", Context.MODE_PRIVATE);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The change listener rebinds the list through realm, so it is removed before realm closes.
        resPrizeListener.removeAllChangeListeners();
        // After this, the Realm-backed methods such as buyPrize or sentOffer must not be called
        // until onCreateView runs again.
        realm.close();
    }

    /**
     * Chosen-file callback from FileChooserListener; it has no effect in this fragment.
     */
    @Override
    public void onFileChosen(ChosenFile chosenFile) {

    }

    /**
     * Error callback from FileChooserListener; the message is ignored.
     */
    @Override
    public void onError(String s) {

    }

    /**
     * Granted does nothing here. Denied while a rationale may still be shown opens a dialog that
     * can ask again. Denied with no rationale, for example after the user picked don't ask again,
     * shows a failure toast instead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case WRITE_EXTERNAL_STORAGE_PERMISSION_CONSTANT:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){

                }else{
                    if(ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)){

                        //show popup and request the permission again
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(getResources().getString(R.string.storage_permisison_title));
                        builder.setMessage(getResources().getString(R.string.storage_permission_message));
                        builder.setPositiveButton(getResources().getString(R.string.storage_permission_grant), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // Asks again with the same request code, so the new answer comes
                                // back through this same case.
                                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_PERMISSION_CONSTANT);
                            }
                        });
                        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        builder.show();
                    }else {

                        Toast.makeText(getContext(), getResources().getString(R.string.storage_permission_fail), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * Charges the prize price to the current role's balance if the balance can cover it, then
     * mirrors the prize and the person to Firebase. The result is the prize's bought flag after
     * the transaction. Example: balance 50 and price 30 gives bought true, balance 20 and a true
     * result; balance 20 and price 30 shows the not-enough-coins toast and leaves balance and flag
     * unchanged.
     */
    public boolean buyPrize(View v, final long id) {

        // One-element array so the anonymous Transaction can store the price; a plain local int
        // could not be assigned inside it.
        final int[] award = new int[1];

        RealmResults<Prize> resPrizeBought = realm.where(Prize.class).equalTo("id", id).findAll();
        // get(0) throws if no prize has this id.
        final Prize prizeBought = resPrizeBought.get(0);

        // executeTransaction runs synchronously on this thread, so the reads of prizeBought after
        // it see the committed bought flag.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                award[0] = prizeBought.getCoins();

                switch (choice) {
                    case CHOICE_HUSBAND:
                        // The check allows the balance to reach exactly 0; for example, 30 coins
                        // buy a 30-coin prize.
                        if (husband.getCoins() - award[0] >= 0) {
                            prizeBought.setBought(true);
                            realm.copyToRealmOrUpdate(prizeBought);
                            husband.setCoins(husband.getCoins() - award[0]);
                            realm.copyToRealmOrUpdate(husband);
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.toast_fragmentprize_noenoughcoins), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case CHOICE_WIFE:
                        if (wife.getCoins() - award[0] >= 0) {
                            prizeBought.setBought(true);
                            realm.copyToRealmOrUpdate(prizeBought);
                            wife.setCoins(wife.getCoins() - award[0]);
                            realm.copyToRealmOrUpdate(wife);
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.toast_fragmentprize_noenoughcoins), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case CHOICE_KID:
                        if (kid.getCoins() - award[0] >= 0) {
                            prizeBought.setBought(true);
                            realm.copyToRealmOrUpdate(prizeBought);
                            kid.setCoins(kid.getCoins() - award[0]);
                            realm.copyToRealmOrUpdate(kid);
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.toast_fragmentprize_noenoughcoins), Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        });

        // The prize is written to Firebase whether or not the purchase went through; when it was
        // refused the stored copy matches the unchanged local one.
        PrizeFirebaseModel firePrize = new PrizeFirebaseModel(prizeBought.getId(), prizeBought.getTitle(), prizeBought.getCoins(), prizeBought.isBought(), prizeBought.getImage(), prizeBought.getImageID(), prizeBought.getPerson(), prizeBought.getCreator(), prizeBought.getAccept(), prizeBought.getBid());
        String jsonPrize = gson.toJson(firePrize);
        refFireDatabase.child(STR_GROUPS).child(familyID).child("Prize").child(String.valueOf(prizeBought.getId())).setValue(jsonPrize);

        // Pushes the new coin balance under Users so the remote balance follows the local
        // deduction.
        uploadPersonToFirebase();

        if (prizeBought.isBought()) {

            Toast.makeText(getContext(), getResources().getString(R.string.toast_fragmentprize_boughtprize), Toast.LENGTH_LONG).show();
            return true;
        }

        return false;
    }


    /**
     * Gives the prize price back to the current role's balance and clears the bought flag, then
     * mirrors both to Firebase. Example: balance 20 and price 30 becomes 50. The refund does not
     * check the bought flag first.
     */
    public void cancleBuyingPrize(View v, final long id) {

        final int[] award = new int[1];

        RealmResults<Prize> resPrizeCancle = realm.where(Prize.class).equalTo("id", id).findAll();
        final Prize prizeBought = resPrizeCancle.get(0);

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                award[0] = prizeBought.getCoins();

                switch (choice) {
                    case CHOICE_HUSBAND:
                        husband.setCoins(husband.getCoins() + award[0]);
                        realm.copyToRealmOrUpdate(husband);
                        break;
                    case CHOICE_WIFE:
                        wife.setCoins(wife.getCoins() + award[0]);
                        realm.copyToRealmOrUpdate(wife);
                        break;
                    case CHOICE_KID:
                        kid.setCoins(kid.getCoins() + award[0]);
                        realm.copyToRealmOrUpdate(kid);
                        break;
                }
                // The flag is cleared inside the same transaction as the refund, so the balance
                // and the prize change together in Realm.
                prizeBought.setBought(false);
                realm.copyToRealmOrUpdate(prizeBought);
            }
        });

        PrizeFirebaseModel firePrize = new PrizeFirebaseModel(prizeBought.getId(), prizeBought.getTitle(), prizeBought.getCoins(), prizeBought.isBought(), prizeBought.getImage(), prizeBought.getImageID(), prizeBought.getPerson(), prizeBought.getCreator(), prizeBought.getAccept(), prizeBought.getBid());
        String jsonPrize = gson.toJson(firePrize);
        refFireDatabase.child(STR_GROUPS).child(familyID).child("Prize").child(String.valueOf(prizeBought.getId())).setValue(jsonPrize);

        uploadPersonToFirebase();
    }



    /**
     * Removes a received prize from Firebase and Realm, and removes its stored image when it has
     * one. The caller passes the clicked view; its parent must hold a prize_title TextView.
     */
    public void ConfirmReceptionOfPrize(View v, final long id) {

        final View rootView = (View) v.getParent();
        final TextView tvPrizeConfirm = rootView.findViewById(R.id.prize_title);


        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                String confirmTitle = tvPrizeConfirm.getText().toString();

                RealmResults<Prize> resConfirm = realm.where(Prize.class).equalTo("id", id).findAll();
                Prize prizeConfirm = resConfirm.get(0);

                // Database and Storage calls are asynchronous and are not part of the Realm
                // transaction; they are only queued here.
                refFireDatabase.child(STR_GROUPS).child(familyID).child("Prize").child(String.valueOf(prizeConfirm.getId())).removeValue();

                // The id and image id are read before deleteFromRealm, because the managed object
                // cannot be read once it is deleted.
                long prizeId = prizeConfirm.getId();
                long prizeImageId = prizeConfirm.getImageID();

                prizeConfirm.deleteFromRealm();

                // An imageID of 0 means no image was uploaded, so there is nothing to delete in
                // Storage. The outcome of the delete is not acted on.
                if (prizeImageId != 0) {
                    final StorageReference deleteImage = refFireStorage.child(STR_GROUPS).child(familyID).child(String.valueOf(prizeId)).child("Image");
                    deleteImage.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {


                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {

                        }
                    });
                }
            }
        });
    }


    /**
     * Re-reads the current role record by UID and writes it as a JSON string to Users/uid/Husband,
     * Wife or Kid, replacing what is there. A choice that matches no role writes nothing.
     */
    public void uploadPersonToFirebase() {

        if (choice.equals(CHOICE_HUSBAND)) {

            RealmResults<Husband> reHusband = realm.where(Husband.class).equalTo("id", user.getUid()).findAll();
            Husband husbandFromRealm = reHusband.get(0);


            // The Realm lists are copied item by item into plain ArrayLists, so the Firebase model
            // holds ordinary Java lists for Gson.
            List<String> listFamilyMemberUID = new ArrayList<>();
            List<String> listFamilyName = new ArrayList<>();

            for (int i = 0; i < husbandFromRealm.getListFamilyMembersUID().size(); i++) {
                listFamilyMemberUID.add(husbandFromRealm.getSingleFamilyMemberUID(i));
            }

            for (int i = 0; i < husbandFromRealm.getListFamilyName().size(); i++) {
                listFamilyName.add(husbandFromRealm.getSingleFamilyName(i));
            }

            // The husband model gets its lists through setters after construction; the wife model
            // below takes them in its constructor.
            HusbandFirebaseModel fireHusband = new HusbandFirebaseModel(husbandFromRealm.getId(), husbandFromRealm.getCoins(), husbandFromRealm.getEmail(), husbandFromRealm.getGroupID(), husbandFromRealm.getCompletedTutorial());
            fireHusband.setListFamilyMembersUID(listFamilyMemberUID);
            fireHusband.setListFamilyName(listFamilyName);

            String jsonHusband = gson.toJson(fireHusband);
            refFireDatabase.child(STR_USERS).child(user.getUid()).child(STR_HUSBAND).setValue(jsonHusband);

        } else if (choice.equals(CHOICE_WIFE)) {

            RealmResults<Wife> reWife = realm.where(Wife.class).equalTo("id", user.getUid()).findAll();
            Wife wifeFromRealm = reWife.get(0);

            List<String> listfamilyMemebersUID = new ArrayList<>();
            List<String> listFamilyName = new ArrayList<>();

            for (int i = 0; i < wifeFromRealm.getListFamilyMembersUID().size(); i++) {
                listfamilyMemebersUID.add(wifeFromRealm.getSingleFamilyMemberUID(i));
            }

            for (int i = 0; i < wifeFromRealm.getListFamilyName().size(); i++) {
                listFamilyName.add(wifeFromRealm.getSingleFamilyName(i));
            }

            WifeFirebaseModel fireWife = new WifeFirebaseModel(wifeFromRealm.getId(), wifeFromRealm.getEmail(), wifeFromRealm.getCoins(), listfamilyMemebersUID, listFamilyName, wifeFromRealm.getGroupID(), wifeFromRealm.getCompletedTutorial());

            String jsonWife = gson.toJson(fireWife);
            refFireDatabase.child(STR_USERS).child(user.getUid()).child(STR_WIFE).setValue(jsonWife);

        } else if (choice.equals(CHOICE_KID)) {

            RealmResults<Kid> reKid = realm.where(Kid.class).equalTo("id", user.getUid()).findAll();
            Kid kidFromRealm = reKid.get(0);

            // The kid record carries no family lists, only the mother and father UIDs.
            KidFirebaseModel fireKid = new KidFirebaseModel(kidFromRealm.getId(), kidFromRealm.getName(), kidFromRealm.getCoins(), kidFromRealm.getMotherUID(), kidFromRealm.getFatherUID(), kidFromRealm.getGroupID(), kidFromRealm.getCompletedTutorial());

            String jsonKid = gson.toJson(fireKid);
            refFireDatabase.child(STR_USERS).child(user.getUid()).child(STR_KID).setValue(jsonKid);
        }
    }

    /**
     * Returns the role code exactly as received; the caller decides what to show from it.
     */
    public String setVisibilityForButtons(){
        return choice;
    }


    /**
     * Current Firebase user captured in onCreateView, or null if onCreateView has not run yet.
     */
    public FirebaseUser getUser(){
        return user;
    }


    /**
     * Builds, but does not show, a yes or no dialog to delete the prize; the caller must show it.
     * No has a null listener, so it only closes the dialog.
     */
    public AlertDialog deleteDialog(final long id) {

        final TextView confirmationDelete = new TextView(getContext());
        AlertDialog.Builder confirmationDialogBuilder = new AlertDialog.Builder(getContext());
        confirmationDialogBuilder
                .setTitle(getResources().getString(R.string.confirmation))
                .setMessage(getResources().getString(R.string.dialog_question_delete_prize))
                .setView(confirmationDelete)
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Query built when Yes is pressed, so it reflects the Realm state at that
                        // moment rather than when the dialog was created.
                        final RealmResults<Prize> resPrizeDelete = realm.where(Prize.class).equalTo("id", id).findAll();

                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm r) {

                                Prize deletePrize = resPrizeDelete.get(0);

                                refFireDatabase.child(STR_GROUPS).child(familyID).child("Prize").child(String.valueOf(deletePrize.getId())).removeValue();

                                // Storage deletion runs only for a nonzero imageID and a group ID
                                // other than "0"; the database removal above runs in every case.
                                if (deletePrize.getImageID() != 0 && !familyID.equals("0")) {
                                    final StorageReference deleteImage = refFireStorage.child(STR_GROUPS).child(familyID).child(String.valueOf(deletePrize.getId())).child("Image");
                                    deleteImage.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {

                                        }
                                    }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {

                                        }
                                    });
                                }
                                // Deleted last so the getId and getImageID calls above still read
                                // a valid object; the person change listener then rebinds the
                                // list.
                                deletePrize.deleteFromRealm();
                            }
                        });
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), null);

        return confirmationDialogBuilder.create();
    }

    /**
     * Opens the edit dialog for this prize id and role inside this fragment's child fragment
     * manager.
     */
    public void editDialog(long id){

        mDialogEdtiPrize = DialogEditPrize.newInstance(id, choice);
        mDialogEdtiPrize.show(getChildFragmentManager(), "editDialog");


    }

    /**
     * Forwards to the host activity, which owns the permission request and the image choice for
     * this prize.
     */
    public void gettingPermissionForImage(long id){

         mCallback.onAskPermission(id);
    }


    /**
     * Opens a different dialog for each bargaining state in Prize.accept. States 1 denied and 4
     * accepted match no branch, so nothing is shown. Each choice updates the prize in Realm and
     * writes it to Firebase.
     */
    public void sentOffer(View v, final long id){


        LayoutInflater inflaterNewPrice = getActivity().getLayoutInflater();
        // Entry view used by states 0 and 3, where the user types an amount.
        final View nView = inflaterNewPrice.inflate(R.layout.dialog_edit, null);


        final Prize prizeBid = realm.where(Prize.class).equalTo("id", id).findAll().get(0);


        // Read-only view used by states 2 and 5 to show the amount offered.
        View nViewTextView = inflaterNewPrice.inflate(R.layout.dialog_textview, null);
        TextView tvNewOffer = nViewTextView.findViewById(R.id.textview_new_offer);
        // Example: bid 25 shows the offer text, a new line, then WifeCoins: 25.
        tvNewOffer.setText(getResources().getString(R.string.prize_offer) + "\n" + "WifeCoins: " + String.valueOf(prizeBid.getBid()));


        // State 0: Accept sets state 4 and keeps the current price; Offer reads the amount, stores
        // it as the bid and sets state 2; Cancel does nothing.
        if(prizeBid.getAccept().equals(PRIZE_CREATED)){

            AlertDialog.Builder sentOfferDialogBuilder = new AlertDialog.Builder(getContext());
            sentOfferDialogBuilder
                    .setTitle(getResources().getString(R.string.create_new_offer))
                    .setMessage(getResources().getString(R.string.create_new_offer_message))
                    .setView(nView)
                    .setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            realm.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {

                                    prizeBid.setAccept(PRIZE_ACCEPTED);

                                    PrizeFirebaseModel firePrize = new PrizeFirebaseModel(prizeBid.getId(), prizeBid.getTitle(), prizeBid.getCoins(), prizeBid.isBought(), prizeBid.getImage(), prizeBid.getImageID(), prizeBid.getPerson(), prizeBid.getCreator(), prizeBid.getAccept(), prizeBid.getBid());
                                    String jsonPrize = gson.toJson(firePrize);
                                    refFireDatabase.child(STR_GROUPS).child(familyID).child("Prize").child(String.valueOf(prizeBid.getId())).setValue(jsonPrize);

                                }
                            });
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.offer), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setNeutralButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

            final AlertDialog dialog = sentOfferDialogBuilder.create();
            // The Offer button's listener is replaced after show, so a tap on it does not close
            // the dialog by default; invalid input leaves the dialog open, and only a valid amount
            // dismisses it explicitly.
            dialog.setOnShowListener( new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {

                    Button button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            EditText edtNewPrice = nView.findViewById(R.id.edit_amount_of_coins);

                            // Empty text and negative numbers get their own toasts. Text that is
                            // not a valid int, such as 3000000000 which is above Integer.MAX_VALUE
                            // 2147483647, throws NumberFormatException and shows the
                            // too-many-coins toast.
                            try {
                                if(TextUtils.isEmpty(edtNewPrice.getText().toString())){
                                    Toast.makeText(getActivity(), getResources().getString(R.string.no_offer_price), Toast.LENGTH_SHORT).show();
                                }else {

                                    final int iNewPrice = Integer.parseInt(edtNewPrice.getText().toString());
                                    if(iNewPrice < 0){
                                        Toast.makeText(getActivity(), getResources().getString(R.string.negative_number), Toast.LENGTH_SHORT).show();
                                    }
                                    else {

                                        realm.executeTransaction(new Realm.Transaction() {
                                            @Override
                                            public void execute(Realm realm) {

                                                prizeBid.setBid(iNewPrice);
                                                prizeBid.setAccept(PRIZE_BID);

                                                PrizeFirebaseModel firePrize = new PrizeFirebaseModel(prizeBid.getId(), prizeBid.getTitle(), prizeBid.getCoins(), prizeBid.isBought(), prizeBid.getImage(), prizeBid.getImageID(), prizeBid.getPerson(), prizeBid.getCreator(), prizeBid.getAccept(), prizeBid.getBid());
                                                String jsonPrize = gson.toJson(firePrize);
                                                refFireDatabase.child(STR_GROUPS).child(familyID).child("Prize").child(String.valueOf(prizeBid.getId())).setValue(jsonPrize);

                                                // Dismissed only after the bid is written, so the
                                                // dialog closes on success alone.
                                                dialog.dismiss();

                                            }
                                        });
                                    }
                                }
                            } catch (NumberFormatException e) {

                                Toast.makeText(getContext(), getResources().getString(R.string.dialog_addTask_tooMuchCoins), Toast.LENGTH_LONG).show();

                            }

                        }
                    });
                }
            });

            dialog.show();


        }else if(prizeBid.getAccept().equals(PRIZE_FINALBID)){

            // State 3: Offer sends a final amount as the bid and sets state 5; Discard prize sets
            // state 1; Cancel does nothing. The builder's empty Offer listener is replaced by the
            // one set in onShow below.
            AlertDialog.Builder sentOfferDialogBuilder = new AlertDialog.Builder(getContext());
            sentOfferDialogBuilder
                    .setTitle(getResources().getString(R.string.create_final_offer))
                    .setMessage(getResources().getString(R.string.create_final_offer_message))
                    .setView(nView)
                    .setPositiveButton(getResources().getString(R.string.offer), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            realm.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {


                                }
                            });
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.discard_prize), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            realm.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {

                                    prizeBid.setAccept(PRIZE_DENY);

                                    PrizeFirebaseModel firePrize = new PrizeFirebaseModel(prizeBid.getId(), prizeBid.getTitle(), prizeBid.getCoins(), prizeBid.isBought(), prizeBid.getImage(), prizeBid.getImageID(), prizeBid.getPerson(), prizeBid.getCreator(), prizeBid.getAccept(), prizeBid.getBid());
                                    String jsonPrize = gson.toJson(firePrize);
                                    refFireDatabase.child(STR_GROUPS).child(familyID).child("Prize").child(String.valueOf(prizeBid.getId())).setValue(jsonPrize);
                                }
                            });

                        }
                    })
                    .setNeutralButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

            final AlertDialog dialog = sentOfferDialogBuilder.create();
            dialog.setOnShowListener( new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {

                    // Here the positive button is replaced, unlike the negative one in the state 0
                    // branch, because Offer is the positive choice in this dialog.
                    Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            EditText edtNewPrice = nView.findViewById(R.id.edit_amount_of_coins);

                            try {
                                if(TextUtils.isEmpty(edtNewPrice.getText().toString())){
                                    Toast.makeText(getActivity(), getResources().getString(R.string.no_offer_price), Toast.LENGTH_SHORT).show();
                                }else {

                                    final int iNewPrice = Integer.parseInt(edtNewPrice.getText().toString());
                                    if(iNewPrice < 0){
                                        Toast.makeText(getActivity(), getResources().getString(R.string.negative_number), Toast.LENGTH_SHORT).show();
                                    }
                                    else {

                                        realm.executeTransaction(new Realm.Transaction() {
                                            @Override
                                            public void execute(Realm realm) {

                                                prizeBid.setBid(iNewPrice);
                                                prizeBid.setAccept(PRIZE_FINALBID_SENT);

                                                PrizeFirebaseModel firePrize = new PrizeFirebaseModel(prizeBid.getId(), prizeBid.getTitle(), prizeBid.getCoins(), prizeBid.isBought(), prizeBid.getImage(), prizeBid.getImageID(), prizeBid.getPerson(), prizeBid.getCreator(), prizeBid.getAccept(), prizeBid.getBid());
                                                String jsonPrize = gson.toJson(firePrize);
                                                refFireDatabase.child(STR_GROUPS).child(familyID).child("Prize").child(String.valueOf(prizeBid.getId())).setValue(jsonPrize);

                                                dialog.dismiss();

                                            }
                                        });
                                    }
                                }
                            } catch (NumberFormatException e) {

                                Toast.makeText(getContext(), getResources().getString(R.string.dialog_addTask_tooMuchCoins), Toast.LENGTH_LONG).show();

                            }

                        }
                    });
                }
            });

            dialog.show();

        }else if(prizeBid.getAccept().equals(PRIZE_BID)){

            // State 2: Accept makes the bid the new price and sets state 4; Discard offer sets
            // state 3 and keeps the bid, so the other side is asked for a final amount.
            AlertDialog.Builder sentOfferDialogBuilder = new AlertDialog.Builder(getContext());
            sentOfferDialogBuilder
                    .setTitle(getResources().getString(R.string.receive_new_offer))
                    .setMessage(getResources().getString(R.string.receive_new_offer_message))
                    .setView(nViewTextView)
                    .setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            realm.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {

                                    prizeBid.setAccept(PRIZE_ACCEPTED);
                                    // Order matters: the price takes the bid before the bid is
                                    // reset, so a price of 40 with a bid of 25 becomes price 25
                                    // and bid 0; reversed, the price would become 0.
                                    prizeBid.setCoins(prizeBid.getBid());
                                    prizeBid.setBid(0);

                                    PrizeFirebaseModel firePrize = new PrizeFirebaseModel(prizeBid.getId(), prizeBid.getTitle(), prizeBid.getCoins(), prizeBid.isBought(), prizeBid.getImage(), prizeBid.getImageID(), prizeBid.getPerson(), prizeBid.getCreator(), prizeBid.getAccept(), prizeBid.getBid());
                                    String jsonPrize = gson.toJson(firePrize);
                                    refFireDatabase.child(STR_GROUPS).child(familyID).child("Prize").child(String.valueOf(prizeBid.getId())).setValue(jsonPrize);

                                }
                            });
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.discard_offer), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            realm.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {

                                    prizeBid.setAccept(PRIZE_FINALBID);

                                    PrizeFirebaseModel firePrize = new PrizeFirebaseModel(prizeBid.getId(), prizeBid.getTitle(), prizeBid.getCoins(), prizeBid.isBought(), prizeBid.getImage(), prizeBid.getImageID(), prizeBid.getPerson(), prizeBid.getCreator(), prizeBid.getAccept(), prizeBid.getBid());
                                    String jsonPrize = gson.toJson(firePrize);
                                    refFireDatabase.child(STR_GROUPS).child(familyID).child("Prize").child(String.valueOf(prizeBid.getId())).setValue(jsonPrize);

                                }
                            });

                        }
                    })
                    .setNeutralButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

            AlertDialog dialog = sentOfferDialogBuilder.create();
            dialog.show();

        }else if(prizeBid.getAccept().equals(PRIZE_FINALBID_SENT)){

            // State 5: Accept applies the final bid as the price exactly as in state 2 and sets
            // state 4; Discard offer ends the bargaining with state 1.
            AlertDialog.Builder sentOfferDialogBuilder = new AlertDialog.Builder(getContext());
            sentOfferDialogBuilder
                    .setTitle(getResources().getString(R.string.receive_final_offer))
                    .setMessage(getResources().getString(R.string.receive_final_offer_message))
                    .setView(nViewTextView)
                    .setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            realm.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {

                                    prizeBid.setAccept(PRIZE_ACCEPTED);
                                    prizeBid.setCoins(prizeBid.getBid());
                                    prizeBid.setBid(0);

                                    PrizeFirebaseModel firePrize = new PrizeFirebaseModel(prizeBid.getId(), prizeBid.getTitle(), prizeBid.getCoins(), prizeBid.isBought(), prizeBid.getImage(), prizeBid.getImageID(), prizeBid.getPerson(), prizeBid.getCreator(), prizeBid.getAccept(), prizeBid.getBid());
                                    String jsonPrize = gson.toJson(firePrize);
                                    refFireDatabase.child(STR_GROUPS).child(familyID).child("Prize").child(String.valueOf(prizeBid.getId())).setValue(jsonPrize);

                                }
                            });
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.discard_offer), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            realm.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {

                                    prizeBid.setAccept(PRIZE_DENY);

                                    PrizeFirebaseModel firePrize = new PrizeFirebaseModel(prizeBid.getId(), prizeBid.getTitle(), prizeBid.getCoins(), prizeBid.isBought(), prizeBid.getImage(), prizeBid.getImageID(), prizeBid.getPerson(), prizeBid.getCreator(), prizeBid.getAccept(), prizeBid.getBid());
                                    String jsonPrize = gson.toJson(firePrize);
                                    refFireDatabase.child(STR_GROUPS).child(familyID).child("Prize").child(String.valueOf(prizeBid.getId())).setValue(jsonPrize);

                                }
                            });

                        }
                    })
                    .setNeutralButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

            AlertDialog dialog = sentOfferDialogBuilder.create();
            dialog.show();

        }
    }



    /**
     * Shows the add-prize dialog through the activity's fragment manager rather than the child
     * fragment manager used by editDialog.
     */
    public void onClickPromterPrize() {

        DialogAddPrize addFromPromterPrize = DialogAddPrize.newInstance(choice);
        addFromPromterPrize.show(getActivity().getFragmentManager(), "newPrize");
    }


    /**
     * Runs the query, sorts it by bought in descending order so bought prizes come first, and puts
     * a new adapter on the RecyclerView. The adapter receives this fragment so it can call the
     * fragment's public methods. v must already be inflated.
     */
    private void setAdapterPrizes(RealmQuery<Prize> rQuery) {

        RealmResults<Prize> resPrize = rQuery.findAll().sort("bought", Sort.DESCENDING);
        realmAdapter = new PrizeRealmAdapter(resPrize);
        realmAdapter.setActivity(this);

        RecyclerView recViewPrizes = v.findViewById(R.id.recycler_view_prize);
        recViewPrizes.setHasFixedSize(true);
        recViewPrizes.setLayoutManager(new LinearLayoutManager(getContext()));
        recViewPrizes.setAdapter(realmAdapter);
    }

    /**
     * Makes the same empty or non-empty choice as the change listener, for callers that need to
     * rebind the list on demand.
     */
    public void checkPrizes() {


        // These sorted results are used only for their size; the binding runs its own query in
        // setAdapterPrizes.
        RealmResults<Prize> resPrizeListner = realm.where(Prize.class).equalTo("person", personPrize).findAll().sort("bought", Sort.DESCENDING);

        if (resPrizeListner.size() == 0) {
            queryPrize = realm.where(Prize.class).equalTo("id", 0);
            setAdapterPrizes(queryPrize);

        } else if (resPrizeListner.size() > 0) {
            queryPrize = realm.where(Prize.class).equalTo("person", personPrize);
            setAdapterPrizes(queryPrize);
        }
    }


}
