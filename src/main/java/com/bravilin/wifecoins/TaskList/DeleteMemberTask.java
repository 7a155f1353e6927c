/*
 * Removes a family member, given by comma-encoded email, from the signed-in user's group across
 * the local Realm store, Firebase Realtime Database and Firebase Storage. The caller builds it
 * with the user's role choice, the member's email and the task pager adapter, sets the activity,
 * then calls removeMemberFromGroup. That method resolves the member's UID and checks it against
 * the user's Realm record. It then edits the local member lists and tabs, and chains single-value
 * reads that drop the membership, reset the member's stored profile, delete their prizes and
 * tasks, and restart the activity. uploadPersonToFirebase writes the user's edited Realm record
 * back as a JSON string.
 */
package com.bravilin.wifecoins.TaskList;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.gson.Gson;
import com.bravilin.wifecoins.AuthFirebase_NewUser.ChooseRoleActivity;
import com.bravilin.wifecoins.R;
import com.bravilin.wifecoins.adapters.TaskViewPagerAdapter;
import com.bravilin.wifecoins.models.Realm.Husband;
import com.bravilin.wifecoins.models.Realm.Kid;
import com.bravilin.wifecoins.models.Realm.RealmString;
import com.bravilin.wifecoins.models.Realm.Wife;
import com.bravilin.wifecoins.models.firebase.HusbandFirebaseModel;
import com.bravilin.wifecoins.models.firebase.KidFirebaseModel;
import com.bravilin.wifecoins.models.firebase.PrizeFirebaseModel;
import com.bravilin.wifecoins.models.firebase.TaskFirebaseModel;
import com.bravilin.wifecoins.models.firebase.WifeFirebaseModel;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the state for one removal: the role choice and email fixed at construction, plus the
 * Realm, group ID and role record filled in as the removal proceeds.
 */
public class DeleteMemberTask {


    /**
     * Child keys of the database tree: user profiles sit under Users/<uid>/<role> with role keys
     * Husband, Wife and Kid, and group data under Groups/<groupID>/....
     */
    private static final String STR_USERS = "Users";
    private static final String STR_HUSBAND = "Husband";
    private static final String STR_WIFE = "Wife";
    private static final String STR_KID = "Kid";
    private static final String STR_PRIZES = "Prize";
    /**
     * Tasks sit under a lowercase key, unlike the other group children.
     */
    private static final String STR_TASKS = "tasks";
    private static final String STR_GROUPS = "Groups";
    private static final String TAG = DeleteMemberTask.class.getSimpleName();

    /**
     * Role codes compared against choice; the code selects which Realm model holds the signed-in
     * user's record and which Users child is written on upload.
     */
    private static final String CHOICE_HUSBAND = "0";
    private static final String CHOICE_WIFE = "1";
    private static final String CHOICE_KID = "2";
    private static final String STR_MEMBERS = "Members";


    private Gson gson;
    private ListOfTasksActivity activity;
    private Husband husband;
    private Wife wife;
    private Kid kid;

    /**
     * Set inside a Realm transaction when a matching member is removed, and read after the loop to
     * decide whether to abort; nothing resets it to false.
     */
    private boolean userInGroup = false;

    private Realm realm;

    /**
     * Taken from the user's Realm record in removeMemberFromGroup and reused by every nested
     * callback to address Groups/<groupID>.
     */
    private String groupID;
    private String choice;


    private String email;

    private TaskViewPagerAdapter viewPagerAdapter;


    private FirebaseStorage mfireStorage;
    private StorageReference refFireStorage;

    private FirebaseDatabase mfireDatabase;
    private DatabaseReference refFireDatabase;

    private FirebaseUser user;


    /**
     * The Realm opened here with ChooseRoleActivity's configuration is closed by
     * removeMemberFromGroup once its first callback finishes, so a later call on the same instance
     * would query a closed Realm.
     */
    public DeleteMemberTask(String choice, String email, TaskViewPagerAdapter pagerAdapter) {

        this.choice = choice;
        this.email = email;
        this.viewPagerAdapter = pagerAdapter;

        mfireDatabase = FirebaseDatabase.getInstance();
        refFireDatabase = mfireDatabase.getReference();

        user = FirebaseAuth.getInstance().getCurrentUser();
        realm = Realm.getInstance(ChooseRoleActivity.configRealm);
    }

