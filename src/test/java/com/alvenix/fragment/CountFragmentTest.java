/*
 * Robolectric tests of the statistics tab and its reports: work hours per target, month and day,
 * disassembly, low power, offline, and fence entries and exits. Every test enters through tab(),
 * which opens the main screen, switches to the statistics tab, waits for the report fragment
 * behind a radio button and lets pending replies arrive. The test then drives the views as a user
 * would and follows each screen a click starts. The expected names, ids, counts and coordinates
 * are those of the account data the backend returns. The report lists put a pull-to-refresh header
 * at adapter position 0, so data index i is row i + 1.
 */
package com.alvenix.fragment;

import static com.alvenix.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.alvenix.activity.*;
import com.alvenix.adapter.CalendarAdapter;
import com.alvenix.app.Consts;
import com.alvenix.bdmap.TargetUitls;
import com.alvenix.dto.DayData;
import com.alvenix.dto.FenceData;
import com.alvenix.dto.LowPowerGroupData;
import com.alvenix.dto.OfflineData;
import com.alvenix.dto.Target;
import com.alvenix.dto.TimeRange;
import com.alvenix.dto.WorkData;
import com.alvenix.utils.FormatUtils;
import com.baidu.mapapi.model.LatLng;
import com.eeye.momo.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CountFragmentTest {
    MainActivity main;
    CountFragment count;

    @Test
    public void workHoursPerTargetMonthAndDay() {
        WorkHoursFragment w = (WorkHoursFragment) tab(0);
        Calendar c = Calendar.getInstance();
        // Current year and month as yyyy-MM; Locale.US keeps the digits ASCII, since the string is
        // compared with month strings and a title.
        String end = String.format(Locale.US, "%tY-%<tm", c);
        c.add(Calendar.MONTH, -1);
        // Calendar.MONTH counts from zero, so one is added for the picker. The end month is
        // confirmed as the picker shows it, which is the month asserted below as end.
        pick(w.view, R.id.start_time_tv, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
        pick(w.view, R.id.end_time_tv);
        w.view.findViewById(R.id.select_target_tv).performClick();
        MoveTargetActivity move = next(main, MoveTargetActivity.class);
        ExpandableListView groups = (ExpandableListView) move.findViewById(R.id.group_el);
        groups.getExpandableListAdapter().getGroupView(0, false, null, groups).findViewById(R.id.map_iv).performClick();
        click(move, R.id.menuTextView);
        Locale locale = Locale.getDefault();
        // Only the building of the result screen and its first adapter runs under this locale. The
        // original is put back once the adapter exists, so later steps and tests see the usual
        // default.
        Locale.setDefault(Locale.GERMANY);  // a comma as decimal separator
        WorkHourCountActivity result = next(move, WorkHourCountActivity.class);
        final ListView rows = (ListView) result.findViewById(R.id.count_relsult_lv);
        until(() -> rows.getAdapter() != null);
        Locale.setDefault(locale);
        // The datas extra is the list the rows come from, so T1's index in it is also its row
        // position; this list has no header row.
        int t1 = indexOf((List<?>) result.getIntent().getSerializableExtra("datas"), "T1");
        // T1 worked 748 minutes in the two months: 12 whole hours, 6 a month
        assertEquals(string(R.string.work_month, "6.0"), text(rows.getAdapter().getView(t1, null, rows), R.id.count_result1_tv));
        rows.performItemClick(null, t1, t1);
        WorkHourTargetActivity target = next(result, WorkHourTargetActivity.class);
        assertEquals("挖机01", title(target));
        // Checking this box moves the pager to its second page, the per-month list of the target.
        click(target, R.id.count_result2_cb);
        ViewPager pager = (ViewPager) target.findViewById(R.id.target_count_result_vp);
        assertEquals(1, pager.getCurrentItem());
        ListView months = (ListView) pager.getChildAt(1);
        // Month item 1 is the second of the two months picked, the current one; the target passed
        // to the calendar holds the matching WorkData at index 1.
        assertEquals(end, ((WorkData) months.getAdapter().getItem(1)).getMonth());
        months.performItemClick(null, 1, 1);
        CalendarActivity calendar = next(target, CalendarActivity.class);
        assertEquals(end, title(calendar));
        Target t = (Target) calendar.getIntent().getSerializableExtra("param1");
        List<DayData> days = t.getWorkDatas().get(1).getDayDatas();
        DayData day = days.get(days.size() - 1);
        GridView grid = (GridView) calendar.findViewById(R.id.gridview);
        // Scans calendar cells from 0 until a cell's day number is what follows the last dash of
        // the last worked day's date, for example 17 for a date ending in -17, and then taps that
        // cell. The loop has no bound, so that day must be on the grid.
        int p = 0;
        while (!day.getDate().endsWith("-" + ((CalendarAdapter) grid.getAdapter()).getDateByClickItem(p))) p++;
        grid.performItemClick(null, p, p);
        WorkHourDayActivity hours = next(calendar, WorkHourDayActivity.class);
        assertEquals(day.getDate(), title(hours));
        assertEquals(24, ((ListView) hours.findViewById(R.id.day_work_hour_range_lv)).getAdapter().getCount());
    }

    @Test
    public void workHoursMonthsRunFirstToLastDayAndBadSpansAreRefused() {
        WorkHoursFragment w = (WorkHoursFragment) tab(0);
        // A start after the end is refused with a toast, and no screen starts.
        pick(w.view, R.id.start_time_tv, 2024, 3);
        pick(w.view, R.id.end_time_tv, 2024, 2);
        w.view.findViewById(R.id.select_target_tv).performClick();
        untilToast(string(R.string.start_time_must_small_end_time));
        // February 2022 to February 2024 is refused with the interval message.
        pick(w.view, R.id.start_time_tv, 2022, 2);
        w.view.findViewById(R.id.select_target_tv).performClick();
        untilToast(string(R.string.start_end_time_interval));
        // A single month, February 2024, is sent as its first and last day; 2024 is a leap year,
        // so the last day is the 29th.
        pick(w.view, R.id.start_time_tv, 2024, 2);
        w.view.findViewById(R.id.select_target_tv).performClick();
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals("2024-02-01", i.getStringExtra("param1"));
        assertEquals("2024-02-29", i.getStringExtra("param2"));
    }

    @Test
    public void workHourDaySplitsRangesIntoHourBars() {
        DayData d = new DayData();
        d.getWorkTimeList().add("08:30,10:15");
        Intent i = new Intent().putExtra("param1", d).putExtra("param2", "2024-02-29");
        WorkHourDayActivity a = Robolectric.buildActivity(WorkHourDayActivity.class, i).setup().get();
        AdapterView<?> l = (AdapterView<?>) a.findViewById(R.id.day_work_hour_range_lv);
        // Item 8 is the hour from 8 to 9, worked from minute 30 to 59. Hour 9 is worked
        // throughout, hour 10 up to minute 15, and hour 11 not at all, which range() turns into an
        // empty string.
        assertEquals("30-59", range(l.getAdapter().getItem(8)));
        assertEquals("0-59", range(l.getAdapter().getItem(9)));
        assertEquals("0-15", range(l.getAdapter().getItem(10)));
        assertEquals("", range(l.getAdapter().getItem(11)));
    }

    @Test
    public void disassemblyReportShowsTargetsRecordsAndAddresses() {
        DisassemblyFragment f = (DisassemblyFragment) tab(R.id.disassemble_cb);
        f.view.findViewById(R.id.cRadioButton).performClick();
        until(() -> items(f.listView).size() == 1);
        int n = TargetUitls.getAllTargets().size();
        // The summary gives the count and its share of all targets: 100 divided by the number of
        // targets, formatted by getD1, with a percent sign after it. With 4 targets that would be
        // getD1(25.0).
        assertEquals(string(R.string.disassembly_number, "1", new FormatUtils().getD1(100.0 / n)) + "%", text(f.view, R.id.cj_tv));
        View row = row(f, 0);
        assertEquals(string(R.string.adress, address(22.5299, 114.0606)), text(row, R.id.tv_address));
        row.findViewById(R.id.openImageView).performClick();
        ListView records = (ListView) row.findViewById(R.id.disassemblyChildListView);
        assertEquals(View.VISIBLE, records.getVisibility());
        records.getAdapter().getView(0, null, records).findViewById(R.id.mapImageView).performClick();
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(ShareShowActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("860000000000002_8", i.getStringExtra("trkId"));
        assertEquals("T2", i.getStringExtra("myTarget"));
    }

    @Test
    public void lowPowerReportPagesOnPullUp() {
        final DisassemblyFragment f = (DisassemblyFragment) tab(R.id.undervoltage_cb);
        // Set before the radio starts the load, so each page request asks for a single item.
        f.pageSize = 1;
        f.view.findViewById(R.id.cRadioButton).performClick();
        until(() -> items(f.listView).size() == 1);
        assertEquals(string(R.string.low_power_number, 1), text(f.view, R.id.cj_tv));
        View row = row(f, 0);
        assertEquals(string(R.string.serial_num, "860000000000003"), text(row, R.id.termIdTextView));
        assertEquals(string(R.string.adress, address(22.5206, 114.1002)), text(row, R.id.tv_address));
        // Pulling up at the end of the list asks for the next page, and pageIndex is already 2
        // when checked. settle() then lets that page's reply arrive before the first row is
        // checked again.
        pull(f.refreshListView);
        assertEquals(2, f.pageIndex);
        settle();
        assertEquals(1, ((LowPowerGroupData) items(f.listView).get(0)).getLowPowerDatas().size());
    }

    @Test
    public void offlineReportShowsLastPositionAndRefusesFutureTimePoints() {
        final OfflineFragment f = (OfflineFragment) tab(R.id.loss_cb);
        // The rows and the summary may arrive separately, so the wait covers both.
        until(() -> !items(f.listView).isEmpty() && text(f.view, R.id.cj_tv).length() > 0);
        int n = TargetUitls.getAllTargets().size(), off = items(f.listView).size();
        // The percentage is of targets not offline: with 4 targets and 1 offline row, 100.0 * 3 /
        // 4 gives getD1(75.0) followed by a percent sign.
        assertEquals(string(R.string.offline_number, "" + off, new FormatUtils().getD1(100.0 * (n - off) / n)) + "%", text(f.view, R.id.cj_tv));
        OfflineData d = (OfflineData) items(f.listView).get(0);
        assertEquals("货车04", d.getTarget().getName());
        // The address comes from reverse geocoding that starts after the page arrives, so delayed
        // work runs before it is read.
        idle();
        assertEquals(address(22.6003, 114.0008), d.getAdress());
        f.listView.performItemClick(null, 1, 1);
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(ShareShowActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("860000000000004_3", i.getStringExtra("trkId"));
        assertEquals("T4", i.getStringExtra("myTarget"));
        // A time point one hour past now is refused with a toast.
        customTime(f.view, 1);
        untilToast(string(R.string.time_no_biger_now_time));
    }

    @Test
    public void offlinePagesRestartAtOneAndAddressesFollowTheHeaderOffset() {
        final OfflineFragment f = (OfflineFragment) tab(R.id.loss_cb);
        f.pageSize = 2;
        customTime(f.view, 0);
        until(() -> items(f.listView).size() == 2);
        pull(f.refreshListView);
        until(() -> items(f.listView).size() == 4);
        until(() -> { pull(f.refreshListView); return f.pageIndex == 3; });  // that page is done: the list pages on
        // Switching the period reloads from the first page, so the list again starts with T4.
        f.view.findViewById(R.id.aRadioButton).performClick();
        until(() -> !items(f.listView).isEmpty());
        assertEquals("T4", ((OfflineData) items(f.listView).get(0)).getTarget().getTargetId());
        // a list one row high, scrolled to its last row: that row gets its address
        f.pageSize = 10;
        // With the list this short only one row fits, so which row is visible depends exactly on
        // the header offset.
        f.refreshListView.getLayoutParams().height = 60;
        f.refreshListView.requestLayout();
        customTime(f.view, 0);
        until(() -> items(f.listView).size() >= 4);
        idle();
        int last = items(f.listView).size() - 1;
        // Adapter position last + 1 is data row last, after the header. Once it is the first
        // visible position, the idle scroll state below asks for addresses of the visible rows.
        f.listView.setSelection(last + 1);
        idle();
        assertEquals(last + 1, f.listView.getFirstVisiblePosition());
        shadowOf(f.listView).getOnScrollListener().onScrollStateChanged(f.listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        idle();
        assertTrue(((OfflineData) items(f.listView).get(last)).getAdress() != null);
    }

    @Test
    public void fenceReportCountsEntriesAndExitsPerFenceAndTarget() {
        final FenceFragment f = (FenceFragment) tab(R.id.enclosure_cb);
        f.view.findViewById(R.id.cRadioButton).performClick();
        // Waits until fence R5 is listed and its per-target counts have arrived.
        until(() -> indexOf(items(f.listView), "R5") >= 0 && !((FenceData) items(f.listView).get(indexOf(items(f.listView), "R5"))).getFenceCountTargetsDatas().isEmpty());
        int r5 = indexOf(items(f.listView), "R5");
        View row = f.listView.getAdapter().getView(r5 + 1, null, f.listView);
        assertEquals(string(R.string.fence_count_target_number, "1"), text(row, R.id.inTextView));
        assertEquals(string(R.string.fence_count_target_number, "1"), text(row, R.id.outTextView));
        f.listView.performItemClick(null, r5 + 1, r5 + 1);
        FenceCountTargetActivity targets = next(main, FenceCountTargetActivity.class);
        ListView l = (ListView) targets.findViewById(R.id.fenceListView);
        // The first target of the fence has two acts, and the next screen lists one per row.
        assertEquals(string(R.string.fence_act_number, "2"), text(l.getAdapter().getView(0, null, l), R.id.numberTextView));
        l.performItemClick(null, 0, 0);
        FenceCountTargetActActivity acts = next(targets, FenceCountTargetActActivity.class);
        ListView e = (ListView) acts.findViewById(R.id.fenceListView);
        assertEquals(2, e.getAdapter().getCount());
        e.performItemClick(null, 0, 0);
        Intent i = shadowOf(acts).getNextStartedActivity();
        assertEquals(ShareShowActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("860000000000001_9", i.getStringExtra("trkId"));
    }

    /** The statistics tab's child fragment behind the radio (0: work hours, shown first). */
    private Fragment tab(int radio) {
        // Each call starts a new main screen and replaces both fields. The wait ends when the
        // statistics fragment and its work-hours child both have views.
        main = main();
        click(main, R.id.count_rb);
        until(() -> {
            for (Fragment x : main.getFragmentManager().getFragments()) if (x instanceof CountFragment) count = (CountFragment) x;
            return count != null && count.workHoursFragment != null && count.workHoursFragment.view != null;
        });
        while (shadowOf(main).getNextStartedActivity() != null) ;
        // The started-activity queue was emptied just above, so getNextStartedActivity in a test
        // sees only screens started after the tab is up. Radio 0 needs no click, as work hours is
        // shown first.
        if (radio != 0) count.view.findViewById(radio).performClick();
        final Fragment[] f = new Fragment[1];
        until(() -> {
            // Radio 0 maps to work hours and the three named radios to their own reports; any
            // other id maps to the fence report.
            f[0] = radio == 0 ? count.workHoursFragment : radio == R.id.disassemble_cb ? count.disassemblyFragment : radio == R.id.undervoltage_cb
                    ? count.lowPowerFragment : radio == R.id.loss_cb ? count.offlineFragment : count.fenceFragment;
            return f[0] != null && f[0].getView() != null;
        });
        settle();
        return f[0];
    }

    /** Opens the picker of a period field and confirms it with year and month set, or as it is. */
    private static void pick(View v, int field, int... yearMonth) {
        v.findViewById(field).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        List<NumberPicker> p = new ArrayList<>();
        // NumberPickers are collected depth-first in view order. The first value goes to the first
        // picker found and the second to the next; pickers without a value keep theirs.
        find(d.getWindow().getDecorView(), p);
        for (int i = 0; i < yearMonth.length; i++) p.get(i).setValue(yearMonth[i]);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a custom time point, now plus the hours, in the dialog of the offline report. */
    private static void customTime(View v, int hours) {
        v.findViewById(R.id.customTextView).performClick();
        View dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The date field opens a popup of pickers. Its first picker is moved by the hours, so 0
        // keeps the value it opened with.
        dialog.findViewById(R.id.start_time_ymd).performClick();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        List<NumberPicker> p = new ArrayList<>();
        find(pop, p);
        p.get(0).setValue(p.get(0).getValue() + hours);
        pop.findViewById(R.id.sureTextView).performClick();
        dialog.findViewById(R.id.confirm_txt).performClick();
    }

    private static void find(View v, List<NumberPicker> out) {
        if (v instanceof NumberPicker) out.add((NumberPicker) v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), out);
    }

    /** Scrolls a pull-to-refresh list to its end and drags up. */
    private static void pull(PullToRefreshListView v) {
        // The list is first scrolled to its last item and given 100 ms to lay out. The drag from y
        // 400 to y 100, a 300 px upward move, then starts at the end, where pulling loads more.
        v.getRefreshableView().setSelection(v.getRefreshableView().getCount() - 1);
        later(100);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 100, 0));
    }

    private static View row(DisassemblyFragment f, int i) {
        idle();
        return f.listView.getAdapter().getView(i + 1, null, f.listView);
    }

    /** Lets the replies to requests already sent arrive. */
    private static void settle() {
        final int[] k = {0};
        // The counter makes the condition false on the first ten checks and true on the eleventh,
        // so the wait always spans that many checks, whatever the app's state.
        until(() -> ++k[0] > 10);
    }

    /** Lets delayed work run (the reverse geocoding starts 300 ms after a page arrives). */
    private static void idle() {
        for (int i = 0; i < 5; i++) later(400);
    }

    /** The stand-in geocoder's address of a WGS84 point, converted once. */
    private static String address(double lat, double lon) {
        // The point is converted with the same converter the map uses and printed with five
        // decimals and a dot, whatever the default locale.
        LatLng b = Consts.getConverter(new LatLng(lat, lon));
        return String.format(Locale.US, "%.5f, %.5f", b.latitude, b.longitude);
    }

    /** The rows of a list under its pull-to-refresh header. */
    private static List<Object> items(ListView l) {
        List<Object> r = new ArrayList<>();
        // Starts at 1 to skip the header; a list holding only its header gives an empty list.
        for (int i = 1; i < l.getAdapter().getCount(); i++) r.add(l.getAdapter().getItem(i));
        return r;
    }

    private static String title(android.app.Activity a) {
        return text(a.getWindow().getDecorView(), R.id.titleTextView);
    }

    private static String range(Object ranges) {
        String s = "";
        // Joins the ranges as start-end with no separator, so an hour with one range reads like
        // 0-59 and an hour with none is an empty string.
        for (TimeRange r : (List<TimeRange>) ranges) s += r.getStartMinute() + "-" + r.getEndMinute();
        return s;
    }

    private static int indexOf(List<?> l, String id) {
        for (int i = 0; i < l.size(); i++) {
            Object o = l.get(i);
            // Targets are matched on target id, and any other element is read as FenceData and
            // matched on its id; returns -1 when nothing matches.
            if (id.equals(o instanceof Target ? ((Target) o).getTargetId() : ((FenceData) o).getId())) return i;
        }
        return -1;
    }
}
