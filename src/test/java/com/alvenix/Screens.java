package com.alvenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alvenix.activity.LoginActivity;
import com.alvenix.activity.MainActivity;
import com.alvenix.activity.PrivacyPolicyActivity;
import com.alvenix.bdmap.TargetUitls;
import com.eeye.momo.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import server.BackendServer;

/** Test helpers: the backend stand-in, waiting for its replies on the main looper, and moving between screens. */
public final class Screens {
    public static final String PHONE = "13800138000", PASSWORD = "123456";

    private Screens() {
    }

    public static void serve() {
        BackendServer.start();
    }

    /** Runs the main looper until the condition holds (replies of the backend arrive there). */
    public static void until(Callable<Boolean> condition) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(50);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    public static void untilToast(final String text) {
        until(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    public static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    public static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Runs what the main looper has due within the next ms (the app's delayed posts). */
    public static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull(v);
        v.performClick();
    }

    /** The intent of the activity started last, past the system's permission requests (MainActivity asks at start). */
    public static Intent started(Activity a) {
        Intent i;
        do i = shadowOf(a).getNextStartedActivity(); while (i != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(i.getAction()));
        return i;
    }

    /** The next activity that {@code from} started, created from its intent once it is started. */
    public static <T extends Activity> T next(final Activity from, Class<T> type) {
        final Intent[] intent = new Intent[1];
        until(new Callable<Boolean>() {
            public Boolean call() {
                return (intent[0] = started(from)) != null;
            }
        });
        assertEquals(type.getName(), intent[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, intent[0]).setup().get();
    }

    /** A first launch of the login screen: agree in the consent dialog, type the account, press login. */
    public static LoginActivity login(String phone, String password) {
        serve();
        clearAccount();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // the consent dialog of this screen (late replies of an earlier test may show other dialogs)
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (((ContextWrapper) dialog.getContext()).getBaseContext() == login) {
                dialog.findViewById(R.id.confirm_txt).performClick();
            }
        }
        next(login, PrivacyPolicyActivity.class);
        type(login, R.id.phone_edit, phone);
        type(login, R.id.password_edit, password);
        click(login, R.id.login_btn);
        return login;
    }

    /** The main screen after logging in with the stand-in's account, once its groups and targets are loaded. */
    public static MainActivity main() {
        TargetUitls.getGroups().clear();
        MainActivity main = next(login(PHONE, PASSWORD), MainActivity.class);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return TargetUitls.getGroups().size() > 1 && !TargetUitls.getAllTargets().isEmpty();
            }
        });
        return main;
    }

    public static void clearAccount() {
        RuntimeEnvironment.getApplication().getSharedPreferences("momo_configure", Context.MODE_PRIVATE).edit().clear().commit();
    }
}
