/*
 * Shows a full-screen, centred popup with two map choices and a close row. The first two rows call
 * the matching method on the registered OnChooseMapListener and then dismiss the popup. The close
 * row only dismisses.
 */
package com.alvenix.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eeye.momo.R;

public class PopChooseMap {
    /**
     * Holds the window from the latest showPop call. The click handlers dismiss whatever window
     * this field holds when they run.
     */
    PopupWindow mPopupWindow;
    OnChooseMapListener onChooseMapListener;

    public void showPop(Context context, View v) {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_choose_pic, null);
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
        // An empty background is set so that, with focusable and outside-touchable enabled, the
        // back key and touches outside the content can close the window.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
        TextView amapTextView = (TextView) view.findViewById(R.id.amapTextView);
        amapTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap does nothing and the popup stays open. The listener
                // is read at click time, so it may be set after showPop.
                if (onChooseMapListener != null) {
                    onChooseMapListener.amap();
                    if (mPopupWindow != null)
                        mPopupWindow.dismiss();
                }

            }
        });
        TextView baiduTextView = (TextView) view.findViewById(R.id.baiduTextView);
        baiduTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onChooseMapListener != null) {
                    onChooseMapListener.baiduMap();
                    if (mPopupWindow != null)
                        mPopupWindow.dismiss();
                }
            }
        });
        TextView finishTextView = (TextView) view.findViewById(R.id.finishTextView);
        finishTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopupWindow != null)
                    mPopupWindow.dismiss();
            }
        });
    }

    /**
     * Receives the user's choice. Each method is called before the popup is dismissed.
     */
    public interface OnChooseMapListener {
        void amap();

        void baiduMap();
    }

    public void setOnChooseMapListener(OnChooseMapListener onChooseMapListener) {
        this.onChooseMapListener = onChooseMapListener;
    }
}
