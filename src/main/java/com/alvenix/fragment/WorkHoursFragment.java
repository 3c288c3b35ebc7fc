/*
 * Lets the user pick a start and an end time in one of three granularities, monthly, daily or
 * custom, and then opens MoveTargetActivity with the chosen range. The radio group decides which
 * TimePickerView is built and clears any earlier choice. Both time labels reuse that single picker
 * and set their own select listener on each click. Each selection updates a shown label and the
 * startTime or endTime string, which the select-target click checks for emptiness and order before
 * launching.
 */
package com.alvenix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
import com.eeye.momo.R;
import com.alvenix.activity.MoveTargetActivity;
import com.alvenix.app.BaseFragment;
import com.alvenix.utils.DateUtlis;

import java.util.Date;

/**
 * 任务时间
 */
public class WorkHoursFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener{


    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";

    /**
     * Date strings sent to MoveTargetActivity. They are emptied on every mode change and filled by
     * the picker callbacks.
     */
    private String startTime;
    private String endTime;

    private TextView startTimeTextView;
    private TextView endTimeTextView;
    private TextView selectTargetTextView;
    private RadioButton monthly;
    private RadioButton daily;
    private RadioButton custom;
    View view;
    private RadioGroup typeRg;
    /**
     * Created only in onCheckedChanged, so the time labels work only after a radio button has been
     * checked. The monthly.setChecked call in initData creates it only if setListener has already
     * registered this class on typeRg.
     */
    private TimePickerView timePickerView;

    public WorkHoursFragment() {
    }

    public static WorkHoursFragment newInstance(String param1, String param2) {
        WorkHoursFragment fragment = new WorkHoursFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_work_hours, container, false);

        return view;
    }

    @Override
    public void initUI() {
        startTimeTextView = (TextView) view.findViewById(R.id.start_time_tv);
        endTimeTextView = (TextView) view.findViewById(R.id.end_time_tv);
        selectTargetTextView = (TextView) view.findViewById(R.id.select_target_tv);
        monthly = (RadioButton) view.findViewById(R.id.monthly_cb);
        daily = (RadioButton) view.findViewById(R.id.daily_cb);
        custom = (RadioButton) view.findViewById(R.id.custom_cb);
        typeRg = (RadioGroup) view.findViewById(R.id.rb_layout);
    }

    @Override
    public void setListener() {

        endTimeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The picker opens at the current time on every click, not at the earlier choice.
                timePickerView.setTime(new Date());
                timePickerView.setCyclic(false);
                timePickerView.setCancelable(true);

                //时间选择后回调
                timePickerView.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

                    @Override
                    public void onTimeSelect(Date date) {
                        if (monthly.isChecked()) {
                            endTimeTextView.setText(DateUtlis.getDateYearMonth(date));
                            // The day part after the last '-' is replaced by the value
                            // getDaysByDate returns for that date, so a string Y-M-D becomes
                            // Y-M-N, where N is that value.
                            int index = DateUtlis.getDate(date, true, true, false).lastIndexOf("-");
                            String yearMonth = DateUtlis.getDate(date, true, true, false).substring(0, index);
                            endTime = yearMonth + "-" + DateUtlis.getDaysByDate(DateUtlis.getDate(date, true, true, false));
                            System.out.println("endTime = " + endTime);
                        } else if (daily.isChecked()) {
                            endTimeTextView.setText(DateUtlis.getDateYearMonthDay(date));
                            endTime = DateUtlis.getDate(date, true, true, false);
                        } else {
                            endTimeTextView.setText(DateUtlis.getDateYearMonthDayHourMinute(date));
                            endTime = DateUtlis.getDate(date, true, true, false);
                        }
                    }

                });
                timePickerView.show();
            }
        });

        startTimeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                timePickerView.setTime(new Date());
                timePickerView.setCyclic(false);
                timePickerView.setCancelable(true);

                //时间选择后回调
                timePickerView.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

                    @Override
                    public void onTimeSelect(Date date) {
                        if (monthly.isChecked()) {
                            startTimeTextView.setText(DateUtlis.getDateYearMonth(date));
                        } else if (daily.isChecked()) {
                            startTimeTextView.setText(DateUtlis.getDateYearMonthDay(date));
                        } else {
                            startTimeTextView.setText(DateUtlis.getDateYearMonthDayHourMinute(date));
                        }

                        // In monthly mode the start is set to day 01 of the picked month,
                        // overwriting the getDate value assigned just before.
                        startTime = DateUtlis.getDate(date, true, true, false);
                        if (monthly.isChecked()) startTime = DateUtlis.getDateYearMonth(date) + "-01";

                    }
                });
                timePickerView.show();
            }
        });


        selectTargetTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty string means that side has not been picked since the last mode change;
                // both sides must be set.
                if (startTime.equals("") || endTime.equals("")) {
                    Toast.makeText(getActivity(), getString(R.string.start_end_time_no_null), Toast.LENGTH_SHORT).show();
                } else {
                    // Both strings get a midnight time appended before they are compared. If
                    // isDateOk fails, the start-before-end message shows; if isDateSuccess fails,
                    // the interval message shows. Only when both pass does MoveTargetActivity open
                    // with type 2.
                    if (DateUtlis.isDateOk(startTime + " 00:00:00", endTime + " 00:00:00")) {
                        if (DateUtlis.isDateSuccess(startTime + " 00:00:00", endTime + " 00:00:00")) {
                            Intent intent = new Intent(getActivity(), MoveTargetActivity.class);
                            intent.putExtra("param1", startTime);
                            intent.putExtra("param2", endTime);
                            intent.putExtra("type", 2);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.start_end_time_interval), Toast.LENGTH_SHORT).show();
                        }


                    } else {
                        Toast.makeText(getActivity(), getString(R.string.start_time_must_small_end_time), Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });

        typeRg.setOnCheckedChangeListener(this);

    }



    @Override
    public void initData() {
        monthly.setChecked(true);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Each mode gets a new picker of matching type; an id that matches none of the three
        // leaves the old picker in place.
        switch (checkedId){
            case R.id.monthly_cb:
                timePickerView = new TimePickerView(getActivity(), TimePickerView.Type.YEAR_MONTH);
                break;
            case R.id.daily_cb:
                timePickerView = new TimePickerView(getActivity(), TimePickerView.Type.YEAR_MONTH_DAY);
                break;
            case R.id.custom_cb:
                timePickerView = new TimePickerView(getActivity(), TimePickerView.Type.ALL);
                break;

        }
        // Clearing both labels and both values stops a range chosen in one format from being
        // submitted under another.
        startTimeTextView.setText("");
        endTimeTextView.setText("");
        startTime = "";
        endTime = "";

    }
}
