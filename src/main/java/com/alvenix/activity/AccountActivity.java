/*
 * Shows the signed-in user's nickname, phone and email, links to the phone-change screen, and
 * handles logout. getUserInfo first fills the fields from the JSON cached in the momo_configure
 * preferences. When a login token exists, it then fetches fresh JSON from the server and redraws
 * the fields if the error code is accepted. Logout sends the token to the server, clears the
 * token, phone and saved password, and opens the login screen.
 */
package com.alvenix.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eeye.momo.R;
import com.alvenix.app.BaseActivity;
import com.alvenix.app.Constant;
import com.alvenix.app.Consts;
import com.alvenix.app.MyApplication;
import com.alvenix.utils.L;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 用户界面
 */

public class AccountActivity extends BaseActivity implements View.OnClickListener
{
	TextView nikeTextView;
	TextView phoneTextView;
	TextView emailTextView;
	Button exitButton;
	private TextView login_btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_account);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void findViewById() {
		// The listeners for back, logout and the phone row are attached here, so setListener has
		// nothing left to do.
		ImageView backImageView = (ImageView) findViewById(R.id.backImageView);
		backImageView.setVisibility(View.VISIBLE);
		backImageView.setOnClickListener(this);
		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(R.string.persion_info);
		nikeTextView = (TextView) findViewById(R.id.nikeTextView);
		phoneTextView = (TextView) findViewById(R.id.phoneTextView);
		emailTextView = (TextView) findViewById(R.id.emailTextView);		
		LinearLayout phoneLayout = (LinearLayout) findViewById(R.id.phoneLayout);
		login_btn = (TextView) findViewById(R.id.login_btn);
		
		phoneLayout.setOnClickListener(this);
		login_btn.setOnClickListener(this);
	}

	@Override
	public void setListener() {

	}

	@Override
	public void initData() {
		getUserInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImageView:
			finish();
			break;
		case R.id.login_btn:
			logOut();
			break;
		case R.id.phoneLayout:
			startActivity(new Intent(this, com.alvenix.activity.PhoneUpdateActivity.class));
			break;
		}
	}

	public void getUserInfo() {
		//先使用缓存的数据
		SharedPreferences mySharedPreferences = getSharedPreferences(
				"momo_configure", Activity.MODE_PRIVATE);
		// Cached data is shown at once; when nothing is cached, the default string fails to parse
		// in showUserInfo and the fields keep what they held until the network reply arrives.
		String account = mySharedPreferences.getString(Constant.USER_INFO, ""); 
		showUserInfo(account);
		
		//去网络查询
		if (!Constant.LOGIN_TOKEN.equals("")) {
			RequestParams params = new RequestParams("https://api.example:8081/app/qryUserInfo?");
	        params.addHeader("Content-Type","application/json; charset=utf-8");
	        params.addParameter("loginToken", Constant.LOGIN_TOKEN);
	        params.setAsJsonContent(true);
	        x.http().get(params, new Callback.CommonCallback<String>() {

				@Override
				public void onCancelled(Callback.CancelledException arg0) {}
				
				@Override
				public void onError(Throwable throwable, boolean arg1) {
					Consts.showNetErrorMsg(AccountActivity.this, throwable);
				}
				
				@Override
				public void onFinished() {}
				
				@Override
				public void onSuccess(String result) {
					try {
						L.d(result);
						JSONObject userJSON = new JSONObject(result);
						// The UI is updated only when Consts.showHttpToast returns true for
						// errCode; the result string must carry the same userInfo object that
						// showUserInfo expects from the cache.
						boolean isOk = Consts.showHttpToast(AccountActivity.this, userJSON.getInt("errCode"));
						if (isOk) {
							showUserInfo(userJSON.getString("result"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A reply that is not JSON, or that lacks errCode or result, lands here
						// and leaves the displayed data unchanged.
						Toast.makeText(AccountActivity.this, R.string.error_result, Toast.LENGTH_SHORT).show();
					}					
				}
			});
		}
	}

	/**
	 * 设置用户界面(退出)
	 */

	public void logOut() {
		// Must run before LOGIN_TOKEN is cleared, because it checks the current token and sends
		// it.
		updateLoginOut();
		Constant.LOGIN_TOKEN = "";
		Constant.USER_PHONE = "";
		MyApplication app = (MyApplication) getApplication();
		app.finishActivity();
		//清空保存的登录（不再自动登录）
		SharedPreferences mySharedPreferences = getSharedPreferences(
				"momo_configure", Activity.MODE_PRIVATE);
		// Only the saved password is blanked, which the comment above ties to stopping auto-login;
		// commit writes synchronously before the login screen starts.
		mySharedPreferences.edit().putString(Constant.PASSWORD, "").commit();
		Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
		startActivity(intent);
	}
	/**
	 * 更新登陆状态 下线
	 */
	private void updateLoginOut(){
		if (!Constant.LOGIN_TOKEN.equals("")) {
		RequestParams params = new RequestParams("https://api.example:8081/app/logout");
        params.addHeader("Content-Type","application/json; charset=utf-8");
        params.addParameter("loginToken", Constant.LOGIN_TOKEN);
        params.setAsJsonContent(true);
        // Every callback is empty, so logOut carries on locally whatever the server answers.
        x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException arg0) {}
			
			@Override
			public void onError(Throwable throwable, boolean arg1) {
			}
			
			@Override
			public void onFinished() {}
			
			@Override
			public void onSuccess(String result) {
				
			}
		});
	}
	}

	//  设置用户名 电话号码 邮箱
	private void showUserInfo(String result){
		// Expects an object with a userInfo member holding nickName, phoneNum and email; any
		// missing key or bad JSON throws, and the exception is caught here. Because the nickname
		// and phone are set before email is read, a missing email still leaves those two updated.
		try {
			JSONObject infoJSON = new JSONObject(result);
			JSONObject info = infoJSON.getJSONObject("userInfo");
			String nickName = info.getString("nickName");
			String phoneNum = info.getString("phoneNum");
			
			nikeTextView.setText(nickName);
			phoneTextView.setText(phoneNum);
			
			String email = info.getString("email");
			if (TextUtils.isEmpty(email)) {
				emailTextView.setText("");
			}else {
				emailTextView.setText(email);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
