/*
 * Checks adding an existing target to a new group. The group is created on the server first.
 * Tapping the group's first grid cell on the main screen's group tab opens AddTargetActivity.
 * After T4 is chosen and confirmed, the group must hold only T4 in memory, in the adapter and on
 * the server. The group is deleted after the test.
 */
package com.alvenix.activity;

import static com.alvenix.Screens.*;
import static com.alvenix.fragment.GroupFragmentTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.GridView;

import com.alvenix.bdmap.TargetUitls;
import com.alvenix.dto.Target;
import com.alvenix.fragment.GroupFragment;
import com.eeye.momo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddTargetActivityTest {
    private String group;

    @After
    public void removeTheGroup() throws Exception {
        forget();
        api("deleteTargetGroup", "\"groupId\":\"" + group + "\"");
    }

    @Test
    public void addExistingTargetsToAGroup() throws Exception {
        // The group exists on the server before login, so the main screen loads it with the
        // others.
        group = newGroup("加入组");
        MainActivity main = main();
        GroupFragment f = groupTab(main);
        int g = indexOf("加入组");
        for (Target t : TargetUitls.getAllTargets()) t.setSelect(true);  // ticks left from an earlier, cancelled visit
        grid(f, g).performItemClick(null, 0, 0);
        AddTargetActivity a = next(main, AddTargetActivity.class);
        GridView grid = (GridView) a.findViewById(R.id.add_target_gv);
        List<String> shown = ids(TargetUitls.getAllTargets());
        // Cells from index 1 on hold the targets, and each must arrive unticked despite the ticks
        // set above.
        for (int i = 1; i < grid.getCount(); i++) assertFalse(((Target) grid.getAdapter().getItem(i)).isSelect());
        // Targets fill the grid in TargetUitls order, one cell after their list index, so if T4 is
        // fourth in the list then cell 4 is tapped.
        grid.performItemClick(null, shown.indexOf("T4") + 1, 0);
        click(a, R.id.menuTextView);
        untilToast(string(R.string.add_target_success));
        assertEquals(ids("T4"), ids(TargetUitls.getGroups().get(g).getTargets()));
        assertEquals(ids("T4"), ids(f.getGroupAdapter(), g));
        assertEquals("[\"T4\"]", serverGroup(group));
    }
}
