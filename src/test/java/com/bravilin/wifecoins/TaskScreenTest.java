/*
 * Drives the task screen through Robolectric as two family members sharing one backend. Each test
 * signs up a wife and a husband and links them from the prize screen. It then adds, completes,
 * confirms, edits or deletes tasks and checks three places: the Realm copy, the JSON under
 * Groups/<groupId>/tasks, and the rows shown in the two tabs. Switching member always goes through
 * reopenAs, so one member's writes are read back by the other on a freshly opened screen. Tab 0
 * lists the signed-in member's own tasks; tab 1 lists the tasks given to the wife.
 */
package com.bravilin.wifecoins;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.bravilin.wifecoins.PrizeList.ListOfPrizesActivity;
import com.bravilin.wifecoins.TaskList.ListOfTasksActivity;
import com.bravilin.wifecoins.models.Realm.Task;
import com.bravilin.wifecoins.models.Realm.Wife;
import com.bravilin.wifecoins.models.firebase.TaskFirebaseModel;
import com.bravilin.wifecoins.models.firebase.WifeFirebaseModel;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The task screen: a husband gives his wife tasks, she does them, he pays. */
public class TaskScreenTest extends FamilyTestBase {

    /**
     * Both addresses must pass the account email check, and any test that reopens as one of them
     * relies on husbandOnTaskScreen having created both accounts first.
     */
    private static final String WIFE = "anna@home.com", HUSBAND = "bob@home.com";
    /**
     * Filled by husbandOnTaskScreen; fireTask and every path built under Groups read groupId, so
     * that helper must run before them.
     */
    private String wifeUid, husbandUid, groupId;

    /** Both sign up; the husband adds his wife from the prize screen and goes to the tasks. */
    private ListOfTasksActivity husbandOnTaskScreen() {
        // Order matters: the steps after this act as the husband, who signs up second, as addTask
        // confirms by finding his uid as creator.
        wifeUid = createAccount(WIFE, R.id.wife, null);
        husbandUid = createAccount(HUSBAND, R.id.husband, null);
        ListOfPrizesActivity prizes = openPrizeScreen();
        drawerWithText(prizes, R.id.menu_action_add_member, WIFE);
        // groupId is read only after the wife has been added, from her record under Users, and
        // turned into text for database paths.
        groupId = String.valueOf(readJson("Users/" + wifeUid + "/Wife", WifeFirebaseModel.class).getGroupID());
        return goToTasks(prizes);
    }

    /** The member whose phone it is now opens the app and goes to the task screen. */
    private ListOfTasksActivity reopenAs(String email) {
        // After switching user, fresh prize and task screens are opened so their tabs are built
        // for the member now signed in.
        signIn(email);
        return goToTasks(openPrizeScreen());
    }

    private static void addTaskForWife(ListOfTasksActivity tasks, String title, String coins) {
        // The dialog's spinner is set to the wife's entry, which is why addTask later finds the
        // wife's uid as the task's person.
        addTask(tasks, title, coins, string(R.string.wife));
    }

    private Task task(String title) {
        // Takes the first Realm task with this exact title; get(0) throws if there is none, so the
        // task must be added first.
        return realm().where(Task.class).equalTo("title", title).findAll().get(0);
    }

    private TaskFirebaseModel fireTask(long id) {
        // Remote tasks are keyed by the Realm task id, so one id reaches both the local and the
        // remote copy.
        return readJson("Groups/" + groupId + "/tasks/" + id, TaskFirebaseModel.class);
    }

    private static void miniMenu(Fragment tab, String title, int itemId) {
        // The item is chosen on the latest popup Robolectric recorded, so no other popup may open
        // between the click and the choice.
        inRow(tab, title, R.id.btn_mini_menu_task).performClick();
        choose(ShadowPopupMenu.getLatestPopupMenu(), itemId);
    }

