/*
 * Edits one alarm of a target device (its time, on/off state and repeat days) and sends it as a
 * terminal command. setListener calls setTime to build an hour-minute wheel at the current time.
 * initData then reads the alarm from the Intent extras, moving the wheel to startTime and setting
 * the switch, the description and the repeat mask bitSet. The repeat row opens
 * SetAlarmClockActivity, whose result replaces bitSet, the description and clockRepeatDate. Saving
 * packs index, mask and time into one value for sendTerminalCmd, and success returns RESULT_OK and
 * closes the screen.
 */
package com.alvenix.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.view.WheelTime;
import com.eeye.momo.R;
import com.alvenix.app.BaseActivity;
import com.alvenix.app.Constant;
import com.alvenix.app.Consts;
import com.alvenix.dto.P;
import com.alvenix.dto.ReqEntryList;
import com.alvenix.dto.Target;
import com.alvenix.dto.TypeResponse;
import com.alvenix.utils.DateUtlis;
import com.alvenix.utils.L;
import com.alvenix.view.SwitchButton;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class EditAlarmClockActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backImageView; //header

    private TextView titleTextView; //header

    private TextView menuTextView; //header

    private WheelTime wheelTime; //wheel

    ProgressDialog pd;

    private static final String ARG_PARAM1 = "param1"; //target
    private static final String ARG_PARAM2 = "param2"; //alarmIndex
    private static final String ARG_PARAM3 = "param3"; //startTime
    private static final String ARG_PARAM4 = "param4"; //clockRepeatDate(clock_repeat_day) enable day checkbox
    private static final String ARG_PARAM5 = "param5"; //checkedDate
    private static final String ARG_PARAM6 = "param6"; //Switch state
    private static final String ARG_PARAM7 = "param7"; //checkedDate  patton data
    private static final String ARG_PARAM8 = "param8"; //checkedDate  patton CODE

    private RelativeLayout layout;

    private SwitchButton on_off_sb;

    private TextView describe;

    private Target target;

    private int alarmIndex;

    private String startTime;

    /**
     * Per-day repeat flags; they are handed to SetAlarmClockActivity and replaced by its result.
     */
    private boolean[] clockRepeatDate = new boolean[0];

    private String checkedDate = "";

    private String clockSwitch="关";

    /**
     * Repeat mask sent in the command. It starts from the param8 extra (0 if absent) and is
     * replaced by the picker's result.
     */
    private long bitSet;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_alarm_clock);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void findViewById() {
        titleTextView = (TextView) findViewById(R.id.titleTextView);
        menuTextView = (TextView) findViewById(R.id.menuTextView);
        backImageView = (ImageView) findViewById(R.id.backImageView);
        layout = (RelativeLayout) findViewById(R.id.layout);
        describe = (TextView) findViewById(R.id.describe_tv);
        on_off_sb=(SwitchButton)findViewById(R.id.on_off_sb);
    }

    @Override
    public void setListener() {
        menuTextView.setOnClickListener(this);
        backImageView.setOnClickListener(this);
        layout.setOnClickListener(this);
        // setTime creates wheelTime, which initData later moves with setPicker, so it has to run
        // before initData.
        setTime();
    }


    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.backImageView:
                onBackPressed();
                break;
            case R.id.layout:
                // Passes the current repeat flags to the picker with request code 0, although
                // onActivityResult does not check the code.
                intent=new Intent(EditAlarmClockActivity.this,SetAlarmClockActivity.class);
                intent.putExtra(ARG_PARAM1, clockRepeatDate);
                startActivityForResult(intent, 0);
                break;
            case R.id.menuTextView:
                try {
                    //保存并发送
                   String time= DateUtlis.getDate(WheelTime.dateFormat.parse(wheelTime.getTime()),false,false,true);
                    List<P>pList=new ArrayList<>();
                    P p=new P();
                    p.setK("9F041301");
                    // With the switch on, the value carries the mask: index 2 and bitSet 31 give
                    // "2,31,<time>". Switched off, the mask is sent as 0 ("2,0,<time>") while the
                    // stored bitSet stays as it was.
                    if (on_off_sb.isChecked()){
                        p.setV(alarmIndex+","+bitSet+","+time);
                    }else {
                        p.setV(alarmIndex+",0,"+time);

                    }
                    L.d("bitSet = " + p.getV());
                    pList.add(p);
                sendTerminalCmd("9F0413", pList);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void initData() {
        backImageView.setVisibility(View.VISIBLE);
        titleTextView.setText(getString(R.string.edit_alarm));
        menuTextView.setText(getString(R.string.storage));

        target = (Target) getIntent().getSerializableExtra(ARG_PARAM1);
        alarmIndex = getIntent().getIntExtra(ARG_PARAM2, 0);
        startTime = getIntent().getStringExtra(ARG_PARAM3);
        clockRepeatDate = getIntent().getBooleanArrayExtra(ARG_PARAM4);
        checkedDate = getIntent().getStringExtra(ARG_PARAM5);
        clockSwitch=getIntent().getStringExtra(ARG_PARAM6);
        // finish() only schedules the close; the rest of this method still runs.
        if (target==null)
        finish();
        for (int i=0;i<clockRepeatDate.length;i++){
            L.d("clockRepeatDate="+clockRepeatDate[i]);
        }
        L.d("checkedDate="+checkedDate);
        L.d("clockSwitch="+clockSwitch);

        // Any value other than this literal, including null, turns the switch on.
        if ("关".equals(clockSwitch))
            on_off_sb.setChecked(false);
        else  on_off_sb.setChecked(true);
        describe.setText(checkedDate);

        // startTime is "hours:minutes", so "07:30" moves the wheel to 7 and 30. Without it the
        // wheel keeps the current time set by setTime.
        if (startTime != null)
            wheelTime.setPicker(0, 0, 0,
                    Integer.valueOf(startTime.split(":")[0]), Integer.valueOf(startTime.split(":")[1]));

        bitSet=getIntent().getLongExtra(ARG_PARAM8,0);
        L.d("bitSet = " + bitSet);

        L.d("bitSet = " + bitSet);

        // Overwrites the checkedDate text set above, so the param7 text is what shows.
        describe.setText(getIntent().getStringExtra(ARG_PARAM7));
    }

    private void sendTerminalCmd(final String cmdId, List<P> pList) {
        pd = ProgressDialog.show(this, getString(R.string.note), getString(R.string.save_clock), true, true);
        List<String> temp = new ArrayList<String>();
        // The command goes only to this target's terminal, sent as a one-element list.
        temp.add(target.getTermId());

        RequestParams params = new RequestParams("https://server.example:8081/app/sendTerminalCmd");
        params.addHeader("Content-Type", "application/json; charset=utf-8");
        params.addBodyParameter("loginToken",
                Constant.LOGIN_TOKEN);
        params.addBodyParameter("cmdId", cmdId);
        params.addParameter("channel", 1);
        params.addParameter("termIdList", temp);
        params.addParameter("pList", pList);
        params.setAsJsonContent(true);

        // xUtils parses the response into TypeResponse<ReqEntryList>, and its errCode decides
        // success.
        x.http().post(params, new Callback.CommonCallback<TypeResponse<ReqEntryList>>() {

            @Override
            public void onSuccess(TypeResponse<ReqEntryList> arg0) {
                int code = arg0.getErrCode();
                boolean b = Consts.showHttpToast(EditAlarmClockActivity.this, code);
                if (b) {
                    Toast.makeText(getApplicationContext(), getString(R.string.set_success), Toast.LENGTH_SHORT).show();
                    Intent intent=new Intent();
                    // RESULT_OK is set before leaving so the caller sees the save; onFinished
                    // still dismisses the dialog afterwards.
                    setResult(RESULT_OK,intent);
                    onBackPressed();

                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.set_failed), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinished() {
                if (pd != null) pd.dismiss();
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                Consts.showNetErrorMsg(EditAlarmClockActivity.this, arg0);
            }

            @Override
            public void onCancelled(Callback.CancelledException arg0) {

            }
        });
    }
    /*
    *返回信息
    * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted. Only an OK result with data replaces the mask (0 if the
        // extra is missing), the description and the repeat flags.
        if(resultCode==RESULT_OK&&data!=null){
           bitSet=data.getLongExtra(ARG_PARAM1,0);
            L.d("bitSet = " + bitSet);
            describe.setText(data.getStringExtra(ARG_PARAM2));
            clockRepeatDate=data.getBooleanArrayExtra(ARG_PARAM3);
        }

    }

    public void setTime() {
        View timepickerview = findViewById(R.id.timepicker);

        // Builds the hour-minute wheel at the current time; year, month and day are passed too
        // because setPicker takes them.
        wheelTime = new WheelTime(timepickerview, TimePickerView.Type.HOURS_MINS);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        wheelTime.setPicker(year, month, day, hours, minute);

    }

}
