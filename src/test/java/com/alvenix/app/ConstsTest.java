/*
 * Pins rules in Consts. showHttpToast passes only code 0 silently; -28 toasts its own text and
 * other codes toast a generic text quoting the code. showLoginHttpToast toasts its own text for -1
 * and also refuses -25. bitTest reads bits of the first switch word, and isLost and isTrackLost
 * switch at three days and five minutes.
 */
package com.alvenix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.eeye.momo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConstsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void onlyCodeZeroPassesTheGateAndEveryOtherCodeIsToldTheUser() {
        assertTrue(Consts.showHttpToast(context, 0));
        assertNull(ShadowToast.getTextOfLatestToast());
        // -28 has its own registration text, while -7 falls to the generic text with the code
        // filled in.
        assertFalse(Consts.showHttpToast(context, -28));
        assertEquals(context.getString(R.string.already_registed), ShadowToast.getTextOfLatestToast());
        assertFalse(Consts.showHttpToast(context, -7));
        assertEquals(context.getString(R.string.http_error, -7), ShadowToast.getTextOfLatestToast());
        // login: a wrong account has its own message, the captcha code still refuses
        assertFalse(Consts.showLoginHttpToast(context, -1));
        assertEquals(context.getString(R.string.login_fail), ShadowToast.getTextOfLatestToast());
        // -25 is refused; only the refusal is checked for it, not a toast text.
        assertFalse(Consts.showLoginHttpToast(context, -25));
        // callbacks may run after their fragment left
        assertFalse(Consts.showHttpToast(null, -1));
    }

    @Test
    public void alarmBitsAreReadFromTheFirstSwitchWord() {
        // Each array holds one word with a single bit set: bit 3 in one, bit 27 in the other.
        int[] disassembled = {1 << 3}, lowPower = {1 << 27};
        assertTrue(Consts.bitTest(0, 3, disassembled));
        assertFalse(Consts.bitTest(0, 27, disassembled));
        assertTrue(Consts.bitTest(0, 27, lowPower));
        assertFalse(Consts.bitTest(0, 3, lowPower));
        // An empty or null array gives false rather than an error.
        assertFalse(Consts.bitTest(0, 3, new int[0]));
        assertFalse(Consts.bitTest(0, 3, null));
    }

    @Test
    public void aTargetIsLostAfterThreeDaysWithoutReportAndATrackAfterFiveMinutes() {
        long hour = 3600000L;
        // At exactly the limit the result is false; one millisecond past it, true.
        assertFalse(Consts.isLost(72 * hour, 0));
        assertTrue(Consts.isLost(72 * hour + 1, 0));
        assertFalse(Consts.isTrackLost(5 * 60000L, 0));
        assertTrue(Consts.isTrackLost(5 * 60000L + 1, 0));
    }
}