    /** Today as the task screen shows it, y.m.d. */
    private static String today() {
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from zero, hence the +1, and nothing is zero-padded: the third
        // month, value 2, prints as 3.
        return now.get(Calendar.YEAR) + "." + (now.get(Calendar.MONTH) + 1) + "." + now.get(Calendar.DAY_OF_MONTH);
    }

    @Test
    public void viewTasksAndTabs() {
        // Read before setup and again after, so the check still passes if the day turns over while
        // the screen is being built.
        String dayBefore = today();
        ListOfTasksActivity tasks = husbandOnTaskScreen();
        assertEquals(string(R.string.app_task), ((Toolbar) tasks.findViewById(R.id.actionbar_task)).getTitle());
        assertEquals(Arrays.asList(string(R.string.my_tasks), string(R.string.wife)),
                tabTitles(tasks, R.id.tabs_task));
        String shown = ((TextView) tasks.findViewById(R.id.textview_qunatity_of_coins)).getText().toString();
        assertTrue(shown, Arrays.asList(dayBefore, today()).contains(shown));
        // With no tasks, each tab shows a single placeholder row carrying its own prompt text.
        assertEquals(Arrays.asList(string(R.string.prompter_task_user)), rows(taskTab(tasks, 0)));
        assertEquals(Arrays.asList(string(R.string.prompter_task_member)), rows(taskTab(tasks, 1)));
    }

    @Test
    public void addTask() {
        ListOfTasksActivity tasks = husbandOnTaskScreen();
        addTaskForWife(tasks, "Wash the car", "5");
        Task task = task("Wash the car");
        assertEquals(5, task.getCoins());
        assertEquals(wifeUid, task.getPerson());
        assertEquals(husbandUid, task.getCreator());
        assertEquals("2026.12.24", task.getDate());
        assertFalse(task.isDone());
        TaskFirebaseModel stored = fireTask(task.getId());
        assertEquals("Wash the car", stored.getTitle());
        assertEquals(wifeUid, stored.getPerson());
        assertEquals("2026.12.24", stored.getDate());
        // Only the wife's tab lists the new task, and its coin text is the label, a colon, a space
        // and the count.
        assertEquals(Arrays.asList("Wash the car"), rows(taskTab(tasks, 1)));
        assertEquals(string(R.string.wife_coins) + ": 5",
                ((TextView) inRow(taskTab(tasks, 1), "Wash the car", R.id.task_coin)).getText().toString());
    }

    @Test
    public void addTaskRules() {
        ListOfTasksActivity tasks = husbandOnTaskScreen();
        // Each positive click below is refused with its own toast while the dialog stays open: no
        // date, then spinner index 0, then zero coins.
        AlertDialog dialog = openAddTask(tasks, "Wash the car", "5");
        ((Spinner) dialog.findViewById(R.id.dialogadd_spinner_task)).setSelection(1);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertEquals(string(R.string.dialog_addTask_nodate), toast());
        assertTrue(dialog.isShowing());

        pickDate(dialog, 2026, Calendar.DECEMBER, 24);
        ((Spinner) dialog.findViewById(R.id.dialogadd_spinner_task)).setSelection(0);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertEquals(string(R.string.dialog_addTask_spinner), toast());

        ((Spinner) dialog.findViewById(R.id.dialogadd_spinner_task)).setSelection(1);
        ((EditText) dialog.findViewById(R.id.dialog_task_coins)).setText("0");
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(string(R.string.dialog_addTask_prizezero), toast());
        // A refused dialog leaves no Realm task with that title and no tasks node at all for the
        // group.
        assertEquals(0, realm().where(Task.class).equalTo("title", "Wash the car").findAll().size());
        assertNull(read("Groups/" + groupId + "/tasks"));
    }

