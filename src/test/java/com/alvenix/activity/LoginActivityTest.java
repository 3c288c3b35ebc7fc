package com.alvenix.activity;

import static com.alvenix.Screens.*;
import static org.junit.Assert.assertEquals;

import com.alvenix.bdmap.TargetUitls;
import com.eeye.momo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void wrongPasswordIsRefused() {
        login(PHONE, "654321");
        untilToast(string(R.string.login_fail));
    }

    @Test
    public void loginOpensMainWithTheAccountsGroupsAndTargets() {
        main();
        // the stand-in's three groups after the "all targets" group, and its four targets
        assertEquals(4, TargetUitls.getGroups().size());
        assertEquals(string(R.string.all_target), TargetUitls.getGroups().get(0).getName());
        assertEquals(4, TargetUitls.getAllTargets().size());
    }
}
