/*
 * Drives CommandActivity_VTKG22A for two seeded targets with the helpers of CommandActivityTest.
 * open() starts the screen and waits for it, confirm() handles dialogs that may refuse input, and
 * latest() reads what the backend now holds. Each test changes one setting through its dialog. It
 * then either polls the backend until the expected command or key-value pair appears, or checks
 * the refusal toast while the dialog stays open.
 */
package com.alvenix.activity;

import static com.alvenix.Screens.*;
import static com.alvenix.activity.CommandActivityTest.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.RadioButton;

import com.eeye.momo.R;

import org.apache.commons.codec.binary.Hex;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Commands to a VT-KG22A terminal: T2 holds seeded settings, T4 has not reported for days. */
@RunWith(RobolectricTestRunner.class)
public class CommandActivity_VTKG22ATest {
    /**
     * Backend terminal numbers for latest(); open() finds the same targets by the ids "T2" and
     * "T4".
     */
    static final String T2 = "860000000000002", T4 = "860000000000004";

    @Test
    public void openingShowsTheLatestSettings() {
        CommandActivity_VTKG22A a = open(CommandActivity_VTKG22A.class, "T2");
        // The status line fills in once the settings arrive, so the test waits for it before
        // comparing.
        until(() -> !text(a, R.id.marquee_report_distance).isEmpty());
        // T2 is seeded with reports from 08:00 every 2.0 hours, already in force.
        assertEquals(string(R.string.reporting_time) + "：08:00 " + string(R.string.reporting_interval) + "：2.0"
                + string(R.string.logogram_hour) + "(" + string(R.string.in_force) + ")", text(a, R.id.marquee_report_distance));
        assertTrue(text(a, R.id.marquee_temporary_trace).startsWith(string(R.string.track_time) + "：09:00"));
    }

    @Test
    public void remoteUpgradeSendsItsParametersEncoded() {
        CommandActivity_VTKG22A a = open(CommandActivity_VTKG22A.class, "T2");
        click(a, R.id.layout_update_remote);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_update_file_url)).setText("ftp://h/f.bin");
        ((EditText) d.findViewById(R.id.et_servers_url)).setText("srv");
        confirm(d, R.id.et_tcp_port, "8080", null);
        // text fields end with ';', the TCP port, the UDP port 0 and the timeout 10 are 16-bit numbers
        String hex = hex("ftp://h/f.bin;eye;eye;eye;srv;") + "1f90" + "3b" + "0000" + "3b" + hex("78510;10;200;") + "000a";
        // In the expected value, 1f90 is 8080 and 000a is 10, each as two bytes, and 3b is the ';'
        // byte. The whole payload is one hex value under key 1010201.
        until(() -> latest(T2).contains("{\"k\":\"1010201\",\"v\":\"" + hex + "\"}"));
    }

    @Test
    public void shutdownIsNotSupportedAndRestartIsSent() {
        CommandActivity_VTKG22A a = open(CommandActivity_VTKG22A.class, "T4");
        click(a, R.id.layout_ShutdownOrRestart);
        Dialog d = ShadowDialog.getLatestDialog();
        ((RadioButton) d.findViewById(R.id.rb1)).setChecked(true);
        // rb1 (shutdown) is refused with a toast while the dialog stays; rb2 (restart) is then
        // sent as command 1201FF with an empty parameter list.
        d.findViewById(R.id.confirm_txt).performClick();
        untilToast(string(R.string.not_support_command));
        ((RadioButton) d.findViewById(R.id.rb2)).setChecked(true);
        d.findViewById(R.id.confirm_txt).performClick();
        until(() -> latest(T4).contains("{\"cmdId\":\"1201FF\",\"pList\":[]"));
    }

    @Test
    public void serverAddressAndPortAreRefusedWhenInvalid() {
        CommandActivity_VTKG22A a = open(CommandActivity_VTKG22A.class, "T4");
        click(a, R.id.layout_server_parameter_set);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_servers_url)).setText("300.1.2.3");
        // 300 is out of range for an IPv4 octet, so the address is refused. Next, 70000 is refused
        // with the port-maximum message and 9000 is accepted.
        confirm(d, R.id.et_tcp_port, "9000", string(R.string.ip_illegal));
        ((EditText) d.findViewById(R.id.et_servers_url)).setText("192.0.2.10");
        confirm(d, R.id.et_tcp_port, "70000", string(R.string.tcp_port_maximum_is_65335));
        confirm(d, R.id.et_tcp_port, "9000", null);
        // Address and port go out under separate keys and are polled together.
        until(() -> latest(T4).contains("{\"k\":\"01010108\",\"v\":\"192.0.2.10\"}") && latest(T4).contains("{\"k\":\"0101010C\",\"v\":\"9000\"}"));
    }

    @Test
    public void reportIntervalRefusesLessThan30Seconds() {
        CommandActivity_VTKG22A a = open(CommandActivity_VTKG22A.class, "T2");
        until(() -> !text(a, R.id.marquee_report_distance).isEmpty());
        click(a, R.id.layout_report_distance);
        Dialog d = ShadowDialog.getLatestDialog();
        // the field shows the stored interval in hours
        confirm(d, R.id.up_edit, text(d, R.id.up_edit), string(R.string.interval_time_seconds));
        confirm(d, R.id.up_edit, "99999999999", string(R.string.interval_time_seconds));
        confirm(d, R.id.up_edit, "20", string(R.string.interval_time_seconds));
        confirm(d, R.id.up_edit, "600", null);
        // 600 is sent as typed, in seconds, under key 05080106.
        until(() -> latest(T2).contains("{\"k\":\"05080106\",\"v\":\"600\"}"));
    }

    @Test
    public void temporaryTrackingIsSentAfterItsConfirmation() {
        CommandActivity_VTKG22A a = open(CommandActivity_VTKG22A.class, "T2");
        click(a, R.id.layout_temporary_trace);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.up_edit)).setText("15");
        confirm(d, R.id.continued_time_edit, "45", null);
        // The second confirm_txt belongs to the start hint that follows the first dialog; the
        // command is sent after that confirmation.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_txt).performClick();
        // Interval 15 and duration 45 are sent as typed, under keys 05080101 and 05080203 of
        // command 110200.
        until(() -> latest(T2).contains("{\"cmdId\":\"110200\",\"pList\":[{\"k\":\"05080101\",\"v\":\"15\"},{\"k\":\"05080203\",\"v\":\"45\"}]"));
    }

    /**
     * Encodes the platform-default bytes of s as lowercase hex pairs; for example, ";" becomes 3b.
     */
    static String hex(String s) {
        return new String(Hex.encodeHex(s.getBytes()));
    }
}
