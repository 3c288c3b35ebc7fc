/*
 * Shows a bare detail screen that only sets the shared abnormal-target title and shows a back icon
 * that closes it.
 */
package com.alvenix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eeye.momo.R;

public class AbnormalTargetItemActivity extends Activity {
	private ImageView back_imageview;
	private TextView titleTextView;  
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_abnormal_target_item);
    	// findViewById must come first, because initData and setListener both use the two views it
    	// looks up.
    	findViewById();
        initData();
        setListener();
    }
    public void findViewById(){
    	back_imageview = (ImageView) findViewById(R.id.backImageView);
    	titleTextView=(TextView) findViewById(R.id.titleTextView);
    }
    public void initData(){
    	back_imageview.setVisibility(View.VISIBLE);
    	titleTextView.setText(R.string.abnormal_target_title);
    }
    public void setListener(){
    	// Back simply finishes the screen; no result is returned to the list screen.
    	back_imageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
    	});
    }
}
