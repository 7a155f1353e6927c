/*
 * Drives the prize list activity under Robolectric and checks each outcome in three places: the
 * visible rows, Realm, and the group's copy in the Firebase database and storage. Most tests seed
 * a husband and a wife in group 77 through husbandInFamily, with their prizes, before the screen
 * starts, so the first load already sees them. Rows are found through list and row, which pick the
 * FragmentPrize whose namePrize argument equals the person id and scan its laid-out RecyclerView
 * by title. The extra passed to start pairs with the seeded role: "0" with a husband, "1" with a
 * wife and "2" with a kid.
 */
package com.bravilin.wifecoins;

import android.content.DialogInterface;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bravilin.wifecoins.AuthFirebase_NewUser.ChooseRoleActivity;
import com.bravilin.wifecoins.AuthFirebase_NewUser.LoginActivity;
import com.bravilin.wifecoins.TaskList.ListOfTasksActivity;
import com.bravilin.wifecoins.models.Realm.Husband;
import com.bravilin.wifecoins.models.Realm.Wife;
import com.bravilin.wifecoins.models.firebase.WifeFirebaseModel;
import com.bravilin.wifecoins.models.firebase.HusbandFirebaseModel;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.FirebaseStorage;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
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

import io.realm.RealmResults;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The prize screen, its rows, dialogs, menus, tutorial and exits. */
public class PrizeScreenTest extends FamilyTestBase {

    /**
     * Must stay equal to the literal "Groups/77/" paths in giveImage, assertPrize and the tests,
     * which do not use this constant.
     */
    private static final long GROUP = 77;
    /**
     * The wife's user id; it is also the key of her tab, so row(WIFE, ...) looks in her prize
     * list.
     */
    private static final String WIFE = "wife1";

    /**
     * Set by each test before any helper that reads it, such as husbandCoins or row(uid, ...).
     */
    private String uid;
    /**
     * Replaced whenever a test starts the activity again; the helpers always read the current
     * instance.
     */
    private ListOfPrizesActivity screen;

    /** A husband with 50 coins in group 77 with a wife; his prize screen after the seeds. */
    private void husbandInFamily(Runnable seeds) {
        uid = account("bob@home.com");
        husband(uid, 50, GROUP, "Wife", WIFE);
        member(GROUP, uid, "Husband");
        member(GROUP, WIFE, "Wife");
        // Seeds run after the users and memberships exist but before the activity starts, so their
        // prizes are present on the screen's first load.
        seeds.run();
        screen = start(ListOfPrizesActivity.class, "0");
    }

    @Test
    public void screenShowsTabsCoinsAndTheOwnPrizes() {
        husbandInFamily(() -> {
            // The fifth argument decides the tab: Cinema is the husband's own prize, while
            // Flowers, given WIFE, must appear only in her tab.
            prize(GROUP, 1001, "Cinema", 30, uid, WIFE, "4", 0, false);
            prize(GROUP, 1002, "Flowers", 20, WIFE, WIFE, "0", 0, false);
        });

        assertEquals(string(R.string.app_prize), ((Toolbar) screen.findViewById(R.id.actionbar_prize)).getTitle());
        assertEquals(Arrays.asList(string(R.string.my_prizes), string(R.string.wife)), tabTitles(screen, R.id.tabs_prize));
        // 50 is the coin count seeded by husbandInFamily.
        assertEquals(string(R.string.my_coins) + " 50", shown(screen.findViewById(R.id.text_view_main_prize_coins)));

        View cinema = row(uid, "Cinema");
        assertEquals(string(R.string.wife_coins) + ": 30", shown(cinema.findViewById(R.id.prize_cost)));
        assertTrue(cinema.findViewById(R.id.button_prize_buy_husband).isShown());
        assertNull(row(uid, "Flowers"));
        assertEquals(string(R.string.prize_awaitingAcceptance), shown(row(WIFE, "Flowers").findViewById(R.id.prize_accept)));
    }

