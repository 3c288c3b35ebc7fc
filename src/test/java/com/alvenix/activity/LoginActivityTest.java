/*
 * Robolectric tests for the login screen, run against BackendServer through the Screens helpers,
 * which set up the server and account, log in, follow started activities with next and wait for
 * replies with until and untilToast. They cover a refused password, the groups and targets loaded
 * on login, the first-launch consent dialog, the input checks, the captcha after repeated
 * failures, the launcher going straight to main with a saved account, and the agreement links.
 * Each test that reaches MainActivity passes it through MainActivityTest.settled, so late start-up
 * replies cannot land in the next test.
 */
package com.alvenix.activity;

import static com.alvenix.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.alvenix.app.Constant;
import com.alvenix.bdmap.TargetUitls;
import com.eeye.momo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void wrongPasswordIsRefused() {
        // The reply comes back later, so the failure toast is waited for rather than read at once.
        login(PHONE, "654321");
        untilToast(string(R.string.login_fail));
    }

    @Test
    public void loginOpensMainWithTheAccountsGroupsAndTargets() {
        MainActivityTest.settled(main());
        // the stand-in's three groups after the "all targets" group, and its four targets
        assertEquals(4, TargetUitls.getGroups().size());
        assertEquals(string(R.string.all_target), TargetUitls.getGroups().get(0).getName());
        assertEquals(4, TargetUitls.getAllTargets().size());
    }

    /** A first launch whose consent dialog is closed with its cancel button. */
    private static LoginActivity declined() {
        // The server is started and the saved account removed so this counts as a first launch,
        // which shows the consent dialog.
        serve();
        clearAccount();
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.canecl_rl).performClick();
        return a;
    }

    @Test
    public void consentDialogCancelLeavesTheBoxUntickedAndAgreeWorksAgainAfterTheAccountIsCleared() {
        LoginActivity first = declined();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(((CheckBox) first.findViewById(R.id.agree_rb)).isChecked());
        assertNull(shadowOf(first).getNextStartedActivity());
        MainActivityTest.settled(main());
        clearAccount();  // as logging out does
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog must be a new one owned by the second activity, not a leftover from the
        // first; its context wraps the activity, hence getBaseContext.
        assertSame(again, ((ContextWrapper) dialog.getContext()).getBaseContext());
        dialog.findViewById(R.id.confirm_txt).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(((CheckBox) again.findViewById(R.id.agree_rb)).isChecked());
        // After confirming, the next started activity is PrivacyPolicyActivity with param1 set to
        // service.
        assertEquals("service", next(again, PrivacyPolicyActivity.class).getIntent().getStringExtra("param1"));
    }

    @Test
    public void eachLoginCheckToastsItsOwnMessage() {
        LoginActivity a = declined();
        // Each row is phone, password and expected toast: an empty phone, a number not accepted as
        // a phone, a five-character password, and valid input that fails only because declined
        // left the agreement box unticked.
        String[][] cases = {{"", PASSWORD, string(R.string.login_phone_no_null)}, {"12800138000", PASSWORD, string(R.string.login_no_phone)},
                {PHONE, "12345", string(R.string.password_length_big_six)}, {PHONE, PASSWORD, "请认真阅读服务协议和隐私政策"}};
        for (String[] c : cases) {
            type(a, R.id.phone_edit, c[0]);
            type(a, R.id.password_edit, c[1]);
            click(a, R.id.login_btn);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void repeatedFailuresAskForTheCaptchaAndTheRightOneLogsIn() {
        LoginActivity a = login(PHONE, "654321");
        View row = a.findViewById(R.id.layout2);
        // Login already made the first failed attempt, so pass 0 only waits for its toast and
        // later passes press login again; each toast is reset so the next wait needs a fresh one.
        // If i reaches 3 with the captcha row still hidden, the assertion stops the test.
        for (int i = 0; row.getVisibility() != View.VISIBLE; i++) {
            assertTrue("no captcha after 3 failures", i < 3);
            if (i > 0) click(a, R.id.login_btn);
            until(() -> ShadowToast.getTextOfLatestToast() != null);
            ShadowToast.reset();
        }
        ImageView image = (ImageView) a.findViewById(R.id.verification_code_txt);
        until(() -> image.getDrawable() != null);
        // The wrong password is still in the field, so the right one replaces it, together with
        // the captcha BackendServer expects.
        type(a, R.id.password_edit, PASSWORD);
        type(a, R.id.verification_code_edit, BackendServer.captcha());
        click(a, R.id.login_btn);
        MainActivityTest.settled(next(a, MainActivity.class));
    }

    @Test
    public void theLauncherOpensLoginWhichGoesStraightToMainWithTheSavedAccount() {
        // Logging in once leaves the account saved for the launch below.
        MainActivityTest.settled(main());
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(app.getSharedPreferences("momo_configure", 0).getAll().containsValue(PASSWORD));  // the password is not kept
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        // Dialogs from the first login are cleared so the null check sees only this launch.
        ShadowDialog.reset();
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        MainActivityTest.settled(next(a, MainActivity.class));
        // Login finishes itself once main is started, and the saved phone is back in
        // Constant.USER_PHONE.
        assertTrue(a.isFinishing());
        assertEquals(PHONE, Constant.USER_PHONE);
    }

    @Test
    public void theAgreementLinksOpenTheirPagesWhoseTabsSwitch() {
        LoginActivity a = declined();
        click(a, R.id.registr_privacy_tv);
        PrivacyPolicyActivity p = next(a, PrivacyPolicyActivity.class);
        WebView web = (WebView) p.findViewById(R.id.web_privacy);
        // PrivacyPolicyActivity switches pages by reloading the same WebView, so each tab click is
        // checked through its last loaded URL.
        assertEquals("file:///android_asset/privacypolicy.html", shadowOf(web).getLastLoadedUrl());
        click(p, R.id.tv_service);
        assertEquals("file:///android_asset/serviceagreement.html", shadowOf(web).getLastLoadedUrl());
        click(p, R.id.tv_privacy);
        assertEquals("file:///android_asset/privacypolicy.html", shadowOf(web).getLastLoadedUrl());
        click(a, R.id.registr_server_tv);
        assertEquals("file:///android_asset/serviceagreement.html", shadowOf((WebView) next(a, PrivacyPolicyActivity.class).findViewById(R.id.web_privacy)).getLastLoadedUrl());
        // the register screen's agreement text
        click(a, R.id.registerTextView);
        // The register link opens ModifyPasswordAcitivity, whose agreement text opens
        // AgreeAgreementActivity on Constant.USER_ARGEEMENT.
        ModifyPasswordAcitivity regist = next(a, ModifyPasswordAcitivity.class);
        click(regist, R.id.registr_agree_tv);
        WebView agreement = (WebView) next(regist, AgreeAgreementActivity.class).findViewById(R.id.agree_web);
        assertEquals(Constant.USER_ARGEEMENT, shadowOf(agreement).getLastLoadedUrl());
    }
}
