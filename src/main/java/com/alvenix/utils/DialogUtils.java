/*
 * Builds and toggles modal dialogs over an Activity: a copy/move/cancel menu laid out in code, an
 * edit box, a loading spinner, a hint, a service and privacy notice, a caller-supplied view, and a
 * horizontal upload progress dialog. Apart from the custom-view and upload helpers, each helper
 * takes a flag and, in one call, either fills and shows the shared dialog or dismisses it and
 * clears the static field. Callers therefore hide a dialog by calling the same helper again with
 * the opposite flag. The menu, edit, loading, hint and notice helpers attach show and dismiss
 * listeners that lower the host activity window's alpha to 0.3 while the dialog is up and restore
 * 1.0 afterwards. The menu helper reads its flag the other way round from the rest: false shows
 * and true hides.
 */
package com.alvenix.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eeye.momo.R;
import com.alvenix.view.ProgressWheel;

/**
 * Every helper except the upload progress one shares the static dialog field. Calling one helper
 * while another's dialog is shown reuses that Dialog and replaces its content view. Hiding through
 * a helper clears the field, and a dialog closed otherwise (Back) is not reused, so the next call
 * builds a new Dialog on its own activity.
 */
public class DialogUtils {
    /**
     * Null before the first call and after any helper's hide path or the menu's cancel row;
     * showCustomDialog dismisses whatever it holds before replacing it.
     */
    private  static Dialog dialog = null;
    /**
     * This is kept apart from dialog, so the upload progress can coexist with the other dialogs.
     * It is reused only while shown, so a later showing is built on the Context passed then.
     */
    private static ProgressDialog proDialog = null;

