/*
 * One test walks ManageGroupActivity, opened from the Group tab's menu, through creating,
 * renaming, dragging and deleting a group, checking TargetUitls and the server after each step.
 * TargetUitls.getGroups() starts with the all-targets entry that the list leaves out, so list
 * position p is group index p + 1.
 */
package com.alvenix.activity;

import static com.alvenix.Screens.*;
import static com.alvenix.fragment.GroupFragmentTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.alvenix.bdmap.TargetUitls;
import com.alvenix.fragment.GroupFragment;
import com.eeye.momo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ManageGroupActivityTest {

    @Test
    public void createRenameReorderAndDeleteAGroup() throws Exception {
        MainActivity main = main();
        GroupFragment f = groupTab(main);
        f.getView().findViewById(R.id.menuTextView).performClick();
        ManageGroupActivity m = next(main, ManageGroupActivity.class);
        ListView list = (ListView) m.findViewById(R.id.dslvList);

        click(m, R.id.menuTextView);
        edit("管理组");
        // Three groups already exist, so the new one is list position 3 and group index 4.
        until(() -> indexOf("管理组") == 4);
        assertEquals(4, list.getCount());
        String id = TargetUitls.getGroups().get(4).getId();

        list.performItemClick(null, 3, 3);
        // A name already in use is refused before the valid rename.
        edit("福田码头");
        untilToast(string(R.string.group_name_repeat));
        list.performItemClick(null, 3, 3);
        edit("新名称");
        untilToast(string(R.string.modify_success));
        assertEquals("新名称", TargetUitls.getGroups().get(4).getName());

        // Dropping position 3 on 0 makes it group index 1; the server's order is updated by a
        // later reply, hence the wait.
        m.drop(3, 0);  // dragged to the top
        assertEquals(id, TargetUitls.getGroups().get(1).getId());
        until(() -> api("qryTargetGroups", "").getJSONObject("result").getJSONArray("groupList").getJSONObject(0).getString("name").equals("新名称"));

        // A fresh row view is built for each click; the delete icon comes before the delete text
        // and the confirm dialog.
        list.getAdapter().getView(0, null, list).findViewById(R.id.deleteImageView).performClick();
        list.getAdapter().getView(0, null, list).findViewById(R.id.deleteTextView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_txt).performClick();
        untilToast(string(R.string.delete_success));
        assertEquals(-1, indexOf("新名称"));
        assertEquals("G1", TargetUitls.getGroups().get(1).getId());
        assertNull(serverGroup(id));
        assertEquals(3, list.getCount());
        forget();
    }

    /** Types into the open edit dialog and confirms. */
    private static void edit(String text) {
        // Uses the latest dialog, so it must be called right after the click that opens it.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.dialog_edit)).setText(text);
        d.findViewById(R.id.confirm_txt).performClick();
    }
}
