// Stands in for Android-PickerView's time picker: a dialog with pickers for the fields of its
// Type; confirming calls the listener once with the chosen time.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.view.WheelTime;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class TimePickerView {
    /** The fields shown: year, month, day, hour, minute, from index `from` to before `to`. */
    public enum Type {
        ALL(0, 5), YEAR_MONTH_DAY(0, 3), YEAR_MONTH(0, 2), HOURS_MINS(3, 5);

        public final int from, to;

        Type(int from, int to) {
            this.from = from;
            this.to = to;
        }
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private final WheelTime wheel;
    private final AlertDialog dialog;
    private OnTimeSelectListener listener;

    public TimePickerView(Context context, Type type) {
        LinearLayout view = new LinearLayout(context);
        wheel = new WheelTime(view, type);
        dialog = new AlertDialog.Builder(context).setView(view).setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    try {
                        // Days run 1–31 in every month here, so a day past the month's end parses
                        // leniently into the next month (Feb 31, 2023 gives March 3), while the
                        // library limits the day wheel to the month's length.
                        listener.onTimeSelect(WheelTime.dateFormat.parse(wheel.getTime()));
                    } catch (ParseException e) {
                        throw new IllegalStateException(e);
                    }
                }).create();
    }

    public void setTime(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date == null ? new Date() : date);
        wheel.setPicker(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    public void setCyclic(boolean cyclic) {
        for (NumberPicker p : wheel.pickers) {
            p.setWrapSelectorWheel(cyclic);
        }
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }
}