    /**
     * 菜单选择
     * @param activity
     */
    public static void showMemuDialog(final Activity activity, Boolean isShow, final OnClickListener copyListener, final OnClickListener moveListener) {
        // The menu is built in code rather than inflated: a vertical, centred column whose copy
        // and move rows are added only when the menu is being shown, with the cancel row always
        // added last.
        final LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // A false flag means show here, so the option rows are only built when the dialog will
        // appear; on the hide path only the cancel row is created, and it is dropped with the
        // dismissed dialog.
        if (! isShow) {
            final TextView copy = new TextView(activity);
            copy.setText(R.string.copy_to);
            copy.setTextColor(Color.GREEN);
            copy.setGravity(Gravity.CENTER);
            copy.setBackgroundResource(R.drawable.dialog_first_bg);
            final TextView move = new TextView(activity);
            move.setText(R.string.move_to);
            move.setTextColor(Color.GREEN);
            move.setGravity(Gravity.CENTER);
            move.setBackgroundResource(R.drawable.dialog_three_bg);
            layout.addView(copy);
            layout.addView(move);

            // These wrappers forward the row view to the caller's listener and do not close the
            // menu, so the caller has to close it, for example by calling again with a true flag.
            copy.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    copyListener.onClick(copy);
                }
            });
            move.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    moveListener.onClick(move);
                }
            });

        }


        final TextView cancel = new TextView(activity);
        cancel.setText(R.string.cancel);
        cancel.setTextColor(Color.GREEN);
        cancel.setGravity(Gravity.CENTER);
        cancel.setBackgroundResource(R.drawable.dialog_four_bg);

        // The 20 is in pixels, not dp, so the gap above the cancel row looks smaller on denser
        // screens.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = 20;

        layout.addView(cancel, layoutParams);

        // A shown dialog from any helper is reused here. Its style and the listeners set below
        // replace what the previous helper left.
        if (dialog == null || !dialog.isShowing()) {

            dialog = new Dialog(activity, R.style.CustomDialog);
        }

        dialog.setContentView(layout);
        // With cancel disabled, neither Back nor a tap outside closes the menu; only the cancel
        // row or a hiding call does.
        dialog.setCancelable(false);

        // Dismissing and nulling the field together makes the next helper build a new Dialog
        // instead of reusing this one; removing the children afterwards leaves the built column
        // empty.
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog = null;
                layout.removeAllViews();
            }
        });
        // lp is the activity window's own attribute object, captured by both listeners below; a
        // change to its alpha has no visible effect until setAttributes pushes it back to the
        // window.
        final Window window = activity.getWindow();
        final WindowManager.LayoutParams lp = window.getAttributes();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                lp.alpha = 1.0f;
                window.setAttributes(lp);


            }
        });
        // Each time this dialog shows, the host window is dimmed to 0.3 opacity, and the dismiss
        // listener above restores 1.0 whichever path closes it.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                lp.alpha = 0.3f;
                window.setAttributes(lp);

            }
        });
        // The alpha is also applied directly right after show(), in addition to the show listener.
        if (!isShow) {
            dialog.show();
            lp.alpha = 0.3f;
            window.setAttributes(lp);
        } else {
            // On this path a Dialog may just have been created above and is dismissed without ever
            // having been shown; the field is cleared either way.
            dialog.dismiss();
            dialog = null;
        }
    }


    /**
     *编辑框dialog
     * @param context
     * @param
     * @param
     * @param
     */
    public static void showEditDialog(final Activity context, String title, final OnClickListener cancelListener, final OnClickListener confirmListener,
                                      TextWatcher watcher, boolean isShow, String content, int rSure, int rCancel) {

        // Same reuse rule as the menu: a dialog from any helper that is still showing gets this
        // content, otherwise a new one is built on this activity.
        if (dialog == null || !dialog.isShowing()) {

            dialog = new Dialog(context, R.style.CustomDialog);
        }

        // Inflating creates fresh views on every call, so the lookups below depend on ids defined
        // in this layout, and watchers or listeners from an earlier call do not carry over.
        dialog.setContentView(R.layout.dialog_edit);

        final EditText editText = (EditText) dialog.findViewById(R.id.dialog_edit);
        // The cursor is placed after the last character, so for content "abc" the selection index
        // is 3.
        editText.setText(content);
        editText.setSelection(editText.getText().toString().length());
        // A tap on the field wipes everything typed or prefilled.
        editText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                editText.setText("");

            }
        });

        TextView cancelTextView = (TextView) dialog.findViewById(R.id.cancelTextView);
        // rCancel and rSure are string resource ids resolved by setText(int), not literal text.
        cancelTextView.setText(rCancel);
        TextView titleTv = (TextView) dialog.findViewById(R.id.dialog_title_tv);
        RelativeLayout cancel = (RelativeLayout) dialog.findViewById(R.id.canecl_rl);
        TextView confirm = (TextView) dialog.findViewById(R.id.confirm_txt);
        confirm.setText(rSure);
        if (watcher != null) {
            editText.addTextChangedListener(watcher);
        }

        // A null listener leaves its button with no click handler, and neither button dismisses on
        // its own, so the caller's listeners must hide the dialog by calling again with a false
        // flag.
        if (cancelListener != null) {
            cancel.setOnClickListener(cancelListener);
        }
        if (confirmListener != null) {
            confirm.setOnClickListener(confirmListener);
        }
        // A null title keeps whatever text the layout defines.
        if (title != null) {
            titleTv.setText(title);
        }

        final Window window = context.getWindow();
        final WindowManager.LayoutParams lp = window.getAttributes();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                lp.alpha = 1.0f;
                window.setAttributes(lp);
                // Besides restoring opacity, both listeners set FLAG_DIM_BEHIND on the activity
                // window.
                window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                lp.alpha = 0.3f;
                window.setAttributes(lp);
                window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            }
        });
        // Unlike the menu, true shows and false hides here.
        if (isShow) {
            dialog.show();
        } else {
            dialog.dismiss();
            dialog = null;
        }
    }


    /**
     *正在加载的dialog
     * @param activity
     */

    public static void showLoadingDialog(Activity activity,int txtColor,int proColor,Boolean isShow) {

        if (dialog == null || !dialog.isShowing()) {

            dialog = new Dialog(activity, R.style.CustomDialog);
        }

        // txtColor and proColor are passed straight to setTextColor and setBarColor, so they are
        // colour values rather than resource ids.
        dialog.setContentView(R.layout.loading_dialog_layout);
        TextView textView = (TextView) dialog.findViewById(R.id.loading_txt);
        ProgressWheel wheel = (ProgressWheel) dialog.findViewById(R.id.loading_pw);
        // The message is always the loading_hint string; the caller supplies no text.
        textView.setText(activity.getString(R.string.loading_hint));
        textView.setTextColor(txtColor);
        wheel.setBarColor(proColor);
        // Back can close this dialog. The dismiss listener still restores opacity, and the shared
        // field stays set, but the next helper does not reuse this closed Dialog.
        dialog.setCancelable(true);
        final Window window = activity.getWindow();
        final WindowManager.LayoutParams lp = window.getAttributes();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                lp.alpha = 1.0f;
                window.setAttributes(lp);

            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                lp.alpha = 0.3f;
                window.setAttributes(lp);

            }
        });
        if (isShow) {
            dialog.show();
        } else {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     *上传文件时的进度dialog
     *
     * @param context
     */

    public static void showDownloadDialog(Context context,Boolean isShow) {
        // Whenever the previous instance is not showing, a new ProgressDialog is built on this
        // call's Context; theme 0 lets the platform pick its default theme.
        if (proDialog == null || !proDialog.isShowing()) {
            proDialog = new ProgressDialog(context, 0);
        }
        // 设置ProgressDialog 标题
        proDialog.setTitle("正在上传视频");
        // 设置ProgressDialog 进度条样式
        proDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // 设置ProgressDialog 点击外部是否可以取消
        proDialog.setCanceledOnTouchOutside(false);

        if (isShow) {
            proDialog.show();
        } else {
            // The instance is kept after dismiss, but later calls build a new one.
            proDialog.dismiss();
        }

    }



    /**
     * 显示提示
     *
     * @param context
     * @param cancelListener
     * @param confirmListener
     * @param isShow
     */

    public static void showHintDialog(final Activity context, final OnClickListener cancelListener, final OnClickListener confirmListener, String msg,
                                      boolean isShow) {

        if (dialog == null || !dialog.isShowing()) {

            dialog = new Dialog(context, R.style.CustomDialog);
        }

        // Inflated fresh on each call; the ids looked up below come from this layout.
        dialog.setContentView(R.layout.dialog_hint);

        RelativeLayout cancel = (RelativeLayout) dialog.findViewById(R.id.canecl_rl);
        TextView confirm = (TextView) dialog.findViewById(R.id.confirm_txt);

        TextView hint = (TextView) dialog.findViewById(R.id.hint_tv);
        // A null msg keeps the layout's own hint text.
        if (msg != null) {
            hint.setText(msg);
        }

        // As in the edit helper, a null listener leaves its button inert, and the caller's
        // listener is what hides the dialog.
        if (cancelListener != null) {
            cancel.setOnClickListener(cancelListener);
        }
        if (confirmListener != null) {
            confirm.setOnClickListener(confirmListener);
        }

        final Window window = context.getWindow();
        final WindowManager.LayoutParams lp = window.getAttributes();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                lp.alpha = 1.0f;
                window.setAttributes(lp);

            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                lp.alpha = 0.3f;
                window.setAttributes(lp);

            }
        });
        if (isShow) {
            dialog.show();
        } else {
            dialog.dismiss();
            dialog = null;
        }

    }

    /**
     * 显示服务与隐私提示
     *
     * @param context
     * @param cancelListener
     * @param confirmListener
     * @param isShow
     */

    public static void showServicePrivacyDialog(final Activity context, final OnClickListener cancelListener, final OnClickListener confirmListener, String msg,
                                                boolean isShow) {

        if (dialog == null || !dialog.isShowing()) {

            dialog = new Dialog(context, R.style.CustomDialog);
        }

        // Same flow as the hint helper, but with the service and privacy layout inflated into the
        // shared dialog.
        dialog.setContentView(R.layout.dialog_serviceprivacy);

        RelativeLayout cancel = (RelativeLayout) dialog.findViewById(R.id.canecl_rl);
        TextView confirm = (TextView) dialog.findViewById(R.id.confirm_txt);

        TextView view = (TextView) dialog.findViewById(R.id.hint_tv);

        if (cancelListener != null) {
            cancel.setOnClickListener(cancelListener);
        }
        if (confirmListener != null) {
            confirm.setOnClickListener(confirmListener);
        }

        final Window window = context.getWindow();
        final WindowManager.LayoutParams lp = window.getAttributes();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                lp.alpha = 1.0f;
                window.setAttributes(lp);

            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                lp.alpha = 0.3f;
                window.setAttributes(lp);

            }
        });
        if (isShow) {
            dialog.show();
        } else {
            dialog.dismiss();
            dialog = null;
        }

    }
    /**
     * 显示自定义布局的dialog
     *
     * @param v
     * @param context
     * @return
     */
    public static Dialog showCustomDialog(View v, Context context) {
        // Each non-null view gets a new default-themed Dialog, which also becomes the shared
        // field, in place of the dialog held there, which is closed. The caller dismisses the
        // returned dialog.
        if (v != null) {
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = new Dialog(context);
        }

        dialog.setContentView(v);
        // When a new dialog was built above, no dim listeners or cancel setting are added, so the
        // host window keeps its opacity and the dialog keeps the platform's default cancel
        // behaviour.
        dialog.show();
        // The returned Dialog is the object now held in the shared field, so while it is showing,
        // a later toggle-helper call reuses it.
        return dialog;

    }
}
