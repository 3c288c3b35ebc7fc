/*
 * Runs the phone-and-password login screen. onCreate registers on EventBus, reads any saved device
 * token, binds the views and wires the listeners. initData then does one of three things: it jumps
 * straight to MainActivity when a saved account and password exist, shows the service and privacy
 * dialog when both are empty, or otherwise prefills the phone number. Tapping login checks
 * CheckUtils.inConnect, the fields and the agreement box, then posts a JSON login request. An
 * errCode of -25 reveals the captcha row and fetches a captcha image, and the next request carries
 * the captcha; editing the phone number hides that row again.
 */
package com.alvenix.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eeye.momo.R;
import com.alvenix.app.Constant;
import com.alvenix.app.Consts;
import com.alvenix.dto.ReqAuthResult;
import com.alvenix.dto.TypeResponse;
import com.alvenix.event.CloseData;
import com.alvenix.utils.CheckUtils;
import com.alvenix.utils.ToolFor9Ge;
import com.umeng.message.PushAgent;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 登录
 */
public class LoginActivity extends Activity {
    private TextView forget_password_txt //忘记密码
            , registerTextView//注册
            , titleTextView //title
            , menuTextView;//注册
    private ImageView verification_code_txt;
    private EditText verification_code_edit //登录图片验证码
            , phone_edit  //手机号码
            , password_edit; //输入密码
    private TextView login_btn //登录
            , tv_serviceAgreement // 服务协议
            , tv_privacyPolicy; // 隐私政策

