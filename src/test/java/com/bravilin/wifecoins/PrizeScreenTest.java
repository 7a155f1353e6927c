package com.bravilin.wifecoins;

import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.bravilin.wifecoins.PrizeList.ListOfPrizesActivity;
import com.bravilin.wifecoins.PrizeList.fragments.FragmentPrize;
import com.bravilin.wifecoins.models.Realm.Prize;
import com.bravilin.wifecoins.models.firebase.PrizeFirebaseModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8-J24: the prize screen, its rows, dialogs, menus, tutorial and exits. */
public class PrizeScreenTest extends FamilyFlowBase {

    private static final long GROUP = 77;
    private static final String WIFE = "wife1";

    private String uid;
    private ListOfPrizesActivity screen;

    /** A husband with 50 coins in group 77 with a wife; his prize screen after the seeds. */
    private void husbandInFamily(Runnable seeds) {
        uid = account("bob@home.com", "secret1");
        husband(uid, 50, GROUP, "Wife", WIFE);
        member(GROUP, uid, "Husband");
        member(GROUP, WIFE, "Wife");
        seeds.run();
        screen = start(ListOfPrizesActivity.class, "0");
    }

    @Test
    public void j8_screenShowsTabsCoinsAndTheOwnPrizes() {
        husbandInFamily(() -> {
            prize(GROUP, 1001, "Cinema", 30, uid, WIFE, "4", 0, false);
            prize(GROUP, 1002, "Flowers", 20, WIFE, WIFE, "0", 0, false);
        });

        assertEquals(text(screen, R.string.app_prize), ((Toolbar) screen.findViewById(R.id.actionbar_prize)).getTitle());
        assertEquals(Arrays.asList(text(screen, R.string.my_prizes), text(screen, R.string.wife)), tabs());
        assertEquals(text(screen, R.string.my_coins) + " 50", shown(screen.findViewById(R.id.text_view_main_prize_coins)));

        View cinema = row(uid, "Cinema");
        assertEquals(text(screen, R.string.wife_coins) + ": 30", shown(cinema.findViewById(R.id.prize_cost)));
        assertTrue(cinema.findViewById(R.id.button_prize_buy_husband).isShown());
        assertNull(row(uid, "Flowers"));
        assertEquals(text(screen, R.string.prize_awaitingAcceptance), shown(row(WIFE, "Flowers").findViewById(R.id.prize_accept)));
    }

    @Test
    public void j9_addPrizeForMeAndForTheWife() {
        husbandInFamily(() -> { });
        assertEquals(text(screen, R.string.promter_add_prize), shown(list(uid).getChildAt(0).findViewById(R.id.prompter_prize)));

        toolbarItem(0).getActionView().performClick();
        idle();
        fillAddDialog("Massage", "25", 0);
        Prize mine = realm().where(Prize.class).equalTo("title", "Massage").findAll().get(0);
        assertEquals(uid, mine.getPerson());
        assertEquals(uid, mine.getCreator());
        assertEquals("0", mine.getAccept());
        assertEquals("Massage", readJson("Groups/77/Prize/" + mine.getId(), PrizeFirebaseModel.class).getTitle());
        assertEquals(text(screen, R.string.prize_awaitingAcceptance), shown(row(uid, "Massage").findViewById(R.id.prize_accept)));

        screen.onOptionsItemSelected(toolbarItem(0));
        idle();
        fillAddDialog("Perfume", "40", 1);
        Prize hers = realm().where(Prize.class).equalTo("title", "Perfume").findAll().get(0);
        assertEquals(WIFE, hers.getPerson());
        assertEquals("4", hers.getAccept());
        assertNotNull(row(WIFE, "Perfume"));
    }

    @Test
    public void addPrizeRejectsAMissingTitleAndAPriceUnderTen() {
        husbandInFamily(() -> { });
        toolbarItem(0).getActionView().performClick();
        idle();
        fillAddDialog("", "25", 0);
        assertEquals(text(screen, R.string.dialog_addprize_noprize), toast());
        assertTrue(dialog().isShowing());

        fillAddDialog("Massage", "9", 0);
        assertEquals(text(screen, R.string.dialog_addPrize_toolowprice), toast());
        assertEquals(1, realm().where(Prize.class).findAll().size());
        assertNull(read("Groups/77/Prize"));
    }

    @Test
    public void j10_editPriceFromTheRowMenu() {
        husbandInFamily(() -> prize(GROUP, 1001, "Cinema", 30, uid, WIFE, "0", 0, false));

        PopupMenu menu = openRowMenu(row(uid, "Cinema"));
        assertTrue(menu.getMenu().findItem(R.id.mini_menu_edit).isVisible());
        choose(menu, R.id.mini_menu_edit);
        assertEquals(text(screen, R.string.dialog_editprize_title), title());
        ((EditText) dialog().findViewById(R.id.edit_amount_of_coins)).setText("9");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(text(screen, R.string.dialog_addPrize_toolowprice), toast());
        assertEquals(30, realmPrize(1001).getCoins());

        choose(openRowMenu(row(uid, "Cinema")), R.id.mini_menu_edit);
        ((EditText) dialog().findViewById(R.id.edit_amount_of_coins)).setText("45");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(45, realmPrize(1001).getCoins());
        assertEquals(45, readJson("Groups/77/Prize/1001", PrizeFirebaseModel.class).getCoins());
        assertEquals(text(screen, R.string.wife_coins) + ": 45", shown(row(uid, "Cinema").findViewById(R.id.prize_cost)));
    }

    // ---- helpers ----

    private List<String> tabs() {
        TabLayout tabs = screen.findViewById(R.id.tabs_prize);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        return titles;
    }

    private android.view.MenuItem toolbarItem(int index) {
        return ((Toolbar) screen.findViewById(R.id.actionbar_prize)).getMenu().getItem(index);
    }

    /** Fills the add-prize dialog, picks spinner entry person (0 = me) and taps add. */
    private void fillAddDialog(String title, String coins, int person) {
        ((EditText) dialog().findViewById(R.id.dialog_prize_title)).setText(title);
        ((EditText) dialog().findViewById(R.id.dialog_prize_coins)).setText(coins);
        ((Spinner) dialog().findViewById(R.id.dialogadd_spinner_prize)).setSelection(person);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** The prize list of the tab showing person's prizes, laid out. */
    private RecyclerView list(String person) {
        idle();
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragmentPrize && person.equals(fragment.getArguments().getString("namePrize"))) {
                RecyclerView list = fragment.getView().findViewById(R.id.recycler_view_prize);
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 480, 3000);
                return list;
            }
        }
        throw new AssertionError("no tab for " + person);
    }

    /** The row of person's tab with this title, or null. */
    private View row(String person, String title) {
        RecyclerView list = list(person);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.prize_title);
            if (name.getVisibility() == View.VISIBLE && title.equals(name.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static PopupMenu openRowMenu(View row) {
        row.findViewById(R.id.btn_mini_menu_prize).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static void choose(PopupMenu menu, int itemId) {
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        idle();
    }

    /** The text of a view the user can see. */
    private static String shown(View view) {
        assertTrue("not visible", view.getVisibility() == View.VISIBLE);
        return ((TextView) view).getText().toString();
    }

    private static String title() {
        return ((TextView) dialog().findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }
}
