/*
 * Robolectric tests for MainActivity after login: start-up replies, tab switching, the back key,
 * the one-time guides and opening from a message notification. settled is shared with the other
 * activity tests; it waits until the followed group, the count text and the given activity's
 * update dialog are all in place, because an unfinished reply would otherwise land in a later
 * test. Guide popups are read through the application shadow's latest popup window.
 */
package com.alvenix.activity;

import static com.alvenix.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvenix.app.Constant;
import com.alvenix.bdmap.TargetUitls;
import com.eeye.momo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;


import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Waits for the start-up's last replies (followed group shown, update offered), so that none lands in a later test. */
    static MainActivity settled(MainActivity m) {
        TextView count = (TextView) m.findViewById(R.id.countTextView);
        // The dialog check compares with m, so a dialog left by an earlier activity cannot satisfy
        // the wait; the count text must start with the followed group's name and a full-width
        // colon.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && TargetUitls.getFollowGroup() != null
                && ((ContextWrapper) ShadowAlertDialog.getLatestAlertDialog().getContext()).getBaseContext() == m
                && count.getText().toString().startsWith(TargetUitls.getFollowGroup().getName() + "："));
        return m;
    }

    private static PopupWindow guide() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void startUpShowsTheFollowedGroupOffersTheUpdateAndSendsThePushToken() {
        // The installed version is set before start-up so the update check compares against 1.0.1.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.eeye.momo").versionName = "1.0.1";
        settled(main());
        // the app starts again with the saved account: the push token is saved and login goes straight to main
        Application app = RuntimeEnvironment.getApplication();
        app.onCreate();
        // With the account saved, a fresh login activity goes straight to main.
        MainActivity m = settled(next(Robolectric.buildActivity(LoginActivity.class).setup().get(), MainActivity.class));
        assertEquals("G1", TargetUitls.getFollowGroup().getId());
        String token = app.getSharedPreferences("momo_configure", Context.MODE_PRIVATE).getString(Constant.device_token, "");
        // The device token saved under Constant.device_token must match the one BackendServer
        // holds for PHONE.
        until(() -> !token.isEmpty() && token.equals(BackendServer.devToken(PHONE)));
        // the stand-in's version 2.0 is newer than the app's 1.0.1
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.new_verision), shadowOf(update).getTitle());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the button before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent browse = started(m);
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://download.example/momo.apk", browse.getDataString());
    }

    @Test
    public void theFourTabsSwitchAndBackTwiceLeaves() {
        MainActivity m = settled(main());
        int[] tabs = {R.id.home_rb, R.id.group_rb, R.id.count_rb, R.id.more_rb};
        for (int i : new int[]{1, 2, 3, 0}) {
            click(m, tabs[i]);
            shadowOf(Looper.getMainLooper()).idle();
            // Rebuilt on every pass since a tab's fragment field may first be set by its click.
            // Exactly the clicked tab's fragment is added and visible: after clicking tabs[2],
            // only countFragment passes.
            Fragment[] pages = {m.homeFragment, m.groupFragment, m.countFragment, m.moreFragment};
            for (int j = 0; j < pages.length; j++) {
                assertEquals(i == j, pages[j] != null && pages[j].isAdded() && !pages[j].isHidden());
            }
        }
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed with an exit toast; only a second one finishes the
        // activity and kills the process.
        assertTrue(m.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(string(R.string.exit), ShadowToast.getTextOfLatestToast());
        assertFalse(m.isFinishing());
        m.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(m.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void eachGuideShowsOnce() {
        MainActivity m = settled(main());
        later(500);  // guide 1 at start
        PopupWindow first = guide();
        assertTrue(first.isShowing());
        first.dismiss();
        click(m, R.id.group_rb);  // guide 4, whose tap chains to guide 3
        PopupWindow four = guide();
        // Each guide is a new PopupWindow, so a repeat would show as a new latest popup.
        assertNotSame(first, four);
        four.getContentView().findViewById(R.id.guideImageView).performClick();
        PopupWindow three = guide();
        assertNotSame(four, three);
        three.dismiss();
        click(m, R.id.home_rb);
        click(m, R.id.group_rb);
        // After guides 1, 4 and 3 have been seen, revisiting the tab and asking for guide 1 again
        // opens nothing, so the latest popup is still guide 3.
        m.showGuide(1);
        assertSame(three, guide());
    }

    @Test
    public void aMessageNotificationOpensTheMessageCentre() {
        settled(main());
        Intent notification = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("type", "1");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, notification).setup();
        settled(c.get());
        // The extra type 1 starts SmsActivity both when the activity is created and when the
        // intent arrives again through newIntent.
        assertEquals(SmsActivity.class.getName(), started(c.get()).getComponent().getClassName());
        c.newIntent(notification);
        assertEquals(SmsActivity.class.getName(), started(c.get()).getComponent().getClassName());
    }
}
