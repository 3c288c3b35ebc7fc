/*
 * Drives the More tab of the main screen under Robolectric and checks where each row leads: the
 * account details, the SMS-checked password change, the customer-service dialler, the About page
 * with its agreement and privacy links, the update download and the fence list. The helpers more
 * and tap select the tab, take the MoreFragment from MainActivity's moreFragment field and return
 * its view or click a row. The other steps (main, login, next, click, type, until, started, text)
 * come from the static Screens import. The password test makes its own account through
 * AccountActivityTest.newAccount and reads the SMS code from BackendServer.
 */
package com.alvenix.fragment;

import static com.alvenix.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alvenix.activity.*;
import com.eeye.momo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {

    /** The More tab's view, once the tab is shown. */
    public static View more(MainActivity main) {
        // Selecting the tab's radio button comes first, so the fragment's view is read only after
        // the tab has been asked for.
        click(main, R.id.more_rb);
        // The fragment is fetched by reflection from MainActivity's moreFragment field; it is
        // final so the lambda below can capture it.
        final MoreFragment f = ReflectionHelpers.getField(main, "moreFragment");
        // f.view is handed to until as a condition instead of being read at once, because the view
        // may not exist yet right after the tab click.
        until(() -> f.view != null);
        return f.view;
    }

    /** Taps a row of the More tab and returns the main screen it started from. */
    public static MainActivity tap(MainActivity main, int row) {
        // The row is found by its view id inside the More tab; the caller gets MainActivity back
        // to look up, with next or started, whatever the click opened.
        more(main).findViewById(row).performClick();
        return main;
    }

    @Test
    public void accountRowShowsNickAndPhoneKeepsThemAndOpensTheDetails() {
        MainActivity main = main();
        TextView row = (TextView) more(main).findViewById(R.id.accountTextView);
        // The expected text is the nickname 演示 followed by PHONE in parentheses; it is checked
        // through until rather than read once.
        until(() -> row.getText().toString().equals("演示(" + PHONE + ")"));
        // The account details are also kept in the momo_configure preferences under userInfo; only
        // the e-mail is looked for in that stored string, so its format is not pinned down.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("momo_configure", Context.MODE_PRIVATE)
                .getString("userInfo", "").contains("demo@example.com"));
        row.performClick();
        // The row opens AccountActivity, whose nickname, phone and e-mail fields must match what
        // the row and the preferences hold.
        AccountActivity a = next(main, AccountActivity.class);
        assertEquals("演示", text(a, R.id.nikeTextView));
        assertEquals(PHONE, text(a, R.id.phoneTextView));
        assertEquals("demo@example.com", text(a, R.id.emailTextView));
    }

    @Test
    public void changePasswordWithTheSmsCodeRefusesBadPairsAndTheNewOneLogsIn() throws IOException {
        // A fresh account is used, so the new password abc123 is set on it and not on the PHONE
        // account.
        String phone = AccountActivityTest.newAccount();
        MainActivity main = tap(next(login(phone, "123456"), MainActivity.class), R.id.updatePwdTextView);
        ModifyPasswordAcitivity m = next(main, ModifyPasswordAcitivity.class);
        // The phone is filled in from the logged-in account and disabled, so on this first step
        // only the code can be typed.
        assertEquals(phone, text(m, R.id.password_phone_edit));
        assertFalse(m.findViewById(R.id.password_phone_edit).isEnabled());
        click(m, R.id.verification_code_txt);
        // Asking for the code fills the activity's authToken field; the code is typed only after
        // that field changes.
        until(() -> !"".equals(ReflectionHelpers.getField(m, "authToken")));
        // BackendServer.smsCode gives the code issued for this phone, so no SMS is read.
        type(m, R.id.verification_code_edit, BackendServer.smsCode(phone));
        click(m, R.id.ok_btn);
        // A correct code opens a second ModifyPasswordAcitivity, which reuses the same two edit
        // fields for the new password and its confirmation.
        ModifyPasswordAcitivity set = next(m, ModifyPasswordAcitivity.class);
        type(set, R.id.password_phone_edit, "abc123");
        type(set, R.id.verification_code_edit, "abc124");
        click(set, R.id.ok_btn);
        // abc123 against abc124: two entries that differ are refused with register_pwd_error.
        untilToast(string(R.string.register_pwd_error));
        type(set, R.id.password_phone_edit, "abc12");
        type(set, R.id.verification_code_edit, "abc12");
        click(set, R.id.ok_btn);
        // abc12 twice matches but has five characters and is refused with password_length_big_six,
        // so six is the minimum length.
        untilToast(string(R.string.password_length_big_six));
        type(set, R.id.password_phone_edit, "abc123");
        type(set, R.id.verification_code_edit, "abc123");
        click(set, R.id.ok_btn);
        untilToast(string(R.string.register_pwd_set_success));
        next(set, MainActivity.class);
        // abc123 twice passes both checks; the screen returns to MainActivity, and logging in with
        // abc123 shows the old password 123456 was replaced.
        next(login(phone, "abc123"), MainActivity.class);
    }

    @Test
    public void customerServiceDialsTheNumber() {
        MainActivity main = tap(main(), R.id.customerServiceLayout);
        Intent dial = started(main);
        // The customer-service row starts an ACTION_DIAL intent, which opens the dialler with
        // tel:4000-00-0000 without placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000-00-0000", dial.getDataString());
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheAgreementAndPrivacy() {
        MainActivity main = tap(main(), R.id.aboutTextView);
        AboutMoMoActivity about = next(main, AboutMoMoActivity.class);
        assertEquals("V1.0", text(about, R.id.version_textview));
        click(about, R.id.registr_server_tv);
        // Both links open PrivacyPolicyActivity; only the param1 extra, service or privacy,
        // separates the two.
        assertEquals("service", next(about, PrivacyPolicyActivity.class).getIntent().getStringExtra("param1"));
        click(about, R.id.registr_privacy_tv);
        assertEquals("privacy", next(about, PrivacyPolicyActivity.class).getIntent().getStringExtra("param1"));
    }

    @Test
    public void versionRowShowsTheNewerVersionAndOpensItsDownload() {
        // Lowering the installed versionName through Robolectric's package manager is what makes
        // an update available, so the row shows versionImageView and hides notVersionTextView.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.eeye.momo").versionName = "1.0.1";  // 2.0 is newer
        MainActivity main = main();
        View more = more(main);
        until(() -> more.findViewById(R.id.versionImageView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, more.findViewById(R.id.notVersionTextView).getVisibility());
        // Tapping the row opens the download address with ACTION_VIEW instead of downloading
        // inside the app.
        more.findViewById(R.id.versionLayout).performClick();
        Intent browse = started(main);
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://download.example/momo.apk", browse.getDataString());
    }

    @Test
    public void fencesRowOpensTheFenceList() {
        MainActivity main = tap(main(), R.id.fenceTextView);
        // Robolectric records the started Intent without launching FencesActivity, so only the
        // Intent's target class is checked.
        assertEquals(FencesActivity.class.getName(), started(main).getComponent().getClassName());
    }
}
