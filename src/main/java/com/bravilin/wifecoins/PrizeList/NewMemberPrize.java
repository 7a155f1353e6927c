/*
 * Links the signed-in account, acting as husband, wife or kid (choice "0", "1" or "2"), to another
 * account found by email in Firebase Realtime Database, and records the link both remotely and in
 * local Realm. addNewMember maps the email to a uid through the emailToUID node, reads that
 * account's Users node and passes it to configFamilyGroup. configFamilyGroup picks or creates a
 * shared group id and rewrites the other account's JSON and the Groups member lists. A nonzero id
 * is then saved on the caller's local record, a prize tab is added or the task list opened, and
 * the caller's record is re-uploaded. setActivity must be called before these callbacks run.
 */
package com.bravilin.wifecoins.PrizeList;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.bravilin.wifecoins.AuthFirebase_NewUser.ChooseRoleActivity;
import com.bravilin.wifecoins.PrizeList.fragments.FragmentPrize;
import com.bravilin.wifecoins.R;
import com.bravilin.wifecoins.TaskList.ListOfTasksActivity;
import com.bravilin.wifecoins.adapters.PrizeViewPagerAdapter;
import com.bravilin.wifecoins.models.Realm.Husband;
import com.bravilin.wifecoins.models.Realm.Kid;
import com.bravilin.wifecoins.models.Realm.Prize;
import com.bravilin.wifecoins.models.Realm.RealmString;
import com.bravilin.wifecoins.models.Realm.Task;
import com.bravilin.wifecoins.models.Realm.Wife;
import com.bravilin.wifecoins.models.firebase.HusbandFirebaseModel;
import com.bravilin.wifecoins.models.firebase.KidFirebaseModel;
import com.bravilin.wifecoins.models.firebase.PersonFirebaseModel;
import com.bravilin.wifecoins.models.firebase.PrizeFirebaseModel;
import com.bravilin.wifecoins.models.firebase.TaskFirebaseModel;
import com.bravilin.wifecoins.models.firebase.WifeFirebaseModel;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

public class NewMemberPrize {
    /**
     * Host screen used for toasts, string resources and startActivity. It is only assigned through
     * setActivity and is dereferenced inside the database callbacks, so it has to be set before
     * addNewMember is called, or the first toast or tab title reaches a null reference.
     */
    ListOfPrizesActivity activity;
    /**
     * Signed-in Firebase user. Its uid is both the value matched against the id field to find the
     * caller's own husband, wife or kid record in Realm and the key of the caller's node under
     * Users. addNewMember reads it again at call time, so a sign-in change after construction is
     * picked up there.
     */
    private FirebaseUser user;
    private FirebaseDatabase mfireDatabase;
    private DatabaseReference refFireDatabase;
    /**
     * choice is one of the CHOICE_ codes and selects every role-specific branch in this class.
     * email is used verbatim as a child key of emailToUID, so it must already be in the key form
     * that node is written with, since Realtime Database keys cannot contain characters such as
     * '.'.
     */
    private String choice, email;
    /**
     * CHOICE_ values are the role codes compared against choice; the STR_ values are database node
     * names. STR_HUSBAND and STR_WIFE also serve as the relation labels written into family-name
     * lists and member entries, and userHasPartner later matches those labels case-insensitively.
     * Renaming either constant therefore changes both the stored paths and that partner check.
     */
    private static final String CHOICE_HUSBAND = "0",
            CHOICE_WIFE = "1",
            CHOICE_KID = "2",
            STR_USERS = "Users",
            STR_HUSBAND = "Husband",
            STR_WIFE = "Wife",
            STR_KID = "Kid",
            STR_TASKS = "tasks",
            STR_PRIZES = "Prize",
            STR_MEMBERS = "Members",
            STR_GROUPS = "Groups";
    /**
     * Only the record matching choice is loaded, by addNewMember, from Realm. configFamilyGroup
     * and userHasPartner dereference it, so they depend on addNewMember having run first. When the
     * caller is husband or wife, the kid field is also reused to hold a Kid decoded from the other
     * account's node.
     */
    private Husband husband;
    private Wife wife;
    private Kid kid;
    /**
     * Opened once per instance by the constructor and closed by addNewMember when the lookup ends
     * on its found or not-found path. A second addNewMember call on the same instance would
     * therefore use a closed Realm. The two upload helpers open and close their own instances
     * instead of using this one.
     */
    private Realm realm;
    /**
     * Null when the two-argument constructor was used. That null is what makes a successful link
     * open the task list through startActivity instead of appending a FragmentPrize tab.
     */
    private PrizeViewPagerAdapter viewPagerAdapter;

    /**
     * Returns the screen given to setActivity, or null until then; the toasts, tab titles and
     * startActivity in this class all go through it.
     */
    public ListOfPrizesActivity getActivity() {
        return activity;
    }

    public void setActivity(ListOfPrizesActivity activity) {
        this.activity = activity;
    }

    /**
     * Constructor for screens that show one prize tab per family member. Both constructors open
     * Realm with ChooseRoleActivity.configRealm and read the current Firebase user; they differ
     * only in whether an adapter is kept.
     */
    public NewMemberPrize(String choice, String email, PrizeViewPagerAdapter pagerAdapter){
        this.choice = choice;
        this.email = email;
        this.viewPagerAdapter = pagerAdapter;
        mfireDatabase = FirebaseDatabase.getInstance();
        refFireDatabase = mfireDatabase.getReference();
        this.user = FirebaseAuth.getInstance().getCurrentUser();
        realm = Realm.getInstance(ChooseRoleActivity.configRealm);
    }
    /**
     * Constructor without an adapter, for callers that want the task list opened after a link
     * rather than a new tab.
     */
    public NewMemberPrize(String choice, String email){
        this.choice = choice;
        this.email = email;
        mfireDatabase = FirebaseDatabase.getInstance();
        refFireDatabase = mfireDatabase.getReference();
        this.user = FirebaseAuth.getInstance().getCurrentUser();
        realm = Realm.getInstance(ChooseRoleActivity.configRealm);
    }

