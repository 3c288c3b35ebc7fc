/*
 * Drives a phone-number account flow in four modes taken from the launching intent: "regist",
 * "findPassword", "modifyPassword" and "setPassword". In the first three, the code text triggers
 * existUser, which on the expected registration state starts a 60-second timer and requests an SMS
 * code on a worker thread that stores authToken. The OK button validates input, requires
 * authToken, and posts auth, whose result reaches MyHanle. MyHanle then opens
 * RegistChildrenActivity or relaunches this activity in "setPassword" mode. In that mode the two
 * fields hold a new password and its confirmation; updatePassword, login if needed and a CloseData
 * event finish the chain.
 */
package com.alvenix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eeye.momo.R;
import com.alvenix.app.Constant;
import com.alvenix.app.Consts;
import com.alvenix.dto.ReqAuthResult;
import com.alvenix.dto.TypeResponse;
import com.alvenix.event.CloseData;
import com.alvenix.reqauth.Resp;
import com.alvenix.reqauth.SpecialApiClient;
import com.alvenix.utils.CheckUtils;
import com.alvenix.utils.DialogUtils;
import com.alvenix.utils.L;
import com.alvenix.utils.TimerCounUtil;
import com.umeng.socialize.utils.Log;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 修改密码ui（注册界面ui）
 */
public class ModifyPasswordAcitivity extends Activity {

