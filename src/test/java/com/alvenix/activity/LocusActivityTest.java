/*
 * Exercises LocusActivity, which replays a target's reports on a map, and the screens it opens.
 * The tests cover playback controls, tapping a reported point, the point list and the custom time
 * range. Screens are opened with the Target under the "target" extra after main() has run. week()
 * switches T1 to this week's range and waits for the progress dialog to close. Results are read
 * from the activity's own fields and from the map's overlays through reflection. pick() drives the
 * range dialog by setting its number pickers in order.
 */
package com.alvenix.activity;

import static com.alvenix.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.alvenix.app.Consts;
import com.alvenix.dto.Target;
import com.alvenix.dto.Track;
import com.alvenix.fragment.HomeFragmentTest;
import com.alvenix.utils.TimeProcess;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.eeye.momo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Track playback, opened with a target of the logged-in account as its info panel opens it. */
@RunWith(RobolectricTestRunner.class)
public class LocusActivityTest {

    @Test
    public void playbackStartsWithTheFirstSegmentAndFollowsSpeedPauseSeekAndStop() {
        LocusActivity a = week(false);
        // The seek bar's maximum equals the 21 reports.
        assertEquals(21, a.seekBar.getMax());
        click(a, R.id.speed3RadioButton);
        click(a, R.id.playImageView);
        later(200);
        // At speed3, after later(200) playback has moved one step, to point 1.
        assertEquals(1, a.position);
        assertEquals(2, overlays(a).size());  // the segment from point 0 to point 1, and point 1
        click(a, R.id.playImageView);  // pause
        later(1000);
        // While paused, the position holds through a further second.
        assertEquals(1, a.position);
        a.seekBar.setProgress(10);
        click(a, R.id.playImageView);  // resumes from the sought point
        later(200);
        // Progress 10 resumes with point 11 as the next step.
        assertEquals(11, a.position);
        click(a, R.id.stopImageView);
        assertEquals(0, a.position);
        // Stop returns to point 0 and clears every overlay.
        assertTrue(overlays(a).isEmpty());
    }

    @Test
    public void tappingAPointShowsItsCardWithTheAddress() {
        final LocusActivity a = week(true);
        Track k = a.targets.get(10).getTrack();
        tap(a.mMapView, k);
        // The tapped report becomes positionLocation, and its card shows the target's name.
        assertEquals(10, a.positionLocation);
        assertEquals(View.VISIBLE, a.findViewById(R.id.car_message).getVisibility());
        assertEquals("挖机01", text(a, R.id.nameTextView));
        // The card's address fills in later, once the report has one, and must match it.
        until(() -> k.getAdress() != null && k.getAdress().equals(text(a, R.id.location_tv)));
    }

    @Test
    public void pointListOpensOnePointWithItsAddress() {
        LocusActivity a = week(false);
        click(a, R.id.menuImageView);
        final LocusListActivity list = next(a, LocusListActivity.class);
        ListView l = (ListView) list.findViewById(R.id.locusListView);
        assertEquals(21, l.getCount());
        // the list stops scrolling twice before the first address comes
        for (int i = 0; i < 2; i++) shadowOf(l).getOnScrollListener().onScrollStateChanged(l, 0);
        later(300);
        // Addresses are the converted coordinates with five decimals: for example, 22.543211 and
        // 114.054329 give "22.54321, 114.05433", with Locale.US keeping the dot.
        until(() -> list.targets.get(1).getTrack().getAdress() != null);
        for (int i = 0; i < 2; i++) {
            Track k = list.targets.get(i).getTrack();
            LatLng b = Consts.getConverter(new LatLng(k.getLat(), k.getLon()));
            assertEquals(String.format(Locale.US, "%.5f, %.5f", b.latitude, b.longitude), k.getAdress());
        }
        ((ListView) list.findViewById(R.id.locusListView)).performItemClick(null, 3, 3);
        // Row 3 opens ShareShowActivity for that report, whose address must show once loaded.
        final ShareShowActivity show = next(list, ShareShowActivity.class);
        assertEquals("挖机01", text(show, R.id.nameTextView));
        until(() -> list.targets.get(3).getTrack().getAdress().equals(text(show, R.id.location_tv)));
    }

