/*
 * Opens the position screen with the extras a fence message carries: a track id, a target id, the
 * date of the track and a region id. It then waits until the screen has loaded that target's track
 * and drawn two map overlays. One of those overlays must be a circle.
 */
package com.alvenix.activity;

import static com.alvenix.Screens.*;
import static com.alvenix.activity.LocusActivityTest.*;
import static org.junit.Assert.*;

import android.content.Intent;

import com.alvenix.dto.Target;
import com.alvenix.utils.TimeProcess;
import com.baidu.mapapi.map.CircleOptions;
import com.eeye.momo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** One position, opened as a fence message opens it: a track id and date, and the fence. */
@RunWith(RobolectricTestRunner.class)
public class ShareShowActivityTest {

    @Test
    public void trackIdAndDateShowThatPositionWithTheFence() {
        final Target t1 = target("T1");
        until(() -> t1.getTrack() != null);
        Intent i = new Intent().putExtra("trkId", t1.getTrack().getTrkId()).putExtra("myTarget", "T1")
                .putExtra("trkDate", TimeProcess.toTime(t1.getTrack().getRecvTime()).substring(0, 10)).putExtra("rgn", "R1");
        final ShareShowActivity a = Robolectric.buildActivity(ShareShowActivity.class, i).setup().get();
        until(() -> a.target != null && a.target.getTrack() != null && overlays(a).size() == 2);
        assertEquals("挖机01", text(a, R.id.nameTextView));
        assertEquals(t1.getTrack().getLat(), a.target.getTrack().getLat(), 0);
        boolean circle = false;
        // Each overlay's private options field is read by reflection, and the OR accumulates, so
        // one circle anywhere in the list is enough.
        for (Object o : overlays(a)) circle |= ReflectionHelpers.getField(o, "options") instanceof CircleOptions;
        assertTrue(circle);
    }
}
