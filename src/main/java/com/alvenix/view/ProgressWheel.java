package com.alvenix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The loading dialog's spinner: a three-quarter arc that turns for as long as it is shown.
 */
public class ProgressWheel extends View {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rectF = new RectF();
    private int angle;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
    }

    /** A color value, not a resource id. */
    public void setBarColor(int barColor) {
        paint.setColor(barColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rectF.set(3, 3, getWidth() - 3, getHeight() - 3);
        canvas.drawArc(rectF, angle, 270, false, paint);
        angle = (angle + 10) % 360;
        postInvalidateDelayed(20);
    }
}
