/*
 * Fetches the fence list for the current login token from the server and shows it. A tapped fence
 * opens FenceActivity, and the add button opens FenceAddTargetActivity. getFences sends a GET
 * request and parses the JSON reply with Gson into the inner BackData and ResultData classes; when
 * the result is accepted, it refills the list the adapter shows. It runs from initData and again
 * from onNewIntent, so a new intent delivered to a running instance reloads the list. A progress
 * dialog covers each request and closes when the request finishes.
 */
package com.alvenix.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eeye.momo.R;
import com.google.gson.Gson;
import com.alvenix.adapter.FenceAdapter;
import com.alvenix.app.BaseActivity;
import com.alvenix.app.Constant;
import com.alvenix.app.Consts;
import com.alvenix.dto.FenceData;
import com.alvenix.utils.L;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class FencesActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Shared by reference with FenceAdapter, so updates must change this list in place and then
     * call notifyDataSetChanged. Assigning a new list would leave the adapter showing the old one.
     */
    private List<FenceData> fenceDatas = new ArrayList<FenceData>();
    FenceAdapter fenceAdapter;
    private ListView fenceListView;

    ProgressDialog pd;
    Gson gson = new Gson();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_fences);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void findViewById() {
        TextView menuTextView = (TextView) findViewById(R.id.menuTextView);
        menuTextView.setText(R.string.add);
        menuTextView.setOnClickListener(this);

        ImageView backImageView = (ImageView) findViewById(R.id.backImageView);
        backImageView.setVisibility(View.VISIBLE);
        backImageView.setOnClickListener(this);

        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(R.string.more_fence);

        fenceListView = (ListView) findViewById(R.id.fenceListView);
        fenceAdapter = new FenceAdapter(this, fenceDatas);
        fenceListView.setAdapter(fenceAdapter);
        fenceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(FencesActivity.this, FenceActivity.class);
                // Position indexes the same list the adapter was given, so the FenceData sent
                // matches the tapped row.
                intent.putExtra("data", fenceDatas.get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    public void setListener() {

    }

    @Override
    public void initData() {
        getFences();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getFences();
    }

    public void getFences() {
        // The last two flags make the dialog indeterminate and cancelable by the user; pd is
        // replaced on each call.
        pd = ProgressDialog.show(this, getString(R.string.note), getString(R.string.get_fenceing), true, true);
        RequestParams params = new RequestParams("https://app.example:8081/app/qryRegions?");
        params.addHeader("Content-Type", "application/json; charset=utf-8");
        params.addParameter("loginToken", Constant.LOGIN_TOKEN);
        params.addParameter("regionIdList", "");
        params.addParameter("relateToTarget", "");
        params.addParameter("getDetail", true);
        params.setAsJsonContent(true);//以json的形式提交参数
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String responseData) {
                L.d(responseData);
                // Gson returns null for an empty body, and this check turns that case into an
                // error toast.
                BackData backData = gson.fromJson(responseData, BackData.class);
                if (backData == null) {
                    Toast.makeText(FencesActivity.this, R.string.error_result, Toast.LENGTH_SHORT).show();
                } else {
                    // The list is touched only when Consts.showHttpToast accepts the error code;
                    // otherwise nothing changes here.
                    if (Consts.showHttpToast(FencesActivity.this, backData.getErrCode())) {
                        // A reply without a result or a region list leaves the current list as it
                        // was and shows an error toast.
                        if (backData.getResult() != null && backData.getResult().getRegionInfoList() != null) {
                            // Clearing and then adding keeps the adapter's list instance; an empty
                            // region list empties the screen.
                            fenceDatas.clear();
                            fenceDatas.addAll(backData.getResult().getRegionInfoList());
                            fenceAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(FencesActivity.this, R.string.error_result, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Request failures go to Consts.showNetErrorMsg, and the list keeps its previous
                // content.
                Consts.showNetErrorMsg(FencesActivity.this, ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // The callback reaches onFinished after success, error or cancel, so the dialog
                // closes in every outcome.
                if (pd != null) {
                    pd.dismiss();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backImageView:
                finish();
                break;
            case R.id.menuTextView:
                Intent intent = new Intent(this, FenceAddTargetActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Mirrors the top level of the reply for Gson, which maps JSON keys to fields by name, so
     * errCode, errMsg and result must match the server's keys.
     */
    class BackData {
        int errCode;
        String errMsg;
        ResultData result;

        public int getErrCode() {
            return errCode;
        }

        public void setErrCode(int errCode) {
            this.errCode = errCode;
        }

        public String getErrMsg() {
            return errMsg;
        }

        public void setErrMsg(String errMsg) {
            this.errMsg = errMsg;
        }

        public ResultData getResult() {
            return result;
        }

        public void setResult(ResultData result) {
            this.result = result;
        }
    }

    /**
     * Holds the reply's result object; its regionInfoList holds the fences that getFences copies
     * into the displayed list.
     */
    class ResultData {
        boolean getDetail;
        List<FenceData> regionInfoList = new ArrayList<FenceData>();

        public boolean isGetDetail() {
            return getDetail;
        }

        public void setGetDetail(boolean getDetail) {
            this.getDetail = getDetail;
        }

        public List<FenceData> getRegionInfoList() {
            return regionInfoList;
        }

        public void setRegionInfoList(List<FenceData> regionInfoList) {
            this.regionInfoList = regionInfoList;
        }
    }
}