    /**
     * Starts the link by loading the caller's own record, then chains two single-read listeners,
     * first on emailToUID and then on Users/<uid>. Every decision therefore runs inside Firebase
     * callbacks after this method has returned. context is used only for the not-found toast; the
     * other toasts use the activity's application context.
     */
    public void addNewMember(Context context) {
        final Gson gson = new Gson();
        // Shared by the transactions below and filled inside them with the label saved for the
        // other account: "wife", "Husband", "Wife" or a kid's name.
        final RealmString realmStringName = new RealmString();
        user = FirebaseAuth.getInstance().getCurrentUser();
        // The caller's own record must already be in Realm under its uid, because get(0) on an
        // empty result has no element to return and the rest of the flow needs husband, wife or
        // kid set. An unrecognised choice loads no record and matches none of the later branches.
        if (choice.equals(CHOICE_HUSBAND)){
            RealmResults<Husband> rr_husband = realm.where(Husband.class).equalTo("id", user.getUid()).findAll();
            husband = rr_husband.get(0);
        } else if(choice.equals(CHOICE_WIFE)){
            RealmResults<Wife> rr_wife = realm.where(Wife.class).equalTo("id", user.getUid()).findAll();
            wife = rr_wife.get(0);
        } else if(choice.equals(CHOICE_KID)){
            RealmResults<Kid> rr_kid = realm.where(Kid.class).equalTo("id", user.getUid()).findAll();
            kid = rr_kid.get(0);
        }
        // The whole emailToUID node is read once and tested with hasChild, so the lookup costs one
        // read of all stored mappings. A missing key leads to the toast in the else branch instead
        // of a second read.
        refFireDatabase.child("emailToUID").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                //check if mail from user that wanted to be added is in DB
                if (dataSnapshot.hasChild(email)) {
                    //if found user, the value is the uid
                    String familyUID = dataSnapshot.child(email).getValue(String.class);
                    // Wrapped in RealmString because the Realm person models keep member uids as
                    // lists of RealmString rather than plain strings. The same object is handed to
                    // whichever setter the branch below calls.
                    final RealmString restrFamilyUID = new RealmString();
                    restrFamilyUID.setString(familyUID);
                    //get data of the user that wanted to be added
                    refFireDatabase.child(STR_USERS).child(familyUID).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(final DataSnapshot dataSnapshot) {
                            // Each role branch first lets configFamilyGroup do the remote work. It
                            // returns 0 when the link is refused (already added, self, existing
                            // partner, kid already grouped) or when the other node holds no role
                            // it handles for this choice. Only a nonzero id leads to the local
                            // update and the UI step.
                            if (choice.equals(CHOICE_HUSBAND)) {
                                final long familyID = configFamilyGroup(choice, dataSnapshot, familyUID, context);
                                if (familyID != 0) {
                                    // The other account's role is found by which child its Users
                                    // node has. Wife is tested before kid and husband here, so a
                                    // node carrying several role children is treated as a wife.
                                    if (dataSnapshot.hasChild(STR_WIFE)) {
                                        // husband came from a Realm query and is a managed object,
                                        // so its setters must run inside a write transaction;
                                        // copyToRealmOrUpdate then writes it back. The group id
                                        // stored here is what the next configFamilyGroup call
                                        // compares against zero.
                                        realm.executeTransaction(new Realm.Transaction() {
                                            @Override
                                            public void execute(Realm realm) {
                                                // Stored lower-case here while the other branches
                                                // store STR_HUSBAND or STR_WIFE. userHasPartner
                                                // lower-cases before comparing, so "wife" and "Wife"
                                                // both count as a partner.
                                                realmStringName.setString("wife");
                                                husband.setSingleFamilyMemberUID(restrFamilyUID);
                                                husband.setSingleFamilyName(realmStringName);
                                                husband.setGroupID(familyID);
                                                realm.copyToRealmOrUpdate(husband);
                                            }
                                        });
                                        if (viewPagerAdapter != null) {
                                            // FragmentPrize receives the other account's uid and
                                            // the caller's role. The tab title comes from the
                                            // activity's string resources, so getActivity must be
                                            // set for this line as well.
                                            viewPagerAdapter.addFrag(FragmentPrize.newInstance(familyUID, choice), getActivity().getResources().getString(R.string.wife));
                                        } else {
                                            startActivity(choice);
                                        }
                                    } else if (dataSnapshot.hasChild(STR_KID)) {
                                        // The Kid node holds the kid as a JSON string, decoded
                                        // with Gson into the shared kid field so its name is
                                        // available inside the transaction and for the tab title.
                                        String jsonKid = dataSnapshot.child(STR_KID).getValue(String.class);
                                        kid = gson.fromJson(jsonKid, Kid.class);
                                        realm.executeTransaction(new Realm.Transaction() {
                                            @Override
                                            public void execute(Realm realm) {
                                                realmStringName.setString(kid.getName());
                                                husband.setSingleFamilyMemberUID(restrFamilyUID);
                                                husband.setSingleFamilyName(realmStringName);
                                                husband.setGroupID(familyID);
                                                realm.copyToRealmOrUpdate(husband);
                                            }
                                        });
                                        if (viewPagerAdapter != null) {
                                            // The title capitalises the first letter and
                                            // lower-cases the rest: a name stored as "aLEX" shows
                                            // as the child label, ": " and "Alex". An empty name
                                            // would make substring(0, 1) throw, so kid names are
                                            // expected to hold at least one character.
                                            viewPagerAdapter.addFrag(FragmentPrize.newInstance(familyUID, choice), getActivity().getResources().getString(R.string.child) + ": " + kid.getName().substring(0, 1).toUpperCase() +
                                                    kid.getName().substring(1).toLowerCase());
                                        } else {
                                            startActivity(choice);
                                        }
                                    } else if (dataSnapshot.hasChild(STR_HUSBAND)) {
                                        realm.executeTransaction(new Realm.Transaction() {
                                            @Override
                                            public void execute(Realm realm) {
                                                // Two husbands linked together store STR_HUSBAND as
                                                // the label, which userHasPartner counts as a
                                                // partner just as it counts a wife.
                                                realmStringName.setString(STR_HUSBAND);
                                                husband.setSingleFamilyMemberUID(restrFamilyUID);
                                                husband.setSingleFamilyName(realmStringName);
                                                husband.setGroupID(familyID);
                                                realm.copyToRealmOrUpdate(husband);
                                            }
                                        });
                                        if (viewPagerAdapter != null) {
                                            viewPagerAdapter.addFrag(FragmentPrize.newInstance(familyUID, choice), getActivity().getResources().getString(R.string.husband));
                                        } else {
                                            startActivity(choice);
                                        }
                                    }
                                }
                            } else if (choice.equals(CHOICE_WIFE)) {
                                // Mirrors the husband branch with the wife record; here husband is
                                // tested first, then kid, then wife.
                                final long familyID = configFamilyGroup(choice, dataSnapshot, familyUID, context);
                                if (familyID != 0) {
                                    if (dataSnapshot.hasChild(STR_HUSBAND)) {
                                        realm.executeTransaction(new Realm.Transaction() {
                                            @Override
                                            public void execute(Realm realm) {
                                                realmStringName.setString(STR_HUSBAND);
                                                wife.setSingleFamilyMemberUID(restrFamilyUID);
                                                wife.setSingleFamilyName(realmStringName);
                                                wife.setGroupID(familyID);
                                                realm.copyToRealmOrUpdate(wife);
                                            }
                                        });
                                        if (viewPagerAdapter != null) {
                                            viewPagerAdapter.addFrag(FragmentPrize.newInstance(familyUID, choice), getActivity().getResources().getString(R.string.husband));
                                        } else {
                                            startActivity(choice);
                                        }
                                    } else if (dataSnapshot.hasChild(STR_KID)) {
                                        String jsonKid = dataSnapshot.child(STR_KID).getValue(String.class);
                                        kid = gson.fromJson(jsonKid, Kid.class);
                                        realm.executeTransaction(new Realm.Transaction() {
                                            @Override
                                            public void execute(Realm realm) {
                                                // The stored label is the kid's name exactly as it
                                                // came from its JSON; only the tab title is
                                                // reformatted.
                                                realmStringName.setString(kid.getName());
                                                wife.setSingleFamilyMemberUID(restrFamilyUID);
                                                wife.setSingleFamilyName(realmStringName);
                                                wife.setGroupID(familyID);
                                                realm.copyToRealmOrUpdate(wife);
                                            }
                                        });
                                        if (viewPagerAdapter != null) {
                                            viewPagerAdapter.addFrag(FragmentPrize.newInstance(familyUID, choice), getActivity().getResources().getString(R.string.child) + ": " + kid.getName().substring(0, 1).toUpperCase() +
                                                    kid.getName().substring(1).toLowerCase());
                                        } else {
                                            startActivity(choice);
                                        }
                                    } else if (dataSnapshot.hasChild(STR_WIFE)) {
                                        realm.executeTransaction(new Realm.Transaction() {
                                            @Override
                                            public void execute(Realm realm) {
                                                realmStringName.setString(STR_WIFE);
                                                wife.setSingleFamilyMemberUID(restrFamilyUID);
                                                wife.setSingleFamilyName(realmStringName);
                                                wife.setGroupID(familyID);
                                                realm.copyToRealmOrUpdate(wife);
                                            }
                                        });
                                        if (viewPagerAdapter != null) {
                                            viewPagerAdapter.addFrag(FragmentPrize.newInstance(familyUID, choice), getActivity().getResources().getString(R.string.wife));
                                        } else {
                                            startActivity(choice);
                                        }
                                    }
                                }
                            } else if (choice.equals(CHOICE_KID)) {
                                // A kid keeps no family lists; a wife account is stored as
                                // motherUID and a husband account as fatherUID, wife being checked
                                // first. Another kid account reaches no branch here because
                                // configFamilyGroup returns 0 for it.
                                final long familyID = configFamilyGroup(choice, dataSnapshot, familyUID, context);
                                if (familyID != 0) {
                                    if (dataSnapshot.hasChild(STR_WIFE)) {
                                        realm.executeTransaction(new Realm.Transaction() {
                                            @Override
                                            public void execute(Realm realm) {
                                                // familyUID is passed as a plain String here, unlike
                                                // the RealmString wrapper the parent records take.
                                                kid.setMotherUID(familyUID);
                                                kid.setGroupID(familyID);
                                                realm.copyToRealmOrUpdate(kid);
                                            }
                                        });
                                        if (viewPagerAdapter != null) {
                                            // Kid tabs are titled with the mother or father string
                                            // resource rather than with a name.
                                            viewPagerAdapter.addFrag(FragmentPrize.newInstance(familyUID, choice), getActivity().getResources().getString(R.string.mother));
                                        } else {
                                            startActivity(choice);
                                        }
                                    } else if (dataSnapshot.hasChild(STR_HUSBAND)) {
                                        realm.executeTransaction(new Realm.Transaction() {
                                            @Override
                                            public void execute(Realm realm) {
                                                kid.setFatherUID(familyUID);
                                                kid.setGroupID(familyID);
                                                realm.copyToRealmOrUpdate(kid);
                                            }
                                        });
                                        if (viewPagerAdapter != null) {
                                            viewPagerAdapter.addFrag(FragmentPrize.newInstance(familyUID, choice), getActivity().getResources().getString(R.string.father));
                                        } else {
                                            startActivity(choice);
                                        }
                                    }
                                }
                            }
                            // Runs after every role branch, including refusals and unhandled
                            // roles, so the caller's current Realm record, with any group id and
                            // family entry just committed, is republished to Users/<uid>/<role>.
                            // It has to stay after the transactions, because
                            // uploadPersonToFirebase reads Realm afresh and would otherwise
                            // publish the old values.
                            uploadPersonToFirebase(choice);
                            // Closes the constructor's Realm only after the transactions and the
                            // upload that depend on the loaded records.
                            realm.close();
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                } else {
                    // No mapping exists for the email: the user is told, and the Realm is closed
                    // without any record being touched.
                    Toast.makeText(context, getActivity().getResources().getString(R.string.toast_warning_no_user), Toast.LENGTH_SHORT).show();
                    realm.close();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
    /**
     * Copies every local Prize and then every Task into Groups/<familyId>/Prize and
     * Groups/<familyId>/tasks, each keyed by its own id, and setValue replaces whatever was stored
     * under that key. For familyId 42 and a prize with id 7 the path is Groups/42/Prize/7. A
     * separate Realm is opened and closed here, so the instance shared with addNewMember stays
     * open. It runs when the caller joins or merges into another group, so that group receives the
     * caller's local lists.
     */
    public void uploadPrizesAndTasksToFirebase(Long familyId){
        final Gson gson = new Gson();
        final String strFamilyId = String.valueOf(familyId);
        Realm realmPrize = Realm.getInstance(ChooseRoleActivity.configRealm);
        // Sorted by id so entries are written in id order; since keys are the decimal ids, the
        // order only affects the sequence of writes, not where each one lands.
        RealmResults<Prize> rrPrizes = realmPrize.where(Prize.class).findAllSorted("id", Sort.ASCENDING);
        RealmResults<Task> rrTask = realmPrize.where(Task.class).findAllSorted("id", Sort.ASCENDING);
        int i;
        // One counter serves both loops, each of which restarts it at 0.
        for(i=0;i<rrPrizes.size();i++) {
            Prize prize = rrPrizes.get(i);
            // The Firebase model is built field by field from the Realm object, and the
            // constructor's argument order must match PrizeFirebaseModel's parameters.
            PrizeFirebaseModel firePrize = new PrizeFirebaseModel(prize.getId(), prize.getTitle(), prize.getCoins(), prize.isBought(), prize.getImage(), prize.getImageID(), prize.getPerson(), prize.getCreator(), prize.getAccept(), prize.getBid());
            String jsonPrize = gson.toJson(firePrize);
            // Values are stored as JSON text rather than nested nodes, matching how this class
            // reads records back with getValue(String.class) and Gson.
            refFireDatabase.child(STR_GROUPS).child(strFamilyId).child(STR_PRIZES).child(String.valueOf(prize.getId())).setValue(jsonPrize);
        }
        for(i=0;i<rrTask.size();i++) {
            Task task = rrTask.get(i);
            TaskFirebaseModel fireTask = new TaskFirebaseModel(task.getId(), task.getTitle(), task.getCoins(), task.isDone(), task.getPerson(), task.getCreator(), task.getDate());
            String jsonTask = gson.toJson(fireTask);
            refFireDatabase.child(STR_GROUPS).child(strFamilyId).child(STR_TASKS).child(String.valueOf(task.getId())).setValue(jsonTask);
        }
        // Closed after the last setValue call; the database writes do not read from this Realm.
        realmPrize.close();
    }
    /**
     * Publishes the caller's own local record as JSON to Users/<uid>/<role>, replacing the
     * previous value. A fresh Realm instance is opened so it sees the transactions addNewMember
     * just committed, and it is closed before returning. Husband and wife carry member-uid and
     * family-name lists; the kid carries mother and father uids instead.
     */
    public void uploadPersonToFirebase(String choice) {
        Gson gson = new Gson();
        Realm realmPrize = Realm.getInstance(ChooseRoleActivity.configRealm);
        if (choice.equals(CHOICE_HUSBAND)) {
            RealmResults<Husband> rrHusband = realmPrize.where(Husband.class).equalTo("id", user.getUid()).findAll();
            Husband husbandFromRealm = rrHusband.get(0);
            // The Realm record holds RealmString lists, so uids and labels are copied one by one
            // into plain lists that Gson serialises as string arrays. Each loop runs to the size
            // of its own list.
            List<String> listFamilyMembersUID = new ArrayList<>();
            List<String> listFamilyName = new ArrayList<>();
            int i;
            // The bound comes from the RealmString list while each element is read as a String
            // through getSingleFamilyMemberUID(i), index by index.
            for (i = 0; i < husbandFromRealm.getListFamilyMembersUID().size(); i++) {
                listFamilyMembersUID.add(husbandFromRealm.getSingleFamilyMemberUID(i));
            }
            for (i = 0; i < husbandFromRealm.getListFamilyName().size(); i++) {
                listFamilyName.add(husbandFromRealm.getSingleFamilyName(i));
            }
            // Argument order is id, coins, email, group id, tutorial flag; WifeFirebaseModel below
            // takes email before coins, so the two constructors are not interchangeable.
            HusbandFirebaseModel fireHusband = new HusbandFirebaseModel(husbandFromRealm.getId(), husbandFromRealm.getCoins(), husbandFromRealm.getEmail(), husbandFromRealm.getGroupID(),
                    husbandFromRealm.getCompletedTutorial());
            fireHusband.setListFamilyMembersUID(listFamilyMembersUID);
            fireHusband.setListFamilyName(listFamilyName);

            String jsonHusband = gson.toJson(fireHusband);
            refFireDatabase.child(STR_USERS).child(user.getUid()).child(STR_HUSBAND).setValue(jsonHusband);
        } else if (choice.equals(CHOICE_WIFE)) {
            RealmResults<Wife> reWife = realmPrize.where(Wife.class).equalTo("id", user.getUid()).findAll();
            Wife WifeFromRealm = reWife.get(0);
            List<String> listFamilyMembersUID = new ArrayList<>();
            List<String> listFamilyName = new ArrayList<>();
            int i;
            for (i = 0; i < WifeFromRealm.getListFamilyMembersUID().size(); i++) {
                listFamilyMembersUID.add(WifeFromRealm.getSingleFamilyMemberUID(i));
            }
            for (i = 0; i < WifeFromRealm.getListFamilyName().size(); i++) {
                listFamilyName.add(WifeFromRealm.getSingleFamilyName(i));
            }

            // Unlike the husband model, the lists go in through the constructor rather than
            // through setters.
            WifeFirebaseModel fireWife = new WifeFirebaseModel(WifeFromRealm.getId(), WifeFromRealm.getEmail(), WifeFromRealm.getCoins(), listFamilyMembersUID, listFamilyName,
                    WifeFromRealm.getGroupID(), WifeFromRealm.getCompletedTutorial());

            String jsonWife = gson.toJson(fireWife);
            refFireDatabase.child(STR_USERS).child(user.getUid()).child(STR_WIFE).setValue(jsonWife);
        } else if (choice.equals(CHOICE_KID)) {
            RealmResults<Kid> reKid = realmPrize.where(Kid.class).equalTo("id", user.getUid()).findAll();
            Kid kidFromRealm = reKid.get(0);

            // The kid model takes id, name, coins, mother uid, father uid, group id and tutorial
            // flag; the parent uids are the links set by addNewMember's kid branch.
            KidFirebaseModel fireKid = new KidFirebaseModel(kidFromRealm.getId(), kidFromRealm.getName(), kidFromRealm.getCoins(), kidFromRealm.getMotherUID(),
                    kidFromRealm.getFatherUID(), kidFromRealm.getGroupID(), kidFromRealm.getCompletedTutorial());

            String jsonKid = gson.toJson(fireKid);
            refFireDatabase.child(STR_USERS).child(user.getUid()).child(STR_KID).setValue(jsonKid);
        }
        realmPrize.close();
    }
    // Links the current user and the found member in one family group; returns the group id, or 0 if nothing was linked
    public long configFamilyGroup(final String choice, final DataSnapshot dataSnapshot, final String familyUID, final Context context) {
        // 0 means "no group" throughout: a record whose group id is 0 has no family yet, and a
        // newly created group takes a millisecond clock reading rather than 0. A result of 0
        // therefore tells addNewMember that no link was made, including when the other node holds
        // no role handled for this choice, such as a kid adding a kid.
        long familyID = 0;
        // Final so the listeners created below, which run after this method returns, can decode
        // and encode kid records with it.
        final Gson gson = new Gson();
        switch (choice) {
            case CHOICE_HUSBAND:
                // Refuses a uid already in the caller's member list, so entering the same email
                // again cannot add the account twice.
                for (RealmString relString : husband.getListFamilyMembersUID()){
                    if (relString.getString().equals(familyUID)){
                        // Returning 0 here, before any write, leaves both accounts and all groups
                        // untouched.
                        Toast.makeText(getActivity().getApplicationContext(), activity.getResources().getString(R.string.toast_newmember_alreadyadded), Toast.LENGTH_SHORT).show();
                        return 0;
                    }
                }
                // The caller's own email resolves to the caller's own uid; this is refused before
                // any database write.
                if (user.getUid().equals(familyUID)){
                    Toast.makeText(getActivity().getApplicationContext(), activity.getResources().getString(R.string.toast_newmember_addmyself), Toast.LENGTH_SHORT).show();
                    return 0;
                }
                // Husband adding a wife. The partner check comes first, then four cases by group
                // id: only she has one (he joins hers), both have one (merge), neither has one
                // (new id), only he has one (she joins his). The last two are told apart by his id
                // alone, because reaching them means her id is 0.
                if (dataSnapshot.hasChild(STR_WIFE)) {
                    if (userHasPartner()){
                        // The caller already holds a husband or wife label, so a second partner is
                        // refused; kid labels do not count here.
                        Toast.makeText(getActivity().getApplicationContext(), activity.getResources().getString(R.string.is_partner), Toast.LENGTH_SHORT).show();
                        return 0;
                    }
                    String json = dataSnapshot.child(STR_WIFE).getValue(String.class);
                    WifeFirebaseModel wife = gson.fromJson(json, WifeFirebaseModel.class);
                    // He joins her existing group: she gains his uid and the STR_HUSBAND label,
                    // his member entry is written, and his local prizes and tasks are copied into
                    // her group. His own group id is saved locally afterwards by addNewMember from
                    // the return value.
                    if (wife.getGroupID() != 0 && husband.getGroupID() == 0) { //wifefromfirebase has group and husband has not
                        familyID = wife.getGroupID();
                        wife.addSingleFamilyMemberUid(String.valueOf(user.getUid()));
                        wife.addSingleFamilyName(STR_HUSBAND);
                        String jsonWife = gson.toJson(wife);
                        // The other account's node is overwritten with the re-encoded model, so
                        // every field decoded from her JSON is written back together with the new
                        // entries.
                        refFireDatabase.child(STR_USERS).child(familyUID).child(STR_WIFE).setValue(jsonWife);
                        PersonFirebaseModel newMember = new PersonFirebaseModel(user.getUid(), STR_HUSBAND);
                        String jsonNewMemeber = gson.toJson(newMember);
                        // Member entries sit under Groups/<id>/Members keyed by uid and hold a
                        // PersonFirebaseModel of uid and label; for group 42 the caller's entry is
                        // Groups/42/Members/<caller uid> labelled STR_HUSBAND.
                        refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(user.getUid()).setValue(jsonNewMemeber);
                        uploadPrizesAndTasksToFirebase(familyID);
                    }else if (wife.getGroupID() != 0 && husband.getGroupID() != 0) {
                        // The side listing more members keeps its group. Example: she lists 3
                        // members and he lists 1, so 3 > 1 and he moves into her group; with 2 and
                        // 2 the test fails and her family moves into his group instead.
                        if (wife.getListFamilyMembersUID().size() > husband.getListFamilyMembersUID().size()) { //se añade el husband a la familia de wifefromfirebase, se cambia el grupo en todos los usuarios
                            familyID = wife.getGroupID();
                            wife.addSingleFamilyMemberUid(user.getUid());
                            wife.addSingleFamilyName(STR_HUSBAND);
                            String jsonWife = gson.toJson(wife);
                            refFireDatabase.child(STR_USERS).child(familyUID).child(STR_WIFE).setValue(jsonWife);
                            PersonFirebaseModel newMember = new PersonFirebaseModel(user.getUid(), STR_HUSBAND);
                            String jsonNewMemeber = gson.toJson(newMember);
                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(user.getUid()).setValue(jsonNewMemeber);
                            // husband.getGroupID() still holds his old id here, because the new id
                            // is written to Realm only after this method returns. That lets these
                            // lines remove his member entry, prizes and tasks from the old group
                            // before his local lists are uploaded to the new one.
                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(husband.getGroupID())).child(STR_MEMBERS).child(husband.getId()).removeValue();
                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(husband.getGroupID())).child(STR_PRIZES).removeValue();
                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(husband.getGroupID())).child(STR_TASKS).removeValue();
                            uploadPrizesAndTasksToFirebase(familyID);
                            // His listed relatives are read one at a time, and only those whose
                            // Users node has a Kid child are moved; other relatives stay as they
                            // are. The reads finish after this method has returned, so the kid
                            // moves land after addNewMember's own updates. finalFamilyID exists
                            // because the listener can only capture an effectively final value.
                            for (int i = 0; i < husband.getListFamilyMembersUID().size(); i++) {
                                final long finalFamilyID = familyID;
                                refFireDatabase.child(STR_USERS).child(husband.getSingleFamilyMemberUID(i)).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        if (dataSnapshot.hasChild(STR_KID)) {
                                            String jsonKid = dataSnapshot.child(STR_KID).getValue(String.class);
                                            KidFirebaseModel fireKid = gson.fromJson(jsonKid, KidFirebaseModel.class);
                                            // The kid's old group id is read before setGroupID
                                            // overwrites it, so its entry can be removed from the
                                            // old group once it has been added to the new one.
                                            String oldFamilyId = String.valueOf(fireKid.getGroupID());

                                            fireKid.setGroupID(finalFamilyID);
                                            jsonKid = gson.toJson(fireKid);
                                            // The kid's node is addressed by the id stored in its
                                            // JSON rather than by the uid used for the read; both
                                            // are expected to name the same account.
                                            refFireDatabase.child(STR_USERS).child(String.valueOf(fireKid.getId())).child(STR_KID).setValue(jsonKid);

                                            PersonFirebaseModel newMember = new PersonFirebaseModel(fireKid.getId(), fireKid.getName());
                                            String jsonNewMemeber = gson.toJson(newMember);
                                            // The kid is entered in the new group under its own
                                            // name before its entry in the old group is removed.
                                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(finalFamilyID)).child(STR_MEMBERS).child(String.valueOf(fireKid.getId())).setValue(jsonNewMemeber);
                                            refFireDatabase.child(STR_GROUPS).child(oldFamilyId).child(STR_MEMBERS).child(fireKid.getId()).removeValue();
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                            }
                        } else {//se añade la familia de wifefromfirebase al husband
                            // Her family moves into his group: her old id is saved before
                            // setGroupID, her JSON is rewritten with his id and label, her member
                            // entry moves between groups, her old group's prizes and tasks are
                            // deleted, and kids in her list are re-pointed to his group.
                            familyID = husband.getGroupID();
                            String oldFamilyId = String.valueOf(wife.getGroupID());
                            wife.setGroupID(familyID);
                            wife.addSingleFamilyMemberUid(user.getUid());
                            wife.addSingleFamilyName(STR_HUSBAND);
                            String jsonWife = gson.toJson(wife);
                            refFireDatabase.child(STR_USERS).child(familyUID).child(STR_WIFE).setValue(jsonWife);
                            String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(familyUID, STR_WIFE));
                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(familyUID).setValue(jsonNewMemeber);
                            refFireDatabase.child(STR_GROUPS).child(oldFamilyId).child(STR_MEMBERS).child(wife.getId()).removeValue();
                            refFireDatabase.child(STR_GROUPS).child(oldFamilyId).child(STR_PRIZES).removeValue();
                            refFireDatabase.child(STR_GROUPS).child(oldFamilyId).child(STR_TASKS).removeValue();
                            for(int i=0;i<wife.getListFamilyMembersUID().size();i++){
                                final long finalFamilyID = familyID;
                                refFireDatabase.child(STR_USERS).child(wife.getSingleFamilyMemberUID(i)).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        if (dataSnapshot.hasChild(STR_KID)) {
                                            String jsonKid = dataSnapshot.child(STR_KID).getValue(String.class);
                                            KidFirebaseModel fireKid = gson.fromJson(jsonKid, KidFirebaseModel.class);
                                            String oldFamilyId = String.valueOf(fireKid.getGroupID());

                                            fireKid.setGroupID(finalFamilyID);
                                            jsonKid = gson.toJson(fireKid);
                                            refFireDatabase.child(STR_USERS).child(String.valueOf(fireKid.getId())).child(STR_KID).setValue(jsonKid);

                                            PersonFirebaseModel newMember = new PersonFirebaseModel(fireKid.getId(), fireKid.getName());
                                            String jsonNewMemeber = gson.toJson(newMember);
                                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(finalFamilyID)).child(STR_MEMBERS).child(String.valueOf(fireKid.getId())).setValue(jsonNewMemeber);
                                            refFireDatabase.child(STR_GROUPS).child(oldFamilyId).child(STR_MEMBERS).child(fireKid.getId()).removeValue();
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                            }
                        }
                    } else if (husband.getGroupID() == 0) { //ninguno tiene grupo
                        // Reached only when both ids are 0, since both earlier tests required her
                        // id to be nonzero. A new id is taken from System.currentTimeMillis(), she
                        // takes it, and both accounts get member entries in it.
                        familyID = System.currentTimeMillis();
                        wife.setGroupID(familyID);

                        wife.addSingleFamilyMemberUid(String.valueOf(user.getUid()));
                        wife.addSingleFamilyName(STR_HUSBAND);
                        String jsonWife = gson.toJson(wife);
                        refFireDatabase.child(STR_USERS).child(familyUID).child(STR_WIFE).setValue(jsonWife);
                        PersonFirebaseModel newMember = new PersonFirebaseModel(familyUID, STR_WIFE);
                        String jsonNewMemeber = gson.toJson(newMember);
                        // She is entered as STR_WIFE and the caller as STR_HUSBAND, so the new
                        // group starts with these two member entries.
                        refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(familyUID).setValue(jsonNewMemeber);
                        newMember = new PersonFirebaseModel(user.getUid(), STR_HUSBAND);
                        jsonNewMemeber = gson.toJson(newMember);
                        refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(user.getUid()).setValue(jsonNewMemeber);
                    } else { // only husband have group
                        // Only he has a group: she takes his id, gains his uid and label, and a
                        // member entry for her is added to his group.
                        familyID = husband.getGroupID();
                        wife.setGroupID(familyID);
                        wife.addSingleFamilyMemberUid(String.valueOf(user.getUid()));
                        wife.addSingleFamilyName(STR_HUSBAND);
                        String jsonWife = gson.toJson(wife);
                        refFireDatabase.child(STR_USERS).child(familyUID).child(STR_WIFE).setValue(jsonWife);
                        String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(familyUID, STR_WIFE));
                        refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(familyUID).setValue(jsonNewMemeber);
                    }
                } else if (dataSnapshot.hasChild(STR_HUSBAND)) {
                    // Husband adding another husband follows the same four cases as the wife
                    // branch, with STR_HUSBAND as the label on both sides. The partner check runs
                    // after decoding but before any write.
                    String json = dataSnapshot.child(STR_HUSBAND).getValue(String.class);
                    HusbandFirebaseModel newHusband = gson.fromJson(json, HusbandFirebaseModel.class);
                    if (userHasPartner()){
                        Toast.makeText(getActivity().getApplicationContext(), activity.getResources().getString(R.string.is_partner), Toast.LENGTH_SHORT).show();
                        return 0;
                    }
                    if (newHusband.getGroupID() != 0 && husband.getGroupID() == 0) { //newHusband has group and husband has not
                        familyID = newHusband.getGroupID();
                        newHusband.addSingleFamilyMemberUid(String.valueOf(user.getUid()));
                        newHusband.addSingleFamilyName(STR_HUSBAND);
                        String jsonNewHusband = gson.toJson(newHusband);
                        refFireDatabase.child(STR_USERS).child(familyUID).child(STR_HUSBAND).setValue(jsonNewHusband);
                        PersonFirebaseModel newMember = new PersonFirebaseModel(user.getUid(), STR_HUSBAND);
                        String jsonNewMemeber = gson.toJson(newMember);
                        refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(user.getUid()).setValue(jsonNewMemeber);
                        uploadPrizesAndTasksToFirebase(familyID);
                    }else if (newHusband.getGroupID() != 0 && husband.getGroupID() != 0) {
                        // Same size rule as the wife merge: the other husband's group is kept only
                        // when he lists strictly more members than the caller.
                        if (newHusband.getListFamilyMembersUID().size() > husband.getListFamilyMembersUID().size()) { //se añade el husband a la familia de newHusband, se cambia el grupo en todos los usuarios
                            familyID = newHusband.getGroupID();
                            newHusband.addSingleFamilyMemberUid(user.getUid());
                            newHusband.addSingleFamilyName(STR_HUSBAND);
                            String jsonNewHusband = gson.toJson(newHusband);
                            refFireDatabase.child(STR_USERS).child(familyUID).child(STR_HUSBAND).setValue(jsonNewHusband);
                            PersonFirebaseModel newMember = new PersonFirebaseModel(user.getUid(), STR_HUSBAND);
                            String jsonNewMemeber = gson.toJson(newMember);
                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(user.getUid()).setValue(jsonNewMemeber);
                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(husband.getGroupID())).child(STR_MEMBERS).child(husband.getId()).removeValue();
                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(husband.getGroupID())).child(STR_PRIZES).removeValue();
                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(husband.getGroupID())).child(STR_TASKS).removeValue();
                            uploadPrizesAndTasksToFirebase(familyID);
                            for (int i = 0; i < husband.getListFamilyMembersUID().size(); i++) {
                                final long finalFamilyID = familyID;
                                refFireDatabase.child(STR_USERS).child(husband.getSingleFamilyMemberUID(i)).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        if (dataSnapshot.hasChild(STR_KID)) {
                                            String jsonKid = dataSnapshot.child(STR_KID).getValue(String.class);
                                            KidFirebaseModel fireKid = gson.fromJson(jsonKid, KidFirebaseModel.class);
                                            String oldFamilyId = String.valueOf(fireKid.getGroupID());
                                            fireKid.setGroupID(finalFamilyID);
                                            jsonKid = gson.toJson(fireKid);
                                            refFireDatabase.child(STR_USERS).child(String.valueOf(fireKid.getId())).child(STR_KID).setValue(jsonKid);

                                            PersonFirebaseModel newMember = new PersonFirebaseModel(fireKid.getId(), fireKid.getName());
                                            String jsonNewMemeber = gson.toJson(newMember);
                                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(finalFamilyID)).child(STR_MEMBERS).child(String.valueOf(fireKid.getId())).setValue(jsonNewMemeber);
                                            refFireDatabase.child(STR_GROUPS).child(oldFamilyId).child(STR_MEMBERS).child(fireKid.getId()).removeValue();
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                            }
                        } else {//se añade la familia de newHusband al husband
                            // His family moves into the caller's group; his old id is captured
                            // before setGroupID so his member entry, prizes and tasks can be
                            // removed from it, and kids in his list are re-pointed.
                            familyID = husband.getGroupID();
                            String oldFamilyId = String.valueOf(newHusband.getGroupID());
                            newHusband.setGroupID(familyID);
                            newHusband.addSingleFamilyMemberUid(user.getUid());
                            newHusband.addSingleFamilyName(STR_HUSBAND);
                            String jsonNewHusband = gson.toJson(newHusband);
                            refFireDatabase.child(STR_USERS).child(familyUID).child(STR_HUSBAND).setValue(jsonNewHusband);
                            String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(familyUID, STR_HUSBAND));
                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(familyUID).setValue(jsonNewMemeber);
                            refFireDatabase.child(STR_GROUPS).child(oldFamilyId).child(STR_MEMBERS).child(newHusband.getId()).removeValue();
                            refFireDatabase.child(STR_GROUPS).child(oldFamilyId).child(STR_PRIZES).removeValue();
                            refFireDatabase.child(STR_GROUPS).child(oldFamilyId).child(STR_TASKS).removeValue();
                            for(int i=0;i<newHusband.getListFamilyMembersUID().size();i++){
                                final long finalFamilyID = familyID;
                                refFireDatabase.child(STR_USERS).child(newHusband.getSingleFamilyMemberUID(i)).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        if (dataSnapshot.hasChild(STR_KID)) {
                                            String jsonKid = dataSnapshot.child(STR_KID).getValue(String.class);
                                            KidFirebaseModel fireKid = gson.fromJson(jsonKid, KidFirebaseModel.class);
                                            String oldFamilyId = String.valueOf(fireKid.getGroupID());

                                            fireKid.setGroupID(finalFamilyID);
                                            jsonKid = gson.toJson(fireKid);
                                            refFireDatabase.child(STR_USERS).child(String.valueOf(fireKid.getId())).child(STR_KID).setValue(jsonKid);

                                            PersonFirebaseModel newMember = new PersonFirebaseModel(fireKid.getId(), fireKid.getName());
                                            String jsonNewMemeber = gson.toJson(newMember);
                                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(finalFamilyID)).child(STR_MEMBERS).child(String.valueOf(fireKid.getId())).setValue(jsonNewMemeber);
                                            refFireDatabase.child(STR_GROUPS).child(oldFamilyId).child(STR_MEMBERS).child(fireKid.getId()).removeValue();
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                            }
                        }
                    } else if (husband.getGroupID() == 0) { //ninguno tiene grupo
                        // Neither has a group: a new clock-based id is created, the other
                        // husband's JSON takes it, and both get member entries.
                        familyID = System.currentTimeMillis();
                        newHusband.setGroupID(familyID);

                        newHusband.addSingleFamilyMemberUid(String.valueOf(user.getUid()));
                        newHusband.addSingleFamilyName(STR_HUSBAND);
                        String jsonNewHusband = gson.toJson(newHusband);
                        refFireDatabase.child(STR_USERS).child(familyUID).child(STR_HUSBAND).setValue(jsonNewHusband);
                        String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(familyUID, STR_HUSBAND));
                        refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(familyUID).setValue(jsonNewMemeber);
                        jsonNewMemeber = gson.toJson(new PersonFirebaseModel(user.getUid(), STR_HUSBAND));
                        refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(user.getUid()).setValue(jsonNewMemeber);
                    } else { // only husband have group
                        familyID = husband.getGroupID();
                        newHusband.setGroupID(familyID);
                        newHusband.addSingleFamilyMemberUid(String.valueOf(user.getUid()));
                        newHusband.addSingleFamilyName(STR_HUSBAND);
                        String jsonNewHusband = gson.toJson(newHusband);
                        refFireDatabase.child(STR_USERS).child(familyUID).child(STR_HUSBAND).setValue(jsonNewHusband);
                        String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(familyUID, STR_HUSBAND));
                        refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(familyUID).setValue(jsonNewMemeber);
                    }
                } else if (dataSnapshot.hasChild(STR_KID)) {
                    // Husband adding a kid, with no partner check. The kid's fatherUID is set to
                    // the caller and the kid's JSON rewritten. When both already have groups, the
                    // link is refused with a long toast instead of merging the groups.
                    String json = dataSnapshot.child(STR_KID).getValue(String.class);
                    Kid kid = gson.fromJson(json, Kid.class);
                    // Kid grouped, caller not: the caller joins the kid's group; the kid's node is
                    // addressed by kid.getId(), the id stored in its own JSON.
                    if (kid.getGroupID() != 0 && husband.getGroupID() == 0) {
                        familyID = kid.getGroupID();
                        // The kid's existing group id becomes the return value, which addNewMember
                        // then stores on the caller.
                        kid.setFatherUID(String.valueOf(user.getUid()));
                        String jsonKid = gson.toJson(kid);
                        refFireDatabase.child(STR_USERS).child(String.valueOf(kid.getId())).child(STR_KID).setValue(jsonKid);
                        String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(user.getUid(), STR_HUSBAND));
                        refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(user.getUid()).setValue(jsonNewMemeber);
                    } else if (kid.getGroupID() != 0 && husband.getGroupID() != 0) { //el hijo tiene un grupo pero husband ya tiene uno, salta el error
                        Toast.makeText(context, activity.getResources().getString(R.string.toast_warning_child_has_group), Toast.LENGTH_LONG).show();
                        return 0;
                    } else if (husband.getGroupID() == 0) { // el hijo no tiene grupo y husband no tiene grupo
                        // Reached only with the kid's group at 0, so neither side is grouped and a
                        // new id is created.
                        familyID = System.currentTimeMillis();
                        kid.setGroupID(familyID);

                        kid.setFatherUID(user.getUid());
                        String jsonKid = gson.toJson(kid);
                        refFireDatabase.child(STR_USERS).child(familyUID).child(STR_KID).setValue(jsonKid);
                        String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(kid.getId(), kid.getName()));
                        // In the new group the kid's entry is keyed by familyUID and labelled with
                        // its name, while the caller's is keyed by the caller's uid with
                        // STR_HUSBAND.
                        refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(String.valueOf(familyUID)).setValue(jsonNewMemeber);
                        jsonNewMemeber = gson.toJson(new PersonFirebaseModel(user.getUid(), STR_HUSBAND));
                        refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(user.getUid()).setValue(jsonNewMemeber);
                    } else { // husband tiene grupo pero el hijo no tiene, hay que vincular los dos mediante el grupo del husband
                        // Only the caller is grouped: the kid takes the caller's id and gets a
                        // member entry labelled with its name.
                        familyID = husband.getGroupID();
                        kid.setGroupID(familyID);

                        kid.setFatherUID(user.getUid());
                        String jsonKid = gson.toJson(kid);
                        refFireDatabase.child(STR_USERS).child(familyUID).child(STR_KID).setValue(jsonKid);
                        String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(kid.getId(), kid.getName()));
                        refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(kid.getId()).setValue(jsonNewMemeber);
                    }
                }
                break;
            // Wife adding someone: the same checks and group cases as the husband case, with
            // STR_WIFE as the caller's label.
            case CHOICE_WIFE:
                for (RealmString relString : wife.getListFamilyMembersUID()){
                    if (relString.getString().equals(familyUID)){
                        Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.toast_newmember_alreadyadded), Toast.LENGTH_SHORT).show();
                        return 0;
                    }
                }
                if (user.getUid().equals(familyUID)){
                    Toast.makeText(getActivity().getApplicationContext(), activity.getResources().getString(R.string.toast_newmember_addmyself), Toast.LENGTH_SHORT).show();
                    return 0;
                }
                if (dataSnapshot.hasChild(STR_HUSBAND)) {
                    String json = dataSnapshot.child(STR_HUSBAND).getValue(String.class);
                    // This local husband shadows the field and holds the decoded other account for
                    // the rest of this branch; the field itself is not loaded when choice is wife.
                    HusbandFirebaseModel husband = gson.fromJson(json, HusbandFirebaseModel.class);
                    if (userHasPartner()){
                        Toast.makeText(getActivity().getApplicationContext(), activity.getResources().getString(R.string.is_partner), Toast.LENGTH_SHORT).show();
                        return 0;
                    }
                    // He is grouped and she is not: she joins his group, his list gains her uid
                    // and STR_WIFE, and her member entry is written there.
                    if (husband.getGroupID() != 0 && wife.getGroupID() == 0) { //husband from firebase has group and wife has not
                            familyID = husband.getGroupID();
                            husband.addSingleFamilyMemberUid(user.getUid());
                            husband.addSingleFamilyName(STR_WIFE);
                            String jsonHusband = gson.toJson(husband);
                            refFireDatabase.child(STR_USERS).child(familyUID).child(STR_HUSBAND).setValue(jsonHusband);
                            String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(user.getUid(), STR_WIFE));
                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(user.getUid()).setValue(jsonNewMemeber);
                    } else if (husband.getGroupID() != 0 && wife.getGroupID() != 0) { //both have group, merge the two families
                        // When she lists strictly more members, he moves into her group: his old
                        // group's member entry, prizes and tasks are deleted and kids in his list
                        // are moved. Otherwise she joins his group, the same clean-up is done for
                        // her old group, and her local prizes and tasks are uploaded to his.
                        if (wife.getListFamilyMembersUID().size() > husband.getListFamilyMembersUID().size()) {
                            String oldFamilyId = String.valueOf(husband.getGroupID());
                            familyID = wife.getGroupID();
                            husband.setGroupID(familyID);
                            husband.addSingleFamilyMemberUid(user.getUid());
                            husband.addSingleFamilyName(STR_WIFE);
                            String jsonHusband = gson.toJson(husband);
                            refFireDatabase.child(STR_USERS).child(familyUID).child(STR_HUSBAND).setValue(jsonHusband);
                            String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(familyUID, STR_HUSBAND));
                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(familyUID).setValue(jsonNewMemeber);
                            // oldFamilyId was captured before setGroupID above, so the clean-up
                            // targets his previous group and not the one he just joined.
                            refFireDatabase.child(STR_GROUPS).child(oldFamilyId).child(STR_MEMBERS).child(husband.getId()).removeValue();
                            refFireDatabase.child(STR_GROUPS).child(oldFamilyId).child(STR_PRIZES).removeValue();
                            refFireDatabase.child(STR_GROUPS).child(oldFamilyId).child(STR_TASKS).removeValue();
                            for (int i=0;i<husband.getListFamilyMembersUID().size();i++){
                                final long finalFamilyID = familyID;
                                refFireDatabase.child(STR_USERS).child(husband.getSingleFamilyMemberUID(i)).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        if(dataSnapshot.hasChild(STR_KID)){
                                            String jsonKid = dataSnapshot.child(STR_KID).getValue(String.class);
                                            KidFirebaseModel fireKid = gson.fromJson(jsonKid, KidFirebaseModel.class);
                                            String oldFamilyId = String.valueOf(fireKid.getGroupID());

                                            fireKid.setGroupID(finalFamilyID);
                                            jsonKid = gson.toJson(fireKid);
                                            refFireDatabase.child(STR_USERS).child(String.valueOf(fireKid.getId())).child(STR_KID).setValue(jsonKid);
                                            String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(fireKid.getId(), fireKid.getName()));
                                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(finalFamilyID)).child(STR_MEMBERS).child(String.valueOf(fireKid.getId())).setValue(jsonNewMemeber);
                                            refFireDatabase.child(STR_GROUPS).child(oldFamilyId).child(STR_MEMBERS).child(fireKid.getId()).removeValue();
                                        }
                                    }
                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                            }
                        } else {
                            // She joins his group; wife.getGroupID() below is still her old id,
                            // since her local record is updated only after this method returns.
                            familyID = husband.getGroupID();
                            husband.addSingleFamilyMemberUid(user.getUid());
                            husband.addSingleFamilyName(STR_WIFE);
                            String jsonHusband = gson.toJson(husband);
                            refFireDatabase.child(STR_USERS).child(familyUID).child(STR_HUSBAND).setValue(jsonHusband);
                            String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(user.getUid(), STR_WIFE));
                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(user.getUid()).setValue(jsonNewMemeber);
                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(wife.getGroupID())).child(STR_MEMBERS).child(wife.getId()).removeValue();
                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(wife.getGroupID())).child(STR_PRIZES).removeValue();
                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(wife.getGroupID())).child(STR_TASKS).removeValue();
                            // Her local prizes and tasks go into his group after her old group's
                            // copies were deleted.
                            uploadPrizesAndTasksToFirebase(familyID);
                            for (int i = 0; i < wife.getListFamilyMembersUID().size(); i++) {
                                final long finalFamilyID = familyID;
                                refFireDatabase.child(STR_USERS).child(wife.getSingleFamilyMemberUID(i)).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        if (dataSnapshot.hasChild(STR_KID)) {
                                            String jsonKid = dataSnapshot.child(STR_KID).getValue(String.class);
                                            KidFirebaseModel fireKid = gson.fromJson(jsonKid, KidFirebaseModel.class);
                                            String oldFamilyId = String.valueOf(fireKid.getGroupID());

                                            fireKid.setGroupID(finalFamilyID);
                                            jsonKid = gson.toJson(fireKid);
                                            refFireDatabase.child(STR_USERS).child(String.valueOf(fireKid.getId())).child(STR_KID).setValue(jsonKid);
                                            String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(fireKid.getId(), fireKid.getName()));
                                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(finalFamilyID)).child(STR_MEMBERS).child(String.valueOf(fireKid.getId())).setValue(jsonNewMemeber);
                                            refFireDatabase.child(STR_GROUPS).child(oldFamilyId).child(STR_MEMBERS).child(fireKid.getId()).removeValue();
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                            }
                        }
                    } else if (wife.getGroupID() == 0) { //ninguno tiene grupo
                        // Reached only when his id is 0 as well, so a new clock-based id is
                        // created; he takes it and both get member entries.
                        familyID = System.currentTimeMillis();
                        husband.setGroupID(familyID);

                        husband.addSingleFamilyMemberUid(user.getUid());
                        husband.addSingleFamilyName(STR_WIFE);
                        String jsonHusband = gson.toJson(husband);
                        refFireDatabase.child(STR_USERS).child(familyUID).child(STR_HUSBAND).setValue(jsonHusband);
                        String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(familyUID, STR_HUSBAND));
                        refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(familyUID).setValue(jsonNewMemeber);
                        jsonNewMemeber = gson.toJson(new PersonFirebaseModel(user.getUid(), STR_WIFE));
                        refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(user.getUid()).setValue(jsonNewMemeber);
                    } else { // only wife has group
                        // Only she has a group: he takes her id, adds her uid with label STR_WIFE,
                        // and gets a member entry in her group.
                        familyID = wife.getGroupID();
                        husband.setGroupID(familyID);
                        husband.addSingleFamilyMemberUid(user.getUid());
                        husband.addSingleFamilyName(STR_WIFE);
                        String jsonHusband = gson.toJson(husband);
                        refFireDatabase.child(STR_USERS).child(familyUID).child(STR_HUSBAND).setValue(jsonHusband);
                        String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(familyUID, STR_HUSBAND));
                        refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(familyUID).setValue(jsonNewMemeber);
                    }
                 } else if (dataSnapshot.hasChild(STR_WIFE)) {
                    // Wife adding another wife: the four group cases again, and in the merge the
                    // caller's group wins only when she lists strictly more members than the other
                    // wife.
                    String json = dataSnapshot.child(STR_WIFE).getValue(String.class);
                    WifeFirebaseModel newWife = gson.fromJson(json, WifeFirebaseModel.class);
                    if (userHasPartner()){
                        Toast.makeText(getActivity().getApplicationContext(), activity.getResources().getString(R.string.is_partner), Toast.LENGTH_SHORT).show();
                        return 0;
                    }
                    if (newWife.getGroupID() != 0 && wife.getGroupID() == 0) { //newWife has group and wife has not
                            familyID = newWife.getGroupID();
                            newWife.addSingleFamilyMemberUid(user.getUid());
                            newWife.addSingleFamilyName(STR_WIFE);
                            String jsonNewWife = gson.toJson(newWife);
                            refFireDatabase.child(STR_USERS).child(familyUID).child(STR_WIFE).setValue(jsonNewWife);
                            String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(user.getUid(), STR_WIFE));
                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(user.getUid()).setValue(jsonNewMemeber);
                        } else if (newWife.getGroupID() != 0 && wife.getGroupID() != 0) { //both have group, merge the two families
                            if (wife.getListFamilyMembersUID().size() > newWife.getListFamilyMembersUID().size()) {
                                String oldFamilyId = String.valueOf(newWife.getGroupID());
                                familyID = wife.getGroupID();
                                newWife.setGroupID(familyID);
                                newWife.addSingleFamilyMemberUid(user.getUid());
                                newWife.addSingleFamilyName(STR_WIFE);
                                String jsonNewWife = gson.toJson(newWife);
                                refFireDatabase.child(STR_USERS).child(familyUID).child(STR_WIFE).setValue(jsonNewWife);
                                String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(familyUID, STR_WIFE));
                                refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(familyUID).setValue(jsonNewMemeber);
                                refFireDatabase.child(STR_GROUPS).child(oldFamilyId).child(STR_MEMBERS).child(newWife.getId()).removeValue();
                                refFireDatabase.child(STR_GROUPS).child(oldFamilyId).child(STR_PRIZES).removeValue();
                                refFireDatabase.child(STR_GROUPS).child(oldFamilyId).child(STR_TASKS).removeValue();
                                // Kids listed by the other wife are re-pointed to the caller's
                                // group, each read from its own Users node.
                                for (int i=0;i<newWife.getListFamilyMembersUID().size();i++){
                                    final long finalFamilyID = familyID;
                                    refFireDatabase.child(STR_USERS).child(newWife.getSingleFamilyMemberUID(i)).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                        if(dataSnapshot.hasChild(STR_KID)){
                                            String jsonKid = dataSnapshot.child(STR_KID).getValue(String.class);
                                            KidFirebaseModel fireKid = gson.fromJson(jsonKid, KidFirebaseModel.class);
                                            String oldFamilyId = String.valueOf(fireKid.getGroupID());

                                            fireKid.setGroupID(finalFamilyID);
                                            jsonKid = gson.toJson(fireKid);
                                            refFireDatabase.child(STR_USERS).child(String.valueOf(fireKid.getId())).child(STR_KID).setValue(jsonKid);
                                            String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(fireKid.getId(), fireKid.getName()));
                                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(finalFamilyID)).child(STR_MEMBERS).child(String.valueOf(fireKid.getId())).setValue(jsonNewMemeber);
                                            refFireDatabase.child(STR_GROUPS).child(oldFamilyId).child(STR_MEMBERS).child(fireKid.getId()).removeValue();
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                                }
                            } else {
                                // The other wife's group is kept: the caller joins it, her old
                                // group's member entry, prizes and tasks are deleted, her local
                                // lists are uploaded, and kids in her list are moved.
                                familyID = newWife.getGroupID();
                                newWife.addSingleFamilyMemberUid(user.getUid());
                                newWife.addSingleFamilyName(STR_WIFE);
                                String jsonNewWife = gson.toJson(newWife);
                                refFireDatabase.child(STR_USERS).child(familyUID).child(STR_WIFE).setValue(jsonNewWife);
                                String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(user.getUid(), STR_WIFE));
                                refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(user.getUid()).setValue(jsonNewMemeber);
                                refFireDatabase.child(STR_GROUPS).child(String.valueOf(wife.getGroupID())).child(STR_MEMBERS).child(wife.getId()).removeValue();
                                refFireDatabase.child(STR_GROUPS).child(String.valueOf(wife.getGroupID())).child(STR_PRIZES).removeValue();
                                refFireDatabase.child(STR_GROUPS).child(String.valueOf(wife.getGroupID())).child(STR_TASKS).removeValue();
                                uploadPrizesAndTasksToFirebase(familyID);
                                for (int i = 0; i < wife.getListFamilyMembersUID().size(); i++) {
                                    final long finalFamilyID = familyID;
                                    refFireDatabase.child(STR_USERS).child(wife.getSingleFamilyMemberUID(i)).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            if (dataSnapshot.hasChild(STR_KID)) {
                                                String jsonKid = dataSnapshot.child(STR_KID).getValue(String.class);
                                                KidFirebaseModel fireKid = gson.fromJson(jsonKid, KidFirebaseModel.class);
                                                String oldFamilyId = String.valueOf(fireKid.getGroupID());
                                                fireKid.setGroupID(finalFamilyID);
                                                jsonKid = gson.toJson(fireKid);
                                                refFireDatabase.child(STR_USERS).child(String.valueOf(fireKid.getId())).child(STR_KID).setValue(jsonKid);
                                                String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(fireKid.getId(), fireKid.getName()));
                                                refFireDatabase.child(STR_GROUPS).child(String.valueOf(finalFamilyID)).child(STR_MEMBERS).child(String.valueOf(fireKid.getId())).setValue(jsonNewMemeber);
                                                refFireDatabase.child(STR_GROUPS).child(oldFamilyId).child(STR_MEMBERS).child(fireKid.getId()).removeValue();
                                            }
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });
                                }
                            }
                        } else if (wife.getGroupID() == 0) { //ninguno tiene grupo
                            familyID = System.currentTimeMillis();
                            newWife.setGroupID(familyID);

                            newWife.addSingleFamilyMemberUid(user.getUid());
                            newWife.addSingleFamilyName(STR_WIFE);
                            String jsonNewWife = gson.toJson(newWife);
                            refFireDatabase.child(STR_USERS).child(familyUID).child(STR_WIFE).setValue(jsonNewWife);
                            String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(familyUID, STR_WIFE));
                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(familyUID).setValue(jsonNewMemeber);
                            jsonNewMemeber = gson.toJson(new PersonFirebaseModel(user.getUid(), STR_WIFE));
                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(user.getUid()).setValue(jsonNewMemeber);
                        } else { // only wife has group
                            familyID = wife.getGroupID();
                            newWife.setGroupID(familyID);
                            newWife.addSingleFamilyMemberUid(user.getUid());
                            newWife.addSingleFamilyName(STR_WIFE);
                            String jsonNewWife = gson.toJson(newWife);
                            refFireDatabase.child(STR_USERS).child(familyUID).child(STR_WIFE).setValue(jsonNewWife);
                            String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(familyUID, STR_WIFE));
                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(familyUID).setValue(jsonNewMemeber);
                        }
                } else if (dataSnapshot.hasChild(STR_KID)) {
                    // Wife adding a kid: mirrors the husband-and-kid case but sets motherUID and
                    // the STR_WIFE label, and is refused with a long toast when both are already
                    // grouped.
                    String json = dataSnapshot.child(STR_KID).getValue(String.class);
                    Kid kid = gson.fromJson(json, Kid.class);
                    // Kid grouped, caller not: the caller joins the kid's group and becomes its
                    // mother.
                    if (kid.getGroupID() != 0 && wife.getGroupID() == 0) {
                        familyID = kid.getGroupID();
                        kid.setMotherUID(String.valueOf(user.getUid()));
                        String jsonKid = gson.toJson(kid);
                        refFireDatabase.child(STR_USERS).child(String.valueOf(kid.getId())).child(STR_KID).setValue(jsonKid);
                        String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(user.getUid(), STR_WIFE));
                        refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(user.getUid()).setValue(jsonNewMemeber);
                    } else if (kid.getGroupID() != 0 && wife.getGroupID() != 0) { //el hijo tiene un grupo pero wife ya tiene uno, salta el error
                        Toast.makeText(context, activity.getResources().getString(R.string.toast_warning_child_has_group), Toast.LENGTH_LONG).show();
                        return 0;
                    } else if (wife.getGroupID() == 0) { // el hijo no tiene grupo y wife no tiene grupo
                        familyID = System.currentTimeMillis();
                        kid.setGroupID(familyID);

                        kid.setMotherUID(user.getUid());
                        String jsonKid = gson.toJson(kid);
                        refFireDatabase.child(STR_USERS).child(familyUID).child(STR_KID).setValue(jsonKid);
                        String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(kid.getId(), kid.getName()));
                        refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(String.valueOf(kid.getId())).setValue(jsonNewMemeber);
                        jsonNewMemeber = gson.toJson(new PersonFirebaseModel(user.getUid(), STR_WIFE));
                        refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(user.getUid()).setValue(jsonNewMemeber);
                    } else { // wife tiene grupo pero el hijo no tiene, hay que vincular los dos mediante el grupo de wife
                        familyID = wife.getGroupID();
                        kid.setGroupID(familyID);

                        kid.setMotherUID(user.getUid());
                        String jsonKid = gson.toJson(kid);
                        refFireDatabase.child(STR_USERS).child(familyUID).child(STR_KID).setValue(jsonKid);
                        String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(kid.getId(), kid.getName()));
                        refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(kid.getId()).setValue(jsonNewMemeber);
                    }
                }
                break;
            // Kid adding a parent. The duplicate test looks at fatherUID and motherUID;
            // TextUtils.equals treats two nulls as equal and a null against a uid as different, so
            // an unset parent never matches a real uid. No partner check is done for a kid.
            case CHOICE_KID:
                if (TextUtils.equals(kid.getFatherUID(), familyUID) || TextUtils.equals(kid.getMotherUID(), familyUID)){
                    Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.toast_newmember_alreadyadded), Toast.LENGTH_SHORT).show();
                    return 0;
                }
                if (user.getUid().equals(familyUID)){
                    Toast.makeText(getActivity().getApplicationContext(), activity.getResources().getString(R.string.toast_newmember_addmyself), Toast.LENGTH_SHORT).show();
                    return 0;
                }
                // Kid adding a husband: the husband gains the kid's id and name as a family entry.
                // When both are grouped, he moves to the kid's group and the kids he lists are
                // re-pointed there too.
                if (dataSnapshot.hasChild(STR_HUSBAND)) {
                    String json = dataSnapshot.child(STR_HUSBAND).getValue(String.class);
                    HusbandFirebaseModel husband = gson.fromJson(json, HusbandFirebaseModel.class);
                        if (husband.getGroupID() != 0 && kid.getGroupID() == 0) { //husband has group and kid has not
                            familyID = husband.getGroupID();
                            // kid was loaded by the caller's uid, so kid.getId() and user.getUid()
                            // name the same account; the member entry below is keyed by that value
                            // and labelled with the kid's name.
                            husband.addSingleFamilyMemberUid(String.valueOf(kid.getId()));
                            husband.addSingleFamilyName(kid.getName());
                            String jsonHusband = gson.toJson(husband);
                            refFireDatabase.child(STR_USERS).child(familyUID).child(STR_HUSBAND).setValue(jsonHusband);
                            String jsonNewMember = gson.toJson(new PersonFirebaseModel(kid.getId(), kid.getName()));
                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(user.getUid()).setValue(jsonNewMember);
                        } else if (husband.getGroupID() != 0 && kid.getGroupID() != 0) { //both have group, the husband moves to the kid's group
                                familyID = kid.getGroupID();
                                husband.setGroupID(familyID);
                                husband.addSingleFamilyMemberUid(user.getUid());
                                husband.addSingleFamilyName(kid.getName());
                                String jsonHusband = gson.toJson(husband);
                                refFireDatabase.child(STR_USERS).child(familyUID).child(STR_HUSBAND).setValue(jsonHusband);
                                String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(familyUID, STR_HUSBAND));
                                refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(String.valueOf(familyUID)).setValue(jsonNewMemeber);
                                for (int i=0;i<husband.getListFamilyMembersUID().size();i++){
                                    final long finalFamilyID = familyID;
                                    refFireDatabase.child(STR_USERS).child(husband.getSingleFamilyMemberUID(i)).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                        if(dataSnapshot.hasChild(STR_KID)){
                                            String jsonKid = dataSnapshot.child(STR_KID).getValue(String.class);
                                            KidFirebaseModel fireKid = gson.fromJson(jsonKid, KidFirebaseModel.class);
                                            fireKid.setGroupID(finalFamilyID);
                                            jsonKid = gson.toJson(fireKid);
                                            refFireDatabase.child(STR_USERS).child(String.valueOf(fireKid.getId())).child(STR_KID).setValue(jsonKid);
                                            String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(fireKid.getId(), fireKid.getName()));
                                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(finalFamilyID)).child(STR_MEMBERS).child(String.valueOf(fireKid.getId())).setValue(jsonNewMemeber);
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                                }
                        } else if (kid.getGroupID() == 0) { //ninguno tiene grupo
                            // Neither is grouped: a clock-based id is created, and both the
                            // husband and the kid receive member entries in it.
                            familyID = System.currentTimeMillis();
                            husband.setGroupID(familyID);

                            husband.addSingleFamilyMemberUid(String.valueOf(kid.getId()));
                            husband.addSingleFamilyName(kid.getName());
                            String jsonHusband = gson.toJson(husband);
                            refFireDatabase.child(STR_USERS).child(familyUID).child(STR_HUSBAND).setValue(jsonHusband);
                            String jsonNewMember = gson.toJson(new PersonFirebaseModel(familyUID, STR_HUSBAND));
                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(String.valueOf(familyUID)).setValue(jsonNewMember);
                            jsonNewMember = gson.toJson(new PersonFirebaseModel(kid.getId(), kid.getName()));
                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(String.valueOf(kid.getId())).setValue(jsonNewMember);
                        } else { // only kid has group
                            familyID = kid.getGroupID();
                            husband.setGroupID(familyID);
                            husband.addSingleFamilyMemberUid(String.valueOf(kid.getId()));
                            husband.addSingleFamilyName(kid.getName());
                            String jsonHusband = gson.toJson(husband);
                            refFireDatabase.child(STR_USERS).child(familyUID).child(STR_HUSBAND).setValue(jsonHusband);
                            String jsonNewMember = gson.toJson(new PersonFirebaseModel(familyUID, STR_HUSBAND));
                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(String.valueOf(familyUID)).setValue(jsonNewMember);
                        }
                } else if (dataSnapshot.hasChild(STR_WIFE)) {
                    // Kid adding a wife: the same four cases as with a husband, with STR_WIFE as
                    // her member label and the kid's name as her family label.
                    String json = dataSnapshot.child(STR_WIFE).getValue(String.class);
                    WifeFirebaseModel wife = gson.fromJson(json, WifeFirebaseModel.class);
                        if (wife.getGroupID() != 0 && kid.getGroupID() == 0) { //wife has group and kid has not
                            familyID = wife.getGroupID();
                            wife.addSingleFamilyMemberUid(String.valueOf(kid.getId()));
                            wife.addSingleFamilyName(kid.getName());
                            String jsonWife = gson.toJson(wife);
                            refFireDatabase.child(STR_USERS).child(familyUID).child(STR_WIFE).setValue(jsonWife);
                            String jsonNewMemer = gson.toJson(new PersonFirebaseModel(kid.getId(), kid.getName()));
                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(user.getUid()).setValue(jsonNewMemer);
                        } else if (wife.getGroupID() != 0 && kid.getGroupID() != 0) { //both have group, the wife moves to the kid's group
                            familyID = kid.getGroupID();
                            wife.setGroupID(familyID);
                            wife.addSingleFamilyMemberUid(String.valueOf(kid.getId()));
                            wife.addSingleFamilyName(kid.getName());
                            String jsonWife = gson.toJson(wife);
                            refFireDatabase.child(STR_USERS).child(familyUID).child(STR_WIFE).setValue(jsonWife);
                            String jsonNewMember = gson.toJson(new PersonFirebaseModel(familyUID, STR_WIFE));
                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(String.valueOf(familyUID)).setValue(jsonNewMember);
                            // Kids listed by the wife are moved into the kid's group and entered
                            // there under their own names.
                            for (int i=0;i<wife.getListFamilyMembersUID().size();i++){
                                final long finalFamilyID = familyID;
                                refFireDatabase.child(STR_USERS).child(wife.getSingleFamilyMemberUID(i)).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        if(dataSnapshot.hasChild(STR_KID)){
                                            String jsonKid = dataSnapshot.child(STR_KID).getValue(String.class);
                                            KidFirebaseModel fireKid = gson.fromJson(jsonKid, KidFirebaseModel.class);
                                            fireKid.setGroupID(finalFamilyID);
                                            jsonKid = gson.toJson(fireKid);
                                            refFireDatabase.child(STR_USERS).child(String.valueOf(fireKid.getId())).child(STR_KID).setValue(jsonKid);
                                            String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(fireKid.getId(), fireKid.getName()));
                                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(finalFamilyID)).child(STR_MEMBERS).child(String.valueOf(fireKid.getId())).setValue(jsonNewMemeber);
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                            }
                        } else if (kid.getGroupID() == 0) { //ninguno tiene grupo
                            familyID = System.currentTimeMillis();
                            wife.setGroupID(familyID);

                            wife.addSingleFamilyMemberUid(String.valueOf(kid.getId()));
                            wife.addSingleFamilyName(kid.getName());
                            String jsonWife = gson.toJson(wife);
                            refFireDatabase.child(STR_USERS).child(familyUID).child(STR_WIFE).setValue(jsonWife);
                            String jsonNewMember = gson.toJson(new PersonFirebaseModel(familyUID, STR_WIFE));
                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(String.valueOf(familyUID)).setValue(jsonNewMember);
                            jsonNewMember = gson.toJson(new PersonFirebaseModel(kid.getId(), kid.getName()));
                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(kid.getId()).setValue(jsonNewMember);
                        } else { // only kid has group
                            familyID = kid.getGroupID();
                            wife.setGroupID(familyID);
                            wife.addSingleFamilyMemberUid(String.valueOf(kid.getId()));
                            wife.addSingleFamilyName(kid.getName());
                            String jsonWife = gson.toJson(wife);
                            refFireDatabase.child(STR_USERS).child(familyUID).child(STR_WIFE).setValue(jsonWife);
                            String jsonNewMember = gson.toJson(new PersonFirebaseModel(familyUID, STR_WIFE));
                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(String.valueOf(familyUID)).setValue(jsonNewMember);
                        }
                }

                break;
        }
        // Refusals have already returned 0; this returns the chosen or generated id, or 0 when the
        // other node held no role handled for this choice.
        return familyID;
    }
    /**
     * Opens the task list with the caller's role as the "choice" extra; activity must be set,
     * since both the context and the launch go through it.
     */
    public void startActivity(String choice){
        Intent intent = new Intent(activity.getApplicationContext(), ListOfTasksActivity.class);
        intent.putExtra("choice", choice);
        activity.startActivity(intent);
    }
    /**
     * Reports whether the caller already has a husband or wife among its family labels, comparing
     * lower-cased so "wife", "Wife" and "Husband" all match. Only the husband and wife cases of
     * configFamilyGroup call it; for any other choice it returns the initial true without looking
     * at a list.
     */
    public boolean userHasPartner(){
        boolean result=true;
        // result is set to true before the loop so the early return reports a match; it becomes
        // false only after the whole list was checked without one.
        if (choice.equals(CHOICE_HUSBAND)){
            result=true;
            // Iterates the RealmString labels of the caller's record, the same labels addNewMember
            // stores on each successful link.
            for (RealmString relString : husband.getListFamilyName()){
                if (relString.getString().toLowerCase().equals(STR_HUSBAND.toLowerCase()) || relString.getString().toLowerCase().equals(STR_WIFE.toLowerCase())){
                    return result;
                }
            }
            result=false;
        }else if (choice.equals(CHOICE_WIFE)){
            result=true;
            for (RealmString relString : wife.getListFamilyName()){
                if (relString.getString().toLowerCase().equals(STR_HUSBAND.toLowerCase()) || relString.getString().toLowerCase().equals(STR_WIFE.toLowerCase())){
                    return result;
                }
            }
            result=false;
        }
        return result;
    }
}
