/*
 * Shows one family member's task list from a local Realm store in a RecyclerView and keeps the
 * family's shared task node in Firebase Realtime Database in step with local changes. onCreateView
 * opens the realm, takes the group id from the Husband, Wife or Kid record matching the signed-in
 * user, and binds an adapter; a change listener rebinds it whenever that person's tasks change.
 * setAdapter passes this fragment to each adapter, and the public row actions (taskDone,
 * taskCancle, taskConfirmation, deleteDialog) each change Realm in a transaction and then write or
 * remove the task's JSON under Groups/familyID/tasks/taskId. taskConfirmation also adds the task's
 * coins to the assignee's user node. The realm and familyID set in onCreateView must exist before
 * any of these run, and onDestroyView releases the realm.
 */
package com.bravilin.wifecoins.TaskList.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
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
import com.bravilin.wifecoins.TaskList.dialogs.DialogAddTask;
import com.bravilin.wifecoins.TaskList.dialogs.DialogEditTask;
import com.bravilin.wifecoins.adapters.TaskRealmAdapter;
import com.bravilin.wifecoins.models.Realm.Husband;
import com.bravilin.wifecoins.models.Realm.Kid;
import com.bravilin.wifecoins.models.Realm.Task;
import com.bravilin.wifecoins.models.Realm.Wife;
import com.bravilin.wifecoins.models.firebase.HusbandFirebaseModel;
import com.bravilin.wifecoins.models.firebase.KidFirebaseModel;
import com.bravilin.wifecoins.models.firebase.TaskFirebaseModel;
import com.bravilin.wifecoins.models.firebase.WifeFirebaseModel;

import io.realm.OrderedCollectionChangeSet;
import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

public class FragmentTask extends Fragment {


    /**
     * Replaced with a new dialog on every editDialog call.
     */
    DialogEditTask mDialogEditTask;
    /**
     * Live, sorted result of personTask's tasks; its change listener keeps the list current and is
     * removed in onDestroyView before the realm closes.
     */
    RealmResults<Task> resTaskListener;

    /**
     * Query chosen once in onCreateView for the first binding; the change listener builds its own
     * local queries instead.
     */
    private RealmQuery<Task> queryTask;
    private Realm realm;
    private long id;
    /**
     * Role code from the arguments ("0", "1" or "2"), which picks the Realm model class that holds
     * the signed-in user's record.
     */
    private String choice;
    /**
     * Uid of the member whose tasks are listed; compared with the signed-in uid to choose the
     * empty-list query.
     */
    private String personTask;
    private FirebaseUser user;
    /**
     * Group id as a string, used as the key under Groups; stays null if choice matches none of the
     * three codes.
     */
    private String familyID;
    private DatabaseReference refFireDatabase;
    private FirebaseDatabase mfireDatabase;
    private Gson gson;


    private final static String TAG = FragmentTask.class.getSimpleName();

    private static final String STR_HUSBAND = "Husband";
    private static final String STR_WIFE = "Wife";
    private static final String STR_KID = "Kid";
    private static final String STR_USERS = "Users";
    private static final String STR_GROUPS = "Groups";
    /**
     * Role codes carried in the "choice" argument; CHOICE_HUSBAND is also reused in
     * taskConfirmation as a marker meaning no coins are credited.
     */
    private static final String CHOICE_HUSBAND = "0";
    private static final String CHOICE_WIFE = "1";
    private static final String CHOICE_KID = "2";


    /**
     * Stores both values under the keys that onCreateView and getChoiceForAdapter read back.
     */
    public static FragmentTask newInstance(String nameTask, String choice) {

        Bundle args = new Bundle();
        args.putString("nameTask", nameTask);
        args.putString("choice", choice);

        FragmentTask fragment = new FragmentTask();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.list_task, container, false);
        // Opened here and closed in onDestroyView, so every method that touches realm must run
        // while the view exists.
        realm = Realm.getInstance(ChooseRoleActivity.configRealm);
        mfireDatabase = FirebaseDatabase.getInstance();

        refFireDatabase = mfireDatabase.getReference();
        user = FirebaseAuth.getInstance().getCurrentUser();

        Bundle args = getArguments();
        personTask = args.getString("nameTask");
        choice = args.getString("choice");
        gson = new Gson();

