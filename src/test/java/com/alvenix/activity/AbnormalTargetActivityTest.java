/*
 * Checks the abnormal-target flow from the home screen. An EventData selects group index 0 and the
 * count line is checked. Tapping that line opens AbnormalTargetActivity, which receives three
 * target lists in its intent. Picking a lost target closes that screen and shows the target's
 * details on the main screen.
 */
package com.alvenix.activity;

import static com.alvenix.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alvenix.dto.Target;
import com.alvenix.event.EventData;
import com.alvenix.fragment.HomeFragmentTest;
import com.eeye.momo.R;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AbnormalTargetActivityTest {

    @Test
    public void countLineListsAbnormalTargetsAndPickingOneShowsItOnTheMap() {
        final MainActivity main = HomeFragmentTest.shown();
        EventData all = new EventData(1);
        all.setIndex(0);
        EventBus.getDefault().post(all);
        HomeFragmentTest.countIs(main, string(R.string.all_target), 4, 1, 1, 1);
        click(main, R.id.countTextView);
        AbnormalTargetActivity abnormal = next(main, AbnormalTargetActivity.class);
        // disassembled, under-voltage and lost
        assertEquals("T2", ids(abnormal, "targetA"));
        assertEquals("T3", ids(abnormal, "targetB"));
        assertEquals("T4", ids(abnormal, "targetC"));
        click(abnormal, R.id.menuImageView);
        // Only the started intent is checked here; the item activity itself is never created.
        assertEquals(AbnormalTargetItemActivity.class.getName(), shadowOf(abnormal).getNextStartedActivity().getComponent().getClassName());
        click(abnormal, R.id.tv_loselink);
        // The lost-link tab is page 2 of the pager, counting from 0.
        assertEquals(2, ((ViewPager) abnormal.findViewById(R.id.abnormal_viewpager)).getCurrentItem());
        // the pager's third page: the lost targets
        Fragment lost = abnormal.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.abnormal_viewpager + ":2");
        ((ListView) lost.getView().findViewById(R.id.targetListView)).performItemClick(null, 0, 0);
        // Choosing a target finishes the list screen, and the main screen opens its right panel
        // with that target's name.
        assertTrue(abnormal.isFinishing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rightPanel).getVisibility());
        assertEquals("货车04", ((TextView) main.findViewById(R.id.nameTextView)).getText().toString());
    }

    private static String ids(AbnormalTargetActivity a, String key) {
        String s = "";
        // Each extra is a serialized list of Target; ids joins their ids in order, so "T2" means
        // that list holds exactly that one target.
        for (Target t : (List<Target>) a.getIntent().getSerializableExtra(key)) {
            s += t.getTargetId();
        }
        return s;
    }
}