    @Test
    public void wifeCoinsEarnedOnAnotherPhoneReachTheScreenAndRealm() {
        uid = account("eve@home.com");
        wife(uid, 10, GROUP, "Husband", "hus1");
        member(GROUP, uid, "Wife");
        member(GROUP, "hus1", "Husband");
        // "1" opens the screen in the wife's role, matching the seeded wife.
        screen = start(ListOfPrizesActivity.class, "1");

        // Writing her user node directly stands in for a change made on another phone; the screen
        // and the Realm copy must both pick up 60 coins.
        db("Users/" + uid + "/Wife").setValue(GSON.toJson(new WifeFirebaseModel(uid, null, 60,
                Arrays.asList("hus1"), Arrays.asList("Husband"), GROUP, true)));
        idle();
        assertEquals(string(R.string.my_coins) + " 60", shown(screen.findViewById(R.id.text_view_main_prize_coins)));
        assertEquals(60, realm().where(Wife.class).equalTo("id", uid).findAll().get(0).getCoins());
    }

    @Test
    public void addPrizeForMeAndForTheWife() {
        husbandInFamily(() -> { });
        // With no prizes, the first row of the own tab is the prompter placeholder.
        assertEquals(string(R.string.promter_add_prize), shown(list(uid).getChildAt(0).findViewById(R.id.prompter_prize)));

        // The add dialog is opened here by clicking the action view and later through
        // onOptionsItemSelected, so both paths must lead to the same dialog.
        toolbarItem(0).getActionView().performClick();
        idle();
        fillAddDialog("Massage", "25", 0);
        Prize mine = realm().where(Prize.class).equalTo("title", "Massage").findAll().get(0);
        assertEquals(uid, mine.getPerson());
        assertEquals(uid, mine.getCreator());
        // A prize the husband adds for himself starts with accept "0"; one added for the wife,
        // checked below, starts at "4".
        assertEquals("0", mine.getAccept());
        assertEquals("Massage", readJson("Groups/77/Prize/" + mine.getId(), PrizeFirebaseModel.class).getTitle());
        assertEquals(string(R.string.prize_awaitingAcceptance), shown(row(uid, "Massage").findViewById(R.id.prize_accept)));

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
        // An empty title only shows a toast and leaves the dialog open, so the next fillAddDialog
        // reuses the same dialog.
        fillAddDialog("", "25", 0);
        assertEquals(string(R.string.dialog_addprize_noprize), toast());
        assertTrue(dialog().isShowing());

        // 9 sits just below the minimum of ten coins, so it is rejected.
        fillAddDialog("Massage", "9", 0);
        assertEquals(string(R.string.dialog_addPrize_toolowprice), toast());
        // The single Realm prize counted is the id 0 entry that remains even when there are no
        // prizes, as prizesRemovedOnAnotherPhoneLeaveOnlyThePlaceholder shows.
        assertEquals(1, realm().where(Prize.class).findAll().size());
        assertNull(read("Groups/77/Prize"));
    }

    @Test
    public void editPriceFromTheRowMenu() {
        husbandInFamily(() -> prize(GROUP, 1001, "Cinema", 30, uid, WIFE, "0", 0, false));

        PopupMenu menu = openRowMenu(row(uid, "Cinema"));
        assertTrue(menu.getMenu().findItem(R.id.mini_menu_edit).isVisible());
        choose(menu, R.id.mini_menu_edit);
        assertEquals(string(R.string.dialog_editprize_title), title());
        // 9 is under ten, so the edit is refused and the price stays at 30.
        typeCoins("9");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(string(R.string.dialog_addPrize_toolowprice), toast());
        assertEquals(30, realmPrize(1001).getCoins());

        // A fresh popup is opened for the second edit, which is now valid.
        choose(openRowMenu(row(uid, "Cinema")), R.id.mini_menu_edit);
        typeCoins("45");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(45, realmPrize(1001).getCoins());
        // An accepted edit must reach Realm, Firebase and the row label together.
        assertEquals(45, readJson("Groups/77/Prize/1001", PrizeFirebaseModel.class).getCoins());
        assertEquals(string(R.string.wife_coins) + ": 45", shown(row(uid, "Cinema").findViewById(R.id.prize_cost)));
    }