        // Each branch looks up the signed-in user's record by uid and takes the first match; a
        // matching record must exist, since get(0) on an empty result fails.
        switch (choice) {

            case CHOICE_HUSBAND:
                Husband husband = realm.where(Husband.class).equalTo("id", user.getUid()).findAll().get(0);
                familyID = String.valueOf(husband.getGroupID());
                break;

            case CHOICE_WIFE:
                Wife wife = realm.where(Wife.class).equalTo("id", user.getUid()).findAll().get(0);
                familyID = String.valueOf(wife.getGroupID());
                break;

            case CHOICE_KID:
                Kid kid = realm.where(Kid.class).equalTo("id", user.getUid()).findAll().get(0);
                familyID = String.valueOf(kid.getGroupID());
                break;

        }


        // check if the list of task is 0 and if person is current user or other
        // if current user so made query to 0 if other so query made to 1
        resTaskListener = realm.where(Task.class).equalTo("person", personTask).findAll().sort("done", Sort.DESCENDING);
        // On each change a new adapter is built from one of three queries; the size checks compare
        // against the passed result, not the initial one, so an emptied list switches to the
        // placeholder query.
        resTaskListener.addChangeListener(new OrderedRealmCollectionChangeListener<RealmResults<Task>>() {
            @Override
            public void onChange(@NonNull RealmResults<Task> resTasks, @Nullable OrderedCollectionChangeSet changeSet) {
                if (resTasks.size() == 0 && user.getUid().equals(personTask)) {
                    RealmQuery<Task> queryTask = realm.where(Task.class).equalTo("id", 0);
                    setAdapter(queryTask, v);
                } else if (resTasks.size() == 0 && !user.getUid().equals(personTask)) {
                    RealmQuery<Task> queryTask = realm.where(Task.class).equalTo("id", 1);
                    setAdapter(queryTask, v);
                } else if (resTasks.size() > 0) {
                    RealmQuery<Task> queryTask = realm.where(Task.class).equalTo("person", personTask);
                    setAdapter(queryTask, v);
                }
            }
        });


        // The same three-way choice is applied once at creation so the view has an adapter right
        // away; the else branch covers a non-empty list, e.g. the signed-in user viewing their own
        // empty list gets the id 0 query.
        if (user.getUid().equals(personTask) && resTaskListener.size() == 0) {
            queryTask = realm.where(Task.class).equalTo("id", 0);
        } else if (!user.getUid().equals(personTask) && resTaskListener.size() == 0) {
            queryTask = realm.where(Task.class).equalTo("id", 1);
        } else {
            queryTask = realm.where(Task.class).equalTo("person", personTask);
        }

