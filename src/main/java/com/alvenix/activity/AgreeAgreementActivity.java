/*
 * Shows the user agreement by loading the address in Constant.USER_ARGEEMENT into a WebView with
 * JavaScript enabled, under a title bar whose back icon acts like the system back key.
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
import com.umeng.socialize.utils.Log;

public class AgreeAgreementActivity extends Activity {
    private static final String TAG = "AgreeAgreementActivity";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private WebView agree_web;
    private ImageView backImageView;
    private TextView titleTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Log is the one imported from the Umeng social library; tagged with the class name, it
        // marks the creation and destruction of the screen.
        Log.d(TAG, "onCreate");
        setContentView(R.layout.activity_agree_agreement);
        // The views are looked up before setListener and initData, because both of them use those
        // views.
        findViewById();
        setListener();
        initData();
    }

    public void findViewById() {
        agree_web = (WebView) findViewById(R.id.agree_web);
        backImageView = (ImageView) findViewById(R.id.backImageView);
        titleTextView = (TextView) findViewById(R.id.titleTextView);
    }

    public void setListener() {
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses onBackPressed rather than finish, so the default back handling applies.
                onBackPressed();
            }
        });
    }

    public void initData() {
        backImageView.setVisibility(View.VISIBLE);
        titleTextView.setText(getString(R.string.agreement));
        agree_web.getSettings().setJavaScriptEnabled(true);
        agree_web.loadUrl(Constant.USER_ARGEEMENT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }
}
