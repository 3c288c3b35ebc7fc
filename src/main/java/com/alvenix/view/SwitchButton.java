package com.alvenix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * An on/off switch: a rounded track, green when checked, with a white knob at the checked side.
 * A tap toggles it; setChecked reports to the OnCheckedChangeListener like any CompoundButton.
 */
public class SwitchButton extends CompoundButton {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rectF = new RectF();

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 50 x 30 dp unless the layout gives a size.
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec), resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = getHeight() / 2f;
        rectF.set(0, 0, getWidth(), getHeight());
        paint.setColor(isChecked() ? 0xff00bb0c : 0xffcccccc);
        canvas.drawRoundRect(rectF, r, r, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(isChecked() ? getWidth() - r : r, r, r - 3, paint);
    }
}
