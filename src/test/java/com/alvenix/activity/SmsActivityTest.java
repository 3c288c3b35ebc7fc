/*
 * Tests the message centre against the server the app talks to, with the local message table
 * emptied before each test. Messages come from the server or are posted to it directly. The two
 * tab lists are read by inflating row views and matching a title or content text. The post helper
 * sends a JSON body to a named server operation and returns the whole reply, so tests can create
 * fences, send, delete and query messages. Results are checked in the lists, in DbHelper's table
 * and on the server: fence names, read marks, opening by type, deletion, address lookups during
 * scrolling, and purging by age.
 */
package com.alvenix.activity;

import static com.alvenix.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alvenix.app.Constant;
import com.alvenix.app.Consts;
import com.alvenix.bdmap.MsgUtils;
import com.alvenix.db.DbHelper;
import com.alvenix.dto.InfoMationData;
import com.alvenix.dto.Target;
import com.baidu.mapapi.model.LatLng;
import com.eeye.momo.R;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.db.sqlite.WhereBuilder;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

/** The message centre, opened from the home screen's message icon or a notification. */
@RunWith(RobolectricTestRunner.class)
public class SmsActivityTest {

    @Before
    public void emptyTable() throws Exception {
        // Rows left by earlier tests would show in both lists and change the purge counts, so
        // every test starts with no stored messages.
        DbHelper.getInstance().delete(InfoMationData.class);
    }

