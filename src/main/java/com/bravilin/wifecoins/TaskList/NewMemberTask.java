/*
 * Links the signed-in user to another user found by email, so that both share one family group in
 * Firebase, and adds a task tab for the new member. addNewMember loads the caller's own Realm
 * record, resolves the email to a UID through the emailToUID node and reads that user's Users
 * node. It then passes the node to configFamilyGroup, which picks or creates a group ID and writes
 * the other user's record and the group Members entries. A non-zero ID then drives a Realm
 * transaction on the caller's record, a new pager tab, and uploadAllPrizesAndPersonToFirebase,
 * which pushes that record back. The instance Realm, the role fields and the activity are shared
 * state, so setActivity must be called before addNewMember.
 */
package com.bravilin.wifecoins.TaskList;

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
import com.bravilin.wifecoins.R;
import com.bravilin.wifecoins.TaskList.fragments.FragmentTask;
import com.bravilin.wifecoins.adapters.TaskViewPagerAdapter;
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

/**
 * Holds one add-member request: the caller's role code, the email to look up and the pager to
 * extend. Each instance serves a single addNewMember call, because the callback closes the Realm
 * opened in the constructor and Realm throws when a closed instance is used again.
 */
public class NewMemberTask {

    /**
     * Gives the context for toasts and the resources for tab titles. It stays null until
     * setActivity is called, and the success and refusal paths of addNewMember read it.
     */
    ListOfTasksActivity activity;
    /**
     * choice is the caller's role code, one of the CHOICE_ constants; any other value loads no
     * record and links nothing. email is used unchanged as a child key under emailToUID, so it
     * must be in the same key form that node stores.
     */
    private String choice, email;
    private TaskViewPagerAdapter viewPagerAdapter;
    private FirebaseDatabase mfireDatabase;
    /**
     * Root of the database; every path in this class is built from it with child().
     */
    private DatabaseReference refFireDatabase;
    /**
     * Role records of the signed-in user, loaded from Realm by addNewMember according to choice.
     * Only the field matching choice is set there, and configFamilyGroup and userHasPartner read
     * that one. kid is also overwritten with another user's decoded Kid when a husband or wife
     * adds a child.
     */
    private Husband husband;
    private Wife wife;
    private Kid kid;
    /**
     * Its UID is the key of the caller's Realm record and of the caller's Users and Members nodes,
     * so a signed-in user is required.
     */
    private FirebaseUser user;
    /**
     * Opened in the constructor and closed at the end of addNewMember's callback; all transactions
     * on the caller's record go through it.
     */
    private Realm realm;

    /**
     * Node names in the Firebase tree: Users/<uid>/<role> holds a role record as a JSON string,
     * and Groups/<groupId> holds the Members, Prize and tasks children. Keys are case-sensitive,
     * so these exact spellings are the paths.
     */
    private static final String STR_MEMBERS = "Members";
    /**
     * Role codes compared with equals and used as switch labels in configFamilyGroup.
     */
    private static final String CHOICE_HUSBAND = "0", CHOICE_WIFE = "1", CHOICE_KID = "2";
    /**
     * Also the labels written into family-name lists and Members entries; userHasPartner compares
     * them ignoring case.
     */
    private static final String STR_WIFE = "Wife", STR_HUSBAND = "Husband", STR_KID = "Kid";
    private static final String STR_TASKS = "tasks", STR_PRIZES = "Prize";
    private static final String STR_GROUPS = "Groups";
    private static final String STR_USERS = "Users";

    /**
     * Connects to the default Firebase database and opens a Realm with the shared configuration
     * from ChooseRoleActivity; nothing is read yet.
     */
    public NewMemberTask(String choice, String email, TaskViewPagerAdapter viewPagerAdapter) {
        this.choice = choice;
        this.email = email;
        this.viewPagerAdapter = viewPagerAdapter;

        this.mfireDatabase = FirebaseDatabase.getInstance();
        this.refFireDatabase = mfireDatabase.getReference();

        // Captured here and read again in addNewMember.
        user = FirebaseAuth.getInstance().getCurrentUser();

        realm = Realm.getInstance(ChooseRoleActivity.configRealm);
    }

    public ListOfTasksActivity getActivity() {
        return activity;
    }

    /**
     * Must be called before addNewMember, because the callbacks read the activity for toasts and
     * tab titles.
     */
    public void setActivity(ListOfTasksActivity activity) {
        this.activity = activity;
    }

