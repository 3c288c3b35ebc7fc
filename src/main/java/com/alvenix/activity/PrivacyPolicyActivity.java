/*
 * Shows either the service agreement from Constant.USER_ARGEEMENT or the privacy policy bundled in
 * the app's assets in a WebView, choosing the first page from the "param1" intent extra. Two text
 * buttons reload the view with either document, and the back icon finishes the activity.
 */
package com.alvenix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.eeye.momo.R;
import com.alvenix.app.Constant;

public class PrivacyPolicyActivity extends Activity {

	/**
	 * Intent extra key whose value picks the page loaded first.
	 */
	private static final String ARG_PARAM1 = "param1";
	private String mParam1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	setContentView(R.layout.activity_privacy_policy);
	final WebView webView = (WebView) findViewById(R.id.web_privacy);
	final TextView titleTextView=(TextView)findViewById(R.id.titleTextView);
	titleTextView.setText(getString(R.string.registr_server_and_privacy));
	if (getIntent() != null) {
	    mParam1 = getIntent().getStringExtra(ARG_PARAM1);
	}
	// Only the exact value "privacy" opens the bundled policy first; "service", any other value or
	// a missing extra opens the agreement.
	if (mParam1!=null&&mParam1.equals("service")){
	    webView.loadUrl(Constant.USER_ARGEEMENT);
	}else if(mParam1!=null&&mParam1.equals("privacy")){
	    webView.loadUrl("file:///android_asset/privacypolicy.html");
	}else{
	    webView.loadUrl(Constant.USER_ARGEEMENT);
	}

	TextView tv_service=(TextView)findViewById(R.id.tv_service);
	TextView tv_privacy=(TextView)findViewById(R.id.tv_privacy);

	tv_service.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		webView.loadUrl(Constant.USER_ARGEEMENT);
	    }
	});

	tv_privacy.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		webView.loadUrl("file:///android_asset/privacypolicy.html");
	    }
	});

	ImageView backImageView = (ImageView) findViewById(R.id.backImageView);
	backImageView.setVisibility(View.VISIBLE);
	backImageView.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		finish();
	    }
	});

	super.onCreate(savedInstanceState);
    }

}
