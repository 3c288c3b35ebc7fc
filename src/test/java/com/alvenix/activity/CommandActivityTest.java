/*
 * Drives the MOMO command screen under Robolectric and checks both what it shows and what the
 * backend holds afterwards. Each test opens CommandActivity for a seeded target through open(),
 * which waits in loaded() until the switches have listeners. It then taps rows, fills dialogs
 * through confirm() and waits with until or untilStarts for the status text to change. Sent
 * commands are checked by querying the backend with latest(), so the terminal numbers and the
 * current Constant.LOGIN_TOKEN must match the backend's data. Screens started for a result are
 * finished by peeking the started Intent before next() and replaying the child's result with
 * back().
 */
package com.alvenix.activity;

import static com.alvenix.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;

import com.alvenix.app.Constant;
import com.alvenix.bdmap.TargetUitls;
import com.alvenix.dto.Target;
import com.eeye.momo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.util.Scanner;

/** Commands to a MOMO terminal: T1 holds seeded settings, T3 takes the commands sent here. */
@RunWith(RobolectricTestRunner.class)
public class CommandActivityTest {
    /**
     * open() looks targets up by the ids "T1" and "T3", while latest() asks the backend by these
     * terminal numbers.
     */
    static final String T1 = "860000000000001", T3 = "860000000000003";

    @Test
    public void openingShowsTheLatestSettingsAndAnAlarmClocksOwn() {
        CommandActivity a = open(CommandActivity.class, "T1");
        // T1's seeded settings already show satellite positioning in force and the work switch on.
        assertEquals(string(R.string.satellite_positioning) + "(" + string(R.string.in_force) + ")", text(a, R.id.locTypeTextView));
        assertTrue(sb(a, R.id.sb2).isChecked());
        assertEquals(string(R.string.in_force), text(a, R.id.workTextView));
        // days(0, 1, 2, 3, 4) is Monday to Friday, following the order of the names array in
        // days(); the edit screen must repeat the same days and time.
        assertEquals(days(0, 1, 2, 3, 4), text(a, R.id.describe5_tv));
        click(a, R.id.layout5);
        EditAlarmClockActivity edit = next(a, EditAlarmClockActivity.class);
        assertTrue(sb(edit, R.id.on_off_sb).isChecked());
        assertEquals(days(0, 1, 2, 3, 4), text(edit, R.id.describe_tv));
        // Picker 0 holds the hour and picker 1 the minute, as the 06:45 sent in the alarm-clock
        // test shows.
        assertEquals(7, picker(edit, 0).getValue());
        assertEquals(30, picker(edit, 1).getValue());
    }

    @Test
    public void locationModeIsSentAndShownAsExpectedToTakeEffect() {
        CommandActivity a = open(CommandActivity.class, "T3");
        click(a, R.id.locationlayout);
        Dialog d = ShadowDialog.getLatestDialog();
        ((RadioButton) d.findViewById(R.id.rb2)).setChecked(true);
        // rb2 picks base-station location; after the send the status reads as expected to take
        // effect rather than in force.
        d.findViewById(R.id.confirm_txt).performClick();
        untilStarts(a, R.id.locTypeTextView, string(R.string.location_of_base_station) + "(" + string(R.string.estimate_take_effect) + ":");
    }

    @Test
    public void timedReportRefusesAnIntervalOutsideHalfAnHourTo72Hours() {
        CommandActivity a = open(CommandActivity.class, "T3");
        click(a, R.id.layout1);
        Dialog d = ShadowDialog.getLatestDialog();
        // The start time the dialog proposes is read first because the status line must repeat it.
        String start = text(d, R.id.start_tv);
        // 80 hours is above the 72-hour limit, so the interval message is toasted and the dialog
        // stays; 1.5 then goes through and is shown as 1.5 h.
        confirm(d, R.id.up_edit, "80", string(R.string.interval_time));
        confirm(d, R.id.up_edit, "1.5", null);
        untilStarts(a, R.id.timReportTextView, string(R.string.reporting_time) + "：" + start + " "
                + string(R.string.reporting_interval) + "：1.5" + string(R.string.logogram_hour) + "(" + string(R.string.estimate_take_effect));
    }

