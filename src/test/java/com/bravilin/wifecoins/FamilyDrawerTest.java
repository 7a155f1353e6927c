/*
 * Exercises the drawer's family and account actions on both list screens, with several accounts
 * created and signed in on one device in turn. The setup helpers fill wifeUid, husbandUid, kidUid
 * and groupId, and member() and the assertions read them, so a test must run its setup before it
 * checks anything. Each action goes through drawerWithText, and the test then checks
 * Groups/<gid>/Members, the Users records, Realm, the screen's tab titles and its toasts. Tabs
 * start with the signed-in user's own tab, followed by one per family member in the order they
 * joined.
 */
package com.bravilin.wifecoins;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.Menu;

import com.bravilin.wifecoins.AuthFirebase_NewUser.LoginActivity;
import com.bravilin.wifecoins.PrizeList.ListOfPrizesActivity;
import com.bravilin.wifecoins.TaskList.ListOfTasksActivity;
import com.bravilin.wifecoins.models.Realm.Husband;
import com.bravilin.wifecoins.models.Realm.Kid;
import com.bravilin.wifecoins.models.Realm.Task;
import com.bravilin.wifecoins.models.Realm.Wife;
import com.bravilin.wifecoins.models.firebase.HusbandFirebaseModel;
import com.bravilin.wifecoins.models.firebase.KidFirebaseModel;
import com.bravilin.wifecoins.models.firebase.PersonFirebaseModel;
import com.bravilin.wifecoins.models.firebase.PrizeFirebaseModel;
import com.bravilin.wifecoins.models.firebase.TaskFirebaseModel;
import com.bravilin.wifecoins.models.firebase.WifeFirebaseModel;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The family group and account items of the drawer on both list screens, with a husband,
 * a wife and a kid signing in on one device in turn.
 */
public class FamilyDrawerTest extends FamilyTestBase {

    /**
     * Four fixed addresses; the fourth serves as a second wife in some tests and as a mother in
     * others.
     */
    private static final String WIFE = "anna@home.com", HUSBAND = "bob@home.com", KID = "tom@home.com", EVE = "eve@home.com";
    /** husbandUid is the uid of the partner who adds tom: bob, or eve where two wives join. */
    private String wifeUid, husbandUid, kidUid, groupId;

    /**
     * Reads the Gson JSON stored under the role node; Gson matches fields by name, so a husband
     * record can also be read as a wife model.
     */
    private <T> T user(String uid, String role, Class<T> model) {
        return readJson("Users/" + uid + "/" + role, model);
    }

    /**
     * Builds its path from groupId, so the setup that sets groupId has to run first.
     */
    private PersonFirebaseModel member(String uid) {
        return readJson("Groups/" + groupId + "/Members/" + uid, PersonFirebaseModel.class);
    }

    /** The screen a flow started last (a removal relaunches its screen more than once). */
    private static Intent lastStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A member's prize with its picture, stored where the prize screen stores them. */
    private void prizeWithPicture(String uid) {
        // A prize with id 77 whose owner and creator are both the given member. Its picture path
        // uses that same id.
        PrizeFirebaseModel prize = new PrizeFirebaseModel(77, "Bike", 50, false, null, 1234, uid, uid, "0", 0);
        db("Groups/" + groupId + "/Prize/77").setValue(GSON.toJson(prize));
        FirebaseStorage.getInstance().getReference().child("Groups/" + groupId + "/77/Image")
                .putStream(new ByteArrayInputStream(new byte[]{1, 2, 3}));
        // Lets the database write and the upload finish before the test goes on.
        idle();
    }

    private void assertPrizeAndPictureGone() {
        assertNull(read("Groups/" + groupId + "/Prize/77"));
        final boolean[] pictureGone = new boolean[1];
        // The picture is checked by trying to delete it: the delete fails only when nothing is
        // stored there.
        FirebaseStorage.getInstance().getReference().child("Groups/" + groupId + "/77/Image").delete()
                .addOnFailureListener(e -> pictureGone[0] = true);
        idle();
        assertTrue("the prize's picture is deleted", pictureGone[0]);
    }

    private List<String> groupTaskTitles() {
        List<String> titles = new ArrayList<>();
        for (DataSnapshot task : snapshot("Groups/" + groupId + "/tasks").getChildren()) {
            // Every task node is a Gson JSON string; entries without a title are skipped.
            String title = GSON.fromJson(task.getValue(String.class), TaskFirebaseModel.class).getTitle();
            if (title != null) {
                titles.add(title);
            }
        }
        return titles;
    }

    /** The husband adds the kid from the prize screen: a new group with the two of them. */
    private ListOfPrizesActivity husbandAddsKidOnPrizeScreen() {
        return partnerAddsKidOnPrizeScreen(HUSBAND, R.id.husband);
    }

