package com.alvenix.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.view.WheelTime;
import com.eeye.momo.R;

import java.util.Calendar;

/**
 * A bottom popup with date and time wheels, starting at now. Confirming hands the choice to the
 * listener as "yyyy-MM-dd HH:mm". It is a popup of the anchor's window, so it shows above the
 * custom time dialog that opens it.
 */
public class PopTime {

    private OnSubmitClickListener onSubmitClickListener;

    public void showTime(Activity activity, View anchor) {
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_time, null);
        final WheelTime wheelTime = new WheelTime(view.findViewById(R.id.timepicker), TimePickerView.Type.ALL);
        Calendar calendar = Calendar.getInstance();
        wheelTime.setPicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read here, since callers set it after showTime.
                if (v.getId() == R.id.sureTextView && onSubmitClickListener != null) {
                    onSubmitClickListener.select(wheelTime.getTime());
                }
                popupWindow.dismiss();
            }
        };
        view.findViewById(R.id.cancelTextView).setOnClickListener(onClickListener);
        view.findViewById(R.id.sureTextView).setOnClickListener(onClickListener);
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    public void setOnSubmitClickListener(OnSubmitClickListener onSubmitClickListener) {
        this.onSubmitClickListener = onSubmitClickListener;
    }

    public interface OnSubmitClickListener {
        void select(String time);
    }
}
