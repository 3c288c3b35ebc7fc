/*
 * Draws a standard progress bar turned a quarter turn counterclockwise about the view centre. The
 * start of a horizontal bar therefore ends up at the bottom, and progress grows upward. The class
 * also holds a text routine that centres the current progress number, followed by a small "h", in
 * the view.
 */
package com.alvenix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class CustomProgressbar extends ProgressBar {

    private Paint paint;
    private Rect rect = new Rect();

    public CustomProgressbar(Context context) {
        super(context);
        initPaint();
    }

    public CustomProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CustomProgressbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true); // 设置是否抗锯齿
        paint.setDither(true); // 设置防抖动
        paint.setStyle(Paint.Style.FILL); // 设置填充样式
        paint.setTypeface(Typeface.DEFAULT);
    }

    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    protected synchronized void onDraw(Canvas canvas) {
        // save and restore bracket the rotation, so it applies only to the superclass drawing and
        // not to anything drawn later on the same canvas.
        canvas.save();
        canvas.rotate(-90, getWidth() / 2, getHeight() / 2);
        super.onDraw(canvas);
        canvas.restore();
    }

    private void drawFlowTextPro(Canvas canvas) {
        paint.reset();
        int current = getProgress(); // 获取进度
        paint.setColor(Color.BLACK); // 设置画笔颜色
        paint.setAntiAlias(true); // 设置画笔为抗锯齿
        paint.setDither(true); // 设置画笔为防抖动
        //直接单个得到  文字宽度 /上面文字 下面字母高度
        float txtTotelWidth = 0f;
        paint.setTextSize(getWidth() / 4);
        String s = current + "";
        float txtWidth = paint.measureText(s);
        txtTotelWidth += txtWidth;
        paint.setTextSize(getWidth() / 6);
        s = "H";
        float txtWidth2 = paint.measureText(s);
        txtTotelWidth += txtWidth2;
        paint.setTextSize(getWidth() / 4);
        // The height of "H" at text size width/4 puts the baseline half that height below the
        // centre, which roughly centres the text vertically.
        paint.getTextBounds(s, 0, s.length(), rect);
        paint.setTextSize(getWidth() / 3);
        canvas.drawText(current + "", getWidth() / 2 - (txtTotelWidth / 2), getHeight() / 2 + rect.height() / 2, paint);
        paint.setTextSize(getWidth() / 4);
        canvas.drawText("h", getWidth() / 2 - (txtTotelWidth / 2) + txtWidth, getHeight() / 2 + rect.height() / 2, paint);
    }
}
