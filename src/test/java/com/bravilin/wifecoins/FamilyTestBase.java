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
import android.widget.PopupMenu;
import android.widget.TextView;

import android.app.DatePickerDialog;
import android.widget.Spinner;

import com.bravilin.wifecoins.AuthFirebase_NewUser.ChoiceBetweenLoginRegistration;
import com.bravilin.wifecoins.AuthFirebase_NewUser.ChooseRoleActivity;
import com.bravilin.wifecoins.AuthFirebase_NewUser.SingupActivity;
import com.bravilin.wifecoins.PrizeList.ListOfPrizesActivity;
import com.bravilin.wifecoins.TaskList.ListOfTasksActivity;
import com.bravilin.wifecoins.adapters.PrizeViewPagerAdapter;
import com.bravilin.wifecoins.models.Realm.Husband;
import com.bravilin.wifecoins.models.Realm.Kid;
import com.bravilin.wifecoins.models.Realm.Prize;
import com.bravilin.wifecoins.models.Realm.RealmString;
import com.bravilin.wifecoins.models.Realm.Wife;
import com.bravilin.wifecoins.models.firebase.HusbandFirebaseModel;
import com.bravilin.wifecoins.models.firebase.KidFirebaseModel;
import com.bravilin.wifecoins.models.firebase.PersonFirebaseModel;
import com.bravilin.wifecoins.models.firebase.PrizeFirebaseModel;
import com.bravilin.wifecoins.models.firebase.WifeFirebaseModel;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import io.realm.RealmModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Family members as separate accounts on one device: either made directly with a family seeded as
 * the app stores it, or signed up with a role picked through the app's own screens, signing in again
 * whenever the test "hands the phone" to that member.
 */
public abstract class FamilyTestBase extends AppTestBase {

    protected static final String PASSWORD = "secret1";
    protected static final Gson GSON = new Gson();

    protected static <T> T readJson(String path, Class<T> type) {
        String json = read(path);
        assertNotNull("nothing at " + path, json);
        return GSON.fromJson(json, type);
    }

