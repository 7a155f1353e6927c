/*
 * Builds a dialog for creating a task from a title, a prize in coins, a date picked in a date
 * picker and a family member chosen in a spinner. The task is saved to Realm and written as JSON
 * to Firebase under the user's group. onCreateDialog opens a Realm that stays open until
 * onDestroyView, loads the signed-in user's record for the role code in the arguments and fills
 * the two parallel lists, labels and ids, that back the spinner. The add handler is installed in
 * onShow so that failed checks keep the dialog open, and onDateSet fills the date text that the
 * handler reads.
 */
package com.bravilin.wifecoins.TaskList.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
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
import com.bravilin.wifecoins.models.Realm.Task;
import com.bravilin.wifecoins.models.Realm.Wife;
import com.bravilin.wifecoins.models.firebase.TaskFirebaseModel;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/*
    Dialog for adding task
*/
public class DialogAddTask extends DialogFragment implements AdapterView.OnItemSelectedListener, DatePickerDialog.OnDateSetListener {
    /**
     * Inflated layout, kept so onDateSet can write the picked date back into its date field.
     */
    private View nView;
    private Husband mainHusband;
    private Wife mainWife;
    private Kid mainKid;
    private Realm realm;
    private FirebaseUser user;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private FirebaseAuth mAuth;
    private FirebaseDatabase mfireDatabase;
    private DatabaseReference refFireDatabase;
    /**
     * Parallel lists behind the spinner: position i shows listForSpinnerName[i] and maps to
     * listForSpinnerId[i]; index 0 is always the prompt, with id "0".
     */
    private List<String> listForSpinnerName;
    private List<String> listForSpinnerId;
    /**
     * Group id of the signed-in user as text; it names the child under Groups where tasks are
     * written.
     */
    private String familyID;
    private TextView tvDate;
    private Button btnCalendar;
    private String personId;
    private String nPerson;
    /**
     * Last parsed prize. The add handler's finally block reads it to decide whether to dismiss,
     * and it keeps its value from an earlier attempt because only a successful parse updates it.
     */
    int taskCoins;
    String taskTitle;
    private static final String CHOICE_HUSBAND ="0";
    private static final String CHOICE_WIFE ="1";
    private static final String CHOICE_KID ="2";
    private static final String STR_HUSBAND ="Husband";
    private static final String STR_WIFE ="Wife";
    private static final String STR_KID ="Kid";
    public static String year;
    public static String month;
    public static String day;
    DatePickerDialog datePicker;

