/*
 * Shows a centred, full-screen share sheet for one item. The wx, circle and qq rows close the
 * sheet and pass the title, content, picture and target URL to the matching ShareWX method. The
 * sms row closes the sheet and opens ShareSmsActivity with the Target as the "target" extra. The
 * cancel text and the cancel area only close the sheet.
 */
package com.alvenix.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eeye.momo.R;
import com.alvenix.activity.ShareSmsActivity;
import com.alvenix.dto.Target;
import com.alvenix.utils.ShareWX;

public class PopShare {
    /**
     * Replaced by each showPop call. Every handler dismisses the window held here at click time.
     */
    PopupWindow mPopupWindow;
    OnConfirmClickListener onConfirmClickListener;
    ShareWX shareWX = new ShareWX();

    public void showPop(final Target target, final Activity activity, View v, final String pic, final String title, final String content, final String targetUrl) {
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_share, null);
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
        // This callback fires however the window closes, including after a share row or a cancel
        // control, so onDismiss cannot tell which action was chosen.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (onConfirmClickListener != null)
                    onConfirmClickListener.onDismiss();
            }
        });
        TextView wxTextView = view.findViewById(R.id.wxTextView);
        TextView circleTextView = view.findViewById(R.id.circleTextView);
        TextView qqTextView = view.findViewById(R.id.qqTextView);
        TextView smsTextView = view.findViewById(R.id.smsTextView);
        TextView cancelTextView = view.findViewById(R.id.cancelTextView);
        // cancelView and cancelTextView do the same thing, giving two targets that only close the
        // sheet.
        View cancelView = view.findViewById(R.id.cancelView);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        qqTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                shareWX.shareQQ(activity, title, content, pic, targetUrl);
            }
        });
        smsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                // The target object goes to the SMS screen inside the intent. Title, content, pic
                // and targetUrl are not passed on this path.
                Intent intent = new Intent(activity, ShareSmsActivity.class);
                intent.putExtra("target", target);
                activity.startActivity(intent);
            }
        });
        wxTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                shareWX.shareWX(activity, title, content, pic, targetUrl);
            }
        });
        circleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                shareWX.shareCIRCLE(activity, title, content, pic, targetUrl);
            }
        });
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
    }

    /**
     * This listener carries only the dismissal event; there is no separate confirm call.
     */
    public interface OnConfirmClickListener {
        void onDismiss();
    }

    /**
     * The listener is read when the window closes, so it may be set before or after showPop. If it
     * is null, dismissal is not reported.
     */
    public void setOnConfirmClickListener(OnConfirmClickListener onConfirmClickListener) {
        this.onConfirmClickListener = onConfirmClickListener;
    }


}
