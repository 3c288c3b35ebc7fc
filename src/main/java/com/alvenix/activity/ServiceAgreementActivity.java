/*
 * Shows the service agreement layout and adds no behaviour of its own.
 */
package com.alvenix.activity;

import android.app.Activity;
import android.os.Bundle;

import com.eeye.momo.R;

public class ServiceAgreementActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_service_agreement);
		super.onCreate(savedInstanceState);
	}
}
