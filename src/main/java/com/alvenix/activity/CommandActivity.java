/*
 * Lets the user view and change a tracked terminal's settings by reading its latest commands from
 * a server and sending new ones. On start it reads the Target passed under ARG_PARAM1 and queries
 * the latest command info. setData sorts each returned command by ID into the location mode, the
 * work and disassembly switches, timed report, tracking and two alarm clocks, and caches the
 * values in fields. Taps open either one shared Dialog, whose content is swapped for each editor,
 * or the alarm editor activity; edits made here go through sendTerminalCmd, whose success re-runs
 * the query. findViewById must run before setListener, since it creates the dialog that
 * setListener wires.
 */
package com.alvenix.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
import com.eeye.momo.R;
import com.alvenix.app.BaseActivity;
import com.alvenix.app.Constant;
import com.alvenix.app.Consts;
import com.alvenix.dto.CmdInfo;
import com.alvenix.dto.P;
import com.alvenix.dto.ReqEntry;
import com.alvenix.dto.ReqEntryList;
import com.alvenix.dto.Target;
import com.alvenix.dto.TypeResponse;
import com.alvenix.utils.AppUtils;
import com.alvenix.utils.DateUtlis;
import com.alvenix.utils.DialogUtils;
import com.alvenix.utils.L;
import com.alvenix.utils.ToastTool;
import com.alvenix.view.SwitchButton;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 功能设置界面。
 */
