/*
 * Robolectric tests of the home map: its markers and their pictures, the count line of the shown
 * group, refresh and zoom, and the location button. They also cover the info panel a marker tap
 * opens and its actions, navigation, sharing, search and the unread-message dot. Most tests start
 * from shown(), which waits until the followed group G1 is counted and its loads are done. The
 * static helpers find targets, read marker pictures, compare the count line and tap a marker at
 * its screen position, and other tests use them too. Two tests set the location system property,
 * which the @After method clears.
 */
package com.alvenix.fragment;

import static com.alvenix.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alvenix.activity.CarFenceActivity;
import com.alvenix.activity.CommandActivity;
import com.alvenix.activity.LocusActivity;
import com.alvenix.activity.MainActivity;
import com.alvenix.activity.ModifyTargetActivity;
import com.alvenix.activity.ShareSmsActivity;
import com.alvenix.activity.SmsActivity;
import com.alvenix.activity.TrackActivity;
import com.alvenix.app.Constant;
import com.alvenix.app.Consts;
import com.alvenix.bdmap.TargetUitls;
import com.alvenix.db.DbHelper;
import com.alvenix.dto.InfoMationData;
import com.alvenix.dto.Target;
import com.alvenix.event.EventData;
import com.alvenix.event.TargetEvent;
import com.alvenix.utils.TimeProcess;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.eeye.momo.R;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.db.sqlite.WhereBuilder;

import java.util.Collections;
import java.util.List;