    /**
     * Starts the link asynchronously and returns at once. The nested single-value listeners then
     * run in this order: emailToUID lookup, Users read, configFamilyGroup, local transaction, tab,
     * upload. Nothing is returned: success shows as a new pager tab and a refusal as a toast,
     * while a cancelled read ends with neither.
     */
    public void addNewMember() {

        // One Gson instance shared by the callbacks to decode a kid's JSON.
        final Gson gson = new Gson();
        // One RealmString reused as the name value of whichever transaction runs; only one branch
        // runs per call, so it is never shared between two records.
        final RealmString realmStringName = new RealmString();

        // Read again so the UID used below is that of the account signed in now, not at
        // construction.
        user = FirebaseAuth.getInstance().getCurrentUser();

        // Loads the caller's own record for the chosen role; get(0) assumes a Realm object with
        // this UID exists.
        if (choice.equals(CHOICE_HUSBAND)) {


            RealmResults<Husband> resHusband = realm.where(Husband.class).equalTo("id", user.getUid()).findAll();
            husband = resHusband.get(0);
        } else if (choice.equals(CHOICE_WIFE)) {

            RealmResults<Wife> resWife = realm.where(Wife.class).equalTo("id", user.getUid()).findAll();
            wife = resWife.get(0);
        } else if (choice.equals(CHOICE_KID)) {
            RealmResults<Kid> resKid = realm.where(Kid.class).equalTo("id", user.getUid()).findAll();
            kid = resKid.get(0);
        }

        // emailToUID maps email keys to UIDs; a single-value listener reads the node once and then
        // detaches.
        refFireDatabase.child("emailToUID").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // An email with no entry leads to the no-user toast in the else branch.
                if (dataSnapshot.hasChild(email)) {
                    final String familyUID = dataSnapshot.child(email).getValue(String.class);

                    // Wraps the found UID as a RealmString so it can be appended to the caller's
                    // Realm lists.
                    final RealmString restrFamilyUID = new RealmString();
                    restrFamilyUID.setString(familyUID);

                    // Reads the found user's Users node, whose children name the role records it
                    // holds.
                    refFireDatabase.child(STR_USERS).child(familyUID).addListenerForSingleValueEvent(new ValueEventListener() {

                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // configFamilyGroup writes the other side. A result of 0 means it
                            // refused (already added, self, partner present, child in another
                            // group) or found no usable role, and then no local change and no tab
                            // follow.
                            if (choice.equals(CHOICE_HUSBAND)) {
                                final long familyID = configFamilyGroup(choice, dataSnapshot, familyUID);

                                if (familyID != 0) {
                                    // Roles are tested Wife, Kid, Husband in that order, so a node
                                    // holding several roles is handled as the first one found.
                                    if (dataSnapshot.hasChild(STR_WIFE)) {
                                        // Appends the member's UID and a lower-case label to the
                                        // husband's lists and stores the group ID; the 'wife' and
                                        // 'husband' labels are what userHasPartner later detects.
                                        realm.executeTransaction(new Realm.Transaction() {
                                            @Override
                                            public void execute(Realm realm) {

                                                realmStringName.setString("wife");
                                                husband.setSingleFamilyMemberUID(restrFamilyUID);
                                                husband.setSingleFamilyName(realmStringName);
                                                husband.setGroupID(familyID);
                                                realm.copyToRealmOrUpdate(husband);

                                            }
                                        });
                                        // The new tab gets a FragmentTask built from the member's
                                        // UID and the caller's role code; getActivity() must not
                                        // be null here.
                                        viewPagerAdapter.addFrag(FragmentTask.newInstance(familyUID, choice), getActivity().getResources().getString(R.string.wife));

                                    } else if (dataSnapshot.hasChild(STR_KID)) {
                                        // Decoded into the kid field so the transaction below and
                                        // the tab title can read the child's name.
                                        String jsonKid = dataSnapshot.child(STR_KID).getValue(String.class);
                                        kid = gson.fromJson(jsonKid, Kid.class);

                                        realm.executeTransaction(new Realm.Transaction() {
                                            @Override
                                            public void execute(Realm realm) {

                                                // A child is labelled by its own name, not by a
                                                // role, so it never counts as a partner in
                                                // userHasPartner.
                                                realmStringName.setString(kid.getName());
                                                husband.setSingleFamilyMemberUID(restrFamilyUID);
                                                husband.setSingleFamilyName(realmStringName);
                                                husband.setGroupID(familyID);
                                                realm.copyToRealmOrUpdate(husband);
                                            }
                                        });
                                        // Title capitalises the name, so 'aNNA' becomes 'Anna';
                                        // this expects a non-empty name, as substring(0, 1) throws
                                        // on an empty one.
                                        viewPagerAdapter.addFrag(FragmentTask.newInstance(familyUID, choice), getActivity().getResources().getString(R.string.child) +
                                                ": " + kid.getName().substring(0, 1).toUpperCase() + kid.getName().substring(1).toLowerCase());

                                    } else if (dataSnapshot.hasChild(STR_HUSBAND)) {
                                        // Husband added to husband: the label 'husband' makes
                                        // userHasPartner refuse any later partner link.
                                        realm.executeTransaction(new Realm.Transaction() {
                                            @Override
                                            public void execute(Realm realm) {

                                                realmStringName.setString("husband");
                                                husband.setSingleFamilyMemberUID(restrFamilyUID);
                                                husband.setSingleFamilyName(realmStringName);
                                                husband.setGroupID(familyID);
                                                realm.copyToRealmOrUpdate(husband);
                                            }
                                        });
                                        viewPagerAdapter.addFrag(FragmentTask.newInstance(familyUID, choice), getActivity().getResources().getString(R.string.husband));
                                    }

                                }
                            } else if (choice.equals(CHOICE_WIFE)) {
                                // Wife branch: same flow as for a husband, with roles tested
                                // Husband, Kid, Wife.
                                final long familyID = configFamilyGroup(choice, dataSnapshot, familyUID);

                                if (familyID != 0) {
                                    if (dataSnapshot.hasChild(STR_HUSBAND)) {
                                        // Writes the husband's UID, the 'husband' label and the
                                        // group ID into the wife's Realm record in one
                                        // transaction.
                                        realm.executeTransaction(new Realm.Transaction() {
                                            @Override
                                            public void execute(Realm realm) {

                                                realmStringName.setString("husband");
                                                wife.setSingleFamilyMemberUID(restrFamilyUID);
                                                wife.setSingleFamilyName(realmStringName);
                                                wife.setGroupID(familyID);
                                                realm.copyToRealmOrUpdate(wife);
                                            }
                                        });
                                        viewPagerAdapter.addFrag(FragmentTask.newInstance(familyUID, choice), getActivity().getResources().getString(R.string.husband));

                                    } else if (dataSnapshot.hasChild(STR_KID)) {
                                        String jsonKid = dataSnapshot.child(STR_KID).getValue(String.class);
                                        // Overwrites the kid field with the other user's Kid, used
                                        // below for the label and the title.
                                        kid = gson.fromJson(jsonKid, Kid.class);

                                        realm.executeTransaction(new Realm.Transaction() {
                                            @Override
                                            public void execute(Realm realm) {

                                                // The child's name becomes its label in the wife's
                                                // name list, kept at the same position as its UID in
                                                // the member list.
                                                realmStringName.setString(kid.getName());
                                                wife.setSingleFamilyMemberUID(restrFamilyUID);
                                                wife.setSingleFamilyName(realmStringName);
                                                wife.setGroupID(familyID);
                                                realm.copyToRealmOrUpdate(wife);
                                            }
                                        });
                                        // Same capitalised child title as in the husband branch.
                                        viewPagerAdapter.addFrag(FragmentTask.newInstance(familyUID, choice), getActivity().getResources().getString(R.string.child)
                                                + ": " + kid.getName().substring(0, 1).toUpperCase() + kid.getName().substring(1).toLowerCase());

                                    } else if (dataSnapshot.hasChild(STR_WIFE)) {
                                        // Wife added to wife; the 'wife' label also counts as a
                                        // partner in userHasPartner.
                                        realm.executeTransaction(new Realm.Transaction() {
                                            @Override
                                            public void execute(Realm realm) {

                                                realmStringName.setString("wife");
                                                wife.setSingleFamilyMemberUID(restrFamilyUID);
                                                wife.setSingleFamilyName(realmStringName);
                                                wife.setGroupID(familyID);
                                                realm.copyToRealmOrUpdate(wife);
                                            }
                                        });
                                        viewPagerAdapter.addFrag(FragmentTask.newInstance(familyUID, choice), getActivity().getResources().getString(R.string.wife));
                                    }

                                }
                            } else if (choice.equals(CHOICE_KID)) {
                                // A child stores its parents as mother and father UIDs, not in
                                // member lists, so no name label is written.
                                final long familyID = configFamilyGroup(choice, dataSnapshot, familyUID);

                                if (familyID != 0) {
                                    // Only Wife and Husband are tested here, and configFamilyGroup
                                    // returns 0 for any other role, so no other case is reached.
                                    if (dataSnapshot.hasChild(STR_WIFE)) {
                                        realm.executeTransaction(new Realm.Transaction() {
                                            @Override
                                            public void execute(Realm realm) {

                                                // The wife becomes the mother; copyToRealmOrUpdate
                                                // writes the kid record back under its id.
                                                kid.setMotherUID(familyUID);
                                                kid.setGroupID(familyID);
                                                realm.copyToRealmOrUpdate(kid);
                                            }
                                        });
                                        // Mother tab; the title comes from getString on the
                                        // activity.
                                        viewPagerAdapter.addFrag(FragmentTask.newInstance(familyUID, choice), getActivity().getString(R.string.mother));

                                    } else if (dataSnapshot.hasChild(STR_HUSBAND)) {
                                        realm.executeTransaction(new Realm.Transaction() {
                                            @Override
                                            public void execute(Realm realm) {

                                                // The husband becomes the father of the kid record.
                                                kid.setFatherUID(familyUID);
                                                kid.setGroupID(familyID);
                                                realm.copyToRealmOrUpdate(kid);
                                            }
                                        });
                                        viewPagerAdapter.addFrag(FragmentTask.newInstance(familyUID, choice), getActivity().getString(R.string.father));

                                    }

                                }

                            }

                            // Runs whether or not a link was made and pushes the caller's current
                            // Realm record to Users/<uid>/<role>. It follows the transactions so
                            // the pushed record carries the new group ID and lists.
                            uploadAllPrizesAndPersonToFirebase(choice);
                            // Closes the instance Realm; the role objects read from it can no
                            // longer be used, so this object cannot run addNewMember again.
                            realm.close();
                        }

                        // A cancelled Users read is ignored: no toast, no tab, no upload.
                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                } else {
                    // No UID is stored for this email; the user is told and the instance Realm is
                    // closed here as well.
                    Toast.makeText(activity.getApplicationContext(), getActivity().getResources().getString(R.string.toast_warning_no_user), Toast.LENGTH_SHORT).show();
                    realm.close();
                }
            }

            // A cancelled emailToUID read is ignored as well.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Copies every local Prize and Task into Groups/<familyId>, one child per item keyed by its
     * id, so the group holds the caller's items after the caller joins it. An entry with the same
     * id is overwritten, and entries with no local counterpart are left as they are.
     */
    public void uploadPrizesAndTasksToFirebase(Long familyId) {

        Gson gson = new Gson();
        // The ID becomes the path key in decimal, so 1234L becomes "1234".
        String strFamilyId = String.valueOf(familyId);

        // A Realm opened and closed within this method, so its lifetime is independent of the
        // instance Realm.
        Realm realmPrize = Realm.getInstance(ChooseRoleActivity.configRealm);
        RealmResults<Prize> resPrizes = realmPrize.where(Prize.class).findAllSorted("id", Sort.ASCENDING);
        RealmResults<Task> resTask = realmPrize.where(Task.class).findAllSorted("id", Sort.ASCENDING);

        // One counter reset by each loop.
        int i = 0;

        //Prizes
        for (i = 0; i < resPrizes.size(); i++) {
            Prize prize = resPrizes.get(i);
            // Each Prize field is copied into a PrizeFirebaseModel and serialised with Gson; the
            // stored value is the JSON string itself, not a nested node.
            PrizeFirebaseModel firePrize = new PrizeFirebaseModel(prize.getId(), prize.getTitle(), prize.getCoins(), prize.isBought(),
                    prize.getImage(), prize.getImageID(), prize.getPerson(), prize.getCreator(), prize.getAccept(), prize.getBid());
            String jsonPrize = gson.toJson(firePrize);

            // Path is Groups/<familyId>/Prize/<prize id>.
            refFireDatabase.child(STR_GROUPS).child(strFamilyId).child(STR_PRIZES).child(String.valueOf(prize.getId())).setValue(jsonPrize);
        }

        //Tasks
        for (i = 0; i < resTask.size(); i++) {
            Task task = resTask.get(i);
            // Same copying for tasks, which carry done state and date instead of image and bid
            // fields.
            TaskFirebaseModel fireTask = new TaskFirebaseModel(task.getId(), task.getTitle(), task.getCoins(), task.isDone(), task.getPerson(),
                    task.getCreator(), task.getDate());
            String jsonTask = gson.toJson(fireTask);

            // Path is Groups/<familyId>/tasks/<task id>, with a lower-case node name unlike Prize.
            refFireDatabase.child(STR_GROUPS).child(strFamilyId).child(STR_TASKS).child(String.valueOf(task.getId())).setValue(jsonTask);
        }
        // Releases this method's Realm after the last write is queued.
        realmPrize.close();
    }

    /**
     * Writes only the caller's own role record, not prizes: it reads the record for choice from
     * Realm, turns it into the matching Firebase model and stores its JSON under
     * Users/<uid>/<role>. Any other choice writes nothing.
     */
    public void uploadAllPrizesAndPersonToFirebase(String choice) {

        Gson gson = new Gson();

        Realm realmPrize = Realm.getInstance(ChooseRoleActivity.configRealm);

        if (choice.equals(CHOICE_HUSBAND)) {
            // get(0) assumes the caller's record exists, as in addNewMember.
            RealmResults<Husband> reHusband = realmPrize.where(Husband.class).equalTo("id", user.getUid()).findAll();
            Husband husbandFromRealm = reHusband.get(0);

            // The RealmString lists are copied into plain string lists because the Firebase model
            // takes List<String>; getSingleFamilyMemberUID(i) yields the string at index i.
            List<String> listFamilyMemberUID = new ArrayList<>();
            List<String> listFamilyName = new ArrayList<>();

            for (int i = 0; i < husbandFromRealm.getListFamilyMembersUID().size(); i++) {
                listFamilyMemberUID.add(husbandFromRealm.getSingleFamilyMemberUID(i));
            }

            // Names are copied in the same order, so index i of both lists still describes one
            // member.
            for (int i = 0; i < husbandFromRealm.getListFamilyName().size(); i++) {
                listFamilyName.add(husbandFromRealm.getSingleFamilyName(i));
            }

            // The husband model is built without lists, which are then attached through setters.
            HusbandFirebaseModel fireHusband = new HusbandFirebaseModel(husbandFromRealm.getId(), husbandFromRealm.getCoins(), husbandFromRealm.getEmail(),
                 husbandFromRealm.getGroupID(),   husbandFromRealm.getCompletedTutorial());

            fireHusband.setListFamilyMembersUID(listFamilyMemberUID);
            fireHusband.setListFamilyName(listFamilyName);

            String jsonHusband = gson.toJson(fireHusband);

            // Replaces the whole Husband value under the caller's UID.
            refFireDatabase.child(STR_USERS).child(user.getUid()).child(STR_HUSBAND).setValue(jsonHusband);

        } else if (choice.equals(CHOICE_WIFE)) {
            // Same copy for a wife, whose model constructor takes both lists directly.
            RealmResults<Wife> reWife = realmPrize.where(Wife.class).equalTo("id", user.getUid()).findAll();
            Wife wifeFromRealm = reWife.get(0);

            List<String> listFamilyMembersUID = new ArrayList<>();
            List<String> listFamilyName = new ArrayList<>();

            for (int i = 0; i < wifeFromRealm.getListFamilyMembersUID().size(); i++) {
                listFamilyMembersUID.add(wifeFromRealm.getSingleFamilyMemberUID(i));
            }

            for (int i = 0; i < wifeFromRealm.getListFamilyName().size(); i++) {
                listFamilyName.add(wifeFromRealm.getSingleFamilyName(i));
            }



            // Coins and email come in the opposite order to the husband model's constructor.
            WifeFirebaseModel fireWife = new WifeFirebaseModel(wifeFromRealm.getId(), wifeFromRealm.getEmail(),
                    wifeFromRealm.getCoins(), listFamilyMembersUID, listFamilyName,  wifeFromRealm.getGroupID(), wifeFromRealm.getCompletedTutorial());

                    String jsonWife = gson.toJson(fireWife);

            // Replaces the whole Wife value under the caller's UID.
            refFireDatabase.child(STR_USERS).child(user.getUid()).child(STR_WIFE).setValue(jsonWife);

        } else if (choice.equals(CHOICE_KID)) {
            // A kid has no member lists; its links are the mother and father UIDs.
            RealmResults<Kid> reKid = realmPrize.where(Kid.class).equalTo("id", user.getUid()).findAll();
            Kid kidFromRealm = reKid.get(0);

            // The kid model carries the name alongside both parent UIDs and the group ID.
            KidFirebaseModel fireKid = new KidFirebaseModel(kidFromRealm.getId(), kidFromRealm.getName(), kidFromRealm.getCoins(),
                    kidFromRealm.getMotherUID(), kidFromRealm.getFatherUID(), kidFromRealm.getGroupID(), kidFromRealm.getCompletedTutorial());

            String jsonKid = gson.toJson(fireKid);

            // Replaces the whole Kid value under the caller's UID.
            refFireDatabase.child(STR_USERS).child(user.getUid()).child(STR_KID).setValue(jsonKid);
        }
        // Closes only this method's Realm.
        realmPrize.close();
    }

    /**
     * Decides which family group the caller and the user at familyUID share, and writes the other
     * user's Firebase record and the group Members entries; the caller's own record is left to
     * addNewMember. It returns the chosen group ID, or 0 when the link is refused (with a toast)
     * or the snapshot holds no role this case handles. A new group's ID comes from
     * System.currentTimeMillis(), which is non-zero. Writes are not awaited, and the nested kid
     * updates finish after this returns.
     */
    public long configFamilyGroup(String choice, DataSnapshot dataSnapshot, final String familyUID) {

        // 0 is both the failure result and the 'no group' value in every groupID test below.
        long familyID = 0;
        final Gson gson = new Gson();
        switch (choice) {
            case CHOICE_HUSBAND:

                // Duplicate check against the caller's local member list; a UID already present
                // gives the already-added toast and 0.
                for (RealmString relString : husband.getListFamilyMembersUID()) {
                    if (relString.getString().equals(familyUID)) {
                        Toast.makeText(getActivity().getApplicationContext(), activity.getResources().getString(R.string.toast_newmember_alreadyadded), Toast.LENGTH_SHORT).show();
                        return 0;
                    }
                }

                // Linking to oneself is refused.
                if (user.getUid().equals(familyUID)) {
                    Toast.makeText(getActivity().getApplicationContext(), activity.getResources().getString(R.string.toast_newmember_addmyself), Toast.LENGTH_SHORT).show();
                    return 0;
                }

                // The other user is a wife, decoded into a local that hides the wife field for the
                // rest of this block.
                if (dataSnapshot.hasChild(STR_WIFE)) {

                    String json = dataSnapshot.child(STR_WIFE).getValue(String.class);
                    WifeFirebaseModel wife = gson.fromJson(json, WifeFirebaseModel.class);


                    // A husband whose name list already holds a husband or wife label is refused,
                    // so a second partner link is blocked.
                    boolean isPartnerInGroup = userHasPartner();
                    if (isPartnerInGroup) {
                        Toast.makeText(getActivity().getApplicationContext(), activity.getResources().getString(R.string.is_partner), Toast.LENGTH_SHORT).show();
                        return 0;
                    }

                    // Four cases on the two group IDs: wife only, both, neither, husband only. The
                    // order of the tests makes the third branch the 'neither' case and the last
                    // else the 'husband only' case.
                    if (wife.getGroupID() != 0 && husband.getGroupID() == 0) {
                        // Wife only: the husband joins her group, so her ID is the result.
                        familyID = wife.getGroupID();

                        //Update wife
                        wife.addSingleFamilyMemberUid(String.valueOf(user.getUid()));
                        // The wife's lists gain the husband's UID with the label 'Husband', at
                        // matching positions.
                        wife.addSingleFamilyName(STR_HUSBAND);
                        json = gson.toJson(wife);

                        refFireDatabase.child(STR_USERS).child(familyUID).child(STR_WIFE).setValue(json);

                        //add new member to the group
                        PersonFirebaseModel newMember = new PersonFirebaseModel(user.getUid(), STR_HUSBAND);
                        String jsonNewMemeber = gson.toJson(newMember);
                        // Members entries are keyed by UID and hold the JSON of
                        // PersonFirebaseModel(uid, label).
                        refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(user.getUid()).setValue(jsonNewMemeber);


                    } else if (wife.getGroupID() != 0 && husband.getGroupID() != 0) {
                        //compare who is bigger
                        if (wife.getListFamilyMembersUID().size() > husband.getListFamilyMembersUID().size()) {
                            // Both have groups: the larger member list wins and a tie goes to the
                            // husband's group. Example: with the wife at 2 members and the husband
                            // at 1 the husband moves to her group; at 1 and 1 the wife moves
                            // instead.
                            familyID = wife.getGroupID();
                            wife.addSingleFamilyMemberUid(user.getUid());
                            wife.addSingleFamilyName(STR_HUSBAND);
                            json = gson.toJson(wife);

                            refFireDatabase.child(STR_USERS).child(familyUID).child(STR_WIFE).setValue(json);

                            //Add mebership to the group
                            String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(user.getUid(), STR_HUSBAND));
                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(user.getUid()).setValue(jsonNewMemeber);


                            // Leaving his old group, the husband's Members entry and that group's
                            // whole Prize and tasks children are deleted.
                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(husband.getGroupID())).child(STR_MEMBERS).child(husband.getId()).removeValue();
                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(husband.getGroupID())).child(STR_PRIZES).removeValue();
                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(husband.getGroupID())).child(STR_TASKS).removeValue();

                            // The caller's local items are then uploaded into the wife's group, so
                            // his prizes and tasks follow him.
                            uploadPrizesAndTasksToFirebase(familyID);

                            //update user's and kid's family group
                            for (int i = 0; i < husband.getListFamilyMembersUID().size(); i++) {
                                // Copied into a final local because the anonymous listener can
                                // capture only effectively final variables, and familyID is
                                // assigned more than once.
                                final long finalFamilyID = familyID;
                                // Each UID in the husband's local list is read once; only users
                                // holding a Kid record are moved, and anyone else is left as is.
                                refFireDatabase.child(STR_USERS).child(husband.getSingleFamilyMemberUID(i)).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        if (dataSnapshot.hasChild(STR_KID)) {
                                            String jsonKid = dataSnapshot.child(STR_KID).getValue(String.class);
                                            KidFirebaseModel fireKid = gson.fromJson(jsonKid, KidFirebaseModel.class);

                                            // The kid's old group ID is kept before it is
                                            // overwritten, so its stale Members entry can be
                                            // removed after the new one is written.
                                            String oldFamilyId = String.valueOf(fireKid.getGroupID());
                                            fireKid.setGroupID(finalFamilyID);
                                            jsonKid = gson.toJson(fireKid);

                                            //update Kid object
                                            refFireDatabase.child(STR_USERS).child(String.valueOf(fireKid.getId())).child(STR_KID).setValue(jsonKid);
                                            // A kid's Members entry is labelled with its name
                                            // rather than a role.
                                            String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(fireKid.getId(), fireKid.getName()));

                                            //Update groups
                                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(finalFamilyID)).child(STR_MEMBERS).child(String.valueOf(fireKid.getId())).setValue(jsonNewMemeber);
                                            // Drops the kid from its previous group's Members.
                                            refFireDatabase.child(STR_GROUPS).child(oldFamilyId).child(STR_MEMBERS).child(fireKid.getId()).removeValue();

                                        }
                                    }