    @Test
    public void deletePrizeWithItsImage() {
        husbandInFamily(() -> {
            prize(GROUP, 1001, "Cinema", 30, uid, WIFE, "0", 0, false);
            // The image is attached inside the seeds, so it already exists when the screen loads.
            giveImage(1001);
        });

        choose(openRowMenu(row(uid, "Cinema")), R.id.mini_menu_delete);
        assertEquals(string(R.string.dialog_question_delete_prize), message());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        assertEquals(0, realm().where(Prize.class).equalTo("id", 1001L).findAll().size());
        assertNull(read("Groups/77/Prize/1001"));
        // stored is false when the download fails, which here shows that the image was deleted
        // along with the prize.
        assertFalse(stored("Groups/77/1001/Image"));
        assertEquals(string(R.string.promter_add_prize), shown(list(uid).getChildAt(0).findViewById(R.id.prompter_prize)));
    }

    @Test
    public void setImageAsksForStorageThenTakesThePickedImage() throws Exception {
        husbandInFamily(() -> prize(GROUP, 1001, "Cinema", 30, uid, WIFE, "4", 0, false));

        choose(openRowMenu(row(uid, "Cinema")), R.id.btn_mini_menu_set_image);
        String permission = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // Choosing set image must request storage permission before any chooser starts.
        assertEquals(permission, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(screen.getApplication()).grantPermissions(permission);
        // The grant and the permission callback are both done by hand, with request code 100; only
        // after them is the GET_CONTENT chooser expected.
        screen.onRequestPermissionsResult(100, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});

        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
        // The result has to come back with this request code (500) for the screen to accept the
        // picked image.
        assertEquals(500, chooser.requestCode);

        Uri picked = Uri.parse("content://media/external/images/media/7");
        Bitmap image = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        // A real 40 by 40 PNG is registered under the picked URI so the content resolver can
        // return decodable image bytes.
        shadowOf(screen.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        // receiveResult feeds the chooser's result back into the activity as an OK result carrying
        // the picked URI.
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        idle();

        Prize prize = realmPrize(1001);
        assertEquals(picked.toString(), prize.getImage());
        // A non-zero image id, the stored file and the matching Firebase image id together show
        // that the upload finished.
        assertTrue(prize.getImageID() != 0);
        assertTrue(stored("Groups/77/1001/Image"));
        assertEquals(prize.getImageID(), readJson("Groups/77/Prize/1001", PrizeFirebaseModel.class).getImageID());
    }

    @Test
    public void newPrizeOfAMemberIsAcceptedOrGetsAnOffer() {
        husbandInFamily(() -> {
            prize(GROUP, 2001, "Flowers", 20, WIFE, WIFE, "0", 0, false);
            prize(GROUP, 2002, "Spa", 60, WIFE, WIFE, "0", 0, false);
        });

        tapOffer(WIFE, "Flowers");
        assertEquals(string(R.string.create_new_offer), title());
        // Positive on a member's new prize (accept "0") moves it to "4" with the price of 20
        // unchanged and no bid.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertPrize(2001, "4", 20, 0);

        tapOffer(WIFE, "Spa");
        // Negative sends a counter-offer, but first needs a price: an empty one and then -3 are
        // refused with toasts while the dialog stays open.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(string(R.string.no_offer_price), toast());
        typeCoins("-3");
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(string(R.string.negative_number), toast());
        assertTrue(dialog().isShowing());
        typeCoins("45");
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog().isShowing());
        // The offer of 45 moves Spa to accept "2", keeping the price of 60 and storing 45 as the
        // bid.
        assertPrize(2002, "2", 60, 45);
        assertEquals(string(R.string.prize_offersent), shown(row(WIFE, "Spa").findViewById(R.id.prize_accept)));
    }

    @Test
    public void prizeAddedOnAnotherPhoneKeepsItsCreator() {
        husbandInFamily(() -> { });
        // The prize arrives only through the database, as if added on another phone, with WIFE as
        // its creator.
        db("Groups/77/Prize/2001").setValue(GSON.toJson(new PrizeFirebaseModel(2001, "Flowers", 20, false, null, 0, WIFE, WIFE, "0", 0)));
        idle();
        assertEquals(WIFE, realmPrize(2001).getCreator());

        tapOffer(WIFE, "Flowers");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Accepting must not overwrite the creator with the accepting husband.
        assertEquals(WIFE, readJson("Groups/77/Prize/2001", PrizeFirebaseModel.class).getCreator());
    }