    @Test
    public void markDone() {
        addTaskForWife(husbandOnTaskScreen(), "Wash the car", "5");
        ListOfTasksActivity tasks = reopenAs(WIFE);
        Fragment mine = taskTab(tasks, 0);
        assertEquals(Arrays.asList("Wash the car"), rows(mine));
        // The complete button sits in the wife's own tab; once she uses it, the person cancel
        // button in the same row becomes visible.
        inRow(mine, "Wash the car", R.id.button_task_complet_husband).performClick();
        idle();
        assertEquals(string(R.string.toast_fragmentask_taskdone), toast());
        assertTrue(task("Wash the car").isDone());
        assertTrue(fireTask(task("Wash the car").getId()).isDone());
        assertEquals(View.VISIBLE, inRow(taskTab(tasks, 0), "Wash the car", R.id.button_task_cancle_person).getVisibility());
    }

    @Test
    public void undoDone() {
        addTaskForWife(husbandOnTaskScreen(), "Wash the car", "5");
        ListOfTasksActivity tasks = reopenAs(WIFE);
        inRow(taskTab(tasks, 0), "Wash the car", R.id.button_task_complet_husband).performClick();
        idle();
        // Both members can undo: the wife with the person cancel button in her tab, the husband
        // with the creator cancel button in the wife's tab.
        inRow(taskTab(tasks, 0), "Wash the car", R.id.button_task_cancle_person).performClick();
        idle();
        assertFalse(task("Wash the car").isDone());
        assertFalse(fireTask(task("Wash the car").getId()).isDone());

        // Done again; the husband, who gave the task, sends it back.
        inRow(taskTab(tasks, 0), "Wash the car", R.id.button_task_complet_husband).performClick();
        idle();
        tasks = reopenAs(HUSBAND);
        inRow(taskTab(tasks, 1), "Wash the car", R.id.button_task_cancle_creator).performClick();
        idle();
        assertFalse(task("Wash the car").isDone());
        assertFalse(fireTask(task("Wash the car").getId()).isDone());
    }

    @Test
    public void confirmAndPay() {
        addTaskForWife(husbandOnTaskScreen(), "Wash the car", "5");
        ListOfTasksActivity tasks = reopenAs(WIFE);
        inRow(taskTab(tasks, 0), "Wash the car", R.id.button_task_complet_husband).performClick();
        idle();
        // The id is kept now because confirming deletes the task's remote node.
        long id = task("Wash the car").getId();

        tasks = reopenAs(HUSBAND);
        Fragment wifeTab = taskTab(tasks, 1);
        assertEquals(View.VISIBLE, inRow(wifeTab, "Wash the car", R.id.button_task_confirmation_wife).getVisibility());
        // Confirming removes the task from the group and adds its 5 coins to the wife's remote
        // record, taking her balance from 0 to 5; her tab then falls back to the placeholder.
        inRow(wifeTab, "Wash the car", R.id.button_task_confirmation_wife).performClick();
        idle();
        assertNull(read("Groups/" + groupId + "/tasks/" + id));
        assertEquals(5, readJson("Users/" + wifeUid + "/Wife", WifeFirebaseModel.class).getCoins());
        assertEquals(Arrays.asList(string(R.string.prompter_task_member)), rows(taskTab(tasks, 1)));

        // After the wife signs back in, the paid 5 coins appear both in the prize screen heading
        // and in her local Wife row keyed by uid.
        signIn(WIFE);
        ListOfPrizesActivity prizes = openPrizeScreen();
        assertEquals(string(R.string.my_coins) + " 5",
                ((TextView) prizes.findViewById(R.id.text_view_main_prize_coins)).getText().toString());
        assertEquals(5, realm().where(Wife.class).equalTo("id", wifeUid).findAll().get(0).getCoins());
    }

