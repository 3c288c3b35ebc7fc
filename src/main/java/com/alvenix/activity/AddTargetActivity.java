/*
 * Lets the user pick targets from a grid and adds them to a group on the server. The candidates
 * come from TargetUitls, and position 0 is reserved as an entry that opens the QR scan screen
 * instead of standing for a target. Tapping any other cell toggles its selection. The menu text
 * collects the selected ids and posts them together with the group id and the login token. On an
 * accepted reply, the same targets are written back through TargetUitls, an EventData(2) is posted
 * on the EventBus, and the screen closes.
 */
package com.alvenix.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dtr.zbar.scan.CaptureActivity;
import com.eeye.momo.R;
import com.alvenix.adapter.AddTargetAdapter;
import com.alvenix.app.BaseActivity;
import com.alvenix.app.Constant;
import com.alvenix.app.Consts;
import com.alvenix.bdmap.TargetUitls;
import com.alvenix.dto.Groups;
import com.alvenix.dto.Target;
import com.alvenix.dto.TypeResponse;
import com.alvenix.event.EventData;
import com.alvenix.utils.L;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AddTargetActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";

    private String mParam1;
    private String mParam2;

    private GridView gridView;
    private AddTargetAdapter addTargetAdapter;
    private List<Target> targets;
    private TextView menuTextView;
    ProgressDialog pd;

    /**
     * Read from the param2 int extra and passed to TargetUitls.setTargetToGroup on success; it
     * defaults to 0 when the extra is absent.
     */
    private int expandGroupId;
    /**
     * Holds the Target objects that match the ids last gathered by getSelectedTargetsList, so the
     * success callback can hand them to TargetUitls.
     */
    private List<Target> mTargets = new ArrayList<>();
    private TextView titleTextView;
    private ImageView backImageView;
    /**
     * Read from the param3 extra and sent to the server as groupId.
     */
    String groupId;//组ID

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	setContentView(R.layout.activity_add_target);
        if (getIntent() != null) {
            mParam1 = getIntent().getStringExtra(ARG_PARAM1);
            mParam2 = getIntent().getStringExtra(ARG_PARAM2);
        }
        super.onCreate(savedInstanceState);
    }

    public void findViewById() {
        gridView = (GridView) findViewById(R.id.add_target_gv);
        backImageView = (ImageView) findViewById(R.id.backImageView);
        backImageView.setVisibility(View.VISIBLE);
        titleTextView = (TextView) findViewById(R.id.titleTextView);
        menuTextView = (TextView) findViewById(R.id.menuTextView);
    }

    public void setListener() {
        gridView.setOnItemClickListener(this);
        backImageView.setOnClickListener(this);
        menuTextView.setOnClickListener(this);
    }

    /**
     * 初始化显示数据
     *
     */
    public void initData() {
        titleTextView.setText(getString(R.string.add_target));
        menuTextView.setText(getString(R.string.register_complete));

        //获取从不在组内的所有目标
        targets =
                TargetUitls.getAddTargetNotIn((Integer) getIntent().getSerializableExtra(ARG_PARAM1));
        // Clears any selection left on these Target objects, so each visit starts with nothing
        // selected.
        for (Target target : targets) {
            target.setSelect(false);
        }
        expandGroupId = getIntent().getIntExtra(ARG_PARAM2, 0);
        
        groupId =getIntent().getStringExtra(ARG_PARAM3);
        
        addTargetAdapter = new AddTargetAdapter(targets);
        gridView.setAdapter(addTargetAdapter);
        L.d("groupId = " + groupId);
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	// Example: with the scan entry at 0, tapping position 3 flips targets.get(3) and redraws
    	// the grid, while tapping 0 opens CaptureActivity and selects nothing.
    	if(position != 0) {
    		targets.get(position).setSelect(!targets.get(position).isSelect());//点击之后改变选项状态
            addTargetAdapter.notifyDataSetChanged();
    	} else {
    		Intent intent = new Intent(parent.getContext(), CaptureActivity.class);//跳转二维码识别Activity
            startActivity(intent);
    	}
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backImageView:
                onBackPressed();
                break;
            case R.id.menuTextView://选择组内成员
            	List<String> targetIds = getSelectedTargetsList();//选择成员目标的ID
                // With nothing selected, the screen just closes and no request is sent.
                if (targetIds.size() == 0) {
                    finish();
                    return;
                }
                addTargetsToGroup(targetIds);//向服务器发送数据
                break;
        }
    }

    private List<String> getSelectedTargetsList() {
        mTargets.clear();
        List<String> targetIds = new ArrayList<>();
        for (int i = 0; i < targets.size(); i++) {
        	// Skipping index 0 keeps the scan entry out of the request even if its flag were set.
        	if(i != 0) {//跳过第0项(二维码扫描入口)
        		if (targets.get(i).isSelect()) {
            		targetIds.add(targets.get(i).getTargetId());
            		mTargets.add(targets.get(i));
            	}
        	}
        }
        return targetIds;
    }

    //设置成员目标
    private void addTargetsToGroup(List<String> targetIds) {
        // The dialog is indeterminate and cancelable. Cancelling it does not cancel the request,
        // and onFinished dismisses it either way.
        pd = ProgressDialog.show(this, getString(R.string.note), getString(R.string.add_target_ing), true, true);
        RequestParams params = new RequestParams("https://api.example:8081/app/addTargetsToGroup");
        params.addHeader("Content-Type", "application/json; charset=utf-8");
        params.addParameter("loginToken", Constant.LOGIN_TOKEN);
        params.addParameter("groupId", groupId);
        params.addParameter("targetIdList", targetIds);
        
        params.setAsJsonContent(true);
        x.http().post(params, new Callback.CommonCallback<TypeResponse<Groups>>() {
            @Override
            public void onCancelled(Callback.CancelledException arg0) {
            }

            @Override
            public void onError(Throwable throwable, boolean arg1) {
                Consts.showNetErrorMsg(AddTargetActivity.this, throwable);
            }

            @Override
            public void onFinished() {
                if (pd != null) {
                    pd.dismiss();
                }
            }

            @Override
            public void onSuccess(TypeResponse<Groups> response) {
                int code = response.getErrCode();
                boolean ok = Consts.showHttpToast(AddTargetActivity.this, code);
                if (ok) {
                    //设置回队友
                    TargetUitls.setTargetToGroup(expandGroupId, mTargets);
                    EventBus.getDefault().post(new EventData(2));
                    Toast.makeText(AddTargetActivity.this, getString(R.string.add_target_success), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }
}
