/*
 * Drives a command screen for one tracked terminal: it fetches the terminal's latest command state
 * from the server, turns it into summary text and cached values, and lets the user send new
 * commands through pop-up forms. initData reads the Target from the intent and calls
 * qryLatestCmdInfo, whose reply goes through setData. setData hands each command entry to a
 * handler that fills fields such as trackUpInterval, timerUp and the alarm-clock fields, and
 * writes the two marquee texts. Each row click swaps a new layout into the one shared Dialog,
 * prefilled from those fields. Its confirm button ends in sendTerminalCmd, which posts one command
 * for target's terminal id and reports the outcome in a toast.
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
import com.alvenix.utils.CheckUtils;
import com.alvenix.utils.DateUtlis;
import com.alvenix.utils.DialogUtils;
import com.alvenix.utils.L;
import com.alvenix.utils.TmnCmdVo;
import com.alvenix.utils.ToastTool;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Listens for row clicks and for the shared dialog's show and dismiss events, which dim and
 * restore this window; onItemClick is part of the contract but does nothing.
 */
public class CommandActivity_VTKG22A extends BaseActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener, DialogInterface.OnShowListener, DialogInterface.OnDismissListener {
    /**
     * Intent extra keys. ARG_PARAM1 carries the Target into this screen and on to the alarm
     * editor; ARG_PARAM2 to ARG_PARAM8 carry the alarm slot and its current settings to that
     * editor.
     */
    private static final String ARG_PARAM7 = "param7";
    private static final String ARG_PARAM8 = "param8";
    private static final String ARG_PARAM5 = "param5";
    private static final String ARG_PARAM6 = "param6";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private ImageView backImageView;
    private TextView titleTextView;
    /**
     * Values sent by the disassembly and work switch listeners for checked (OPEN) and unchecked
     * (CLOSE).
     */
    private static final String OPEN = "1";
    private static final String CLOSE = "0";
    /**
     * One Dialog instance serves every form; each show method replaces its content view, so the
     * view fields below always point at the form shown last.
     */
    private Dialog dialog;

    /**
     * Read from the intent in initData; when it is null, qryLatestCmdInfo sends no request.
     */
    private Target target;

    private RelativeLayout layout_update_remote;
    private RelativeLayout layout_ShutdownOrRestart;
    private RelativeLayout layout_server_parameter_set;
    private RelativeLayout layout_report_distance;
    private RelativeLayout layout_temporary_trace;


    /**
     * Summary lines written by getTrack and getTimReport; each keeps its previous text when the
     * reply lacks a matching entry of the expected size.
     */
    private TextView marquee_temporary_trace;
    private TextView marquee_report_distance;


    /**
     * Filled from the server reply or from the user's last input, and read back to prefill the
     * track and timed-report forms; each stays null until one of those sources sets it.
     */
    private String trackUpInterval, continuedTime, startTrackTime, timerUp, timerUpInterval;

    /**
     * Set by showLocType from the first parameter of the location entry; stays "0" until such an
     * entry arrives.
     */
    String location_way = "0";
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The layout is set before super.onCreate because findViewById looks up views from this
        // layout and must find them in place.
        setContentView(R.layout.activity_command_vtkg22a);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void findViewById() {
        backImageView = (ImageView) findViewById(R.id.backImageView);
        titleTextView = (TextView) findViewById(R.id.titleTextView);

        // The dialog is created here, so findViewById must run before setListener, which registers
        // the show and dismiss callbacks on it.
        dialog = new Dialog(CommandActivity_VTKG22A.this, R.style.CustomDialog);
        layout_update_remote = (RelativeLayout) findViewById(R.id.layout_update_remote);
        layout_ShutdownOrRestart = (RelativeLayout) findViewById(R.id.layout_ShutdownOrRestart);
        layout_server_parameter_set = (RelativeLayout) findViewById(R.id.layout_server_parameter_set);
        layout_report_distance = (RelativeLayout) findViewById(R.id.layout_report_distance);
        layout_temporary_trace = (RelativeLayout) findViewById(R.id.layout_temporary_trace);
     
        marquee_report_distance = (TextView) findViewById(R.id.marquee_report_distance);
        marquee_temporary_trace = (TextView) findViewById(R.id.marquee_temporary_trace);
    
    }

    @Override
    public void setListener() {
        //二次确认显示的dialog监听
        dialog.setOnDismissListener(this);
        dialog.setOnShowListener(this);
        backImageView.setOnClickListener(this);
        layout_update_remote.setOnClickListener(this);
        layout_ShutdownOrRestart.setOnClickListener(this);
        layout_server_parameter_set.setOnClickListener(this);
        layout_report_distance.setOnClickListener(this);
        layout_temporary_trace.setOnClickListener(this);
    }

    @Override
    public void initData() {
        backImageView.setVisibility(View.VISIBLE);
        titleTextView.setText(getString(R.string.command));
        // The Target is expected to be a Serializable extra under ARG_PARAM1; a missing extra
        // leaves target null.
        target = (Target) getIntent().getSerializableExtra(ARG_PARAM1);
        qryLatestCmdInfo();
    }

