// Stands in for Android-PickerView's wheel block: it adds pickers for the fields of the Type to
// the ViewGroup it is given; getTime() gives the picked time in dateFormat's form.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.TimePickerView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class WheelTime {
    public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

    /** Year, month (1-12), day, hour, minute; the hidden ones keep what setPicker gave them. */
    public final NumberPicker[] pickers = new NumberPicker[5];

    public WheelTime(View view, TimePickerView.Type type) {
        int[] min = {1900, 1, 1, 0, 0}, max = {2100, 12, 31, 23, 59};
        for (int i = 0; i < 5; i++) {
            pickers[i] = new NumberPicker(view.getContext());
            pickers[i].setMinValue(min[i]);
            pickers[i].setMaxValue(max[i]);
            if (i >= type.from && i < type.to) {
                ((ViewGroup) view).addView(pickers[i]);
            }
        }
    }

    public void setPicker(int year, int month, int day, int hour, int minute) {
        int[] v = {year, month + 1, day, hour, minute};
        for (int i = 0; i < 5; i++) {
            pickers[i].setValue(v[i]);
        }
    }

    public String getTime() {
        return String.format(Locale.US, "%d-%02d-%02d %02d:%02d", pickers[0].getValue(), pickers[1].getValue(),
                pickers[2].getValue(), pickers[3].getValue(), pickers[4].getValue());
    }
}
