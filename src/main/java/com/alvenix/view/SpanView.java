/*
 * Draws a 24-slot day bar. First a grey, fully rounded track spans the view; then the given hours
 * are drawn as green rounded segments, with each run of consecutive hour numbers merged into one
 * segment.
 */
package com.alvenix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

public class SpanView extends View{

    int left = 0;
    int top = 0;
    /**
     * Defaults used until onSizeChanged replaces right and bottom with the view's actual size.
     */
    int right = 24 * 40;
    int bottom = 40;
    List<Integer> hours;

    public SpanView(Context context) {
        super(context);
    }

    public SpanView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setData(List<Integer> hours) {
        this.hours = hours;
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int r = (bottom - top)/2;
        System.out.println("r = " + r);
        Paint mPaint = new Paint();
        mPaint.setColor(0xffdcdcdc);
        mPaint.setStyle(Paint.Style.FILL);
        RectF oval3 =new RectF(left,top,right,bottom);// 设置个新的长方形
        // The slot width comes from integer division before conversion to float. A width of 1000
        // gives 41, so 24 slots cover 984 px and the last 16 px stay grey.
        float spanL = (right-left)/24;
        canvas.drawRoundRect(oval3,r,r,mPaint);

        mPaint.setColor(0xff26b22f);
        if(hours!=null){
            // 连续的小时合并为一段绘制
            int start = -1;
            // Hours are 1-based and must be ascending, and any break in the sequence closes a
            // segment. Hour h spans (h-1)*spanL to h*spanL, so with spanL 20, hours [1,2,3,7] draw
            // 0–60 and 120–140.
            for(int i = 0;i<hours.size();i++){
                if(start==-1){
                    start = hours.get(i);
                }else if((hours.get(i-1)+1)!=hours.get(i)){
                    float startL = (start-1)*spanL;
                    float stopL = hours.get(i-1)*spanL;
                    RectF spanF =new RectF(startL,top,stopL,bottom);// 设置个新的长方形
                    canvas.drawRoundRect(spanF,r,r,mPaint);
                    start = hours.get(i);
                }
            }
            // Draws the last open run. An empty list leaves start at -1, so nothing is drawn.
            if(start!=-1){
                float startL = (start-1)*spanL;
                float stopL = hours.get(hours.size()-1)*spanL;
                RectF spanF =new RectF(startL,top,stopL,bottom);// 设置个新的长方形
                canvas.drawRoundRect(spanF,r,r,mPaint);
            }
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.right = w;
        this.bottom = h;
    }
}
