/*
 * Shows one row per month of a target's work data: the month, a text figure and a progress bar
 * measured against the month's length. type selects the measure. 0 counts the days that have data
 * against the days in the month. 1 shows total work time as days and hours. 2 shows average
 * working hours per day. For types 1 and 2 the bar compares total work seconds with the seconds in
 * the month. Any other type leaves the count text and the bar as the recycled view had them.
 */
package com.alvenix.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eeye.momo.R;
import com.alvenix.dto.Target;
import com.alvenix.dto.WorkData;
import com.alvenix.utils.DateUtlis;

import java.text.DecimalFormat;

public class TargetCountResultLsitAdapter extends BaseAdapter {
    /**
     * Selects the measure: 0 for day count, 1 for total time, 2 for daily average.
     */
    private int type;

    /**
     * target and its work data list must be non-null, because getCount reads them directly.
     */
    public TargetCountResultLsitAdapter(int type, Target target) {
        this.type = type;
        this.target = target;
    }

    Target target;

    @Override
    public int getCount() {
        return target.getWorkDatas().size();
    }

    @Override
    public Object getItem(int position) {
        return target.getWorkDatas().get(position);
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
            // Rows are inflated against the parent without attaching to it. The holder in the tag
            // is reused for recycled views.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.target_count_result_list_item, parent, false);
            viewHolder.month_tv = (TextView) convertView.findViewById(R.id.month_tv);
            viewHolder.count_tv = (TextView) convertView.findViewById(R.id.count_tv);
            viewHolder.count_result_pb = (ProgressBar) convertView.findViewById(R.id.count_result_pb);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        WorkData workData = target.getWorkDatas().get(position);
        viewHolder.month_tv.setText(workData.getMonth());
        // Days in the month named by workData's month string. It is the bar maximum for type 0,
        // and for type 2 it is also a divisor in integer division, so it must be positive there.
        int day = DateUtlis.getDaysByDate(workData.getMonth());
        if (type == 0) {
            viewHolder.count_tv.setText(workData.getDayDatas().size() + parent.getContext().getString(R.string.day));
            viewHolder.count_result_pb.setProgress(workData.getDayDatas().size());
            viewHolder.count_result_pb.setMax(day);
        } else if (type == 1) {
            // Whole hours, truncated. For example, 100000 seconds gives 27 hours, shown as 1 day
            // and 3 hours. Exactly 24 hours stays "24" plus the hour label, because the test is >
            // 24.
            int hours = workData.getWorkSecond() / (60 * 60);
            if (hours > 24) {
                int d = hours / 24;
                int h = hours % 24;
                viewHolder.count_tv.setText(d + parent.getContext().getString(R.string.day) + h + parent.getContext().getString(R.string.hour));
            } else {
                viewHolder.count_tv.setText(hours + parent.getContext().getString(R.string.hour));
            }
            // The maximum is in seconds. For a 30-day month that is 30 * 86400 = 2,592,000.
            viewHolder.count_result_pb.setMax(day * 24 * 60 * 60);
            viewHolder.count_result_pb.setProgress(workData.getWorkSecond());
        } else if (type == 2) {
            // Integer average hours per day, truncated. For example, 216000 seconds over 30 days
            // gives 2, and an average of 2.9 also shows 2.
            int hours = workData.getWorkSecond() / (day * (60 * 60));

            double hoursD;
            if (hours > 0) {
                viewHolder.count_tv.setText((hours) + parent.getContext().getString(R.string.hour));
            } else {
                // Used only when the average is below one hour. For example, 54000 seconds over 30
                // days gives hoursD 15 and 15 / 30 = 0.5. "#.0" formats that as ".5", and the
                // added leading "0" makes "0.5".
                DecimalFormat df = new DecimalFormat("#.0");
                hoursD = workData.getWorkSecond() / (60 * 60.0);
                String average = df.format(hoursD / day);
                if (hoursD / day < 1) {
                    average = "0" + average;
                }
                viewHolder.count_tv.setText((average)  + parent.getContext().getString(R.string.hour));
            }
            // The bar shows total work seconds for the month, not the daily average shown in the
            // text.
            viewHolder.count_result_pb.setMax(day * 24 * 60 * 60);
            viewHolder.count_result_pb.setProgress(workData.getWorkSecond());
        }

        return convertView;
    }

    class ViewHolder {
        private TextView month_tv;
        private TextView count_tv;
        private ProgressBar count_result_pb;

    }
}