public class CommandActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener,
        DialogInterface.OnShowListener, DialogInterface.OnDismissListener {

    /**
     * Intent extra keys. ARG_PARAM1 carries the Target both ways: it is read from the launching
     * intent and passed on to the alarm editor. The other keys carry clock state to that editor.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";
    private static final String ARG_PARAM5 = "param5";
    private static final String ARG_PARAM6 = "param6";
    private static final String ARG_PARAM7 = "param7";
    private static final String ARG_PARAM8 = "param8";
    /**
     * Parameter values for the switch commands. When the server's value is read back, only CLOSE
     * shows a switch as off; any other value shows it as on.
     */
    private static final String CLOSE = "0";
    private static final String OPEN = "1";
    private static final String CMD_WORK = "80012";//工作指令ID
    private static final String CMD_DISASSEMBLY = "80014";//拆卸指令ID
    /**
     * Shared command ID under which work, disassembly and location mode are all sent; the key of
     * the P inside the list decides which function is set.
     */
    private static final String CMD_ID = "14FFFF";//指令ID
    private ImageView backImageView;
    private TextView titleTextView, locTypeTextView, timReportTextView,
            trackTextView, disassembleTextView, workTextView;
    private TextView describe5, describe6;
    private RelativeLayout locationlayout, layout1, layout2, layout3, layout4, layout5, layout6;
    private SwitchButton sb1, sb2;
    private Dialog dialog;
    private TextView start_tv;
    private EditText up_edit, continued_time_edit, editText;
    private TextView timer_start_tv;
    /**
     * Terminal whose termId every query and command uses. A null target or an empty termId makes
     * qryLatestCmdInfo send nothing.
     */
    private Target target;
    /**
     * Last values read from the server or confirmed in the dialogs; they prefill the track and
     * timed report dialogs. timerUpInterval holds hours, although the server sends minutes.
     */
    private String clock1StartTime, clock2StartTime, startTrackTime,
            continuedTime, trackUpInterval, timerUpInterval, timerUp;
    /**
     * Location mode code, mapped as in showLocType: "0" is satellite, "1" is backup and anything
     * else is base station. The location dialog both reads and edits it.
     */
    String location_way = "0";
    /**
     * 拆卸开关监听
     */
    CompoundButton.OnCheckedChangeListener disassembleSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        // Sends one P with the disassembly key and "1" or "0" under the shared command ID. It
        // fires on every setChecked, including the one from a tap on layout3, so the query
        // callback detaches it while it echoes server state.
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            List<P> temp1 = new ArrayList<>();
            P p = new P();
            p.setK(CMD_DISASSEMBLY);
            if (isChecked) {
                p.setV(OPEN);
            } else {
                p.setV(CLOSE);
            }
            temp1.add(p);
            sendTerminalCmd(CMD_ID, temp1);
        }
    };
    /**
     * 工作开关监听
     */
    CompoundButton.OnCheckedChangeListener workSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        // Same shape as the disassembly listener but with the work key, for sb2 and layout4.
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            List<P> temp1 = new ArrayList<>();
            P p = new P();
            p.setK(CMD_WORK);
            if (isChecked) {
                p.setV(OPEN);
            } else {
                p.setV(CLOSE);
            }
            temp1.add(p);
            sendTerminalCmd(CMD_ID, temp1);
        }
    };
    /**
     * One flag per weekday, index 0 Monday to 6 Sunday as in getWeekData; setClock fills them and
     * they are passed to the alarm editor.
     */
    private boolean[] clock1RepeatDate = new boolean[7];
    private boolean[] clock2RepeatDate = new boolean[7];
    /**
     * Raw switch values last read from the server, for disassembly (sb1) and work (sb2).
     */
    private String sb1Checked = "0",sb2Checked = "0";
    /**
     * Not reassigned anywhere in this class, so the alarm editor always receives an empty string
     * under ARG_PARAM5.
     */
    private String checkedDate = "";
    /**
     * Alarm on/off labels passed to the alarm editor. setClock writes "开" when the repeat value is
     * nonzero and "关" otherwise; both start as "关".
     */
    private String clock1Switch = "关", clock2Switch = "关";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_command);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void findViewById() {
        backImageView = (ImageView) findViewById(R.id.backImageView);
        titleTextView = (TextView) findViewById(R.id.titleTextView);
        locationlayout = (RelativeLayout) findViewById(R.id.locationlayout);
        layout1 = (RelativeLayout) findViewById(R.id.layout1);//定时上报布局
        layout2 = (RelativeLayout) findViewById(R.id.layout2);//开始跟踪和结束跟踪布局
        layout3 = (RelativeLayout) findViewById(R.id.layout3);
        layout4 = (RelativeLayout) findViewById(R.id.layout4);
        layout5 = (RelativeLayout) findViewById(R.id.layout5);
        layout6 = (RelativeLayout) findViewById(R.id.layout6);
        locTypeTextView = (TextView) findViewById(R.id.locTypeTextView);
        timReportTextView = (TextView) findViewById(R.id.timReportTextView);
        trackTextView = (TextView) findViewById(R.id.trackTextView);
        disassembleTextView = (TextView) findViewById(R.id.disassembleTextView);
        workTextView = (TextView) findViewById(R.id.workTextView);
        describe5 = (TextView) findViewById(R.id.describe5_tv);
        describe6 = (TextView) findViewById(R.id.describe6_tv);
        sb1 = (SwitchButton) findViewById(R.id.sb1);
        sb2 = (SwitchButton) findViewById(R.id.sb2);
        // One Dialog instance is reused by all three editors. Each editor replaces its content
        // view, so view fields such as start_tv always point at the most recently built layout.
        dialog = new Dialog(this, R.style.CustomDialog);
    }

    @Override
    public void setListener() {
        // Both listeners are this activity, which dims the window while the dialog shows and
        // restores it on dismiss.
        dialog.setOnDismissListener(this);
        dialog.setOnShowListener(this);
        backImageView.setOnClickListener(this);
        locationlayout.setOnClickListener(this);
        layout1.setOnClickListener(this);
        layout2.setOnClickListener(this);
        layout3.setOnClickListener(this);
        layout4.setOnClickListener(this);
        layout5.setOnClickListener(this);
        layout6.setOnClickListener(this);
    }

    @Override
    public void initData() {

        backImageView.setVisibility(View.VISIBLE);
        titleTextView.setText(getString(R.string.command));

        // If no Target is in the intent, the query below sends nothing.
        target = (Target) getIntent().getSerializableExtra(ARG_PARAM1);

        /**
         * 14FFFF 指令下：工作指令编号是 80012，拆卸指令编号是 80014，
         * 定位方式指令编号是 50F0003
         */
        //查询最近一次指令详情
        //定位方式0 –卫星定位，1- 备用定位，2-基站定位
        qryLatestCmdInfo();

    }

    /**
     * 查询最后一次的指令
     */
    private void qryLatestCmdInfo() {
        // Without a termId no request is made, and then the switch listeners are never attached,
        // so toggling sb1 or sb2 sends nothing. The switches also have no listener before the
        // first response arrives.
        if (target != null
                && !TextUtils.isEmpty(target.getTermId())) {
            // Sent through xUtils as a GET with JSON content; the token and termId are added as
            // body parameters.
            RequestParams params = new RequestParams("https://api.example:8081/app/qryLatestCmdInfo");
            params.addHeader("Content-Type", "application/json; charset=utf-8");
            params.addBodyParameter("loginToken", Constant.LOGIN_TOKEN);
            params.addBodyParameter("termId", target.getTermId());
            params.setAsJsonContent(true);
            L.d("https://api.example:8081/app/qryLatestCmdInfo?termId=" + target.getTermId());
            x.http().get(params, new Callback.CommonCallback<TypeResponse<ReqEntry>>() {

                @Override
                public void onSuccess(TypeResponse<ReqEntry> response) {
                    // Listeners are removed before any setChecked, so echoing server state does
                    // not send a command back. They are restored on both success and error,
                    // whatever the error code.
                    sb1.setOnCheckedChangeListener(null);
                    sb2.setOnCheckedChangeListener(null);
                    int code = response.getErrCode();
                    // Consts.showHttpToast decides from the error code whether the result can be
                    // used. When it cannot, the screen keeps its previous values.
                    boolean success = Consts.showHttpToast(CommandActivity.this, code);
                    if (success) {
                        ReqEntry reqEntry = response.getResult();
                        try {//设置各指令的显示，包括拆卸和工作开关状态
                            setData(reqEntry);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    //数据设置完后再挂监听，避免回显时触发指令
                    sb1.setOnCheckedChangeListener(disassembleSwitchListener);
                    sb2.setOnCheckedChangeListener(workSwitchListener);
                }

                @Override
                public void onError(Throwable throwable, boolean isOnCallback) {
                    // Reattaches the switch listeners after a failed query, so the user can still
                    // send commands.
                    Consts.showNetErrorMsg(
                            CommandActivity.this.getApplicationContext(), throwable);
                    sb1.setOnCheckedChangeListener(disassembleSwitchListener);
                    sb2.setOnCheckedChangeListener(workSwitchListener);
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {

                }

                @Override
                public void onFinished() {
                }

            });
        }
    }

    /**
     * set数据
     *
     * @param reqEntry
     * @throws Exception
     */
    private void setData(ReqEntry reqEntry) throws Exception {
        // The alarm descriptions are cleared first because setClock writes them only for an alarm
        // that is on. An alarm reported off therefore ends up with an empty description.
        describe5.setText("");
        describe6.setText("");
        // Each CmdInfo is dispatched by its command ID, and entries with other IDs are ignored.
        // When several entries target the same view, the later one in the list wins.
        if (reqEntry != null && reqEntry.getCmdInfoList() != null && !reqEntry.getCmdInfoList().isEmpty()) {
            for (int i = 0; i < reqEntry.getCmdInfoList().size(); i++) {
                if (reqEntry.getCmdInfoList().get(i) != null) {
                    //如果是 14FFFF
                    if (CMD_ID.equals(reqEntry.getCmdInfoList().get(i).getCmdId())) {
                        List<P> temp = reqEntry.getCmdInfoList().get(i).getpList();
                        // Under the shared command ID only the first P is examined. The location
                        // key goes to showLocType, the work key to showWork, and any other key is
                        // treated as disassembly.
                        if (temp != null && !temp.isEmpty() && temp.get(0) != null) {
                            if ("50F0003".equals(temp.get(0).getK())) {
                                showLocType(reqEntry, reqEntry.getCmdInfoList().get(i), temp);
                            } else if (CMD_WORK.equals(temp.get(0).getK())) {
                                showWork(reqEntry, temp, i);
                            } else {
                                showDisassemble(reqEntry, temp, i);
                            }
                        }
                    } else if ("9F0412".equals(reqEntry.getCmdInfoList().get(i).getCmdId())) {
                        L.d("定时上报");
                        getTimReport(reqEntry, i);
                    } else if ("9F0411".equals(reqEntry.getCmdInfoList().get(i).getCmdId())) {//跟踪
                        getTrack(reqEntry, i);
                    } else if ("9F0413".equals(reqEntry.getCmdInfoList().get(i).getCmdId())) {//闹钟
                        setClock(reqEntry, reqEntry.getCmdInfoList().get(i).getpList());
                    }

                }
            }
        }
    }

    /**
     * 显示工作的 设置 和工作状态
     *
     * @param reqEntry
     * @param temp
     * @param i
     */
    private void showWork(ReqEntry reqEntry, List<P> temp, int i) {
        // Any value other than CLOSE, null included, shows the work switch as on. This method runs
        // only from the query callback, while the listener is detached, so setChecked sends
        // nothing here.
        sb2Checked = temp.get(0).getV();
        if (CLOSE.equals(sb2Checked)) {
            sb2.setChecked(false);
        } else {
            sb2.setChecked(true);
        }

        // Three-way status, repeated in the other show methods: in force when the entry is
        // effective; otherwise the expected effect time if it is nonzero; otherwise not in force.
        // The time comes from the ReqEntry, not the CmdInfo, so every command shows the same one.
        if (reqEntry.getCmdInfoList().get(i).isEffective()) {
            workTextView.setText(R.string.in_force);//生效
        } else {
            if (reqEntry.getExpectedEffectTime() != 0) {
                String time = DateUtlis.getDate(reqEntry.getExpectedEffectTime());
                workTextView.setText(getString(R.string.estimate_take_effect) + ":" + time);//预计 时间生效
            } else {
                workTextView.setText(R.string.not_in_force);//不生效
            }
        }
    }

    /**
     * 设置 拆卸 和设置拆卸状态
     *
     * @param reqEntry
     * @param temp
     * @param i
     */
    private void showDisassemble(ReqEntry reqEntry, List<P> temp, int i) {
        // Mirrors showWork, for sb1 and disassembleTextView.
        sb1Checked = temp.get(0).getV();
        if (CLOSE.equals(sb1Checked)) {
            sb1.setChecked(false);
        } else {
            sb1.setChecked(true);
        }

        if (reqEntry.getCmdInfoList().get(i).isEffective()) {
            disassembleTextView.setText(R.string.in_force);//生效
        } else {
            if (reqEntry.getExpectedEffectTime() != 0) {
                String time = DateUtlis.getDate(reqEntry.getExpectedEffectTime());
                disassembleTextView.setText(getString(R.string.estimate_take_effect) + ":" + time);//预计 时间生效
            } else {
                disassembleTextView.setText(R.string.not_in_force);//不生效
            }
        }
    }

    /**
     * 跟踪
     *
     * @param reqEntry
     * @param i
     */
    private void getTrack(ReqEntry reqEntry, int i) {
        List<P> temp = reqEntry.getCmdInfoList().get(i).getpList();
        // The track row is shown only when the list holds exactly three P; any other size leaves
        // trackTextView and the cached track fields as they were. Keys are matched by name, so the
        // order of the P in the list does not matter.
        if (temp != null && !temp.isEmpty() && temp.size() == 3) {

            String m = getString(R.string.track_time) + "：";
            for (P p : temp) {
                if ("9F041101".equals(p.getK())) {
                    startTrackTime = p.getV();
                    m += startTrackTime;
                } else if ("9F041102".equals(p.getK())) {
                    continuedTime = p.getV();
                    m += " " + getString(R.string.continue_time) + "：" + continuedTime + getString(R.string.lower_case_min);//分钟
                } else if ("9F041103".equals(p.getK())) {
                    trackUpInterval = p.getV();
                    m += " " + getString(R.string.reporting_interval) + "：" + trackUpInterval + getString(R.string.second);//秒
                }
            }
            if (reqEntry.getCmdInfoList().get(i).isEffective()) {
                m += "(" + getString(R.string.in_force);//生效
            } else {
                if (reqEntry.getExpectedEffectTime() != 0) {
                    String time = DateUtlis.getDate(reqEntry.getExpectedEffectTime());
                    m += "(" + getString(R.string.estimate_take_effect) + ":" + time;
                } else {
                    m += "(" + getString(R.string.not_in_force);//不生效
                }
            }
            // Closes the parenthesis opened by whichever status branch ran.
            m += ")";
            trackTextView.setText(m);
        }
    }

    /**
     * 定时上报
     *
     * @param reqEntry
     * @param i
     */
    private void getTimReport(ReqEntry reqEntry, int i) {
        List<P> temp = reqEntry.getCmdInfoList().get(i).getpList();
        // Needs exactly two P; otherwise neither the text nor the cached timer fields change.
        if (temp == null || temp.isEmpty() || temp.size() != 2) {
            return;
        }


        String m = getString(R.string.reporting_time) + "：";
        for (P p : temp) {
            // Each loop stops at the first matching key, so a repeated key is ignored.
            if ("9F041201".equals(p.getK())) {
                timerUp = p.getV();
                m += timerUp;
                break;
            }
        }

        for (P p : temp) {
            if ("9F041202".equals(p.getK())) {
                timerUpInterval = p.getV();
                // The server sends minutes; the cache and the text hold hours as a double string.
                // For example, "90" becomes "1.5" and "120" becomes "2.0". This value later
                // prefills the timed report dialog.
                double interval = Double.valueOf(timerUpInterval) / 60;
                timerUpInterval = interval + "";
                m += " " + getString(R.string.reporting_interval) + "：" + timerUpInterval + getString(R.string.logogram_hour);//小时
                break;
            }
        }
        if (reqEntry.getCmdInfoList().get(i).isEffective()) {
            m += "(" + getString(R.string.in_force);//生效
        } else {
            if (reqEntry.getExpectedEffectTime() != 0) {
                String time = DateUtlis.getDate(reqEntry.getExpectedEffectTime());
                m += "(" + getString(R.string.estimate_take_effect) + ":" + time;//预计
            } else {
                m += "(" + getString(R.string.not_in_force);//不生效
            }
        }
        m += ")";
        timReportTextView.setText(m);
    }

    /**
     * 显示定位方式
     *
     * @param reqEntry
     * @param cmdInfo
     * @param temp
     */
    private void showLocType(ReqEntry reqEntry, CmdInfo cmdInfo, List<P> temp) {
        // Stored in location_way so that the location dialog opens with the matching button
        // checked.
        location_way = temp.get(0).getV();
        String m = "";
        if (cmdInfo.isEffective()) {
            m = getString(R.string.in_force);//生效
        } else {
            if (reqEntry.getExpectedEffectTime() != 0) {
                String time = DateUtlis.getDate(reqEntry.getExpectedEffectTime());
                m = getString(R.string.estimate_take_effect) + ":" + time;//预计
            } else {
                m = getString(R.string.not_in_force);//不生效
            }
        }
        if (location_way.equals("0")) {
            locTypeTextView.setText(getString(R.string.satellite_positioning) + "(" + m + ")");//卫星定位
        } else if (location_way.equals("1")) {
            locTypeTextView.setText(getString(R.string.alternate_location) + "(" + m + ")");//备用定位
        } else {
            locTypeTextView.setText(getString(R.string.location_of_base_station) + "(" + m + ")");//基站定位
        }
    }

    /**
     * set闹钟
     *
     * @param reqEntry
     * @param pList
     * @throws Exception
     */
    private void setClock(ReqEntry reqEntry, List<P> pList) throws Exception {

        L.d("闹钟");
        // Only the first P is read. Its value splits on commas: field 0 picks the clock ("1" is
        // clock 1, anything else clock 2), field 1 is the repeat bit set and field 2 is the start
        // time. For example, "2,0,07:00" sets clock2StartTime to 07:00 and clock2Switch to 关,
        // leaving describe6 empty.
        if (pList != null && pList.size() > 0 && pList.get(0) != null && !TextUtils.isEmpty(pList.get(0).getV())) {
            String[] ss = pList.get(0).getV().split(",");
            if (ss[0].equals("1")) {
                clock1StartTime = ss[2];//时间格式

                // A nonzero repeat value means the alarm is on. AppUtils.bitTest at position j + 1
                // decides weekday j, so position 1 maps to Monday and 7 to Sunday. The day flags,
                // week1 and bitSet1 are written only in this branch, so an alarm reported off
                // keeps the values from an earlier response.
                if (Integer.valueOf(ss[1]) != 0) {//重复日期不为0时闹钟开启
                    bitSet1 = Long.parseLong(ss[1]);
                    clock1Switch = "开";
                    String m = "";
                    for (int j = 0; j < 7; j++) {
                        if (AppUtils.bitTest(Long.parseLong(ss[1]), j + 1)) {
                            clock1RepeatDate[j] = true;
                            m += getWeekData(j) + " ";//monday 1
                        } else {
                            clock1RepeatDate[j] = false;
                        }
                    }

                    week1 = m;
                    describe5.setText(m);
                } else {
                    clock1Switch = "关";
                }
            } else {
                // Same as clock 1, writing clock2StartTime, clock2RepeatDate, week2, bitSet2 and
                // describe6.
                clock2StartTime = ss[2];
                if (Integer.valueOf(ss[1]) != 0) {
                    bitSet2 = Long.parseLong(ss[1]);
                    clock2Switch = "开";
                    String m = "";
                    for (int j = 0; j < 7; j++) {
                        if (AppUtils.bitTest(Long.parseLong(ss[1]), j + 1)) {
                            clock2RepeatDate[j] = true;
                            m += getWeekData(j) + " ";//monday 1
                        } else {
                            clock2RepeatDate[j] = false;
                        }
                    }
                    week2 = m;
                    describe6.setText(m);
                } else {
                    clock2Switch = "关";
                }
            }


        }
    }

    /**
     * 返回星期几
     *
     * @param i
     * @return
     */
    private String getWeekData(int i) {
        // Index 0 to 6 maps Monday to Sunday; any other index returns an empty string.
        String m = "";
        switch (i) {
            case 0:
                m = getString(R.string.monday);
                break;
            case 1:
                m = getString(R.string.tuesday);
                break;
            case 2:
                m = getString(R.string.wednesday);
                break;
            case 3:
                m = getString(R.string.thursday);
                break;
            case 4:
                m = getString(R.string.friday);
                break;
            case 5:
                m = getString(R.string.saturday);
                break;
            case 6:
                m = getString(R.string.sunday);
                break;
        }
        return m;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                            long arg3) {
    }

    @Override
    public void onClick(View arg0) {
        // layout3 and layout4 flip the switches, which sends a command through the switch
        // listeners when they are attached. The alarm rows open the editor with the clock number
        // under ARG_PARAM2 and the cached clock state; both use request code 0, and
        // onActivityResult does not check it.
        switch (arg0.getId()) {
            case R.id.backImageView:
                onBackPressed();
                break;
            case R.id.locationlayout:
                showLocationDialog();
                break;
            case R.id.layout1:
                showTimerUpDialog();
                break;
            case R.id.layout2:
                showsStartTrackDialog();
                break;
            case R.id.layout3:
                sb1.setChecked(!sb1.isChecked());
                break;
            case R.id.layout4:
                sb2.setChecked(!sb2.isChecked());
                break;
            case R.id.layout5:
                operation = "闹钟1";
                Intent intent = new Intent(CommandActivity.this, EditAlarmClockActivity.class);
                intent.putExtra(ARG_PARAM1, target);
                intent.putExtra(ARG_PARAM2, 1);
                intent.putExtra(ARG_PARAM3, clock1StartTime);
                intent.putExtra(ARG_PARAM4, clock1RepeatDate);
                intent.putExtra(ARG_PARAM5, checkedDate);
                intent.putExtra(ARG_PARAM6, clock1Switch);
                intent.putExtra(ARG_PARAM7, week1);
                intent.putExtra(ARG_PARAM8, bitSet1);
                startActivityForResult(intent, 0);
                break;
            case R.id.layout6:
                operation = "闹钟2";
                Intent clock2Intent = new Intent(CommandActivity.this, EditAlarmClockActivity.class);
                clock2Intent.putExtra(ARG_PARAM1, target);
                clock2Intent.putExtra(ARG_PARAM2, 2);
                clock2Intent.putExtra(ARG_PARAM3, clock2StartTime);
                clock2Intent.putExtra(ARG_PARAM4, clock2RepeatDate);
                clock2Intent.putExtra(ARG_PARAM5, checkedDate);
                clock2Intent.putExtra(ARG_PARAM6, clock2Switch);
                clock2Intent.putExtra(ARG_PARAM7, week2);
                clock2Intent.putExtra(ARG_PARAM8, bitSet2);
                startActivityForResult(clock2Intent, 0);
                break;
        }

    }

    /**
     * 开始跟踪和结束跟踪
     */
    private void showsStartTrackDialog() {
        // Builds the track dialog in the shared Dialog. startTrackListener later reads start_tv,
        // up_edit and continued_time_edit, so the command uses whatever this dialog last held.
        dialog.setContentView(R.layout.dialog_start_track);
        start_tv = (TextView) dialog.findViewById(R.id.start_tv);
        up_edit = (EditText) dialog.findViewById(R.id.up_edit);
        continued_time_edit = (EditText) dialog.findViewById(R.id.continued_time_edit);

        RelativeLayout relativeLayout = (RelativeLayout) dialog.findViewById(R.id.canecl_rl);
        TextView confirm_txt = (TextView) dialog.findViewById(R.id.confirm_txt);

        // Prefills the cached start time, or the current time formatted by DateUtlis when none is
        // known yet.
        if (startTrackTime != null) {
            start_tv.setText(startTrackTime);
        } else {
            start_tv.setText(DateUtlis.getDate(new Date(), false, false, true));
        }

        if (continuedTime != null) {
            continued_time_edit.setText(continuedTime);
            continued_time_edit.setSelection(continued_time_edit.getText().toString().length());
        }

        continued_time_edit.setOnTouchListener(new View.OnTouchListener() {
            // touch_flag counts every MotionEvent, not taps, and the field is cleared only when
            // the count reaches 2. Each opening of the dialog attaches a fresh listener with its
            // own counter. Returning false keeps the normal EditText handling.
            int touch_flag = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                touch_flag++;
                if (touch_flag == 2) {
                    continued_time_edit.setText("");
                }

                return false;
            }
        });


        // The interval is prefilled only when the field is empty.
        if (trackUpInterval != null && up_edit.getText().toString().equals("")) {
            up_edit.setText(trackUpInterval);
            up_edit.setSelection(up_edit.getText().toString().length());
        }

        up_edit.setOnTouchListener(new View.OnTouchListener() {
            int touch_flag = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                touch_flag++;
                if (touch_flag == 2) {
                    up_edit.setText("");
                }

                return false;
            }
        });

        start_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed while the picker shows and re-shown only when a time is
                // chosen. Cancelling the picker leaves the dialog closed.
                dialog.dismiss();
                TimePickerView timePickerView = new TimePickerView(
                        CommandActivity.this, TimePickerView.Type.HOURS_MINS);
                if (startTrackTime != null) {
                    timePickerView.setTime(DateUtlis.getDate(startTrackTime, false, false, true));
                } else {
                    timePickerView.setTime(new Date());
                }
                timePickerView.setCyclic(false);
                timePickerView.setCancelable(true);
                timePickerView.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        dialog.show();
                        start_tv.setText(DateUtlis.getDate(date, false, false, true));
                    }
                });
                timePickerView.show();
            }
        });

        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        confirm_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty interval makes the tap do nothing. The interval must be 10 to 240 and
                // the duration 5 to 240. The start time and duration are cached before the
                // duration is checked, and only a valid pair opens the start confirmation hint.
                String tempTrackUpInterval = up_edit.getText().toString();
                if (!TextUtils.isEmpty(tempTrackUpInterval)) {
                    int upInterval = Integer.valueOf(tempTrackUpInterval);
                    if (upInterval < 10 || upInterval > 240) {
                        ToastTool.showMessage(CommandActivity.this, R.string.track_up_interval);
                    } else {
                        startTrackTime = start_tv.getText().toString();
                        continuedTime = continued_time_edit.getText().toString();
                        if (continuedTime != null && continuedTime.length() >= 1) {
                            int intContinuedTime = Integer.valueOf(continuedTime);
                            if (intContinuedTime < 5 || intContinuedTime > 240) {
                                ToastTool.showMessage(CommandActivity.this, R.string.cmd_continued_time);
                            } else {
                                dialog.dismiss();
                                DialogUtils.showHintDialog(CommandActivity.this, cancelTrackListener,
                                        startTrackListener, getString(R.string.start_track_hint), true);
                            }
                        } else {
                            ToastTool.showMessage(CommandActivity.this, R.string.cmd_continued_time);
                        }
                    }
                }
            }
        });

        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * 设置上报时间
     */
    private void showTimerUpDialog() {
        // Builds the timed report dialog in the same shared Dialog. Its views reuse the start_tv
        // and up_edit IDs but are stored in timer_start_tv and editText.
        dialog.setContentView(R.layout.dialog_timer_up);
        timer_start_tv = (TextView) dialog.findViewById(R.id.start_tv);
        editText = (EditText) dialog.findViewById(R.id.up_edit);

        RelativeLayout relativeLayout = (RelativeLayout) dialog.findViewById(R.id.canecl_rl);
        TextView confirm_txt = (TextView) dialog.findViewById(R.id.confirm_txt);

        if (timerUp != null) {
            timer_start_tv.setText(timerUp);
        } else {
            timer_start_tv.setText(DateUtlis.getDate(new Date(), false, false, true));
        }
        if (timerUpInterval != null) {
            editText.setText(timerUpInterval);
            editText.setSelection(editText.getText().toString().length());
        }

        // A tap clears the field so that a new value can be typed.
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });

        timer_start_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                TimePickerView timePickerView = new TimePickerView(
                        CommandActivity.this, TimePickerView.Type.HOURS_MINS);
                if (timerUp != null) {
                    timePickerView.setTime(DateUtlis.getDate(timerUp, false, false, true));
                } else {
                    timePickerView.setTime(new Date());
                }
                timePickerView.setCyclic(false);
                timePickerView.setCancelable(true);
                timePickerView.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        dialog.show();
                        timer_start_tv.setText(DateUtlis.getDate(date, false, false, true));
                    }
                });
                timePickerView.show();
            }
        });

        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        confirm_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // timerUpInterval is assigned before validation, so a rejected value still
                // prefills the next opening. The hours must be 0.5 to 72 and are sent as whole
                // minutes: for example, 1.5 becomes "90", and 0.51 becomes "30" because the int
                // cast drops the fraction. The dialog closes only after a send.
                timerUpInterval = editText.getText().toString();
                if (TextUtils.isEmpty(timerUpInterval)) {
                    Toast.makeText(CommandActivity.this, R.string.interval_time, Toast.LENGTH_SHORT).show();
                } else {
                    timerUp = timer_start_tv.getText().toString();
                    Log.d("yD", "timerUp:" + timerUp);
                    List<P> temp1 = new ArrayList<>();

                    P p = new P();
                    p.setK("9F041201");
                    p.setV(timer_start_tv.getText().toString());

                    temp1.add(p);
                    P p1 = new P();
                    p1.setK("9F041202");
                    double interval_time = Double.valueOf(editText.getText().toString());
                    if (interval_time < 0.5 || interval_time > 72) {
                        Toast.makeText(CommandActivity.this, R.string.interval_time, Toast.LENGTH_SHORT).show();
                    } else {
                        //小时换算成分钟
                        p1.setV("" + (int) (60.0 * interval_time));
                        temp1.add(p1);
                        sendTerminalCmd("9F0412", temp1);
                        dialog.dismiss();
                    }

                }
            }
        });


        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * 显示定位方式
     */
    private void showLocationDialog() {
        // The checked button follows location_way: rb1 for "0", rb3 for "1", rb2 for anything
        // else.
        dialog.setContentView(R.layout.location_way_dialog);
        RadioButton rb1 = (RadioButton) dialog.findViewById(R.id.rb1);
        RadioButton rb2 = (RadioButton) dialog.findViewById(R.id.rb2);
        RadioButton rb3 = (RadioButton) dialog.findViewById(R.id.rb3);
        RelativeLayout relativeLayout = (RelativeLayout) dialog.findViewById(R.id.canecl_rl);
        TextView confirm_txt = (TextView) dialog.findViewById(R.id.confirm_txt);
        if ("0".equals(location_way)) {
            rb1.setChecked(true);
        } else if ("1".equals(location_way)) {
            rb3.setChecked(true);
        } else {
            rb2.setChecked(true);
        }
        // The radio listeners write location_way at once, so cancelling after a tap still leaves
        // the new code in place. The next opening checks that button unless a query has replaced
        // the code.
        rb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    location_way = "0";
                }
            }
        });
        rb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    location_way = "2";
                }
            }
        });
        rb3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    location_way = "1";
                }
            }
        });

        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        confirm_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the chosen code under the shared command ID with the location key.
                dialog.dismiss();
                List<P> temp1 = new ArrayList<>();
                P p = new P();
                p.setK("50F0003");
                p.setV(location_way);
                temp1.add(p);

                sendTerminalCmd(CMD_ID, temp1);

            }
        });


        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * 开始或结束跟踪
     */
    View.OnClickListener cancelTrackListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Runs from the cancel button of the start-track hint and sends nothing.
            DialogUtils.showHintDialog(CommandActivity.this, null, null, null, false);
        }
    };
    View.OnClickListener startTrackListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Sends the start time, interval and duration under the track command ID, read from
            // the views of the last-built track dialog.
            DialogUtils.showHintDialog(CommandActivity.this, null, null, null, false);

            List<P> temp1 = new ArrayList<>();

            P p = new P();
            p.setK("9F041101");
            p.setV(start_tv.getText().toString());

            temp1.add(p);
            P p1 = new P();
            p1.setK("9F041103");
            p1.setV(up_edit.getText().toString());

            temp1.add(p1);

            P p2 = new P();
            p2.setK("9F041102");
            p2.setV(continued_time_edit.getText().toString());

            temp1.add(p2);

            sendTerminalCmd("9F0411", temp1);


        }
    };

    /**
     * 发送终端指令，K 为指令参数名，V 为设置的值
     *
     * @param cmdId
     * @param pList
     */
    private void sendTerminalCmd(String cmdId, final List<P> pList) {
        // With an empty termId only a toast is shown. Otherwise the POST carries one terminal in
        // termIdList, channel 1 and the given P list as a JSON body.
        if (TextUtils.isEmpty(target.getTermId())) {
            ToastTool.showMessage(CommandActivity.this, R.string.term_id_null);
        } else {
            List<String> temp = new ArrayList<>();
            temp.add(target.getTermId());
            RequestParams params = new RequestParams("https://api.example:8081/app/sendTerminalCmd");
            params.addHeader("Content-Type", "application/json; charset=utf-8");
            params.addBodyParameter("loginToken", Constant.LOGIN_TOKEN);
            params.addBodyParameter("cmdId", cmdId);
            params.addParameter("channel", 1);
            params.addParameter("termIdList", temp);
            params.addParameter("pList", pList);
            params.setAsJsonContent(true);
            x.http().post(params, new Callback.CommonCallback<TypeResponse<ReqEntryList>>() {
                @Override
                public void onSuccess(TypeResponse<ReqEntryList> response) {
                    int code = response.getErrCode();
                    boolean success = Consts.showHttpToast(CommandActivity.this, code);
                    if (success) {
                        // The re-query refreshes every row and also detaches and reattaches the
                        // switch listeners.
                        qryLatestCmdInfo();
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.set_success), Toast.LENGTH_SHORT).show();
                    } else {
                        // No re-query is made on a failed code, so a switch the user flipped keeps
                        // its new position.
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.set_failed), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean isOnCallback) {
                    // No re-query follows a network error either, so the screen keeps what the
                    // user changed.
                    Consts.showNetErrorMsg(CommandActivity.this, throwable);
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {

                }

                @Override
                public void onFinished() {
                }
            });
        }


    }

    private String operation;
    /**
     * Space-separated weekday names built by setClock, passed to the alarm editor under
     * ARG_PARAM7.
     */
    String week1 = "";
    String week2 = "";
    /**
     * Raw repeat bit sets of the two alarms, passed under ARG_PARAM8. They are written only when
     * an alarm is on.
     */
    long bitSet1 = 0;
    long bitSet2 = 0;

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Restores the activity window to full opacity after onShow lowered it to 0.3.
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = (float) 1;
        window.setAttributes(lp);
        window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);

    }

    //在dialog弹出的时候背景变暗
    @Override
    public void onShow(DialogInterface dialog) {
        // Also runs each time a chosen time re-shows the dialog after the picker closes.
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = (float) 0.3;
        window.setAttributes(lp);
        window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from the alarm editor triggers a fresh query so the alarm rows show the
        // change; any other result leaves the screen as it is.
        if (resultCode == RESULT_OK) {
            qryLatestCmdInfo();
        }
    }
}
