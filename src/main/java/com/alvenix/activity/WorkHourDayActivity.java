/*
 * Shows one day's work broken down by hour. The DayData in param1 is turned into a map of hours 0
 * to 23, each holding the minute ranges worked in that hour, and the map is handed to
 * DayWorkHourTimeRangeAdapter. The date text in param2 becomes the title.
 */
package com.alvenix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eeye.momo.R;
import com.alvenix.adapter.DayWorkHourTimeRangeAdapter;
import com.alvenix.app.BaseActivity;
import com.alvenix.dto.DayData;
import com.alvenix.dto.TimeRange;
import com.alvenix.utils.TimeProcess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkHourDayActivity extends BaseActivity {

    private TextView titleTextView;
    private ImageView backImageView;
    private ListView day_work_hour_range_lv;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_day_work_hour_range);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void findViewById() {
        titleTextView = ((TextView) findViewById(R.id.titleTextView));
        backImageView = ((ImageView) findViewById(R.id.backImageView));
        backImageView.setVisibility(View.VISIBLE);
        day_work_hour_range_lv = ((ListView) findViewById(R.id.day_work_hour_range_lv));

    }

    @Override
    public void setListener() {

        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    public void initData(){
        String date = getIntent().getStringExtra("param2");
        DayData data = (DayData) getIntent().getSerializableExtra("param1");
        titleTextView.setText(date);

        // When param1 is missing, the list is left without an adapter.
        if(data != null) {
            // Every hour from 0 to 23 gets a key, holding an empty list when nothing was worked,
            // so the map always has 24 keys.
            Map<Integer, List<TimeRange>> dayMap = new HashMap<>();
            List<String> strs = data.getWorkTimeList();
            // Carried across hours: it is set when a segment starts in an earlier hour and cleared
            // when a segment ends. While it is set, it marks the hours in between.
            boolean isJump = false;
            for (int i = 0; i < 24; i++) {
                List<TimeRange> timeRanges = new ArrayList<>();
                for(int j = 0; j < strs.size(); j ++){
                    String[] times = strs.get(j).split(",");
                    String[] startTime = times[0].split(":");
                    String[] endTime = times[1].split(":");
                    // Hours are compared as text, so TimeProcess.formatNumber(i) must produce the
                    // same form as the hour part of the segment times.
                    if(TimeProcess.formatNumber(i).equals(startTime[0]) || TimeProcess.formatNumber(i).equals(endTime[0])){
                        if(TimeProcess.formatNumber(i).equals(startTime[0]) && TimeProcess.formatNumber(i).equals(endTime[0])){
                            // 同一个小时
                            TimeRange timeRange = new TimeRange();
                            timeRange.setStartMinute(Integer.valueOf(startTime[1]));
                            timeRange.setEndMinute(Integer.valueOf(endTime[1]));
                            timeRanges.add(timeRange);
                        }else if(TimeProcess.formatNumber(i).equals(startTime[0])){
                            // 第一个小时
                            TimeRange timeRange = new TimeRange();
                            timeRange.setStartMinute(Integer.valueOf(startTime[1]));
                            // Partial and full hours here end at minute 59.
                            timeRange.setEndMinute(59);
                            timeRanges.add(timeRange);
                            isJump = true;
                        }else if(TimeProcess.formatNumber(i).equals(endTime[0])){
                            // 最后一个小时
                            TimeRange timeRange = new TimeRange();
                            timeRange.setStartMinute(0);
                            timeRange.setEndMinute(Integer.valueOf(endTime[1]));
                            timeRanges.add(timeRange);
                            isJump = false;
                        }
                    }
                }

                // Worked example for 08:30,10:15: hour 8 gets 30 to 59 and sets the flag, hour 9
                // has no range of its own and gets 0 to 59, and hour 10 gets 0 to 15 and clears
                // the flag. An in-between hour is filled only when no segment starts or ends in
                // it.
                if(isJump && timeRanges.isEmpty()){
                    TimeRange timeRange = new TimeRange();
                    timeRange.setStartMinute(0);
                    timeRange.setEndMinute(59);
                    timeRanges.add(timeRange);
                }

                dayMap.put(i, timeRanges);
            }

            DayWorkHourTimeRangeAdapter adapter = new DayWorkHourTimeRangeAdapter(dayMap);
            day_work_hour_range_lv.setAdapter(adapter);
        }
    }

}