    @Test
    public void editTask() {
        ListOfTasksActivity tasks = husbandOnTaskScreen();
        addTaskForWife(tasks, "Wash the car", "5");
        miniMenu(taskTab(tasks, 1), "Wash the car", R.id.mini_menu_edit);
        // The edit dialog is taken as the current dialog, and typeCoins fills its coin field
        // before the date is picked and saved.
        AlertDialog dialog = (AlertDialog) dialog();
        typeCoins("8");
        pickDate(dialog, 2027, Calendar.MARCH, 5);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        // The same title is read back with 8 coins, and its id still reaches a remote node, so the
        // edit changed the task in place.
        Task task = task("Wash the car");
        assertEquals(8, task.getCoins());
        assertEquals("2027.3.5", task.getDate());
        assertEquals(8, fireTask(task.getId()).getCoins());
        assertEquals("2027.3.5", fireTask(task.getId()).getDate());
        assertEquals(string(R.string.wife_coins) + ": 8",
                ((TextView) inRow(taskTab(tasks, 1), "Wash the car", R.id.task_coin)).getText().toString());
    }

    @Test
    public void deleteTask() {
        ListOfTasksActivity tasks = husbandOnTaskScreen();
        addTaskForWife(tasks, "Wash the car", "5");
        long id = task("Wash the car").getId();
        miniMenu(taskTab(tasks, 1), "Wash the car", R.id.mini_menu_delete);
        // Deleting needs the confirm dialog's positive button; the remote node is then gone and
        // the wife's tab shows only its prompt.
        clickDialogButton(Dialog.BUTTON_POSITIVE);
        assertNull(read("Groups/" + groupId + "/tasks/" + id));
        assertEquals(Arrays.asList(string(R.string.prompter_task_member)), rows(taskTab(tasks, 1)));
    }

    /** When another phone empties the group's tasks, every local task but the placeholders goes. */
    @Test
    public void emptiedGroupTasksLeaveOnlyThePlaceholders() {
        ListOfTasksActivity tasks = husbandOnTaskScreen();
        addTaskForWife(tasks, "Wash the car", "5");
        addTaskForWife(tasks, "Cook", "3");
        db("Groups/" + groupId + "/tasks").removeValue();
        idle();
        // Two tasks were added and then the whole remote tasks node was removed; two Realm rows
        // still remain, yet the wife's tab lists only its prompt.
        assertEquals(2, realm().where(Task.class).findAll().size());
        assertEquals(Arrays.asList(string(R.string.prompter_task_member)), rows(taskTab(tasks, 1)));
    }

    @Test
    public void refresh() {
        ListOfTasksActivity tasks = husbandOnTaskScreen();
        // Refresh finishes this activity and starts a new task screen whose intent carries choice
        // "0", with the same tab titles as before.
        tasks.onOptionsItemSelected(new RoboMenuItem(R.id.menu_action_refresh));
        assertTrue(tasks.isFinishing());
        ListOfTasksActivity again = startNext(tasks, ListOfTasksActivity.class);
        assertEquals("0", again.getIntent().getStringExtra("choice"));
        assertEquals(tabTitles(tasks, R.id.tabs_task), tabTitles(again, R.id.tabs_task));
    }

    @Test
    public void goToPrizes() {
        ListOfTasksActivity tasks = husbandOnTaskScreen();
        // The prize button finishes the task screen and starts the prize screen with its own two
        // tabs.
        click(tasks, R.id.button_show_prizelist);
        assertTrue(tasks.isFinishing());
        ListOfPrizesActivity prizes = startNext(tasks, ListOfPrizesActivity.class);
        assertEquals(Arrays.asList(string(R.string.my_prizes), string(R.string.wife)),
                tabTitles(prizes, R.id.tabs_prize));
    }

    @Test
    public void exit() {
        ListOfTasksActivity tasks = husbandOnTaskScreen();
        // Back opens a confirm dialog; the negative button keeps the screen, so a second back
        // press is needed to reach the positive button that finishes it.
        tasks.onBackPressed();
        clickDialogButton(Dialog.BUTTON_NEGATIVE);
        assertFalse(tasks.isFinishing());
        tasks.onBackPressed();
        clickDialogButton(Dialog.BUTTON_POSITIVE);
        assertTrue(tasks.isFinishing());
    }
}