    /**
     * Only the role code is stored, in the arguments, where onCreateDialog reads it back.
     */
    public static DialogAddTask newInstance(String choice) {
        Bundle bundle = new Bundle();
        bundle.putString("choice", choice);
        DialogAddTask dialogAddTask = new DialogAddTask();
        dialogAddTask.setArguments(bundle);
        return dialogAddTask;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        nView = inflater.inflate(R.layout.dialogadd_list_task, null);
        tvDate = nView.findViewById(R.id.textView_task_add_date);
        btnCalendar = nView.findViewById(R.id.btn_calendar);
        // The picker opens on today's date; Calendar.MONTH is zero-based, which matches what
        // DatePickerDialog expects.
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        // This fragment is the OnDateSetListener, so choosing a date calls onDateSet.
        datePicker = new DatePickerDialog(getActivity(), R.style.CalendarTheme, this, year, month, day);

        // Get user role from arguments
        Bundle bundle = getArguments();
        Gson gson = new Gson();
        final String choice = bundle.getString("choice");

        realm = Realm.getInstance(ChooseRoleActivity.configRealm);
        listForSpinnerName = new ArrayList<String>();
        listForSpinnerId = new ArrayList<String>();
        // The prompt entry goes first into both lists so that they stay aligned; the add handler
        // refuses to create a task while it is selected.
        listForSpinnerName.add(getResources().getString(R.string.dialog_addTask_spinner));
        listForSpinnerId.add("0");

        mfireDatabase = FirebaseDatabase.getInstance();
        refFireDatabase = mfireDatabase.getReference();
        user = FirebaseAuth.getInstance().getCurrentUser();

        // Each role loads the signed-in user's own record (get(0) throws if none is stored) and
        // fills the spinner from it; a choice outside the three codes adds nothing beyond the
        // prompt and leaves familyID null.
        if (choice.equals(CHOICE_HUSBAND)){
            RealmResults<Husband> resHusband = realm.where(Husband.class).equalTo("id",user.getUid()).findAll();
            mainHusband = resHusband.get(0);
            familyID = String.valueOf(mainHusband.getGroupID());
            for (int i = 0; i <mainHusband.getListFamilyName().size(); i++) {
                String name = mainHusband.getSingleFamilyName(i);
                String id = mainHusband.getSingleFamilyMemberUID(i);
                // The user's own entry is skipped. Stored names matching Wife or Husband
                // case-insensitively are shown with the localized label and any other name as
                // stored, so "WIFE" becomes the wife string.
                if (!id.equals(user.getUid())) {
                    if (name.toLowerCase().equals(STR_WIFE.toLowerCase())){
                        listForSpinnerName.add(getResources().getString(R.string.wife));
                    }else if(name.toLowerCase().equals(STR_HUSBAND.toLowerCase())){
                        listForSpinnerName.add(getResources().getString(R.string.husband));
                    }
                    else{
                        listForSpinnerName.add(name);
                    }
                    listForSpinnerId.add(id);
                }
            }
        }else if(choice.equals(CHOICE_WIFE)){
            RealmResults<Wife> reswife = realm.where(Wife.class).equalTo("id",user.getUid()).findAll();
            mainWife = reswife.get(0);
            familyID = String.valueOf(mainWife.getGroupID());
            // Same filtering and labelling as the husband branch, over the wife's family list.
            for (int i = 0; i < mainWife.getListFamilyName().size(); i++) {
                String name = mainWife.getSingleFamilyName(i);
                String id = mainWife.getSingleFamilyMemberUID(i);
                if (!id.equals(user.getUid())) {
                    if (name.toLowerCase().equals(STR_WIFE.toLowerCase())){
                        listForSpinnerName.add(getResources().getString(R.string.wife));
                    }else if(name.toLowerCase().equals(STR_HUSBAND.toLowerCase())){
                        listForSpinnerName.add(getResources().getString(R.string.husband));
                    }
                    else{
                        listForSpinnerName.add(name);
                    }
                    listForSpinnerId.add(id);
                }
            }
        }else if(choice.equals(CHOICE_KID)){
            RealmResults<Kid> resKid = realm.where(Kid.class).equalTo("id",user.getUid()).findAll();
            mainKid = resKid.get(0);
            familyID = String.valueOf(mainKid.getGroupID());
            // A kid can only assign tasks to its parents; each appears only when its UID is set,
            // father before mother.
            if ( mainKid.getFatherUID()!=null) {
                listForSpinnerName.add(getResources().getString(R.string.father));
                listForSpinnerId.add(mainKid.getFatherUID());
            }
            if ( mainKid.getMotherUID()!=null) {
                listForSpinnerName.add(getResources().getString(R.string.mother));
                listForSpinnerId.add(mainKid.getMotherUID());
            }
        }

        // Tapping either the date text or the calendar button opens the same picker instance.
        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePicker.show();
            }
        });
        btnCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePicker.show();
            }
        });

        final Spinner nSpinner = nView.findViewById(R.id.dialogadd_spinner_task);
        // The adapter wraps listForSpinnerName directly, so its entries and their order are what
        // the spinner shows.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, listForSpinnerName);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        nSpinner.setAdapter(adapter);

        builder.setTitle(R.string.dialog_message_task)
                .setView(nView)
                .setPositiveButton(getResources().getString(R.string.add), new DialogInterface.OnClickListener() {
                    // Left empty: the handler that does the work is installed on the button in
                    // onShow.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), null);

        final AlertDialog dialog = builder.create();
        // Replacing the positive button's click handler once the dialog is shown bypasses the
        // builder's auto-dismiss. A failed check leaves the dialog open with its input, and only
        // the finally block below closes it, once a task is made.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // getButton returns the button only after the dialog has been shown, which is why
                // the handler is installed here.
                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final Dialog dialogObj = dialog;
                        EditText dialogTaskTitle = dialogObj.findViewById(R.id.dialog_task_task);
                        taskTitle = dialogTaskTitle.getText().toString();

                        String strDate = tvDate.getText().toString();
                        EditText dialogTaskCoins = dialogObj.findViewById(R.id.dialog_task_coins);
                        // The coins text is trimmed but the title is not, so a title made only of
                        // spaces passes the empty check.
                        final String strCoins = dialogTaskCoins.getText().toString().trim();

                        int personPlace = nSpinner.getSelectedItemPosition();
                        // The selected position indexes the parallel id list; with the prompt
                        // selected personId is "0", but that case is rejected below.
                        personId = listForSpinnerId.get(personPlace);

                        // Validate input before creating the task
                        if (TextUtils.isEmpty(taskTitle)) {
                            // Checks run in the order title, prize, date, member; the first
                            // failure shows a toast and the dialog stays open.
                            Toast.makeText(dialogObj.getContext(),
                                    getResources().getString(R.string.dialog_addTask_notask), Toast.LENGTH_LONG).show();

                        }
                        else if (TextUtils.isEmpty(strCoins)) {
                            Toast.makeText(dialogObj.getContext(),
                                    getResources().getString(R.string.dialog_addTask_noprize), Toast.LENGTH_SHORT).show();
                        }
                        else if (TextUtils.isEmpty(strDate)) {
                            Toast.makeText(dialogObj.getContext(),
                                    getResources().getString(R.string.dialog_addTask_nodate), Toast.LENGTH_SHORT).show();
                        }
                        else if  (listForSpinnerName.get(0).toLowerCase().equals(nSpinner.getSelectedItem().toString().toLowerCase())){
                            Toast.makeText(dialogObj.getContext(),
                                    nSpinner.getItemAtPosition(0).toString(), Toast.LENGTH_LONG).show();
                        }
                        else  {
                            try {
                                // Parsing happens inside the transaction. A NumberFormatException,
                                // for example for "99999999999", which is beyond int range, or for
                                // non-digit text, leaves execute. Realm then cancels the
                                // transaction and rethrows, and the catch below shows the
                                // too-many-coins toast.
                                realm.executeTransaction(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        String person = nSpinner.getSelectedItem().toString();

                                            taskCoins = Integer.parseInt(strCoins);
                                        // A negative or zero prize only shows a toast. The
                                        // transaction then commits with nothing written, and the
                                        // dialog stays open for a correction.
                                        if (taskCoins<0){
                                            Toast.makeText(dialogObj.getContext(),
                                                    getResources().getString(R.string.dialog_addTask_tooLowPrize), Toast.LENGTH_SHORT).show();
                                        }else if(taskCoins==0){
                                            Toast.makeText(dialogObj.getContext(),
                                                    getResources().getString(R.string.dialog_addTask_prizezero), Toast.LENGTH_SHORT).show();
                                        }else{
                                            // The current time in milliseconds is the primary key,
                                            // which also becomes the Firebase child key.
                                            Task task = realm.createObject(Task.class, System.currentTimeMillis());
                                            task.setTitle(taskTitle);
                                            task.setCoins(taskCoins);
                                            task.setDone(false);
                                            // nPerson maps the localized wife or husband label
                                            // back to the stored name and keeps any other label as
                                            // it is.
                                            if (person.toLowerCase().equals(getResources().getString(R.string.wife).toLowerCase())){
                                                nPerson = STR_WIFE;
                                            }else if(person.toLowerCase().equals(getResources().getString(R.string.husband).toLowerCase())){
                                                nPerson = STR_HUSBAND;
                                            }else {
                                                nPerson = person;
                                            }
                                            // Unless the label equals the "me" string, person is
                                            // set to the selected entry's id whichever branch
                                            // matches; for the "me" label person stays unset.
                                            if (!person.equals(getResources().getString(R.string.me))){
                                                if (person.toLowerCase().equals(getResources().getString(R.string.wife).toLowerCase())){
                                                    task.setPerson(personId);
                                                }else if(person.toLowerCase().equals(getResources().getString(R.string.husband).toLowerCase())){
                                                    task.setPerson(personId);
                                                }
                                                else{
                                                    task.setPerson(personId);
                                                }
                                            }

                                            task.setDate(strDate);
                                            // The creator is the signed-in user's uid for each of
                                            // the three role codes.
                                            if (choice.toLowerCase().equals(CHOICE_HUSBAND.toLowerCase()))task.setCreator(user.getUid());
                                            else if (choice.toLowerCase().equals(CHOICE_WIFE.toLowerCase())) task.setCreator(user.getUid());
                                            else if (choice.toLowerCase().equals(CHOICE_KID.toLowerCase()))task.setCreator(user.getUid());
                                            // The Firebase model copies its fields back from the
                                            // managed Realm object.
                                            TaskFirebaseModel fireTask = new TaskFirebaseModel(task.getId(),task.getTitle(),task.getCoins(),task.isDone(),task.getPerson(),task.getCreator(),task.getDate());
                                            // Save task in firebase
                                            String jsonTask = gson.toJson(fireTask);
                                            String taskId = String.valueOf(task.getId());
                                            // The task is stored as a Gson JSON string, not as a
                                            // child map, under Groups/<familyID>/tasks/<id>; with
                                            // group 7 and id 12345 the path is
                                            // Groups/7/tasks/12345.
                                            refFireDatabase.child("Groups").child(familyID).child("tasks").child(taskId).setValue(jsonTask);
                                        }
                                    }
                                });
                            } catch (NumberFormatException e) {
                                Toast.makeText(dialogObj.getContext(),
                                        getResources().getString(R.string.dialog_addTask_tooMuchCoins), Toast.LENGTH_LONG).show();
                            }
                            finally {
                                // Only a task that was made closes the dialog: a rejected prize
                                // or a parse failure leaves taskCoins at zero or below.
                                if (taskCoins > 0) {
                                    dialog.dismiss();
                                }
                            }
                        }
                    }
                });
            }
        });

        return dialog;
    }

    /**
     * The realm opened in onCreateDialog is used by the add button only, so it closes with the
     * dialog.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        realm.close();
    }

    /**
     * The spinner selection is read from its position when add is pressed, so nothing happens
     * here.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Writes year.month.day with the zero-based month shifted by one, so month index 2 and day 5
     * give year.3.5; the add handler stores this text as the date unchanged.
     */
    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        TextView tvDate = nView.findViewById(R.id.textView_task_add_date);
        tvDate.setText(datePicker.getYear() + "." + (datePicker.getMonth() + 1)+ "." + datePicker.getDayOfMonth());
    }
}
