/*
 * Second step of moving or copying the targets selected in MoveTargetActivity into another group.
 * It receives the selected targets, the first screen's groups and their flag matrix, and lists
 * only the groups that hold none of the selected targets. Once a destination is selected, the menu
 * dialog offers copy, which only calls addTargetsToGroup, or move, where move builds the removals,
 * removeTargetsFromGroup sends them and on success calls addTargetsToGroup. A successful add
 * updates the TargetUitls cache, posts EventData(2), sets result 9 so the first screen also
 * closes, and finishes.
 */
package com.alvenix.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eeye.momo.R;
import com.alvenix.adapter.MoveTargetChildAdapter;
import com.alvenix.app.BaseActivity;
import com.alvenix.app.Constant;
import com.alvenix.app.Consts;
import com.alvenix.bdmap.TargetUitls;
import com.alvenix.dto.Group;
import com.alvenix.dto.ReqAuthResult;
import com.alvenix.dto.Target;
import com.alvenix.dto.TypeResponse;
import com.alvenix.event.EventData;
import com.alvenix.utils.DialogUtils;
import com.alvenix.utils.L;
import com.alvenix.utils.ToastTool;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MoveTargetChildActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Keys must match those MoveTargetActivity uses: PARAM1 is the selected targets, PARAM2 the
     * groups they were picked from, PARAM3 the flag matrix.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";
    private static final String ARG_PARAM5 = "param5";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_move_target_child);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        menuTextView.setText(getString(R.string.next));
        titleTextView.setText(R.string.move_tagrt);
        // Unchecked casts of the extras; targets must be set before getNotInTargetGroups, which
        // compares against it.
        targets = (List<Target>) this.getIntent().getSerializableExtra(ARG_PARAM1);
        deleteGroups = (List<Group>) this.getIntent().getSerializableExtra(ARG_PARAM2);
        bGroups = (List<List<Boolean>>) this.getIntent().getSerializableExtra(ARG_PARAM3);
        getNotInTargetGroups();
        mAdapter = new MoveTargetChildAdapter(this, groups);
        move_target_child_lv.setAdapter(mAdapter);
    }

    /**
     * Builds the destination list. Index 0 is never offered, and each group loses its first target
     * just as in the first screen. A group is kept only if none of its targets shares a non-empty
     * targetId with the selection: with the selection {"4"}, a group holding "3" and "4" is left
     * out and one holding "5" is listed.
     */
    private void getNotInTargetGroups() {
        List<Group> tempGroups = new ArrayList<Group>();
        tempGroups.addAll(TargetUitls.getTempGroups());

        for (int i = 1; i < tempGroups.size(); i++) {
            tempGroups
                    .get(i).getTargets().remove(0);
            boolean isIn = false;
            for (Target target : tempGroups
                    .get(i).getTargets()) {
                for (Target tempTarget : targets) {
                    if (!TextUtils.isEmpty(target.getTargetId()) &&
                            !TextUtils.isEmpty(tempTarget.getTargetId())
                            &&
                            tempTarget.getTargetId().equals(
                                    target.getTargetId())) {
                        isIn = true;
                    }
                }
            }
            if (!isIn) {
                groups.add(tempGroups.get(i));
            }
        }
    }

    @Override
    public void findViewById() {
        titleTextView = (TextView) findViewById(R.id.titleTextView);
        menuTextView = (TextView) findViewById(R.id.menuTextView);
        backImageView = (ImageView) findViewById(R.id.backImageView);
        move_target_child_lv = (ListView) findViewById(R.id.move_target_child_lv);
    }

    @Override
    public void setListener() {
        menuTextView.setOnClickListener(this);
        backImageView.setOnClickListener(this);
        move_target_child_lv.setOnItemClickListener(this);
    }

    private void addTargetsToGroup(List<String> list) {
        // The destination is read when the request is built; the caller has already ensured that a
        // group is selected, so the index is at least 0.
        final int position = getSelectGroupPosition();
        RequestParams params = new RequestParams("https://api.example:8081/app/addTargetsToGroup");
        params.addHeader("Content-Type", "application/json; charset=utf-8");
        params.addBodyParameter("loginToken", Constant.LOGIN_TOKEN);
        params.addParameter("groupId", groups.get(position).getId());
        params.addParameter("targetIdList", list);
        params.setAsJsonContent(true);
        // The reply is parsed into TypeResponse, and only its errCode decides whether the local
        // cache is updated.
        x.http().post(params, new CommonCallback<TypeResponse<ReqAuthResult>>() {

            @Override
            public void onSuccess(TypeResponse<ReqAuthResult> result) {
                try {
                    int code = result.getErrCode();

                    boolean ok = Consts.showHttpToast(
                            MoveTargetChildActivity.this, code);
                    if (ok) {
                        TargetUitls.setTargetToGroup(groups.get(position).getId(), targets);
                        Toast.makeText(getBaseContext(), getString(R.string.copy_success), Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().post(
                                new EventData(2));
                        // Result 9 is the code MoveTargetActivity waits for to close itself as
                        // well.
                        MoveTargetChildActivity.this.setResult(9);
                        finish();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Consts.showNetErrorMsg(MoveTargetChildActivity.this, ex);

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            // Runs after success or error alike and makes the same showMemuDialog call with true
            // that failures and onDestroy use.
            @Override
            public void onFinished() {
                DialogUtils.showMemuDialog(MoveTargetChildActivity.this, true, null,
                        null);
            }
        });
    }

    List<Target> targets = new ArrayList<Target>();
    /**
     * Maps each source group id to the target ids taken out of it; move fills it and the cache is
     * updated from it only after the server accepts the removal.
     */
    Map<String, List<String>> removedTargetIds = new HashMap<String, List<String>>();

    private void removeTargetsFromGroup(String content) {
        L.d("content = " + content);
        RequestParams params = new RequestParams("https://api.example:8081/app/removeTargetsFromGroup");
        params.addHeader("Content-Type", "application/json; charset=utf-8");
        // The body is the JSON string built by move, which already carries loginToken, so no
        // separate token parameter is added.
        params.setBodyContent(content);
        params.setAsJsonContent(true);
        x.http().post(params, new CommonCallback<TypeResponse<ReqAuthResult>>() {

            @Override
            public void onSuccess(TypeResponse<ReqAuthResult> result) {
                try {
                    int code = result.getErrCode();

                    boolean ok = Consts.showHttpToast(
                            MoveTargetChildActivity.this, code);
                    if (ok) {
                        // The server removal succeeded, so the cached source groups are updated
                        // and only then is the add sent; a move is therefore two requests in
                        // sequence.
                        for (Map.Entry<String, List<String>> entry : removedTargetIds.entrySet()) {
                            TargetUitls.deleteToGroup(entry.getKey(), entry.getValue());
                        }
                        addTargetsToGroup(getTargerIdList(targets));
                    } else {
                        DialogUtils.showMemuDialog(MoveTargetChildActivity.this, true, null,
                                null);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Consts.showNetErrorMsg(MoveTargetChildActivity.this, ex);
                DialogUtils.showMemuDialog(MoveTargetChildActivity.this, true, null,
                        null);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backImageView:
                onBackPressed();
                break;

            case R.id.menuTextView:
                // An empty destination list and the case of no selected group give the same
                // message.
                if (groups.size() > 0) {
                    if (getSelectGroupPosition() == -1) {
                        ToastTool.showMessage(MoveTargetChildActivity.this,
                                R.string.move_to_group_null);
                    } else {
                        // The first button copies, adding the targets without touching their old
                        // groups; the second moves them.
                        DialogUtils.showMemuDialog(MoveTargetChildActivity.this,
                                false, new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        addTargetsToGroup(getTargerIdList(targets));
                                    }
                                }, new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        move();
                                    }
                                });
                    }
                } else {
                    ToastTool.showMessage(MoveTargetChildActivity.this,
                            R.string.move_to_group_null);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    }

    private ImageView backImageView;
    List<Group> deleteGroups;
    List<List<Boolean>> bGroups;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Makes the same showMemuDialog call with true when the screen is destroyed.
        DialogUtils.showMemuDialog(MoveTargetChildActivity.this, true, null, null);
    }

    /**
     * Keeps the order of the targets; an empty or null targetId is passed through as it is.
     */
    private List<String> getTargerIdList(List<Target> targets) {
        List<String> targetIds = new ArrayList<String>();
        for (int i = 0; i < targets.size(); i++) {
            targetIds.add(targets.get(i).getTargetId());
        }
        return targetIds;
    }

    /**
     * Returns the index of the first group whose select flag is set, or -1 when none is.
     */
    private int getSelectGroupPosition() {
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).isSelect()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Collects, for each source group, the ids whose flags are set, starting at index 1 as
     * getNotInTargetGroups does. bGroups must have the same shape as deleteGroups' target lists:
     * group "g1" with flags [false, true] over ids ["a", "b"] yields
     * {"groupId":"g1","targetIdList":["b"]} and the map entry g1 to [b]. If no group has a flagged
     * target, the removal is skipped and the targets are added directly.
     */
    private void move() {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray jArray = new JSONArray();
            for (int i = 1; i < deleteGroups.size(); i++) {
                List<String> targetIds = new ArrayList<String>();
                for (int j = 0; j < bGroups.get(i).size(); j++) {
                    if (bGroups.get(i).get(j)) {
                        targetIds.add(deleteGroups.get(i).getTargets().get(j).getTargetId());
                    }
                }
                if (targetIds.size() > 0) {
                    removedTargetIds.put(deleteGroups.get(i).getId(), targetIds);
                    JSONArray jsonArray = new JSONArray();
                    for (int z = 0; z < targetIds.size(); z++) {
                        jsonArray.put(targetIds.get(z));
                    }
                    JSONObject groupJson = new JSONObject();
                    groupJson.put("groupId", deleteGroups.get(i).getId());
                    groupJson.put("targetIdList", jsonArray);
                    jArray.put(groupJson);
                }
            }
            // The request body is {"groupAndTargets":[...],"loginToken":...}.
            jsonObject.put("groupAndTargets", jArray);
            jsonObject.put("loginToken", Constant.LOGIN_TOKEN);
            if (jArray.length() > 0) {
                removeTargetsFromGroup(jsonObject.toString());
            } else {
                addTargetsToGroup(getTargerIdList(targets));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private TextView titleTextView;
    private TextView menuTextView;
    private ListView move_target_child_lv;

    /**
     * Destination candidates shown by the adapter; getSelectGroupPosition indexes into this list.
     */
    private List<Group> groups = new ArrayList<Group>();
    private MoveTargetChildAdapter mAdapter;
}
