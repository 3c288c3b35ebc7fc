/*
 * Shows three lists of abnormal targets, passed in through the launching intent, as the three
 * pages of a ViewPager, with three text tabs above it that both follow and drive the current page.
 * onCreate looks up the views first, then builds the fragments and the adapter, then wires the
 * click listeners and registers with the default EventBus; initData depends on the views already
 * being found. Tab clicks move the pager, and the page-change listener restyles the tabs, so both
 * paths must keep the same index mapping: 0 is unload, 1 is undervoltage, 2 is lose link. Any
 * TargetEvent posted on the bus closes the screen, and onDestroy unregisters from the bus.
 */
package com.alvenix.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eeye.momo.R;
import com.alvenix.dto.Target;
import com.alvenix.event.TargetEvent;
import com.alvenix.fragment.AbnormalTargetFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AbnormalTargetActivity extends FragmentActivity implements View.OnClickListener{
	private ImageView back_imageview,menuImageView;
	private TextView titleTextView,tv_loselink, tv_undervoltage,tv_unload;
	private ViewPager abnormal_viewpage;
	/**
	 * These are default empty lists, but initData overwrites all three with the intent extras, so
	 * a missing extra leaves the field null rather than empty.
	 */
	List<Target> disassemblyTargets = new ArrayList<Target>();
	List<Target> undervoltageTargets = new ArrayList<Target>();
	List<Target> loseLinkTargets = new ArrayList<Target>();
	FragmentPagerAdapter mAdapter;
	/**
	 * Built once in initData and returned as-is by the adapter; the slot order fixes which list
	 * each page shows.
	 */
	private AbnormalTargetFragment[] mFragments = new AbnormalTargetFragment[3];
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_abnormal_target);
    	// Must run before initData and setListener, because both of them dereference the views it
    	// assigns.
    	findViewById();
       initData();
        setListener();
    }
    public void findViewById(){
    	 back_imageview = (ImageView) findViewById(R.id.backImageView);
         menuImageView=(ImageView) findViewById(R.id.menuImageView);
         // Unlike the other views, the menu icon gets its listener here instead of in setListener.
         menuImageView.setOnClickListener(this);
      	tv_unload = (TextView) findViewById(R.id.tv_unload);
      	titleTextView=(TextView) findViewById(R.id.titleTextView);
    	tv_undervoltage = (TextView) findViewById(R.id.tv_undervoltage);
      	tv_loselink = (TextView) findViewById(R.id.tv_loselink);
      	abnormal_viewpage=(ViewPager) findViewById(R.id.abnormal_viewpager);
    	
    }
    public void setListener(){
    	back_imageview.setOnClickListener(this);
    	tv_unload.setOnClickListener(this);
    	tv_undervoltage.setOnClickListener(this);
    	tv_loselink.setOnClickListener(this);
    	// This registration is paired with the unregister call in onDestroy; from here on, onEvent
    	// can finish the activity.
    	EventBus.getDefault().register(this);
    }
	public void initData(){
		//记录   接收目标
		disassemblyTargets = (List<Target>)getIntent().getSerializableExtra("targetA");
		undervoltageTargets = (List<Target>)getIntent().getSerializableExtra("targetB");
		loseLinkTargets = (List<Target>)getIntent().getSerializableExtra("targetC");
		//  显示标题栏
		back_imageview.setVisibility(View.VISIBLE);
		menuImageView.setVisibility(View.VISIBLE);
		titleTextView.setText(R.string.abnormal_target_title);
		//初始化 ViewPager
		mFragments[0] = AbnormalTargetFragment.newInstance("target", disassemblyTargets);
		mFragments[1] = AbnormalTargetFragment.newInstance("target", undervoltageTargets);
		mFragments[2] = AbnormalTargetFragment.newInstance("target", loseLinkTargets);	
		// FragmentPagerAdapter keeps fragments it has already attached in the fragment manager, so
		// getItem is only asked for a page the first time that page is needed; here it simply
		// hands back the prebuilt array entry.
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
		@Override
			public int getCount() {
				return mFragments.length;
			}

			@Override
			public Fragment getItem(int position) {
				return mFragments[position];
			}
		};	
		abnormal_viewpage.setAdapter(mAdapter);
		// Selecting a page, whether by a swipe or by a tab click's setCurrentItem, highlights that
		// page's tab with the shape drawable and white text. It resets the other two tabs to a
		// white background with the blues text colour.
		abnormal_viewpage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

	        @Override
	        public void onPageScrollStateChanged(int arg0) {}
	        @Override
	        public void onPageScrolled(int arg0, float arg1, int arg2) {}

	        @Override
	        public void onPageSelected(int position) {
	        	// For example, swiping to page 2 fails the first two checks, so only the position
	        	// == 2 block runs.
	        	if (position == 0) {
	                tv_unload.setBackgroundResource(R.drawable.abnormal_target_shape);
	                tv_undervoltage.setBackgroundColor(Color.WHITE);
	                tv_loselink.setBackgroundColor(Color.WHITE);
	                tv_unload.setTextColor(Color.WHITE);
	                tv_undervoltage.setTextColor(getResources().getColor(R.color.blues));
	                tv_loselink.setTextColor(getResources().getColor(R.color.blues));
	            }
	            if (position == 1){
	                tv_undervoltage.setBackgroundResource(R.drawable.abnormal_target_shape);
	                tv_loselink.setBackgroundColor(Color.WHITE);
	                tv_unload.setBackgroundColor(Color.WHITE);
	                tv_unload.setTextColor(getResources().getColor(R.color.blues));
	                tv_undervoltage.setTextColor(Color.WHITE);
	                tv_loselink.setTextColor(getResources().getColor(R.color.blues));
	            }
	            if (position == 2) {
	                tv_unload.setBackgroundColor(Color.WHITE);
	                tv_undervoltage.setBackgroundColor(Color.WHITE);
	                tv_loselink.setBackgroundResource(R.drawable.abnormal_target_shape);
	                tv_unload.setTextColor(getResources().getColor(R.color.blues));
	                tv_undervoltage.setTextColor(getResources().getColor(R.color.blues));
	                tv_loselink.setTextColor(Color.WHITE);
	            } 
	        }
		});
	}
	@Override
	public void onClick(View v) {
		// Tab clicks set the backgrounds at once but leave the text colours to onPageSelected,
		// which the pager calls once setCurrentItem changes the page.
		switch(v.getId()){
			//  返回
			case R.id.backImageView: finish();
			break;
			//  明细记录
			case R.id.menuImageView: 
				Intent intent =new Intent(AbnormalTargetActivity.this,AbnormalTargetItemActivity.class);
				startActivity(intent);
			break;
			case R.id.tv_unload:
				//  离线异常目标
				tv_unload.setBackgroundResource(R.drawable.abnormal_target_shape);
				tv_undervoltage.setBackgroundColor(Color.WHITE);
				tv_loselink.setBackgroundColor(Color.WHITE);
				abnormal_viewpage.setCurrentItem(0);
			break;
			case R.id.tv_undervoltage:
				//  低电压异常目标
				tv_undervoltage.setBackgroundResource(R.drawable.abnormal_target_shape);
				tv_loselink.setBackgroundColor(Color.WHITE);
				tv_unload.setBackgroundColor(Color.WHITE);
				abnormal_viewpage.setCurrentItem(1);
			break;
			case R.id.tv_loselink:
				//  丢包率异常目标
	            tv_unload.setBackgroundColor(Color.WHITE);
	            tv_undervoltage.setBackgroundColor(Color.WHITE);
	            tv_loselink.setBackgroundResource(R.drawable.abnormal_target_shape);
	            abnormal_viewpage.setCurrentItem(2);
			break;
		}
	}
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus calls this for any TargetEvent posted while the activity is registered; the event's
	 * content is ignored.
	 */
	public void onEvent(TargetEvent evt) {
		this.finish();
	}
}