    private ListOfPrizesActivity partnerAddsKidOnPrizeScreen(String partner, int role) {
        // The partner's account is made last and the screen opens without signIn, so the add runs
        // as the partner.
        kidUid = createAccount(KID, R.id.kid, "tom");
        wifeUid = createAccount(WIFE, R.id.wife, null);
        husbandUid = createAccount(partner, role, null);
        ListOfPrizesActivity prizes = openPrizeScreen();
        drawerWithText(prizes, R.id.menu_action_add_member, KID);
        // The group is whatever the add gave the kid, as stored in the kid's record.
        groupId = String.valueOf(user(kidUid, "Kid", KidFirebaseModel.class).getGroupID());
        return prizes;
    }

    /** ...then goes to the tasks and adds his wife to his group from there. */
    private ListOfTasksActivity familyOnHusbandsTaskScreen() {
        ListOfTasksActivity tasks = goToTasks(husbandAddsKidOnPrizeScreen());
        drawerWithText(tasks, R.id.menu_action_add_member, WIFE);
        return tasks;
    }

    @Test
    public void addMemberOnPrizeScreen() {
        ListOfPrizesActivity prizes = husbandAddsKidOnPrizeScreen();
        assertEquals(Arrays.asList(string(R.string.my_prizes), string(R.string.child) + ": Tom"),
                tabTitles(prizes, R.id.tabs_prize));
        KidFirebaseModel kid = user(kidUid, "Kid", KidFirebaseModel.class);
        assertTrue(kid.getGroupID() != 0);
        // Adding from the father's side also records him as the kid's father.
        assertEquals(husbandUid, kid.getFatherUID());
        assertEquals("tom", member(kidUid).getName());
        assertEquals("Husband", member(husbandUid).getName());
        Husband husband = realm().where(Husband.class).equalTo("id", husbandUid).findAll().get(0);
        assertEquals(kid.getGroupID(), husband.getGroupID());
        // The husband's Realm record lists the kid first in his family.
        assertEquals(kidUid, husband.getSingleFamilyMemberUID(0));
        assertEquals(kid.getGroupID(), user(husbandUid, "Husband", HusbandFirebaseModel.class).getGroupID());
    }

    @Test
    public void addWifeToHusbandsGroupOnTaskScreen() {
        ListOfTasksActivity tasks = familyOnHusbandsTaskScreen();
        WifeFirebaseModel wife = user(wifeUid, "Wife", WifeFirebaseModel.class);
        // groupId is held as a String, so the stored number is compared as text.
        assertEquals(groupId, String.valueOf(wife.getGroupID()));
        assertEquals(Arrays.asList(husbandUid), wife.getListFamilyMembersUID());
        assertEquals("Wife", member(wifeUid).getName());
        assertTrue(realm().where(Husband.class).equalTo("id", husbandUid).findAll().get(0)
                .containsListFamilyMembersUID(wifeUid));
        // The wife's tab is added after the kid's, so it sits at index 2.
        assertEquals(Arrays.asList(string(R.string.my_tasks), string(R.string.child) + ": Tom", string(R.string.wife)),
                tabTitles(tasks, R.id.tabs_task));

        // The new tab is the wife's: a task given to her shows there.
        addTask(tasks, "Water the plants", "3", string(R.string.wife));
        assertEquals(Arrays.asList("Water the plants"), rows(taskTab(tasks, 2)));
    }

    @Test
    public void kidAddsFatherOnTaskScreen() {
        kidUid = createAccount(KID, R.id.kid, "tom");
        husbandUid = createAccount(HUSBAND, R.id.husband, null);
        wifeUid = createAccount(WIFE, R.id.wife, null);
        // The wife, created last, builds this group by adding the kid.
        drawerWithText(openPrizeScreen(), R.id.menu_action_add_member, KID);
        groupId = String.valueOf(user(kidUid, "Kid", KidFirebaseModel.class).getGroupID());

        signIn(KID);
        ListOfTasksActivity tasks = goToTasks(openPrizeScreen());
        // The kid adds the father, who has no group yet, from the kid's own task screen.
        drawerWithText(tasks, R.id.menu_action_add_member, HUSBAND);
        HusbandFirebaseModel father = user(husbandUid, "Husband", HusbandFirebaseModel.class);
        assertEquals(groupId, String.valueOf(father.getGroupID()));
        assertEquals(Arrays.asList(kidUid), father.getListFamilyMembersUID());
        assertEquals("Husband", member(husbandUid).getName());
        assertEquals("tom", member(kidUid).getName());
        assertEquals("Wife", member(wifeUid).getName());
        assertEquals(husbandUid, realm().where(Kid.class).equalTo("id", kidUid).findAll().get(0).getFatherUID());
        assertEquals(husbandUid, user(kidUid, "Kid", KidFirebaseModel.class).getFatherUID());
        // The kid's task screen shows only its own tab and the father's, though the wife is still
        // a member.
        assertEquals(Arrays.asList(string(R.string.my_tasks), string(R.string.father)), tabTitles(tasks, R.id.tabs_task));

        // The father's tab lists the tasks the kid gives him.
        addTask(tasks, "Read a story", "3", string(R.string.father));
        assertEquals(Arrays.asList("Read a story"), rows(taskTab(tasks, 1)));

        // Adding the same father again is refused and adds no tab.
        drawerWithText(tasks, R.id.menu_action_add_member, HUSBAND);
        assertEquals(string(R.string.toast_newmember_alreadyadded), toast());
        assertEquals(2, tabTitles(tasks, R.id.tabs_task).size());
    }

