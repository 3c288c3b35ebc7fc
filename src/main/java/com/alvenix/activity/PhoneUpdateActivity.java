/*
 * Lets a signed-in user move their account to a new phone number in two SMS-verified steps.
 * Tapping the code button beside either number fetches an auth token for that number on a
 * background thread and stores it in oldAuthToken or newAuthToken; for the new number, existUser
 * first checks that it is unregistered. The confirm button validates the form and calls auth for
 * the old number, which on success calls auth for the new one, which on success calls
 * updatePhoneNum with both tokens and the password. A confirmed change clears the "momo_configure"
 * preferences and sends the user back to login.
 */
package com.alvenix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eeye.momo.R;
import com.alvenix.app.BaseActivity;
import com.alvenix.app.Constant;
import com.alvenix.app.Consts;
import com.alvenix.app.MyApplication;
import com.alvenix.dto.ReqAuthResult;
import com.alvenix.dto.TypeResponse;
import com.alvenix.reqauth.Resp;
import com.alvenix.reqauth.SpecialApiClient;
import com.alvenix.utils.CheckUtils;
import com.alvenix.utils.DialogUtils;
import com.alvenix.utils.TimerCounUtil;
import com.umeng.socialize.utils.Log;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 手机号码修改
 *
 */
public class PhoneUpdateActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Receives failure messages (what = 2) from the code-request thread and turns them into toasts
	 * in MyHanle.
	 */
	Handler handle;
	EditText newPhoneEditText;
	EditText newCodeEditText;
	EditText pwdEditText;
	EditText oldCodeEditText;
	EditText oldPhoneEditText;
	/**
	 * Filled by getVerificationCode when the server returns a token for the old number and empty
	 * until then; auth and updatePhoneNum send whatever value it holds when they run.
	 */
	private String oldAuthToken="";
	/**
	 * Counterpart of oldAuthToken for the new number, written only after existUser has confirmed
	 * the number is free and the code request has succeeded.
	 */
	private String newAuthToken="";
	TextView oldCodeTextView;
	TextView newCodeTextView;

	/* (non-Javadoc)
	 * @see com.alvenix.app.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_phone_update);
		super.onCreate(savedInstanceState);
		// Handler() with no Looper argument binds to the calling thread's Looper, here the main
		// thread, so MyHanle can show toasts for messages posted from the worker thread.
		handle=new MyHanle();
	}

	/* (non-Javadoc)
	 * @see com.alvenix.app.BaseActivity#findViewById()
	 */
	@Override
	public void findViewById() {
		ImageView backImageView = (ImageView) findViewById(R.id.backImageView);
		backImageView.setVisibility(View.VISIBLE);
		backImageView.setOnClickListener(this);
		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(R.string.update_phone);

		TextView okTextView = (TextView) findViewById(R.id.okTextView);
		okTextView.setOnClickListener(this);
		oldPhoneEditText = (EditText) findViewById(R.id.oldPhoneEditText);
		oldCodeEditText = (EditText) findViewById(R.id.oldCodeEditText);
		newPhoneEditText = (EditText) findViewById(R.id.newPhoneEditText);
		newCodeEditText = (EditText) findViewById(R.id.newCodeEditText);
		pwdEditText = (EditText) findViewById(R.id.pwdEditText);
		// The typeface is reset to the default before the text is masked with a
		// PasswordTransformationMethod.
		pwdEditText.setTypeface(Typeface.DEFAULT);
		pwdEditText.setTransformationMethod(new PasswordTransformationMethod());
		oldCodeTextView  = (TextView) findViewById(R.id.oldCodeTextView);
		newCodeTextView  = (TextView) findViewById(R.id.newCodeTextView);
	}

	/* (non-Javadoc)
	 * @see com.alvenix.app.BaseActivity#setListener()
	 */
	@Override
	public void setListener() {
		// The old number is checked only for presence and format before a code is requested;
		// unlike the new number, it is not passed through existUser.
		oldCodeTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String phone = oldPhoneEditText.getText().toString().trim();
				if (!TextUtils.isEmpty(phone) && CheckUtils.isMobileNO(phone)) {
					// The countdown (60000 ms total, 1000 ms ticks) starts before the request, so
					// it runs even if getVerificationCode later fails.
					TimerCounUtil timerCounUtil = new TimerCounUtil(PhoneUpdateActivity.this, 60000, 1000,oldCodeTextView,oldPhoneEditText);
					timerCounUtil.start();
					getVerificationCode(phone,"old");
				}else if (TextUtils.isEmpty(phone)) {
					Toast.makeText(PhoneUpdateActivity.this, R.string.login_phone_no_null, Toast.LENGTH_SHORT).show();
				}else if (!CheckUtils.isMobileNO(phone)) {
					Toast.makeText(PhoneUpdateActivity.this, R.string.login_no_phone, Toast.LENGTH_SHORT).show();
				}
			}
		});
		newCodeTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phone = newPhoneEditText.getText().toString().trim();
				if (!TextUtils.isEmpty(phone) && CheckUtils.isMobileNO(phone)) {

					// For the new number, the countdown and the code request wait for existUser's
					// callback, which continues only when the number is not already registered.
					existUser(phone);

				}else if (TextUtils.isEmpty(phone)) {
					Toast.makeText(PhoneUpdateActivity.this, R.string.login_phone_no_null, Toast.LENGTH_SHORT).show();
				}else if (!CheckUtils.isMobileNO(phone)) {
					Toast.makeText(PhoneUpdateActivity.this, R.string.login_no_phone, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}


	/**
	 * Verifies the SMS code of the old number first, then that of the new number,
	 * and finally updates the phone number.
	 */
	private void auth(final String type) {
		// type selects what is sent: "new" uses newAuthToken with the new code field, and any
		// other value uses oldAuthToken with the old code field. For example, auth("old") from
		// onClick posts oldAuthToken plus the old captcha; if that is accepted, the callback calls
		// auth("new"), and if that is accepted too, updatePhoneNum runs.
		RequestParams params=new RequestParams("https://api.example:8081/app/auth");
		params.addHeader("Content-Type","application/json; charset=utf-8");
		if(type.equals("new")){
			params.addBodyParameter("authToken", newAuthToken);
		}else{
			params.addBodyParameter("authToken", oldAuthToken);
		}

		params.addBodyParameter("authMethod", "sms");
		if(type.equals("new")){
			params.addBodyParameter("captcha", newCodeEditText.getText().toString().trim());
		}else{
			params.addBodyParameter("captcha", oldCodeEditText.getText().toString().trim());
		}
		// setAsJsonContent makes xUtils send the body parameters as a JSON object rather than as
		// form fields.
		params.setAsJsonContent(true);

		x.http().post(params, new Callback.CommonCallback<TypeResponse<ReqAuthResult>>() {
			@Override
			public void onSuccess(TypeResponse<ReqAuthResult> result) {
				final int errCode=result.getErrCode();
				Log.d("yD","auth"+errCode);
				// Called with false after each response, the counterpart of the true call in
				// onClick that started the flow.
				DialogUtils.showLoadingDialog(PhoneUpdateActivity.this, 0, 0,false);
				// The chain moves on only when Consts.showHttpToast returns true for the error
				// code; for any other code nothing more is sent and the flow stops at this step.
				if(Consts.showHttpToast(PhoneUpdateActivity.this,errCode)){
					Log.d("yD","auth  success");
					if(type.equals("old")){
						auth("new");
						Log.d("yD","auth  new");
					}else{
						updatePhoneNum();
					}
				}
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// A network failure at either step ends the chain here; the tokens are kept, so
				// pressing confirm again starts over from the old-number step.
				DialogUtils.showLoadingDialog(PhoneUpdateActivity.this, 0, 0, false);
				Consts.showNetErrorMsg(PhoneUpdateActivity.this,ex);
			}
			@Override
			public void onFinished() {
			}
		});

	}


	/* (non-Javadoc)
	 * @see com.alvenix.app.BaseActivity#initData()
	 */
	@Override
	public void initData() {

		oldPhoneEditText.setText(Constant.USER_PHONE);

	}

	/**
	 * Runs on a new Thread because SpecialApiClient.reqAuth2 returns its response directly,
	 * blocking the caller; the token goes into the field chosen by type ("new", or anything else
	 * for the old number).
	 */
	private void getVerificationCode(final String phone, final String type){
		Thread t=new Thread(new Runnable() {
			@Override
			public void run() {

				String reqAuthUrl="https://api.example:8081/app";

				SpecialApiClient client=new SpecialApiClient(reqAuthUrl, 2);
				try {

					Resp<com.alvenix.reqauth.ReqAuthResult> resp=client.reqAuth2(phone,true);

					// A token is accepted only when the response exists, errCode is 0, and both
					// result and its token are non-null; any other outcome, including a null resp,
					// is posted to the handler as what = 2.
					if(resp!=null && resp.errCode==0 && resp.result!=null && resp.result.getAuthToken()!=null) {
						if(type.equals("new")){
							newAuthToken=resp.result.getAuthToken();
						}else{
							oldAuthToken=resp.result.getAuthToken();
						}
						Log.v("MainActivity", resp.toString());
						Log.v("MainActivity", resp.toString());
					}else {
						PhoneUpdateActivity.this.handle.obtainMessage(2, resp).sendToTarget();

					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.v("MainActivity", e.toString());
				}
			}
		});
		t.start();

	}

	private void existUser(final String phone) {
		// Asks the server whether the new number is already registered; appId goes in as a
		// parameter, and phoneNum is read again from the field, untrimmed, rather than taken from
		// the phone argument.
		RequestParams params=new RequestParams("https://api.example:8081/app/existUser?");
		params.addHeader("Content-Type","application/json; charset=utf-8");
		params.addParameter("appId",2);
		params.addBodyParameter("phoneNum",newPhoneEditText.getText().toString());
		params.setAsJsonContent(true);
		x.http().get(params, new Callback.CommonCallback<TypeResponse<ReqAuthResult>>() {
			@Override
			public void onSuccess(TypeResponse<ReqAuthResult> result) {
				boolean ok = Consts.showHttpToast(PhoneUpdateActivity.this, result.getErrCode());
				if(ok){
					// Only an unregistered number gets a countdown and a code request; an already
					// registered number shows a toast and no code is sent.
					if (!result.getResult().isExists()) {
						TimerCounUtil timerCounUtil = new TimerCounUtil(PhoneUpdateActivity.this, 60000, 1000,newCodeTextView,newPhoneEditText);
						timerCounUtil.start();
						getVerificationCode(phone,"new");
					}else {
						Toast.makeText(PhoneUpdateActivity.this,getString(R.string.already_registed), Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Consts.showNetErrorMsg(PhoneUpdateActivity.this,ex);
			}
			@Override
			public void onFinished() {
			}
		});
	}

	private void updatePhoneNum() {
		RequestParams params=new RequestParams("https://api.example:8081/app/updatePhoneNum");
		params.addHeader("Content-Type","application/json; charset=utf-8");
		// loginToken and newPhoneNum are added with addBodyParameter, while the two auth tokens
		// checked by auth and the password are added with addParameter.
		params.addBodyParameter("loginToken", Constant.LOGIN_TOKEN);
		params.addBodyParameter("newPhoneNum",newPhoneEditText.getText().toString().trim());
		params.addParameter("oldAuthToken",oldAuthToken);
		params.addParameter("newAuthToken",newAuthToken);
		params.addParameter("password",pwdEditText.getText().toString().trim());
		params.setAsJsonContent(true);
		x.http().post(params, new Callback.CommonCallback<TypeResponse<String>>() {
			@Override
			public void onSuccess(TypeResponse<String> result) {
				DialogUtils.showLoadingDialog(PhoneUpdateActivity.this, 0, 0, false);
				Log.d("yD", "update phone code:" + result.getErrCode());
				// After a confirmed change the code shows a toast, calls finishActivity on
				// MyApplication, clears every key in "momo_configure", resets the cached phone and
				// opens LoginActivity.
				if(Consts.showHttpToast(PhoneUpdateActivity.this,result.getErrCode())){
					Toast.makeText(getApplicationContext(), getString(R.string.modify_success), Toast.LENGTH_SHORT).show();
					MyApplication myApplication = (MyApplication)getApplication();
					myApplication.finishActivity();
					SharedPreferences sharedPreferences = getSharedPreferences("momo_configure", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					// commit writes synchronously, so the stored data is already cleared when
					// LoginActivity is started below.
					editor.clear().commit();
					Constant.USER_PHONE="";
					startActivity(new Intent(getApplicationContext(), LoginActivity.class));

				}
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Consts.showNetErrorMsg(PhoneUpdateActivity.this,ex);
			}
			@Override
			public void onFinished() {
			}
		});
	}


	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backImageView:
				finish();
				break;
			case R.id.okTextView:

				// Connectivity is checked before validation; when offline, only the network error
				// toast appears and save is not called.
				if (CheckUtils.inConnect(getApplicationContext())) {
					if (save()) {
						DialogUtils.showLoadingDialog(PhoneUpdateActivity.this,getResources().getColor(R.color.green),getResources().getColor(R.color.green),true);
						// Starts the chain with the old number; auth carries it on to the new
						// number and then to updatePhoneNum.
						auth("old");

					}
				} else {
					Toast.makeText(PhoneUpdateActivity.this, getString(R.string.net_error),
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Checks the form in a fixed order and stops at the first failure with a toast: old code, new
	 * phone present, new phone format, new code, password. For example, a filled form with a blank
	 * password returns false after the password toast. The old phone and the auth tokens are not
	 * checked here.
	 */
	private boolean save(){
		if (TextUtils.isEmpty(oldCodeEditText.getText().toString().trim())) {
			Toast.makeText(PhoneUpdateActivity.this,R.string.register_code_null,Toast.LENGTH_SHORT).show();
			return false;
		}
		String phone = newPhoneEditText.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(PhoneUpdateActivity.this,R.string.login_phone_no_null,Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!CheckUtils.isMobileNO(phone)) {
			Toast.makeText(PhoneUpdateActivity.this,R.string.login_no_phone,Toast.LENGTH_SHORT).show();
			return false;
		}
		if (TextUtils.isEmpty(newCodeEditText.getText().toString().trim())) {
			Toast.makeText(PhoneUpdateActivity.this,R.string.register_code_null,Toast.LENGTH_SHORT).show();
			return false;
		}
		if (TextUtils.isEmpty(pwdEditText.getText().toString().trim())) {
			Toast.makeText(PhoneUpdateActivity.this,R.string.register_pwd_null,Toast.LENGTH_SHORT).show();
			return false;

		}
		return true;
	}
	class MyHanle extends  Handler{
		public  MyHanle(){}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only what = 2 (code request failed) is handled. resp is the object
			// getVerificationCode posted and can be null, so the server errCode appears in the
			// retry toast only when a response exists. Any exception from the cast or the toast is
			// caught and ignored.
			switch(msg.what){

				case 2:
					try {
						@SuppressWarnings("unchecked")
						Resp<com.alvenix.reqauth.ReqAuthResult> resp  = (Resp<com.alvenix.reqauth.ReqAuthResult>)msg.obj;
						if(resp !=null)
							Toast.makeText(PhoneUpdateActivity.this,resp.errCode+"    发送失败，请稍后重试",Toast.LENGTH_LONG).show();
						else Toast.makeText(PhoneUpdateActivity.this,"发送失败，请稍后重试",Toast.LENGTH_LONG).show();
					}catch(Exception e){

					}
					break;

			}

		}



	}


}