        setAdapter(queryTask, v);
        return v;

    }

    /**
     * Undoes onCreateView: the change listener goes first, as it uses the realm.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        resTaskListener.removeAllChangeListeners();
        realm.close();
    }


    /**
     * Sets done back to false on the task found by id, then republishes that task's full JSON
     * under the group's tasks node, overwriting the previous value.
     */
    public void taskCancle(View view, final long id) {

        View viewTaskCancle = (View) view.getParent();
        final TextView tvTaskCancle = viewTaskCancle.findViewById(R.id.task_title);
        String textPartTask = tvTaskCancle.getText().toString();
        final Task taskCancle = realm.where(Task.class)
                .equalTo("id", id)
                .findAll()
                .get(0);

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                taskCancle.setDone(false);
                realm.copyToRealmOrUpdate(taskCancle);
            }
        });

        // Built after the transaction, so isDone already reads false here.
        TaskFirebaseModel fireTask = new TaskFirebaseModel(taskCancle.getId(), taskCancle.getTitle(),
                taskCancle.getCoins(), taskCancle.isDone(), taskCancle.getPerson(), taskCancle.getCreator(), taskCancle.getDate());
        String jsonTask = gson.toJson(fireTask);
        refFireDatabase.child(STR_GROUPS).child(familyID).child("tasks").child(String.valueOf(taskCancle.getId())).setValue(jsonTask);


    }


    /**
     * Returns the same role code held in the choice field, read again from the arguments.
     */
    public String getChoiceForAdapter(View view) {
        return getArguments().getString("choice");
    }

    /**
     * Null until onCreateView has run.
     */
    public FirebaseUser getUser() {

        return user;
    }


    /**
     * Mirror of taskCancle: marks the task done in Realm, writes its JSON to the group node and
     * shows a toast.
     */
    public void taskDone(View view, final long id) {

        View viewTaskDone = (View) view.getParent();
        TextView tvTaskDone = viewTaskDone.findViewById(R.id.task_title);
        String textPartTask = tvTaskDone.getText().toString();

        final Task taskDone = realm.where(Task.class)
                .equalTo("id", id)
                .findAll()
                .get(0);

        realm.executeTransaction(
                new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {

                        taskDone.setDone(true);
                        realm.copyToRealmOrUpdate(taskDone);
                    }
                }
        ); //end transaction
        // Built after the transaction so the published JSON carries done set to true.
        TaskFirebaseModel fireTask = new TaskFirebaseModel(taskDone.getId(), taskDone.getTitle(),
                taskDone.getCoins(), taskDone.isDone(), taskDone.getPerson(), taskDone.getCreator(), taskDone.getDate());
        String jsonTask = gson.toJson(fireTask);


        refFireDatabase.child(STR_GROUPS).child(familyID).child("tasks").child(String.valueOf(taskDone.getId())).setValue(jsonTask);

        Toast.makeText(getContext(), getResources().getString(R.string.toast_fragmentask_taskdone), Toast.LENGTH_SHORT).show();
    }


    /**
     * Removes a task from Firebase and Realm, then credits its coins to the assignee if the
     * caller's family list contains that uid. The coin update happens asynchronously after this
     * method returns.
     */
    public void taskConfirmation(View view, final long id) {

        // One-element arrays let the anonymous transaction hand values out, since captured locals
        // must be effectively final.
        final int[] award = new int[1];
        final String person[] = new String[1];
        String memberID = null;

        View parent = (View) view.getParent();
        final TextView taskcomplete = parent.findViewById(R.id.task_title);


        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                String textPartTask = taskcomplete.getText().toString();
                RealmResults<Task> resTaskDone = realm.where(Task.class)
                        .equalTo("id", id)
                        .findAll();
                Task doneTask = resTaskDone.get(0);
                award[0] = doneTask.getCoins();
                person[0] = doneTask.getPerson();

                // Coins, assignee and id are read before deleteFromRealm, because the deleted
                // object can no longer be read afterwards.
                refFireDatabase.child(STR_GROUPS).child(familyID).child("tasks").child(String.valueOf(doneTask.getId())).removeValue();
                doneTask.deleteFromRealm();
            }
        });


        // memberID is set only when the assignee's uid appears in the caller's member list; with
        // no match it stays null and nothing is credited.
        if (choice.equals(CHOICE_HUSBAND)) {
            Husband husband = realm.where(Husband.class).equalTo("id", user.getUid()).findAll().get(0);
            for (int i = 0; i < husband.getListFamilyName().size(); i++) {

                if (husband.getSingleFamilyMemberUID(i).equals(person[0])) {
                    memberID = husband.getSingleFamilyMemberUID(i);

                }
            }
        } else if (choice.equals(CHOICE_WIFE)) {
            Wife wife = realm.where(Wife.class).equalTo("id", user.getUid()).findAll().get(0);
            for (int i = 0; i < wife.getListFamilyName().size(); i++) {
                if (wife.getSingleFamilyMemberUID(i).equals(person[0])) {

                    memberID = wife.getSingleFamilyMemberUID(i);
                }
            }
        } else {
            // A Kid caller gets the marker value, so the check below skips crediting for kids.
            memberID = CHOICE_HUSBAND;
        }

        System.out.println("cos tam cos");
        // Credits only a real uid, e.g. a Wife caller confirming a task of a kid listed in her
        // family, while a null or marker memberID ends the method.
        if (memberID != null && !memberID.equals(CHOICE_HUSBAND)) {

            DatabaseReference refFireDB = refFireDatabase.child(STR_USERS)
                    .child(memberID);
            // Reads the member's user node once and credits only the first role child found,
            // checked in the order Wife, Kid, Husband. The stored JSON string is parsed, its coins
            // raised by the award and written back under refFireDB, e.g. 10 coins plus an award of
            // 5 stores 15. If the read is cancelled, nothing is credited.
            refFireDB.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    if (dataSnapshot.hasChild(STR_WIFE)) {
                        String jsonWife = dataSnapshot.child(STR_WIFE).getValue(String.class);
                        WifeFirebaseModel fireWife = gson.fromJson(jsonWife, WifeFirebaseModel.class);
                        fireWife.setCoins(fireWife.getCoins() + award[0]);
                        jsonWife = gson.toJson(fireWife);
                        refFireDB.child(STR_WIFE).setValue(jsonWife);
                    } else if (dataSnapshot.hasChild(STR_KID)) {
                        String jsonKid = dataSnapshot.child(STR_KID).getValue(String.class);
                        KidFirebaseModel fireKid = gson.fromJson(jsonKid, KidFirebaseModel.class);
                        fireKid.setCoins(fireKid.getCoins() + award[0]);
                        jsonKid = gson.toJson(fireKid);
                        refFireDB.child(STR_KID).setValue(jsonKid);
                    } else if (dataSnapshot.hasChild(STR_HUSBAND)) {
                        String jsonHusband = dataSnapshot.child(STR_HUSBAND).getValue(String.class);
                        HusbandFirebaseModel fireHusband = gson.fromJson(jsonHusband, HusbandFirebaseModel.class);
                        fireHusband.setCoins(fireHusband.getCoins() + award[0]);
                        jsonHusband = gson.toJson(fireHusband);
                        refFireDB.child(STR_HUSBAND).setValue(jsonHusband);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

        }

    }

    /**
     * Returns the dialog without showing it; the caller shows it. Yes deletes the task from
     * Firebase and Realm; No only dismisses.
     */
    public AlertDialog deleteDialog(final long id) {

        TextView confirmationDelete = new TextView(getContext());
        AlertDialog.Builder confirmationDialogBuilder = new AlertDialog.Builder(getContext());
        confirmationDialogBuilder.setTitle(getResources().getString(R.string.confirmation))
                .setMessage(getActivity().getResources().getString(R.string.dialog_question_delete_task))
                .setView(confirmationDelete)
                .setPositiveButton(getActivity().getResources().getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                // The query runs before the transaction and its live results are
                                // read inside it, where the task is removed remotely first and
                                // then locally.
                                final RealmResults<Task> taskToDelete = realm.where(Task.class)
                                        .equalTo("id", id)
                                        .findAll();

                                realm.executeTransaction(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        Task deleteTask = taskToDelete.get(0);
                                        refFireDatabase.child(STR_GROUPS).child(familyID).child("tasks").child(String.valueOf(deleteTask.getId())).removeValue();
                                        deleteTask.deleteFromRealm();
                                    }
                                }); //end transaction
                            }

                        })
                .setNegativeButton(getActivity().getResources().getString(R.string.no), null)

        ;
        return confirmationDialogBuilder.create();
    }

    /**
     * Publishes the signed-in user's profile JSON under Users/uid/Role, then every locally stored
     * task under the group node. Its own familyID and gson shadow the fields and are recomputed
     * here from the user record.
     */
    public void uploadAllTasksAndChoiceToFirebase() {

        String familyID = null;

        Gson gson = new Gson();
        if (choice.equals(CHOICE_WIFE)) {
            RealmResults<Wife> reWife = realm.where(Wife.class).equalTo("id", user.getUid()).findAll();
            Wife wifeFromRealm = reWife.get(0);
            familyID = String.valueOf(wifeFromRealm.getGroupID());
            List<String> listFamilyMembersUID = new ArrayList<>();
            List<String> listFamilyName = new ArrayList<>();
            // Member uids and names are copied index by index into ArrayLists, which go into the
            // Firebase model.
            for (int i = 0; i < wifeFromRealm.getListFamilyMembersUID().size(); i++) {
                listFamilyMembersUID.add(wifeFromRealm.getSingleFamilyMemberUID(i));

            }
            for (int i = 0; i < wifeFromRealm.getListFamilyName().size(); i++) {
                listFamilyName.add(wifeFromRealm.getSingleFamilyName(i));
            }
            WifeFirebaseModel fireWife = new WifeFirebaseModel(wifeFromRealm.getId(), wifeFromRealm.getEmail(),
                    wifeFromRealm.getCoins(), listFamilyMembersUID, listFamilyName, wifeFromRealm.getGroupID(), wifeFromRealm.getCompletedTutorial());
            String jsonWife = gson.toJson(fireWife);
            refFireDatabase.child(STR_USERS).child(user.getUid()).child(STR_WIFE).setValue(jsonWife);
        } else if (choice.equals(CHOICE_HUSBAND)) {
            RealmResults<Husband> reHusband = realm.where(Husband.class).equalTo("id", user.getUid()).findAll();
            Husband husbandFromRealm = reHusband.get(0);
            familyID = String.valueOf(husbandFromRealm.getGroupID());
            List<String> listFamilyMemberUID = new ArrayList<>();
            List<String> listFamilyName = new ArrayList<>();
            for (int i = 0; i < husbandFromRealm.getListFamilyMembersUID().size(); i++) {
                listFamilyMemberUID.add(husbandFromRealm.getSingleFamilyMemberUID(i));

            }
            for (int i = 0; i < husbandFromRealm.getListFamilyName().size(); i++) {
                listFamilyName.add(husbandFromRealm.getSingleFamilyName(i));
            }
            // Unlike the Wife model, the family lists are set after construction rather than
            // passed to the constructor.
            HusbandFirebaseModel fireHusband = new HusbandFirebaseModel(husbandFromRealm.getId(), husbandFromRealm.getCoins(),
                    husbandFromRealm.getEmail(), husbandFromRealm.getGroupID(), husbandFromRealm.getCompletedTutorial());
            fireHusband.setListFamilyMembersUID(listFamilyMemberUID);
            fireHusband.setListFamilyName(listFamilyName);
            String jsonHusband = gson.toJson(fireHusband);
            refFireDatabase.child(STR_USERS).child(user.getUid()).child(STR_HUSBAND).setValue(jsonHusband);
        } else if (choice.equals(CHOICE_KID)) {
            RealmResults<Kid> reKid = realm.where(Kid.class).equalTo("id", user.getUid()).findAll();
            Kid kidFromRealm = reKid.get(0);
            familyID = String.valueOf(kidFromRealm.getGroupID());
            // The Kid model holds no family lists; it carries the mother's and father's uids
            // instead.
            KidFirebaseModel fireKid = new KidFirebaseModel(kidFromRealm.getId(), kidFromRealm.getName(), kidFromRealm.getCoins(), kidFromRealm.getMotherUID(),
                    kidFromRealm.getFatherUID(), kidFromRealm.getGroupID(), kidFromRealm.getCompletedTutorial());
            String jsonKid = gson.toJson(fireKid);
            refFireDatabase.child(STR_USERS).child(user.getUid()).child(STR_KID).setValue(jsonKid);
        }

        // A separate Realm instance is opened and closed within this method; it reads all tasks in
        // ascending id order, not only personTask's.
        Realm realmPrize = Realm.getInstance(ChooseRoleActivity.configRealm);
        RealmResults<Task> resTask = realmPrize.where(Task.class).findAllSorted("id", Sort.ASCENDING);

        for (int i = 0; i < resTask.size(); i++) {
            Task task = resTask.get(i);
            TaskFirebaseModel fireTask = new TaskFirebaseModel(task.getId(), task.getTitle(), task.getCoins(), task.isDone(), task.getPerson(), task.getCreator(), task.getDate());
            String jsonTask = gson.toJson(fireTask);
            // When choice matched no role, familyID is null and every task write is skipped.
            if (familyID != null) {
                refFireDatabase.child(STR_GROUPS).child(familyID).child("tasks").child(String.valueOf(task.getId())).setValue(jsonTask);
            }
        }
        realmPrize.close();
    }

    /**
     * Shown through the child fragment manager, so the dialog belongs to this fragment.
     */
    public void editDialog(long id) {

        mDialogEditTask = DialogEditTask.newInstance(id, choice);
        mDialogEditTask.show(getChildFragmentManager(), "editDialog");

    }

    /**
     * Builds a fresh adapter and layout manager on every call. Sorting done descending puts done
     * tasks first, e.g. tasks with done true, false and true are shown as true, true, false.
     */
    private void setAdapter(final RealmQuery<Task> query, View v) {

        RealmResults<Task> resTask = query.findAll().sort("done", Sort.DESCENDING);
        TaskRealmAdapter realmAdapter = new TaskRealmAdapter(resTask);
        realmAdapter.setActivity(this);

        RecyclerView recViewTasks = v.findViewById(R.id.recycler_view_task);
        recViewTasks.setHasFixedSize(true);
        recViewTasks.setLayoutManager(new LinearLayoutManager(getContext()));
        recViewTasks.setAdapter(realmAdapter);

    }

    /**
     * Shown through the activity's fragment manager rather than this fragment's child manager as
     * in editDialog.
     */
    public void onClickPromterPrize() {

        DialogAddTask addFromPromterTask = DialogAddTask.newInstance(choice);
        addFromPromterTask.show(getActivity().getFragmentManager(), "newTask");

    }

}