    public ListOfTasksActivity getActivity() {
        return activity;
    }

    /**
     * Must be called before removeMemberFromGroup, because the callbacks read strings through
     * getActivity() and call restart() on the activity.
     */
    public void setActivity(ListOfTasksActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs as a chain of asynchronous single-value reads, so it returns before any work is done;
     * each step starts only inside the previous step's onDataChange, and the chain ends with
     * activity.restart(). Every onCancelled is empty, so a cancelled read stops the chain without
     * any message.
     */
    public void removeMemberFromGroup(final Context context) {
        gson = new Gson();

        // Re-read here because the self-check uses the user's email and the Realm lookups and
        // final upload use the UID.
        user = FirebaseAuth.getInstance().getCurrentUser();

        mfireStorage = FirebaseStorage.getInstance();
        refFireStorage = mfireStorage.getReference();


        // emailToUID maps comma-encoded emails to UIDs; one snapshot of the whole map is read to
        // resolve the member.
        refFireDatabase.child("emailToUID").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {
                if (!dataSnapshot.hasChild(email)) {
                    Toast.makeText(context, getActivity().getResources().getString(R.string.toast_warning_no_user), Toast.LENGTH_SHORT).show();

                } else {
                    final String familyUID = dataSnapshot.child(email).getValue(String.class);
                    RealmString reStrFamilyUID = new RealmString();
                    reStrFamilyUID.setString(familyUID);
                    // The user's own email is encoded the same way, dots to commas, before
                    // comparing, so a request to remove oneself is refused.
                    if (user.getEmail().replace(".", ",").equals(email)) {
                        Toast.makeText(context, getActivity().getResources().getString(R.string.you_cant_remove_yourself), Toast.LENGTH_SHORT).show();
                    } else {
                        if (choice.equals(CHOICE_HUSBAND)) {
                            // get(0) takes the first record with this UID, so a local Husband
                            // record for the signed-in user must exist.
                            RealmResults<Husband> resHusband = realm.where(Husband.class).equalTo("id", user.getUid()).findAll();
                            husband = resHusband.get(0);
                            groupID = String.valueOf(husband.getGroupID());

                            // Member UIDs and names are parallel lists, index i in one matching
                            // index i in the other, which is why both are removed at the same
                            // index.
                            for (int i = 0; i < husband.getListFamilyMembersUID().size(); i++) {

                                if (husband.getSingleFamilyMemberUID(i).equals(familyUID)) {

                                    final String name = husband.getSingleFamilyName(i);
                                    final int finalI = i;
                                    // executeTransaction runs synchronously on this thread, so
                                    // userInGroup is already set when the check after the loop
                                    // runs.
                                    realm.executeTransaction(new Realm.Transaction() {
                                        @Override
                                        public void execute(Realm realm) {
                                            husband.getListFamilyMembersUID().remove(finalI);
                                            husband.getListFamilyName().remove(finalI);
                                            // The stored name picks the tab to close: "wife" maps
                                            // to the wife tab, any other name to the child label
                                            // plus the capitalised name, e.g. "ANNA" gives the
                                            // child label followed by "Anna".
                                            if (name.equals(STR_WIFE.toLowerCase())) {
                                                viewPagerAdapter.removeFrag(getActivity().getResources().getString(R.string.wife));

                                            } else {
                                                viewPagerAdapter.removeFrag(getActivity().getResources().getString(R.string.child) + name.substring(0, 1).toUpperCase() + name.substring(1).toLowerCase());
                                            }
                                            userInGroup = true;
                                        }
                                    });

                                }
                            }
                            // No matching UID: warn, close the Realm and stop before any remote
                            // change is made.
                            if (!userInGroup) {
                                Toast.makeText(context, getActivity().getResources().getString(R.string.nouser_in_group), Toast.LENGTH_SHORT).show();
                                realm.close();
                                return;
                            }
                        } else if (choice.equals(CHOICE_WIFE)) {
                            // Same steps as the husband branch using the Wife record; at the tab
                            // step the name "husband" closes the husband tab and any other name a
                            // child tab.
                            RealmResults<Wife> resWife = realm.where(Wife.class).equalTo("id", user.getUid()).findAll();
                            wife = resWife.get(0);
                            groupID = String.valueOf(wife.getGroupID());

                            for (int i = 0; i < wife.getListFamilyMembersUID().size(); i++) {

                                if (wife.getSingleFamilyMemberUID(i).equals(familyUID)) {

                                    final String name = wife.getSingleFamilyName(i);
                                    final int finalI = i;
                                    realm.executeTransaction(new Realm.Transaction() {
                                        @Override
                                        public void execute(Realm realm) {
                                            wife.getListFamilyMembersUID().remove(finalI);
                                            wife.getListFamilyName().remove(finalI);
                                            if (name.equals(STR_HUSBAND.toLowerCase())) {
                                                viewPagerAdapter.removeFrag(getActivity().getResources().getString(R.string.husband));

                                            } else {
                                                viewPagerAdapter.removeFrag(getActivity().getResources().getString(R.string.child) + name.substring(0, 1).toUpperCase() + name.substring(1).toLowerCase());
                                            }
                                            userInGroup = true;
                                        }
                                    });

                                }
                            }
                            if (!userInGroup) {
                                Toast.makeText(context, getActivity().getResources().getString(R.string.nouser_in_group), Toast.LENGTH_SHORT).show();
                                realm.close();
                                return;
                            }
                        } else if (choice.equals(CHOICE_KID)) {

                            // A kid record has no member lists, so this branch only checks the UID
                            // against the stored father and mother; no local data changes and no
                            // tab is closed.
                            RealmResults<Kid> resKid = realm.where(Kid.class).equalTo("id", user.getUid()).findAll();
                            kid = resKid.get(0);
                            groupID = String.valueOf(kid.getGroupID());
                            // A kid's group members are its father and mother.
                            if (!familyUID.equals(kid.getFatherUID()) && !familyUID.equals(kid.getMotherUID())) {
                                Toast.makeText(context, getActivity().getResources().getString(R.string.nouser_in_group), Toast.LENGTH_SHORT).show();
                                realm.close();
                                return;
                            }
                        }

                        // Remote changes begin only after the local checks pass; this removal is
                        // issued without waiting for its result.
                        refFireDatabase.child(STR_GROUPS).child(groupID).child(STR_MEMBERS).child(familyUID).removeValue();

                        // Reads the removed member's profile to find which role key it holds; each
                        // profile is a JSON string parsed with Gson.
                        refFireDatabase.child(STR_USERS).child(familyUID).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {

                                // Detaches the member's own profile: group ID 0 and empty family
                                // lists for a husband or wife, group ID 0 and null parent UIDs for
                                // a kid. Keys are checked in husband, wife, kid order and only the
                                // first one present is reset.
                                if (dataSnapshot.hasChild(STR_HUSBAND)) {
                                    String jsonHusband = dataSnapshot.child(STR_HUSBAND).getValue(String.class);
                                    HusbandFirebaseModel husbandFromFirebase = gson.fromJson(jsonHusband, HusbandFirebaseModel.class);
                                    husbandFromFirebase.setGroupID(0);
                                    husbandFromFirebase.getListFamilyMembersUID().clear();
                                    husbandFromFirebase.getListFamilyName().clear();
                                    jsonHusband = gson.toJson(husbandFromFirebase);

                                    refFireDatabase.child(STR_USERS).child(familyUID).child(STR_HUSBAND).setValue(jsonHusband);


                                } else if (dataSnapshot.hasChild(STR_WIFE)) {
                                    String jsonWife = dataSnapshot.child(STR_WIFE).getValue(String.class);
                                    WifeFirebaseModel wifeFromFirebase = gson.fromJson(jsonWife, WifeFirebaseModel.class);
                                    wifeFromFirebase.setGroupID(0);

                                    wifeFromFirebase.getListFamilyMembersUID().clear();
                                    wifeFromFirebase.getListFamilyName().clear();
                                    jsonWife = gson.toJson(wifeFromFirebase);
                                    refFireDatabase.child(STR_USERS).child(familyUID).child(STR_WIFE).setValue(jsonWife);
                                } else if (dataSnapshot.hasChild(STR_KID)) {
                                    String jsonKid = dataSnapshot.child(STR_KID).getValue(String.class);
                                    KidFirebaseModel kidFromFirebase = gson.fromJson(jsonKid, KidFirebaseModel.class);
                                    kidFromFirebase.setGroupID(0);
                                    kidFromFirebase.setFatherUID(null);
                                    kidFromFirebase.setMotherUID(null);


                                    jsonKid = gson.toJson(kidFromFirebase);

                                    refFireDatabase.child(STR_USERS).child(familyUID).child(STR_KID).setValue(jsonKid);
                                }

                                // Prize cleanup starts once the profile write has been issued;
                                // each prize is a JSON string whose id also names its child key
                                // and its storage folder.
                                refFireDatabase.child(STR_GROUPS).child(groupID).child(STR_PRIZES).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {

                                        if (dataSnapshot.hasChildren()) {
                                            for (DataSnapshot child : dataSnapshot.getChildren()) {
                                                String json = child.getValue(String.class);
                                                PrizeFirebaseModel deletePrize = gson.fromJson(json, PrizeFirebaseModel.class);
                                                // Only prizes whose person is the removed member's
                                                // UID are deleted; the rest of the group's prizes
                                                // stay.
                                                if (deletePrize.getPerson().equals(familyUID)) {
                                                    refFireDatabase.child(STR_GROUPS).child(groupID).child(STR_PRIZES).child(String.valueOf(deletePrize.getId())).removeValue();
                                                    // An image ID of 0 means the prize has no stored
                                                    // image, so nothing is deleted from storage.
                                                    // Otherwise the file lives at
                                                    // Groups/<groupID>/<prize id>/Image.
                                                    if (deletePrize.getImageID() != 0) {
                                                        StorageReference deleteImage = refFireStorage.child(STR_GROUPS).child(groupID).child(String.valueOf(deletePrize.getId())).child("Image");
                                                        // Both listeners are empty, so the outcome of the
                                                        // storage delete is not acted on, and the task
                                                        // cleanup below does not wait for it.
                                                        deleteImage.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                                                            @Override
                                                            public void onSuccess(Void aVoid) {
                                                                // File deleted successfully
                                                            }
                                                        }).addOnFailureListener(new OnFailureListener() {
                                                            @Override
                                                            public void onFailure(@NonNull Exception exception) {
                                                                // Uh-oh, an error occurred!
                                                            }
                                                        });
                                                    }

                                                }

                                            }
                                        }
                                        // Task cleanup starts after every prize has been examined,
                                        // and also runs when the group has no prizes.
                                        refFireDatabase.child(STR_GROUPS).child(groupID).child(STR_TASKS).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                if (dataSnapshot.hasChildren()) {
                                                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                                                        String json = child.getValue(String.class);
                                                        TaskFirebaseModel deleteTask = gson.fromJson(json, TaskFirebaseModel.class);
                                                        // A task is deleted when the removed member is
                                                        // either its assignee or its creator.
                                                        if (deleteTask.getPerson().equals(familyUID) || deleteTask.getCreator().equals(familyUID)) {
                                                            refFireDatabase.child(STR_GROUPS).child(groupID).child(STR_TASKS).child(String.valueOf(deleteTask.getId())).removeValue();
                                                        }


                                                    }
                                                }
                                                // Restart comes last so the activity reloads after
                                                // the deletions have been issued, though not
                                                // confirmed; it never runs if a read earlier in the
                                                // chain is cancelled.
                                                activity.restart();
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

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                        // Runs right after the Users read is registered and before any of its
                        // callbacks, so the user's shortened member list is uploaded while the
                        // remote cleanup is still pending.
                        uploadPersonToFirebase(user.getUid());
                    }

                }
                // Reached on every path through this callback that does not return early,
                // including the unknown-email and self-removal cases; the early returns close the
                // Realm themselves.
                realm.close();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Serialises the user's current Realm record into the role's Firebase model and writes it as
     * one JSON string under Users/<userUid>/<role>, replacing the stored value. It queries Realm,
     * so it must run before removeMemberFromGroup closes the Realm, which is where that method
     * calls it.
     */
    public void uploadPersonToFirebase(String userUid) {

        Gson gson;


        gson = new Gson();

        if (choice.equals(CHOICE_HUSBAND)) {

            RealmResults<Husband> reHusband = realm.where(Husband.class).equalTo("id", userUid).findAll();
            Husband husbandFromRealm = reHusband.get(0);

            List<String> listFamilyMemberUID = new ArrayList<>();
            List<String> listFamilyName = new ArrayList<>();

            // The Realm lists are copied element by element into ArrayLists, so the model holds
            // plain Java lists; names and UIDs keep their shared order.
            for (int i = 0; i < husbandFromRealm.getListFamilyMembersUID().size(); i++) {
                listFamilyMemberUID.add(husbandFromRealm.getSingleFamilyMemberUID(i));
            }
            for (int i = 0; i < husbandFromRealm.getListFamilyName().size(); i++) {
                listFamilyName.add(husbandFromRealm.getSingleFamilyName(i));
            }
            // The husband model takes coins before email and receives its lists afterwards through
            // setters.
            HusbandFirebaseModel fireHusband = new HusbandFirebaseModel(
                    husbandFromRealm.getId(), husbandFromRealm.getCoins(), husbandFromRealm.getEmail(),
                    husbandFromRealm.getGroupID(), husbandFromRealm.getCompletedTutorial());

            fireHusband.setListFamilyMembersUID(listFamilyMemberUID);
            fireHusband.setListFamilyName(listFamilyName);

            String jsonHusband = gson.toJson(fireHusband);


            refFireDatabase.child(STR_USERS).child(userUid).child(STR_HUSBAND).
                    setValue(jsonHusband);

        } else if (choice.equals(CHOICE_WIFE)) {

            RealmResults<Wife> reWife = realm.where(Wife.class).equalTo("id", userUid).findAll();

            Wife wifeFromRealm = reWife.get(0);

            List<String> listfamilyMemebersUID = new ArrayList<>();
            List<String> listFamilyName = new ArrayList<>();
            for (int i = 0; i < wifeFromRealm.getListFamilyMembersUID().size(); i++) {
                listfamilyMemebersUID.add(wifeFromRealm.getSingleFamilyMemberUID(i));
            }
            for (int i = 0; i < wifeFromRealm.getListFamilyName().size(); i++) {
                listFamilyName.add(wifeFromRealm.getSingleFamilyName(i));
            }
            // Unlike the husband model, this constructor takes email before coins and receives
            // both lists directly.
            WifeFirebaseModel fireWife = new WifeFirebaseModel(
                    wifeFromRealm.getId(), wifeFromRealm.getEmail(), wifeFromRealm.getCoins(),
                    listfamilyMemebersUID, listFamilyName,
                    wifeFromRealm.getGroupID(), wifeFromRealm.getCompletedTutorial());

            String jsonWife = gson.toJson(fireWife);

            refFireDatabase.child(STR_USERS).child(userUid).child(STR_WIFE)
                    .setValue(jsonWife);


        } else if (choice.equals(CHOICE_KID)) {

            RealmResults<Kid> reKid = realm.where(Kid.class).equalTo("id", userUid).findAll();
            Kid kidFromRealm = reKid.get(0);
            // The kid model carries parent UIDs instead of member lists, with the mother's UID
            // passed before the father's.
            KidFirebaseModel fireKid = new KidFirebaseModel(kidFromRealm.getId(), kidFromRealm.getName(), kidFromRealm.getCoins(),
                    kidFromRealm.getMotherUID(), kidFromRealm.getFatherUID(), kidFromRealm.getGroupID(), kidFromRealm.getCompletedTutorial());


            String jsonKid = gson.toJson(fireKid);

            refFireDatabase.child(STR_USERS).child(userUid).child(STR_KID)
                    .setValue(jsonKid);

        }


    }
}