    /**
     * A wife and her partner (a husband, or another wife) who each made a family with kids join up
     * when she adds the partner. The bigger family's group stays (the partner's when they are as
     * big); everyone ends up in it.
     */
    private void familiesJoin(boolean onTaskScreen, String partner, String... wifesKids) {
        // The partner's Firebase node is named after its role, and it is checked under that name.
        String role = partner.equals(HUSBAND) ? "Husband" : "Wife";
        partnerAddsKidOnPrizeScreen(partner, partner.equals(HUSBAND) ? R.id.husband : R.id.wife);
        // uids and names are kept at the same positions so member() can be checked pair by pair.
        List<String> uids = new ArrayList<>(Arrays.asList(wifeUid, husbandUid, kidUid));
        List<String> names = new ArrayList<>(Arrays.asList("Wife", role, "tom"));
        List<String> tabs = new ArrayList<>(Arrays.asList(string(onTaskScreen ? R.string.my_tasks : R.string.my_prizes)));
        for (String kid : wifesKids) {
            uids.add(createAccount(kid + "@home.com", R.id.kid, kid));
            names.add(kid);
            // A tab shows the kid's name with its first letter in upper case.
            tabs.add(string(R.string.child) + ": " + kid.substring(0, 1).toUpperCase() + kid.substring(1));
        }
        tabs.add(string(partner.equals(HUSBAND) ? R.string.husband : R.string.wife));
        signIn(WIFE);
        ListOfPrizesActivity prizes = openPrizeScreen();
        for (String kid : wifesKids) {
            drawerWithText(prizes, R.id.menu_action_add_member, kid + "@home.com");
        }
        String wifeGroup = String.valueOf(user(wifeUid, "Wife", WifeFirebaseModel.class).getGroupID());
        // With one extra kid both families have two members and the partner's group stays, so the
        // wife's group is left. With two kids hers has three against two, so the partner's group
        // is left and hers becomes groupId.
        String left = wifesKids.length > 1 ? groupId : wifeGroup;
        groupId = wifesKids.length > 1 ? wifeGroup : groupId;

        Activity screen = onTaskScreen ? goToTasks(prizes) : prizes;
        // The wife adds her partner last, from the screen chosen by onTaskScreen.
        drawerWithText(screen, R.id.menu_action_add_member, partner);
        for (int i = 0; i < uids.size(); i++) {
            // Every member of both families ends up in the kept group under its own name.
            assertEquals(names.get(i), member(uids.get(i)).getName());
        }
        assertEquals(groupId, String.valueOf(user(wifeUid, "Wife", WifeFirebaseModel.class).getGroupID()));
        assertEquals(groupId, String.valueOf(user(husbandUid, role, WifeFirebaseModel.class).getGroupID()));
        assertEquals(groupId, String.valueOf(user(kidUid, "Kid", KidFirebaseModel.class).getGroupID()));
        // Only the wife's first kid is checked for the new group.
        assertEquals(groupId, String.valueOf(user(uids.get(3), "Kid", KidFirebaseModel.class).getGroupID()));
        // The group that was left has no Members node at all.
        assertNull(read("Groups/" + left + "/Members"));
        assertEquals(tabs, tabTitles(screen, onTaskScreen ? R.id.tabs_task : R.id.tabs_prize));
    }

    @Test
    public void familiesJoinOnPrizeScreen() {
        familiesJoin(false, HUSBAND, "max");
    }

    @Test
    public void familiesJoinOnTaskScreen() {
        familiesJoin(true, HUSBAND, "max");
    }

    @Test
    public void biggerFamilyTakesInTheOtherOnPrizeScreen() {
        familiesJoin(false, HUSBAND, "max", "zoe");
    }

    @Test
    public void biggerFamilyTakesInTheOtherOnTaskScreen() {
        familiesJoin(true, HUSBAND, "max", "zoe");
    }

    @Test
    public void wivesJoinOnPrizeScreen() {
        familiesJoin(false, EVE, "max");
    }

