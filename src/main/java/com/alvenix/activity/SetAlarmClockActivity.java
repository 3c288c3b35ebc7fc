/*
 * Lets the user choose the weekdays an alarm repeats on and hands the choice back on leaving. An
 * optional boolean array under "param1" presets the seven checkboxes, and tapping a row toggles
 * its box. Leaving through the back key or the back image runs onBackPressed. It builds three
 * extras from the boxes with RESULT_OK: repeatMask under "param1", the day names under "param2"
 * and the boolean array under "param3".
 */
package com.alvenix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eeye.momo.R;
import com.alvenix.app.BaseActivity;
import com.alvenix.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class SetAlarmClockActivity extends BaseActivity implements
		View.OnClickListener {

	private CheckBox monday_cb, tuesday_cb, wednesday_cb, thursday_cb,
			friday_cb, saturday_cb, sunday_cb;

	/**
	 * Checkboxes in Monday-to-Sunday order; index i here matches checkedDays[i] in both initData
	 * and onBackPressed.
	 */
	private List<View> checks = new ArrayList<View>();

	/**
	 * Row layouts: layout toggles Sunday and layout1 to layout6 toggle Monday to Saturday, so this
	 * order differs from the order in checks.
	 */
	private RelativeLayout layout, layout1, layout2, layout3, layout4, layout5,
			layout6;

	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	private static final String ARG_PARAM3 = "param3";

	/**
	 * Day names collected in onBackPressed, each followed by one space; appended to there and
	 * never cleared.
	 */
	private String checkedDate = "";

	private TextView titleTextView;

	private ImageView backImageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_set_alarm_clock);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void findViewById() {
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		backImageView = (ImageView) findViewById(R.id.backImageView);
		monday_cb = (CheckBox) findViewById(R.id.monday_cb);
		checks.add(monday_cb);
		tuesday_cb = (CheckBox) findViewById(R.id.tuesday_cb);
		checks.add(tuesday_cb);
		wednesday_cb = (CheckBox) findViewById(R.id.wednesday_cb);
		checks.add(wednesday_cb);
		thursday_cb = (CheckBox) findViewById(R.id.thursday_cb);
		checks.add(thursday_cb);
		friday_cb = (CheckBox) findViewById(R.id.friday_cb);
		checks.add(friday_cb);
		saturday_cb = (CheckBox) findViewById(R.id.saturday_cb);
		checks.add(saturday_cb);
		sunday_cb = (CheckBox) findViewById(R.id.sunday_cb);
		checks.add(sunday_cb);
		layout = (RelativeLayout) findViewById(R.id.layout);
		layout1 = (RelativeLayout) findViewById(R.id.layout1);
		layout2 = (RelativeLayout) findViewById(R.id.layout2);
		layout3 = (RelativeLayout) findViewById(R.id.layout3);
		layout4 = (RelativeLayout) findViewById(R.id.layout4);
		layout5 = (RelativeLayout) findViewById(R.id.layout5);
		layout6 = (RelativeLayout) findViewById(R.id.layout6);
	}

	@Override
	public void setListener() {
		layout.setOnClickListener(this);
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		layout3.setOnClickListener(this);
		layout4.setOnClickListener(this);
		layout5.setOnClickListener(this);
		layout6.setOnClickListener(this);
		// The back image goes through onBackPressed so both ways out deliver the same result.
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SetAlarmClockActivity.this.onBackPressed();
			}
		});

	}

	/**
	 * Day flags taken from the intent, or created with seven entries in onBackPressed when none
	 * came in.
	 */
	private boolean[] checkedDays;
	/**
	 * Starts at 0 and is passed through AppUtils.bitSet with index 0 in initData and with 1 to 7
	 * for checked Monday to Sunday in onBackPressed.
	 */
	private long repeatMask;

	@Override
	public void initData() {
		backImageView.setVisibility(View.VISIBLE);
		titleTextView.setText(getString(R.string.repeate));

		// A missing extra leaves every box as the layout sets it. A given array may hold at most
		// seven entries, since checks.get(i) fails past index 6; a shorter one leaves the
		// remaining boxes unchanged.
		checkedDays = getIntent().getBooleanArrayExtra(ARG_PARAM1);
		if (checkedDays != null) {
			for (int i = 0; i < checkedDays.length; i++) {
				CheckBox checkBox = (CheckBox) checks.get(i);
				if (checkedDays[i] == true) {
					checkBox.setChecked(true);
				} else {
					checkBox.setChecked(false);
				}
			}
		}
		// Index 0 is applied on every start, whatever days are chosen, before onBackPressed adds
		// the day indices.
		repeatMask = AppUtils.bitSet(repeatMask, 0);
	}

	@Override
	public void onBackPressed() {
		// An array that came from the intent must have seven entries here, because indices 0 to 6
		// are written below.
		if (checkedDays == null) {
			checkedDays = new boolean[checks.size()];
		}
		// Example: with only Monday and Friday checked, checkedDays becomes {true, false, false,
		// false, true, false, false}, checkedDate holds the Monday and Friday names each followed
		// by a space, and bitSet is applied with 1 and 5.
		if (monday_cb.isChecked()) {
			repeatMask = AppUtils.bitSet(repeatMask, 1);
			checkedDate += getString(R.string.monday) + " ";
			checkedDays[0] = true;
		} else {
			checkedDays[0] = false;
		}
		if (tuesday_cb.isChecked()) {
			repeatMask = AppUtils.bitSet(repeatMask, 2);
			checkedDate += getString(R.string.tuesday) + " ";
			checkedDays[1] = true;
		} else {
			checkedDays[1] = false;
		}
		if (wednesday_cb.isChecked()) {
			repeatMask = AppUtils.bitSet(repeatMask, 3);
			checkedDate += getString(R.string.wednesday) + " ";
			checkedDays[2] = true;
		} else {
			checkedDays[2] = false;
		}
		if (thursday_cb.isChecked()) {
			repeatMask = AppUtils.bitSet(repeatMask, 4);
			checkedDate += getString(R.string.thursday) + " ";
			checkedDays[3] = true;
		} else {
			checkedDays[3] = false;
		}
		if (friday_cb.isChecked()) {
			repeatMask = AppUtils.bitSet(repeatMask, 5);
			checkedDate += getString(R.string.friday) + " ";
			checkedDays[4] = true;
		} else {
			checkedDays[4] = false;
		}
		if (saturday_cb.isChecked()) {
			repeatMask = AppUtils.bitSet(repeatMask, 6);
			checkedDate += getString(R.string.saturday) + " ";
			checkedDays[5] = true;
		} else {
			checkedDays[5] = false;
		}
		if (sunday_cb.isChecked()) {
			repeatMask = AppUtils.bitSet(repeatMask, 7);
			checkedDate += getString(R.string.sunday) + " ";
			checkedDays[6] = true;
		} else {
			checkedDays[6] = false;
		}
		for (int i = 0; i < checkedDays.length; i++) {
			System.out.println("set clockRepeatDate1 -" + i + ":"
					+ checkedDays[i]);
		}
		Intent intent = new Intent();
		intent.putExtra(ARG_PARAM1, repeatMask);
		// The substring spans the whole string, so the trailing space after the last name is kept;
		// with no day checked it is empty.
		intent.putExtra(ARG_PARAM2,
				checkedDate.substring(0, checkedDate.length()));
		intent.putExtra(ARG_PARAM3, checkedDays);
		// The result is set before super.onBackPressed, which for a plain Activity finishes it, so
		// the caller receives these extras.
		setResult(Activity.RESULT_OK, intent);

		super.onBackPressed();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout:
			if (sunday_cb.isChecked()) {
				sunday_cb.setChecked(false);
			} else {
				sunday_cb.setChecked(true);
			}
			break;
		case R.id.layout1:
			if (monday_cb.isChecked()) {
				monday_cb.setChecked(false);
			} else {
				monday_cb.setChecked(true);
			}
			break;
		case R.id.layout2:
			if (tuesday_cb.isChecked()) {
				tuesday_cb.setChecked(false);
			} else {
				tuesday_cb.setChecked(true);
			}
			break;
		case R.id.layout3:
			if (wednesday_cb.isChecked()) {
				wednesday_cb.setChecked(false);
			} else {
				wednesday_cb.setChecked(true);
			}
			break;
		case R.id.layout4:
			if (thursday_cb.isChecked()) {
				thursday_cb.setChecked(false);
			} else {
				thursday_cb.setChecked(true);
			}
			break;
		case R.id.layout5:
			if (friday_cb.isChecked()) {
				friday_cb.setChecked(false);
			} else {
				friday_cb.setChecked(true);
			}
			break;
		case R.id.layout6:
			if (saturday_cb.isChecked()) {
				saturday_cb.setChecked(false);
			} else {
				saturday_cb.setChecked(true);
			}
			break;
		}
	}

}
