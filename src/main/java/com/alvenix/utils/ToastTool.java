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
     * A single shared toast is reused, so rapid calls replace the text instead of queueing. It
     * keeps the context from the first call.
     */
    private static Toast toast = null;//Toast的对象！
    private static Toast toast1 = null;
    private static View view1 = null;

    public static void showMessage(Context ctx, String message) {

        // A null context is only logged; nothing is shown.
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

    /**
     * The resource is resolved before the null check, so a null context throws here.
     */
    public static void showMessage(Context ctx, int resId) {
        showMessage(ctx, ctx.getResources().getString(resId));
    }

    public static void showToast(Context context, int resId) {
        try {
            // A fresh view is inflated on every call. toast1 is built once and keeps its first
            // context, centered gravity and short duration.
            view1 = View.inflate(context, R.layout.toast, null);
            TextView tv_my_toast = (TextView) view1.findViewById(R.id.tv_my_toast);
            tv_my_toast.setText(resId);
            if (toast1 == null) {
                toast1 = new Toast(context);
                toast1.setGravity(Gravity.CENTER, 0, 0);
                toast1.setDuration(Toast.LENGTH_SHORT);
            }
            toast1.setView(view1);
            toast1.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