                                    // A failed read skips that kid and nothing else.
                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                            }


                        } else {

                            // Tie or husband larger: the wife moves into the husband's group,
                            // whose ID is the result.
                            familyID = husband.getGroupID();

                            // Saved before setGroupID replaces it, for the removals below.
                            String oldFamilyId = String.valueOf(wife.getGroupID());

                            wife.setGroupID(familyID);

                            wife.addSingleFamilyMemberUid(user.getUid());
                            wife.addSingleFamilyName(STR_HUSBAND);
                            json = gson.toJson(wife);

                            refFireDatabase.child(STR_USERS).child(familyUID).child(STR_WIFE).setValue(json);

                            //Add membership to the group
                            String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(familyUID, STR_WIFE));
                            // The wife, not the caller, gets the new Members entry here, since she
                            // is the one who changes group.
                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(familyUID).setValue(jsonNewMemeber);

                            //remove membership and data from the group
                            refFireDatabase.child(STR_GROUPS).child(oldFamilyId).child(STR_MEMBERS).child(wife.getId()).removeValue();
                            // Her old group's prizes and tasks are deleted and nothing is
                            // uploaded; the husband's group keeps its own items.
                            refFireDatabase.child(STR_GROUPS).child(oldFamilyId).child(STR_PRIZES).removeValue();
                            refFireDatabase.child(STR_GROUPS).child(oldFamilyId).child(STR_TASKS).removeValue();

                            //update user's and kid's family group
                            for (int i = 0; i < wife.getListFamilyMembersUID().size(); i++) {
                                // This loop walks the wife's list, so her kids follow her into the
                                // husband's group.
                                final long finalFamilyID = familyID;
                                refFireDatabase.child(STR_USERS).child(wife.getSingleFamilyMemberUID(i)).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        if (dataSnapshot.hasChild(STR_KID)) {
                                            String jsonKid = dataSnapshot.child(STR_KID).getValue(String.class);
                                            KidFirebaseModel fireKid = gson.fromJson(jsonKid, KidFirebaseModel.class);

                                            // As in the other branch, the previous ID is kept for
                                            // the removal below.
                                            String oldFamilyId = String.valueOf(fireKid.getGroupID());
                                            fireKid.setGroupID(finalFamilyID);
                                            jsonKid = gson.toJson(fireKid);

                                            refFireDatabase.child(STR_USERS).child(String.valueOf(fireKid.getId())).child(STR_KID).setValue(jsonKid);
                                            String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(fireKid.getId(), fireKid.getName()));

                                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(finalFamilyID)).child(STR_MEMBERS).child(String.valueOf(fireKid.getId())).setValue(jsonNewMemeber);
                                            // Removes the kid from the group it left.
                                            refFireDatabase.child(STR_GROUPS).child(oldFamilyId).child(STR_MEMBERS).child(fireKid.getId()).removeValue();

                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                            }
                        }

                    } else if (husband.getGroupID() == 0) {
                        // Neither has a group: a new ID from the millisecond clock is stored on
                        // the wife, and both get Members entries.
                        familyID = System.currentTimeMillis();

                        //Add group to wife
                        wife.setGroupID(familyID);
                        //Add membership to husband
                        wife.addSingleFamilyMemberUid(String.valueOf(user.getUid()));
                        // The wife's lists gain the husband with the 'Husband' label.
                        wife.addSingleFamilyName(STR_HUSBAND);
                        json = gson.toJson(wife);

                        refFireDatabase.child(STR_USERS).child(familyUID).child(STR_WIFE).setValue(json);

                        //add membership to wife and husband
                        String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(familyUID, STR_WIFE));
                        // The wife's Members entry in the new group.
                        refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(familyUID).setValue(jsonNewMemeber);

                        jsonNewMemeber = gson.toJson(new PersonFirebaseModel(user.getUid(), STR_HUSBAND));
                        // The husband's Members entry; his own groupID is stored later by
                        // addNewMember.
                        refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(user.getUid()).setValue(jsonNewMemeber);

                    } else {
                        // Husband only: the wife joins his group, so only her Members entry is
                        // written.
                        familyID = husband.getGroupID();
                        //Add membership to wife
                        wife.setGroupID(familyID);
                        // Her lists gain the husband, matching the group change just made.
                        wife.addSingleFamilyMemberUid(String.valueOf(user.getUid()));
                        wife.addSingleFamilyName(STR_HUSBAND);
                        json = gson.toJson(wife);

                        refFireDatabase.child(STR_USERS).child(familyUID).child(STR_WIFE).setValue(json);

                        //Add  membership to the group
                        String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(familyUID, STR_WIFE));
                        refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(familyUID).setValue(jsonNewMemeber);
                    }
                } else if (dataSnapshot.hasChild(STR_HUSBAND)) {

                    // The other user is a husband: the same four cases as for a wife, with
                    // 'Husband' labels on both sides.
                    String json = dataSnapshot.child(STR_HUSBAND).getValue(String.class);
                    HusbandFirebaseModel newHusband = gson.fromJson(json, HusbandFirebaseModel.class);


                    // Same partner refusal as for a wife.
                    boolean isPartnerInGroup = userHasPartner();

                    if (isPartnerInGroup) {
                        Toast.makeText(getActivity().getApplicationContext(), activity.getResources().getString(R.string.is_partner), Toast.LENGTH_SHORT).show();
                        return 0;
                    }

                    // Other husband only: the caller joins his group.
                    if (newHusband.getGroupID() != 0 && husband.getGroupID() == 0) {
                        familyID = newHusband.getGroupID();

                        //Update husband
                        newHusband.addSingleFamilyMemberUid(String.valueOf(user.getUid()));
                        // The other husband's lists gain the caller with the 'Husband' label.
                        newHusband.addSingleFamilyName(STR_HUSBAND);
                        json = gson.toJson(newHusband);

                        refFireDatabase.child(STR_USERS).child(familyUID).child(STR_HUSBAND).setValue(json);

                        //add new member to the group
                        PersonFirebaseModel newMember = new PersonFirebaseModel(user.getUid(), STR_HUSBAND);
                        String jsonNewMemeber = gson.toJson(newMember);

                        refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(user.getUid()).setValue(jsonNewMemeber);
                        // Unlike the wife case, the caller's prizes and tasks are uploaded into
                        // the joined group here.
                        uploadPrizesAndTasksToFirebase(familyID);

                    } else if (newHusband.getGroupID() != 0 && husband.getGroupID() != 0) {
                        //compare who is bigger
                        if (newHusband.getListFamilyMembersUID().size() > husband.getListFamilyMembersUID().size()) {
                            // Both grouped, other husband larger: the caller moves into his group;
                            // a tie goes to the caller's group.
                            familyID = newHusband.getGroupID();
                            newHusband.addSingleFamilyMemberUid(user.getUid());
                            newHusband.addSingleFamilyName(STR_HUSBAND);
                            json = gson.toJson(newHusband);

                            // The other husband's record keeps its group ID and gains the caller
                            // in its lists.
                            refFireDatabase.child(STR_USERS).child(familyUID).child(STR_HUSBAND).setValue(json);

                            //Add membership to the group
                            String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(user.getUid(), STR_HUSBAND));
                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(user.getUid()).setValue(jsonNewMemeber);


                            // The caller's Members entry and his old group's prizes and tasks are
                            // deleted before his items are re-uploaded below.
                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(husband.getGroupID())).child(STR_MEMBERS).child(husband.getId()).removeValue();
                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(husband.getGroupID())).child(STR_PRIZES).removeValue();
                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(husband.getGroupID())).child(STR_TASKS).removeValue();

                            // Puts the caller's local prizes and tasks into the group he joined.
                            uploadPrizesAndTasksToFirebase(familyID);

                            //update user's and kid's family group
                            for (int i = 0; i < husband.getListFamilyMembersUID().size(); i++) {
                                // Final copy needed for capture by the listener below.
                                final long finalFamilyID = familyID;
                                // Kids linked to the caller are read one by one and moved into the
                                // new group.
                                refFireDatabase.child(STR_USERS).child(husband.getSingleFamilyMemberUID(i)).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        if (dataSnapshot.hasChild(STR_KID)) {
                                            String jsonKid = dataSnapshot.child(STR_KID).getValue(String.class);
                                            KidFirebaseModel fireKid = gson.fromJson(jsonKid, KidFirebaseModel.class);

                                            // Kept so the old Members entry can be removed once
                                            // the kid is rewritten.
                                            String oldFamilyId = String.valueOf(fireKid.getGroupID());
                                            fireKid.setGroupID(finalFamilyID);
                                            jsonKid = gson.toJson(fireKid);

                                            //update Kid object
                                            refFireDatabase.child(STR_USERS).child(String.valueOf(fireKid.getId())).child(STR_KID).setValue(jsonKid);
                                            // Kid's Members entry, labelled with its name.
                                            String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(fireKid.getId(), fireKid.getName()));

                                            //Update groups
                                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(finalFamilyID)).child(STR_MEMBERS).child(String.valueOf(fireKid.getId())).setValue(jsonNewMemeber);
                                            // Drops the kid from the group the caller left.
                                            refFireDatabase.child(STR_GROUPS).child(oldFamilyId).child(STR_MEMBERS).child(fireKid.getId()).removeValue();

                                        }
                                    }

                                    // Cancelled reads are ignored.
                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                            }


                        } else {

                            // Tie or caller larger: the other husband moves into the caller's
                            // group.
                            familyID = husband.getGroupID();
                            // Saved before setGroupID so the old group can be cleaned below.
                            String oldFamilyId = String.valueOf(newHusband.getGroupID());

                            newHusband.setGroupID(familyID);
                            newHusband.addSingleFamilyMemberUid(user.getUid());
                            newHusband.addSingleFamilyName(STR_HUSBAND);
                            json = gson.toJson(newHusband);
                            refFireDatabase.child(STR_USERS).child(familyUID).child(STR_HUSBAND).setValue(json);

                            //Add membership to the group
                            String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(familyUID, STR_HUSBAND));
                            // The other husband's Members entry in the caller's group.
                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(familyUID).setValue(jsonNewMemeber);

                            //remove membership and data from the group
                            refFireDatabase.child(STR_GROUPS).child(oldFamilyId).child(STR_MEMBERS).child(newHusband.getId()).removeValue();
                            // His old group's prizes and tasks are deleted; the caller's group
                            // keeps its items, so nothing is uploaded.
                            refFireDatabase.child(STR_GROUPS).child(oldFamilyId).child(STR_PRIZES).removeValue();
                            refFireDatabase.child(STR_GROUPS).child(oldFamilyId).child(STR_TASKS).removeValue();

                            //update user's and kid's family group
                            for (int i = 0; i < newHusband.getListFamilyMembersUID().size(); i++) {
                                final long finalFamilyID = familyID;
                                // Walks the other husband's list so his kids follow him.
                                refFireDatabase.child(STR_USERS).child(newHusband.getSingleFamilyMemberUID(i)).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        if (dataSnapshot.hasChild(STR_KID)) {
                                            String jsonKid = dataSnapshot.child(STR_KID).getValue(String.class);
                                            KidFirebaseModel fireKid = gson.fromJson(jsonKid, KidFirebaseModel.class);

                                            // The previous group of the kid, before it is
                                            // replaced.
                                            String oldFamilyId = String.valueOf(fireKid.getGroupID());
                                            fireKid.setGroupID(finalFamilyID);
                                            jsonKid = gson.toJson(fireKid);

                                            refFireDatabase.child(STR_USERS).child(String.valueOf(fireKid.getId())).child(STR_KID).setValue(jsonKid);
                                            String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(fireKid.getId(), fireKid.getName()));

                                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(finalFamilyID)).child(STR_MEMBERS).child(String.valueOf(fireKid.getId())).setValue(jsonNewMemeber);
                                            // Removes the kid from the group it left.
                                            refFireDatabase.child(STR_GROUPS).child(oldFamilyId).child(STR_MEMBERS).child(fireKid.getId()).removeValue();

                                        }
                                    }

                                    // Ignored like the other cancellations.
                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                            }
                        }

                    } else if (husband.getGroupID() == 0) {
                        // Neither has a group: a new ID from the millisecond clock.
                        familyID = System.currentTimeMillis();

                        //Add group to husband
                        newHusband.setGroupID(familyID);
                        //Add membership to husband
                        newHusband.addSingleFamilyMemberUid(String.valueOf(user.getUid()));
                        // The other husband gets the new group ID and the caller in his lists.
                        newHusband.addSingleFamilyName(STR_HUSBAND);
                        json = gson.toJson(newHusband);

                        refFireDatabase.child(STR_USERS).child(familyUID).child(STR_HUSBAND).setValue(json);

                        //add membership to both husbands
                        String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(familyUID, STR_HUSBAND));
                        // Both husbands get Members entries, the other first and then the caller.
                        refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(familyUID).setValue(jsonNewMemeber);

                        jsonNewMemeber = gson.toJson(new PersonFirebaseModel(user.getUid(), STR_HUSBAND));
                        refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(user.getUid()).setValue(jsonNewMemeber);

                    } else {
                        // Caller only: the other husband joins the caller's group.
                        familyID = husband.getGroupID();
                        //Add membership to husband
                        newHusband.setGroupID(familyID);
                        newHusband.addSingleFamilyMemberUid(String.valueOf(user.getUid()));
                        newHusband.addSingleFamilyName(STR_HUSBAND);
                        json = gson.toJson(newHusband);

                        // His record is rewritten with the caller's group ID and lists.
                        refFireDatabase.child(STR_USERS).child(familyUID).child(STR_HUSBAND).setValue(json);

                        //Add  membership to the group
                        String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(familyUID, STR_HUSBAND));
                        // Only his Members entry is needed, as the caller's group is unchanged.
                        refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(familyUID).setValue(jsonNewMemeber);
                    }
                } else if (dataSnapshot.hasChild(STR_KID)) {

                    // The other user is a kid, decoded into a plain Kid instance that hides the
                    // kid field; no partner check applies.
                    String json = dataSnapshot.child(STR_KID).getValue(String.class);
                    Kid kid = gson.fromJson(json, Kid.class);

                    // Kid only: the husband joins the kid's group as father, and the kid's group
                    // ID is unchanged.
                    if (kid.getGroupID() != 0 && husband.getGroupID() == 0) {
                        familyID = kid.getGroupID();

                        //Update kid
                        kid.setFatherUID(String.valueOf(user.getUid()));

                        // Serialises the kid with the caller set as its father.
                        String jsonKid = gson.toJson(kid);

                        // Stored under the kid's own id.
                        refFireDatabase.child(STR_USERS).child(String.valueOf(kid.getId())).child(STR_KID).setValue(jsonKid);

                        //add membership to the group
                        String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(user.getUid(), STR_HUSBAND));
                        // The husband's Members entry in the kid's group.
                        refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(user.getUid()).setValue(jsonNewMemeber);


                    } else if (kid.getGroupID() != 0 && husband.getGroupID() != 0) {

                        // Both grouped: groups are never merged for a child, so this is refused
                        // with a long toast.
                        Toast.makeText(activity.getApplicationContext(), getActivity().getResources().getString(R.string.toast_warning_child_has_group), Toast.LENGTH_LONG).show();
                        return 0;

                    } else if (husband.getGroupID() == 0) {
                        // Neither has a group: a new ID, stored on the kid along with the caller
                        // as father.
                        familyID = System.currentTimeMillis();

                        //Add group to kid
                        kid.setGroupID(familyID);
                        //Add membership to husband
                        kid.setFatherUID(user.getUid());
                        json = gson.toJson(kid);

                        // The kid's record is rewritten under familyUID.
                        refFireDatabase.child(STR_USERS).child(familyUID).child(STR_KID).setValue(json);

                        //add membership to kid and husband
                        String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(kid.getId(), kid.getName()));
                        // The kid's Members entry, keyed by familyUID and labelled with its name.
                        refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(String.valueOf(familyUID)).setValue(jsonNewMemeber);

                        jsonNewMemeber = gson.toJson(new PersonFirebaseModel(user.getUid(), STR_HUSBAND));
                        // The husband's Members entry in the new group.
                        refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(user.getUid()).setValue(jsonNewMemeber);

                    } else {
                        // Husband only: the kid joins his group with him as father.
                        familyID = husband.getGroupID();
                        //Add membership to husband
                        kid.setGroupID(familyID);
                        kid.setFatherUID(user.getUid());
                        json = gson.toJson(kid);

                        // Rewrites the kid's record with the husband's group ID.
                        refFireDatabase.child(STR_USERS).child(familyUID).child(STR_KID).setValue(json);

                        //Add  membership to the group
                        String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(kid.getId(), kid.getName()));
                        // Only the kid needs a Members entry here.
                        refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(kid.getId()).setValue(jsonNewMemeber);
                    }

                }

                // A snapshot with none of the three roles leaves familyID at 0 and shows no toast.
                break;

            // Wife case, mirroring the husband case with the labels swapped.
            case CHOICE_WIFE:

                // Duplicate check against the wife's local member list.
                for (RealmString relString : wife.getListFamilyMembersUID()) {
                    if (relString.getString().equals(familyUID)) {
                        Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.toast_newmember_alreadyadded), Toast.LENGTH_SHORT).show();
                        return 0;
                    }
                }

                // Linking to oneself is refused.
                if (user.getUid().equals(familyUID)) {
                    Toast.makeText(getActivity().getApplicationContext(), activity.getResources().getString(R.string.toast_newmember_addmyself), Toast.LENGTH_SHORT).show();
                    return 0;
                }

                // The other user is a husband, decoded into a local that hides the husband field.
                if (dataSnapshot.hasChild(STR_HUSBAND)) {

                    String json = dataSnapshot.child(STR_HUSBAND).getValue(String.class);
                    HusbandFirebaseModel husband = gson.fromJson(json, HusbandFirebaseModel.class);

                    // A wife who already lists a partner label is refused.
                    boolean isPartnerInGroup = userHasPartner();

                    if (isPartnerInGroup) {
                        Toast.makeText(getActivity().getApplicationContext(), activity.getResources().getString(R.string.is_partner), Toast.LENGTH_SHORT).show();
                        return 0;
                    }

                    // Husband only: the wife joins his group.
                    if (husband.getGroupID() != 0 && wife.getGroupID() == 0) {
                        familyID = husband.getGroupID();

                        //Update husband
                        husband.addSingleFamilyMemberUid(user.getUid());
                        // His lists gain the caller with the 'Wife' label.
                        husband.addSingleFamilyName(STR_WIFE);
                        json = gson.toJson(husband);

                        refFireDatabase.child(STR_USERS).child(familyUID).child(STR_HUSBAND).setValue(json);

                        //add new member to the group
                        String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(user.getUid(), STR_WIFE));
                        // The wife's Members entry in his group.
                        refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(user.getUid()).setValue(jsonNewMemeber);


                    } else if (husband.getGroupID() != 0 && wife.getGroupID() != 0) {
                        //compare who is bigger
                        if (wife.getListFamilyMembersUID().size() > husband.getListFamilyMembersUID().size()) {
                            // Both grouped, wife larger: the husband moves into the wife's group,
                            // and his old ID is kept first; a tie falls to the else branch.
                            String oldFamilyId = String.valueOf(husband.getGroupID());
                            familyID = wife.getGroupID();
                            husband.setGroupID(familyID);
                            husband.addSingleFamilyMemberUid(user.getUid());
                            husband.addSingleFamilyName(STR_WIFE);
                            // His record now carries the wife's group and the caller in its lists.
                            json = gson.toJson(husband);

                            refFireDatabase.child(STR_USERS).child(familyUID).child(STR_HUSBAND).setValue(json);

                            //Add membership to the group
                            String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(familyUID, STR_HUSBAND));
                            // The husband's Members entry in the wife's group.
                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(familyUID).setValue(jsonNewMemeber);

                            //remove membership and data from the group
                            refFireDatabase.child(STR_GROUPS).child(oldFamilyId).child(STR_MEMBERS).child(husband.getId()).removeValue();
                            // His old group's prizes and tasks are deleted; the wife's group keeps
                            // its items, so nothing is uploaded.
                            refFireDatabase.child(STR_GROUPS).child(oldFamilyId).child(STR_PRIZES).removeValue();
                            refFireDatabase.child(STR_GROUPS).child(oldFamilyId).child(STR_TASKS).removeValue();

                            //update user's and kid's family group
                            for (int i = 0; i < husband.getListFamilyMembersUID().size(); i++) {
                                // Final copy for the listener, as elsewhere.
                                final long finalFamilyID = familyID;
                                // Walks the husband's list so his kids follow him into the wife's
                                // group.
                                refFireDatabase.child(STR_USERS).child(husband.getSingleFamilyMemberUID(i)).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        if (dataSnapshot.hasChild(STR_KID)) {
                                            String jsonKid = dataSnapshot.child(STR_KID).getValue(String.class);
                                            KidFirebaseModel fireKid = gson.fromJson(jsonKid, KidFirebaseModel.class);

                                            // The kid's previous group ID, kept for the removal.
                                            String oldFamilyId = String.valueOf(fireKid.getGroupID());
                                            fireKid.setGroupID(finalFamilyID);
                                            jsonKid = gson.toJson(fireKid);
                                            //Update Kid
                                            refFireDatabase.child(STR_USERS).child(String.valueOf(fireKid.getId())).child(STR_KID).setValue(jsonKid);
                                            // Kid's new Members entry, labelled with its name.
                                            String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(fireKid.getId(), fireKid.getName()));
                                            //Update groups
                                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(finalFamilyID)).child(STR_MEMBERS).child(String.valueOf(fireKid.getId())).setValue(jsonNewMemeber);
                                            // Drops the kid from the old group.
                                            refFireDatabase.child(STR_GROUPS).child(oldFamilyId).child(STR_MEMBERS).child(fireKid.getId()).removeValue();

                                        }
                                    }

                                    // Ignored on cancellation.
                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                            }


                        } else {

                            // Tie or husband larger: the wife moves into his group; his groupID
                            // already equals the result, so it is not set.
                            familyID = husband.getGroupID();

                            husband.addSingleFamilyMemberUid(user.getUid());
                            husband.addSingleFamilyName(STR_WIFE);
                            json = gson.toJson(husband);

                            // Rewrites the husband's record with the caller added to his lists.
                            refFireDatabase.child(STR_USERS).child(familyUID).child(STR_HUSBAND).setValue(json);

                            //Add membership to the group
                            String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(user.getUid(), STR_WIFE));
                            // The wife's Members entry in his group.
                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(user.getUid()).setValue(jsonNewMemeber);

                            //remove membership and data from the group
                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(wife.getGroupID())).child(STR_MEMBERS).child(wife.getId()).removeValue();
                            // Her old group comes from the wife field, which still holds the
                            // previous ID because addNewMember replaces it only after this
                            // returns.
                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(wife.getGroupID())).child(STR_PRIZES).removeValue();
                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(wife.getGroupID())).child(STR_TASKS).removeValue();

                            // The wife's local items are uploaded into the group she joined.
                            uploadPrizesAndTasksToFirebase(familyID);

                            //update user's and kid's family group
                            for (int i = 0; i < wife.getListFamilyMembersUID().size(); i++) {
                                final long finalFamilyID = familyID;
                                // Walks the wife's list so her kids follow her.
                                refFireDatabase.child(STR_USERS).child(wife.getSingleFamilyMemberUID(i)).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        if (dataSnapshot.hasChild(STR_KID)) {
                                            String jsonKid = dataSnapshot.child(STR_KID).getValue(String.class);
                                            KidFirebaseModel fireKid = gson.fromJson(jsonKid, KidFirebaseModel.class);

                                            // The kid's previous group ID, kept for the removal
                                            // below.
                                            String oldFamilyId = String.valueOf(fireKid.getGroupID());
                                            fireKid.setGroupID(finalFamilyID);
                                            jsonKid = gson.toJson(fireKid);
                                            //update user's family
                                            refFireDatabase.child(STR_USERS).child(String.valueOf(fireKid.getId())).child(STR_KID).setValue(jsonKid);
                                            String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(fireKid.getId(), fireKid.getName()));
                                            // update groups
                                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(finalFamilyID)).child(STR_MEMBERS).child(String.valueOf(fireKid.getId())).setValue(jsonNewMemeber);
                                            // Removes the kid from the wife's old group.
                                            refFireDatabase.child(STR_GROUPS).child(oldFamilyId).child(STR_MEMBERS).child(fireKid.getId()).removeValue();

                                        }
                                    }

                                    // Cancelled reads are ignored.
                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                            }

                        }

                    } else if (wife.getGroupID() == 0) {
                        // Neither grouped: a new ID from the millisecond clock is stored on the
                        // husband.
                        familyID = System.currentTimeMillis();

                        //Add group to husband
                        husband.setGroupID(familyID);
                        //Add membership to husband
                        husband.addSingleFamilyMemberUid(user.getUid());
                        // The husband's lists gain the caller with the 'Wife' label.
                        husband.addSingleFamilyName( STR_WIFE);
                        json = gson.toJson(husband);

                        refFireDatabase.child(STR_USERS).child(familyUID).child(STR_HUSBAND).setValue(json);

                        //add membership to husband and wife
                        String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(familyUID, STR_HUSBAND));
                        // Husband's Members entry in the new group.
                        refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(familyUID).setValue(jsonNewMemeber);

                        jsonNewMemeber = gson.toJson(new PersonFirebaseModel(user.getUid(), STR_WIFE));
                        // Wife's Members entry; her own groupID is stored later by addNewMember.
                        refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(user.getUid()).setValue(jsonNewMemeber);

                    } else {
                        // Wife only: the husband joins her group.
                        familyID = wife.getGroupID();
                        //Add membership to husband
                        husband.setGroupID(familyID);
                        husband.addSingleFamilyMemberUid(user.getUid());
                        husband.addSingleFamilyName(STR_WIFE);
                        // His record now has her group ID and the caller in its lists.
                        json = gson.toJson(husband);

                        refFireDatabase.child(STR_USERS).child(familyUID).child(STR_HUSBAND).setValue(json);

                        //Add  membership to the group
                        String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(familyUID, STR_HUSBAND));
                        // Only his Members entry is needed, since the wife's group is unchanged.
                        refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(familyUID).setValue(jsonNewMemeber);
                    }
                } else if (dataSnapshot.hasChild(STR_WIFE)) {

                    // The other user is a wife, decoded as newWife so the wife field stays the
                    // caller's record.
                    String json = dataSnapshot.child(STR_WIFE).getValue(String.class);
                    WifeFirebaseModel newWife = gson.fromJson(json, WifeFirebaseModel.class);

                    // Same partner refusal as above.
                    boolean isPartnerInGroup = userHasPartner();

                    if (isPartnerInGroup) {
                        Toast.makeText(getActivity().getApplicationContext(), activity.getResources().getString(R.string.is_partner), Toast.LENGTH_SHORT).show();
                        return 0;
                    }

                    // Other wife only: the caller joins her group.
                    if (newWife.getGroupID() != 0 && wife.getGroupID() == 0) {
                        familyID = newWife.getGroupID();

                        //Update wife
                        newWife.addSingleFamilyMemberUid(user.getUid());
                        // The other wife's lists gain the caller with the 'Wife' label.
                        newWife.addSingleFamilyName(STR_WIFE);
                        json = gson.toJson(newWife);

                        refFireDatabase.child(STR_USERS).child(familyUID).child(STR_WIFE).setValue(json);

                        //add new member to the group
                        String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(user.getUid(), STR_WIFE));
                        // Caller's Members entry in her group.
                        refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(user.getUid()).setValue(jsonNewMemeber);


                    } else if (newWife.getGroupID() != 0 && wife.getGroupID() != 0) {
                        //compare who is bigger
                        if (wife.getListFamilyMembersUID().size() > newWife.getListFamilyMembersUID().size()) {
                            // Both grouped, caller larger: the other wife moves into the caller's
                            // group; a tie goes to the else branch.
                            String oldFamilyId = String.valueOf(newWife.getGroupID());
                            familyID = wife.getGroupID();
                            newWife.setGroupID(familyID);
                            newWife.addSingleFamilyMemberUid(user.getUid());
                            newWife.addSingleFamilyName(STR_WIFE);
                            // Her record now carries the caller's group ID and lists the caller.
                            json = gson.toJson(newWife);

                            refFireDatabase.child(STR_USERS).child(familyUID).child(STR_WIFE).setValue(json);

                            //Add membership to the group
                            String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(familyUID, STR_WIFE));
                            // Her Members entry in the caller's group.
                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(familyUID).setValue(jsonNewMemeber);

                            //remove membership and data from the group
                            refFireDatabase.child(STR_GROUPS).child(oldFamilyId).child(STR_MEMBERS).child(newWife.getId()).removeValue();
                            // Her old group's prizes and tasks are deleted; the caller's items
                            // stay where they are.
                            refFireDatabase.child(STR_GROUPS).child(oldFamilyId).child(STR_PRIZES).removeValue();
                            refFireDatabase.child(STR_GROUPS).child(oldFamilyId).child(STR_TASKS).removeValue();

                            //update user's and kid's family group
                            for (int i = 0; i < newWife.getListFamilyMembersUID().size(); i++) {
                                // Final copy for the listener.
                                final long finalFamilyID = familyID;
                                // Walks the other wife's list so her kids follow her.
                                refFireDatabase.child(STR_USERS).child(newWife.getSingleFamilyMemberUID(i)).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        if (dataSnapshot.hasChild(STR_KID)) {
                                            String jsonKid = dataSnapshot.child(STR_KID).getValue(String.class);
                                            KidFirebaseModel fireKid = gson.fromJson(jsonKid, KidFirebaseModel.class);

                                            // The kid's previous group ID.
                                            String oldFamilyId = String.valueOf(fireKid.getGroupID());
                                            fireKid.setGroupID(finalFamilyID);
                                            jsonKid = gson.toJson(fireKid);
                                            //update user's family
                                            refFireDatabase.child(STR_USERS).child(String.valueOf(fireKid.getId())).child(STR_KID).setValue(jsonKid);
                                            String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(fireKid.getId(), fireKid.getName()));
                                            // update groups
                                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(finalFamilyID)).child(STR_MEMBERS).child(String.valueOf(fireKid.getId())).setValue(jsonNewMemeber);
                                            // Removes the kid from the other wife's old group.
                                            refFireDatabase.child(STR_GROUPS).child(oldFamilyId).child(STR_MEMBERS).child(fireKid.getId()).removeValue();

                                        }
                                    }

                                    // Ignored on cancellation.
                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                            }


                        } else {

                            // Tie or other wife larger: the caller moves, so 2 members against 2
                            // sends the caller into the other wife's group.
                            familyID = newWife.getGroupID();

                            newWife.addSingleFamilyMemberUid(user.getUid());
                            newWife.addSingleFamilyName(STR_WIFE);
                            json = gson.toJson(newWife);

                            // The other wife's record gains the caller but keeps its group ID.
                            refFireDatabase.child(STR_USERS).child(familyUID).child(STR_WIFE).setValue(json);

                            //Add membership to the group
                            String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(user.getUid(), STR_WIFE));
                            // Caller's Members entry in the group she joins.
                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(user.getUid()).setValue(jsonNewMemeber);

                            //remove membership and data from the group
                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(wife.getGroupID())).child(STR_MEMBERS).child(wife.getId()).removeValue();
                            // The caller's old group is read from the wife field; its prizes and
                            // tasks are deleted before her items are re-uploaded.
                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(wife.getGroupID())).child(STR_PRIZES).removeValue();
                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(wife.getGroupID())).child(STR_TASKS).removeValue();

                            // The caller's local prizes and tasks go into the joined group.
                            uploadPrizesAndTasksToFirebase(familyID);

                            //update user's and kid's family group
                            for (int i = 0; i < wife.getListFamilyMembersUID().size(); i++) {
                                final long finalFamilyID = familyID;
                                // The caller's kids follow her into the new group.
                                refFireDatabase.child(STR_USERS).child(wife.getSingleFamilyMemberUID(i)).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        if (dataSnapshot.hasChild(STR_KID)) {
                                            String jsonKid = dataSnapshot.child(STR_KID).getValue(String.class);
                                            KidFirebaseModel fireKid = gson.fromJson(jsonKid, KidFirebaseModel.class);

                                            // The kid's old group ID, kept for the removal.
                                            String oldFamilyId = String.valueOf(fireKid.getGroupID());
                                            fireKid.setGroupID(finalFamilyID);
                                            jsonKid = gson.toJson(fireKid);
                                            //update user's family
                                            refFireDatabase.child(STR_USERS).child(String.valueOf(fireKid.getId())).child(STR_KID).setValue(jsonKid);
                                            String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(fireKid.getId(), fireKid.getName()));
                                            // update groups
                                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(finalFamilyID)).child(STR_MEMBERS).child(String.valueOf(fireKid.getId())).setValue(jsonNewMemeber);
                                            // Drops the kid from the group the caller left.
                                            refFireDatabase.child(STR_GROUPS).child(oldFamilyId).child(STR_MEMBERS).child(fireKid.getId()).removeValue();

                                        }
                                    }

                                    // Cancelled reads are ignored.
                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                            }
                        }

                    } else if (wife.getGroupID() == 0) {
                        // Neither grouped: a new ID from the millisecond clock.
                        familyID = System.currentTimeMillis();

                        //Add group to wife
                        newWife.setGroupID(familyID);
                        //Add membership to wife
                        newWife.addSingleFamilyMemberUid(user.getUid());
                        // The other wife gets the new ID and lists the caller.
                        newWife.addSingleFamilyName(STR_WIFE);
                        json = gson.toJson(newWife);

                        refFireDatabase.child(STR_USERS).child(familyUID).child(STR_WIFE).setValue(json);

                        //add membership to both wives
                        String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(familyUID, STR_WIFE));
                        // Both wives get Members entries, the other first and then the caller.
                        refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(familyUID).setValue(jsonNewMemeber);

                        jsonNewMemeber = gson.toJson(new PersonFirebaseModel(user.getUid(), STR_WIFE));
                        refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(user.getUid()).setValue(jsonNewMemeber);

                    } else {
                        // Caller only: the other wife joins the caller's group.
                        familyID = wife.getGroupID();
                        //Add membership to wife
                        newWife.setGroupID(familyID);
                        newWife.addSingleFamilyMemberUid(user.getUid());
                        newWife.addSingleFamilyName(STR_WIFE);
                        json = gson.toJson(newWife);

                        // Her record is rewritten with the caller's group ID.
                        refFireDatabase.child(STR_USERS).child(familyUID).child(STR_WIFE).setValue(json);

                        //Add  membership to the group
                        String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(familyUID, STR_WIFE));
                        // Only her Members entry is new.
                        refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(familyUID).setValue(jsonNewMemeber);
                    }
                } else if (dataSnapshot.hasChild(STR_KID)) {

                    // The other user is a kid, decoded into a plain Kid instance; no partner check
                    // applies.
                    String json = dataSnapshot.child(STR_KID).getValue(String.class);
                    Kid kid = gson.fromJson(json, Kid.class);

                    // Kid only: the wife joins the kid's group as mother.
                    if (kid.getGroupID() != 0 && wife.getGroupID() == 0) {
                        familyID = kid.getGroupID();

                        //Update kid
                        kid.setMotherUID(String.valueOf(user.getUid()));

                        // Serialises the kid with the caller as mother.
                        String jsonKid = gson.toJson(kid);

                        // Stored under the kid's own id.
                        refFireDatabase.child(STR_USERS).child(String.valueOf(kid.getId())).child(STR_KID).setValue(jsonKid);

                        //add membership to the group
                        String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(user.getUid(), STR_WIFE));
                        // Wife's Members entry in the kid's group.
                        refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(user.getUid()).setValue(jsonNewMemeber);


                    } else if (kid.getGroupID() != 0 && wife.getGroupID() != 0) {

                        // Both grouped: refused, as for a husband.
                        Toast.makeText(activity.getApplicationContext(), getActivity().getResources().getString(R.string.toast_warning_child_has_group), Toast.LENGTH_LONG).show();
                        return 0;

                    } else if (wife.getGroupID() == 0) {
                        // Neither grouped: a new ID stored on the kid with the caller as mother.
                        familyID = System.currentTimeMillis();

                        //Add group to kid
                        kid.setGroupID(familyID);
                        //Add membership to wife
                        kid.setMotherUID(user.getUid());
                        json = gson.toJson(kid);

                        // The kid's record is rewritten under familyUID.
                        refFireDatabase.child(STR_USERS).child(familyUID).child(STR_KID).setValue(json);

                        //add membership to kid and wife
                        String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(kid.getId(), kid.getName()));
                        // The kid's Members entry, keyed by its own id.
                        refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(String.valueOf(kid.getId())).setValue(jsonNewMemeber);

                        jsonNewMemeber = gson.toJson(new PersonFirebaseModel(user.getUid(), STR_WIFE));
                        // The wife's Members entry in the new group.
                        refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(user.getUid()).setValue(jsonNewMemeber);

                    } else {
                        // Wife only: the kid joins her group with her as mother.
                        familyID = wife.getGroupID();
                        //Add membership to wife
                        kid.setGroupID(familyID);
                        kid.setMotherUID(user.getUid());
                        json = gson.toJson(kid);

                        // Rewrites the kid with her group ID.
                        refFireDatabase.child(STR_USERS).child(familyUID).child(STR_KID).setValue(json);

                        //Add  membership to the group
                        String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(kid.getId(), kid.getName()));
                        // Only the kid's Members entry is added.
                        refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(kid.getId()).setValue(jsonNewMemeber);
                    }

                }


                // A snapshot with none of the three roles leaves familyID at 0 with no toast.
                break;

            // Kid case: the caller is a child adding a parent, and a child's group always wins
            // when both sides have one.
            case CHOICE_KID:

                // A Kid record has no member list, so duplicates are detected by its parent UIDs;
                // a match with either parent leads to the already-added toast at the end.
                if (!familyUID.equals(kid.getFatherUID()) && !familyUID.equals(kid.getMotherUID())) {

                    // Linking to oneself is refused.
                    if (user.getUid().equals(familyUID)) {
                        Toast.makeText(getActivity().getApplicationContext(), activity.getResources().getString(R.string.toast_newmember_addmyself), Toast.LENGTH_SHORT).show();
                        return 0;
                    }

                    // Only Husband and Wife nodes are handled; another Kid leaves familyID at 0
                    // with no toast.
                    if (dataSnapshot.hasChild(STR_HUSBAND)) {

                        String json = dataSnapshot.child(STR_HUSBAND).getValue(String.class);
                        HusbandFirebaseModel husband = gson.fromJson(json, HusbandFirebaseModel.class);

                        // husband has group and kid doesn't
                        if (husband.getGroupID() != 0 && kid.getGroupID() == 0) {
                            // Husband only: the kid joins his group.
                            familyID = husband.getGroupID();

                            // add kid to husband
                            husband.addSingleFamilyMemberUid(String.valueOf(kid.getId()));
                            // The husband's label for the kid is its name.
                            husband.addSingleFamilyName(kid.getName());
                            json = gson.toJson(husband);

                            // store the husband with the kid in his list
                            refFireDatabase.child(STR_USERS).child(familyUID).child(STR_HUSBAND).setValue(json);

                            //add membership to the group
                            String jsonNewMemer = gson.toJson(new PersonFirebaseModel(kid.getId(), kid.getName()));
                            // Keyed by the caller's UID, which equals the kid's id because the kid
                            // field was loaded by that UID.
                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(user.getUid()).setValue(jsonNewMemer);


                        } else if (husband.getGroupID() != 0 && kid.getGroupID() != 0) {
                            // Both grouped: the husband moves into the kid's group, with no
                            // refusal unlike the parent side.
                            familyID = kid.getGroupID();
                            //Add membership to husband
                            husband.setGroupID(familyID);
                            // The caller's UID, which is the kid's id, is appended with the kid's
                            // name as label.
                            husband.addSingleFamilyMemberUid(user.getUid());
                            husband.addSingleFamilyName(kid.getName());
                            json = gson.toJson(husband);

                            refFireDatabase.child(STR_USERS).child(familyUID).child(STR_HUSBAND).setValue(json);

                            //Add membership to the group
                            String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(familyUID, STR_HUSBAND));
                            // The husband's Members entry in the kid's group.
                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(String.valueOf(familyUID)).setValue(jsonNewMemeber);

                            //update user's and kid's family group
                            for (int i = 0; i < husband.getListFamilyMembersUID().size(); i++) {
                                // Walks the husband's list, which now includes the caller, so each
                                // of his kids is moved to the kid's group; only the new Members
                                // entry is written for each.
                                final long finalFamilyID = familyID;
                                refFireDatabase.child(STR_USERS).child(husband.getSingleFamilyMemberUID(i)).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        if (dataSnapshot.hasChild(STR_KID)) {
                                            String jsonKid = dataSnapshot.child(STR_KID).getValue(String.class);
                                            KidFirebaseModel fireKid = gson.fromJson(jsonKid, KidFirebaseModel.class);

                                            // No old group ID is kept in this loop.
                                            fireKid.setGroupID(finalFamilyID);
                                            jsonKid = gson.toJson(fireKid);

                                            //update user's family
                                            refFireDatabase.child(STR_USERS).child(String.valueOf(fireKid.getId())).child(STR_KID).setValue(jsonKid);
                                            // Kid's Members entry, labelled with its name.
                                            String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(fireKid.getId(), fireKid.getName()));

                                            // update groups
                                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(finalFamilyID)).child(STR_MEMBERS).child(String.valueOf(fireKid.getId())).setValue(jsonNewMemeber);

                                        }
                                    }

                                    // Ignored on cancellation.
                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                            }


                        } else if (kid.getGroupID() == 0) {
                            // Neither grouped: a new ID from the millisecond clock, stored on the
                            // husband; the kid's own groupID is stored later by addNewMember.
                            familyID = System.currentTimeMillis();

                            //Add group to husband
                            husband.setGroupID(familyID);
                            //Add membership to husband
                            husband.addSingleFamilyMemberUid(String.valueOf(kid.getId()));
                            // The husband lists the kid by name.
                            husband.addSingleFamilyName(kid.getName());
                            json = gson.toJson(husband);

                            refFireDatabase.child(STR_USERS).child(familyUID).child(STR_HUSBAND).setValue(json);

                            //add membership to husband and kid
                            String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(familyUID, STR_HUSBAND));
                            // Husband's Members entry in the new group.
                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(String.valueOf(familyUID)).setValue(jsonNewMemeber);

                            jsonNewMemeber = gson.toJson(new PersonFirebaseModel(kid.getId(), kid.getName()));
                            // Kid's Members entry in the new group.
                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(String.valueOf(kid.getId())).setValue(jsonNewMemeber);

                        } else {
                            // Kid only: the husband joins the kid's group.
                            familyID = kid.getGroupID();
                            //Add membership to husband
                            husband.setGroupID(familyID);
                            husband.addSingleFamilyMemberUid(String.valueOf(kid.getId()));
                            husband.addSingleFamilyName(kid.getName());
                            json = gson.toJson(husband);

                            // Rewrites the husband with the kid's group ID and the kid in his
                            // lists.
                            refFireDatabase.child(STR_USERS).child(familyUID).child(STR_HUSBAND).setValue(json);

                            //Add  membership to the group
                            String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(familyUID, STR_HUSBAND));
                            // Only the husband's Members entry is new.
                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(String.valueOf(familyUID)).setValue(jsonNewMemeber);
                        }
                    } else if (dataSnapshot.hasChild(STR_WIFE)) {

                        // The other user is a wife, decoded into a local record; the same four
                        // cases as for a husband.
                        String json = dataSnapshot.child(STR_WIFE).getValue(String.class);
                        WifeFirebaseModel wife = gson.fromJson(json, WifeFirebaseModel.class);

                        // wife has group and kid doesn't
                        if (wife.getGroupID() != 0 && kid.getGroupID() == 0) {
                            // Wife only: the kid joins her group.
                            familyID = wife.getGroupID();

                            // add kid to wife
                            wife.addSingleFamilyMemberUid(String.valueOf(kid.getId()));
                            // The wife lists the kid by name.
                            wife.addSingleFamilyName(kid.getName());
                            json = gson.toJson(wife);

                            // store the wife with the kid in her list
                            refFireDatabase.child(STR_USERS).child(familyUID).child(STR_WIFE).setValue(json);

                            //add membership to the group
                            String jsonNewMemer = gson.toJson(new PersonFirebaseModel(kid.getId(), kid.getName()));
                            // Keyed by the caller's UID, the kid's own id.
                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(user.getUid()).setValue(jsonNewMemer);


                        } else if (wife.getGroupID() != 0 && kid.getGroupID() != 0) {
                            // Both grouped: the wife moves into the kid's group.
                            familyID = kid.getGroupID();
                            //Add membership to wife
                            wife.setGroupID(familyID);
                            wife.addSingleFamilyMemberUid(String.valueOf(kid.getId()));
                            wife.addSingleFamilyName(kid.getName());
                            // Her record now carries the kid's group and the kid in her lists.
                            json = gson.toJson(wife);

                            refFireDatabase.child(STR_USERS).child(familyUID).child(STR_WIFE).setValue(json);

                            //add membership to the group
                            String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(familyUID, STR_WIFE));
                            // Her Members entry in the kid's group.
                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(String.valueOf(familyUID)).setValue(jsonNewMemeber);

                            //update user's and kid's family group
                            for (int i = 0; i < wife.getListFamilyMembersUID().size(); i++) {
                                final long finalFamilyID = familyID;
                                // Walks the wife's list, now including the caller, moving each of
                                // her kids into the kid's group.
                                refFireDatabase.child(STR_USERS).child(wife.getSingleFamilyMemberUID(i)).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        if (dataSnapshot.hasChild(STR_KID)) {
                                            String jsonKid = dataSnapshot.child(STR_KID).getValue(String.class);
                                            KidFirebaseModel fireKid = gson.fromJson(jsonKid, KidFirebaseModel.class);

                                            // Overwrites the kid's group ID; the previous one is
                                            // not kept.
                                            fireKid.setGroupID(finalFamilyID);
                                            jsonKid = gson.toJson(fireKid);

                                            //update user's family
                                            refFireDatabase.child(STR_USERS).child(String.valueOf(fireKid.getId())).child(STR_KID).setValue(jsonKid);
                                            String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(fireKid.getId(), fireKid.getName()));

                                            // update groups
                                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(finalFamilyID)).child(STR_MEMBERS).child(String.valueOf(fireKid.getId())).setValue(jsonNewMemeber);

                                        }
                                    }

                                    // Ignored on cancellation.
                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                            }

                        } else if (kid.getGroupID() == 0) {
                            // Neither grouped: a new ID stored on the wife.
                            familyID = System.currentTimeMillis();

                            //Add group to wife
                            wife.setGroupID(familyID);
                            //Add membership to wife
                            wife.addSingleFamilyMemberUid(String.valueOf(kid.getId()));
                            wife.addSingleFamilyName(kid.getName());
                            json = gson.toJson(wife);

                            refFireDatabase.child(STR_USERS).child(familyUID).child(STR_WIFE).setValue(json);

                            //add membership to wife and kid
                            String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(familyUID, STR_WIFE));
                            // Wife's Members entry in the new group.
                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(String.valueOf(familyUID)).setValue(jsonNewMemeber);

                            jsonNewMemeber = gson.toJson(new PersonFirebaseModel(kid.getId(), kid.getName()));
                            // Kid's Members entry in the new group.
                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(kid.getId()).setValue(jsonNewMemeber);

                        } else {
                            // Kid only: the wife joins the kid's group.
                            familyID = kid.getGroupID();
                            //Add membership to wife
                            wife.setGroupID(familyID);
                            wife.addSingleFamilyMemberUid(String.valueOf(kid.getId()));
                            wife.addSingleFamilyName(kid.getName());
                            json = gson.toJson(wife);

                            refFireDatabase.child(STR_USERS).child(familyUID).child(STR_WIFE).setValue(json);

                            //Add  membership to the group
                            String jsonNewMemeber = gson.toJson(new PersonFirebaseModel(familyUID, STR_WIFE));
                            // Only her Members entry is new.
                            refFireDatabase.child(STR_GROUPS).child(String.valueOf(familyID)).child(STR_MEMBERS).child(String.valueOf(familyUID)).setValue(jsonNewMemeber);
                        }
                    }
                } else {
                    // familyUID is already this kid's father or mother.
                    Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.toast_newmember_alreadyadded), Toast.LENGTH_SHORT).show();
                    return 0;
                }

                break;
        }

        // The chosen group ID, or 0 when no branch assigned one.
        return familyID;
    }

    /**
     * Reports whether the caller's local name list already holds a partner label, compared
     * ignoring case so both the lower-case labels from addNewMember and capitalised ones match.
     * Example: ['Anna', 'wife'] gives true and ['Anna'] gives false. It reads the role field
     * loaded by addNewMember, so it must run after that load.
     */
    public boolean userHasPartner() {

        if (choice.equals(CHOICE_HUSBAND)) {

            for (RealmString relString : husband.getListFamilyName()) {
                // Both labels count, so a husband-husband link blocks a later wife as well as
                // another husband.
                if (relString.getString().toLowerCase().equals(STR_HUSBAND.toLowerCase()) || relString.getString().toLowerCase().equals(STR_WIFE.toLowerCase())) {
                    return true;
                }
            }
            return false;


        } else if (choice.equals(CHOICE_WIFE)) {
            // The same scan over the wife's name list.
            for (RealmString relString : wife.getListFamilyName()) {
                if (relString.getString().toLowerCase().equals(STR_HUSBAND.toLowerCase()) || relString.getString().toLowerCase().equals(STR_WIFE.toLowerCase())) {
                    return true;
                }
            }
            return false;
        }
        // Any other choice counts as having a partner; configFamilyGroup calls this only for
        // husbands and wives.
        return true;
    }


}
