/*
 * Robolectric tests of the Group tab: searching, following a group, showing a group on the home
 * map and opening a target from its cell. The file also holds public helpers that other tests
 * share. The helpers reach the tab through the main screen and read target ids from groups,
 * leaving out entries without an id. They call the backend directly under a login token kept for
 * the whole run, so tests can create groups and targets and read them back from the server.
 */
package com.alvenix.fragment;

import static com.alvenix.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alvenix.activity.MainActivity;
import com.alvenix.activity.ShareShowActivity;
import com.alvenix.adapter.GroupAdapter;
import com.alvenix.bdmap.TargetUitls;
import com.alvenix.dto.Group;
import com.alvenix.dto.Target;
import com.alvenix.event.EventData;
import com.eeye.momo.R;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class GroupFragmentTest {

    @Test
    public void searchFiltersTheGroupsAlsoAfterARefresh() {
        GroupFragment f = groupTab(main());
        assertEquals(TargetUitls.getFollowPosition(), f.getExpandGroup());  // the followed group is open
        // A name search leaves group 2 with only T3 and group 1 with none.
        type(f, "吊车");
        assertEquals(ids("T3"), ids(f.getGroupAdapter(), 2));
        assertEquals(ids(), ids(f.getGroupAdapter(), 1));
        EventBus.getDefault().post(new EventData(2));  // as after an edit elsewhere
        // After the reload the search still filters, here by serial number, so group 1 keeps only
        // T2.
        type(f, "860000000000002");
        assertEquals(ids("T2"), ids(f.getGroupAdapter(), 1));
    }

    @Test
    public void followingAGroupSavesItAndSwitchesTheHomeMap() throws Exception {
        MainActivity main = main();
        GroupFragment f = groupTab(main);
        try {
            // Following group 2 is checked both in the app and in the account's saved profile on
            // the server.
            star(f, 2);
            untilToast(string(R.string.follow_success));
            assertEquals("G2", TargetUitls.getFollowGroup().getId());
            assertEquals("G2", api("qryProfile", "\"scope\":\"user\",\"propName\":\"fav-group-id\"")
                    .getJSONObject("result").getJSONArray("itemList").getJSONObject(0).getString("propValue"));
            assertTrue(home(main).startsWith("福田码头"));
        } finally {
            // Following group 1 again in finally puts the account's saved profile back for later
            // tests, even when an assertion fails.
            star(f, 1);
            untilToast(string(R.string.follow_success));
        }
    }

    @Test
    public void theMapIconShowsTheGroupOnTheHomeTab() {
        MainActivity main = main();
        GroupFragment f = groupTab(main);
        // Group 3's map icon switches to the home tab, whose count line then begins with that
        // group's name.
        f.getGroupAdapter().getGroupView(3, false, null, list(f)).findViewById(R.id.map_iv).performClick();
        assertTrue(((RadioButton) main.findViewById(R.id.home_rb)).isChecked());
        assertTrue(home(main).startsWith("车队"));
    }

    @Test
    public void aCellOpensItsTarget() {
        MainActivity main = main();
        // Position 0 of the grid is the add cell, so position 1 is the group's first target.
        grid(groupTab(main), 1).performItemClick(null, 1, 1);
        Target t = (Target) next(main, ShareShowActivity.class).getIntent().getSerializableExtra("Target");
        assertEquals("T1", t.getTargetId());
    }

    private static void type(GroupFragment f, String text) {
        ((TextView) f.getView().findViewById(R.id.search_target_edit)).setText(text);
    }

    private static void star(GroupFragment f, int group) {
        f.getGroupAdapter().getGroupView(group, false, null, list(f)).findViewById(R.id.star_iv).performClick();
    }

    private static String home(MainActivity main) {
        return ((TextView) main.findViewById(R.id.countTextView)).getText().toString();
    }

    // Helpers of the group and target tests

    /** The Group tab of the main screen. */
    public static GroupFragment groupTab(MainActivity main) {
        until(() -> TargetUitls.getFollowGroup() != null);  // the profile has come
        click(main, R.id.group_rb);
        // A condition that is true at once still lets the tab switch run before the fragments are
        // searched.
        until(() -> true);
        for (Fragment f : main.getFragmentManager().getFragments()) if (f instanceof GroupFragment) return (GroupFragment) f;
        throw new AssertionError("no group tab");
    }

    public static ExpandableListView list(GroupFragment f) {
        return (ExpandableListView) f.getView().findViewById(R.id.group_el);
    }

    /** The grid of targets of a group, whose first cell is "add". */
    public static GridView grid(GroupFragment f, int group) {
        // The grid sits in child 0 of the group row.
        return (GridView) f.getGroupAdapter().getChildView(group, 0, true, null, list(f)).findViewById(R.id.group_children_gv);
    }

    public static List<String> ids(String... ids) {
        return Arrays.asList(ids);
    }

    /** The target ids of a group shown by the adapter, without the "add" cell. */
    public static List<String> ids(GroupAdapter a, int group) {
        return ids(((Group) a.getGroup(group)).getTargets());
    }

    public static List<String> ids(List<Target> targets) {
        List<String> l = new ArrayList<>();
        // Targets without an id, such as the add cell's entry, are left out, so the result
        // compares with a plain id list.
        for (Target t : targets) if (t.getTargetId() != null) l.add(t.getTargetId());
        return l;
    }

    public static int indexOf(String name) {
        // Returns the position of the first group with that name, or -1.
        for (int i = 0; i < TargetUitls.getGroups().size(); i++) if (name.equals(TargetUitls.getGroups().get(i).getName())) return i;
        return -1;
    }

    /** Forgets the groups loaded, so that the next Screens.main() waits for the server's. */
    public static void forget() {
        TargetUitls.addGroups(new ArrayList<Group>());
    }

    private static String token;

    /** Calls the backend as the account, for the data a test sets up beforehand and removes afterwards. */
    public static JSONObject api(String name, String fields) throws Exception {
        // The login runs only on the first call; its token is kept in a static field and reused by
        // every later call.
        if (token == null) token = call("login", "\"id\":\"" + PHONE + "\",\"password\":\"" + PASSWORD + "\"")
                .getJSONObject("result").getString("loginToken");
        // The comma is added only when there are fields, so an empty string sends a body holding
        // just the token.
        return call(name, "\"loginToken\":\"" + token + "\"" + (fields.isEmpty() ? "" : ",") + fields);
    }

    private static JSONObject call(String name, String fields) throws Exception {
        serve();
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.example:8081/app/" + name).openConnection();
        // Each call is a POST whose body is the fields wrapped in braces, sent as UTF-8.
        c.setDoOutput(true);
        c.getOutputStream().write(("{" + fields + "}").getBytes("UTF-8"));
        // The delimiter matches only at the start of input, so next() returns the whole response
        // body as one token, which is then parsed as a JSON object.
        return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    /** A new group of the account holding the targets; returns its id. */
    public static String newGroup(String name, String... targetIds) throws Exception {
        String id = api("createTargetGroup", "\"group\":{\"name\":\"" + name + "\"}").getJSONObject("result").getString("groupId");
        // Once the group exists, the ids are sent to it as a JSON array.
        api("addTargetsToGroup", "\"groupId\":\"" + id + "\",\"targetIdList\":" + new JSONArray(ids(targetIds)));
        return id;
    }

    /** A new device bound to the account; returns its target id. */
    public static String newTarget(String termId, String name) throws Exception {
        // The target is created with a fixed icon, memo, SIM number and model, and with rebind
        // false.
        return api("regTerminalAndTarget", "\"target\":{\"name\":\"" + name + "\",\"icon\":\"icon_5\",\"memo\":\"旧备注\"},"
                + "\"terminal\":{\"termId\":\"" + termId + "\",\"simCardNum\":\"1440000000099\",\"model\":\"VTKG-22\"},\"rebind\":false")
                .getJSONObject("result").getString("targetId");
    }

    /** The targetIdList of the server's group, null when there is none. */
    public static String serverGroup(String id) throws Exception {
        JSONArray l = api("qryTargetGroups", "").getJSONObject("result").getJSONArray("groupList");
        // Returns the first matching group's targetIdList as JSON text, or null if no group has
        // that id.
        for (int i = 0; i < l.length(); i++) if (l.getJSONObject(i).getString("id").equals(id)) return l.getJSONObject(i).getString("targetIdList");
        return null;
    }
}
