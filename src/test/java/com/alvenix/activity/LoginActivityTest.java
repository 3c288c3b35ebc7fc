package com.alvenix.activity;

import static com.alvenix.Screens.*;
import static org.junit.Assert.assertEquals;

import com.alvenix.bdmap.TargetUitls;
import com.alvenix.dto.Group;
import com.eeye.momo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        serve();
        clearAccount();
    }

    private LoginActivity open(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // first launch: the service and privacy dialog; its confirm ticks the agreement box
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_txt).performClick();
        next(login, PrivacyPolicyActivity.class);
        type(login, R.id.phone_edit, phone);
        type(login, R.id.password_edit, password);
        click(login, R.id.login_btn);
        return login;
    }

    @Test
    public void wrongPasswordIsRefused() {
        open(PHONE, "654321");
        untilToast(string(R.string.login_fail));
    }

    @Test
    public void loginOpensMainWithTheAccountsGroupsAndTargets() {
        MainActivity main = next(open(PHONE, PASSWORD), MainActivity.class);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return TargetUitls.getGroups().size() == 4 && TargetUitls.getAllTargets().size() == 4;
            }
        });
        Group all = TargetUitls.getGroups().get(0);
        assertEquals(string(R.string.all_target), all.getName());
    }
}
