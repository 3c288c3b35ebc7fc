/*
 * Collects a nickname, a password with confirmation and an optional email, and registers an
 * account with them. The auth token and phone number arrive as the intent extras "param1" and
 * "param2" and are read from the intent again when the request is built. The confirm button checks
 * connectivity, validates the form through registModifyPassswordVerification, shows a loading
 * dialog and posts to the register endpoint. Success opens LoginActivity, and two known error
 * codes get their own messages.
 */
package com.alvenix.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eeye.momo.R;
import com.alvenix.app.Consts;
import com.alvenix.dto.ReqAuthResult;
import com.alvenix.dto.TypeResponse;
import com.alvenix.utils.CheckUtils;
import com.alvenix.utils.DialogUtils;
import com.umeng.socialize.utils.Log;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RegistChildrenActivity extends Activity {
    /**
     * Extra keys: param1 holds the auth token and param2 the phone number sent with the
     * registration.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    TextView  titleTextView;
    ImageView backImageView;
    EditText nick_edit;
    EditText password_edit;
    EditText ok_password_edit;
    TextView ok_btn;
    EditText email_edit;


    @Override
    public void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);

       // Both extras are copied into fields here, but regist reads them from the intent again; a
       // missing extra gives null.
       if (getIntent() != null) {
            mParam1 = getIntent().getStringExtra(ARG_PARAM1);
            mParam2 = getIntent().getStringExtra(ARG_PARAM2);
        }
        // Views must be looked up before setListener and initData, which use the fields without
        // null checks.
        findViewById();
        setListener();
        initData();

    }

    public void findViewById() {

        titleTextView = (TextView) findViewById(R.id.titleTextView);
        backImageView = (ImageView) findViewById(R.id.backImageView);

        nick_edit = (EditText) findViewById(R.id.nick_edit);
        ok_btn = (TextView) findViewById(R.id.ok_btn);

        ok_password_edit = (EditText) findViewById(R.id.ok_password_edit);
        ok_password_edit.setTypeface(Typeface.DEFAULT);
        ok_password_edit.setTransformationMethod(new PasswordTransformationMethod());

        password_edit = (EditText) findViewById(R.id.password_edit);
        password_edit.setTypeface(Typeface.DEFAULT);
        password_edit.setTransformationMethod(new PasswordTransformationMethod());
        email_edit =(EditText) findViewById(R.id.email_edit);
    }


    public void setListener() {
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check comes first, then validation; only when both pass is the
                // dialog shown and the request sent, so a failing form never reaches regist.
                if(CheckUtils.inConnect(getBaseContext())){
                    if(registModifyPassswordVerification()){

                        DialogUtils.showLoadingDialog(RegistChildrenActivity.this,getResources().getColor(R.color.green),getResources().getColor(R.color.green),true);
                        regist();
                    }
                }else{
                    Toast.makeText(RegistChildrenActivity.this,getString(R.string.net_error),Toast.LENGTH_SHORT).show();
                }
            }
        });

        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back is passed to onBackPressed, so the icon and the system back key behave the
                // same.
                RegistChildrenActivity.this.onBackPressed();
            }
        });

    }

    /**
     * 注册
     */
    private void regist(){
        // Only the email is trimmed; nickName and password are sent exactly as typed, appId is the
        // string "2", and idCardNum is always empty.
        String email=email_edit.getText().toString().trim();
        RequestParams params=new RequestParams("https://api.example:8081/app/register");
        params.addHeader("Content-Type","application/json; charset=utf-8");
        params.addBodyParameter("appId", "2");
        params.addBodyParameter("authToken", getIntent().getStringExtra(ARG_PARAM1));
        params.addBodyParameter("nickName", nick_edit.getText().toString());

        params.addBodyParameter("password", password_edit.getText().toString());

        params.addBodyParameter("phoneNum", getIntent().getStringExtra(ARG_PARAM2));

        params.addBodyParameter("email", email);

        params.addBodyParameter("idCardNum", "");
        params.setAsJsonContent(true);

        x.http().post(params, new Callback.CommonCallback<TypeResponse<ReqAuthResult>>() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                DialogUtils.showLoadingDialog(RegistChildrenActivity.this,getResources().getColor(R.color.green),getResources().getColor(R.color.green),false);
                Consts.showNetErrorMsg(RegistChildrenActivity.this, ex);
            }
            @Override
            public void onFinished() {
            }
            @Override
            public void onSuccess(TypeResponse<ReqAuthResult> result) {
                // The loading dialog helper is called with false on both success and error.
                // errCode 0 shows a success toast and opens LoginActivity, -28 and -4 get their
                // own toasts, and any other code shows nothing, leaving the user on the form.
                DialogUtils.showLoadingDialog(RegistChildrenActivity.this,getResources().getColor(R.color.green),getResources().getColor(R.color.green),false);
                if (result.getErrCode() == 0) {
                    Toast.makeText(RegistChildrenActivity.this, getString(R.string.register_success), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(RegistChildrenActivity.this, LoginActivity.class);
                    startActivity(intent);
                }else if(result.getErrCode()==-28){//手机号已注册
                    Toast.makeText(getBaseContext(),getString(R.string.already_registed),Toast.LENGTH_SHORT).show();
                }else if(result.getErrCode()==-4){//密码长度要大于6
                    Toast.makeText(getBaseContext(),getString(R.string.password_length_big_six),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Returns true only when the trimmed nickname is non-empty, the nickname is at least 2
     * characters as typed, both passwords are non-empty and equal, and eMailVerfication passes.
     * Otherwise the later branches report the first failing rule in that order: nick "a" with
     * passwords "abc"/"abd" shows only the nickname-length toast. Password length is not checked
     * here; regist's callback maps server code -4 to the length message.
     */
    private boolean registModifyPassswordVerification(){
        boolean ok =false;
        if(TextUtils.isEmpty(nick_edit.getText().toString().trim())){
            Toast.makeText(this,getString(R.string.nick_null),Toast.LENGTH_SHORT).show();
        }else if((!password_edit.getText().toString().equals(""))&&!ok_password_edit.getText().toString().equals("")&&(nick_edit.getText().toString().length()>=2)&&password_edit.getText().toString().equals(ok_password_edit.getText().toString())&&eMailVerfication()){
            ok=true;
        }else if(nick_edit.getText().toString().length()<2){
            Toast.makeText(this,getString(R.string.nick_length_big_2),Toast.LENGTH_SHORT).show();
        }else if(password_edit.getText().toString().equals("")){
            Toast.makeText(this,getString(R.string.register_pwd_null),Toast.LENGTH_SHORT).show();
        }else if(ok_password_edit.getText().toString().equals("")){
            Toast.makeText(this,getString(R.string.register_pwd_again_null),Toast.LENGTH_SHORT).show();
        }else if(!password_edit.getText().toString().equals(ok_password_edit.getText().toString())){
            Toast.makeText(this,getString(R.string.register_pwd_error),Toast.LENGTH_SHORT).show();
        }else if(!eMailVerfication()){
            Toast.makeText(this,getString(R.string.email_format_error),Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(this,getString(R.string.password_length_big_six),Toast.LENGTH_SHORT).show();
        }
        return ok;
    }
    /**
     * An empty field counts as valid because the email is optional; otherwise CheckUtils.isEmail
     * judges the untrimmed text, while regist sends the trimmed value.
     */
    private boolean eMailVerfication(){
        if(email_edit.getText().toString().length()!=0){
            if(!CheckUtils.isEmail(email_edit.getText().toString())){
                Log.d("yD","id false");
                return false;
            }else{
                Log.d("yD","id true");
                return true;
            }
        }
        return true;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calls the loading dialog helper with false, as the request callbacks do, so leaving the
        // screen during a request goes through the same call.
        DialogUtils.showLoadingDialog(RegistChildrenActivity.this,getResources().getColor(R.color.green),getResources().getColor(R.color.green),false);
     }


    public void initData() {
        titleTextView.setText(getString(R.string.regist_title));
        backImageView.setVisibility(View.VISIBLE);
        backImageView.setImageResource(R.drawable.back);
        // Input is capped at 8 characters for the nickname and 15 for each password; with the
        // validation check, a nickname must be 2 to 8 characters long.
        nick_edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        password_edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        ok_password_edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});

    }
}
