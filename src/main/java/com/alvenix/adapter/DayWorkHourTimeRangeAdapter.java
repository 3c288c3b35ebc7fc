/*
 * Binds an hour-keyed map of time ranges to list rows, using the row position itself as the map
 * key. Positions therefore run straight onto hours, from 0 to size minus 1. Rows are recycled
 * through a ViewHolder kept in the view's tag.
 */
package com.alvenix.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eeye.momo.R;
import com.alvenix.dto.TimeRange;
import com.alvenix.utils.TimeProcess;
import com.alvenix.view.TimeBar;

import java.util.List;
import java.util.Map;

/**
 * One row per hour of a day: the hour and a TimeBar of the minutes worked in it. The map holds
 * every hour from 0 to 23.
 */
public class DayWorkHourTimeRangeAdapter extends BaseAdapter {

    Map<Integer, List<TimeRange>> dayMap;

    public DayWorkHourTimeRangeAdapter(Map<Integer, List<TimeRange>> dayMap) {
        this.dayMap = dayMap;
    }

    @Override
    public int getCount() {
        return dayMap.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns that hour's range list, not a row object.
        return dayMap.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated from XML.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.day_work_hour_range_item, parent, false);
            viewHolder.hour_tv = (TextView) convertView.findViewById(R.id.hour_tv);
            viewHolder.time_bar = (TimeBar) convertView.findViewById(R.id.time_bar);
            // The tag keeps the holder, so recycled rows skip the findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Position 7 is hour 7, shown as the formatNumber text followed by ":00".
        viewHolder.hour_tv.setText(TimeProcess.formatNumber(position) + ":00");
        // Set on every bind, because a recycled bar still holds the previous hour's ranges.
        viewHolder.time_bar.setTimeRangeList(dayMap.get(position));
        return convertView;
    }

    class ViewHolder {
        private TextView hour_tv;
        private TimeBar time_bar;
    }
}
