/*
 * Lets the user pick one of seven icons and returns the pick as a string extra. The launching
 * intent's "icon" extra preselects a tile by replaying a click on it. Every tile click first
 * clears all seven check images and flags through initStatus, then checks the tapped tile and
 * stores its name in icon. Save puts icon in the result under "param1" with RESULT_OK and closes
 * the screen; back closes it without setting a result.
 */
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
	 * Seven tiles, each with one check image. R.id.layout maps to icon_2, R.id.layout1 to icon_1, and
	 * R.id.layout2 to R.id.layout6 map to icon_3 to icon_7.
	 */
	private RelativeLayout truckLayout, carLayout, excavatorLayout, goodsLayout,
			bicycleLayout, arrowLayout, dropWaterLayout;
	/**
	 * Check images, one per tile, swapped between check_normal and check_checked; after any tile
	 * click exactly one of them shows check_checked.
	 */
	private ImageView car_iv, excavator_iv, goods_iv, arrow_iv, drop_water_iv,
			bicycle_iv, truck_iv;
	/**
	 * One flag per tile. initStatus clears them with the images when a tile is picked.
	 */
	private boolean isCarChecked = false, isExcavatorChecked = false,
			isBicycleChecked = false, isTruckChecked = false,
			isGoodsChecked = false, isDropWaterChecked = false,
			isArrowChecked = false;
	private TextView save_tv, titleTextView;
	/**
	 * Icon name passed in by the caller under "icon"; it is read only in setListener, to choose
	 * which tile to preselect.
	 */
	String myIcon;
	/**
	 * Besides being read from the intent, this key is also the result key for the chosen icon on
	 * save.
	 */
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	private String mParam1;
	private String mParam2;

	private ImageView backImageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout and extras are set up before super.onCreate, so the views and myIcon are
		// already in place for anything the base onCreate runs.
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
		truckLayout = (RelativeLayout) findViewById(R.id.layout);
		carLayout = (RelativeLayout) findViewById(R.id.layout1);
		excavatorLayout = (RelativeLayout) findViewById(R.id.layout2);
		goodsLayout = (RelativeLayout) findViewById(R.id.layout3);
		bicycleLayout = (RelativeLayout) findViewById(R.id.layout4);
		arrowLayout = (RelativeLayout) findViewById(R.id.layout5);
		dropWaterLayout = (RelativeLayout) findViewById(R.id.layout6);
		save_tv = (TextView) findViewById(R.id.save_tv);
		backImageView = (ImageView) findViewById(R.id.backImageView);
		titleTextView = (TextView) findViewById(R.id.titleTextView);
	}

	@Override
	public void setListener() {
		truckLayout.setOnClickListener(this);
		carLayout.setOnClickListener(this);
		excavatorLayout.setOnClickListener(this);
		goodsLayout.setOnClickListener(this);
		bicycleLayout.setOnClickListener(this);
		arrowLayout.setOnClickListener(this);
		dropWaterLayout.setOnClickListener(this);
		save_tv.setOnClickListener(this);
		backImageView.setOnClickListener(this);
		// Null or empty myIcon selects the car tile (icon_1). A non-empty value outside icon_1 to
		// icon_7 selects no tile, so the images stay as the layout has them and icon stays
		// "icon_1".
		if (TextUtils.isEmpty(myIcon)) {
			onClick(carLayout);
		} else if (myIcon.equals("icon_2")) {
			onClick(truckLayout);
		} else if (myIcon.equals("icon_1")) {
			onClick(carLayout);
		} else if (myIcon.equals("icon_3")) {
			onClick(excavatorLayout);
		} else if (myIcon.equals("icon_4")) {
			onClick(goodsLayout);
		} else if (myIcon.equals("icon_5")) {
			onClick(bicycleLayout);
		} else if (myIcon.equals("icon_6")) {
			onClick(arrowLayout);
		} else if (myIcon.equals("icon_7")) {
			onClick(dropWaterLayout);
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
		switch (v.getId()) {
		case R.id.layout:
			initStatus();
			// Because initStatus has just cleared isTruckChecked, tapping the truck tile, even
			// when it already shows checked, leaves only truck_iv checked and sets icon to
			// "icon_2"; the other tile cases behave the same way with their own names.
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
			if (isExcavatorChecked) {
				excavator_iv.setImageResource(R.drawable.check_normal);
				isExcavatorChecked = false;
			} else {
				excavator_iv.setImageResource(R.drawable.check_checked);
				isExcavatorChecked = true;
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
			if (isDropWaterChecked) {
				drop_water_iv.setImageResource(R.drawable.check_normal);
				isDropWaterChecked = false;
			} else {
				drop_water_iv.setImageResource(R.drawable.check_checked);
				isDropWaterChecked = true;
				icon = "icon_7";
			}
			break;
		case R.id.save_tv:
			// Returns whatever icon holds at this moment under "param1" with RESULT_OK; the result
			// is set before the finish below so the caller receives it.
			Intent intent = new Intent();
			intent.putExtra(ARG_PARAM1, icon);
			setResult(Activity.RESULT_OK, intent);
			// falls through: saving also closes the screen
		case R.id.backImageView:
			// Reached by save after its result is set, or by back with no result set, in which
			// case the caller gets the default RESULT_CANCELED and no data.
			finish();
			break;
		}
	}

	/**
	 * Resets the images and the selection flags; icon is left unchanged.
	 */
	private void initStatus() {
		// Flags and images are reset together so that each flag matches its image once the call
		// returns.
		isCarChecked = isExcavatorChecked = isBicycleChecked = isTruckChecked = isGoodsChecked = isDropWaterChecked = isArrowChecked = false;
		drop_water_iv.setImageResource(R.drawable.check_normal);
		arrow_iv.setImageResource(R.drawable.check_normal);
		bicycle_iv.setImageResource(R.drawable.check_normal);
		goods_iv.setImageResource(R.drawable.check_normal);
		truck_iv.setImageResource(R.drawable.check_normal);
		excavator_iv.setImageResource(R.drawable.check_normal);
		car_iv.setImageResource(R.drawable.check_normal);
	}
}
