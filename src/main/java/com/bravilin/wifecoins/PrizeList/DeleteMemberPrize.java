/*
 * Removes a family member, given as a comma-escaped email, from the current user's group, first in
 * the local Realm record and the prize view pager, then in Firebase Realtime Database and Storage.
 * removeMemberFromGroup resolves the email through the emailToUID node and checks that the member
 * is linked to the current user's record for the role chosen by the choice code. It then chains
 * single-value reads that drop the group membership, reset the member's own user record, delete
 * prizes assigned to them with their stored images, delete tasks they were given or created, and
 * finally restart the activity. uploadPersonToFirebase writes the current user's updated Realm
 * record back as JSON. The callbacks use the activity passed to setActivity, so it must be set
 * before removeMemberFromGroup runs.
 */
package com.bravilin.wifecoins.PrizeList;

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
import com.bravilin.wifecoins.adapters.PrizeViewPagerAdapter;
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
 * Holds per-removal state (groupID, userInGroup, the matched role object) that
 * removeMemberFromGroup's nested callbacks share, plus a Realm instance opened in the constructor.
 */
public class DeleteMemberPrize {

    private static final String TAG = DeleteMemberPrize.class.getSimpleName();

    private FirebaseUser user;
    private FirebaseDatabase mfireDatabase;
    private DatabaseReference refFireDatabase;
    private FirebaseStorage mfireStorage;
    private StorageReference refFireStorage;
    /**
     * Package-private and set only through setActivity; the callbacks read string resources from
     * it and call its restart() once the task cleanup finishes.
     */
    ListOfPrizesActivity activity;
    private Gson gson;
    private Husband husband;
    private Wife wife;
    private Kid kid;

    private Realm realm;
    /**
     * Role code: "0" husband, "1" wife, "2" kid, matched against the CHOICE_ constants. It picks
     * both the Realm class queried for the current user and the Firebase model written back.
     */
    private String choice;
    /**
     * Used directly as a key under emailToUID and compared with the current user's email after
     * dots become commas, so callers pass it in that comma form, since Firebase keys cannot
     * contain '.'.
     */
    private String email;
    /**
     * Set to true inside the Realm transaction when the member is found in the current user's
     * family list; checked after the loop to decide whether to stop.
     */
    private boolean userInGroup = false;
    /**
     * String form of the numeric group id taken from the current user's Realm record; every
     * Firebase and Storage path below is built from it.
     */
    private String groupID;
    private PrizeViewPagerAdapter viewPagerAdapter;

    /**
     * Firebase node names; the lowercased husband and wife names are also compared with stored
     * family names to pick the tab to remove.
     */
    private static final String STR_HUSBAND = "Husband";
    private static final String STR_WIFE = "Wife";
    private static final String STR_KID = "Kid";
    private static final String STR_USERS = "Users";
    private static final String STR_GROUPS = "Groups";
    private static final String STR_MEMBERS = "Members";
    private static final String STR_PRIZES = "Prize";
    private static final String CHOICE_HUSBAND = "0";
    private static final String CHOICE_WIFE = "1";
    private static final String CHOICE_KID = "2";
    private static final String STR_TASKS = "tasks";

    /**
     * Keeps the role code, target email and pager adapter, and opens a Realm with
     * ChooseRoleActivity.configRealm. Storage is not set up here; removeMemberFromGroup does that.
     */
    public DeleteMemberPrize(String choiceGot, String emailGot, PrizeViewPagerAdapter viewPagerAdapte) {
        choice = choiceGot;
        email = emailGot;
        viewPagerAdapter = viewPagerAdapte;

         mfireDatabase = FirebaseDatabase.getInstance();
         refFireDatabase = mfireDatabase.getReference();
         user = FirebaseAuth.getInstance().getCurrentUser();
        realm = Realm.getInstance(ChooseRoleActivity.configRealm);

    }

    public ListOfPrizesActivity getActivity() {
        return activity;
    }

    public void setActivity(ListOfPrizesActivity activity) {
        this.activity = activity;
    }