	/**
	 * Intent key for the mode string; initData and the click handlers call equals on it, so the
	 * launching intent must supply it or those calls throw.
	 */
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	/**
	 * Carries the phone number into "setPassword" mode, where gotoMainActivity uses it as the
	 * login id.
	 */
	public static final String ARG_PARAM3 = "param3";
	private String mMode;// 注册、忘记密码、修改密码或设置密码
	private String mParam2;// 设置密码时的验证令牌
	/**
	 * Holds the phone number in the first three modes and the new password in "setPassword" mode.
	 */
	private EditText password_phone_edit;
	/**
	 * Holds the SMS code in the first three modes and the password confirmation in "setPassword"
	 * mode.
	 */
	private EditText verification_code_edit;
	private TextView titleTextView;
	private ImageView backImageView;
	private TextView ok_btn;
	private CheckBox agree_rb;
	private TextView verification_code_txt,registr_agree_tv;
	// 定时器管理类
	TimerCounUtil timerCounUtil;
	/**
	 * Made visible only in "regist" mode.
	 */
	private LinearLayout layout;
	/**
	 * Created in initData on the UI thread, so messages sent from the worker thread or network
	 * callbacks are handled on the UI thread.
	 */
	MyHanle handle;
	/**
	 * Stays empty until the worker thread in getVerificationCode stores the token returned with
	 * the SMS request; the OK button refuses to call auth while it is empty.
	 */
	private String authToken = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 注册事件
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_modify_passworrd);
		// In "setPassword" mode the second extra is the auth token passed by MyHanle case 0.
		if (getIntent() != null) {
			mMode = getIntent().getStringExtra(ARG_PARAM1);
			mParam2 = getIntent().getStringExtra(ARG_PARAM2);
		}
		// Views must be bound before listeners and initData dereference them, and initData must
		// create handle before any request can post to it.
		findViewById();
		setListener();
		initData();
	}

	public void findViewById() {
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		backImageView = (ImageView) findViewById(R.id.backImageView);
		password_phone_edit = (EditText) findViewById(R.id.password_phone_edit);
		verification_code_edit = (EditText) findViewById(R.id.verification_code_edit);
		ok_btn = (TextView) findViewById(R.id.ok_btn);
		agree_rb = (CheckBox) findViewById(R.id.agree_rb);
		verification_code_txt = (TextView) findViewById(R.id.verification_code_txt);
		registr_agree_tv=(TextView)findViewById(R.id.registr_agree_tv);
		layout = (LinearLayout) findViewById(R.id.layout);
	}

	public void setListener() {
		ok_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every branch of the OK button first checks connectivity; offline it only shows
				// the network error toast.
				if (CheckUtils.inConnect(getBaseContext())) {
					if (registModifyPassswordVerification()) {
						// The three code-based modes verify the SMS code via auth; every other
						// mode, in practice "setPassword", updates the password directly.
						if (mMode.equals("findPassword")
								|| mMode.equals("modifyPassword")
								|| mMode.equals("regist")) {

							// Validation can pass before any code was requested, so an empty token
							// means no SMS was sent yet.
							if (TextUtils.isEmpty(authToken)) {
								Toast.makeText(ModifyPasswordAcitivity.this,
										R.string.pls_get_yzm, Toast.LENGTH_SHORT)
										.show();
								return;
							}
							DialogUtils.showLoadingDialog(ModifyPasswordAcitivity.this,getResources().getColor(R.color.green),getResources().getColor(R.color.green), true);

							auth();
						} else {
							// The dialog shown here is ended with a false flag in the setPassword
							// callbacks or in onDestroy.
							DialogUtils.showLoadingDialog(ModifyPasswordAcitivity.this,getResources().getColor(R.color.green),getResources().getColor(R.color.green), true);
							setPassword();
						}
					}
				} else {
					Toast.makeText(ModifyPasswordAcitivity.this,
							getString(R.string.net_error), Toast.LENGTH_SHORT)
							.show();
				}
			}

		});
		verification_code_txt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CheckUtils.inConnect(getBaseContext())) {
					// Only a non-empty phone accepted by CheckUtils.isMobileNO proceeds to
					// existUser; otherwise the toast tells empty apart from malformed.
					if (!password_phone_edit.getText().toString().equals("")
							&& CheckUtils.isMobileNO(password_phone_edit
									.getText().toString())) {
						existUser();
					} else {
						if (password_phone_edit.getText().toString().equals("")) {
							Toast.makeText(
									ModifyPasswordAcitivity.this,
									getString(R.string.login_phone_no_null),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ModifyPasswordAcitivity.this,
									getString(R.string.login_no_phone),
									Toast.LENGTH_SHORT).show();
						}

					}
				} else {
					Toast.makeText(ModifyPasswordAcitivity.this,
							getString(R.string.net_error), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		backImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		
		registr_agree_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ModifyPasswordAcitivity.this,AgreeAgreementActivity.class);
				startActivity(intent);
			}
		});
		
	}

	// 验证手机是否存在
	private void existUser() {
		// Asks the server whether the typed phone number already has an account.
		RequestParams params = new RequestParams("https://api.example:8081/app/existUser?");
		params.addHeader("Content-Type", "application/json; charset=utf-8");
		params.addParameter("appId", 2);
		params.addBodyParameter("phoneNum", password_phone_edit.getText()
				.toString());
		params.setAsJsonContent(true);
		x.http().get(params,
				new Callback.CommonCallback<TypeResponse<ReqAuthResult>>() {

					@Override
					public void onCancelled(
							org.xutils.common.Callback.CancelledException arg0) {

					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						Consts.showNetErrorMsg(ModifyPasswordAcitivity.this,
								ex);
					}

					@Override
					public void onFinished() {

					}

					@Override
					public void onSuccess(TypeResponse<ReqAuthResult> response) {
						boolean ok = Consts.showHttpToast(
								ModifyPasswordAcitivity.this, response.getErrCode());
						// showHttpToast reports non-success codes itself, so only a success
						// continues.
						if (ok) {
							L.d(response.getResult().toString());
							// Registration needs an unused number, while the password modes need
							// an existing one; each mismatch only shows a toast and sends no code.
							if (mMode.equals("regist")) {
								if (!response.getResult().isExists()) {// 没有注册
									startTimerAndGetVerification();
								} else {
									Toast.makeText(
											ModifyPasswordAcitivity.this,
											getString(R.string.already_registed),
											Toast.LENGTH_SHORT).show();
								}
							} else {
								if (response.getResult().isExists()) {
									startTimerAndGetVerification();
								} else {
									Toast.makeText(
											ModifyPasswordAcitivity.this,
											getString(R.string.no_registed),
											Toast.LENGTH_SHORT).show();
								}
							}

						}
					}
				});
	}

	// 验证成功后，开启定时器
	private void startTimerAndGetVerification() {
		// Passes a 60 000 ms span with 1 000 ms ticks plus the code text and phone field, then
		// immediately requests the SMS.
		timerCounUtil = new TimerCounUtil(ModifyPasswordAcitivity.this,
				60 * 1000, 1000, verification_code_txt, password_phone_edit);
		timerCounUtil.start();
		// 发送验证短信接口
		getVerificationCode();
	}

	// 设置密码
	private void setPassword() {
		// Runs in "setPassword" mode after validation confirmed both fields match and have at
		// least six characters.
		RequestParams params = new RequestParams("https://api.example:8081/app/updatePassword");
		params.addHeader("Content-Type", "application/json; charset=utf-8");
		params.addBodyParameter("newPassword", password_phone_edit.getText()
				.toString());
		// Same token MyHanle case 0 put under ARG_PARAM2 after a successful auth.
		params.addBodyParameter("authToken", getIntent()
				.getStringExtra(ARG_PARAM2));
		params.setAsJsonContent(true);
		x.http().post(params,
				new Callback.CommonCallback<TypeResponse<ReqAuthResult>>() {

					@Override
					public void onCancelled(
							org.xutils.common.Callback.CancelledException arg0) {

					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						DialogUtils.showLoadingDialog(ModifyPasswordAcitivity.this,0, 0, false);
						Consts.showNetErrorMsg(ModifyPasswordAcitivity.this,
								ex);
					}

					@Override
					public void onFinished() {

					}

					@Override
					public void onSuccess(TypeResponse<ReqAuthResult> response) {

						boolean ok = Consts.showHttpToast(
								ModifyPasswordAcitivity.this, response.getErrCode());
						// The loading dialog is ended on success and error alike before the result
						// is inspected.
						DialogUtils.showLoadingDialog(ModifyPasswordAcitivity.this,0, 0, false);
						if (ok) {
							SharedPreferences shares = getSharedPreferences(
									"momo_configure", Context.MODE_PRIVATE);
							Editor editor = shares.edit();
							// Writes the current LOGIN_TOKEN value under the PASSWORD key;
							// gotoMainActivity may then overwrite it after logging in.
							editor.putString(Constant.PASSWORD,
									Constant.LOGIN_TOKEN)
									.commit();
							Toast.makeText(
									ModifyPasswordAcitivity.this,
									getString(R.string.register_pwd_set_success),
									Toast.LENGTH_SHORT).show();
							gotoMainActivity();
						}
					}
				});
	}

	// 跳转主界面
	private void gotoMainActivity() {
		L.d("gotoMainActivity");
		// An empty token means there is no session yet, so the account logs in with the phone from
		// ARG_PARAM3 and the password just set.
		if (TextUtils.isEmpty(Constant.LOGIN_TOKEN)) {
			L.d("重新登录");
			// 账号登录
			RequestParams params = new RequestParams("https://api.example:8081/app/login");
			params.addHeader("Content-Type", "application/json; charset=utf-8");
			params.addBodyParameter("id", getIntent().getStringExtra(ARG_PARAM3));

			params.addBodyParameter("idType", "phoneNum");
			params.addBodyParameter("password", password_phone_edit.getText()
					.toString());
			params.addBodyParameter("devType", "android");
			// The stored device token defaults to an empty string when none was saved.
			params.addBodyParameter("devToken", getSharedPreferences("momo_configure", MODE_PRIVATE).getString(Constant.device_token, ""));
			params.setAsJsonContent(true);

			x.http().post(params, new Callback.CommonCallback<String>() {
				@Override
				public void onSuccess(String loginMsg) {
					try {
						System.out.println(loginMsg);

						JSONObject jsonObject = new JSONObject(loginMsg);
						// The raw JSON is parsed by hand here; a missing errCode or result field
						// throws and is caught below, so no navigation happens.
						int code = jsonObject.getInt("errCode");

						boolean ok = Consts.showLoginHttpToast(
								ModifyPasswordAcitivity.this, code);
						if (ok) {
							Constant.LOGIN_TOKEN = jsonObject.getJSONObject(
									"result").getString("loginToken");
							Constant.USER_PHONE = getIntent()
									.getStringExtra(ARG_PARAM3);
							L.d("Constant.LOGIN_TOKEN received");
							L.d("Constant.USER_PHONE = " + Constant.USER_PHONE);
							SharedPreferences shares = getSharedPreferences(
									"momo_configure", Context.MODE_PRIVATE);
							// Saves the phone and the new login token so later launches can reuse
							// the session.
							shares.edit().putString(Constant.ACCOUNT,Constant.USER_PHONE)
									.putString(Constant.PASSWORD,
											Constant.LOGIN_TOKEN)
									.putString(Constant.LOGIN_TOKEN_NAME,
											Constant.LOGIN_TOKEN).commit();
							 Intent intent = new Intent(getApplicationContext(),MainActivity.class);        		 
		                	 startActivity(intent);
							// Every instance registered with EventBus finishes on this event,
							// closing this screen and the ones stacked before it in the flow.
							EventBus.getDefault().post(new CloseData());
							
						
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(Throwable arg0, boolean arg1) {
					System.out.println("onError");
				}

				@Override
				public void onCancelled(Callback.CancelledException arg0) {
					System.out.println("onCancelled");
				}

				@Override
				public void onFinished() {
					System.out.println("onFinished");
				}
			});

		} else {
			// With a session already present, only this instance is finished after MainActivity
			// starts.
			L.d("直接进主界面");
			 Intent intent = new Intent(getApplicationContext(),MainActivity.class);        		 
        	 startActivity(intent);
			finish();
		}
	}

	/**
	 * Checks the SMS code against the token from getVerificationCode; the result is handed to
	 * MyHanle instead of navigating here.
	 */
	private void auth() {
		RequestParams params = new RequestParams("https://api.example:8081/app/auth");
		params.addHeader("Content-Type", "application/json; charset=utf-8");
		params.addBodyParameter("authToken", authToken);
		params.addBodyParameter("authMethod", "sms");
		params.addBodyParameter("captcha", verification_code_edit.getText()
				.toString());
		params.setAsJsonContent(true);

		x.http().post(params,
				new Callback.CommonCallback<TypeResponse<ReqAuthResult>>() {

					@Override
					public void onCancelled(
							org.xutils.common.Callback.CancelledException arg0) {

					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						DialogUtils.showLoadingDialog(ModifyPasswordAcitivity.this,0, 0, false);
						Consts.showNetErrorMsg(ModifyPasswordAcitivity.this,
								ex);
					}

					@Override
					public void onFinished() {

					}

					@Override
					public void onSuccess(TypeResponse<ReqAuthResult> response) {

						DialogUtils.showLoadingDialog(ModifyPasswordAcitivity.this,0, 0, false);
						// Success is judged by errCode 0 directly; any other code is reported as a
						// wrong verification code.
						if (response.getErrCode() == 0) {
							// Password modes go to message 0, "regist" to message 1.
							if (mMode.equals("findPassword") ||mMode.equals("modifyPassword")) {
								Message message = Message.obtain();
								message.what = 0;
								message.obj = response.getResult();
								handle.sendMessage(message);
							} else {
								Message message = Message.obtain();
								message.what = 1;
								message.obj = response.getResult();
								handle.sendMessage(message);
							}

						} else {
							Toast.makeText(ModifyPasswordAcitivity.this,
									R.string.register_code_error,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 取消事件
		EventBus.getDefault().unregister(this);
		// Passes false, as the response callbacks do, so a loading dialog still shown from the OK
		// button is ended with the activity.
		DialogUtils.showLoadingDialog(this,getResources().getColor(R.color.green),getResources().getColor(R.color.green), false);
	}

	/**
	 * Found by greenrobot EventBus through its onEvent naming convention once register(this) has
	 * run in onCreate.
	 */
	public void onEvent(CloseData closeData) {
		finish();
	}

	// 获取验证码
	private void getVerificationCode() {
		
		// The SMS request runs on a plain thread because SpecialApiClient is called synchronously
		// here.
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				String reqAuthUrl = "https://api.example:8081/app";
				SpecialApiClient client = new SpecialApiClient(reqAuthUrl, 2);
				try {
					// The phone text is read from the worker thread at the moment the request is
					// built.
					Resp<com.alvenix.reqauth.ReqAuthResult> resp = client
							.reqAuth2(password_phone_edit.getText().toString(),
									true);
					// A token is stored only when the response, its result and its token are all
					// present with errCode 0.
					if (resp != null && resp.errCode == 0 && resp.result != null
							&& resp.result.getAuthToken() != null) {
						// Written on the worker thread and read later on the UI thread by the OK
						// button and MyHanle.
						authToken = resp.result.getAuthToken();
						Log.v("MainActivity", resp.toString());
						Log.v("MainActivity", resp.toString());
					} else {
						// 发送失败，交给界面提示
						handle.obtainMessage(2,resp).sendToTarget();						
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.v("MainActivity", e.toString());
				}
			}
		});
		t.start();

	}

	// 注册密码判断
	private boolean registModifyPassswordVerification() {
		// Each failing branch sets false; some also show a toast.
		boolean flag = true;
		// Password modes need a valid phone and a non-empty code, with one shared toast for any
		// failure.
		if (mMode.equals("findPassword") ||mMode.equals("modifyPassword")) {
			if (password_phone_edit.getText().toString().equals("")
					|| !CheckUtils.isMobileNO(password_phone_edit.getText()
							.toString())
					|| verification_code_edit.getText().toString().equals("")) {
				Toast.makeText(ModifyPasswordAcitivity.this,
						getString(R.string.register_code_null),
						Toast.LENGTH_SHORT).show();
				flag = false;
			}
		} else if (mMode.equals("regist")) {
			// Registration also needs the agreement box checked.
			if (password_phone_edit.getText().toString().equals("")
					|| !CheckUtils.isMobileNO(password_phone_edit.getText()
							.toString())
					|| !agree_rb.isChecked()
					|| verification_code_edit.getText().toString().equals("")) {
				// Toast order: a missing code after a code was sent, a missing code before one was
				// sent, then an unchecked box. For example, an empty code with authToken set shows
				// login_code_null.
				if (verification_code_edit.getText().toString().equals("")&&!TextUtils.isEmpty(authToken)) {
					Toast.makeText(ModifyPasswordAcitivity.this,
							getString(R.string.login_code_null),
							Toast.LENGTH_SHORT).show();
					flag = false;
				}else if (verification_code_edit.getText().toString().equals("")) {
					Toast.makeText(ModifyPasswordAcitivity.this,
							getString(R.string.register_code_null),
							Toast.LENGTH_SHORT).show();
					flag = false;
				} else if (!agree_rb.isChecked()) {
					Toast.makeText(ModifyPasswordAcitivity.this,
							getString(R.string.register_agree),
							Toast.LENGTH_SHORT).show();
					flag = false;
				} else {
					// Reached when the code and box are fine but the phone is empty or malformed;
					// it returns false without a toast.
					flag = false;
				}

			}
		} else {
			// "setPassword" and any other mode need both fields non-empty, equal and at least six
			// characters long.
			if (password_phone_edit.getText().toString().equals("")// 密码
					|| password_phone_edit.getText().toString().length() < 6
					|| verification_code_edit.getText().toString().length() < 6
					|| verification_code_edit.getText().toString().equals("")// 确认密码
					|| !verification_code_edit.getText().toString()
							.equals(password_phone_edit.getText().toString())) {// 密码确认密码不一样
				if (password_phone_edit.getText().toString().equals("")) {
					Toast.makeText(ModifyPasswordAcitivity.this,
							getString(R.string.register_pwd_null),
							Toast.LENGTH_SHORT).show();
					flag = false;
				} else if (verification_code_edit.getText().toString().equals("")) {
					Toast.makeText(ModifyPasswordAcitivity.this,
							getString(R.string.register_pwd_again_null),
							Toast.LENGTH_SHORT).show();
					flag = false;
				} else if (!password_phone_edit
						.getText()
						.toString()
						.equals(verification_code_edit.getText().toString())) {
					Toast.makeText(ModifyPasswordAcitivity.this,
							getString(R.string.register_pwd_error),
							Toast.LENGTH_SHORT).show();
					flag = false;
				} else {
					// Only a length problem remains here. For example, "abc12" typed in both
					// fields is non-empty and equal but 5 < 6, so this toast appears.
					Toast.makeText(ModifyPasswordAcitivity.this,
							getString(R.string.password_length_big_six),
							Toast.LENGTH_SHORT).show();
					flag = false;
				}

			}
		}
		return flag;
	}

	public void initData() {
		// Created before any request can complete, since every callback and the worker thread post
		// to it.
		handle = new MyHanle();
		backImageView.setVisibility(View.VISIBLE);
		backImageView.setImageResource(R.drawable.back);
		if (mMode.equals("findPassword") ||mMode.equals("modifyPassword")) {
			// "modifyPassword" fills in the stored user phone and locks it; "findPassword" lets
			// the user type a phone limited to 11 characters.
			if(mMode.equals("modifyPassword"))
			{
				titleTextView.setText(getString(R.string.login_modify_pass));
				Log.d("yD", "user phone:" + Constant.USER_PHONE);
				// Constant.USER_PHONE is set after a successful login in gotoMainActivity.
				password_phone_edit.setText(Constant.USER_PHONE);
				password_phone_edit.setEnabled(false);
			}else{
				titleTextView.setText(getString(R.string.login_forget_pass_title));
				password_phone_edit.setHint(getString(R.string.login_phone));
				// 电话格式
				password_phone_edit.setInputType(InputType.TYPE_CLASS_PHONE);
				// 限制输入11位电话
				password_phone_edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
			}
			
			
			ok_btn.setText(getString(R.string.login_forget_pass_next));
			verification_code_edit.setHint(getString(R.string.register_yzm));
		} else if (mMode.equals("regist")) {
			titleTextView.setText(getString(R.string.regist_title));
			layout.setVisibility(View.VISIBLE);
			password_phone_edit.setHint(getString(R.string.login_phone));
			ok_btn.setText(getString(R.string.login_forget_pass_next));
			verification_code_edit.setHint(getString(R.string.register_yzm));
			// 电话格式
			password_phone_edit.setInputType(InputType.TYPE_CLASS_PHONE);
			// 限制输入11位电话
			password_phone_edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
		} else if (mMode.equals("setPassword")) {
			titleTextView.setText(getString(R.string.login_set_pass));
			password_phone_edit.setHint(getString(R.string.login_forget_pass_new_pass));
			verification_code_edit.setHint(getString(R.string.login_forget_pass_ok_pass));
			// 密码格式
			password_phone_edit.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			verification_code_edit.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			// No code is requested in this mode, so the get-code text is hidden and existUser
			// cannot run.
			verification_code_txt.setVisibility(View.GONE);
			// 限制输入15位密码
			password_phone_edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });
			// Both password fields share a 15-character limit, and validation requires at least 6.
			verification_code_edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });
		} 
	}

	/**
	 * Runs the navigation and toasts that follow auth and the SMS request on the UI thread.
	 */
	class MyHanle extends Handler {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Intent intent = null;
			switch (msg.what) {
			// Relaunches this activity in "setPassword" mode, carrying the verified token and the
			// phone number.
			case 0:
				Intent setPasswordIntent = new Intent(ModifyPasswordAcitivity.this,
						ModifyPasswordAcitivity.class);
				setPasswordIntent.putExtra(ARG_PARAM2, authToken);
				setPasswordIntent.putExtra(ARG_PARAM1, "setPassword");
				setPasswordIntent.putExtra(ARG_PARAM3, password_phone_edit.getText()
						.toString());
				startActivity(setPasswordIntent);
				break;
			// After registration the token and phone go to RegistChildrenActivity under literal
			// keys matching ARG_PARAM1 and ARG_PARAM2.
			case 1:
				intent = new Intent(ModifyPasswordAcitivity.this,
						RegistChildrenActivity.class);
				intent.putExtra("param1", authToken);
				intent.putExtra("param2", password_phone_edit.getText()
						.toString());
				startActivity(intent);
				break;
			// The response may be null; the error code is shown only when it is present.
			case 2:// 验证码发送失败
				try {
					Resp<com.alvenix.reqauth.ReqAuthResult> resp = (Resp<com.alvenix.reqauth.ReqAuthResult>) msg.obj;
					if (resp != null) {
						Toast.makeText(ModifyPasswordAcitivity.this, resp.errCode+"    发送失败，请稍后重试",Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(ModifyPasswordAcitivity.this, "发送失败，请稍后重试",Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {

				}
				break;
			
			
			}
		}
	}

}
