/*
 * Binds a new device (type 1) or edits an existing target's name, memo and icon, sending the form
 * to the server as JSON through xUtils HTTP posts. initData reads the intent extras and fills the
 * form. The confirm button runs sure() and then either regTerminalAndTarget or modifyTarget. On
 * success both paths reach setReturnResult, which updates the local groups through TargetUitls,
 * posts EventBus events and opens MainActivity; binding into a nonzero group index also calls
 * addTargetsToGroup. The icon field is shared state: it is seeded from the target, replaced by
 * picker results and sent in every request.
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
import com.alvenix.bdmap.TargetUitls;
import com.alvenix.dto.Groups;
import com.alvenix.dto.Target;
import com.alvenix.dto.Terminal;
import com.alvenix.dto.TypeResponse;
import com.alvenix.event.EventData;
import com.alvenix.event.TargetEvent;
import com.alvenix.utils.DialogUtils;
import com.alvenix.utils.L;
import com.alvenix.utils.ToastTool;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ModifyTargetActivity extends BaseActivity implements View.OnClickListener {
    EditText nameEditText;
    EditText remarkEditText;
    EditText serialEditText;
    EditText simEditText;
    ImageView icon_iv;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private int type;//为1时绑定设备，否则修改设备资料
    private Target target;
    TextView titleTextView;

    /**
     * Dismissed in addTargetsToGroup's onFinished if it is non-null.
     */
    ProgressDialog pd;
    /**
     * Sent as the "rebind" flag and also chooses the rebind success toast. Only rebindListener
     * sets it to true, and nothing here resets it, so every later bind request from this instance
     * is a rebind.
     */
    private boolean isReBind = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_info_modify);
        super.onCreate(savedInstanceState);

    }

    @Override
    public void findViewById() {
        ImageView backImageView = (ImageView) findViewById(R.id.backImageView);
        backImageView.setVisibility(View.VISIBLE);
        backImageView.setOnClickListener(this);
        titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(R.string.info_modify);
        TextView sureTextView = (TextView) findViewById(R.id.sureTextView);
        sureTextView.setOnClickListener(this);
        nameEditText = (EditText) findViewById(R.id.nameEditText);
        remarkEditText = (EditText) findViewById(R.id.remarkEditText);
        serialEditText = (EditText) findViewById(R.id.serialEditText);
        simEditText = (EditText) findViewById(R.id.simEditText);
        icon_iv = (ImageView) findViewById(R.id.icon_iv);
    }

    @Override
    public void setListener() {
        icon_iv.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Defaults to 1, so an intent without "type" opens in bind mode.
        type = getIntent().getIntExtra("type", 1);
        target = (Target) getIntent().getSerializableExtra("target");
        if (type == 1) {
            titleTextView.setText(R.string.bind_dev);
            // Both SN and SIM extras must be present. The two fields are then locked, so the
            // passed values are submitted unchanged.
            if (getIntent().getStringExtra("SN") != null && getIntent().getStringExtra("SIM") != null) {
                serialEditText.setText(getIntent().getStringExtra("SN"));
                simEditText.setText(getIntent().getStringExtra("SIM"));
                simEditText.setEnabled(false);
                serialEditText.setEnabled(false);
            }

        } else {
            // In edit mode serial and SIM are always read-only, so only the name, memo and icon
            // can change.
            serialEditText.setEnabled(false);
            simEditText.setEnabled(false);
            titleTextView.setText(R.string.info_modify);
            if (target != null) {
                if (target.getTermId() != null) {
                    serialEditText.setText(target.getTermId());
                }
                if (target.getSim() != null) {
                    simEditText.setText(target.getSim());
                }
            }
            if (target.getName() != null) {
                nameEditText.setText(target.getName());
                // Puts the cursor after the prefilled name.
                nameEditText.setSelection(nameEditText.getText().toString().length());
            }
            if (target.getIcon() != null) {
                // Without a target icon the default "icon_1" stays, so requests always carry an
                // icon key.
                icon = target.getIcon();
            }
            if (target.getMemo() != null) {
                remarkEditText.setText(target.getMemo());
            }
            // The image comes from the key through Consts.getSrcHeadFromKey, while picker results
            // in onActivityResult map keys to drawables directly.
            icon_iv.setImageResource(Consts.getSrcHeadFromKey(target.getIcon()));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backImageView:
                finish();
                break;
            case R.id.sureTextView:
                // sure() has already shown the toast for the first empty field when it returns
                // false, so nothing is sent.
                if (sure()) {
                    if (type == 1) {
                        regTerminalAndTarget();
                    } else {
                        modifyTarget();
                    }
                }
                break;

            case R.id.icon_iv:
                Intent intent = new Intent(this, SelectIconActivity.class);
                // Passes the target's current icon key to the picker. Request code 0 is answered
                // in onActivityResult.
                if (target != null && !TextUtils.isEmpty(target.getIcon())) {
                    intent.putExtra("icon", target.getIcon());
                }
                startActivityForResult(intent, 0);
                break;

            default:
                break;
        }
    }

    /**
     * Makes the same DialogUtils call as onDestroy: null listeners, null message and a false flag.
     */
    View.OnClickListener dismissHintListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            DialogUtils.showHintDialog(ModifyTargetActivity.this, null, null, null,
                    false);
        }
    };
    /**
     * Rebind button of the hint dialog. It sets isReBind and resends the bind request built from
     * the current form values, so the server now receives rebind true.
     */
    View.OnClickListener rebindListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            isReBind = true;
            regTerminalAndTarget();
        }
    };

    /**
     * 向服务器提交修改的资料
     */
    private void modifyTarget() {
        // Body carries loginToken, targetId, memo, an optional name and the icon key, all sent as
        // JSON.
        RequestParams params = new RequestParams("https://api.example:8081/app/updateTarget");
        params.addHeader("Content-Type", "application/json; charset=utf-8");
        params.addBodyParameter("loginToken", Constant.LOGIN_TOKEN);
        params.addBodyParameter("targetId", target.getTargetId());
        params.addBodyParameter("memo", remarkEditText.getText().toString());
        // sure() rejects blank names, so on the button path the name is always added. It is sent
        // untrimmed.
        if (!nameEditText.getText().toString().equals("")) {
            params.addBodyParameter("name", nameEditText.getText().toString());
        }
        params.addBodyParameter("icon", icon);
        params.setAsJsonContent(true);
        x.http().post(params, new Callback.CommonCallback<TypeResponse<String>>() {
            @Override
            public void onCancelled(Callback.CancelledException arg0) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Consts.showNetErrorMsg(ModifyTargetActivity.this, ex);
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(TypeResponse<String> response) {
                int code = response.getErrCode();
                boolean ok = Consts.showHttpToast(ModifyTargetActivity.this, code);
                // Only when Consts.showHttpToast returns true is the edit applied locally. The
                // empty id passed here is ignored by the edit branch of setReturnResult.
                if (ok) {
                    setReturnResult("");
                }
            }


        });
    }

    /**
     * 绑定设备
     */
    private void regTerminalAndTarget() {
        RequestParams params = new RequestParams("https://api.example:8081/app/regTerminalAndTarget");
        params.addHeader("Content-Type", "application/json; charset=utf-8");
        params.addBodyParameter("loginToken", Constant.LOGIN_TOKEN);
        // This local Target shadows the field and serves only as the request body. setReturnResult
        // later builds its own object.
        Target target = new Target();
        target.setIcon(icon);
        target.setName(nameEditText.getText().toString());
        target.setMemo(remarkEditText.getText().toString().trim());
        Terminal terminal = new Terminal();
        // Serial, SIM and memo are trimmed, but the name is sent exactly as typed.
        terminal.setTermId(serialEditText.getText().toString().trim());
        terminal.setSimCardNum(simEditText.getText().toString().trim());
        terminal.setModel(Constant.MODECODE_MOMO);
        terminal.setDriverNum("EGS701BD");
        params.addParameter("target", target);
        params.addParameter("terminal", terminal);
        // False on the first attempt and true after the user chooses rebind.
        params.addParameter("rebind", isReBind);

        params.setAsJsonContent(true);
        // The response is read as a raw String, so errCode and result.targetId are parsed by hand.
        // Any JSON error lands in the catch below and leaves the screen unchanged.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException arg0) {
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {

            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("errCode");
                    // This code is handled before the generic toast, so only the SIM-specific
                    // message appears.
                    if (code == -4) {//SIM卡号有误
                        Toast.makeText(ModifyTargetActivity.this, getString(R.string.sim_number_error), Toast.LENGTH_SHORT).show();
                    } else {
                        boolean ok = Consts.showHttpToast(ModifyTargetActivity.this, code);
                        if (ok) {
                            if (isReBind) {
                                Toast.makeText(ModifyTargetActivity.this, getString(R.string.rebind_success), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(ModifyTargetActivity.this, getString(R.string.bind_success), Toast.LENGTH_SHORT).show();
                            }
                            // A success must include result.targetId. If the key is missing, a
                            // JSONException goes to the catch and no result is applied.
                            JSONObject result = jsonObject.getJSONObject("result");
                            String targetId = result.getString("targetId");
                            setReturnResult(targetId);
                        } else {
                            // Code -29 only reaches this point when showHttpToast returned false.
                            // On a rebind attempt it counts as success with an empty id. On a
                            // first attempt it shows the hint dialog with a dismiss button and a
                            // rebind button. Example: the first bind gets -29 and the dialog
                            // appears; the user taps rebind, so isReBind becomes true and the
                            // request is resent; if -29 comes back again, the rebind toast shows
                            // and setReturnResult("") runs.
                            if (code == -29) {
                                if (isReBind) {
                                    Toast.makeText(ModifyTargetActivity.this, getString(R.string.rebind_success), Toast.LENGTH_SHORT).show();
                                    setReturnResult("");

                                } else {
                                    DialogUtils.showHintDialog(ModifyTargetActivity.this, dismissHintListener, rebindListener, getString(R.string.binded_from_target), true);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }


    /**
     * Reused for each group request. It is cleared at the start of setReturnResult, so it holds at
     * most one id.
     */
    List<String> addTargetIds = new ArrayList<>();
    private void setReturnResult(String targetId) {
        addTargetIds.clear();
        DialogUtils.showHintDialog(ModifyTargetActivity.this, dismissHintListener, rebindListener, null,
                false);
        if (type == 1) {
            L.d("调整到main页面");
            // A fresh target is built from the form. targetId is set only when it is non-empty;
            // the -29 rebind path passes "", so the id stays unset.
            target = new Target();
            if(!TextUtils.isEmpty(targetId)){
                target.setTargetId(targetId);
            }

            target.setIcon(icon);
            target.setTermId(serialEditText.getText().toString().trim());
            target.setSim(simEditText.getText().toString().trim());
            target.setName(nameEditText.getText().toString());
            target.setMemo(remarkEditText.getText().toString().trim());
            L.d(target.toString());
            // The target always goes into group index 0 first. When ADDTARGET_GROUPINDEX is 0 that
            // is the only group, and the screen jumps to MainActivity without another request.
            // Otherwise the target is also added locally to the chosen group and sent to the
            // server, and addTargetsToGroup navigates only if that call succeeds.
            TargetUitls.setTargetToGroup(0,target);
            if (Constant.ADDTARGET_GROUPINDEX == 0) {
                EventBus.getDefault().post(new EventData(2));
                startActivity(new Intent(ModifyTargetActivity.this, MainActivity.class));
                return;
            }
            TargetUitls.setTargetToGroup(Constant.ADDTARGET_GROUPINDEX,target);
            addTargetIds.add(targetId);
            addTargetsToGroup(addTargetIds);
        } else {
            L.d("返回页面");
            // The edit branch mutates the target from the intent. SIM is not rewritten because its
            // field is locked, and termId is taken untrimmed. Listeners receive the updated object
            // through TargetEvent.
            target.setIcon(icon);
            target.setTermId(serialEditText.getText().toString());
            target.setName(nameEditText.getText().toString());
            target.setMemo(remarkEditText.getText().toString().trim());
            TargetUitls.updateTargetInfo(target);
            EventBus.getDefault().post(new TargetEvent(target));
            Intent intent = new Intent(ModifyTargetActivity.this, MainActivity.class);
            startActivity(intent);
        }

    }

    /**
     * 判断填写信息是否完整
     */
    private boolean sure() {
        // Checks name, then serial, then SIM, and shows the toast for the first empty one only.
        // Remark may be empty.
        boolean result = false;
        String name = nameEditText.getText().toString().trim();
        String remark = remarkEditText.getText().toString().trim();
        String serial = serialEditText.getText().toString().trim();
        String sim = simEditText.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            //请输入设备名称
            ToastTool.showMessage(this, R.string.name_null);
        } else {
            if (TextUtils.isEmpty(serial)) {
                //请输入序列号
                ToastTool.showMessage(this, R.string.serial_null);
            } else {
                if (TextUtils.isEmpty(sim)) {
                    //请输入卡号
                    ToastTool.showMessage(this, R.string.sim_null);
                } else {
                    result = true;
                }
            }

        }

        return result;
    }
    /**
     * Default icon key, used when the target has no icon and nothing was picked.
     */
    private String icon = "icon_1";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are ignored unless they carry a "param1" extra and RESULT_OK. Keys icon_1 to
        // icon_7 each set both the drawable and the icon key; any other key leaves both unchanged.
        if (data != null && data.getStringExtra(ARG_PARAM1) != null) {
            if (resultCode == RESULT_OK) {
                if (data.getStringExtra(ARG_PARAM1).equals("icon_1")) {
                    icon_iv.setImageResource(R.drawable.car);
                    icon = "icon_1";
                } else if (data.getStringExtra(ARG_PARAM1).equals("icon_2")) {
                    icon_iv.setImageResource(R.drawable.truck);
                    icon = "icon_2";
                } else if (data.getStringExtra(ARG_PARAM1).equals("icon_3")) {
                    icon_iv.setImageResource(R.drawable.excavator);
                    icon = "icon_3";
                } else if (data.getStringExtra(ARG_PARAM1).equals("icon_4")) {
                    icon_iv.setImageResource(R.drawable.goods);
                    icon = "icon_4";
                } else if (data.getStringExtra(ARG_PARAM1).equals("icon_5")) {
                    icon_iv.setImageResource(R.drawable.bicycle);
                    icon = "icon_5";
                } else if (data.getStringExtra(ARG_PARAM1).equals("icon_6")) {
                    icon_iv.setImageResource(R.drawable.arrow);
                    icon = "icon_6";
                } else if (data.getStringExtra(ARG_PARAM1).equals("icon_7")) {
                    icon_iv.setImageResource(R.drawable.drop_water);
                    icon = "icon_7";
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Makes the same DialogUtils call as dismissHintListener when the screen is destroyed.
        DialogUtils.showHintDialog(ModifyTargetActivity.this, null, null, null,
                false);
    }

    /**
     * 批量增加设备到某组中
     */
    private void addTargetsToGroup(List<String> targetIds) {
        // Sends loginToken, Constant.ADDTARGET_GROUPID and the id list as one JSON body.
        RequestParams params = new RequestParams("https://api.example:8081/app/addTargetsToGroup");
        params.addHeader("Content-Type", "application/json; charset=utf-8");
        params.addParameter("loginToken", Constant.LOGIN_TOKEN);
        params.addParameter("groupId", Constant.ADDTARGET_GROUPID);
        params.addParameter("targetIdList", targetIds);

        params.setAsJsonContent(true);

        x.http().post(params, new Callback.CommonCallback<TypeResponse<Groups>>() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Consts.showNetErrorMsg(ModifyTargetActivity.this, ex);
            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancel, so pd is dismissed in every
                // case.
                if (pd != null) {
                    pd.dismiss();
                }
            }

            @Override
            public void onSuccess(TypeResponse<Groups> result) {
                int code = result.getErrCode();
                boolean ok = Consts.showHttpToast(ModifyTargetActivity.this, code);
                if (ok) {
                    // EventData(2) is posted and MainActivity opened only when the server accepts
                    // the group change. On failure, showHttpToast has already reported the code
                    // and the user stays here.
                    EventBus.getDefault().post(new EventData(2));
                    Intent intent = new Intent(ModifyTargetActivity.this, MainActivity.class);
                    startActivity(intent);
                }
            }

        });
    }
}