    @Test
    public void wivesJoinOnTaskScreen() {
        familiesJoin(true, EVE, "max");
    }

    @Test
    public void biggerWifesFamilyTakesInTheOtherOnPrizeScreen() {
        familiesJoin(false, EVE, "max", "zoe");
    }

    @Test
    public void biggerWifesFamilyTakesInTheOtherOnTaskScreen() {
        familiesJoin(true, EVE, "max", "zoe");
    }

    /** A wife in no family adds her partner, who made one with tom: the partner's record lists her once. */
    private void wifeJoinsPartnersFamily(String partner) {
        partnerAddsKidOnPrizeScreen(partner, partner.equals(HUSBAND) ? R.id.husband : R.id.wife);
        signIn(WIFE);
        drawerWithText(openPrizeScreen(), R.id.menu_action_add_member, partner);
        // The partner's record is read as a wife model whatever the role; Gson fills the fields by
        // name.
        WifeFirebaseModel joined = user(husbandUid, partner.equals(HUSBAND) ? "Husband" : "Wife", WifeFirebaseModel.class);
        // The kid comes first and the wife after, each listed once.
        assertEquals(Arrays.asList(kidUid, wifeUid), joined.getListFamilyMembersUID());
        assertEquals(Arrays.asList("tom", "Wife"), joined.getListFamilyName());
        assertEquals("Wife", member(wifeUid).getName());
    }

    @Test
    public void wifeJoinsHusbandsFamilyOnPrizeScreen() {
        wifeJoinsPartnersFamily(HUSBAND);
    }

    @Test
    public void wifeJoinsWifesFamilyOnPrizeScreen() {
        wifeJoinsPartnersFamily(EVE);
    }

    /**
     * A wife with her own family (tom) is added by a husband with his (max), and so moves into his
     * group. Her earlier prize screen follows her into the joined group (its listener on her old,
     * now empty, group is replaced), so when she signs in again her screens list everyone in it.
     */
    @Test
    public void addedWifeSeesTheJoinedFamilyAfterSigningInAgain() {
        husbandUid = createAccount(HUSBAND, R.id.husband, null);
        wifeUid = createAccount(WIFE, R.id.wife, null);
        kidUid = createAccount(KID, R.id.kid, "tom");
        String maxUid = createAccount("max@home.com", R.id.kid, "max");
        signIn(WIFE);
        drawerWithText(openPrizeScreen(), R.id.menu_action_add_member, KID);
        // The wife's group from her add of the kid, kept so its removal can be checked later.
        String oldGroup = String.valueOf(user(wifeUid, "Wife", WifeFirebaseModel.class).getGroupID());
        signIn(HUSBAND);
        ListOfPrizesActivity husbands = openPrizeScreen();
        drawerWithText(husbands, R.id.menu_action_add_member, "max@home.com");
        // The husband adds the kid first and the wife afterwards; that second add moves her and
        // her kid into his group.
        drawerWithText(husbands, R.id.menu_action_add_member, WIFE);
        assertNull(read("Groups/" + oldGroup + "/Members"));
        List<String> herFamily = user(wifeUid, "Wife", WifeFirebaseModel.class).getListFamilyMembersUID();
        assertTrue(herFamily.contains(husbandUid));
        // Her own uid is never listed in her family.
        assertFalse(herFamily.contains(wifeUid));

        signIn(WIFE);
        ListOfPrizesActivity prizes = openPrizeScreen();
        List<String> everyone = Arrays.asList(string(R.string.husband), string(R.string.child) + ": Tom", string(R.string.child) + ": Max");
        List<String> prizeTabs = tabTitles(prizes, R.id.tabs_prize);
        assertEquals(string(R.string.my_prizes), prizeTabs.get(0));
        // Tabs are compared from index 1 on, after the own tab.
        assertEquals(everyone, prizeTabs.subList(1, prizeTabs.size()));
        List<String> taskTabs = tabTitles(goToTasks(prizes), R.id.tabs_task);
        assertEquals(everyone, taskTabs.subList(1, taskTabs.size()));
        // The Realm record on the device lists all three members after the fresh sign-in.
        Wife wife = realm().where(Wife.class).equalTo("id", wifeUid).findAll().get(0);
        for (String uid : Arrays.asList(husbandUid, kidUid, maxUid)) {
            assertTrue(wife.containsListFamilyMembersUID(uid));
        }
    }

