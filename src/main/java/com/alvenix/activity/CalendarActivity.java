/*
 * Shows one month of a target's work data as a day grid and opens the per-day work-hour screen for
 * a tapped cell. onCreate picks the month record by the index extra and splits its month string
 * into year and month for CalendarAdapter. It keeps that string in date, which serves as the title
 * and as the prefix of each day key. A tap looks up the target's day record for that key and
 * forwards both the record and the key.
 */
package com.alvenix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.eeye.momo.R;
import com.alvenix.adapter.CalendarAdapter;
import com.alvenix.app.BaseActivity;
import com.alvenix.dto.DayData;
import com.alvenix.dto.Target;
import com.umeng.socialize.utils.Log;

public class CalendarActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private static final String ARG_PARAM1 = "param1"; //target
    private static final String ARG_PARAM2 = "param2"; //index

    private String date;
    private Target target;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.calendar);
        int position = getIntent().getIntExtra(ARG_PARAM2,0);
        target =(Target) getIntent().getSerializableExtra(ARG_PARAM1);

        // The month string must hold a numeric year, "-", then a numeric month; without the "-"
        // s[1] throws, and non-digits make Integer.valueOf throw.
        date = target.getWorkDatas().get(position).getMonth();
        String[] s = date.split("-");
        calV = new CalendarAdapter(this, getResources(), Integer.valueOf(s[0]),
                Integer.valueOf(s[1]), day_c, target.getWorkDatas().get(position));
        // gridView is assigned here, before super.onCreate, and setListener dereferences it.
        addGridView();
        gridView.setAdapter(calV);
        super.onCreate(savedInstanceState);

    }

    private CalendarAdapter calV = null;
    private GridView gridView = null;

    private int day_c = 0;
    private String currentDate = "";

    private void addGridView() {
        gridView = (GridView) findViewById(R.id.gridview);

    }

    private TextView titleTextView;

    @Override
    public void findViewById() {
        ImageView backImageView = (ImageView) findViewById(R.id.backImageView);
        backImageView.setVisibility(View.VISIBLE);
        backImageView.setOnClickListener(this);
        titleTextView = (TextView) findViewById(R.id.titleTextView);
    }

    @Override
    public void setListener() {
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void initData() {
        titleTextView.setText(date);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backImageView:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent intent = new Intent(parent.getContext(),WorkHourDayActivity.class);
        // The lookup returns null when no day record matches, so the day screen can get a null
        // param1 next to the key string in param2.
        intent.putExtra("param1",getClickItemDayWorkHour(date + "-" + calV.getDateByClickItem(position)));
        intent.putExtra("param2",date + "-" + calV.getDateByClickItem(position));
        parent.getContext().startActivity(intent);
    }

    //得到点击DayData
    private DayData getClickItemDayWorkHour(String date) {
        System.out.println(date);
        // Linear scan returning the first DayData whose getDate() equals the key exactly. The
        // adapter's day text must therefore match the stored format, so "5" will not match "05".
        // No match or an empty list gives null. Here date is the parameter, not the field.
        for (int i = 0; i < target.getDayDataList().size(); i++) {
            System.out.print(date + " / " + target.getDayDataList().get(i).getDate());
            if (date.equals(target.getDayDataList().get(i).getDate())) {
                Log.d("yD", "click day data :" + String.valueOf(target.getDayDataList().get(i)));
                return target.getDayDataList().get(i);
            }
        }
        return null;
    }
}
