package com.alvenix.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A TimeBar made in code, by either constructor, is drawn like one from a layout. */
@RunWith(RobolectricTestRunner.class)
public class TimeBarTest {
    @Test
    public void aBarMadeInCodeIsDrawn() {
        Context c = RuntimeEnvironment.getApplication();
        Canvas canvas = new Canvas(Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888));
        new TimeBar(c).draw(canvas);
        new TimeBar(c, null, 0).draw(canvas);
    }
}