    @Test
    public void startTrackingChecksItsRangesAndAsksFirst() {
        CommandActivity a = open(CommandActivity.class, "T3");
        click(a, R.id.layout2);
        Dialog d = ShadowDialog.getLatestDialog();
        String start = text(d, R.id.start_tv);
        // A 5 s interval is refused; the field is then set to 30 directly so that only the
        // duration remains to be checked.
        confirm(d, R.id.up_edit, "5", string(R.string.track_up_interval));
        ((EditText) d.findViewById(R.id.up_edit)).setText("30");
        // A 300 min duration is refused and 60 accepted, which opens the start_track_hint dialog
        // before anything is sent.
        confirm(d, R.id.continued_time_edit, "300", string(R.string.cmd_continued_time));
        confirm(d, R.id.continued_time_edit, "60", null);
        Dialog hint = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.start_track_hint), text(hint, R.id.hint_tv));
        hint.findViewById(R.id.confirm_txt).performClick();
        untilStarts(a, R.id.trackTextView, string(R.string.track_time) + "：" + start + " " + string(R.string.reporting_interval) + "：30"
                + string(R.string.second) + " " + string(R.string.continue_time) + "：60" + string(R.string.lower_case_min) + "(");
    }

    @Test
    public void disassemblyAlarmAndWorkSwitchesSendTheirNewState() throws Exception {
        CommandActivity a = open(CommandActivity.class, "T3");
        // The expected values are derived from the state read before the tap, so the test holds
        // whichever way the switch starts.
        boolean on = sb(a, R.id.sb1).isChecked();
        click(a, R.id.layout3);
        untilStarts(a, R.id.disassembleTextView, string(R.string.estimate_take_effect));
        assertEquals(!on, sb(a, R.id.sb1).isChecked());
        click(a, R.id.sb2);
        untilStarts(a, R.id.workTextView, string(R.string.estimate_take_effect));
        // Key 80014 must carry the disassembly switch's new state: if it started off, the tap
        // turns it on and the value is "1". Key 80012 carries the work switch as it now shows.
        assertTrue(latest(T3).contains("{\"k\":\"80014\",\"v\":\"" + (on ? 0 : 1) + "\"}"));
        assertTrue(latest(T3).contains("{\"k\":\"80012\",\"v\":\"" + (sb(a, R.id.sb2).isChecked() ? 1 : 0) + "\"}"));
    }

    @Test
    public void alarmClockSendsItsTimeAndDayMaskOrZeroWhenOff() throws Exception {
        CommandActivity a = open(CommandActivity.class, "T3");
        click(a, R.id.layout6);
        // The started Intent is peeked, which leaves it queued, before next() opens the screen
        // from it; back() needs it to deliver the result.
        Intent asked = shadowOf(a).peekNextStartedActivity();
        EditAlarmClockActivity edit = next(a, EditAlarmClockActivity.class);
        click(edit, R.id.layout);
        Intent askedDays = shadowOf(edit).peekNextStartedActivity();
        SetAlarmClockActivity days = next(edit, SetAlarmClockActivity.class);
        click(days, R.id.layout1);  // Monday
        click(days, R.id.layout);   // Sunday
        // onBackPressed is how the day screen hands its selection back; back() then delivers that
        // result to the edit screen.
        days.onBackPressed();
        back(edit, askedDays, days);
        assertEquals(days(0, 6), text(edit, R.id.describe_tv));
        // Toggling turns the clock on, since the first save sends a non-zero day mask.
        click(edit, R.id.on_off_sb);
        picker(edit, 0).setValue(6);
        picker(edit, 1).setValue(45);
        click(edit, R.id.menuTextView);
        // Saving finishes the edit screen; its result is replayed only after that.
        until(edit::isFinishing);
        back(a, asked, edit);
        // Waiting for describe6_tv means the result was applied before the backend is queried; the
        // expected mask is 1 + 2 + 128 = 131.
        until(() -> days(0, 6).equals(text(a, R.id.describe6_tv)));
        // bit 0 always, then Monday (bit 1) and Sunday (bit 7)
        assertTrue(latest(T3).contains("\"v\":\"2,131,06:45\""));
        click(a, R.id.layout6);
        asked = shadowOf(a).peekNextStartedActivity();
        edit = next(a, EditAlarmClockActivity.class);
        // Reopened, the clock shows on as saved; turning it off and saving must send mask 0 with
        // the time kept at 06:45.
        assertTrue(sb(edit, R.id.on_off_sb).isChecked());
        click(edit, R.id.on_off_sb);
        click(edit, R.id.menuTextView);
        until(edit::isFinishing);
        back(a, asked, edit);
        until(() -> latest(T3).contains("\"v\":\"2,0,06:45\""));
    }

    @Test
    public void reShowingTheSettingsAfterASendSendsNoCommand() {
        CommandActivity a = open(CommandActivity.class, "T1");
        // The token is swapped so the work-off send fails, then restored so the timed-report send
        // that follows succeeds.
        String token = Constant.LOGIN_TOKEN;
        Constant.LOGIN_TOKEN = "expired";
        click(a, R.id.layout4);  // turning work off fails: the switch shows off, the terminal stays on
        untilToast(string(R.string.set_failed));
        Constant.LOGIN_TOKEN = token;
        click(a, R.id.layout1);
        confirm(ShadowDialog.getLatestDialog(), R.id.up_edit, "2", null);
        // After the successful send the screen reloads the terminal's settings, and the work
        // switch goes back to on.
        until(() -> sb(a, R.id.sb2).isChecked());
        // A fresh screen built from the same intent must still show work in force, so reloading
        // the settings did not send the switch's off state as a command.
        CommandActivity again = Robolectric.buildActivity(CommandActivity.class, a.getIntent()).setup().get();
        loaded(again);
        assertEquals(string(R.string.in_force), text(again, R.id.workTextView));
    }

    /**
     * Calls main() before reading TargetUitls.getAllTargets(), then starts the screen with the
     * matching Target as the "param1" extra. Only CommandActivity is waited on with loaded(),
     * since that check looks for its sb1 switch; an unknown id fails with an AssertionError naming
     * it.
     */
    static <T extends Activity> T open(Class<T> screen, String targetId) {
        Activity main = main();
        for (Target t : TargetUitls.getAllTargets()) {
            if (targetId.equals(t.getTargetId())) {
                T a = Robolectric.buildActivity(screen, new Intent(main, screen).putExtra("param1", t)).setup().get();
                return screen == CommandActivity.class ? loaded(a) : a;
            }
        }
        throw new AssertionError(targetId);
    }

    /** The switches take their listeners once the settings are shown. */
    static <T extends Activity> T loaded(T a) {
        // mOnCheckedChangeListener is CompoundButton's private field, read by reflection; while it
        // is null a tap changes the switch without reaching any handler.
        until(() -> ReflectionHelpers.getField(a.findViewById(R.id.sb1), "mOnCheckedChangeListener") != null);
        return a;
    }

    /** Types into the dialog and confirms; a refusal toasts its message and keeps the dialog open. */
    static void confirm(Dialog d, int id, String value, String refusal) {
        ((EditText) d.findViewById(id)).setText(value);
        d.findViewById(R.id.confirm_txt).performClick();
        // With a null refusal nothing is asserted, so the caller checks the outcome itself, such
        // as the next dialog or the status text.
        if (refusal != null) {
            assertEquals(refusal, ShadowToast.getTextOfLatestToast());
            assertTrue(d.isShowing());
        }
    }

    /** What the backend now holds for the terminal, asked as the screens ask. */
    static String latest(String termId) throws Exception {
        // Sends the current Constant.LOGIN_TOKEN, so a test that swaps the token must restore it
        // before calling this.
        URL url = new URL("https://api.example:8081/app/qryLatestCmdInfo?loginToken=" + Constant.LOGIN_TOKEN + "&termId=" + termId);
        try (Scanner in = new Scanner(url.openStream(), "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // response body as one string.
            return in.useDelimiter("\\A").next();
        }
    }

    /**
     * Replays the child's result code and data to the parent as the answer to asked, the Intent
     * peeked when the child was started.
     */
    static void back(Activity parent, Intent asked, Activity child) {
        shadowOf(parent).receiveResult(asked, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /**
     * Index 0 is Monday and 6 is Sunday, and every name is followed by a space. For example,
     * days(0, 6) yields the Monday name, a space, the Sunday name and a trailing space; no days
     * yields an empty string.
     */
    static String days(int... days) {
        int[] names = {R.string.monday, R.string.tuesday, R.string.wednesday, R.string.thursday, R.string.friday, R.string.saturday, R.string.sunday};
        String s = "";
        for (int d : days) {
            s += string(names[d]) + " ";
        }
        return s;
    }

    static void untilStarts(Activity a, int id, String start) {
        // Waits on a prefix because the rest of the status line, such as the expected-effect time,
        // varies.
        until(() -> text(a, id).startsWith(start));
    }

    static CompoundButton sb(Activity a, int id) {
        return (CompoundButton) a.findViewById(id);
    }

    /**
     * Takes the time picker's children by position; the tests treat child 0 as the hour and child
     * 1 as the minute.
     */
    static NumberPicker picker(Activity edit, int i) {
        return (NumberPicker) ((ViewGroup) edit.findViewById(R.id.timepicker)).getChildAt(i);
    }
}
