/*
 * Covers the fence screens end to end under Robolectric. This includes the list opened from the
 * More tab, creating a circle fence with targets, and editing, relinking and deleting a fence. It
 * also covers the info map and a target's own fence list, reached from its marker on the home map.
 * Helpers find rows by fence name through the list's adapter, hand results between screens with
 * back() using the child's own Intent, and pick targets group by group in MoveTargetActivity.
 * Tests set or clear the system property "location" before a screen is to find my location.
 */
package com.alvenix.activity;

import static com.alvenix.Screens.*;
import static com.alvenix.fragment.HomeFragmentTest.target;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.graphics.Point;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvenix.bdmap.TargetUitls;
import com.alvenix.dto.FenceData;
import com.alvenix.dto.Group;
import com.alvenix.dto.Target;
import com.alvenix.event.EventData;
import com.alvenix.fragment.HomeFragmentTest;
import com.alvenix.fragment.MoreFragment;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.eeye.momo.R;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Fences: the list under More, creating, editing and deleting one, and a target's fences. */
@RunWith(RobolectricTestRunner.class)
public class FencesActivityTest {
    @Before
    public void grant() {
        // Location and camera permissions are granted before each test so the screens find them
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
    }

    @Test
    public void listShowsEachFenceWithShapeTargetCountAndAlarm() {
        FencesActivity fences = fences();
        // row() builds each row through the list's adapter, so it works whatever the scroll
        // position.
        View circle = row(fences, "南山工地"), polyline = row(fences, "滨海大道"), point = row(fences, "加油站");
        assertEquals(string(R.string.round), text(circle, R.id.typeTextView));
        // The count reads as the number of linked targets followed by the fence_target_number
        // text.
        assertEquals("1" + string(R.string.fence_target_number), text(circle, R.id.numberTextView));
        assertEquals(View.VISIBLE, circle.findViewById(R.id.inImageView).getVisibility());
        // A fence that alarms on entering shows only the in icon.
        assertEquals(View.GONE, circle.findViewById(R.id.outImageView).getVisibility());
        // saved without an alarm rule (S27), and the shapes that are neither circle, rectangle nor polygon
        assertEquals(string(R.string.broken_line), text(polyline, R.id.typeTextView));
        assertEquals(View.GONE, polyline.findViewById(R.id.inImageView).getVisibility());
        assertEquals(string(R.string.point), text(point, R.id.typeTextView));
        assertEquals(View.VISIBLE, point.findViewById(R.id.outImageView).getVisibility());
    }

