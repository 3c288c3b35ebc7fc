package com.alvenix.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvenix.dto.DayData;
import com.alvenix.dto.WorkData;
import com.alvenix.utils.TimeProcess;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * Month grid of seven columns starting on Sunday: blank cells up to the weekday of day 1, then
 * one cell per day. Days with work records are green. Blank cells cannot be clicked.
 */
public class CalendarAdapter extends BaseAdapter {

    private Context context;
    // Number of blank cells before day 1.
    private int blank;
    private int days;
    private Set<String> workDates = new HashSet<>();

    /** month is 1 to 12; res and dayC are not used. */
    public CalendarAdapter(Context context, Resources res, int year, int month, int dayC, WorkData workData) {
        this.context = context;
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        blank = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (DayData dayData : workData.getDayDatas()) {
            // "yyyy-MM-dd" → "dd"
            workDates.add(dayData.getDate().substring(8));
        }
    }

    @Override
    public int getCount() {
        return blank + days;
    }

    @Override
    public Object getItem(int position) {
        return getDateByClickItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return position >= blank;
    }

    /** The cell's day as "dd", or "" for a blank cell. */
    public String getDateByClickItem(int position) {
        return position < blank ? "" : TimeProcess.formatNumber(position - blank + 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(0, 30, 0, 30);
        }
        boolean isWork = workDates.contains(getDateByClickItem(position));
        textView.setText(position < blank ? "" : String.valueOf(position - blank + 1));
        textView.setBackgroundColor(isWork ? 0xff00bb0c : Color.TRANSPARENT);
        textView.setTextColor(isWork ? Color.WHITE : Color.BLACK);
        return textView;
    }
}