    /** Makes an account, leaves it signed in, and returns its uid. */
    protected static String account(String email) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, PASSWORD);
        idle();
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** Signs up through SingupActivity and picks the role in ChooseRoleActivity; returns the uid. */
    protected String createAccount(String email, int roleButton, String kidName) {
        FirebaseAuth.getInstance().signOut();
        SingupActivity signUp = start(SingupActivity.class);
        type(signUp, R.id.email, email);
        type(signUp, R.id.password, PASSWORD);
        type(signUp, R.id.repeat_password, PASSWORD);
        click(signUp, R.id.button_sing_up);
        click(startNext(signUp, ChooseRoleActivity.class), roleButton);
        clickDialogButton(Dialog.BUTTON_POSITIVE);
        if (kidName != null) {
            typeAndClick(kidName, Dialog.BUTTON_POSITIVE);
        }
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** Hands the phone to another member: signs out and signs in with that member's account. */
    protected void signIn(String email) {
        FirebaseAuth.getInstance().signOut();
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, PASSWORD);
        idle();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, (Intent) null);
    }

    protected static <T extends Activity> T start(Class<T> type, String choice) {
        return start(type, new Intent().putExtra("choice", choice));
    }

    /** What activity started next, checked to open target. */
    protected static Intent started(Activity activity, Class<?> target) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(target.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Checks that activity started target (with the given "choice" extra, or none). */
    protected static Intent assertStarted(Activity activity, Class<?> target, String choice) {
        Intent next = started(activity, target);
        assertEquals(choice, next.getStringExtra("choice"));
        return next;
    }

    protected static <T extends Activity> T startNext(Activity from, Class<T> expected) {
        return start(expected, started(from, expected));
    }

    /** The launcher routes a signed-in member with a local role to the prize screen. */
    protected ListOfPrizesActivity openPrizeScreen() {
        return startNext(start(ChoiceBetweenLoginRegistration.class), ListOfPrizesActivity.class);
    }

    /** The prize screen's go-to-tasks button. */
    protected ListOfTasksActivity goToTasks(ListOfPrizesActivity prizes) {
        click(prizes, R.id.btn_main_prize_goto_tasks);
        return startNext(prizes, ListOfTasksActivity.class);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    protected static void click(View parent, int id) {
        parent.findViewById(id).performClick();
        idle();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens a drawer item as a tap on it does. */
    protected void drawer(Activity activity, int itemId) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /** Types into the latest dialog's text field and presses one of its buttons. */
    protected static void typeAndClick(String text, int which) {
        EditText field = find(dialog().getWindow().getDecorView(), EditText.class).get(0);
        field.setText(text);
        clickDialogButton(which);
    }

    protected static void clickDialogButton(int which) {
        Dialog dialog = dialog();
        Button button = dialog instanceof android.app.AlertDialog
                ? ((android.app.AlertDialog) dialog).getButton(which)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        idle();
    }

    /** The latest dialog's coins field, in the dialogs that edit a price or make an offer. */
    protected static void typeCoins(String coins) {
        ((EditText) dialog().findViewById(R.id.edit_amount_of_coins)).setText(coins);
    }

    /** Taps an item of a row's popup menu. */
    protected static void choose(PopupMenu menu, int itemId) {
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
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

    /** Lays a list out on a tall screen, so that its rows are there to read. */
    protected static RecyclerView layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 3000);
        return list;
    }

    /** The fragment of one tab of the task screen, with its list laid out. */
    protected static Fragment taskTab(Activity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.viewpager_container_task);
        pager.setCurrentItem(index);
        idle();
        Fragment tab = ((PrizeViewPagerAdapter) pager.getAdapter()).getItem(index);
        layOut(tab.getView().findViewById(R.id.recycler_view_task));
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
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) dialog();
        ((EditText) dialog.findViewById(R.id.dialog_task_task)).setText(title);
        ((EditText) dialog.findViewById(R.id.dialog_task_coins)).setText(coins);
        return dialog;
    }

    /** Picks a date in the calendar that the dialog's calendar button opens. */
    protected static void pickDate(Dialog owner, int year, int month, int day) {
        owner.findViewById(R.id.btn_calendar).performClick();
        ((DatePickerDialog) dialog()).updateDate(year, month, day);
        clickDialogButton(Dialog.BUTTON_POSITIVE);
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

    // ---- seeding a family as the app itself stores it: a Realm record and its Users/<uid> JSON ----

    protected static void husband(String uid, int coins, long group, String... family) {
        HusbandFirebaseModel husband = new HusbandFirebaseModel(uid, coins, null, group, true);
        husband.setListFamilyName(pick(family, 0));
        husband.setListFamilyMembersUID(pick(family, 1));
        store(uid, "Husband", husband, Husband.class);
    }

    protected static void wife(String uid, int coins, long group, String... family) {
        store(uid, "Wife", new WifeFirebaseModel(uid, null, coins, pick(family, 1), pick(family, 0), group, true), Wife.class);
    }

    protected static void kid(String uid, String name, int coins, long group) {
        store(uid, "Kid", new KidFirebaseModel(uid, name, coins, null, null, group, true), Kid.class);
    }

    /** The member's JSON under Users/<uid>/<role>, and the same record in Realm (each family name or uid a RealmString). */
    private static void store(String uid, String role, Object member, Class<? extends RealmModel> realmType) {
        String json = GSON.toJson(member);
        db("Users/" + uid + "/" + role).setValue(json);
        JsonDeserializer<RealmString> wrap = (value, type, context) -> {
            RealmString string = new RealmString();
            string.setString(value.getAsString());
            return string;
        };
        RealmModel record = new GsonBuilder().registerTypeAdapter(RealmString.class, wrap).create().fromJson(json, realmType);
        realm().executeTransaction(r -> r.copyToRealmOrUpdate(record));
    }

    protected static void member(long group, String uid, String name) {
        db("Groups/" + group + "/Members/" + uid).setValue(GSON.toJson(new PersonFirebaseModel(uid, name)));
    }

    /** A prize in Realm and, inside a group, under Groups/<group>/Prize. */
    protected static void prize(long group, long id, String title, int coins, String person, String creator, String accept, int bid, boolean bought) {
        Prize p = new Prize();
        p.setId(id);
        p.setTitle(title);
        p.setCoins(coins);
        p.setPerson(person);
        p.setCreator(creator);
        p.setAccept(accept);
        p.setBid(bid);
        p.setBought(bought);
        realm().executeTransaction(r -> r.copyToRealmOrUpdate(p));
        if (group != 0) {
            db("Groups/" + group + "/Prize/" + id).setValue(GSON.toJson(
                    new PrizeFirebaseModel(id, title, coins, bought, null, 0, person, creator, accept, bid)));
        }
    }

    protected static Prize realmPrize(long id) {
        return realm().where(Prize.class).equalTo("id", id).findAll().get(0);
    }

    /** family is name, uid, name, uid, ...; column 0 takes the names, 1 the uids. */
    private static List<String> pick(String[] family, int column) {
        String[] out = new String[family.length / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = family[2 * i + column];
        }
        return Arrays.asList(out);
    }
}
