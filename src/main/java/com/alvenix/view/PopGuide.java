/*
 * Shows a full-screen guide image anchored at the bottom, chosen by a step number and by the app
 * name. Once the popup closes, it records in shared preferences that the step was seen. Tapping
 * the image closes the popup, and for step 4 it then opens step 3.
 */
package com.alvenix.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.eeye.momo.R;
import com.alvenix.utils.SPUtils;
import com.alvenix.utils.ShareWX;

public class PopGuide {
    PopupWindow mPopupWindow;
    ShareWX shareWX = new ShareWX();

    public void showPop(final Activity activity, View v, final int type) {
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_guide, null);
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        ImageView guideImageView = view.findViewById(R.id.guideImageView);
        guideImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopupWindow != null)
                    mPopupWindow.dismiss();
                // The tapped image view becomes the anchor for the step-3 popup, and the field is
                // overwritten with the new window.
                if (type == 4) {
                    showPop(activity, v, 3);
                }
            }
        });
        // When app_name is exactly "MOMO", the icon_e_* images are used; for any other name, the
        // icon_w_* images are used.
        boolean isEn = activity.getString(R.string.app_name).equals("MOMO");
        // A type outside 1 to 4 leaves the image empty, but the popup is still shown and still
        // records its flag.
        switch (type) {
            case 1:
                if (isEn) {
                    guideImageView.setImageResource(R.drawable.icon_e_1);
                } else {
                    guideImageView.setImageResource(R.drawable.icon_w_1);
                }
                break;
            case 2:
                if (isEn) {
                    guideImageView.setImageResource(R.drawable.icon_e_2);
                } else {
                    guideImageView.setImageResource(R.drawable.icon_w_2);
                }
                break;
            case 3:
                if (isEn) {
                    guideImageView.setImageResource(R.drawable.icon_e_3);
                } else {
                    guideImageView.setImageResource(R.drawable.icon_w_3);
                }
                break;
            case 4:
                if (isEn) {
                    guideImageView.setImageResource(R.drawable.icon_e_4);
                } else {
                    guideImageView.setImageResource(R.drawable.icon_w_4);
                }
                break;

        }
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The key joins "guide1" with the type, so type 3 stores "guide13". It is written
                // on every kind of dismissal, including the back key and outside touches.
                SPUtils.put(activity, "guide1" + type, true);
            }
        });
    }


}