    /**
     * Sends a GET with the login token and terminal id as JSON body parameters. Nothing is sent
     * when target is null or its terminal id is empty. The reply is parsed into a ReqEntry, and
     * only a code that Consts.showHttpToast accepts leads to setData.
     */
    private void qryLatestCmdInfo() {
        if (target != null) {
            if (!TextUtils.isEmpty(target.getTermId())) {
                RequestParams entity = new RequestParams("https://api.example:8081/app/qryLatestCmdInfo");
                entity.addHeader("Content-Type", "application/json; charset=utf-8");

                entity.addBodyParameter("loginToken", Constant.LOGIN_TOKEN);
                entity.addBodyParameter("termId", target.getTermId());
                entity.setAsJsonContent(true);
                L.d("https://api.example:8081/app/qryLatestCmdInfo" + "?termId=" + target.getTermId());
                x.http().get(entity, new Callback.CommonCallback<TypeResponse<ReqEntry>>() {
                    @Override
                    public void onSuccess(TypeResponse<ReqEntry>  typeResponse) {
                        int code = typeResponse.getErrCode();
                        // showHttpToast returns true for a code the app treats as success; any
                        // other code skips setData, so the screen keeps its defaults.
                        boolean b = Consts.showHttpToast(CommandActivity_VTKG22A.this, code);
                        if (b) {
                            ReqEntry reqEntry = typeResponse.getResult();
                            // setData, and setClock under it, can throw while parsing a value. The
                            // catch stops processing at the failing entry, so entries before it
                            // are applied and entries after it are not.
                            try {
                                setData(reqEntry);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        // A network or parse failure only shows a message; no cached field or
                        // marquee changes.
                        Consts.showNetErrorMsg(getApplicationContext(), throwable);
                    }

                    @Override
                    public void onCancelled(CancelledException e) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });

            }
        }
    }

    /**
     * Walks the command list in order and routes each non-null entry by its command id. An entry
     * under CMD_ID is routed again by the key of its first parameter: CMD_ID_BLE_FEN goes to
     * showLocType, CMD_WORK to showWork, and any other key to showDisassemble. Entries with the
     * timed-report, track or clock ids go to their own handlers, and any other id is ignored. When
     * two entries of one kind appear, the later one overwrites the fields set by the earlier.
     */
    private void setData(ReqEntry reqEntry) throws Exception {
        if (reqEntry != null && reqEntry.getCmdInfoList() != null && !reqEntry.getCmdInfoList().isEmpty()) {
            for (int i = 0; i < reqEntry.getCmdInfoList().size(); i++) {
                if (reqEntry.getCmdInfoList().get(i) != null) {
                    if (CMD_ID.equals(reqEntry.getCmdInfoList().get(i).getCmdId())) {
                        List<P> temp = reqEntry.getCmdInfoList().get(i).getpList();
                        // A CMD_ID entry with no parameters or a null first parameter is skipped,
                        // because its routing key is read from that first parameter.
                        if (temp != null && !temp.isEmpty() && temp.get(0) != null) {
                            if (CMD_ID_BLE_FEN.equals(temp.get(0).getK())) {
                                showLocType(reqEntry, reqEntry.getCmdInfoList().get(i), temp);
                            } else if (CMD_WORK.equals(temp.get(0).getK())) {
                                showWork(reqEntry, temp, i);
                            } else  {
                                showDisassemble(reqEntry, temp, i);
                            }
                        }
                    } else if (CMD_ID_TIM_REPORT.equals(reqEntry.getCmdInfoList().get(i).getCmdId())) {
                        L.d("定时上报");
                        getTimReport(reqEntry, i);
                    } else if (CMD_ID_TRACK.equals(reqEntry.getCmdInfoList().get(i).getCmdId())) {
                        getTrack(reqEntry, i);
                    } else if (CMD_ID_CLOCK.equals(reqEntry.getCmdInfoList().get(i).getCmdId())) {
                        setClock(reqEntry, reqEntry.getCmdInfoList().get(i).getpList());
                    }

                }
            }
        }
    }


    /**
     * Last switch values received from the server: sb1Checked for disassembly and sb2Checked for
     * work. Both start at "0".
     */
    private String sb1Checked = "0";
    private String sb2Checked = "0";
    /**
     * One command id serves both for reading and for sending most parameter settings here:
     * timed-report interval, server address and port, disassembly and work switches.
     */
    private static final String CMD_ID = "14FFFF";
    /**
     * 闹钟CMDID
     */
    private static final String CMD_ID_CLOCK = "9F0413";

    /**
     * Stores the value of the first parameter of a work entry in sb2Checked.
     */
    private void showWork(ReqEntry reqEntry, List<P> temp, int i) {
        sb2Checked = temp.get(0).getV();
        if ("0".equals(sb2Checked)) {
        }

        if (!reqEntry.getCmdInfoList().get(i).isEffective()) {
            if (reqEntry.getExpectedEffectTime() != 0L) {
                DateUtlis.getDate(reqEntry.getExpectedEffectTime());
            }
        }
    }

    private static final String CMD_DISASSEMBLY = "80014";
    private static final String CMD_WORK = "80012";

    /**
     * Reached for a CMD_ID entry whose first key is neither CMD_ID_BLE_FEN nor CMD_WORK. It stores
     * that first value in sb1Checked.
     */
    private void showDisassemble(ReqEntry reqEntry, List<P> temp, int i) {
        sb1Checked = temp.get(0).getV();
        if ("0".equals(sb1Checked)) {
        }

        if (!reqEntry.getCmdInfoList().get(i).isEffective()) {
            if (reqEntry.getExpectedEffectTime() != 0L) {
                DateUtlis.getDate(reqEntry.getExpectedEffectTime());
            }
        }
    }

    private static final String CMD_ID_TIM_REPORT = "9F0412";
    private static final String CMD_ID_TRACK = "9F0411";

    /**
     * Builds the temporary-trace summary from an entry that has exactly three parameters, caching
     * each known key's value in startTrackTime, continuedTime or trackUpInterval. Keys are
     * appended in list order, so the text follows the server's order. Example: start "08:30",
     * duration "60", interval "30", in force gives the track-time label, then "08:30", then the
     * duration label with 60 and the minute suffix, then the interval label with 30 and the second
     * suffix, then the in-force text in brackets.
     */
    private void getTrack(ReqEntry reqEntry, int i) {
        List<P> temp = reqEntry.getCmdInfoList().get(i).getpList();
        // Any other parameter count leaves the marquee and the three cached fields untouched.
        if (temp != null && !temp.isEmpty() && temp.size() == 3) {
            String str = getString(R.string.track_time) + "：";
            for (P p : temp) {
                if (CMD_ID_TRACK_START_TIME.equals(p.getK())) {
                    startTrackTime = p.getV();
                    str += startTrackTime;

                } else if (CMD_ID_TRACK_CONTINUE_TIME.equals(p.getK())) {
                    continuedTime = p.getV();
                    str = str + " " + getString(R.string.continue_time) + "：" + continuedTime + getString(R.string.lower_case_min);

                } else if (CMD_ID_TRACK_UP_INTERVAL.equals(p.getK())) {
                    trackUpInterval = p.getV();
                    str = str + " " + getString(R.string.reporting_interval) + "：" + trackUpInterval + getString(R.string.second);

                }
            }
            // Status comes from the entry's own effective flag, but the expected time is read from
            // the reply as a whole. A zero time means no estimate, so the not-in-force text is
            // used.
            String status;
            if (reqEntry.getCmdInfoList().get(i).isEffective()) {
                status = getString(R.string.in_force);
            } else {
                if (reqEntry.getExpectedEffectTime() != 0L) {
                    String time = DateUtlis.getDate(reqEntry.getExpectedEffectTime());
                    status = getString(R.string.estimate_take_effect) + ":" + time;
                } else {
                    status = getString(R.string.not_in_force);
                }

            }
            str = str + "(" + status + ")";

            marquee_temporary_trace.setText(str);

        }
    }

    private static final String CMD_ID_TRACK_START_TIME = "9F041101";
    private static final String CMD_ID_TRACK_CONTINUE_TIME = "9F041102";
    private static final String CMD_ID_TRACK_UP_INTERVAL = "9F041103";
    private static final String CMD_ID_TIM_START_TIME = "9F041201";
    private static final String CMD_ID_TIM_UP_INTERVAL = "9F041202";

    /**
     * Builds the timed-report summary from an entry that has exactly two parameters. Each key is
     * found by its own loop that stops at the first match, so the start time always comes before
     * the interval in the text, whatever the list order. A key that is absent leaves its part out
     * and its field unchanged.
     */
    private void getTimReport(ReqEntry reqEntry, int i) {
        List<P> temp = reqEntry.getCmdInfoList().get(i).getpList();
        if (temp != null && !temp.isEmpty() && temp.size() == 2) {
            String str = getString(R.string.reporting_time) + "：";
            for (P p : temp) {

                if (CMD_ID_TIM_START_TIME.equals(p.getK())) {
                    timerUp = p.getV();
                    str += timerUp;
                    break;
                }
            }
            for (P p1 : temp) {
                if (CMD_ID_TIM_UP_INTERVAL.equals(p1.getK())) {
                    timerUpInterval = p1.getV();
                    // The server value is divided by 60 and turned back into text, and that result
                    // replaces timerUpInterval, which also prefills showTimerUpDialog. Example:
                    // "90" becomes 1.5, so "1.5". "3600" becomes "60.0", because Double's text
                    // form keeps ".0". Text that is not a number throws, and qryLatestCmdInfo's
                    // catch stops processing.
                    timerUpInterval = Double.valueOf(timerUpInterval) / 60d + "";

                    str = str + " " + getString(R.string.reporting_interval) + "：" + timerUpInterval + getString(R.string.logogram_hour);
                    break;
                }
            }
            String status1;
            if (reqEntry.getCmdInfoList().get(i).isEffective()) {
                status1 = getString(R.string.in_force);

            } else {
                if (reqEntry.getExpectedEffectTime() != 0L) {
                    String time = DateUtlis.getDate(reqEntry.getExpectedEffectTime());
                    status1 = getString(R.string.estimate_take_effect) + ":" + time;
                } else {
                    status1 = getString(R.string.not_in_force);
                }

            }
            // The status is chosen by the same rule as in getTrack: in force, else an estimated
            // date when the expected time is nonzero, else not in force.
            str = str + "(" + status1 + ")";

           marquee_report_distance.setText(str);

        }
    }

    /**
     * The first-parameter key that routes a CMD_ID entry to showLocType.
     */
    private static final String CMD_ID_BLE_FEN = "50F0003";


    /**
     * Stores the first parameter's value in location_way, where "0" and "1" are the two location
     * modes noted below.
     */
    private void showLocType(ReqEntry reqEntry, CmdInfo cmdInfo, List<P> temp) {
        location_way = temp.get(0).getV();
        if (cmdInfo.isEffective()) {
             getString(R.string.in_force);
        } else {
            if (reqEntry.getExpectedEffectTime() != 0L) {
                String time = DateUtlis.getDate(reqEntry.getExpectedEffectTime());
                 String hint = getString(R.string.estimate_take_effect) + ":" + time;
            } else {
                 getString(R.string.not_in_force);
            }
        }
        if (location_way.equals("0")) {// 单定位
        } else if (location_way.equals("1")) {// 混合定位
        }
    }

    /**
     * Parses the first parameter's value as comma-separated fields: field 0 picks the slot ("1"
     * for clock 1, any other value for clock 2), field 1 is a weekday bitmask and field 2 is the
     * start time. The value needs at least three fields; fewer, or a mask that is not a number,
     * throws to the catch in qryLatestCmdInfo. A mask of 0 only sets the switch text to off,
     * leaving that slot's repeat flags, week text and bitSet as they were.
     */
    private void setClock(ReqEntry reqEntry, List<P> temp) throws Exception {
        L.d("闹钟");
        if (temp != null && temp.size() > 0 && temp.get(0) != null && !TextUtils.isEmpty(temp.get(0).getV())) {
            String next = temp.get(0).getV();
            String[] ss = next.split(",");
            if (ss[0].equals("1")) {
                clock1StartTime = ss[2];
                // The zero test parses the mask as an int, so a mask outside int range throws even
                // though bitSet1 is kept as a long.
                if (Integer.valueOf(ss[1]) != 0) {
                    bitSet1 = Long.parseLong(ss[1]);
                    clock1Switch = "开";
                    String result = "";
                    // Tests bit positions 1 to 7 with AppUtils.bitTest and maps them to array
                    // slots 0 to 6, which getWeekData names Monday to Sunday. Example: if only
                    // positions 1 and 3 test true, flags 0 and 2 are set and week1 holds the
                    // Monday and Wednesday names, each followed by a space.
                    for (int j = 0; j < 7; j++) {
                        if (AppUtils.bitTest(Long.parseLong(ss[1]), j + 1)) {
                            clock1RepeatDate[j] = true;
                            result += getWeekData(j) + " ";
                        } else {
                            clock1RepeatDate[j] = false;
                        }
                    }
                    week1 = result;
                } else {
                    clock1Switch = "关";

                }
            } else {
                // Same parsing as clock 1, but written to the clock-2 fields; any slot value other
                // than "1" lands here.
                clock2StartTime = ss[2];
                if (Integer.valueOf(ss[1]) != 0) {
                    bitSet2 = Long.parseLong(ss[1]);
                    clock2Switch = "开";
                    String result = "";
                    for (int j = 0; j < 7; j++) {
                        if (AppUtils.bitTest(Long.parseLong(ss[1]), j + 1)) {
                            clock2RepeatDate[j] = true;
                            result += getWeekData(j) + " ";
                        } else {
                            clock2RepeatDate[j] = false;
                        }
                    }
                    week2 = result;
                } else {
                    clock2Switch = "关";

                }
            }
        }
    }

    /**
     * Maps 0 to 6 onto the localized names Monday to Sunday, the same order as the repeat-flag
     * arrays. Any other index gives an empty string.
     */
    private String getWeekData(int i) {
        String str = "";
        switch (i) {
            case 0:
                str = getString(R.string.monday);
                break;
            case 1:
                str = getString(R.string.tuesday);
                break;
            case 2:
                str = getString(R.string.wednesday);
                break;
            case 3:
                str = getString(R.string.thursday);
                break;
            case 4:
                str = getString(R.string.friday);
                break;
            case 5:
                str = getString(R.string.saturday);
                break;
            case 6:
                str = getString(R.string.sunday);
                break;
            default:
                break;
        }
        return str;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backImageView:
                onBackPressed();
                break;
            case R.id.layout_update_remote:
                showUpdateRemoteDialog();
                break;
            case R.id.layout_ShutdownOrRestart:
                showShutdownRestartDialog();
                break;
            case R.id.layout_server_parameter_set:
                showSetServerParmeter();
                break;
            case R.id.layout_report_distance:
                showTimerUpDialog();
                break;
            case R.id.layout_temporary_trace:
                showsStartTrackDialog();
                break;
            // Passes the slot number, the cached start time, the seven repeat flags, the on/off
            // text, the week text and the raw bitmask. checkedDate is never assigned in this
            // class, so it is always sent empty.
            case R.id.layout5:
                operation = "闹钟1";
                Intent intent = new Intent(this, EditAlarmClockActivity.class);
                intent.putExtra(ARG_PARAM1, target);
                intent.putExtra(ARG_PARAM2, 1);
                intent.putExtra(ARG_PARAM3, clock1StartTime);
                intent.putExtra(ARG_PARAM4, clock1RepeatDate);
                intent.putExtra(ARG_PARAM5, checkedDate);
                intent.putExtra(ARG_PARAM6, clock1Switch);
                intent.putExtra(ARG_PARAM7, week1);
                intent.putExtra(ARG_PARAM8, bitSet1);
                // Request code 0 is used for both alarm slots. onActivityResult adds no handling
                // of its own.
                startActivityForResult(intent, 0);
                break;
            case R.id.layout6:
                operation = "闹钟2";
                Intent clock2Intent = new Intent(this, EditAlarmClockActivity.class);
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
     * "" until the user picks a radio button: "0" means shutdown and "1" means restart. It keeps
     * its value between openings of the dialog.
     */
    private String shutdown_restart = "";
    /**
     * Reassigned each time a form layout is loaded into the dialog. The server and port fields are
     * shared by the server-parameter form and the remote-update form.
     */
    EditText et_update_file_url;
    EditText et_servers_url;
    EditText et_tcp_port;
    TextView tv_title;

    /**
     * Loads the temporary-trace form. The start time is prefilled from startTrackTime or, when
     * that is null, from the current time in the same format the picker writes back. The duration
     * and interval are prefilled from the cached values, and the cursor is placed at the end of
     * each.
     */
    private void showsStartTrackDialog() {
        dialog.setContentView(R.layout.dialog_start_track_vtkg22a);
        start_tv = (TextView) dialog.findViewById(R.id.start_tv);
        up_edit = (EditText) dialog.findViewById(R.id.up_edit);
        continued_time_edit = (EditText) dialog.findViewById(R.id.continued_time_edit);
        RelativeLayout relativeLayout=(RelativeLayout)dialog.findViewById(R.id.canecl_rl);
        TextView confirm_txt = (TextView) dialog.findViewById(R.id.confirm_txt);
        if (startTrackTime != null)
            start_tv.setText(startTrackTime);
        else
            start_tv.setText(DateUtlis.getDate(new Date(), false, false, true));

        if (continuedTime != null) {
            continued_time_edit.setText(continuedTime);
            continued_time_edit.setSelection(continued_time_edit.getText().toString().length());
        }

        // The counter belongs to the listener object created for this opening of the form. A tap
        // usually delivers a down and an up event, so the field is typically cleared on the first
        // tap. Because the counter equals 2 only once, later touches never clear it again.
        continued_time_edit.setOnTouchListener(new View.OnTouchListener() {
            int touch_flag = 0;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touch_flag++;
                if (touch_flag == 2) {
                    continued_time_edit.setText("");

                }

                // Returning false lets the EditText still handle the touch itself, for focus and
                // cursor placement.
                return false;
            }

        });
        // The cached interval is put in only while the field is still empty.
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


        // The dialog is hidden while the hour/minute picker is open. Only the picker's select
        // callback shows it again, so leaving the picker without a choice leaves the form closed.
        // The picker starts at startTrackTime when that is set, otherwise at now.
        start_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                TimePickerView pvTime = new TimePickerView(CommandActivity_VTKG22A.this,
                        TimePickerView.Type.HOURS_MINS);
                if (startTrackTime != null)
                    pvTime.setTime(DateUtlis.getDate(startTrackTime, false, false, true));
                else
                    pvTime.setTime(new Date());
                pvTime.setCyclic(false);
                pvTime.setCancelable(true);
                //时间选择后回调
                pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        dialog.show();
                        start_tv.setText(DateUtlis.getDate(date, false, false, true));
                    }
                });
                pvTime.show();
            }
        });

        relativeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Copies both fields into trackUpInterval and continuedTime. Only when both are non-empty
        // does it close the form and ask for confirmation, with startTrackListener doing the send.
        // If either is empty, the click does nothing and shows no message.
        confirm_txt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                trackUpInterval = up_edit.getText().toString();
                if (!TextUtils.isEmpty(trackUpInterval)) {
                    continuedTime = continued_time_edit.getText().toString();
                    if (!TextUtils.isEmpty(continuedTime)) {
                        dialog.dismiss();
                        DialogUtils.showHintDialog(CommandActivity_VTKG22A.this, cancelTrackListener, startTrackListener, getString(R.string.start_track_hint), true);
                    }
                }
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }

    private EditText editText;
    private TextView start_tv;

    /**
     * 定时上报的dialog
     */
    private void showTimerUpDialog() {
        dialog.setContentView(R.layout.dialog_timer_up_vtkg22a);
        timer_start_tv = (TextView) dialog.findViewById(R.id.start_tv);
        editText = (EditText) dialog.findViewById(R.id.up_edit);
        RelativeLayout relativeLayout=(RelativeLayout)dialog.findViewById(R.id.canecl_rl);
        TextView confirm_txt = (TextView) dialog.findViewById(R.id.confirm_txt);
        if (timerUp != null)
            timer_start_tv.setText(timerUp);
        else
            timer_start_tv.setText(DateUtlis.getDate(new Date(), false, false, true));
        if (timerUpInterval != null) {
            editText.setText(timerUpInterval);
            editText.setSelection(editText.getText().toString().length());
        }

        // Any click on the interval field clears it, so the prefilled value has to be typed again.
        editText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editText.setText("");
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
                timerUpInterval = editText.getText().toString();
                // The interval must lie between 30 and 86400 inclusive. Example: "45" is sent;
                // "20" or "90000" shows the interval toast and leaves the dialog open. The text
                // goes out exactly as typed, without the division used when reading.
                if (!TextUtils.isEmpty(timerUpInterval) && Double.parseDouble(timerUpInterval) >= 30 && Double.parseDouble(timerUpInterval) <= 86400) {
                    Log.d("yD", "timerUpInterval:" + timerUpInterval);
                    List<P> temp = new ArrayList<>();
                    P p = new P();
                    p.setK(CMD_ID_TIM_UP_INTERVAL_ID);
                    p.setV(timerUpInterval);
                    temp.add(p);
                    sendTerminalCmd(CMD_ID, temp);
                    dialog.dismiss();
                } else {
                    Toast.makeText(CommandActivity_VTKG22A.this, R.string.interval_time_seconds, Toast.LENGTH_SHORT).show();

                }
            }
        });
        dialog.setCancelable(true);
        dialog.show();

    }

    /**
     * 显示关机或重启的dialog
     */
    private void showShutdownRestartDialog() {
        dialog.setContentView(R.layout.shutdown_restart_dialog);
        RadioButton rb1 = (RadioButton) dialog.findViewById(R.id.rb1);
        RadioButton rb2 = (RadioButton) dialog.findViewById(R.id.rb2);
        RelativeLayout relativeLayout=(RelativeLayout)dialog.findViewById(R.id.canecl_rl);

        TextView confirm_txt = (TextView) dialog.findViewById(R.id.confirm_txt);
        // Restores the last choice; with shutdown_restart still "", neither button is checked.
        if ("0".equals(shutdown_restart))
            rb1.setChecked(true);
        else if ("1".equals(shutdown_restart))
            rb2.setChecked(true);
        rb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    shutdown_restart = "0";
            }
        });
        rb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    shutdown_restart = "1";
            }
        });

        relativeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // "0" only shows the unsupported toast and keeps the dialog open. "1" sends the restart
        // command with an empty parameter list and closes. With nothing chosen, the dialog just
        // closes without sending.
        confirm_txt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                List<P> temp = new ArrayList<>();
                if ("0".equals(shutdown_restart)) {
                    //关机
                    Toast.makeText(CommandActivity_VTKG22A.this, R.string.not_support_command, Toast.LENGTH_SHORT).show();
                } else {
                    if ("1".equals(shutdown_restart)) {
                        //重启
                        sendTerminalCmd("1201FF", temp);
                    }
                    dialog.dismiss();
                }
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Loads the server-parameter form, which validates the address and port and then sends them as
     * two settings.
     */
    private void showSetServerParmeter() {
        dialog.setContentView(R.layout.set_servcer_parameter_dialog);
        tv_title=(TextView) dialog.findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.server_parameter_set));

        et_servers_url = (EditText) dialog.findViewById(R.id.et_servers_url);
        et_tcp_port = (EditText) dialog.findViewById(R.id.et_tcp_port);
        RelativeLayout relativeLayout=(RelativeLayout)dialog.findViewById(R.id.canecl_rl);
        TextView confirm_txt = (TextView) dialog.findViewById(R.id.confirm_txt);

        et_servers_url.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_servers_url.setText("");
            }
        });

        et_tcp_port.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_tcp_port.setText("");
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

                // The checks run in order (address present, port present, address format through
                // CheckUtils.ipCheck, port not above 65535), and each failure shows its own toast
                // and keeps the dialog open.
                if (TextUtils.isEmpty(et_servers_url.getText().toString())) {
                    Toast.makeText(CommandActivity_VTKG22A.this, R.string.servers_url_notnull, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(et_tcp_port.getText().toString())) {
                    Toast.makeText(CommandActivity_VTKG22A.this, R.string.tcp_port_notnull, Toast.LENGTH_SHORT).show();

                } else {//执行命令
                    if (!CheckUtils.ipCheck(et_servers_url.getText().toString())) {
                        Toast.makeText(CommandActivity_VTKG22A.this, R.string.ip_illegal, Toast.LENGTH_SHORT).show();
                        return;

                    }
                    // The port is parsed as a double, so only the upper bound is checked. Example:
                    // "65536" is rejected and "65535" passes.
                    if (Double.parseDouble(et_tcp_port.getText().toString()) > 65535) {
                        Toast.makeText(CommandActivity_VTKG22A.this, R.string.tcp_port_maximum_is_65335, Toast.LENGTH_SHORT).show();
                        return;

                    }
                    //设置主服务器地址
                    List<P> temp = new ArrayList<>();
                    P p = new P();
                    p.setK("01010108");
                    p.setV(et_servers_url.getText().toString());
                    temp.add(p);
                    //设置主服务器端口
                    List<P> temp2 = new ArrayList<>();
                    P p2 = new P();
                    p2.setK("0101010C");
                    p2.setV(et_tcp_port.getText().toString());
                    temp2.add(p2);
                    // Address and port go out as two separate requests, each with one parameter.
                    // They succeed or fail independently, and each shows its own result toast.
                    sendTerminalCmd(CMD_ID, temp);

                    sendTerminalCmd(CMD_ID, temp2);
                    dialog.dismiss();

                }


            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }


    /**
     * Loads the remote-update form: file address, server address and TCP port are required, and no
     * address format or port range check is applied here.
     */
    private void showUpdateRemoteDialog() {
        dialog.setContentView(R.layout.remote_update_dialog);
        et_update_file_url = (EditText) dialog.findViewById(R.id.et_update_file_url);
        // The cursor is placed at the end of whatever text the layout puts in the field.
        et_update_file_url.setSelection(et_update_file_url.getText().length());

        et_servers_url = (EditText) dialog.findViewById(R.id.et_servers_url);
        et_tcp_port = (EditText) dialog.findViewById(R.id.et_tcp_port);

        RelativeLayout relativeLayout=(RelativeLayout)dialog.findViewById(R.id.canecl_rl);
        TextView confirm_txt = (TextView) dialog.findViewById(R.id.confirm_txt);

        et_update_file_url.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_update_file_url.setText("");
            }
        });

        et_servers_url.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_servers_url.setText("");
            }
        });

        et_tcp_port.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_tcp_port.setText("");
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
                if (TextUtils.isEmpty(et_update_file_url.getText().toString())) {
                    Toast.makeText(CommandActivity_VTKG22A.this, R.string.update_file_url_notnull, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(et_servers_url.getText().toString())) {
                    Toast.makeText(CommandActivity_VTKG22A.this, R.string.servers_url_notnull, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(et_tcp_port.getText().toString())) {
                    Toast.makeText(CommandActivity_VTKG22A.this, R.string.tcp_port_notnull, Toast.LENGTH_SHORT).show();
                } else {
                    String dailUpName = "eye";//拨号名
                    String dailUpNo = "eye";//拨号号码
                    String dailUpPwd = "eye";//拨号密码
                    String udpPort = "0";//UDP端口
                    String mfrsId = "78510";//制造商编号
                    String outTime = "10";//超时时长
                    String firmwareVer = "200";//固件版本
                    String hardwareVer = "10";//硬件版本
                    String filePath = et_update_file_url.getText().toString();//升级文件地址
                    String host = et_servers_url.getText().toString();//服务器地址
                    String tpcPort = et_tcp_port.getText().toString();//tcp端口
                    // Joins eleven values with ';' and ends with a trailing ';'. The order is:
                    // file path, the three dial-up values, host, TCP port, UDP port, manufacturer
                    // number, hardware version, firmware version and timeout. Only path, host and
                    // port come from the form. The receiver presumably reads fields by position,
                    // so the order and the trailing separator must be kept.
                    String update_paramList = filePath + ';' + dailUpName + ';' + dailUpNo + ';' + dailUpPwd + ';' + host + ';' + tpcPort + ';' + udpPort + ';' + mfrsId + ';' + hardwareVer + ';' + firmwareVer + ';' + outTime + ';';
                    // The joined text is encoded with TmnCmdVo.encodeParam and sent as the single
                    // parameter of the update command.
                    String hex_values = TmnCmdVo.encodeParam(update_paramList);
                    List<P> temp = new ArrayList<>();
                    P p = new P();
                    p.setK("1010201");
                    p.setV(hex_values);
                    temp.add(p);
                    sendTerminalCmd("120800", temp);
                    dialog.dismiss();

                }


            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * @param cmdId 指令ID
     * @param pList 参数列表
     */
    private void sendTerminalCmd(String cmdId, List<P> pList) {
        if (TextUtils.isEmpty(target.getTermId()))
            ToastTool.showMessage(this, R.string.term_id_null);
        else {
            List<String> temp = new ArrayList<>();
            temp.add(target.getTermId());
            RequestParams entity = new RequestParams("https://api.example:8081/app/sendTerminalCmd");
            entity.addHeader("Content-Type", "application/json; charset=utf-8");
            entity.addBodyParameter("loginToken", Constant.LOGIN_TOKEN);
            entity.addBodyParameter("cmdId", cmdId);
            entity.addParameter("channel", 1);
            // The terminal list always holds just this screen's terminal id, so each call targets
            // one device.
            entity.addParameter("termIdList", temp);
            entity.addParameter("pList", pList);
            entity.setAsJsonContent(true);
            x.http().post(entity, new Callback.CommonCallback<TypeResponse<ReqEntryList>>() {

                @Override
                public void onSuccess(TypeResponse<ReqEntryList> typeResponse) {
                    int errCode = typeResponse.getErrCode();
                    boolean b = Consts.showHttpToast(CommandActivity_VTKG22A.this, errCode);

                    if (b)

                        Toast.makeText(getApplicationContext(), getString(R.string.set_success), Toast.LENGTH_SHORT).show();
                    else

                        Toast.makeText(getApplicationContext(), getString(R.string.set_failed), Toast.LENGTH_SHORT).show();

                }


                @Override
                public void onError(Throwable throwable, boolean b) {
                    Consts.showNetErrorMsg(CommandActivity_VTKG22A.this, throwable);
                }

                @Override
                public void onCancelled(CancelledException e) {
                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    /**
     * Holds the start-time view of the timed-report form, kept apart from start_tv, which belongs
     * to the track form.
     */
    private TextView timer_start_tv;
    private String clock1StartTime;
    private String clock2StartTime;
    private String operation;
    private EditText continued_time_edit;
    private EditText up_edit;
    /**
     * Parameter keys used when sending: the timed-report interval, the track duration and the
     * track interval.
     */
    private static final String CMD_ID_TIM_UP_INTERVAL_ID = "05080106";
    private static final String CMD_ID_TRACK_CONTINUE_TIME_ID = "05080203";
    private static final String CMD_ID_TRACK_UP_INTERVAL_ID = "05080101";
    /**
     * Alarm on/off text: 开 (on) or 关 (off). setClock sets it, and it is passed to the alarm
     * editor.
     */
    private String clock1Switch = "关";
    private String clock2Switch = "关";
    /**
     * Repeat flags for each alarm, index 0 for Monday to index 6 for Sunday, filled by setClock.
     */
    private boolean[] clock1RepeatDate = new boolean[7];
    private boolean[] clock2RepeatDate = new boolean[7];
    String week1 = "";
    String week2 = "";
    /**
     * Raw weekday bitmasks from setClock. They stay 0 until a nonzero mask arrives for that slot.
     */
    long bitSet1 = 0, bitSet2 = 0;
    /**
     * Passed as the confirmation's cancel action. It makes the same showHintDialog call, with null
     * arguments and false, that startTrackListener makes before sending.
     */
    View.OnClickListener cancelTrackListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            DialogUtils.showHintDialog(CommandActivity_VTKG22A.this, null, null, null, false);
        }
    };
    /**
     * Reads the track form's fields again, which still hold their views after the form closed. It
     * then sends the interval first and the duration second under command "110200". The start time
     * is not part of the request.
     */
    View.OnClickListener startTrackListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            DialogUtils.showHintDialog(CommandActivity_VTKG22A.this, null, null, null, false);
            trackUpInterval = up_edit.getText().toString();
            continuedTime = continued_time_edit.getText().toString();
            List<P> temp = new ArrayList<>();
            P p = new P();
            p.setK(CMD_ID_TRACK_UP_INTERVAL_ID);
            p.setV(trackUpInterval);
            temp.add(p);
            P p1 = new P();
            p1.setK(CMD_ID_TRACK_CONTINUE_TIME_ID);
            p1.setV(continuedTime);
            temp.add(p1);
            sendTerminalCmd("110200", temp);
        }
    };


    private String checkedDate = "";

    /**
     * Each change of the checked state sends CMD_DISASSEMBLY with OPEN or CLOSE as its own
     * request.
     */
    CompoundButton.OnCheckedChangeListener disassembleSwitchListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            List<P> temp = new ArrayList<>();
            P p = new P();
            p.setK(CMD_DISASSEMBLY);
            if (isChecked)
                p.setV(OPEN);
            else
                p.setV(CLOSE);
            temp.add(p);
            sendTerminalCmd(CMD_ID, temp);
        }
    };
    /**
     * Same scheme as disassembleSwitchListener, but keyed by CMD_WORK.
     */
    CompoundButton.OnCheckedChangeListener workSwitchListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            List<P> temp = new ArrayList<>();
            P p = new P();
            p.setK(CMD_WORK);
            if (isChecked)
                p.setV(OPEN);
            else
                p.setV(CLOSE);
            temp.add(p);
            sendTerminalCmd(CMD_ID, temp);
        }
    };

    /**
     * Restores full opacity of the activity window whenever the shared dialog closes, including
     * the brief close while the time picker is open.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        Window window = CommandActivity_VTKG22A.this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 1.0f;
        window.setAttributes(lp);
        window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);

    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Fades the activity window to 30% opacity each time the shared dialog appears and sets
        // the dim-behind flag.
        Window window = CommandActivity_VTKG22A.this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 0.3f;
        window.setAttributes(lp);
        window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
