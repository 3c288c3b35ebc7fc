/*
 * Drives sharing end to end. A number one digit short is refused with the no-phone toast, and the
 * full number finishes the share screen. The receiver then logs in, opens the message centre's
 * other tab and taps the share row. That must open the position screen for the same track, with
 * its action views hidden. A second test installs a one-row contacts provider and taps the contact
 * icon. It runs the contacts screen on the started intent and hands its result back, expecting the
 * number to reach the phone field without country code or separators.
 */
package com.alvenix.activity;

import static com.alvenix.Screens.*;
import static com.alvenix.activity.LocusActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alvenix.dto.Target;
import com.eeye.momo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sharing a target's position with another account, and that account opening it. */
@RunWith(RobolectricTestRunner.class)
public class ShareSmsActivityTest {
    /**
     * The receiver's account. The contacts provider below returns the same number with a country
     * code, spaces and dashes, so the picking test also checks that these are removed.
     */
    static final String RECEIVER = "13900139000";

    @Test
    public void sharedPositionReachesTheReceiverWithNameAndSerialAndOpensWithoutActions() {
        final Target t1 = target("T1");
        until(() -> t1.getTrack() != null);
        final ShareSmsActivity s = open(ShareSmsActivity.class, t1);
        // One digit short of the full receiver number: the share tap below must be refused with
        // the no-phone toast and must not finish the screen.
        type(s, R.id.phoneEditText, "1390013900");
        click(s, R.id.shareTextView);
        assertEquals(string(R.string.login_no_phone), ShadowToast.getTextOfLatestToast());
        type(s, R.id.phoneEditText, RECEIVER);
        click(s, R.id.shareTextView);
        until(s::isFinishing);
        shadowOf(s).clearNextStartedActivities();  // the home screen's permission request

        // Logging in as the receiver leads to the home screen, so the shared message is looked up
        // from the receiving account.
        MainActivity main = next(login(RECEIVER, PASSWORD), MainActivity.class);
        click(main, R.id.messageImageView);
        final SmsActivity sms = next(main, SmsActivity.class);
        click(sms, R.id.tv_other_information);
        until(() -> sms.infoFragment != null && sms.infoFragment.getView() != null);
        final ListView l = (ListView) sms.infoFragment.getView().findViewById(R.id.targetListView);
        // The last format argument is empty, so only the text up to that slot has to match the
        // start of the row.
        until(() -> l.getAdapter().getCount() > 0 && row(l).startsWith(string(R.string.your_share, PHONE, "挖机01", "860000000000001", "")));
        // The click goes to a freshly inflated row view rather than one attached to the list; its
        // content layout is what opens the message.
        l.getAdapter().getView(0, null, l).findViewById(R.id.contentLayout).performClick();
        final ShareShowActivity show = next(sms, ShareShowActivity.class);
        until(() -> show.target != null && show.target.getTrack() != null);
        assertEquals("挖机01", text(show, R.id.nameTextView));
        assertEquals(t1.getTrack().getTrkId(), show.target.getTrack().getTrkId());
        // A shared position opens without the command, history and fence actions (gone), and the
        // tracking action is only invisible, so it still takes its space.
        for (int id : new int[]{R.id.command_tv, R.id.locusTextView, R.id.fenceTextView})
            assertEquals(View.GONE, show.findViewById(id).getVisibility());
        assertEquals(View.INVISIBLE, show.findViewById(R.id.trackTextView).getVisibility());
    }

    @Test
    public void aContactsNumberIsPickedIntoThePhoneField() {
        // Reading contacts needs this permission, so it is granted before the share screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Registers the one-row provider under the contacts authority, so contact queries made in
        // the app reach Contacts.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        ShareSmsActivity s = open(ShareSmsActivity.class, target("T1"));
        click(s, R.id.constactImageView);
        Intent i = shadowOf(s).getNextStartedActivity();
        ConstactsActivity c = Robolectric.buildActivity(ConstactsActivity.class, i).setup().get();
        // The contacts screen's list is the first child of its content view, so it is found by
        // position rather than by id.
        ListView l = (ListView) ((ViewGroup) c.findViewById(android.R.id.content)).getChildAt(0);
        // Clicking row 0 picks the only contact and must finish the screen with a result.
        l.performItemClick(null, 0, 0);
        assertTrue(c.isFinishing());
        // Robolectric does not pass results between separately built activities, so the result is
        // handed to the share screen with the request intent.
        shadowOf(s).receiveResult(i, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        assertEquals(RECEIVER, ((TextView) s.findViewById(R.id.phoneEditText)).getText().toString());
    }

    /**
     * Reads the first row's content text from a view inflated on each call, so a polling caller
     * sees what the adapter binds now.
     */
    static String row(ListView l) {
        return ((TextView) l.getAdapter().getView(0, null, l).findViewById(R.id.contentTextView)).getText().toString();
    }

    /** The phone's contacts: one entry. */
    public static class Contacts extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Returns the same single row for any query. MatrixCursor.addRow needs exactly as many
         * values as requested columns, so this works for queries that ask for three columns,
         * ordered id, name, number.
         */
        public Cursor query(Uri u, String[] cols, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(cols);
            c.addRow(new Object[]{1, "李四", "+86 139-0013-9000"});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
