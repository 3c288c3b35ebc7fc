/*
 * Uses two Robolectric activities to check that DialogUtils does not reuse a closed dialog built
 * for one activity when the next is shown on another, and that a custom dialog closes the hint
 * that is open; owner finds which activity a dialog was built for.
 */
package com.alvenix.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The helpers' shared dialogs: one closed is built anew on the next screen, and a custom dialog closes the open one. */
@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {
    @Test
    public void aClosedDialogIsNotShownOnAnotherScreen() {
        // Two separate activities, so a dialog built for a can be told apart from one built for b.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get(), b = Robolectric.buildActivity(Activity.class).setup().get();
        DialogUtils.showLoadingDialog(a, 0, 0, true);
        ShadowDialog.getLatestDialog().cancel();  // Back
        // The loading dialog was built on a and cancelled, so the hint that follows must be built
        // for b, not reuse it.
        DialogUtils.showHintDialog(b, null, null, "?", true);
        Dialog hint = ShadowDialog.getLatestDialog();
        assertSame(b, owner(hint));
        // Shown and closed on a, then shown on b: the download dialog must belong to b.
        DialogUtils.showDownloadDialog(a, true);
        DialogUtils.showDownloadDialog(a, false);
        DialogUtils.showDownloadDialog(b, true);
        assertSame(b, owner(ShadowDialog.getLatestDialog()));
        // A custom view is shown while the hint is still open, and the hint must close.
        DialogUtils.showCustomDialog(new View(b), b);
        assertFalse(hint.isShowing());
    }

    static Context owner(Dialog d) {
        // A Dialog wraps its activity in a ContextThemeWrapper, so the base context of its context
        // is the activity it was built for.
        return ((ContextWrapper) d.getContext()).getBaseContext();
    }
}