    @Test
    public void createdFenceIsListedLinkedToItsTargets() {
        FencesActivity fences = fences();
        // Creation starts by naming the fence and choosing its targets, before the shape is drawn.
        click(fences, R.id.menuTextView);
        FenceAddTargetActivity named = next(fences, FenceAddTargetActivity.class);
        type(named, R.id.nameEditText, "东门");
        click(named, R.id.targetTextView);
        pick(named, "福田码头");
        // Picking the group 福田码头 selected one target, so the count reads 1.
        assertEquals(string(R.string.fence_traget_number, "1"), ((TextView) named.findViewById(R.id.targetTextView)).getText().toString());
        System.clearProperty("location");
        // without a centre yet, confirming waits for it; leaving stops locating
        ActivityController<FenceAddActivity> left = Robolectric.buildActivity(FenceAddActivity.class).setup();
        click(left.get(), R.id.sureTextView);
        untilToast(string(R.string.get_locationing));
        // mLocClient is read before destroy so that its started flag can still be checked once the
        // screen is gone.
        Object client = ReflectionHelpers.getField(left.get(), "mLocClient");
        left.pause().stop().destroy();
        assertFalse(ReflectionHelpers.<Boolean>getField(client, "started"));
        click(named, R.id.editTextView);
        final FenceAddActivity add = next(named, FenceAddActivity.class);
        later(100);
        until(() -> add.targets.get(0).getTrack() != null);  // the target is on the map
        System.setProperty("location", "22.54,114.05");  // then my location is found
        later(10000);
        until(() -> {
            later(100);
            return add.fiveHundredRadioButton.isChecked();  // the map is at my location, with the 0.5 km circle
        });
        // The radius is held in metres: 500 for the 0.5 km choice.
        assertEquals(500, add.radius);
        type(add, R.id.radiusEditText, ".");  // a lone point, on the way to a number
        // a typed radius is at most 200 km
        type(add, R.id.radiusEditText, "300");
        // The check allows any value just over 190000 up to 200000 metres, so the exact capped
        // value is not fixed here.
        assertTrue(add.radius > 190000 && add.radius <= 200000);
        // kmRadioButton gives the 1000 m radius saved below.
        click(add, R.id.kmRadioButton);
        map(add).setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(22.54, 114.05)));  // the circle dragged there
        // outRadioButton makes the fence alarm on leaving, shown by the out icon in the list.
        click(add, R.id.outRadioButton);
        click(add, R.id.sureTextView);
        // Saving returns to a new FencesActivity, waited on until its list has rows.
        FencesActivity after = loaded(next(add, FencesActivity.class));
        View r = row(after, "东门");
        assertEquals("1" + string(R.string.fence_target_number), text(r, R.id.numberTextView));
        assertEquals(View.VISIBLE, r.findViewById(R.id.outImageView).getVisibility());
        assertCircle(data(after, "东门"), 22.54, 114.05, 1000);
    }

    @Test
    public void fenceIsEditedGivenTargetsAndDeleted() {
        // 物流园 starts with one linked target.
        final FenceActivity fence = open(fences(), "物流园");
        until(() -> fence.targets.size() == 1 && fence.targets.get(0).getTrack() != null);
        later(500);  // its radius shown
        type(fence, R.id.radiusEditText, ".");  // a lone point, on the way to a number
        // its linked targets, opened before the target's address came, and one more added to them
        fence.targets.get(0).getTrack().setAdress(null);
        click(fence, R.id.menuImageView);
        final RelatedTargetByRegionActivity related = next(fence, RelatedTargetByRegionActivity.class);
        ListView l = (ListView) related.findViewById(R.id.targetListView);
        assertEquals(1, l.getCount());
        // the list stops scrolling twice before the address comes
        for (int i = 0; i < 2; i++) shadowOf(l).getOnScrollListener().onScrollStateChanged(l, 0);
        // Waits for the related list to fetch the address that was cleared above.
        until(() -> related.targets.get(0).getTrack().getAdress() != null);
        // menu2ImageView adds targets through MoveTargetActivity.
        click(related, R.id.menu2ImageView);
        pick(related, "福田码头");
        until(() -> related.targets.size() == 2 && related.targets.get(1).getTrack() != null);
        click(related, R.id.backImageView);
        // related finished through its back button; its result gives the fence its second target.
        back(fence, related);
        assertEquals(2, fence.targets.size());
        // the circle moved, widened to 1 km and alarmed on leaving
        map(fence).setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(22.55, 114.08)));
        click(fence, R.id.kmRadioButton);
        click(fence, R.id.outRadioButton);
        click(fence, R.id.sureTextView);
        FencesActivity saved = loaded(next(fence, FencesActivity.class));
        View r = row(saved, "物流园");
        assertEquals("2" + string(R.string.fence_target_number), text(r, R.id.numberTextView));
        // A count of 2 with only the out icon shows that both the relinking and the alarm change
        // were saved.
        assertEquals(View.GONE, r.findViewById(R.id.inImageView).getVisibility());
        assertEquals(View.VISIBLE, r.findViewById(R.id.outImageView).getVisibility());
        assertCircle(data(saved, "物流园"), 22.55, 114.08, 1000);
        // deleted once confirmed
        FenceActivity again = open(saved, "物流园");
        click(again, R.id.menu2ImageView);
        // This is the positive button of the delete confirmation; the list then reopens without
        // the fence, so row() returns null.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNull(row(loaded(next(again, FencesActivity.class)), "物流园"));
    }

    @Test
    public void fenceInfoFramesTheFenceItsTargetsAndMyLocation() {
        // Set before the screen opens, so my location is known when the info map frames its view.
        System.setProperty("location", "22.60,114.00");
        final FenceActivity fence = open(fences(), "福田码头");
        until(() -> fence.targets.size() > 0 && fence.targets.get(0).getTrack() != null);
        click(fence, R.id.menuImageView);
        RelatedTargetByRegionActivity related = next(fence, RelatedTargetByRegionActivity.class);
        click(related, R.id.menuImageView);
        FenceInfoActivity info = next(related, FenceInfoActivity.class);
        later(300);
        MapView map = (MapView) info.findViewById(R.id.bmapView);
        Target t = fence.targets.get(0);
        // the rectangle's corners (S27b), its target and my location are all in view
        for (LatLng p : new LatLng[]{new LatLng(22.515, 114.095), new LatLng(22.525, 114.105),
                new LatLng(t.getTrack().getLat(), t.getTrack().getLon()), new LatLng(22.60, 114.00)}) {
            // Each point is projected to screen pixels and must fall within the map view's width
            // and height.
            Point s = map.getMap().getProjection().toScreenLocation(p);
            assertTrue(s.x >= 0 && s.x <= map.getWidth() && s.y >= 0 && s.y <= map.getHeight());
        }
    }

    @Test
    public void targetsFencesAreShownOnTheMapAndOneIsUnlinked() {
        // T2's marker on the home map leads to its fence list, which loads three fences.
        final CarFenceActivity car = carFence(main(), "T2");
        final ListView l = (ListView) car.findViewById(R.id.carFenceList);
        until(() -> l.getCount() == 3);
        click(car, R.id.menuTextView);  // all of them on one map
        // overlays is a field of the map, read by reflection; three fences give three overlays.
        assertEquals(3, ReflectionHelpers.<List<?>>getField(map(next(car, SeeAllFenceActivity.class)), "overlays").size());
        int i = 0;
        while (!"临时料场".equals(((FenceData) l.getItemAtPosition(i)).getName())) i++;
        // The row of 临时料场 is clicked by its position, with the id equal to it.
        l.performItemClick(null, i, i);
        SeeAllFenceActivity one = next(car, SeeAllFenceActivity.class);
        click(one, R.id.menuTextView);  // unlink
        until(() -> one.isFinishing());
        back(car, one);
        // The returned result reloads the list, which drops to two without that fence.
        until(() -> l.getCount() == 2);
        for (i = 0; i < 2; i++) assertNotEquals("临时料场", ((FenceData) l.getItemAtPosition(i)).getName());
    }

    @Test
    public void aTargetWithoutFencesSaysSo() {
        MainActivity main = HomeFragmentTest.shown();
        // the group's map icon on the groups tab shows that group on the map
        EventData show = new EventData(1);
        show.setIndex(group("车队"));
        EventBus.getDefault().post(show);
        carFence(main, "T4");
        // T4 has no fences, so the no-fence toast is expected.
        untilToast(string(R.string.target_have_no_fence));
    }

    /** The fence list, opened from the More tab's fence row, once it has loaded. */
    static FencesActivity fences() {
        // Waits for the More tab's fragment to be attached before tapping its fence row.
        final MainActivity main = main();
        click(main, R.id.more_rb);
        until(() -> more(main) != null);
        more(main).getView().findViewById(R.id.fenceTextView).performClick();
        return loaded(next(main, FencesActivity.class));
    }

    static Fragment more(MainActivity main) {
        // Returns the first MoreFragment among the activity's fragments, or null while none is
        // attached.
        for (Fragment f : main.getFragmentManager().getFragments()) if (f instanceof MoreFragment) return f;
        return null;
    }

    static FencesActivity loaded(final FencesActivity fences) {
        // Does not return until the list has at least one row.
        until(() -> list(fences).getCount() > 0);
        return fences;
    }

    static ListView list(FencesActivity fences) {
        return (ListView) fences.findViewById(R.id.fenceListView);
    }

    static int index(FencesActivity fences, String name) {
        ListView l = list(fences);
        // Scans the adapter's items by name; -1 when none matches, which makes row() return null.
        for (int i = 0; i < l.getCount(); i++) if (name.equals(((FenceData) l.getItemAtPosition(i)).getName())) return i;
        return -1;
    }

    static View row(FencesActivity fences, String name) {
        int i = index(fences, name);
        // Asks the adapter for a new row view with nothing to reuse, so rows that are off screen
        // can be checked too.
        return i < 0 ? null : list(fences).getAdapter().getView(i, null, list(fences));
    }

    static FenceData data(FencesActivity fences, String name) {
        return (FenceData) list(fences).getItemAtPosition(index(fences, name));
    }

    static FenceActivity open(FencesActivity fences, String name) {
        int i = index(fences, name);
        // Clicks the row at its index, with the id equal to the position, and returns the
        // FenceActivity it starts.
        list(fences).performItemClick(null, i, i);
        return next(fences, FenceActivity.class);
    }

    static void assertCircle(FenceData f, double lat, double lon, int radius) {
        // The path splits on commas and colons into longitude, latitude and radius. For example,
        // "114.05,22.54,1000" gives longitude 114.05, latitude 22.54 and radius 1000, compared
        // within 1e-6 for the coordinates.
        String[] p = f.getPath().split("[,:]");
        assertEquals(1, f.getGeoType());
        assertEquals(lon, Double.parseDouble(p[0]), 1e-6);
        assertEquals(lat, Double.parseDouble(p[1]), 1e-6);
        assertEquals(radius, Integer.parseInt(p[2]));
    }

    /** Picks the targets of the named group in MoveTargetActivity, started by from, and hands them back. */
    static void pick(Activity from, String group) {
        MoveTargetActivity move = next(from, MoveTargetActivity.class);
        ExpandableListView l = (ExpandableListView) move.findViewById(R.id.group_el);
        // Builds the group's row view and taps its map_iv icon to take that group's targets.
        l.getExpandableListAdapter().getGroupView(group(group), false, null, l).findViewById(R.id.map_iv).performClick();
        click(move, R.id.menuTextView);
        back(from, move);
    }

    /** Hands the result of a finished screen to the one that started it. */
    static void back(Activity to, Activity from) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    static int group(String name) {
        // Index of the named group in TargetUitls.getGroups(); the same index locates the group
        // row in MoveTargetActivity and is posted as the event index.
        List<Group> groups = TargetUitls.getGroups();
        for (int i = 0; i < groups.size(); i++) if (name.equals(groups.get(i).getName())) return i;
        throw new AssertionError(name);
    }

    static BaiduMap map(Activity a) {
        return ((MapView) a.findViewById(R.id.bmapView)).getMap();
    }

    /** Taps the target's marker on the home map, then the info panel's fence action. */
    static CarFenceActivity carFence(MainActivity main, String targetId) {
        HomeFragmentTest.tap(main, target(targetId));
        click(main, R.id.fenceTextView);
        return next(main, CarFenceActivity.class);
    }

}
