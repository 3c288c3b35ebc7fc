/*
 * Tests MoveTargetActivity, opened by a long press on the Group tab: moving a target to another
 * group, a move the server refuses, and deleting a device. Each test creates its groups or device
 * through the API first. pick ticks a target, picks the destination in MoveTargetChildActivity and
 * opens the copy/move menu, and menu presses one of its rows. The After method deletes the two
 * groups named by from and to.
 */
package com.alvenix.activity;

import static com.alvenix.Screens.*;
import static com.alvenix.fragment.GroupFragmentTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.alvenix.bdmap.TargetUitls;
import com.alvenix.dto.Group;
import com.alvenix.fragment.GroupFragment;
import com.eeye.momo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MoveTargetActivityTest {
    /**
     * Ids of the groups a test creates.
     */
    private String from, to;

    @After
    public void removeTheGroups() throws Exception {
        forget();
        api("deleteTargetGroup", "\"groupId\":\"" + from + "\"");
        api("deleteTargetGroup", "\"groupId\":\"" + to + "\"");
    }

    @Test
    public void moveATargetToAnotherGroup() throws Exception {
        from = newGroup("移出组", "T1", "T3");
        to = newGroup("移入组");
        MainActivity main = main();
        MoveTargetChildActivity c = pick(main, "T1", to);
        menu(c, 1);  // move
        untilToast(string(R.string.copy_success));
        // The app's groups and the server's agree: the target left the first group and joined the
        // second.
        assertEquals(ids("T3"), ids(TargetUitls.getGroups().get(indexOf("移出组")).getTargets()));
        assertEquals(ids("T1"), ids(TargetUitls.getGroups().get(indexOf("移入组")).getTargets()));
        // serverGroup gives each group's target ids as JSON array text.
        assertEquals("[\"T3\"] [\"T1\"]", serverGroup(from) + " " + serverGroup(to));
    }

    @Test
    public void aFailedMoveKeepsTheTargetsInTheirGroup() throws Exception {
        from = newGroup("移出组", "T2");
        to = newGroup("移入组");
        MainActivity main = main();
        MoveTargetChildActivity c = pick(main, "T2", to);
        api("deleteTargetGroup", "\"groupId\":\"" + from + "\"");  // removed meanwhile elsewhere
        menu(c, 1);
        // The source group is gone on the server, so the move fails and neither local group
        // changes.
        untilToast(string(R.string.http_fail));
        assertEquals(ids("T2"), ids(TargetUitls.getGroups().get(indexOf("移出组")).getTargets()));
        assertEquals(ids(), ids(TargetUitls.getGroups().get(indexOf("移入组")).getTargets()));
    }

    @Test
    public void deleteADevice() throws Exception {
        String id = newTarget("869999000000003", "待删除");
        MainActivity main = main();
        MoveTargetActivity m = open(main);
        View delete = m.findViewById(R.id.deleteImageView);
        tick(m, 0, id);
        // The delete button appears once a target is ticked.
        assertEquals(View.VISIBLE, delete.getVisibility());
        type(m, R.id.search_target_edit, "待删");  // a search clears the ticks
        assertEquals(View.GONE, delete.getVisibility());
        tick(m, 0, id);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_txt).performClick();
        // The screen closes itself after the deletion; the id is then absent from every group and
        // from the server's reply.
        until(m::isFinishing);
        for (Group g : TargetUitls.getGroups()) assertFalse(ids(g.getTargets()).contains(id));
        assertEquals(-1, api("qryTargets", "").toString().indexOf(id));
    }

    /** Long-press on a cell of the Group tab. */
    private static MoveTargetActivity open(MainActivity main) {
        GroupFragment f = groupTab(main);
        GridView grid = grid(f, 1);
        // Calls the long-click listener directly on position 1 of the grid for group index 1.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
        return next(main, MoveTargetActivity.class);
    }

    /** Ticks the target in the group of MoveTargetActivity. */
    private static void tick(MoveTargetActivity m, int group, String id) {
        ExpandableListView l = (ExpandableListView) m.findViewById(R.id.group_el);
        ExpandableListAdapter a = l.getExpandableListAdapter();
        // Each group has one child row holding a grid of its targets; the view is built fresh to
        // click the target at its index in that group, with no add cell before it.
        GridView grid = (GridView) a.getChildView(group, 0, true, null, l).findViewById(R.id.group_children_gv);
        grid.performItemClick(null, ids(((Group) a.getGroup(group)).getTargets()).indexOf(id), 0);
    }

    /** Ticks the target in "移出组", then "next" and the group to. */
    private static MoveTargetChildActivity pick(MainActivity main, String id, String to) {
        MoveTargetActivity m = open(main);
        tick(m, indexOf("移出组"), id);
        click(m, R.id.menuTextView);
        MoveTargetChildActivity c = next(m, MoveTargetChildActivity.class);
        ListView l = (ListView) c.findViewById(R.id.move_target_child_lv);
        // The destination row is matched by group id, and its map_iv is the one clicked.
        for (int i = 0; i < l.getCount(); i++)
            if (l.getAdapter().getItem(i).equals(to))
                l.getAdapter().getView(i, null, l).findViewById(R.id.map_iv).performClick();
        // The menu button then opens the copy/move menu dialog.
        click(c, R.id.menuTextView);
        return c;
    }

    /** A row of the copy / move menu. */
    private static void menu(MoveTargetChildActivity c, int row) {
        // Rows are the children of the first view inside the dialog content.
        ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(row).performClick();
    }
}
