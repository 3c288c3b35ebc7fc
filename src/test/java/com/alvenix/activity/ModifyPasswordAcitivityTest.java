/*
 * Tests for registering and recovering a password through ModifyPasswordAcitivity, reached from a
 * first launch's register or forgot-password link. code runs the shared SMS step, details fills
 * RegistChildrenActivity, and register submits it and returns to login. Each test uses a new phone
 * from AccountActivityTest.newPhone so accounts do not clash.
 */
package com.alvenix.activity;

import static com.alvenix.Screens.*;
import static com.alvenix.activity.AccountActivityTest.newPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.CheckBox;

import com.alvenix.app.Constant;
import com.eeye.momo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordAcitivityTest {

    /** From a first launch's link (register or forgot password): types the phone, gets the SMS code, types it and presses next. */
    private static ModifyPasswordAcitivity code(int link, String phone) {
        serve();
        clearAccount();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, link);
        ModifyPasswordAcitivity m = next(login, ModifyPasswordAcitivity.class);
        type(m, R.id.password_phone_edit, phone);
        click(m, R.id.verification_code_txt);
        until(() -> !"".equals(ReflectionHelpers.getField(m, "authToken")));  // the SMS request runs on its own thread
        // BackendServer.smsCode gives the code sent to this phone; the agreement box is ticked
        // before next is pressed.
        type(m, R.id.verification_code_edit, BackendServer.smsCode(phone));
        ((CheckBox) m.findViewById(R.id.agree_rb)).setChecked(true);
        click(m, R.id.ok_btn);
        return m;
    }

    private static RegistChildrenActivity details(String phone, String password) {
        // The register link leads past the SMS step to RegistChildrenActivity, where the password
        // is typed twice.
        RegistChildrenActivity r = next(code(R.id.registerTextView, phone), RegistChildrenActivity.class);
        type(r, R.id.nick_edit, "tester");
        type(r, R.id.password_edit, password);
        type(r, R.id.ok_password_edit, password);
        return r;
    }

    private static void register(String phone, String password) {
        RegistChildrenActivity r = details(phone, password);
        click(r, R.id.ok_btn);
        untilToast(string(R.string.register_success));
        // A successful registration returns to the login screen.
        next(r, LoginActivity.class);
    }

    @Test
    public void aNewPhoneRegistersAndLogsIn() {
        String phone = newPhone();
        register(phone, "abc123");
        MainActivityTest.settled(next(login(phone, "abc123"), MainActivity.class));
    }

    @Test
    public void aPhoneRegisteredMeanwhileGetsMinus28AndIsThenRefusedAnSmsCode() {
        String phone = newPhone();
        // Both screens pass the SMS step before either registers, so the second submits a phone
        // that is taken by then.
        RegistChildrenActivity first = details(phone, "abc123"), second = details(phone, "abc123");
        click(first, R.id.ok_btn);
        untilToast(string(R.string.register_success));
        next(first, LoginActivity.class);
        click(second, R.id.ok_btn);
        untilToast(string(R.string.already_registed));
        // The refused registration starts no screen.
        assertNull(shadowOf(second).getNextStartedActivity());
        // existUser now says yes: the register screen sends no code
        ShadowToast.reset();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.registerTextView);
        ModifyPasswordAcitivity m = next(login, ModifyPasswordAcitivity.class);
        type(m, R.id.password_phone_edit, phone);
        click(m, R.id.verification_code_txt);
        untilToast(string(R.string.already_registed));
        // authToken stays empty, so no code was requested.
        assertEquals("", ReflectionHelpers.getField(m, "authToken"));
    }

    @Test
    public void findPasswordSetsANewOneAndLogsInWithIt() {
        String phone = newPhone();
        register(phone, "abc123");
        // The forgot-password link's SMS step opens a second ModifyPasswordAcitivity in
        // setPassword mode.
        ModifyPasswordAcitivity set = next(code(R.id.forget_password_txt, phone), ModifyPasswordAcitivity.class);
        assertEquals("setPassword", set.getIntent().getStringExtra("param1"));
        // The same new password goes into both fields.
        type(set, R.id.password_phone_edit, "xyz789");
        type(set, R.id.verification_code_edit, "xyz789");
        click(set, R.id.ok_btn);
        untilToast(string(R.string.register_pwd_set_success));
        // Setting the password logs in directly; the phone is kept but the new password is not
        // stored in the preferences.
        MainActivityTest.settled(next(set, MainActivity.class));
        assertEquals(phone, Constant.USER_PHONE);
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("momo_configure", Context.MODE_PRIVATE).getAll().containsValue("xyz789"));
    }
}