    /**
     * Everything happens inside asynchronous Firebase callbacks, so this method returns before any
     * data is removed; context is used only for toasts.
     */
    public void removeMemberFromGroup(final Context context){
        gson = new Gson();
        RealmString reStrFamilyUDI = new RealmString();
        // Re-reads the signed-in user, whose UID selects the local Realm record and whose email
        // blocks self-removal.
        user = FirebaseAuth.getInstance().getCurrentUser();
        // The storage reference is needed later to delete images of the removed member's prizes.
        mfireStorage = FirebaseStorage.getInstance();
        refFireStorage = mfireStorage.getReference();

        // One-shot read of the whole email-to-UID map.
        refFireDatabase.child("emailToUID").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
               // Unknown email: show a warning and stop without changing anything.
               if(!dataSnapshot.hasChild(email)) {

                   Toast.makeText(context, getActivity().getResources().getString(R.string.toast_warning_no_user), Toast.LENGTH_SHORT).show();
               }else{

                   // The UID stored under the email key identifies the member in family lists,
                   // group members, prizes and tasks.
                   final String familyUID = dataSnapshot.child(email).getValue(String.class);
                   final RealmString reStrFamilyUID = new RealmString();
                   reStrFamilyUID.setString(familyUID);

                   if(user.getEmail().replace(".",",").equals(email)){
                       Toast.makeText(context, getActivity().getResources().getString(R.string.you_cant_remove_yourself), Toast.LENGTH_SHORT).show();

                   }else {

                       if (choice.equals(CHOICE_HUSBAND)) {

                           // Finds the current user's Husband record by Firebase UID and uses the
                           // first match.
                           RealmResults<Husband> resHusband = realm.where(Husband.class).equalTo("id", user.getUid()).findAll();
                           husband = resHusband.get(0);
                           groupID=String.valueOf(husband.getGroupID());
                           // Family members are kept in two parallel lists, UIDs and names at the
                           // same index; both entries are removed at the same index so the lists
                           // stay aligned.
                           for (int i = 0; i < husband.getListFamilyMembersUID().size(); i++) {

                               if (husband.getSingleFamilyMemberUID(i).equals(familyUID)) {

                                   final String name = husband.getSingleFamilyName(i);
                                   final int finalI = i;
                                   realm.executeTransaction(new Realm.Transaction() {
                                       @Override
                                       public void execute(Realm realm) {

                                           husband.getListFamilyMembersUID().remove(finalI);
                                           husband.getListFamilyName().remove(finalI);

                                           // A stored name of "wife" removes the wife tab; any
                                           // other name is treated as a child tab titled with the
                                           // child string plus the capitalised name, e.g. "tOM"
                                           // gives child + "Tom".
                                           if(name.equals(STR_WIFE.toLowerCase())){
                                               viewPagerAdapter.removeFrag(getActivity().getResources().getString(R.string.wife));

                                           }else {
                                               viewPagerAdapter.removeFrag(getActivity().getResources().getString(R.string.child) + name.substring(0, 1).toUpperCase() + name.substring(1).toLowerCase());

                                           }

                                           userInGroup = true;


                                       }
                                   });

                               }
                           }
                           // No matching member: warn, close the Realm and stop before any
                           // Firebase change.
                           if (!userInGroup) {
                               Toast.makeText(context, getActivity().getResources().getString(R.string.nouser_in_group), Toast.LENGTH_SHORT).show();
                               realm.close();
                               return;
                           }

                       } else if (choice.equals(CHOICE_WIFE)) {

                           // Same flow as the husband branch, using the Wife record; a stored name
                           // of "husband" removes the husband tab.
                           RealmResults<Wife> resWife = realm.where(Wife.class).equalTo("id", user.getUid()).findAll();
                           wife = resWife.get(0);
                           groupID=String.valueOf(wife.getGroupID());

                           for (int i = 0; i < wife.getListFamilyMembersUID().size(); i++) {

                               if (wife.getSingleFamilyMemberUID(i).equals(familyUID)) {

                                   final String name = wife.getSingleFamilyName(i);

                                   final int finalI = i;
                                   realm.executeTransaction(new Realm.Transaction() {
                                       @Override
                                       public void execute(Realm realm) {

                                           // UID and name are removed at the same index to keep
                                           // the two lists paired.
                                           wife.getListFamilyMembersUID().remove(finalI);
                                           wife.getListFamilyName().remove(finalI);


                                           if(name.equals(STR_HUSBAND.toLowerCase())){
                                               viewPagerAdapter.removeFrag(getActivity().getResources().getString(R.string.husband));

                                           }else {
                                               viewPagerAdapter.removeFrag(getActivity().getResources().getString(R.string.child) + name.substring(0, 1).toUpperCase() + name.substring(1).toLowerCase());

                                           }

                                           userInGroup = true;
                                       }
                                   });

                               }

                           }

                           // No match in the wife's family list: warn, close the Realm and return
                           // before touching Firebase.
                           if (!userInGroup) {
                               Toast.makeText(context, getActivity().getResources().getString(R.string.nouser_in_group), Toast.LENGTH_SHORT).show();
                               realm.close();
                               return;
                           }


                       } else if (choice.equals(CHOICE_KID)) {

                           // A kid has no family list; membership is checked against its father
                           // and mother UIDs, and nothing is removed locally or from the pager.
                           RealmResults<Kid> resKid = realm.where(Kid.class).equalTo("id", user.getUid()).findAll();
                           kid = resKid.get(0);
                           groupID=String.valueOf(kid.getGroupID());
                           // A kid's group members are its father and mother.
                           if (!familyUID.equals(kid.getFatherUID()) && !familyUID.equals(kid.getMotherUID())) {
                               Toast.makeText(context, getActivity().getResources().getString(R.string.nouser_in_group), Toast.LENGTH_SHORT).show();
                               realm.close();
                               return;
                           }
                       }
                                    // remove the member from the group in Firebase and reset the member's own data
                                        refFireDatabase.child(STR_GROUPS).child(groupID).child(STR_MEMBERS).child(familyUID).removeValue();
                                        // Reads the removed member's user node to reset whichever
                                        // role record it holds.
                                        refFireDatabase.child(STR_USERS).child(familyUID).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                // The node stores one role as a JSON string, checked
                                                // in the order husband, wife, kid. The record gets
                                                // groupID 0 and empty family lists and is written
                                                // back to the same child.
                                                if(dataSnapshot.hasChild(STR_HUSBAND)){
                                                    String jsonHusband = dataSnapshot.child(STR_HUSBAND).getValue(String.class);
                                                    HusbandFirebaseModel husbandFromFirebase = gson.fromJson(jsonHusband,HusbandFirebaseModel.class);
                                                    husbandFromFirebase.setGroupID(0);
                                                    husbandFromFirebase.getListFamilyMembersUID().clear();
                                                    husbandFromFirebase.getListFamilyName().clear();
                                                    jsonHusband = gson.toJson(husbandFromFirebase);
                                                    refFireDatabase.child(STR_USERS).child(familyUID).child(STR_HUSBAND).setValue(jsonHusband);
                                                }else if(dataSnapshot.hasChild(STR_WIFE)){
                                                    String jsonWife = dataSnapshot.child(STR_WIFE).getValue(String.class);
                                                    WifeFirebaseModel wifeFromFirebase = gson.fromJson(jsonWife,WifeFirebaseModel.class);
                                                    wifeFromFirebase.setGroupID(0);
                                                    wifeFromFirebase.getListFamilyMembersUID().clear();
                                                    wifeFromFirebase.getListFamilyName().clear();
                                                    jsonWife = gson.toJson(wifeFromFirebase);
                                                    refFireDatabase.child(STR_USERS).child(familyUID).child(STR_WIFE).setValue(jsonWife);

                                                }else if(dataSnapshot.hasChild(STR_KID)){
                                                    // A kid's reset clears its parent links instead of
                                                    // family lists.
                                                    String jsonKid = dataSnapshot.child(STR_KID).getValue(String.class);
                                                    KidFirebaseModel kidFromFirebase = gson.fromJson(jsonKid,KidFirebaseModel.class);
                                                    kidFromFirebase.setGroupID(0);
                                                    kidFromFirebase.setFatherUID(null);
                                                    kidFromFirebase.setMotherUID(null);
                                                    jsonKid = gson.toJson(kidFromFirebase);
                                                    refFireDatabase.child(STR_USERS).child(familyUID).child(STR_KID).setValue(jsonKid);
                                                }
                                                // Runs only after the member's record has been read.
                                                // Each prize is a JSON string; a matching prize is
                                                // deleted by the id held inside the JSON, which is
                                                // assumed to be its key.
                                                refFireDatabase.child(STR_GROUPS).child(groupID).child(STR_PRIZES).addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                                        if(dataSnapshot.hasChildren()){
                                                            for(DataSnapshot element : dataSnapshot.getChildren()) {
                                                                String jsonPrize = element.getValue(String.class);
                                                                PrizeFirebaseModel deletePrize = gson.fromJson(jsonPrize, PrizeFirebaseModel.class);

                                                                // Prizes whose person is the removed member are
                                                                // deleted; a nonzero imageID means an image also
                                                                // lives in Storage at
                                                                // Groups/<groupID>/<prizeId>/Image and is deleted as
                                                                // well.
                                                                if (deletePrize.getPerson().equals(familyUID)) {
                                                                    refFireDatabase.child(STR_GROUPS).child(groupID).child(STR_PRIZES).child(String.valueOf(deletePrize.getId())).removeValue();
                                                                    if (deletePrize.getImageID() != 0) {
                                                                        StorageReference deleteImage = refFireStorage.child(STR_GROUPS).child(groupID).child(String.valueOf(deletePrize.getId())).child("Image");
                                                                        deleteImage.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                            @Override
                                                                            public void onSuccess(Void aVoid) {
                                                                                // File deleted successfully
                                                                            }
                                                                        }).addOnFailureListener(new OnFailureListener() {
                                                                            @Override
                                                                            public void onFailure(@NonNull Exception exception) {
                                                                                // An error occurred while deleting the file
                                                                            }
                                                                        });
                                                                    }
                                                                }

                                                            }
                                                        }
                                                        // Task cleanup starts after the prize loop has
                                                        // issued its deletions, not after those deletions
                                                        // complete.
                                                        refFireDatabase.child(STR_GROUPS).child(groupID).child(STR_TASKS).addListenerForSingleValueEvent(new ValueEventListener() {
                                                            @Override
                                                            public void onDataChange(DataSnapshot dataSnapshot) {

                                                                if(dataSnapshot.hasChildren()){
                                                                    for(DataSnapshot element : dataSnapshot.getChildren()) {
                                                                        String jsonTask = element.getValue(String.class);
                                                                        TaskFirebaseModel deleteTask = gson.fromJson(jsonTask,TaskFirebaseModel.class);

                                                                        // A task goes if the removed member is either its
                                                                        // assignee or its creator.
                                                                        if (deleteTask.getPerson().equals(familyUID)||deleteTask.getCreator().equals(familyUID)) {
                                                                            refFireDatabase.child(STR_GROUPS).child(groupID).child(STR_TASKS).child(String.valueOf(deleteTask.getId())).removeValue();

                                                                        }

                                                                    }
                                                                }
                                                                // Restarting the activity here makes it the last
                                                                // step of the prize and task chain.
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

                                // Runs right after the listener is registered, without waiting for
                                // the callbacks, so it uploads the current user's Realm record as
                                // changed by the transaction above. In the kid branch that record
                                // is unchanged.
                                uploadPersonToFirebase(user.getUid());
                    }
                }
                // Closes the Realm on the paths that reach this point. After that, this object's
                // Realm field can no longer be queried.
                realm.close();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Rebuilds the Firebase model of the user's record for the chosen role from Realm, serialises
     * it with Gson, and overwrites Users/<uid>/<Role>. A choice other than the three codes writes
     * nothing.
     */
    public void uploadPersonToFirebase(String userUid) {
        Gson gson = new Gson();

        if (choice.equals(CHOICE_HUSBAND)) {

            RealmResults<Husband> reHusband = realm.where(Husband.class).equalTo("id", userUid).findAll();
            Husband husbandFromRealm = reHusband.get(0);
            // Realm lists are copied element by element into plain ArrayLists, so the model holds
            // ordinary Java lists.
            List<String> listFamilyMemberUID = new ArrayList<String>();
            List<String> listFamilyName = new ArrayList<String>();

            for (int i = 0; i < husbandFromRealm.getListFamilyMembersUID().size(); i++) {
                listFamilyMemberUID.add(husbandFromRealm.getSingleFamilyMemberUID(i));

            }

            for (int i = 0; i < husbandFromRealm.getListFamilyName().size(); i++) {
                listFamilyName.add(husbandFromRealm.getSingleFamilyName(i));
            }


            // The husband model takes only scalar fields in its constructor; the two lists are set
            // afterwards.
            HusbandFirebaseModel fireHusband = new HusbandFirebaseModel(husbandFromRealm.getId(), husbandFromRealm.getCoins(), husbandFromRealm.getEmail(), husbandFromRealm.getGroupID(), husbandFromRealm.getCompletedTutorial());
            fireHusband.setListFamilyMembersUID(listFamilyMemberUID);
            fireHusband.setListFamilyName(listFamilyName);
            String jsonHusband = gson.toJson(fireHusband);
            refFireDatabase.child(STR_USERS).child(userUid).child(STR_HUSBAND).setValue(jsonHusband);
        } else if (choice.equals(CHOICE_WIFE)) {

            RealmResults<Wife> reWife = realm.where(Wife.class).equalTo("id", userUid).findAll();
            Wife wifeFromRealm = reWife.get(0);
            List<String> listfamilyMemebersUID = new ArrayList<String>();
            List<String> listFamilyName = new ArrayList<String>();

            for (int i = 0; i < wifeFromRealm.getListFamilyMembersUID().size(); i++) {
                listfamilyMemebersUID.add(wifeFromRealm.getSingleFamilyMemberUID(i));
            }

            for (int i = 0; i < wifeFromRealm.getListFamilyName().size(); i++) {
                listFamilyName.add(wifeFromRealm.getSingleFamilyName(i));
            }
            // The wife model takes both lists in its constructor, and its argument order puts
            // email before coins, unlike the husband model.
            WifeFirebaseModel fireWife = new WifeFirebaseModel(wifeFromRealm.getId(), wifeFromRealm.getEmail(), wifeFromRealm.getCoins(), listfamilyMemebersUID, listFamilyName, wifeFromRealm.getGroupID(), wifeFromRealm.getCompletedTutorial());
            String jsonWife = gson.toJson(fireWife);
            refFireDatabase.child(STR_USERS).child(userUid).child(STR_WIFE).setValue(jsonWife);
        } else if (choice.equals(CHOICE_KID)) {
            RealmResults<Kid> reKid = realm.where(Kid.class).equalTo("id", userUid).findAll();
            Kid kidFromRealm = reKid.get(0);
            // The kid model has no family lists and carries the parent UIDs instead, passed mother
            // first, then father.
            KidFirebaseModel fireKid = new KidFirebaseModel(kidFromRealm.getId(), kidFromRealm.getName(), kidFromRealm.getCoins(), kidFromRealm.getMotherUID(), kidFromRealm.getFatherUID(), kidFromRealm.getGroupID(), kidFromRealm.getCompletedTutorial());
            String jsonKid = gson.toJson(fireKid);
            refFireDatabase.child(STR_USERS).child(userUid).child(STR_KID).setValue(jsonKid);
        }

    }
}