    @Test
    public void counterOfferOnMyPrizeIsAcceptedOrDiscarded() {
        husbandInFamily(() -> {
            prize(GROUP, 2003, "Watch", 100, uid, WIFE, "2", 80, false);
            prize(GROUP, 2004, "Game", 50, uid, WIFE, "2", 30, false);
        });

        tapOffer(uid, "Watch");
        assertEquals(string(R.string.receive_new_offer), title());
        assertEquals(string(R.string.prize_offer) + "\nWifeCoins: 80",
                ((TextView) dialog().findViewById(R.id.textview_new_offer)).getText().toString());
        // Accepting the wife's counter-offer of 80 makes the bid the new price, clears the bid and
        // sets accept "4", after which the buy button appears.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertPrize(2003, "4", 80, 0);
        assertTrue(row(uid, "Watch").findViewById(R.id.button_prize_buy_husband).isShown());

        tapOffer(uid, "Game");
        // Declining the counter-offer moves Game to "3" and leaves both price 50 and bid 30 as
        // they were.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertPrize(2004, "3", 50, 30);
    }

    @Test
    public void finalOfferOnAMembersPrizeIsSentOrThePrizeDiscarded() {
        husbandInFamily(() -> {
            prize(GROUP, 2005, "Ring", 90, WIFE, WIFE, "3", 70, false);
            prize(GROUP, 2006, "Bag", 40, WIFE, WIFE, "3", 20, false);
        });

        tapOffer(WIFE, "Ring");
        assertEquals(string(R.string.create_final_offer), title());
        // On the member's prize at "3", the final offer of 75 moves Ring to "5", keeping 90 as the
        // price and 75 as the bid.
        typeCoins("75");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertPrize(2005, "5", 90, 75);

        tapOffer(WIFE, "Bag");
        // Negative here discards the prize: it goes to "1" with the old values kept and the
        // not-accepted label shown.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertPrize(2006, "1", 40, 20);
        assertEquals(string(R.string.prize_notaccepted), shown(row(WIFE, "Bag").findViewById(R.id.prize_accept)));
    }

    @Test
    public void finalOfferOnMyPrizeIsAcceptedOrDiscarded() {
        husbandInFamily(() -> {
            prize(GROUP, 2007, "Trip", 200, uid, WIFE, "5", 150, false);
            prize(GROUP, 2008, "Car", 500, uid, WIFE, "5", 300, false);
        });

        tapOffer(uid, "Trip");
        assertEquals(string(R.string.receive_final_offer), title());
        // Accepting the final offer turns the bid of 150 into the price and sets accept "4".
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertPrize(2007, "4", 150, 0);

        tapOffer(uid, "Car");
        // Declining the final offer moves Car to "1" and keeps 500 and 300.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertPrize(2008, "1", 500, 300);
    }

    @Test
    public void eachOfferStateShowsItsLabelAndOfferButtonToOwnerAndMember() {
        // Index s is the accept value seeded below; a null label means the accept text must not be
        // visible.
        String[] ownLabels = {"prize_awaitingAcceptance", "prize_notaccepted", "prize_offer", "prize_awaitingAcceptance", null, "prize_offer"};
        boolean[] ownOffer = {false, false, true, false, false, true};
        String[] memberLabels = {"prize_awaitingAcceptance", "prize_notaccepted", "prize_offersent", "prize_awaitsNewOffer", null, "prize_offersent"};
        boolean[] memberOffer = {true, false, false, true, false, false};
        husbandInFamily(() -> {
            for (int s = 0; s < 6; s++) {
                // Ids 3000+s and 3100+s keep all twelve prizes distinct, one own and one member
                // prize per state.
                prize(GROUP, 3000 + s, "mine" + s, 30, uid, WIFE, String.valueOf(s), 20, false);
                prize(GROUP, 3100 + s, "hers" + s, 30, WIFE, WIFE, String.valueOf(s), 20, false);
            }
        });

        for (int s = 0; s < 6; s++) {
            // Own rows always show the row menu, and the buy button only at state 4; member rows
            // show neither.
            checkRow(row(uid, "mine" + s), ownLabels[s], ownOffer[s], true, s == 4);
            checkRow(row(WIFE, "hers" + s), memberLabels[s], memberOffer[s], false, false);
        }
    }

