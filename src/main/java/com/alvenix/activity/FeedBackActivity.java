/*
 * Collects a feedback message and posts it to the server. Views and both click handlers are wired
 * in findViewById, which leaves setListener and initData empty. submit checks the required fields
 * and hands them to submitFeedback. That method shows a progress dialog and sends the fields plus
 * the app version as a JSON body. The screen closes once the server accepts the errCode.
 */
package com.alvenix.activity;

import android.app.ProgressDialog;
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
import com.alvenix.utils.AppUtils;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    EditText titleEditText;
    EditText accountEditText;

    EditText contactEditText;

    EditText contentEditText;
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_feed_back);

        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void findViewById() {
        ImageView backImageView = (ImageView) findViewById(R.id.backImageView);
        backImageView.setVisibility(View.VISIBLE);
        backImageView.setOnClickListener(this);

        ((TextView) findViewById(R.id.titleTextView)).setText(R.string.more_feedback);

        TextView submitTextView = (TextView) findViewById(R.id.submitTextView);
        submitTextView.setOnClickListener(this);
        titleEditText = (EditText) findViewById(R.id.titleEditText);
        accountEditText = (EditText) findViewById(R.id.accountEditText);
        contactEditText = (EditText) findViewById(R.id.contactEditText);
        contentEditText = (EditText) findViewById(R.id.contentEditText);
    }

    /**
     * Left empty because the back and submit listeners are already set in findViewById.
     */
    @Override
    public void setListener() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backImageView:
                finish();
                break;
            case R.id.submitTextView:
                submit();
                break;

            default:
                break;
        }
    }

    public void submit() {
        String account = accountEditText.getText().toString().trim();
        String contact = contactEditText.getText().toString().trim();
        String content = contentEditText.getText().toString().trim();
        // Checks run in the order account, contact, content, and only the first empty one is
        // reported. Whitespace-only input counts as empty after trim, while the title is optional
        // and may be sent empty.
        if (TextUtils.isEmpty(account)) {
            Toast.makeText(this, R.string.account_null, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(contact)) {
            Toast.makeText(this, R.string.contact_null, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, R.string.feed_back_null, Toast.LENGTH_SHORT).show();
        } else {
            // The category is fixed to "advise", and the account text is sent as the submitter.
            submitFeedback(titleEditText.getText().toString().trim(), "advise", account, content, contact);
        }
    }

    // 提交反馈
    private void submitFeedback(String title, String category, String submitter, String content, String contact) {
        pd = ProgressDialog.show(this, getString(R.string.note), getString(R.string.more_feedback_ing), true, true);
        RequestParams params = new RequestParams("https://server.example:8081/app/submitFeedback");
        params.addHeader("Content-Type", "application/json; charset=utf-8");
        params.addParameter("loginToken",
                Constant.LOGIN_TOKEN);
        params.addParameter("title", title);
        params.addParameter("category", category);
        params.addParameter("submitter", submitter);
        params.addParameter("content", content);
        params.addParameter("contact", contact);
        params.addParameter("appVer", AppUtils.getVersionName(getApplicationContext()));
        // The parameters added above are serialized into one JSON string and set as the request
        // body.
        params.setBodyContent(params.toJSONString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException arg0) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Consts.showNetErrorMsg(FeedBackActivity.this, ex);
            }

            @Override
            public void onFinished() {
                // Runs after either success or error, so the dialog closes on every outcome.
                if (pd != null) {
                    pd.dismiss();
                }
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    boolean ok = Consts.showHttpToast(FeedBackActivity.this, json.getInt("errCode"));
                    // The screen closes only when showHttpToast accepts the errCode. Otherwise it
                    // stays open with the typed text so the user can resubmit.
                    if (ok) {
                        Toast.makeText(FeedBackActivity.this, R.string.more_feedback_success, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } catch (Exception e) {
                    // An unparsable response or a missing errCode lands here and shows a generic
                    // error toast, leaving the form open.
                    e.printStackTrace();
                    Toast.makeText(FeedBackActivity.this, R.string.error_result, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
