/*
 * Tests the account screen end to end against the backend that serve() starts. Each test registers
 * a fresh phone number through the reqAuth, auth and register endpoints, logs in with it and opens
 * the account details from the More tab. One test changes the phone number and logs in with the
 * new one. The other logs out, checks that the server has ended the token, and checks that the
 * login screen still holds the phone number.
 */
package com.alvenix.activity;

import static com.alvenix.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvenix.app.Constant;
import com.alvenix.fragment.MoreFragmentTest;
import com.eeye.momo.R;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;
import java.util.Scanner;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

    public static String post(String name, String body) throws IOException {
        // Every endpoint takes a JSON body posted to the app path; the "\\A" delimiter makes
        // next() return the whole response at once.
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.example:8081/app/" + name).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes("UTF-8"));
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** A mobile number no one has registered. */
    public static String newPhone() {
        // Eight zero-padded random digits after 137 make an 11-digit number; for example, 42 gives
        // 13700000042.
        return "137" + String.format("%08d", new Random().nextInt(100000000));
    }

    /** An account of its own (password 123456) registered through the stand-in's SMS flow, for tests that change or end it. */
    public static String newAccount() throws IOException {
        serve();
        // reqAuth answers with result.authToken, which ties the following auth and register calls
        // to this phone.
        String phone = newPhone(), t = JsonParser.parseString(post("reqAuth", "{\"id\":\"" + phone + "\"}"))
                .getAsJsonObject().getAsJsonObject("result").get("authToken").getAsString();
        // BackendServer.smsCode returns the code the backend sent to that phone, so no real SMS is
        // read.
        post("auth", "{\"authToken\":\"" + t + "\",\"captcha\":\"" + BackendServer.smsCode(phone) + "\"}");
        post("register", "{\"authToken\":\"" + t + "\",\"password\":\"123456\",\"nickName\":\"tester\",\"email\":\"\"}");
        return phone;
    }

    /** Logs in with the account and opens its details from the More tab. */
    private static AccountActivity account(String phone) {
        // login passes the consent screen, and next waits for MainActivity before the More tab's
        // account row is tapped.
        return next(MoreFragmentTest.tap(next(login(phone, "123456"), MainActivity.class), R.id.accountTextView), AccountActivity.class);
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("momo_configure", Context.MODE_PRIVATE);
    }

    @Test
    public void changePhoneNeedsBothCodesAndThePasswordThenTheNewPhoneLogsIn() throws IOException {
        String old = newAccount(), phone = newPhone();
        AccountActivity a = account(old);
        click(a, R.id.phoneLayout);
        PhoneUpdateActivity p = next(a, PhoneUpdateActivity.class);
        assertEquals(old, ((android.widget.TextView) p.findViewById(R.id.oldPhoneEditText)).getText().toString());
        click(p, R.id.oldCodeTextView);
        type(p, R.id.newPhoneEditText, old);  // a registered phone gets no code
        click(p, R.id.newCodeTextView);
        untilToast(string(R.string.already_registed));
        type(p, R.id.newPhoneEditText, phone);
        click(p, R.id.newCodeTextView);
        // Both code requests are answered later, so the test waits until the replies have filled
        // both auth token fields of the activity before typing the codes.
        until(() -> !"".equals(ReflectionHelpers.getField(p, "oldAuthToken")) && !"".equals(ReflectionHelpers.getField(p, "newAuthToken")));
        type(p, R.id.oldCodeEditText, BackendServer.smsCode(old));
        type(p, R.id.newCodeEditText, BackendServer.smsCode(phone));
        type(p, R.id.pwdEditText, "123456");
        shadowOf(p).clearNextStartedActivities();  // the home screen's permission request
        click(p, R.id.okTextView);
        next(p, LoginActivity.class);
        untilToast(string(R.string.modify_success));
        assertTrue(p.isFinishing());
        // A successful change clears every saved preference, so the old login is not restored on
        // the next start.
        assertTrue(prefs().getAll().isEmpty());
        // The new number must log in with the unchanged password.
        next(login(phone, "123456"), MainActivity.class);
    }

    @Test
    public void logOutEndsTheTokenClosesTheScreensAndTheNextStartAsksToLogIn() throws IOException {
        String phone = newAccount();
        AccountActivity a = account(phone);
        // The token is kept so that the server can still be asked about it after the app has
        // logged out.
        String token = Constant.LOGIN_TOKEN;
        until(() -> ((android.widget.TextView) a.findViewById(R.id.nikeTextView)).getText().toString().equals("tester"));
        click(a, R.id.login_btn);
        next(a, LoginActivity.class);
        assertTrue(a.isFinishing());
        // The server may learn of the logout after the screen closes, so the query is repeated
        // until it answers with errCode -2.
        until(() -> post("qryUserInfo", "{\"loginToken\":\"" + token + "\"}").contains("\"errCode\":-2"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A new login screen stays open instead of moving on, and its phone field is filled with
        // the number of the account that logged out.
        assertFalse(login.isFinishing());
        assertEquals(phone, ((android.widget.TextView) login.findViewById(R.id.phone_edit)).getText().toString());
    }
}