    @Test
    public void buyPrizeWhenTheCoinsAreEnough() {
        husbandInFamily(() -> {
            prize(GROUP, 1001, "Cinema", 30, uid, WIFE, "4", 0, false);
            prize(GROUP, 1002, "Car", 80, uid, WIFE, "4", 0, false);
        });

        // Car costs 80 but the husband has 50, so the purchase is refused and nothing changes.
        click(row(uid, "Car"), R.id.button_prize_buy_husband);
        assertEquals(string(R.string.toast_fragmentprize_noenoughcoins), toast());
        assertFalse(realmPrize(1002).isBought());

        click(row(uid, "Cinema"), R.id.button_prize_buy_husband);
        assertEquals(string(R.string.toast_fragmentprize_boughtprize), toast());
        assertTrue(realmPrize(1001).isBought());
        // Buying Cinema costs 30: 50 - 30 = 20, written to Realm and to the husband's Firebase
        // node.
        assertEquals(20, husbandCoins());
        assertEquals(20, readJson("Users/" + uid + "/Husband", HusbandFirebaseModel.class).getCoins());
        assertTrue(readJson("Groups/77/Prize/1001", PrizeFirebaseModel.class).isBought());
        assertEquals(string(R.string.my_coins) + " 20", shown(screen.findViewById(R.id.text_view_main_prize_coins)));
        View cinema = row(uid, "Cinema");
        // A bought prize swaps its buy button for the confirm button.
        assertFalse(cinema.findViewById(R.id.button_prize_buy_husband).isShown());
        assertTrue(cinema.findViewById(R.id.button_prize_confirm_husband).isShown());
    }

    @Test
    public void cancelAPurchaseGivesTheCoinsBack() {
        // The seeded prize is already bought while the husband still holds 50 coins.
        husbandInFamily(() -> prize(GROUP, 1001, "Cinema", 30, uid, WIFE, "4", 0, true));

        click(row(uid, "Cinema"), R.id.button_prize_cancle);

        assertFalse(realmPrize(1001).isBought());
        // Cancelling refunds the price on top of the current balance: 50 + 30 = 80.
        assertEquals(80, husbandCoins());
        assertEquals(80, readJson("Users/" + uid + "/Husband", HusbandFirebaseModel.class).getCoins());
        assertFalse(readJson("Groups/77/Prize/1001", PrizeFirebaseModel.class).isBought());
        assertTrue(row(uid, "Cinema").findViewById(R.id.button_prize_buy_husband).isShown());
    }

    @Test
    public void confirmReceptionRemovesThePrizeAndItsImage() {
        husbandInFamily(() -> {
            prize(GROUP, 1001, "Cinema", 30, uid, WIFE, "4", 0, true);
            giveImage(1001);
        });

        click(row(uid, "Cinema"), R.id.button_prize_confirm_husband);

        assertEquals(0, realm().where(Prize.class).equalTo("id", 1001L).findAll().size());
        assertNull(read("Groups/77/Prize/1001"));
        assertFalse(stored("Groups/77/1001/Image"));
        // Confirming reception removes the prize and its image but leaves the coins at 50, because
        // payment happened at purchase.
        assertEquals(50, husbandCoins());
    }

    @Test
    public void prizesRemovedOnAnotherPhoneLeaveOnlyThePlaceholder() {
        husbandInFamily(() -> {
            prize(GROUP, 1001, "Cinema", 30, uid, WIFE, "4", 0, false);
            prize(GROUP, 1002, "Flowers", 20, WIFE, WIFE, "0", 0, false);
            prize(GROUP, 1003, "Book", 10, uid, WIFE, "4", 0, false);
            prize(GROUP, 1004, "Tea", 10, WIFE, uid, "4", 0, false);
        });

        // Removing the group's whole Prize node stands in for deletions made on another phone.
        db("Groups/77/Prize").removeValue();
        idle();

        RealmResults<Prize> left = realm().where(Prize.class).findAll();
        assertEquals(1, left.size());
        // Only the id 0 entry survives in Realm; no prize rows are left in either tab.
        assertEquals(0, left.get(0).getId());
        assertNull(row(uid, "Cinema"));
        assertNull(row(uid, "Book"));
        assertNull(row(WIFE, "Flowers"));
    }