    private CheckBox cb_agreeRb; //同意勾选框
    private RelativeLayout layout2;
    /**
     * Set to true by any phone edit and never cleared in this class. While it is true,
     * isJudgeVerificationCode stops demanding a captcha.
     */
    private boolean reset = false;
    ProgressDialog pd;
    /**
     * The errCode from the last login response. A value of -25 means a captcha is required, and a
     * phone edit resets it to 0.
     */
    int code;
    /**
     * Intent extra key that tells ModifyPasswordAcitivity ("findPassword" or "regist") and
     * PrivacyPolicyActivity ("service" or "privacy") which mode to open in.
     */
    public static final String ARG_PARAM1 = "param1";
    /**
     * The last captcha fetched by getVerificationImage. Its captchaId is sent together with the
     * typed captcha in login().
     */
    private ReqAuthResult reqAuthResult;
    /**
     * Sent as devToken on login. It stays empty unless a token was saved under
     * Constant.device_token in the "momo_configure" preferences.
     */
    String device_token = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, and needed for onEvent(CloseData) to be called.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_login);
        PushAgent.getInstance(this);
        String tempToken = getSharedPreferences("momo_configure",MODE_PRIVATE).getString(Constant.device_token,"");
        if(!TextUtils.isEmpty(tempToken)){
            device_token = tempToken;
        }
        getToken();
        findViewById();
        setListener();
        initData();

    }
    private void getToken() {
    }

    /**
     * 实例化控件
     */
    public void findViewById() {
        forget_password_txt = (TextView) findViewById(R.id.forget_password_txt);
        registerTextView = (TextView) findViewById(R.id.registerTextView);
        titleTextView = (TextView) findViewById(R.id.titleTextView);
        menuTextView = (TextView) findViewById(R.id.menuTextView);
        menuTextView.setVisibility(View.GONE);
        verification_code_txt = (ImageView) findViewById(R.id.verification_code_txt);
        verification_code_edit = (EditText) findViewById(R.id.verification_code_edit);

        layout2 = (RelativeLayout) findViewById(R.id.layout2);
        phone_edit = (EditText) findViewById(R.id.phone_edit);
        password_edit = (EditText) findViewById(R.id.password_edit);
        password_edit.setTypeface(Typeface.DEFAULT);
        password_edit.setTransformationMethod(new PasswordTransformationMethod());
        login_btn = (TextView) findViewById(R.id.login_btn);
        tv_serviceAgreement = (TextView) findViewById(R.id.registr_server_tv); // 服务协议
        tv_privacyPolicy = (TextView) findViewById(R.id.registr_privacy_tv); // 隐私政策
        cb_agreeRb = (CheckBox) findViewById(R.id.agree_rb);

        CheckBox pwdCheckBox = (CheckBox) findViewById(R.id.pwdCheckBox);
        pwdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //显示为文本
                    password_edit.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    //显示为密码
                    password_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    // Setting a password input type switches the field to a monospace font, so the
                    // default typeface is set again here.
                    password_edit.setTypeface(Typeface.DEFAULT);
                }
                // Keeps the cursor at the end of the text after the input type change.
                password_edit.setSelection(password_edit.getText().toString().length());
            }
        });
        // Starts the box unchecked; the listener runs only if this actually changes the state.
        pwdCheckBox.setChecked(false);
    }

    /**
     * 初始化监听器
     */
    public void setListener() {
        phone_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change to the number cancels a pending captcha requirement: the captcha row
                // is hidden and code no longer equals -25, so the next login is sent without
                // captcha fields.
                layout2.setVisibility(View.GONE);
                reset = true;
                code = 0;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //忘记密码
        forget_password_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),ModifyPasswordAcitivity.class);
                intent.putExtra(ARG_PARAM1,"findPassword");
                startActivity(intent);
            }
        });
        //注册
        registerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),ModifyPasswordAcitivity.class);
                intent.putExtra(ARG_PARAM1,"regist");
                startActivity(intent);
            }
        });

        // 服务协议
        tv_serviceAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), PrivacyPolicyActivity.class);
                intent.putExtra(ARG_PARAM1,"service");
                startActivity(intent);
            }
        });

        // 隐私政策
        tv_privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), PrivacyPolicyActivity.class);
                intent.putExtra(ARG_PARAM1,"privacy");
                startActivity(intent);
            }
        });

        /**
         * 获取验证码
         */
        verification_code_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A captcha image is fetched only for a non-empty number that
                // CheckUtils.isMobileNO accepts; otherwise a toast names which check failed.
                if (!phone_edit.getText().toString().equals("") && CheckUtils.isMobileNO(phone_edit.getText().toString())) {
                    getVerificationImage();
                } else if (phone_edit.getText().toString().equals("")) {
                    Toast.makeText(LoginActivity.this, getString(R.string.login_phone_no_null), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(LoginActivity.this, getString(R.string.login_no_phone), Toast.LENGTH_SHORT).show();
                }
            }
        });

        /**
         * 登录
         */
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: CheckUtils.inConnect, then field validation (which
                // shows its own toasts), then the agreement checkbox. login() is reached only when
                // all three pass.
                if (CheckUtils.inConnect(getBaseContext())) {
                    if (registModifyPassswordVerification()) {
                        if (!cb_agreeRb.isChecked()) {
                            Toast.makeText(LoginActivity.this, "请认真阅读服务协议和隐私政策", Toast.LENGTH_SHORT).show();
                        } else {
                            login();
                        }
                    }
                } else {
                    Toast.makeText(LoginActivity.this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 获取验证图片
     */
    private void getVerificationImage() {
        String url = "https://api.example:8081/app/getCaptcha?";
        RequestParams params = new RequestParams(url);
        params.addHeader("Content-Type", "application/json; charset=utf-8");
        // Requests a 70×35 captcha. The response carries a captcha id and the image data used
        // below.
        params.addParameter("width", 70);
        params.addParameter("height", 35);
        params.setAsJsonContent(true);
        x.http().get(params, new Callback.CommonCallback<TypeResponse<ReqAuthResult>>() {
            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(TypeResponse<ReqAuthResult> result) {
                // Kept so login() can send this captchaId. The image data is turned into a bitmap
                // by ToolFor9Ge.getBitmapFromBase64 and shown in the captcha view, which refetches
                // when tapped.
                reqAuthResult = result.getResult();
                Bitmap bitmap = ToolFor9Ge.getBitmapFromBase64(reqAuthResult.getImageData());
                verification_code_txt.setImageBitmap(bitmap);
            }
        });
    }

    /**
     * 登录
     */
    private void login() {
        if(TextUtils.isEmpty(device_token)){
            getToken();
        }
        System.out.println("login");
        String url = "https://api.example:8081/app/login";
        RequestParams params = new RequestParams(url);
        params.addHeader("Content-Type", "application/json; charset=utf-8");
        // These body parameters go out as one JSON object because setAsJsonContent(true) is set
        // below.
        params.addBodyParameter("id", phone_edit.getText().toString());
        params.addBodyParameter("idType", "phoneNum");
        params.addBodyParameter("password", password_edit.getText().toString());
        params.addBodyParameter("devType", "android");
        params.addBodyParameter("devToken", device_token);
        // Captcha fields are added only after the previous response returned -25. An empty captcha
        // stops here with a toast, before any progress dialog or request is made.
        if (code == -25) {
            if (verification_code_edit.getText().toString().trim().equals("")) {
                Toast.makeText(this, R.string.login_code_null, Toast.LENGTH_SHORT).show();
                return;
            }
            // If no captcha has been fetched yet, an empty captchaId is sent along with the typed
            // text.
            if (reqAuthResult == null) {
                System.out.println("login1");
                // 判断图片验证码
                params.addBodyParameter("captchaId", "");
                params.addBodyParameter("captcha", verification_code_edit.getText().toString());
            } else {
                System.out.println("login2 ");
                // 输入图片验证码在登录
                params.addBodyParameter("captchaId", reqAuthResult.getCaptchaId());
                params.addBodyParameter("captcha", verification_code_edit.getText().toString());
            }
        }
        params.setAsJsonContent(true);
        // Dismissed in onFinished, which xUtils calls after success, error or cancellation.
        pd = ProgressDialog.show(this, getString(R.string.note), getString(R.string.logining));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException cex) {
                System.out.println("onCancelled");
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                System.out.println("onError");
                Consts.showNetErrorMsg(LoginActivity.this, throwable);
            }

            @Override
            public void onFinished() {
                System.out.println("onFinished");
                if (pd != null) {
                    pd.dismiss();
                }
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Stored before branching, so a -25 here makes the next login() attach the
                    // captcha fields.
                    code = jsonObject.getInt("errCode");
                    // Only a true return from Consts.showLoginHttpToast is treated as a successful
                    // login.
                    boolean loginSucceeded = Consts.showLoginHttpToast(LoginActivity.this, code);
                    if (loginSucceeded) {
                        Constant.LOGIN_TOKEN = jsonObject.getJSONObject("result").getString("loginToken");
                        Constant.USER_PHONE = phone_edit.getText().toString();
                        // Saves the phone under Constant.ACCOUNT and the login token under both
                        // Constant.PASSWORD and Constant.LOGIN_TOKEN_NAME. Because the account and
                        // password entries are then both non-empty, initData skips this screen on
                        // the next start.
                        getSharedPreferences("momo_configure", Activity.MODE_PRIVATE)
                                .edit()
                                .putString(Constant.ACCOUNT, phone_edit.getText().toString())
                                .putString(Constant.PASSWORD, Constant.LOGIN_TOKEN)
                                .putString(Constant.LOGIN_TOKEN_NAME, Constant.LOGIN_TOKEN)
                                .commit();
                        Toast.makeText(LoginActivity.this, getString(R.string.login_success), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getApplicationContext(),MainActivity.class);
                        startActivity(intent);
                        // Closes this screen behind the newly started MainActivity.
                        onBackPressed();
                    } else if (code == -25) {
                        // Shows the captcha row and loads a fresh image; the user must type it
                        // before the next login attempt is sent.
                        layout2.setVisibility(View.VISIBLE);
                        getVerificationImage();
                    }
                } catch (Exception e) {
                    System.out.println("Exception");
                    e.printStackTrace();
                    // Reached when the body is not JSON or lacks errCode, or when a success
                    // response lacks result.loginToken.
                    Toast.makeText(LoginActivity.this, R.string.error_result, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // 释放本页的服务协议对话框（静态引用会留住已销毁的页面）
        if (dialog != null && ((ContextWrapper) dialog.getContext()).getBaseContext() == this) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * EventBus delivers posted CloseData events to this method because it is named onEvent; any
     * such post closes the login screen.
     */
    public void onEvent(CloseData event) {
        finish();
    }


    /**
     * 验证
     */
    private boolean registModifyPassswordVerification() {
        boolean valid = false;
        // The && chain calls isJudgeVerificationCode only when both fields are non-empty, and that
        // method shows its own toast when it fails. Example: the phone is filled in and accepted
        // but the password is "abc"; the length test fails, and the else-if chain below falls
        // through to the six-character message.
        if (!phone_edit.getText().toString().equals("") && !password_edit.getText().toString().equals("") && isJudgeVerificationCode() && CheckUtils.isMobileNO(phone_edit.getText().toString()) && password_edit.getText().toString().length() >= 6) {
            valid = true;
        } else if (phone_edit.getText().toString().equals("")) {
            Toast.makeText(this, getString(R.string.login_phone_no_null), Toast.LENGTH_SHORT).show();
        } else if (password_edit.getText().toString().equals("")) {
            Toast.makeText(this, getString(R.string.register_pwd_null), Toast.LENGTH_SHORT).show();
        } else if (!CheckUtils.isMobileNO(phone_edit.getText().toString())) {
            Toast.makeText(this, getString(R.string.login_no_phone), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.password_length_big_six), Toast.LENGTH_SHORT).show();
        }
        return valid;
    }

    /**
     * 判断验证码是否输入
     */
    public boolean isJudgeVerificationCode() {
        // A captcha is demanded only when the last login returned -25 and the phone number has not
        // been edited since. login() checks the captcha separately whenever code is -25.
        if (code == -25 && reset == false) {
            if (verification_code_edit.getText().toString().equals("")) {
                Toast.makeText(this, getString(R.string.register_code_null), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    public void initData() {
        titleTextView.setText(getString(R.string.login));
        menuTextView.setText(getString(R.string.regist));
        // Both values come from the "momo_configure" preferences that a successful login writes.
        String account = getSharedPreferences("momo_configure", Activity.MODE_PRIVATE).getString(Constant.ACCOUNT, "");
        String password = getSharedPreferences("momo_configure", Activity.MODE_PRIVATE).getString(Constant.PASSWORD, "");
        Constant.LOGIN_TOKEN = getSharedPreferences("momo_configure", Activity.MODE_PRIVATE).getString(Constant.LOGIN_TOKEN_NAME, "");
        // A non-empty saved account and password skip the form: the user goes straight to
        // MainActivity and this screen is closed.
        if (!account.equals("") && !password.equals("")) {
            Intent intent = new Intent(getApplicationContext(),MainActivity.class);
            Constant.USER_PHONE = account;
            startActivity(intent);
            onBackPressed();
        } else if(account.equals("")&&password.equals("")){
            // With neither value saved, the first-run dialog appears. Confirm ticks the agreement
            // box and opens the service agreement page; cancel clears the box. Both close the
            // dialog through the static field.
            showServicePrivacyDialog(this,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cb_agreeRb.setChecked(true);
                            Intent intent = new Intent(getApplicationContext(), PrivacyPolicyActivity.class);
                            intent.putExtra(ARG_PARAM1,"service");
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cb_agreeRb.setChecked(false);
                            dialog.dismiss();

                        }
                    }, "", true);

        }  else {
            // With only one value saved, the phone field is prefilled. This also fires the phone
            // TextWatcher, which hides the captcha row, sets reset and zeroes code.
            phone_edit.setText(account);
        }
    }

    /**
     * 物理返回
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes this activity directly and consumes the key, so the default handling is
        // not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Static, so it outlives the activity that created it. Each showServicePrivacyDialog call
     * replaces it, and onDestroy releases it only when it belongs to that instance.
     */
    private static Dialog dialog;

    public static void showServicePrivacyDialog(final Activity context, View.OnClickListener onConfirmListener,
                                         View.OnClickListener onCancelListener, String msg, boolean isShow) {
        // A new dialog is built on every call; a null listener simply skips setting that button's
        // handler.
        dialog = new Dialog(context, R.style.CustomDialog);

        dialog.setContentView(R.layout.dialog_serviceprivacy);
        final RelativeLayout cancel = (RelativeLayout) dialog.findViewById(R.id.canecl_rl);
        final TextView comfirm = (TextView) dialog.findViewById(R.id.confirm_txt);
        final TextView hintTextView = (TextView) dialog.findViewById(R.id.hint_tv);
        if (onConfirmListener != null) {
            comfirm.setOnClickListener(onConfirmListener);
        }
        if (onCancelListener != null) {
            cancel.setOnClickListener(onCancelListener);
        }
        final Window window = context.getWindow();
        // lp is the activity window's attribute object and both listeners share it: alpha is set
        // to 0.3 on show and back to 1.0 on dismiss, each time applied with setAttributes.
        final WindowManager.LayoutParams lp = window.getAttributes();
        // 显示时窗口变暗，关闭时恢复
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                lp.alpha = 1.0f;
                window.setAttributes(lp);
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                lp.alpha = 0.3f;
                window.setAttributes(lp);
            }
        });
        // 根据isShow显示或关闭
        if (isShow) {
            dialog.show();
        } else {
            // With isShow false, the new dialog is never displayed and the static field ends up
            // null.
            dialog.dismiss();
            dialog = null;
        }
    }
}
