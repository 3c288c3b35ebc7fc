/*
 * Shows the app's version name and two links that open PrivacyPolicyActivity, with the param1
 * extra telling it whether to show the service agreement or the privacy policy. The view lookup,
 * the listeners and the title come through the BaseActivity override methods. The version label is
 * looked up and filled directly in onCreate.
 */
package com.alvenix.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eeye.momo.R;
import com.alvenix.app.BaseActivity;
import com.alvenix.utils.L;

public class AboutMoMoActivity extends BaseActivity {
	private TextView versionTV;
	
	private ImageView backImageView;
	private TextView titleTextView;
	private TextView tv_serviceAgreement;
	private TextView tv_privacyPolicy;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The layout is inflated before the base onCreate runs, so the lookups in findViewById can
		// find their views if the base class invokes them there.
		setContentView(R.layout.activity_about_mo_mo);
		super.onCreate(savedInstanceState);
		
		versionTV= (TextView) findViewById(R.id.version_textview);
		setVersion();
	}

	@Override
	public void findViewById() {
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		backImageView = (ImageView) findViewById(R.id.backImageView);
		backImageView.setVisibility(View.VISIBLE);
		
		tv_serviceAgreement = (TextView) findViewById(R.id.registr_server_tv);
		tv_privacyPolicy = (TextView) findViewById(R.id.registr_privacy_tv);
	}

	@Override
	public void setListener() {
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_serviceAgreement.setOnClickListener(new View.OnClickListener() {
			//  用户服务协议
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), PrivacyPolicyActivity.class);
				intent.putExtra("param1", "service");
				startActivity(intent);
			}
		});
		tv_privacyPolicy.setOnClickListener(new View.OnClickListener() {
			//  隐私权政策
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), PrivacyPolicyActivity.class);
				intent.putExtra("param1", "privacy");
				startActivity(intent);
			}
		});
	}

	@Override
	public void initData() {
		titleTextView.setText(getString(R.string.more_about));

	}
	/**
	 * Reads the versionName of this app's own package and shows it with a V prefix. If the package
	 * lookup throws NameNotFoundException, the label keeps its layout text.
	 */
	private void setVersion() {
		PackageManager pm= getPackageManager();
		try {
			PackageInfo pi =pm.getPackageInfo(getPackageName(), 0);
			String version=pi.versionName;
			L.d("version = "+ version);
			versionTV.setText("V"+version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