    /**
     * tom is in one parent's family and the other parent made a family with max. tom adds that
     * parent from his task screen: the parent and max move into tom's group.
     */
    private void kidAddsParentWithFamily(boolean addsFather) {
        kidUid = createAccount(KID, R.id.kid, "tom");
        String maxUid = createAccount("max@home.com", R.id.kid, "max");
        // The parent made the kid's family, and the other parent made one with the second kid.
        String parent = addsFather ? WIFE : HUSBAND, other = addsFather ? HUSBAND : WIFE, role = addsFather ? "Husband" : "Wife";
        createAccount(parent, addsFather ? R.id.wife : R.id.husband, null);
        String otherUid = createAccount(other, addsFather ? R.id.husband : R.id.wife, null);
        // The other parent's account was created last, so this first add runs as that parent.
        drawerWithText(openPrizeScreen(), R.id.menu_action_add_member, "max@home.com");
        signIn(parent);
        drawerWithText(openPrizeScreen(), R.id.menu_action_add_member, KID);
        groupId = String.valueOf(user(kidUid, "Kid", KidFirebaseModel.class).getGroupID());

        signIn(KID);
        ListOfTasksActivity tasks = goToTasks(openPrizeScreen());
        // The kid adds the other parent from the task screen, which brings that parent's kid along
        // into the kid's group.
        drawerWithText(tasks, R.id.menu_action_add_member, other);
        WifeFirebaseModel added = user(otherUid, role, WifeFirebaseModel.class);
        assertEquals(groupId, String.valueOf(added.getGroupID()));
        assertTrue(added.getListFamilyMembersUID().contains(kidUid));
        assertEquals(groupId, String.valueOf(user(maxUid, "Kid", KidFirebaseModel.class).getGroupID()));
        KidFirebaseModel tom = user(kidUid, "Kid", KidFirebaseModel.class);
        // The role decides which parent field of the kid is set.
        assertEquals(otherUid, addsFather ? tom.getFatherUID() : tom.getMotherUID());
        assertEquals("max", member(maxUid).getName());
        assertEquals("tom", member(kidUid).getName());
        assertEquals(role, member(otherUid).getName());
        // The kid's screen gets only the added parent's tab.
        assertEquals(Arrays.asList(string(R.string.my_tasks), string(addsFather ? R.string.father : R.string.mother)),
                tabTitles(tasks, R.id.tabs_task));
    }

    @Test
    public void kidAddsFatherWithFamily() {
        kidAddsParentWithFamily(true);
    }

    @Test
    public void kidAddsMotherWithFamily() {
        kidAddsParentWithFamily(false);
    }

    /** Every tab added on the task screen lists the tasks of the member it was added for. */
    @Test
    public void newTabsListTheNewMembersTasks() {
        kidUid = createAccount(KID, R.id.kid, "tom");
        wifeUid = createAccount(WIFE, R.id.wife, null);
        husbandUid = createAccount(HUSBAND, R.id.husband, null);
        createAccount("max@home.com", R.id.kid, "max");
        createAccount("zoe@home.com", R.id.kid, "zoe");
        // The last account created is not used here; signIn picks the wife next.
        createAccount("eve@home.com", R.id.wife, null);
        signIn(WIFE);
        ListOfPrizesActivity prizes = openPrizeScreen();
        drawerWithText(prizes, R.id.menu_action_add_member, KID);
        ListOfTasksActivity tasks = goToTasks(prizes);
        // On the wife's task screen the husband and a second kid are added after the first kid,
        // making tabs 2 and 3.
        drawerWithText(tasks, R.id.menu_action_add_member, HUSBAND);
        drawerWithText(tasks, R.id.menu_action_add_member, "max@home.com");
        assertEquals(Arrays.asList(string(R.string.my_tasks), string(R.string.child) + ": Tom", string(R.string.husband),
                string(R.string.child) + ": Max"), tabTitles(tasks, R.id.tabs_task));
        addTask(tasks, "Fix the roof", "3", string(R.string.husband));
        // A kid is chosen by name, a spouse by the role text.
        addTask(tasks, "Feed the cat", "3", "max");
        assertEquals(Arrays.asList("Fix the roof"), rows(taskTab(tasks, 2)));
        assertEquals(Arrays.asList("Feed the cat"), rows(taskTab(tasks, 3)));

        signIn(HUSBAND);
        tasks = goToTasks(openPrizeScreen());
        drawerWithText(tasks, R.id.menu_action_add_member, "zoe@home.com");
        // The new kid's tab index is looked up because it depends on the husband's family.
        int zoeTab = tabTitles(tasks, R.id.tabs_task).indexOf(string(R.string.child) + ": Zoe");
        addTask(tasks, "Water the plants", "3", "zoe");
        assertEquals(Arrays.asList("Water the plants"), rows(taskTab(tasks, zoeTab)));

        signIn(KID);
        tasks = goToTasks(openPrizeScreen());
        drawerWithText(tasks, R.id.menu_action_add_member, "eve@home.com");
        // The kid's screen shows only its own tab and the new mother's.
        assertEquals(Arrays.asList(string(R.string.my_tasks), string(R.string.mother)), tabTitles(tasks, R.id.tabs_task));
        addTask(tasks, "Bake a cake", "3", string(R.string.mother));
        assertEquals(Arrays.asList("Bake a cake"), rows(taskTab(tasks, 1)));
    }

