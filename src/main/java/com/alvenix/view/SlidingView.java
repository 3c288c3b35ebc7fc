package com.alvenix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.eeye.momo.R;

/**
 * A message row that slides left to reveal its delete button. contentLayout is as wide as the row
 * and deleteTextView trails it. A swipe snaps open or closed when released and reports the new
 * state; the ScorllRest methods set the state without reporting it.
 */
public class SlidingView extends HorizontalScrollView {

    private OnScrollListener onScrollListener;

    public SlidingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        findViewById(R.id.contentLayout).getLayoutParams().width = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = super.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // Open once more than half of the delete button shows.
            int menuWidth = findViewById(R.id.deleteTextView).getWidth();
            boolean isOpen = getScrollX() > menuWidth / 2;
            smoothScrollTo(isOpen ? menuWidth : 0, 0);
            if (onScrollListener != null) {
                onScrollListener.Status(isOpen);
            }
        }
        return result;
    }

    public void ScorllRestFast() {
        rest(false);
    }

    public void ScorllRestFastOpen() {
        rest(true);
    }

    // Posted, so the width is known and the last call wins when a recycled row is rebound.
    private void rest(final boolean open) {
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(open ? findViewById(R.id.deleteTextView).getWidth() : 0, 0);
            }
        });
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public interface OnScrollListener {
        void Status(boolean isOpen);
    }
}
