// Stands in for Android-PullToRefresh's base: a frame around the refreshable view. In
// PULL_FROM_END mode, dragging up when that view can scroll no further starts a refresh
// (onPullUpToRefresh) that lasts until onRefreshComplete().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class PullToRefreshBase<T extends View> extends FrameLayout {
    public enum Mode { DISABLED, PULL_FROM_END }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    final T view;
    /**
     * Starts DISABLED here, unlike the library, whose default mode is PULL_FROM_START.
     */
    private Mode mode = Mode.DISABLED;
    private OnRefreshListener2<T> listener;
    private boolean refreshing;
    private float downY;

    PullToRefreshBase(Context context, AttributeSet attrs, T view) {
        super(context, attrs);
        this.view = view;
        addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public T getRefreshableView() {
        return view;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            downY = e.getY();
        } else if (mode == Mode.PULL_FROM_END && !refreshing && listener != null
                && downY - e.getY() > 100 && !view.canScrollVertically(1)) {
            // No loading footer is drawn here, unlike the library, which shows one during a
            // refresh.
            refreshing = true;
            listener.onPullUpToRefresh(this);
        }
        return super.dispatchTouchEvent(e);
    }
}