    @Test
    public void addMemberRules() {
        ListOfTasksActivity tasks = familyOnHusbandsTaskScreen();
        String members = read("Groups/" + groupId + "/Members");
        // These two get their own group with each other, so the second kid already has a group and
        // the second wife already has a family.
        createAccount("eve@home.com", R.id.wife, null);
        createAccount("max@home.com", R.id.kid, "max");
        signIn("eve@home.com");
        drawerWithText(openPrizeScreen(), R.id.menu_action_add_member, "max@home.com");
        signIn(HUSBAND);

        // Each refused add shows its own toast: unknown address, self, already a member, a kid
        // with a group, the second wife, and an empty field.
        drawerWithText(tasks, R.id.menu_action_add_member, "nobody@home.com");
        assertEquals(string(R.string.toast_warning_no_user), toast());
        drawerWithText(tasks, R.id.menu_action_add_member, HUSBAND);
        assertEquals(string(R.string.toast_newmember_addmyself), toast());
        drawerWithText(tasks, R.id.menu_action_add_member, KID);
        assertEquals(string(R.string.toast_newmember_alreadyadded), toast());
        drawerWithText(tasks, R.id.menu_action_add_member, "max@home.com");
        assertEquals(string(R.string.toast_warning_child_has_group), toast());
        drawerWithText(tasks, R.id.menu_action_add_member, "eve@home.com");
        assertEquals(string(R.string.is_partner), toast());
        drawerWithText(tasks, R.id.menu_action_add_member, "");
        assertEquals(string(R.string.dialog_addfamily_noemail_taks), toast());
        // Nothing refused may change the members or the tab count.
        assertEquals(members, read("Groups/" + groupId + "/Members"));
        assertEquals(3, tabTitles(tasks, R.id.tabs_task).size());

        ListOfPrizesActivity prizes = openPrizeScreen();
        drawerWithText(prizes, R.id.menu_action_add_member, "nobody@home.com");
        assertEquals(string(R.string.toast_warning_no_user), toast());
        // The prize screen refuses the wife again because she is already a member.
        drawerWithText(prizes, R.id.menu_action_add_member, WIFE);
        assertEquals(string(R.string.toast_newmember_alreadyadded), toast());
        assertEquals(members, read("Groups/" + groupId + "/Members"));
    }

    @Test
    public void removeMemberOnTaskScreen() {
        ListOfTasksActivity tasks = familyOnHusbandsTaskScreen();
        // One task for the kid and one for the wife, so removal can be shown to keep the wife's
        // task.
        addTask(tasks, "Tidy up", "3", "tom");
        addTask(tasks, "Water the plants", "3", string(R.string.wife));
        prizeWithPicture(kidUid);

        drawerWithText(tasks, R.id.menu_action_remove_member, KID);
        // Removing the kid deletes its member entry, sets its group to 0 and clears its father.
        assertNull(read("Groups/" + groupId + "/Members/" + kidUid));
        KidFirebaseModel kid = user(kidUid, "Kid", KidFirebaseModel.class);
        assertEquals(0, kid.getGroupID());
        assertNull(kid.getFatherUID());
        // The kid's prize and its picture are deleted too, and so are its tasks.
        assertPrizeAndPictureGone();
        assertEquals(Arrays.asList("Water the plants"), groupTaskTitles());
        assertFalse(realm().where(Husband.class).equalTo("id", husbandUid).findAll().get(0)
                .containsListFamilyMembersUID(kidUid));

        // The screen relaunched by the removal is started from its intent and shows the remaining
        // tabs.
        ListOfTasksActivity again = start(ListOfTasksActivity.class, lastStarted(tasks));
        assertEquals(Arrays.asList(string(R.string.my_tasks), string(R.string.wife)), tabTitles(again, R.id.tabs_task));
        assertEquals(Arrays.asList("Water the plants"), rows(taskTab(again, 1)));
    }

    @Test
    public void removeMemberOnPrizeScreen() {
        familyOnHusbandsTaskScreen();
        prizeWithPicture(wifeUid);
        ListOfPrizesActivity prizes = openPrizeScreen();
        drawerWithText(prizes, R.id.menu_action_remove_member, WIFE);
        assertNull(read("Groups/" + groupId + "/Members/" + wifeUid));
        assertPrizeAndPictureGone();
        WifeFirebaseModel wife = user(wifeUid, "Wife", WifeFirebaseModel.class);
        // The removed wife has group 0 and an empty family list.
        assertEquals(0, wife.getGroupID());
        assertTrue(wife.getListFamilyMembersUID().isEmpty());
        ListOfPrizesActivity again = start(ListOfPrizesActivity.class, lastStarted(prizes));
        assertEquals(Arrays.asList(string(R.string.my_prizes), string(R.string.child) + ": Tom"),
                tabTitles(again, R.id.tabs_prize));
    }

