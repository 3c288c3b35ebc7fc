/*
 * Tests binding a device from the all-targets grid of the Group tab and editing a device's name,
 * memo and icon. scan drives the add cell, the scanner's serial and SIM fields and its button into
 * ModifyTargetActivity; serverTarget finds a device in the server's qryTargets list by serial. The
 * After method removes both serials so each test starts without them.
 */
package com.alvenix.activity;

import static com.alvenix.Screens.*;
import static com.alvenix.fragment.GroupFragmentTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alvenix.bdmap.TargetUitls;
import com.alvenix.dto.Target;
import com.alvenix.fragment.GroupFragment;
import com.dtr.zbar.scan.CaptureActivity;
import com.eeye.momo.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ModifyTargetActivityTest {
    /**
     * Serials used by the bind test and the edit test.
     */
    private static final String SN = "869999000000001", SN2 = "869999000000002";

    @After
    public void removeTheDevices() throws Exception {
        forget();
        api("deleteTermAndTarget", "\"termId\":\"" + SN + "\"");
        api("deleteTermAndTarget", "\"termId\":\"" + SN2 + "\"");
    }

    @Test
    public void bindANewDeviceFromAllTargets() throws Exception {
        MainActivity main = main();
        GroupFragment f = groupTab(main);
        // A five-digit SIM number is refused; the thirteen-digit one below is accepted.
        ModifyTargetActivity m = scan(main, f, "14400");
        click(m, R.id.sureTextView);
        untilToast(string(R.string.sim_number_error));

        m = scan(main, f, "1440000000099");
        click(m, R.id.sureTextView);
        untilToast(string(R.string.bind_success));
        assertEquals(MainActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        String id = serverTarget(SN).getString("targetId");
        // The new device is listed once in all targets and comes last in the all-targets cell
        // list.
        assertEquals(1, java.util.Collections.frequency(ids(TargetUitls.getAllTargets()), id));  // once in all targets
        assertEquals(id, last(ids(f.getGroupAdapter(), 0)));

        // the same terminal again: the rebind question, then it is bound anew
        m = scan(main, f, "1440000000099");
        click(m, R.id.sureTextView);
        // The latest dialog may not yet be the rebind one, so hint_tv is checked for null before
        // its text.
        until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.hint_tv) != null && string(R.string.binded_from_target)
                .equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.hint_tv)).getText().toString()));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_txt).performClick();
        untilToast(string(R.string.rebind_success));
        // After rebinding, the last local target and the server agree on the target id.
        assertEquals(last(TargetUitls.getAllTargets()).getTargetId(), serverTarget(SN).getString("targetId"));
    }

    @Test
    public void editNameMemoAndIcon() throws Exception {
        // Created before main so the device is in the lists loaded at login.
        String id = newTarget(SN2, "编辑前");
        MainActivity main = main();
        GroupFragment f = groupTab(main);
        // Position 0 of this grid is the add cell, so a target's position is its index plus 1.
        grid(f, 0).performItemClick(null, ids(f.getGroupAdapter(), 0).indexOf(id) + 1, 0);
        ShareShowActivity show = next(main, ShareShowActivity.class);
        click(show, R.id.menuImageView);
        ModifyTargetActivity m = next(show, ModifyTargetActivity.class);

        click(m, R.id.icon_iv);
        SelectIconActivity icons = next(m, SelectIconActivity.class);  // the bicycle is ticked
        click(icons, R.id.layout1);  // car
        click(icons, R.id.layout);  // truck
        click(icons, R.id.layout1);  // car again
        click(icons, R.id.save_tv);
        // The chosen icon is handed back to ModifyTargetActivity by hand as an OK result.
        shadowOf(m).receiveResult(icons.getIntent(), Activity.RESULT_OK, shadowOf(icons).getResultIntent());
        type(m, R.id.nameEditText, "编辑后");
        type(m, R.id.remarkEditText, "");
        click(m, R.id.sureTextView);
        until(() -> "编辑后".equals(last(TargetUitls.getAllTargets()).getName()));

        Target t = last(TargetUitls.getAllTargets());
        // Car saves as icon_1 and the memo is empty, so the joined text is icon_1 followed by a
        // space.
        assertEquals("icon_1 ", t.getIcon() + " " + t.getMemo());
        JSONObject s = serverTarget(SN2);
        assertEquals("编辑后 icon_1 ", s.getString("name") + " " + s.getString("icon") + " " + s.getString("memo"));
    }

    /** The "add" cell of all targets, the scanner with the label's serial and SIM, then the bind screen. */
    private static ModifyTargetActivity scan(MainActivity main, GroupFragment f, String sim) {
        grid(f, 0).performItemClick(null, 0, 0);
        CaptureActivity c = next(main, CaptureActivity.class);
        // The scanner's content view must hold the serial field, the SIM field and the confirm
        // button as its first three children.
        ViewGroup root = (ViewGroup) ((ViewGroup) c.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) root.getChildAt(0)).setText(SN);
        ((EditText) root.getChildAt(1)).setText(sim);
        root.getChildAt(2).performClick();
        ModifyTargetActivity m = next(c, ModifyTargetActivity.class);
        type(m, R.id.nameEditText, "新设备");
        return m;
    }

    private static JSONObject serverTarget(String termId) throws Exception {
        JSONArray l = api("qryTargets", "").getJSONObject("result").getJSONArray("targetInfoList");
        for (int i = 0; i < l.length(); i++) if (l.getJSONObject(i).getString("termId").equals(termId)) return l.getJSONObject(i);
        // null when no device has this serial.
        return null;
    }

    private static <T> T last(java.util.List<T> l) {
        return l.get(l.size() - 1);
    }
}
