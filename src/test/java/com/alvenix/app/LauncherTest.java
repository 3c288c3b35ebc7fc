/*
 * Resolves the launch intent from the package manager and builds the activity it names. It checks
 * the application class, that this activity is the login screen, and that the phone, password,
 * agreement, login and register views exist.
 */
package com.alvenix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.eeye.momo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void theManifestsLauncherIsTheLoginScreenWithItsViews() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(MyApplication.class, context.getClass());
        // The launch intent comes from the manifest, so a changed launcher activity fails this
        // test.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class is loaded by name and narrowed to Activity, so the launcher is found without
        // naming a screen class.
        Activity login = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        assertEquals("com.alvenix.activity.LoginActivity", login.getClass().getName());
        for (int id : new int[]{R.id.phone_edit, R.id.password_edit, R.id.agree_rb, R.id.login_btn, R.id.registerTextView}) {
            assertNotNull(login.findViewById(id));
        }
    }
}