    /** A kid removed while its task screen is open adds its father (or mother) again from that screen. */
    private void removedKidRejoinsFromTaskScreen(String parent, int role, String node) {
        partnerAddsKidOnPrizeScreen(parent, role);
        signIn(KID);
        // The kid's task screen is opened before the removal and kept open through it.
        ListOfTasksActivity kidsTasks = goToTasks(openPrizeScreen());
        signIn(parent);
        drawerWithText(openPrizeScreen(), R.id.menu_action_remove_member, KID);
        // Realm on the shared device already shows the kid without a group.
        assertEquals(0, realm().where(Kid.class).equalTo("id", kidUid).findAll().get(0).getGroupID());

        signIn(KID);
        // The screen opened before the removal can still add the parent.
        drawerWithText(kidsTasks, R.id.menu_action_add_member, parent);
        // The parent's record lists only the kid again.
        assertEquals(Arrays.asList(kidUid), user(husbandUid, node, WifeFirebaseModel.class).getListFamilyMembersUID());
        KidFirebaseModel kid = user(kidUid, "Kid", KidFirebaseModel.class);
        // The kid rejoins the parent's existing group and gets no new one.
        assertEquals(groupId, String.valueOf(kid.getGroupID()));
        assertEquals(husbandUid, parent.equals(HUSBAND) ? kid.getFatherUID() : kid.getMotherUID());
        assertEquals("tom", member(kidUid).getName());
    }

    @Test
    public void removedKidRejoinsFatherFromTaskScreen() {
        removedKidRejoinsFromTaskScreen(HUSBAND, R.id.husband, "Husband");
    }

    @Test
    public void removedKidRejoinsMotherFromTaskScreen() {
        removedKidRejoinsFromTaskScreen(EVE, R.id.wife, "Wife");
    }

    /**
     * A removed kid refreshes its task screen and the old screen is destroyed; the kid then makes a
     * family with its mother. A task that another phone adds to the old group leaves its tasks be.
     */
    @Test
    public void destroyedTaskScreenStopsFollowingTheOldGroup() {
        husbandAddsKidOnPrizeScreen();
        signIn(KID);
        ListOfPrizesActivity prizes = openPrizeScreen();
        click(prizes, R.id.btn_main_prize_goto_tasks);
        // Built through a controller so this screen can be destroyed later on purpose.
        ActivityController<ListOfTasksActivity> kidsTasks =
                Robolectric.buildActivity(ListOfTasksActivity.class, started(prizes, ListOfTasksActivity.class)).setup();
        idle();
        signIn(HUSBAND);
        drawerWithText(openPrizeScreen(), R.id.menu_action_remove_member, KID);

        signIn(KID);
        // The refresh on the stale screen launches a new task screen for the kid.
        kidsTasks.get().onOptionsItemSelected(new RoboMenuItem(R.id.menu_action_refresh));
        kidsTasks.pause().stop().destroy();
        // The screen that the refresh started.
        ListOfTasksActivity tasks = startNext(kidsTasks.get(), ListOfTasksActivity.class);
        drawerWithText(tasks, R.id.menu_action_add_member, WIFE);
        addTask(tasks, "Bake a cake", "3", string(R.string.mother));
        // A task is written straight into the old group after the old screen is gone.
        db("Groups/" + groupId + "/tasks/7").setValue(GSON.toJson(
                new TaskFirebaseModel(7, "Mow the lawn", 3, false, husbandUid, husbandUid, "2026.12.24")));
        idle();
        // The new family's task reaches Realm; the old group's task does not.
        assertEquals(1, realm().where(Task.class).equalTo("title", "Bake a cake").findAll().size());
        assertEquals(0, realm().where(Task.class).equalTo("title", "Mow the lawn").findAll().size());
    }

