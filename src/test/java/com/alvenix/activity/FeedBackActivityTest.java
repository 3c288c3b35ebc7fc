/*
 * Opens the feedback form from the More tab through MoreFragmentTest.tap. A submit without a
 * contact is refused with a toast and the form stays open; once a contact is added, the feedback
 * is sent, success is toasted and the form closes.
 */
package com.alvenix.activity;

import static com.alvenix.Screens.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvenix.fragment.MoreFragmentTest;
import com.eeye.momo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    @Test
    public void feedbackNeedsAccountContactAndContentThenIsSentAndCloses() {
        FeedBackActivity f = next(MoreFragmentTest.tap(main(), R.id.feedbackTextView), FeedBackActivity.class);
        type(f, R.id.titleEditText, "map");
        type(f, R.id.accountEditText, PHONE);
        type(f, R.id.contentEditText, "the map is slow");
        click(f, R.id.submitTextView);
        untilToast(string(R.string.contact_null));
        assertFalse(f.isFinishing());
        type(f, R.id.contactEditText, "demo@example.com");
        click(f, R.id.submitTextView);
        untilToast(string(R.string.more_feedback_success));
        assertTrue(f.isFinishing());
    }
}
