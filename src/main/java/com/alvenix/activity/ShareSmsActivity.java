/*
 * Lets the user send a share message about a tracked target to a phone number through the server.
 * The target comes from the launching intent in initData. The number is typed in or picked from
 * ConstactsActivity. share() checks the number, builds a JSON request and posts it with xUtils.
 * The progress dialog field pd is shared between share() and the request callback, which dismisses
 * it when the request ends, and an accepted response closes the screen.
 */
package com.alvenix.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eeye.momo.R;
import com.alvenix.app.BaseActivity;
import com.alvenix.app.Constant;
import com.alvenix.app.Consts;
import com.alvenix.dto.Target;
import com.alvenix.utils.CheckUtils;
import com.alvenix.utils.L;
import com.alvenix.utils.TimeProcess;
import com.alvenix.utils.ToastTool;

import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ShareSmsActivity extends BaseActivity implements View.OnClickListener{
	EditText phoneEditText;
	/**
	 * Set from the "target" intent extra in initData. share() reads the target's id, name,
	 * terminal id and latest track from it.
	 */
	Target target;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_share_sms);
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImageView:
			finish();
			break;
		// Request code 5 is the one onActivityResult checks before accepting a picked number.
		case R.id.constactImageView:
			Intent intent =new Intent(ShareSmsActivity.this,ConstactsActivity.class);
			startActivityForResult(intent, 5);
			break;
		case R.id.shareTextView:
			share();
			break;
		default:
			break;
		}
	}
	@Override
	public void findViewById() {
		ImageView backImageView=(ImageView) findViewById(R.id.backImageView);
		backImageView.setVisibility(View.VISIBLE);
		backImageView.setOnClickListener(this);
		TextView titleTextView=(TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(R.string.share);
		TextView shareTextView=(TextView) findViewById(R.id.shareTextView);
		shareTextView.setOnClickListener(this);
		ImageView constactImageView=(ImageView) findViewById(R.id.constactImageView);
		constactImageView.setOnClickListener(this);
		phoneEditText=(EditText) findViewById(R.id.phoneEditText);
	}
	@Override
	public void setListener() {
		
	}
	
	
	@Override
	public void initData() {
		target=(Target) getIntent().getSerializableExtra("target");
	}
	 /**
	  * Kept as a field so the request callback can dismiss the dialog that share() opens.
	  */
	 ProgressDialog pd;
	private void share(){
		String phone=phoneEditText.getText().toString().trim();
		// An empty input and a number rejected by CheckUtils.isMobileNO each show their own toast
		// and send nothing.
		if (TextUtils.isEmpty(phone)) {
			ToastTool.showMessage(this, R.string.login_phone_no_null);
		}else if(!CheckUtils.isMobileNO(phone)){
			ToastTool.showMessage(this, R.string.login_no_phone);
		}else {
			// The dialog is indeterminate and cancelable; onFinished dismisses it whether the
			// request succeeds or fails.
			pd = ProgressDialog.show(ShareSmsActivity.this, getString(R.string.note), getString(R.string.share_ing), true,true);
			// Keeps the first 10 characters of the formatted receive time of the target's track as
			// the track date.
			String trkDate=TimeProcess.toTime(target.getTrack().getRecvTime()).substring(0, 10);
			// Builds a semicolon-separated key=value string,
			// target=..;termName=..;termId=..;trk=..;trkDate=.., which is sent as the message
			// content.
			String content="target="+target.getTargetId()
					+";termName="+target.getName()+";termId="+target.getTermId()
					+";trk="+target.getTrack().getTrkId()
					+";trkDate="+trkDate;
			L.d(content);
			
			String urlString="https://momoapp.example:8081/app/sendMessage";
			RequestParams params = new RequestParams(urlString);
			params.addHeader("Content-Type", "application/json; charset=utf-8");
			// Body shape is {"loginToken", "msg": {"type": "share", "title", "sender", "receiver",
			// "content"}}. The sender is the logged-in user's phone and the receiver is the
			// entered number.
			JSONObject jsonObject=new JSONObject();
			try {
				jsonObject.put("loginToken", Constant.LOGIN_TOKEN);
				
				JSONObject msgJson=new JSONObject();
				msgJson.put("type", "share");
				msgJson.put("title",getString(R.string.share_title));
				msgJson.put("sender",Constant.USER_PHONE);
				msgJson.put("receiver",phone);
				msgJson.put("content",content);
				jsonObject.put("msg", msgJson);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If a put above threw, the partly filled object is still sent.
			params.setBodyContent(jsonObject.toString());
			L.d(urlString);
			x.http().post(params, new CommonCallback<String>() {
				@Override
				public void onCancelled(CancelledException arg0) {
					
				}
				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					Consts.showNetErrorMsg(ShareSmsActivity.this, ex);
				}
				@Override
				public void onFinished() {
					if(pd!=null){
						pd.dismiss();
					}
				}
				@Override
				public void onSuccess(String response) {
					try {
						JSONObject jsonObject=new JSONObject(response);
						// The screen closes only when Consts.showHttpToast returns true for the
						// response's errCode; otherwise it stays open.
						if (Consts.showHttpToast(ShareSmsActivity.this, jsonObject.getInt("errCode"))) {
							finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
						// A response that is not JSON or has no errCode lands here and shows the
						// generic error toast.
						Toast.makeText(ShareSmsActivity.this, R.string.error_result, Toast.LENGTH_SHORT).show();
					}
				}
			});

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 9 from the contacts picker fills the field from its "number" extra;
		// other results leave the input unchanged.
		if(requestCode==5&&resultCode==9){
			phoneEditText.setText(data.getStringExtra("number"));
		}
	}
	
	
	/**
	 * Mirrors the top-level request body built in share(): the login token plus the nested
	 * message.
	 */
	public class MsgData{
		String loginToken;
		Msg msg;
		public String getLoginToken() {
			return loginToken;
		}
		public void setLoginToken(String loginToken) {
			this.loginToken = loginToken;
		}
		public Msg getMsg() {
			return msg;
		}
		public void setMsg(Msg msg) {
			this.msg = msg;
		}
		@Override
		public String toString() {
			return "MsgData [loginToken=" + loginToken + ", msg=" + msg + "]";
		}
		
	}
	
	/**
	 * Mirrors the nested msg object of the request; type defaults to "share" and the constructor
	 * sets the other four fields.
	 */
	public class Msg{
		String type="share";
		String title;
		String sender;
		String receiver;
		String content;
		public Msg(String title,String sender,String receiver,String content){
			this.title=title;
			this.sender=sender;
			this.receiver=receiver;
			this.content=content;
		}
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getSender() {
			return sender;
		}
		public void setSender(String sender) {
			this.sender = sender;
		}
		public String getReceiver() {
			return receiver;
		}
		public void setReceiver(String receiver) {
			this.receiver = receiver;
		}
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
		
		
	}

	
}
