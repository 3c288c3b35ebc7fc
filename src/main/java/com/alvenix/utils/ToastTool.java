/*
 * Shows toasts through two shared instances, a plain one for text and one with a custom layout for
 * resource strings, so repeated calls update one toast rather than building new ones.
 */
package com.alvenix.utils;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.eeye.momo.R;

public class ToastTool {
    private static String TAG = "ToastTool";
    /**
     * Created on the first call with that call's context and kept in a static field afterwards.
     * Later calls only change its text.
     */
    private static Toast toast = null;//Toast的对象！
    private static Toast customToast = null;
    private static View toastView = null;

    public static void showMessage(Context ctx, String message) {

        // A null context only writes a log line, and no toast is made.
        if (ctx == null) {
            Log.i(TAG, "ctx为空！");
        } else {

            if (toast == null) {
                toast = Toast.makeText(ctx, message, Toast.LENGTH_SHORT);
            } else {
                toast.setText(message);
            }
            toast.show();

        }

    }

    public static void showMessage(Context ctx, int resId) {
        // The context is used here before showMessage checks it for null, so a null context throws
        // NullPointerException from this overload.
        showMessage(ctx, ctx.getResources().getString(resId));
    }

    public static void showToast(Context context, int resId) {
        try {
            // A fresh view is inflated on every call. customToast is built once and keeps its first
            // context, centered gravity and short duration.
            toastView = View.inflate(context, R.layout.toast, null);
            TextView tv_my_toast = (TextView) toastView.findViewById(R.id.tv_my_toast);
            tv_my_toast.setText(resId);
            if (customToast == null) {
                customToast = new Toast(context);
                customToast.setGravity(Gravity.CENTER, 0, 0);
                customToast.setDuration(Toast.LENGTH_SHORT);
            }
            customToast.setView(toastView);
            customToast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
