// Stands in for misc-widgets' sliding Panel: a LinearLayout whose first child is the handle
// (a tap opens or closes) and whose other children are the content, shown only while open.
package org.miscwidgets.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class Panel extends LinearLayout {
    public interface OnPanelListener {
        void onPanelClosed(Panel panel);

        void onPanelOpened(Panel panel);
    }

    private OnPanelListener listener;
    private boolean open = true;

    public Panel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getChildAt(0).setOnClickListener(v -> setOpen(!open, false));
        setOpen(false, false);
    }

    public void setOnPanelListener(OnPanelListener listener) {
        this.listener = listener;
    }

    public boolean isOpen() {
        return open;
    }

    /** Acts, and tells the listener, only when the state changes. */
    public boolean setOpen(boolean open, boolean animate) {
        if (open == this.open) {
            return false;
        }
        this.open = open;
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(open ? VISIBLE : GONE);
        }
        if (listener != null) {
            if (open) {
                listener.onPanelOpened(this);
            } else {
                listener.onPanelClosed(this);
            }
        }
        return true;
    }
}
