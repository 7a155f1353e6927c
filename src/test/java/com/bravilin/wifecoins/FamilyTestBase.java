package com.bravilin.wifecoins;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import android.app.DatePickerDialog;
import android.widget.Spinner;

import com.bravilin.wifecoins.AuthFirebase_NewUser.ChoiceBetweenLoginRegistration;
import com.bravilin.wifecoins.AuthFirebase_NewUser.ChooseRoleActivity;
import com.bravilin.wifecoins.AuthFirebase_NewUser.SingupActivity;
import com.bravilin.wifecoins.PrizeList.ListOfPrizesActivity;
import com.bravilin.wifecoins.TaskList.ListOfTasksActivity;
import com.bravilin.wifecoins.adapters.PrizeViewPagerAdapter;
import com.google.firebase.auth.FirebaseAuth;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Family members as separate accounts on one device: each signs up and picks a role through the
 * app's own screens, then signs in again whenever the test "hands the phone" to that member.
 */
public abstract class FamilyTestBase extends AppTestBase {

    protected static final String PASSWORD = "secret1";

    /** Signs up through SingupActivity and picks the role in ChooseRoleActivity; returns the uid. */
    protected String createAccount(String email, int roleButton, String kidName) {
        FirebaseAuth.getInstance().signOut();
        SingupActivity signUp = Robolectric.buildActivity(SingupActivity.class).setup().get();
        ((EditText) signUp.findViewById(R.id.email)).setText(email);
        ((EditText) signUp.findViewById(R.id.password)).setText(PASSWORD);
        ((EditText) signUp.findViewById(R.id.repeat_password)).setText(PASSWORD);
        signUp.findViewById(R.id.button_sing_up).performClick();
        idle();
        Intent chooseRole = shadowOf(signUp).getNextStartedActivity();
        assertEquals(ChooseRoleActivity.class.getName(), chooseRole.getComponent().getClassName());
        ChooseRoleActivity roles = Robolectric.buildActivity(ChooseRoleActivity.class, chooseRole).setup().get();
        roles.findViewById(roleButton).performClick();
        clickDialogButton(Dialog.BUTTON_POSITIVE);
        if (kidName != null) {
            typeAndClick(kidName, Dialog.BUTTON_POSITIVE);
        }
        idle();
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** Hands the phone to another member: signs out and signs in with that member's account. */
    protected void signIn(String email) {
        FirebaseAuth.getInstance().signOut();
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, PASSWORD);
        idle();
    }

    /** The launcher routes a signed-in member with a local role to the prize screen. */
    protected ListOfPrizesActivity openPrizeScreen() {
        Activity launcher = Robolectric.buildActivity(ChoiceBetweenLoginRegistration.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        ListOfPrizesActivity prizes = Robolectric.buildActivity(ListOfPrizesActivity.class, next).setup().get();
        idle();
        return prizes;
    }

    /** The prize screen's go-to-tasks button. */
    protected ListOfTasksActivity goToTasks(ListOfPrizesActivity prizes) {
        prizes.findViewById(R.id.btn_main_prize_goto_tasks).performClick();
        idle();
        return startNext(prizes, ListOfTasksActivity.class);
    }

    protected <T extends Activity> T startNext(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, next).setup().get();
        idle();
        return activity;
    }

    /** Opens a drawer item as a tap on it does. */
    protected void drawer(Activity activity, int itemId) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /** Types into the latest dialog's text field and presses one of its buttons. */
    protected void typeAndClick(String text, int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = find(dialog.getWindow().getDecorView(), EditText.class).get(0);
        field.setText(text);
        clickDialogButton(which);
    }

    protected void clickDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button button = dialog instanceof android.app.AlertDialog
                ? ((android.app.AlertDialog) dialog).getButton(which)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        idle();
    }

    /** The drawer dialogs' email flow: open the item, type the address, press the positive button. */
    protected void drawerWithText(Activity activity, int itemId, String text) {
        drawer(activity, itemId);
        typeAndClick(text, Dialog.BUTTON_POSITIVE);
    }

    protected static List<String> tabTitles(Activity activity, int tabsId) {
        TabLayout tabs = activity.findViewById(tabsId);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return titles;
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add((T) root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The fragment of one tab of the task screen, with its list laid out. */
    protected static Fragment taskTab(Activity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.viewpager_container_task);
        pager.setCurrentItem(index);
        idle();
        Fragment tab = ((PrizeViewPagerAdapter) pager.getAdapter()).getItem(index);
        RecyclerView list = tab.getView().findViewById(R.id.recycler_view_task);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return tab;
    }

    /** What each row of a tab shows: its title, or the prompter text of a placeholder row. */
    protected static List<String> rows(Fragment tab) {
        List<String> rows = new ArrayList<>();
        RecyclerView list = tab.getView().findViewById(R.id.recycler_view_task);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = row.findViewById(R.id.task_title);
            TextView prompter = row.findViewById(R.id.text_view_task_promter);
            rows.add(String.valueOf(prompter.getVisibility() == View.VISIBLE ? prompter.getText() : title.getText()));
        }
        return rows;
    }

    /** A view of the row with this title. */
    protected static View inRow(Fragment tab, String title, int viewId) {
        RecyclerView list = tab.getView().findViewById(R.id.recycler_view_task);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.contentEquals(((TextView) row.findViewById(R.id.task_title)).getText())) {
                return row.findViewById(viewId);
            }
        }
        throw new AssertionError("no row " + title + " in " + rows(tab));
    }

    /** The task screen's add item: the new-task dialog with a title and coins typed in. */
    protected static android.support.v7.app.AlertDialog openAddTask(ListOfTasksActivity tasks, String title, String coins) {
        tasks.onOptionsItemSelected(new RoboMenuItem(R.id.menu_action_add_task));
        idle();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_task_task)).setText(title);
        ((EditText) dialog.findViewById(R.id.dialog_task_coins)).setText(coins);
        return dialog;
    }

    /** Picks a date in the calendar that the dialog's calendar button opens. */
    protected static void pickDate(Dialog owner, int year, int month, int day) {
        owner.findViewById(R.id.btn_calendar).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Gives a task for Christmas Eve to the member shown with this name in the dialog's list. */
    protected static void addTask(ListOfTasksActivity tasks, String title, String coins, String forWhom) {
        android.support.v7.app.AlertDialog dialog = openAddTask(tasks, title, coins);
        pickDate(dialog, 2026, Calendar.DECEMBER, 24);
        Spinner spinner = dialog.findViewById(R.id.dialogadd_spinner_task);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (forWhom.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    protected static String string(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }
}
