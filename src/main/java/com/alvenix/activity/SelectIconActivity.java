package com.alvenix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eeye.momo.R;
import com.alvenix.app.BaseActivity;

/**
 * 选择图标的类
 * 
 */
public class SelectIconActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Seven tiles, each with one check image. layout maps to icon_2, layout1 to icon_1, and
	 * layout2 to layout6 map to icon_3 to icon_7.
	 */
	private RelativeLayout layout, layout1, layout2, layout3, layout4, layout5,
			layout6;
	private ImageView car_iv, excavator_iv, goods_iv, arrow_iv, drop_water_iv,
			bicycle_iv, truck_iv;
	/**
	 * One flag per tile. initStatus clears them with the images when a tile is picked.
	 */
	private boolean isCarChecked = false, isExcavatored = false,
			isBicycleChecked = false, isTruckChecked = false,
			isGoodsChecked = false, isdropWaterChecked = false,
			isArrowChecked = false;
	private TextView save_tv, titleTextView;
	/**
	 * Icon passed in under the "icon" extra. It decides which tile starts checked.
	 */
	String myIcon;
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	private String mParam1;
	private String mParam2;

	private ImageView backImageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// myIcon is read before super.onCreate so it is already set when setListener preselects a
		// tile from it.
		setContentView(R.layout.activity_select_icon);
		if (getIntent() != null) {
			mParam1 = getIntent().getStringExtra(ARG_PARAM1);
			mParam2 = getIntent().getStringExtra(ARG_PARAM2);
			myIcon = getIntent().getStringExtra("icon");
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void findViewById() {
		car_iv = (ImageView) findViewById(R.id.car_iv);
		excavator_iv = (ImageView) findViewById(R.id.excavator_iv);
		goods_iv = (ImageView) findViewById(R.id.goods_iv);
		arrow_iv = (ImageView) findViewById(R.id.arrow_iv);
		drop_water_iv = (ImageView) findViewById(R.id.drop_water_iv);
		bicycle_iv = (ImageView) findViewById(R.id.bicycle_iv);
		truck_iv = (ImageView) findViewById(R.id.truck_iv);
		layout = (RelativeLayout) findViewById(R.id.layout);
		layout1 = (RelativeLayout) findViewById(R.id.layout1);
		layout2 = (RelativeLayout) findViewById(R.id.layout2);
		layout3 = (RelativeLayout) findViewById(R.id.layout3);
		layout4 = (RelativeLayout) findViewById(R.id.layout4);
		layout5 = (RelativeLayout) findViewById(R.id.layout5);
		layout6 = (RelativeLayout) findViewById(R.id.layout6);
		save_tv = (TextView) findViewById(R.id.save_tv);
		backImageView = (ImageView) findViewById(R.id.backImageView);
		titleTextView = (TextView) findViewById(R.id.titleTextView);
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
		save_tv.setOnClickListener(this);
		backImageView.setOnClickListener(this);
		// A null or empty icon preselects the car tile (icon_1). An unrecognised value preselects
		// nothing and leaves icon at its default. Each branch goes through onClick, so it also
		// sets icon.
		if (TextUtils.isEmpty(myIcon)) {
			onClick(layout1);
		} else if (myIcon.equals("icon_2")) {
			onClick(layout);
		} else if (myIcon.equals("icon_1")) {
			onClick(layout1);
		} else if (myIcon.equals("icon_3")) {
			onClick(layout2);
		} else if (myIcon.equals("icon_4")) {
			onClick(layout3);
		} else if (myIcon.equals("icon_5")) {
			onClick(layout4);
		} else if (myIcon.equals("icon_6")) {
			onClick(layout5);
		} else if (myIcon.equals("icon_7")) {
			onClick(layout6);
		}
	}

	@Override
	public void initData() {
		titleTextView.setText(getString(R.string.modify_icon));
		backImageView.setVisibility(View.VISIBLE);
	}

	/**
	 * Value returned on save. It stays "icon_1" if nothing is picked, else it is the last pick.
	 */
	private String icon = "icon_1";

	@Override
	public void onClick(View v) {
		// Every tile case clears all check images first, so at most one tile shows as checked.
		switch (v.getId()) {
		case R.id.layout:
			initStatus();
			if (isTruckChecked) {
				truck_iv.setImageResource(R.drawable.check_normal);
				isTruckChecked = false;
			} else {
				truck_iv.setImageResource(R.drawable.check_checked);
				isTruckChecked = true;
				icon = "icon_2";
			}
			break;
		case R.id.layout1:
			initStatus();
			if (isCarChecked) {
				car_iv.setImageResource(R.drawable.check_normal);
				isCarChecked = false;
			} else {
				car_iv.setImageResource(R.drawable.check_checked);
				isCarChecked = true;
				icon = "icon_1";
			}
			break;
		case R.id.layout2:
			initStatus();
			if (isExcavatored) {
				excavator_iv.setImageResource(R.drawable.check_normal);
				isExcavatored = false;
			} else {
				excavator_iv.setImageResource(R.drawable.check_checked);
				isExcavatored = true;
				icon = "icon_3";
			}
			break;
		case R.id.layout3:
			initStatus();
			if (isGoodsChecked) {
				goods_iv.setImageResource(R.drawable.check_normal);
				isGoodsChecked = false;
			} else {
				goods_iv.setImageResource(R.drawable.check_checked);
				isGoodsChecked = true;
				icon = "icon_4";
			}
			break;
		case R.id.layout4:
			initStatus();
			if (isBicycleChecked) {
				bicycle_iv.setImageResource(R.drawable.check_normal);
				isBicycleChecked = false;
			} else {
				bicycle_iv.setImageResource(R.drawable.check_checked);
				isBicycleChecked = true;
				icon = "icon_5";
			}
			break;
		case R.id.layout5:
			initStatus();
			if (isArrowChecked) {
				arrow_iv.setImageResource(R.drawable.check_normal);
				isArrowChecked = false;
			} else {
				arrow_iv.setImageResource(R.drawable.check_checked);
				isArrowChecked = true;
				icon = "icon_6";
			}
			break;
		case R.id.layout6:
			initStatus();
			if (isdropWaterChecked) {
				drop_water_iv.setImageResource(R.drawable.check_normal);
				isdropWaterChecked = false;
			} else {
				drop_water_iv.setImageResource(R.drawable.check_checked);
				isdropWaterChecked = true;
				icon = "icon_7";
			}
			break;
		case R.id.save_tv:
			// The chosen icon goes back under the "param1" extra with RESULT_OK. The back arrow
			// finishes without setting a result here.
			Intent intent = new Intent();
			intent.putExtra("param1", icon);
			setResult(Activity.RESULT_OK, intent);
			// falls through: saving also closes the screen
		case R.id.backImageView:
			finish();
			break;
		}
	}

	/**
	 * Resets the images and the selection flags; icon is left unchanged.
	 */
	private void initStatus() {
		isCarChecked = isExcavatored = isBicycleChecked = isTruckChecked = isGoodsChecked = isdropWaterChecked = isArrowChecked = false;
		drop_water_iv.setImageResource(R.drawable.check_normal);
		arrow_iv.setImageResource(R.drawable.check_normal);
		bicycle_iv.setImageResource(R.drawable.check_normal);
		goods_iv.setImageResource(R.drawable.check_normal);
		truck_iv.setImageResource(R.drawable.check_normal);
		excavator_iv.setImageResource(R.drawable.check_normal);
		car_iv.setImageResource(R.drawable.check_normal);
	}
}
