/*
 * Shows the details of one Target, passed under param1, in a three-page ViewPager filled by
 * TargetCountResultAdapter, with three radio buttons acting as tabs. Two listeners keep the pages
 * and buttons in step: selecting a page checks its button, and checking a button moves the pager
 * to its page.
 */
package com.alvenix.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.eeye.momo.R;
import com.alvenix.adapter.TargetCountResultAdapter;
import com.alvenix.app.BaseActivity;
import com.alvenix.dto.Target;
import com.alvenix.utils.L;

/**
 * 工时人物详细工作记录报表界面
 */
public class WorkHourTargetActivity extends BaseActivity {

    private TextView titleTextView;

    private ViewPager target_count_result_vp;
    private RadioButton count_result1_cb,count_result2_cb,count_result3_cb;
    private ImageView backImageView;
    private RadioGroup rb_layout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_target_work_hour_count_result);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void findViewById() {

        titleTextView = ((TextView) findViewById(R.id.titleTextView));
        backImageView = ((ImageView) findViewById(R.id.backImageView));

        target_count_result_vp = ((ViewPager) findViewById(R.id.target_count_result_vp));
        count_result1_cb = ((RadioButton) findViewById(R.id.count_result1_cb));
        count_result2_cb = ((RadioButton) findViewById(R.id.count_result2_cb));
        count_result3_cb = ((RadioButton) findViewById(R.id.count_result3_cb));
        rb_layout = ((RadioGroup) findViewById(R.id.rb_layout));

    }

    @Override
    public void setListener() {

        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        target_count_result_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions 0 to 2 map to the three buttons in order; any other position changes
                // nothing.
                switch (position) {
                    case 0:
                        count_result1_cb.setChecked(true);
                        break;
                    case 1:
                        count_result2_cb.setChecked(true);
                        break;
                    case 2:
                        count_result3_cb.setChecked(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        rb_layout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Moving the pager here also fires onPageSelected, which checks the same button
                // again. Checking a button that is already checked changes nothing, so the two
                // listeners do not call each other in a loop.
                switch (checkedId) {
                    case R.id.count_result1_cb:
                        target_count_result_vp.setCurrentItem(0);
                        break;

                    case R.id.count_result2_cb:
                        target_count_result_vp.setCurrentItem(1);
                        break;

                    case R.id.count_result3_cb:
                        target_count_result_vp.setCurrentItem(2);
                        break;
                }
            }
        });

    }

    @Override
    public void initData(){
        backImageView.setVisibility(View.VISIBLE);
        // The Target must be present in the intent, because toString and getName are called on it
        // straight away. Its name becomes the title.
        Target target = (Target) getIntent().getSerializableExtra("param1");
        L.d(target.toString());
        titleTextView.setText(target.getName());
        // A limit of 3 keeps all three pages alive while switching between them.
        target_count_result_vp.setOffscreenPageLimit(3);
        TargetCountResultAdapter targetCountResultAdapter = new TargetCountResultAdapter(target);
        target_count_result_vp.setAdapter(targetCountResultAdapter);
        // Checks the first button to match the pager's starting page 0.
        count_result1_cb.setChecked(true);
    }



}