    @Test
    public void messagesLoadIntoTwoTabsAndKeepTheirFenceNames() throws Exception {
        MainActivity main = main();
        // The fence is created and bound before the message centre opens, so the server already
        // holds its enter event for T3.
        String fence = fence("测试围栏");
        click(main, R.id.messageImageView);
        SmsActivity sms = next(main, SmsActivity.class);
        final ListView targets = list(sms.targetFragment);
        // The expected row text: the target name, the serial text and the enter-fence text, joined
        // exactly as the row shows them.
        String entered = "吊车03 " + string(R.string.serial_num, "860000000000003") + string(R.string.enter_rgn_name, "测试围栏");
        until(() -> row(targets, R.id.contentTextView, entered) >= 0);
        // Low-power rows belong to the targets tab and system rows do not; the other tab is
        // checked the opposite way.
        assertTrue(row(targets, R.string.low_power) >= 0 && row(targets, R.string.sys) < 0);
        click(sms, R.id.tv_other_information);
        until(() -> sms.infoFragment != null && sms.infoFragment.getView() != null);
        assertTrue(row(list(sms.infoFragment), R.string.sys) >= 0 && row(list(sms.infoFragment), R.string.low_power) < 0);
        // stored for this phone: the home screen's dot shows them unread
        main.getFragmentManager().findFragmentById(R.id.fl_manager).onResume();
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_read_msg_tv).getVisibility());
        // with the fence gone from the server, the name comes from the stored row alone
        post("deleteRegion", "{\"loginToken\":\"" + Constant.LOGIN_TOKEN + "\",\"regionId\":\"" + fence + "\"}");
        // A new screen instance is checked with no wait right after setup, so the fence name must
        // already be there from the stored row.
        SmsActivity again = Robolectric.buildActivity(SmsActivity.class).setup().get();
        assertTrue(row(list(again.targetFragment), R.id.contentTextView, entered) >= 0);
    }

    @Test
    public void openedMessagesAreMarkedReadAndOpenByType() throws Exception {
        MainActivity main = main();
        // A share-type message with every content key: target, serial, track and date.
        post("sendMessage", "{\"loginToken\":\"" + Constant.LOGIN_TOKEN + "\",\"msg\":{\"type\":\"share\",\"title\":\"分享\",\"sender\":\""
                + PHONE + "\",\"receiver\":\"13900139000\",\"content\":\"target=T1;tm=860000000000001;trk=860000000000001_20;trkDate=2016-02-12\"}}");
        // This second message has neither type nor title; it is the row found below by an empty
        // title.
        post("sendMessage", "{\"loginToken\":\"" + Constant.LOGIN_TOKEN + "\",\"msg\":{\"receiver\":\"13900139000\",\"content\":\"target=T1;trk=860000000000001_20;trkDate=2016-02-12\"}}");
        main.onNewIntent(new Intent().putExtra("type", "sys"));  // a notification
        SmsActivity sms = next(main, SmsActivity.class);
        ListView targets = list(sms.targetFragment);
        until(() -> row(targets, R.string.out_fence) >= 0);
        // a message without a type, bound in a row that showed another, shows none of that one, and opens
        View v = targets.getAdapter().getView(row(targets, R.string.out_fence), null, targets);
        // Rebinds the out-of-fence row's view with the untyped message, so any text left from the
        // earlier binding would show if the adapter failed to reset it.
        targets.getAdapter().getView(row(targets, R.id.titleTextView, ""), v, targets);
        assertTrue(text(v, R.id.contentTextView).endsWith(string(R.string.unknown_type)));
        v.findViewById(R.id.contentLayout).performClick();
        // Even an unknown type opens the position screen.
        assertEquals(ShareShowActivity.class.getName(), shadowOf(sms).getNextStartedActivity().getComponent().getClassName());
        // A start-tracking row opens live tracking with the whole target serialized in the target
        // extra.
        Target t1 = (Target) open(sms, targets, R.string.start_tracking, TrackActivity.class).getSerializableExtra("target");
        assertEquals("T1", t1.getTargetId());
        // An out-of-fence row passes the region id of its fence as rgn.
        assertEquals("R5", open(sms, targets, R.string.out_fence, ShareShowActivity.class).getStringExtra("rgn"));
        Intent lowPower = open(sms, targets, R.string.low_power, ShareShowActivity.class);
        // A low-power row asks the position screen to show all of T3's data.
        assertTrue(lowPower.getBooleanExtra("isShowAll", false));
        assertEquals("T3", lowPower.getStringExtra("myTarget"));
        click(sms, R.id.tv_other_information);
        until(() -> sms.infoFragment != null && sms.infoFragment.getView() != null);
        ListView others = list(sms.infoFragment);
        // A share row opens the same screen with isShowAll false; the default of true makes a
        // missing extra fail.
        assertFalse(open(sms, others, R.string.target_sharing, ShareShowActivity.class).getBooleanExtra("isShowAll", true));
        int sys = row(others, R.string.sys);
        // The unread mark is visible before the system row is opened and invisible after it; both
        // checks use freshly inflated views.
        assertEquals(View.VISIBLE, others.getAdapter().getView(sys, null, others).findViewById(R.id.iv_read).getVisibility());
        others.getAdapter().getView(sys, null, others).findViewById(R.id.contentLayout).performClick();
        InformationOtherInformationActivity detail = next(sms, InformationOtherInformationActivity.class);
        assertEquals("吊车03 的服务将于下月到期，请及时续费。", ((TextView) detail.findViewById(R.id.contentTextView)).getText().toString());
        assertEquals(View.INVISIBLE, others.getAdapter().getView(sys, null, others).findViewById(R.id.iv_read).getVisibility());
        // The local row is read immediately after opening, while the server copy is polled, since
        // that update goes out as a request.
        assertTrue(DbHelper.getInstance().selector(InfoMationData.class).where("msgId", "=", "S1").findFirst().isReaded());
        // Matches the S1 message object with readed true somewhere before its closing brace.
        until(() -> qryMessages().matches(".*\"msgId\":\"S1\"[^}]*\"readed\":true.*"));
    }

    @Test
    public void aSlidRowIsDeletedFromServerTableAndList() throws Exception {
        main();
        ActivityController<SmsActivity> c = Robolectric.buildActivity(SmsActivity.class).setup();
        final ListView targets = list(c.get().targetFragment);
        // The removed title is shown for the demolition-type row that the checks below look for.
        until(() -> row(targets, R.string.removed) >= 0);
        int n = targets.getAdapter().getCount();
        // Taps the row's delete control, the one a slide reveals, without sliding.
        targets.getAdapter().getView(row(targets, R.string.removed), null, targets).findViewById(R.id.deleteTextView).performClick();
        c.pause().stop().destroy();  // the screen closes before the reply
        // The success toast and the list shrinking by one must still happen after the screen was
        // destroyed.
        untilToast(string(R.string.delete_success));
        until(() -> targets.getAdapter().getCount() == n - 1);
        assertEquals(-1, row(targets, R.string.removed));
        // Both the local row and the server's copy must be gone.
        assertNull(DbHelper.getInstance().selector(InfoMationData.class).where("type", "=", "demolition").findFirst());
        assertFalse(qryMessages().contains("demolition"));
    }

    @Test
    public void addressesGoToTheirOwnRowsWhenTheListStopsTwiceDuringALookup() throws Exception {
        main();
        // Turns on normal-up notices so position messages are listed; the wait below needs more
        // than ten rows.
        post("saveProfile", "{\"loginToken\":\"" + Constant.LOGIN_TOKEN + "\",\"itemList\":[{\"propName\":\"normal-up-notify\",\"propValue\":\"1\"}]}");
        Fragment f = Robolectric.buildActivity(SmsActivity.class).setup().get().targetFragment;
        // The fragment's row list is read by reflection, so addresses are checked on the data
        // rather than on views.
        List<InfoMationData> rows = ReflectionHelpers.getField(f, "infoMationDatas");
        until(() -> rows.size() > 10 && list(f).getLastVisiblePosition() > 1);
        // State 0 is AbsListView's idle scroll state; two idle events in a row may each start
        // lookups, and every row must still end up with its own address.
        for (int i = 0; i < 2; i++) shadowOf(list(f)).getOnScrollListener().onScrollStateChanged(list(f), 0);
        until(() -> rows.stream().filter(d -> d.getAdress() != null).count() > 1);
        for (InfoMationData d : rows) {
            if (d.getAdress() == null) continue;
            // Takes the text after coord= as lon,lat and converts it with the app's converter. The
            // address must then be that point as latitude and longitude with five decimals, in the
            // US locale.
            String[] c = d.getContent().replaceAll(".*coord=", "").split(",");
            LatLng p = Consts.getConverter(new LatLng(Double.parseDouble(c[1]), Double.parseDouble(c[0])));
            assertEquals(d.getContent(), String.format(Locale.US, "%.5f, %.5f", p.latitude, p.longitude), d.getAdress());
        }
    }

    @Test
    public void readRowsOlderThanADayAndAllRowsOlderThanThreeDaysArePurged() throws Exception {
        serve();
        Constant.USER_PHONE = PHONE;
        Constant.LOGIN_TOKEN = "";  // no reply rows
        long now = System.currentTimeMillis(), h = 3600000;
        // Ages in hours: 25 read, 47 unread, 23 read and 73 unread. With read rows purged after a
        // day and all rows after three days, old-read (25 > 24) and too-old (73 > 72) go, while
        // old-unread and new-read stay.
        Object[][] rows = {{"old-read", 25 * h, true}, {"old-unread", 47 * h, false}, {"new-read", 23 * h, true}, {"too-old", 73 * h, false}};
        for (Object[] r : rows) {
            InfoMationData d = new Gson().fromJson("{\"msgId\":\"" + r[0] + "\",\"type\":\"lowPowerUp\",\"content\":\"\",\"createTime\":"
                    + (now - (long) r[1]) + ",\"readed\":" + r[2] + "}", InfoMationData.class);
            // Rows are stored under this phone, the value the purge works on and the second count
            // selects by.
            d.setPhone(PHONE);
            DbHelper.getInstance().save(d);
        }
        // The purge is checked directly after setup, so it must run while the screen is created.
        Robolectric.buildActivity(SmsActivity.class).setup();
        assertEquals(2, DbHelper.getInstance().selector(InfoMationData.class).where(WhereBuilder.b("msgId", "in", new String[]{"old-unread", "new-read"})).count());
        // Only the two kept rows remain for the phone, so opening the screen stored nothing else.
        assertEquals(2, DbHelper.getInstance().selector(InfoMationData.class).where("phone", "=", PHONE).count());
    }

    @Test
    public void msgUtilsReadsTheContentKeys() {
        // Content is semicolon-separated key=value pairs. The trkDate value ends up in the icon
        // field, which is why the date is compared there.
        Target t = MsgUtils.getContent(msg("normalUp", "termName=挖机09;termId=8609;trk=K7;target=T9;trkDate=2016-02-12;coord=114.03,22.56"));
        assertEquals("挖机09 8609 T9 2016-02-12", t.getName() + " " + t.getTermId() + " " + t.getTargetId() + " " + t.getIcon());
        // without trkDate a target message names nothing
        assertEquals("", MsgUtils.getContent(msg("traceUp", "termName=挖机09;termId=8609;trk=K7;target=T9")).getTermId());
        // a system message needs only target=, and takes its name and serial when both are given
        t = MsgUtils.getContent(msg("sys", "target=T9;termName=挖机09;termId=8609;sysMsg=长;sortMsg=短"));
        assertEquals("挖机09 8609 T9", t.getName() + " " + t.getTermId() + " " + t.getTargetId());
    }

    private static InfoMationData msg(String type, String content) {
        // Only type, content and a createTime of 0 are set, enough for getContent.
        return new Gson().fromJson("{\"type\":\"" + type + "\",\"content\":\"" + content + "\",\"createTime\":0}", InfoMationData.class);
    }

    private static ListView list(Fragment f) {
        return (ListView) f.getView().findViewById(R.id.targetListView);
    }

    /** The index of the first row whose view shows that text, or -1. */
    private static int row(ListView l, int view, String text) {
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            if (text.equals(((TextView) l.getAdapter().getView(i, null, l).findViewById(view)).getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The same search on the title view, with the title given as a string resource.
     */
    private static int row(ListView l, int title) {
        return row(l, R.id.titleTextView, string(title));
    }

    /** Taps the row with that title and returns the intent of the screen it opens. */
    private static Intent open(SmsActivity sms, ListView l, int title, Class<?> screen) {
        l.getAdapter().getView(row(l, title), null, l).findViewById(R.id.contentLayout).performClick();
        // The intent Robolectric recorded for the tap; its class must match the expected screen.
        Intent i = shadowOf(sms).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    /** A circle fence of 20 m linked to T3, around its report of 25 hours before the server started: entered then, left an hour later. */
    private static String fence(String name) throws Exception {
        // The path is the centre as lon,lat followed by the radius after the colon. The new region
        // id is cut out of the reply with a regex.
        String id = post("createRegion", "{\"loginToken\":\"" + Constant.LOGIN_TOKEN + "\",\"region\":{\"name\":\"" + name
                + "\",\"attrs\":\"SIMPLE\",\"geoType\":1,\"path\":\"114.1,22.5209:20\"}}").replaceAll(".*\"regionId\":\"(\\w+)\".*", "$1");
        // Binds the new region to T3 only.
        post("updateTargetRegionRelevance", "{\"loginToken\":\"" + Constant.LOGIN_TOKEN + "\",\"targetIdList\":[\"T3\"],\"regionIdList\":[\"" + id + "\"],\"bind\":true}");
        return id;
    }

    private static String qryMessages() throws Exception {
        // A last message time of 0 excludes no message by time.
        return post("qryMessages", "{\"loginToken\":\"" + Constant.LOGIN_TOKEN + "\",\"lastMsgTime\":0}");
    }

    private static String post(String op, String json) throws Exception {
        // setDoOutput makes the connection send a POST with the written body; the reply is read
        // whole, since the \A delimiter matches only the input's start.
        HttpURLConnection c = (HttpURLConnection) new URL("https://app.example:8081/app/" + op).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(json.getBytes("UTF-8"));
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }
}