    @Test
    public void removeMemberRules() {
        ListOfTasksActivity tasks = familyOnHusbandsTaskScreen();
        createAccount("eve@home.com", R.id.wife, null);
        signIn(HUSBAND);
        String members = read("Groups/" + groupId + "/Members");
        // Removing oneself, an unknown address and someone outside the group each show a toast and
        // change nothing.
        drawerWithText(tasks, R.id.menu_action_remove_member, HUSBAND);
        assertEquals(string(R.string.you_cant_remove_yourself), toast());
        drawerWithText(tasks, R.id.menu_action_remove_member, "nobody@home.com");
        assertEquals(string(R.string.toast_warning_no_user), toast());
        drawerWithText(tasks, R.id.menu_action_remove_member, "eve@home.com");
        assertEquals(string(R.string.nouser_in_group), toast());
        assertEquals(members, read("Groups/" + groupId + "/Members"));

        // A kid cannot remove anyone: the item is hidden on both screens (adding only on the tasks).
        signIn(KID);
        ListOfPrizesActivity prizes = openPrizeScreen();
        Menu menu = ((NavigationView) prizes.findViewById(R.id.nav_view)).getMenu();
        // On the kid's prize screen both items are hidden; on its task screen only the add item is
        // visible.
        assertFalse(menu.findItem(R.id.menu_action_remove_member).isVisible());
        assertFalse(menu.findItem(R.id.menu_action_add_member).isVisible());
        menu = ((NavigationView) goToTasks(prizes).findViewById(R.id.nav_view)).getMenu();
        assertFalse(menu.findItem(R.id.menu_action_remove_member).isVisible());
        assertTrue(menu.findItem(R.id.menu_action_add_member).isVisible());
    }

    @Test
    public void changeEmail() {
        wifeUid = createAccount(WIFE, R.id.wife, null);
        husbandUid = createAccount(HUSBAND, R.id.husband, null);
        ListOfPrizesActivity prizes = openPrizeScreen();
        drawerWithText(prizes, R.id.menu_action_add_member, WIFE);
        ListOfTasksActivity tasks = goToTasks(prizes);

        drawerWithText(tasks, R.id.change_email, "robert@home.com");
        assertEquals(string(R.string.change_email_success), toast());
        // A new address moves the emailToUID entry to the new key and updates the auth e-mail.
        assertNull(read("emailToUID/bob@home,com"));
        assertEquals(husbandUid, read("emailToUID/robert@home,com"));
        assertEquals("robert@home.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());

        // An address already in use is refused and keeps the wife's entry.
        drawerWithText(tasks, R.id.change_email, WIFE);
        assertEquals(string(R.string.toast_change_email_emailoccupeid), toast());
        assertEquals(wifeUid, read("emailToUID/anna@home,com"));

        click(tasks, R.id.button_show_prizelist);
        // The same action on the prize screen changes the address back.
        prizes = startNext(tasks, ListOfPrizesActivity.class);
        drawerWithText(prizes, R.id.change_email, "bob@home.com");
        assertEquals(string(R.string.change_email_success), toast());
        assertNull(read("emailToUID/robert@home,com"));
        assertEquals(husbandUid, read("emailToUID/bob@home,com"));
        drawerWithText(prizes, R.id.change_email, WIFE);
        assertEquals(string(R.string.toast_change_email_emailoccupeid), toast());
        // The refused change leaves the auth address as it was.
        assertEquals("bob@home.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }

    @Test
    public void changePassword() {
        wifeUid = createAccount(WIFE, R.id.wife, null);
        husbandUid = createAccount(HUSBAND, R.id.husband, null);
        ListOfPrizesActivity prizes = openPrizeScreen();
        // A password change is accepted on the prize screen and then on the task screen.
        drawerWithText(prizes, R.id.change_password, "newsecret");
        assertEquals(string(R.string.change_password_success), toast());
        drawerWithText(prizes, R.id.menu_action_add_member, WIFE);
        ListOfTasksActivity tasks = goToTasks(prizes);
        drawerWithText(tasks, R.id.change_password, "another1");
        assertEquals(string(R.string.change_password_success), toast());

        FirebaseAuth.getInstance().signOut();
        // Signing in with the last password proves the second change took effect.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(HUSBAND, "another1");
        idle();
        assertEquals(husbandUid, FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    @Test
    public void logOut() {
        wifeUid = createAccount(WIFE, R.id.wife, null);
        husbandUid = createAccount(HUSBAND, R.id.husband, null);
        ListOfPrizesActivity prizes = openPrizeScreen();
        drawerWithText(prizes, R.id.menu_action_add_member, WIFE);
        ListOfTasksActivity tasks = goToTasks(prizes);

        drawer(tasks, R.id.sing_out);
        // Confirming the sign-out dialog signs out, finishes the screen and opens login.
        clickDialogButton(Dialog.BUTTON_POSITIVE);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(tasks.isFinishing());
        startNext(tasks, LoginActivity.class);

        signIn(HUSBAND);
        prizes = openPrizeScreen();
        drawer(prizes, R.id.sing_out);
        // Cancelling keeps the user signed in; only confirming signs out.
        clickDialogButton(Dialog.BUTTON_NEGATIVE);
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        drawer(prizes, R.id.sing_out);
        clickDialogButton(Dialog.BUTTON_POSITIVE);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(prizes.isFinishing());
        assertEquals(LoginActivity.class.getName(), lastStarted(prizes).getComponent().getClassName());
    }
}
