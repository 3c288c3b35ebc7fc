/*
 * Draws a 0–59 minute timeline. A rounded bar sits below a strip of five tick marks, one at each
 * sixth of the width. On top of it, each TimeRange is drawn as a rounded segment in the progress
 * colour. setTimeRangeList and onDraw both lock the view, so the list cannot be swapped in the
 * middle of a draw.
 */
package com.alvenix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.eeye.momo.R;
import com.alvenix.dto.TimeRange;

import java.util.List;

public class TimeBar extends View {

    public TimeBar(Context context) {
        this(context, null);
    }

    public TimeBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Colours are read by position in the TimeBar styleable: index 1 is the bar colour
        // (default grey) and index 0 the progress colour (default green).
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TimeBar, defStyleAttr, 0);
        barColor = typedArray.getColor(1, Color.GRAY);
        progressColor = typedArray.getColor(0, Color.GREEN);
        // init runs after the colours are read, so the paint starts with barColor. round and
        // lineHeight are already set because field initialisers run before this body.
        init();
    }

    private Paint paint;
    private RectF rectF;
    private RectF barRectF;

    private List<TimeRange> list;
    int round = 18;
    int lineHeight = 10;

    int barColor;
    int progressColor;

    private void init() {
        paint = new Paint();
        paint.setColor(barColor);
        // 设置画笔颜色
        paint.setAntiAlias(true); // 设置抗锯齿

        paint.setStyle(Paint.Style.FILL);//设置填充样式
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        rectF = new RectF();
        barRectF = new RectF();
    }


    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public synchronized void setTimeRangeList(List<TimeRange> list) {
        this.list = list;
        invalidate();
    }

    protected synchronized void onDraw(Canvas canvas) {
        rectF.left = 0;
        rectF.top = lineHeight;
        rectF.right = getWidth();
        rectF.bottom = getHeight();
        canvas.drawRoundRect(rectF, round, round, paint);
        for (int i = 0; i < 5; i++) {
            if (i == 2) {
                paint.setColor(progressColor);
                // Tick i sits at x = width*(i+1)/6. The middle tick (at half width) uses the
                // progress colour and spans the whole strip; the others start 4 px lower.
                canvas.drawLine(getWidth() * (i + 1) / 6, 0, getWidth() * (i + 1) / 6, lineHeight, paint);
            } else {
                paint.setColor(Color.GRAY);
                canvas.drawLine(getWidth() * (i + 1) / 6, 4, getWidth() * (i + 1) / 6, lineHeight, paint);
            }
        }
        paint.setColor(progressColor);
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                // Minute 59 reaches the right edge. With a width of 590, a range from minute 10 to
                // 30 covers 100 to 300 px.
                float leftTemp = list.get(i).getStartMinute() / 59f;
                float rightTemp = list.get(i).getEndMinute() / 59f;

                float l = getWidth() * leftTemp;
                float r = getWidth() * rightTemp;

                barRectF.top = lineHeight;
                barRectF.bottom = getHeight();
                barRectF.left = l;
                barRectF.right = r;

                canvas.drawRoundRect(barRectF, round, round, paint);
            }
        }

        // Restores barColor so the next frame's background is drawn in it.
        paint.setColor(barColor);
    }
}