    @Test
    public void refreshRestartsTheScreenWithTheSameRole() {
        husbandInFamily(() -> { });
        // Refresh is toolbar item 1; it restarts the screen with the same role and finishes the
        // current one.
        toolbarItem(1).getActionView().performClick();
        assertStarted(screen, ListOfPrizesActivity.class, "0");
        assertTrue(screen.isFinishing());

        // A new screen is started because the previous one is finishing, and the menu path is
        // checked on it.
        screen = start(ListOfPrizesActivity.class, "0");
        screen.onOptionsItemSelected(toolbarItem(1));
        assertStarted(screen, ListOfPrizesActivity.class, "0");
    }

    @Test
    public void toolbarAndDrawerPerRole() {
        uid = account("tom@home.com");
        kid(uid, "Tom", 5, 0);
        prize(0, 1001, "Bike", 30, uid, uid, "0", 0, false);
        // "2" opens the kid role; the kid and the prize are both seeded with group 0.
        screen = start(ListOfPrizesActivity.class, "2");

        assertEquals(R.id.menu_action_add_prize, toolbarItem(0).getItemId());
        assertTrue(toolbarItem(0).getActionView() instanceof ImageView);
        assertEquals(R.id.menu_action_refresh, toolbarItem(1).getItemId());
        assertTrue(toolbarItem(1).getActionView() instanceof ImageView);
        // A kid gets only the own-prizes tab, no member items in the drawer, no edit entry in the
        // row menu and no person spinner in the add dialog.
        assertEquals(Arrays.asList(string(R.string.my_prizes)), tabTitles(screen, R.id.tabs_prize));
        NavigationView drawer = screen.findViewById(R.id.nav_view);
        assertFalse(drawer.getMenu().findItem(R.id.menu_action_add_member).isVisible());
        assertFalse(drawer.getMenu().findItem(R.id.menu_action_remove_member).isVisible());
        assertFalse(openRowMenu(row(uid, "Bike")).getMenu().findItem(R.id.mini_menu_edit).isVisible());
        toolbarItem(0).getActionView().performClick();
        idle();
        assertEquals(View.GONE, dialog().findViewById(R.id.dialogadd_spinner_prize).getVisibility());

        FirebaseAuth.resetBackend();
        String wifeUid = account("eve@home.com");
        // A wife with group 0 still sees the add and remove member entries in the drawer.
        wife(wifeUid, 5, 0);
        screen = start(ListOfPrizesActivity.class, "1");
        assertEquals(R.id.menu_action_add_prize, toolbarItem(0).getItemId());
        drawer = screen.findViewById(R.id.nav_view);
        assertTrue(drawer.getMenu().findItem(R.id.menu_action_add_member).isVisible());
        assertTrue(drawer.getMenu().findItem(R.id.menu_action_remove_member).isVisible());
    }

