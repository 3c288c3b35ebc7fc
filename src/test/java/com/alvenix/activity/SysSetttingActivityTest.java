/*
 * Checks the notification settings screen for a new account that has two notices saved as on. The
 * screen must show exactly those two switches on, opening it must send no save, and tapping one
 * row must send one save. That save must also reach the server.
 */
package com.alvenix.activity;

import static com.alvenix.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;

import com.alvenix.app.Constant;
import com.alvenix.fragment.MoreFragmentTest;
import com.eeye.momo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SysSetttingActivityTest {

    /**
     * Whether the switch with that id is checked.
     */
    private static boolean on(SysSetttingActivity s, int id) {
        return ((CompoundButton) s.findViewById(id)).isChecked();
    }

    @Test
    public void switchesShowTheSavedValuesOpeningSavesNothingAndEachChangeIsSaved() throws IOException {
        String phone = AccountActivityTest.newAccount();
        MainActivity main = next(login(phone, "123456"), MainActivity.class);
        String token = "{\"loginToken\":\"" + Constant.LOGIN_TOKEN + "\",";
        // Demolition and normal-up notices are saved as on; the screen must show them on the first
        // and fourth switches.
        AccountActivityTest.post("saveProfile", token + "\"itemList\":[{\"propName\":\"demolition-notify\",\"propValue\":\"1\"},{\"propName\":\"normal-up-notify\",\"propValue\":\"1\"}]}");
        // every request the app sends passes the cookie handler: it counts the saves
        final AtomicInteger saves = new AtomicInteger();
        CookieHandler.setDefault(new CookieHandler() {
            public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) {
                if (uri.getPath().endsWith("/saveProfile")) saves.incrementAndGet();
                // An empty map adds no cookies, so requests go out unchanged; put ignores the
                // replies.
                return Collections.emptyMap();
            }

            public void put(URI uri, Map<String, List<String>> headers) {
            }
        });
        try {
            SysSetttingActivity s = next(MoreFragmentTest.tap(main, R.id.setTextView), SysSetttingActivity.class);
            until(() -> on(s, R.id.sb1) && on(s, R.id.sb4));
            // The second and third switches must be off, so only the two saved values were
            // applied.
            assertEquals(false, on(s, R.id.sb2) || on(s, R.id.sb3));
            // Tapping the row flips its switch; the server query below shows this saves the
            // low-power notice.
            click(s, R.id.ll2);
            assertTrue(on(s, R.id.sb2));
            // Polls the server until the low-power notice is stored as on.
            until(() -> AccountActivityTest.post("qryProfile", token + "\"scope\":\"user\",\"propName\":\"low-power-notify\"}").contains("\"propValue\":\"1\""));
            // Exactly one save counted, the tap's, so opening the screen saved nothing.
            assertEquals(1, saves.get());
        } finally {
            // The default handler is cleared even when an assertion fails, so later tests'
            // requests are not counted here.
            CookieHandler.setDefault(null);
        }
    }
}