    @Test
    public void customRangeRefusesOldLongFutureAndReversedRanges() {
        LocusActivity a = open(LocusActivity.class, target("T1"));
        done(a);
        click(a, R.id.bRadioButton);  // yesterday
        // Each range change reloads, so done() waits for the progress dialog after each one.
        done(a);
        click(a, R.id.customTextView);
        // A start 200 days back is refused as too old.
        pick(a, R.id.startCustomTextView, -200);
        assertEquals(string(R.string.locus_time_out), ShadowToast.getTextOfLatestToast());
        pick(a, R.id.startCustomTextView, 0);  // today 00:00, after yesterday's end
        assertEquals(string(R.string.starttime_cant_big_endtime), ShadowToast.getTextOfLatestToast());
        // The refused start leaves yesterday's start in place.
        assertEquals(TimeProcess.getYesterdayStartTime(), text(a, R.id.startTimeTextView));
        // Tomorrow's midnight as the end is refused with its own message.
        pick(a, R.id.stopCustomTextView, 1);
        assertEquals(string(R.string.starttime_more_than_endTime), ShadowToast.getTextOfLatestToast());
        // A start 40 days back, against an end still at yesterday, is refused with the
        // locus_time_big message.
        pick(a, R.id.startCustomTextView, -40);
        assertEquals(string(R.string.locus_time_big), ShadowToast.getTextOfLatestToast());
    }

    /** The screen for T1 with this week's 21 reports, in point or line mode. */
    static LocusActivity week(boolean points) {
        final LocusActivity a = open(LocusActivity.class, target("T1"));
        done(a);
        if (points) click(a, R.id.pointRadioButton);
        click(a, R.id.cRadioButton);
        done(a);
        assertEquals(21, a.tracks.size());
        return a;
    }

    static void done(final LocusActivity a) {
        // pd is the screen's progress dialog; the tests treat its closing as loading done.
        until(() -> !a.pd.isShowing());
    }

    /** Picks midnight of today plus days in the screen's time picker. */
    static void pick(Activity a, int id, int days) {
        click(a, id);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        // Calendar months count from 0, hence the +1, and hour and minute are 0 for midnight.
        // Calendar.add rolls over month and year ends, so 1 day after 31 December gives 1 January
        // of the next year.
        int[] v = {c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE), 0, 0};
        List<NumberPicker> p = new ArrayList<>();
        pickers(d.getWindow().getDecorView(), p);
        // The first five pickers found depth-first are taken as year, month, day, hour and minute,
        // in that order.
        for (int i = 0; i < 5; i++) p.get(i).setValue(v[i]);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running the main looper's pending tasks lets the refusal toast or the new text appear
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pickers(View v, List<NumberPicker> out) {
        // Collects NumberPickers depth-first in child order; views that are neither are skipped.
        if (v instanceof NumberPicker) out.add((NumberPicker) v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) pickers(((ViewGroup) v).getChildAt(i), out);
    }

    static Target target(String id) {
        main();
        return HomeFragmentTest.target(id);
    }

    static <T extends Activity> T open(Class<T> type, Target t) {
        return Robolectric.buildActivity(type, new Intent().putExtra("target", t)).setup().get();
    }

    static List<?> overlays(Activity a) {
        // overlays is a field of the BaiduMap, read by reflection.
        return ReflectionHelpers.getField(((MapView) a.findViewById(R.id.bmapView)).getMap(), "overlays");
    }

    /** Taps the map at the report's position. */
    static void tap(MapView map, Track k) {
        // Projects the converted position to screen pixels, the same conversion the point list's
        // address check applies.
        Point p = map.getMap().getProjection().toScreenLocation(Consts.getConverter(new LatLng(k.getLat(), k.getLon())));
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make a tap with no movement.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, p.x, p.y, 0));
    }
}