    @Test
    public void goToTasksNeedsAFamily() {
        husbandInFamily(() -> { });
        // With a family, the tasks button opens the task list in the same role "0" and finishes
        // this screen.
        click(screen, R.id.btn_main_prize_goto_tasks);
        assertStarted(screen, ListOfTasksActivity.class, "0");
        assertTrue(screen.isFinishing());

        FirebaseAuth.resetBackend();
        uid = account("solo@home.com");
        husband(uid, 0, 0);
        screen = start(ListOfPrizesActivity.class, "0");
        click(screen, R.id.btn_main_prize_goto_tasks);
        // A husband with group 0 gets the add-family-member dialog; accepting without an email and
        // declining both show a toast and start nothing.
        assertEquals(string(R.string.dialog_add_family_member_title), title());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(string(R.string.dialog_addfamily_noemail_taks), toast());
        click(screen, R.id.btn_main_prize_goto_tasks);
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(string(R.string.toast_activity_listofprizes_cantproceed), toast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        FirebaseAuth.resetBackend();
        uid = account("tom@home.com");
        kid(uid, "Tom", 5, 0);
        screen = start(ListOfPrizesActivity.class, "2");
        // A kid with group 0 gets a toast instead of a dialog and also starts nothing.
        click(screen, R.id.btn_main_prize_goto_tasks);
        assertEquals(string(R.string.kid_goToTask_nogroup), toast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void firstRunTutorialWalksTheStepsAndIsStored() {
        uid = account("bob@home.com");
        ChooseRoleActivity picker = start(ChooseRoleActivity.class);
        click(picker, R.id.husband);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The role extra the picker sent to ListOfPrizesActivity is reused to start the screen, so
        // the tutorial runs as after a real first login.
        screen = start(ListOfPrizesActivity.class, assertStarted(picker, ListOfPrizesActivity.class, "0"));

        assertEquals(string(R.string.tutorialadd_title) + "\n" + string(R.string.tutorialadd_message_grownup), tooltip());
        // The tooltip text is the first child of the overlay and must be drawn in white.
        assertEquals(ContextCompat.getColor(screen, R.color.White), ((TextView) overlay().getChildAt(0)).getCurrentTextColor());
        overlay().performClick();
        idle();
        assertEquals(string(R.string.tutorialcoins_title) + "\n" + string(R.string.tutorialcoins_message), tooltip());
        // After one tap the tutorial is already marked complete, both in Realm and in the
        // husband's Firebase node.
        assertTrue(realm().where(Husband.class).equalTo("id", uid).findAll().get(0).getCompletedTutorial());
        assertTrue(readJson("Users/" + uid + "/Husband", HusbandFirebaseModel.class).isCompletedTutorial());
    }

    @Test
    public void backAsksBeforeExitAndSignOutLeadsToLogin() {
        husbandInFamily(() -> { });
        screen.onBackPressed();
        assertEquals(string(R.string.exit), message());
        // Back only asks; negative keeps the screen open and positive finishes it.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());

        screen = start(ListOfPrizesActivity.class, "0");
        // Signing out while the screen is open must send the user to LoginActivity with no role
        // extra and finish this screen.
        FirebaseAuth.getInstance().signOut();
        idle();
        assertStarted(screen, LoginActivity.class, null);
        assertTrue(screen.isFinishing());
    }

    // ---- helpers ----

    private int husbandCoins() {
        // Reads Realm only; get(0) throws when no husband with this uid exists.
        return realm().where(Husband.class).equalTo("id", uid).findAll().get(0).getCoins();
    }

    /** Gives the prize an image id in Realm and Firebase and stores its image in Storage. */
    private static void giveImage(long id) {
        // Realm objects can only be changed inside a transaction, so the image id of 5 is set in
        // one.
        realm().executeTransaction(r -> realmPrize(id).setImageID(5));
        Prize p = realmPrize(id);
        // The Firebase copy is rebuilt from the Realm fields so only the image id differs, with
        // the image URI left null.
        db("Groups/77/Prize/" + id).setValue(GSON.toJson(new PrizeFirebaseModel(id, p.getTitle(), p.getCoins(), p.isBought(),
                null, 5, p.getPerson(), p.getCreator(), p.getAccept(), p.getBid())));
        // The two bytes are arbitrary content; stored only checks that the object exists.
        FirebaseStorage.getInstance().getReference().child("Groups/77/" + id + "/Image").putStream(new ByteArrayInputStream(new byte[]{1, 2}));
        idle();
    }

    private static boolean stored(String path) {
        // A one-element array lets the completion lambda hand back its result, since a lambda
        // cannot assign a local variable.
        final boolean[] found = new boolean[1];
        try {
            FirebaseStorage.getInstance().getReference().child(path).getFile(File.createTempFile("stored", ".jpg"))
                    .addOnCompleteListener(task -> found[0] = task.isSuccessful());
        } catch (java.io.IOException e) {
            // A failure to create the temp file fails the test instead of counting as missing.
            throw new AssertionError(e);
        }
        // idle runs so the completion listener can fire; if it never does, found stays false.
        idle();
        return found[0];
    }

    private void tapOffer(String person, String title) {
        // The offer button opens whichever offer dialog the prize's state calls for.
        click(row(person, title), R.id.btn_prize_new_offer_parent);
    }

    /** The prize's state in Realm and in the group's Firebase copy. */
    private static void assertPrize(long id, String accept, int coins, int bid) {
        Prize p = realmPrize(id);
        PrizeFirebaseModel f = readJson("Groups/77/Prize/" + id, PrizeFirebaseModel.class);
        // Comparing lists shows all three fields at once on a failure; the Realm copy is checked
        // first, then Firebase.
        assertEquals(Arrays.asList(accept, coins, bid), Arrays.asList(p.getAccept(), p.getCoins(), p.getBid()));
        assertEquals(Arrays.asList(accept, coins, bid), Arrays.asList(f.getAccept(), f.getCoins(), f.getBid()));
    }

    private void checkRow(View row, String label, boolean offer, boolean menu, boolean buy) {
        View accept = row.findViewById(R.id.prize_accept);
        // The label is resolved from its resource name through getIdentifier; a GONE or INVISIBLE
        // label reads as null.
        assertEquals(label == null ? null : string(screen.getResources().getIdentifier(label, "string", screen.getPackageName())),
                accept.getVisibility() == View.VISIBLE ? ((TextView) accept).getText().toString() : null);
        assertEquals(offer, row.findViewById(R.id.btn_prize_new_offer_parent).getVisibility() == View.VISIBLE);
        assertEquals(menu, row.findViewById(R.id.btn_mini_menu_prize).getVisibility() == View.VISIBLE);
        assertEquals(buy, row.findViewById(R.id.button_prize_buy_husband).getVisibility() == View.VISIBLE);
    }

    private FrameLayout overlay() {
        ViewGroup content = screen.findViewById(android.R.id.content);
        // The overlay is taken as the last child added to the content view; anything other than a
        // FrameLayout there throws ClassCastException.
        return (FrameLayout) content.getChildAt(content.getChildCount() - 1);
    }

    private String tooltip() {
        return ((TextView) overlay().getChildAt(0)).getText().toString();
    }

    private android.view.MenuItem toolbarItem(int index) {
        // Index 0 is the add-prize item and index 1 the refresh item, as toolbarAndDrawerPerRole
        // asserts.
        return ((Toolbar) screen.findViewById(R.id.actionbar_prize)).getMenu().getItem(index);
    }

    /** Fills the add-prize dialog, picks spinner entry person (0 = me) and taps add. */
    private void fillAddDialog(String title, String coins, int person) {
        ((EditText) dialog().findViewById(R.id.dialog_prize_title)).setText(title);
        ((EditText) dialog().findViewById(R.id.dialog_prize_coins)).setText(coins);
        ((Spinner) dialog().findViewById(R.id.dialogadd_spinner_prize)).setSelection(person);
        // The positive button submits, and each test then checks whether the dialog accepted the
        // input.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    /** The prize list of the tab showing person's prizes, laid out. */
    private RecyclerView list(String person) {
        // idle runs first so each lookup sees the screen after pending work has finished.
        idle();
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            // The namePrize argument holds the person id whose prizes the tab lists.
            if (fragment instanceof FragmentPrize && person.equals(fragment.getArguments().getString("namePrize"))) {
                // A RecyclerView only creates its row views once laid out, so it is laid out
                // before its children are read.
                return layOut(fragment.getView().findViewById(R.id.recycler_view_prize));
            }
        }
        // Failing loudly here tells a missing tab apart from a missing row.
        throw new AssertionError("no tab for " + person);
    }

    /** The row of person's tab with this title, or null. */
    private View row(String person, String title) {
        RecyclerView list = list(person);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.prize_title);
            // Rows whose title view is not visible, such as the placeholder, are skipped; only
            // laid-out children are searched.
            if (name.getVisibility() == View.VISIBLE && title.equals(name.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static PopupMenu openRowMenu(View row) {
        row.findViewById(R.id.btn_mini_menu_prize).performClick();
        // The latest popup is the one the click above just opened.
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    /** The text of a view the user can see. */
    private static String shown(View view) {
        // Only this view's own visibility is checked, not its parents'; a non-TextView then fails
        // with ClassCastException.
        assertTrue("not visible", view.getVisibility() == View.VISIBLE);
        return ((TextView) view).getText().toString();
    }

    private static String title() {
        // alertTitle is the title view of the AppCompat alert dialog returned by dialog().
        return ((TextView) dialog().findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }
}