/** The home map, reached through the login screen and MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @After
    public void noLocation() {
        System.clearProperty("location");
    }

    @Test
    public void followedGroupsTargetsAreOnTheMapWithPicturesAndAddresses() {
        MainActivity main = shown();
        HomeFragment home = home(main);
        // T2 reports bit 3 (disassembled): the abnormal picture; T1 the normal one
        assertEquals(Consts.getSrcFromKey("icon_1"), icon(home, "T1"));
        assertEquals(Consts.getSrcExceptionFromKey("icon_2"), icon(home, "T2"));
        // The address is filled in later by reverse geocoding, so the test waits for it.
        final Target t1 = target("T1");
        until(() -> t1.getTrack().getAdress() != null);
    }

    @Test
    public void groupPickedOnTheGroupTabCountsItsAbnormalTargets() {
        MainActivity main = shown();
        click(main, R.id.group_rb);
        // The map icon exists only once the group list has been built after the tab switch.
        until(() -> main.findViewById(R.id.map_iv) != null);
        main.findViewById(R.id.map_iv).performClick();  // the first row: all targets
        // T2 bit 3 (disassembled), T3 bit 27 (under-voltage), T4 last report 80 hours ago (lost)
        countIs(main, string(R.string.all_target), 4, 1, 1, 1);
    }

    @Test
    public void targetsAddedToTheShownGroupAppearAfterEventData2() {
        MainActivity main = shown();
        // T3 joins G1 only in the local data. EventData 2 makes the map reload the shown group,
        // which then counts three targets: one disassembled and one under-voltage.
        TargetUitls.setTargetToGroup("G1", Collections.singletonList(target("T3")));
        EventBus.getDefault().post(new EventData(2));
        countIs(main, "南山工地", 3, 1, 1, 0);
    }

    @Test
    public void refreshFetchesThePositionsAgainAndZoomButtonsZoom() {
        MainActivity main = shown();
        MapView map = (MapView) main.findViewById(R.id.bmapView);
        float zoom = map.getMap().getMapStatus().zoom;
        click(main, R.id.zoomInImageView);
        // Each button moves the zoom by one level.
        assertEquals(zoom + 1, map.getMap().getMapStatus().zoom, 0.01);
        click(main, R.id.zoomOutImageView);
        assertEquals(zoom, map.getMap().getMapStatus().zoom, 0.01);
        final Target t1 = target("T1");
        // Clearing T1's track makes the wait below pass only once the refresh has fetched a new
        // one.
        t1.setTrack(null);
        click(main, R.id.refreshLayout);
        // The refresh icon is animated while the reload runs.
        assertNotNull(main.findViewById(R.id.refreshImageView).getAnimation());
        until(() -> t1.getTrack() != null);
    }

    @Test
    public void locationButtonAsksPermissionAndCentresOnMyLocation() {
        System.setProperty("location", "22.54,114.05");
        MainActivity main = main();
        click(main, R.id.locationTextView);
        // The button first asks for a permission; the map is then expected on the property's point
        // at zoom 18.
        assertNotNull(shadowOf(main).getLastRequestedPermission());
        MapStatus s = ((MapView) main.findViewById(R.id.bmapView)).getMap().getMapStatus();
        assertEquals(22.54, s.target.latitude, 1e-9);
        assertEquals(114.05, s.target.longitude, 1e-9);
        assertEquals(18, s.zoom, 0.01);
    }

    @Test
    public void tappingAMarkerOpensTheInfoPanelWithItsAlarmTime() {
        MainActivity main = shown();
        tap(main, target("T2"));
        View panel = main.findViewById(R.id.rightPanel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("挖机02", text(main, R.id.nameTextView));
        // The disassembly line holds more than its bare note once T2's alarm time has been added.
        until(() -> text(main, R.id.disassemblyTextView).length() > string(R.string.disassembly_note).length());
        // opening it hides the tabs and shows the title bar; back closes it
        ((android.view.ViewGroup) panel).getChildAt(0).performClick();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.control_rb_group).getVisibility());
        click(main, R.id.backImageView);
        assertEquals(View.VISIBLE, main.findViewById(R.id.control_rb_group).getVisibility());
        // its menu edits the target
        click(main, R.id.menuImageView);
        Intent edit = started(main);
        assertEquals(ModifyTargetActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("T2", ((Target) edit.getSerializableExtra("target")).getTargetId());
        // a tap on the empty map hides it
        MapView map = (MapView) main.findViewById(R.id.bmapView);
        // A tap near the top-left corner, away from the markers, hides the panel.
        touch(map, 2, 2);
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void anEditedTargetsMarkerTakesItsNewPicture() {
        MainActivity main = shown();
        // what ModifyTargetActivity does after saving a new icon for T1
        Target edited = new Target();
        edited.setTargetId("T1");
        edited.setName("挖机01");
        edited.setTermId("860000000000001");
        edited.setIcon("icon_4");
        TargetUitls.updateTargetInfo(edited);
        EventBus.getDefault().post(new TargetEvent(edited));
        // The marker shows the icon_4 picture, while the panel keeps the name.
        assertEquals(Consts.getSrcFromKey("icon_4"), icon(home(main), "T1"));
        assertEquals("挖机01", text(main, R.id.nameTextView));
    }

    @Test
    public void panelActionsOpenTheirScreens() {
        MainActivity main = shown();
        tap(main, target("T1"));
        // Parallel arrays: each clicked id must start the screen at the same index.
        int[] ids = {R.id.command_tv, R.id.locusTextView, R.id.trackTextView, R.id.fenceTextView};
        Class<?>[] screens = {CommandActivity.class, LocusActivity.class, TrackActivity.class, CarFenceActivity.class};
        for (int i = 0; i < ids.length; i++) {
            click(main, ids[i]);
            assertEquals(screens[i].getName(), started(main).getComponent().getClassName());
        }
    }

    @Test
    public void navigateHandsTheRouteToBaiduMapOrTheBrowser() {
        System.setProperty("location", "22.54,114.05");
        MainActivity main = shown();
        tap(main, target("T1"));
        click(main, R.id.navTextView);
        popup().getContentView().findViewById(R.id.baiduTextView).performClick();
        assertEquals("com.baidu.BaiduMap", started(main).getPackage());
        // without the AMap app, AMap's route opens in the browser
        ComponentName browser = new ComponentName("browser", "browser.Main");
        // A browser activity with an http VIEW filter is registered, and checkActivities(true)
        // makes Robolectric refuse starts that no activity resolves. The route can then open only
        // through that browser.
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter http = new IntentFilter(Intent.ACTION_VIEW);
        http.addCategory(Intent.CATEGORY_DEFAULT);
        http.addDataScheme("http");
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(browser, http);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(main, R.id.navTextView);
        popup().getContentView().findViewById(R.id.amapTextView).performClick();
        assertTrue(started(main).getDataString().startsWith("http://m.amap.com/?from="));
    }

    @Test
    public void shareSendsTheTrackLinkToTheShareSheetOrTheInAppShare() {
        MainActivity main = shown();
        Target t1 = target("T1");
        tap(main, t1);
        click(main, R.id.shareTextView);
        until(() -> popup().getContentView().findViewById(R.id.wxTextView) != null);
        popup().getContentView().findViewById(R.id.wxTextView).performClick();
        // The chooser wraps the real share intent in EXTRA_INTENT. Its text ends with the link to
        // T1's last track, dated by the first ten characters of the track's formatted received
        // time.
        Intent sent = started(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                "/share?target=T1&trk=" + t1.getTrack().getTrkId() + "&trkDate=" + TimeProcess.toTime(t1.getTrack().getRecvTime()).substring(0, 10)));
        click(main, R.id.shareTextView);
        until(() -> popup().isShowing() && popup().getContentView().findViewById(R.id.smsTextView) != null);  // the new share sheet, whatever window showed last before it
        popup().getContentView().findViewById(R.id.smsTextView).performClick();
        assertEquals(ShareSmsActivity.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void searchFindsATargetByNameOrSerialAndShowsIt() {
        MainActivity main = shown();
        click(main, R.id.searchLayout);
        View pop = popup().getContentView();
        ((EditText) pop.findViewById(R.id.searchEditText)).setText("0000002");
        // Of the targets, only the serial 860000000000002 matches, so one suggestion is listed,
        // and picking it opens T2's panel.
        ListView list = (ListView) pop.findViewById(R.id.keyWordListView);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rightPanel).getVisibility());
        assertEquals("挖机02", text(main, R.id.nameTextView));
    }

    @Test
    public void messagesIconOpensTheMessageCentreAndTheDotFollowsTheLocalRows() throws Exception {
        MainActivity main = main();
        click(main, R.id.messageImageView);
        assertEquals(SmsActivity.class.getName(), started(main).getComponent().getClassName());
        InfoMationData row = new InfoMationData();
        row.setPhone(Constant.USER_PHONE);
        // A saved message row for the user's phone makes onResume show the dot; deleting those
        // rows hides it again.
        DbHelper.getInstance().save(row);
        // onResume is called directly, so the dot is worked out again from the local rows.
        home(main).onResume();
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_read_msg_tv).getVisibility());
        DbHelper.getInstance().delete(InfoMationData.class, WhereBuilder.b("phone", "=", Constant.USER_PHONE));
        home(main).onResume();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.no_read_msg_tv).getVisibility());
    }

    /** The main screen once the home map shows the followed group G1 (T1, and T2 disassembled). */
    public static MainActivity shown() {
        MainActivity main = main();
        // G1 shown: two targets, one disassembled, none under-voltage or lost.
        countIs(main, "南山工地", 2, 1, 0, 0);
        until(() -> !home(main).isRefresh);  // and its loads are done: the map ignores a group picked while one is in flight
        return main;
    }

    static HomeFragment home(Activity main) {
        return (HomeFragment) main.getFragmentManager().findFragmentById(R.id.fl_manager);
    }

    public static Target target(String id) {
        for (Target t : TargetUitls.getAllTargets()) {
            if (id.equals(t.getTargetId())) {
                return t;
            }
        }
        // An unknown id fails the test with the id as message.
        throw new AssertionError(id);
    }

    static int icon(HomeFragment home, String id) {
        for (HomeFragment.MyItem item : home.items) {
            if (id.equals(item.getTitle())) {
                // The marker's picture resource is read from the descriptor's resId field by
                // reflection; markers are matched by title, which holds the target id.
                return ReflectionHelpers.getField(item.getBitmapDescriptor(), "resId");
            }
        }
        throw new AssertionError(id);
    }

    public static void countIs(final Activity main, String title, int... n) {
        // The four numbers fill the target_count line after the title in this order: total,
        // disassembled, under-voltage and lost, as the counts in these tests show.
        final String line = string(R.string.target_count, title, n[0] + "", n[1] + "", n[2] + "", n[3] + "");
        until(() -> line.equals(text(main, R.id.countTextView)));
    }

    static PopupWindow popup() {
        // The popup shown last in the application, whichever screen opened it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps the map just above the target's position, where its marker's picture is, once the map draws it there. */
    public static void tap(Activity main, Target t) {
        MapView map = (MapView) main.findViewById(R.id.bmapView);
        // Waits until the target has a track and the map has placed its marker there.
        until(() -> t.getTrack() != null && marked(map, t));
        // The track's coordinates are converted as the markers' positions are, then projected to
        // screen pixels; touching 10 px higher hits the picture.
        Point p = map.getMap().getProjection().toScreenLocation(Consts.getConverter(new LatLng(t.getTrack().getLat(), t.getTrack().getLon())));
        touch(map, p.x, p.y - 10);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rightPanel).getVisibility());
        assertEquals(t.getName(), text(main, R.id.nameTextView));
    }

    /** Whether the map has the target's own marker at its reported position. */
    static boolean marked(MapView map, Target t) {
        LatLng at = Consts.getConverter(new LatLng(t.getTrack().getLat(), t.getTrack().getLon()));
        // Overlays are read from the map by reflection, and only markers are checked for a
        // position.
        for (Overlay o : ReflectionHelpers.<List<Overlay>>getField(map.getMap(), "overlays")) {
            LatLng p = o instanceof Marker ? ReflectionHelpers.getField(ReflectionHelpers.getField(o, "options"), "position") : null;
            // Exact equality is used, as both positions come from the same conversion of the same
            // track.
            if (p != null && t.getTargetId().equals(((Marker) o).getTitle()) && p.latitude == at.latitude && p.longitude == at.longitude) {
                return true;
            }
        }
        return false;
    }

    static void touch(View v, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // DOWN and UP at the same point and time make a tap.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }
}
