/*
 * Lets a user change the coin reward and, optionally, the date of one stored task, then saves it
 * locally and copies it to the family's group in Firebase. newInstance packs the task id and a
 * role code into the arguments. onCreateDialog reads them, finds the current Firebase user among
 * the Husband, Wife or Kid records to get a group ID, and wires up the date picker and the edit
 * button. onDateSet writes the picked date into the layout's date TextView, which the edit button
 * later reads. The Realm opened when the dialog is built is used by the button handler and closed
 * in onDestroyView.
 */
package com.bravilin.wifecoins.TaskList.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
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
import com.bravilin.wifecoins.models.Realm.Task;
import com.bravilin.wifecoins.models.Realm.Wife;
import com.bravilin.wifecoins.models.firebase.TaskFirebaseModel;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DialogEditTask extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    /**
     * Opened in onCreateDialog and closed in onDestroyView, so it is valid only while the dialog's
     * view exists.
     */
    private Realm realm = null;
    private long id;
    private String choice;

    private View nView ;

    Husband husband;
    Wife wife;
    Kid kid;
    FirebaseDatabase mfireDatabase;
    DatabaseReference refFireDatabase;
    private static final String STR_GROUPS = "Groups";
    private static final String STR_TASKS = "tasks";
    FirebaseUser user;
    private static final String CHOICE_WIFE = "1";
    private static final String CHOICE_HUSBAND = "0";
    private static final String CHOICE_KID = "2";
    /**
     * Group ID from the current user's role record, as text. A value of "0" skips the Firebase
     * write on edit.
     */
    private String familyID;
    private TextView tvDate;
    /**
     * The values go into the fragment's arguments Bundle rather than fields, so they survive when
     * the system recreates the fragment. The choice must be one of the three CHOICE codes.
     */
    public static DialogEditTask newInstance(long id, String choice) {
        Bundle args = new Bundle();
        args.putLong("id", id);
        args.putString("choice", choice);
        DialogEditTask fragment = new DialogEditTask();
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        realm = Realm.getInstance(ChooseRoleActivity.configRealm);
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        nView = inflater.inflate(R.layout.dialog_edit_task, null);
        user = FirebaseAuth.getInstance().getCurrentUser();

        final Button btnCalendar = nView.findViewById(R.id.btn_calendar);
        final Gson gson = new Gson();


        // The picker opens on today's date, and its result arrives in onDateSet because this
        // fragment is passed as the listener.
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        final DatePickerDialog  datePicker = new DatePickerDialog (getActivity(), this, year, month, day);


        mfireDatabase = FirebaseDatabase.getInstance();
        refFireDatabase = mfireDatabase.getReference();
        user = FirebaseAuth.getInstance().getCurrentUser();

        final Bundle args = getArguments();
        id = args.getLong("id");
        choice = args.getString("choice");

        // Each branch expects the signed-in user to already have a record of the chosen role,
        // since get(0) on an empty result throws. A choice outside the three codes leaves familyID
        // unset.
        switch (choice) {
            case CHOICE_HUSBAND:
                RealmResults<Husband> resHusband=realm.where(Husband.class).equalTo("id", user.getUid()).findAll();
                husband = resHusband.get(0);
                familyID = String.valueOf(husband.getGroupID());
                break;
            case CHOICE_WIFE:
                RealmResults<Wife> resWife=realm.where(Wife.class).equalTo("id", user.getUid()).findAll();
                wife = resWife.get(0);
                familyID = String.valueOf(wife.getGroupID());
                break;
            case CHOICE_KID:
                RealmResults<Kid> resKid=realm.where(Kid.class).equalTo("id", user.getUid()).findAll();
                kid = resKid.get(0);
                familyID = String.valueOf(kid.getGroupID());
                break;
        }

        btnCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                datePicker.show();
            }
        });


        // Set up the buttons
        builder.setTitle(getResources().getString(R.string.dialog_edit_title_task))
                .setMessage(getResources().getString(R.string.dialog_edit_message_task))
                .setView(nView)
                .setPositiveButton(getResources().getString(R.string.edit), new DialogInterface.OnClickListener() {
                            // This empty listener only makes the button appear. Its real handler
                            // is attached in onShow.
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.cancel), null);
        final AlertDialog dialog = builder.create();
        // getButton returns the button only once the dialog is shown, so the handler is set here.
        // A listener set on the Button itself also replaces AlertDialog's automatic dismiss on
        // click.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialogInterface) {
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final Dialog dialogObj = (Dialog) dialogInterface;
                        try {

                            // If Integer.parseInt throws, Realm cancels the transaction and
                            // rethrows. No partial coin or date change is stored, and nothing is
                            // sent to Firebase. This covers empty, non-numeric or out-of-int-range
                            // input.
                            realm.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    // Views are looked up through the shown dialog, which holds
                                    // the inflated nView.
                                    EditText newPrize = dialogObj.findViewById(R.id.edit_amount_of_coins);
                                    tvDate = dialogObj.findViewById(R.id.textView_task_add_date);
                                    final String strDate = tvDate.getText().toString();
                                    // The input is parsed before any change to the task, so a bad
                                    // number aborts the transaction with nothing written.
                                    int newCoins = Integer.parseInt(newPrize.getText().toString());

                                    // Assumes a task with this id exists. An empty result makes
                                    // get(0) throw, which cancels the transaction.
                                    Task task = realm.where(Task.class).equalTo("id", id).findAll().get(0);
                                    task.setCoins(newCoins);
                                    // An empty date label means no date was picked, so the stored
                                    // date is kept.
                                    if (!TextUtils.isEmpty(strDate)) {
                                        task.setDate(strDate);
                                    }
                                    realm.copyToRealmOrUpdate(task);
                                    // The Firebase copy is built from the task after the update,
                                    // so it carries the new coins and date.
                                    TaskFirebaseModel fireTask = new TaskFirebaseModel(task.getId(), task.getTitle(), task.getCoins(), task.isDone(), task.getPerson(), task.getCreator(), task.getDate());
                                    // The model is stored as one JSON string, so the node at
                                    // Groups/familyID/tasks/taskId holds text rather than child
                                    // fields.
                                    String json = gson.toJson(fireTask);
                                    if (!familyID.equals("0")) {
                                        refFireDatabase.child(STR_GROUPS).child(familyID).child(STR_TASKS).child(String.valueOf(task.getId())).setValue(json);

                                    }


                                }
                            });
                        } catch (NumberFormatException e) {
                            // Shown only when parsing fails. The finally block still closes the
                            // dialog after this return, so the user must reopen it to try again.
                            Toast.makeText(dialogObj.getContext(),
                                    getResources().getString(R.string.dialog_edit_noprize_task),
                                    Toast.LENGTH_LONG).show();
                            return;
                        } finally {
                            dialog.dismiss();
                        }
                    }
                });
            }
        });

        return dialog;
    }

    /**
     * The realm opened in onCreateDialog serves the edit button only, so it closes with the dialog.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        realm.close();
    }

    /**
     * Serializes every local task, ordered by ascending id, into one JSON array string under
     * Users/uid/tasks and replaces whatever was stored there. With no tasks, nothing is written.
     * It opens and closes its own Realm instance and reassigns the shared Firebase and user
     * fields.
     */
    private void uploadAllTasksToFirebase() {
        mfireDatabase = FirebaseDatabase.getInstance();
        refFireDatabase = mfireDatabase.getReference();
        user = FirebaseAuth.getInstance().getCurrentUser();
        Realm realmTask = Realm.getInstance(ChooseRoleActivity.configRealm);
        RealmResults<Task> tasks = realmTask.where(Task.class).findAllSorted("id", Sort.ASCENDING);

        Gson gson = new Gson();
        if (tasks.size() != 0) {
            List<TaskFirebaseModel> firebaseModelList = new ArrayList<>();
            for (
                    int i = 0; i < tasks.size(); i++) {
                Task task = tasks.get(i);
                firebaseModelList.add(new TaskFirebaseModel(task.getId(), task.getTitle(), task.getCoins(), task.isDone(), task.getPerson(), task.getCreator(), task.getDate()));
            }
            String jsonTasks = gson.toJson(firebaseModelList);
            refFireDatabase.child("Users").child(user.getUid()).child(STR_TASKS).setValue(jsonTasks);
        }
        realmTask.close();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // Looked up in nView because this callback comes from the separate date picker dialog, not
        // from the AlertDialog.
        TextView tvDate =  nView.findViewById(R.id.textView_task_add_date);
        // The picker's month is zero-based, hence the +1, as in DialogAddTask. Parts are not
        // zero-padded, so 5 March appears as "<year>.3.5".
        tvDate.setText(view.getYear() + "." + (view.getMonth() + 1) + "." + view.getDayOfMonth());

    }
}
