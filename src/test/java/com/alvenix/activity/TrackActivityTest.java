/*
 * Opens live tracking with a target, the way its info panel opens it. It checks the map's marker
 * picture and the address of the last report. A target with no reports must stay without a track
 * and raise no toast. The menu must open target editing with type 2.
 */
package com.alvenix.activity;

import static com.alvenix.Screens.*;
import static com.alvenix.activity.LocusActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alvenix.dto.Target;
import com.eeye.momo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Live tracking, opened with a target as its info panel opens it. */
@RunWith(RobolectricTestRunner.class)
public class TrackActivityTest {

    @Test
    public void latestPositionShowsWithItsPictureAndAddress() {
        final TrackActivity a = open(TrackActivity.class, target("T2"));
        // Waits until both overlays are drawn and the address text is filled in.
        until(() -> overlays(a).size() == 2 && !text(a, R.id.location_tv).isEmpty());
        // T2 last reported 25 minutes before the server started: the offline picture over the aperture
        Object icon = ReflectionHelpers.getField(ReflectionHelpers.getField(overlays(a).get(1), "options"), "icon");
        assertEquals(R.drawable.track_offline, (int) ReflectionHelpers.getField(icon, "resId"));
        assertEquals(a.target.getTrack().getAdress(), text(a, R.id.location_tv));
    }

    @Test
    public void aTargetWithoutReportsShowsNoError() throws InterruptedException {
        // A target built in place with an id the server does not know, so it has no reports.
        Target t = new Target();
        t.setTargetId("T-none");
        t.setName("无报告");
        t.setIcon("icon_1");
        main();
        TrackActivity a = open(TrackActivity.class, t);
        // Toasts from earlier steps are cleared, so only ones raised while polling count.
        ShadowToast.reset();
        for (int i = 0; i < 50; i++) {  // the first poll comes after a second
            // Fifty rounds of 50 ms give about 2.5 s, so at least the first poll and its reply are
            // handled, each idle running what the main looper has queued.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNull(a.target.getTrack());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuEditsTheTarget() {
        TrackActivity a = open(TrackActivity.class, target("T1"));
        click(a, R.id.menuImageView);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(ModifyTargetActivity.class.getName(), i.getComponent().getClassName());
        // The editor receives type 2 along with the serialized target.
        assertEquals(2, i.getIntExtra("type", 0));
        assertEquals("T1", ((Target) i.getSerializableExtra("target")).getTargetId());
    }
}
