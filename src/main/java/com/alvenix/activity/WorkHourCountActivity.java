/*
 * Builds a per-person work-hour report. The person list and a start and end date arrive in the
 * intent, and the person IDs are sent in one query. The reply is merged back into the same Target
 * objects: each matched Target gains per-month WorkData and the returned day entries.
 * setCountResult then fills in monthly totals and per-hour ranges on those objects, and the list
 * is shown through CountResultAdapter. Tapping a row opens WorkHourTargetActivity for that Target.
 * The minutes field carries the running month total between iterations of setCountResult.
 */
package com.alvenix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eeye.momo.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvenix.adapter.CountResultAdapter;
import com.alvenix.app.BaseActivity;
import com.alvenix.app.Constant;
import com.alvenix.app.Consts;
import com.alvenix.dto.DayData;
import com.alvenix.dto.MonthCountResult;
import com.alvenix.dto.Target;
import com.alvenix.dto.TimeRange;
import com.alvenix.dto.WorkData;
import com.alvenix.utils.DateUtlis;
import com.alvenix.utils.L;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 工时分析报表界面
 */
public class WorkHourCountActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final String ARG_PARAM1 = "param1";
    private TextView titleTextView;
    private ImageView backImageView;

    private ListView count_result_lv;

    private CountResultAdapter countResultAdapter;
    /**
     * Used by the response callback to turn the returned target list JSON into Target objects.
     */
    Gson gson = new Gson();
    /**
     * Targets received in the intent. The same list is filled from the response, counted, handed
     * to the adapter and indexed by row position on tap.
     */
    List<Target> targets;
    /**
     * Start and end date strings from the intent. They are sent as startDate and endDate and also
     * give the report months.
     */
    String startTime,endTime;
    /**
     * Running minute total for the month currently being counted in setCountResult. It is set back
     * to zero each time a month is closed, so it spans all day entries of one month.
     */
    int minutes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_count_result);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void findViewById() {
        titleTextView = ((TextView) findViewById(R.id.titleTextView));
        backImageView = ((ImageView) findViewById(R.id.backImageView));
        count_result_lv = (ListView) findViewById(R.id.count_relsult_lv);
    }

    @Override
    public void setListener() {

        count_result_lv.setOnItemClickListener(this);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                onBackPressed();
            }
        });
    }

    @Override
    public void initData(){
        // The extras keys datas, param1 and param2 must match what the launching screen puts in
        // the intent.
        targets = (List<Target>) getIntent().getSerializableExtra("datas");
        startTime = getIntent().getStringExtra("param1");
        endTime = getIntent().getStringExtra("param2");

        backImageView.setVisibility(View.VISIBLE);
        titleTextView.setText(R.string.count_result);

        // Only non-null targets with a non-empty ID are queried; the targets list itself keeps
        // every entry.
        List<String> strings = new ArrayList<>();
        for (Target target : targets) {
            if (target != null && !TextUtils.isEmpty(target.getTargetId())) {
                strings.add(target.getTargetId());
            }
        }
        qryWorkHourReport(strings);
    }

    // 统计每个月的天数
    private Map<String,Integer> getEveryMonthDayLength(Target t)throws Exception{
        // Counts day entries per month key, where the key is the date text before its last hyphen.
        // Entries with no work time are counted too, so the result is the number of listed days,
        // not worked days.
        Map<String,Integer> monthDays = new HashMap<>();
        for (int i=0;i<t.getDayDataList().size();i++){
            String date = t.getDayDataList().get(i).getDate();
            String month=date.substring(0,date.lastIndexOf("-"));
            if(monthDays.get(month)!=null){
                int days = monthDays.get(month);
                monthDays.put(month,days+1);
            }else{
                monthDays.put(month,1);
            }
        }
        return  monthDays;
    }

    /**
     * For each Target, walks its day list once and totals work minutes per day and per month. It
     * records each day's per-hour ranges in a TreeMap on the DayData and stores one
     * MonthCountResult per month key in the Target's map. A month is closed when its day counter
     * equals the count from getEveryMonthDayLength, so each month's entries must be consecutive in
     * the list. Work-free days are removed only after counting, so the per-day average still
     * divides by every listed day.
     */
    private void setCountResult(List<Target> list)throws Exception{
        List<DayData> emptyDays = new  ArrayList<>();
        // 临时存每个月每天的时长
        Map<String,Integer> dayWorkHours = new HashMap<>();
        //格式化月工作时长
        DecimalFormat decimalFormat=new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        // 遍历每个人物
        for (int i=0;i<list.size();i++){
            Map<String,Integer> monthDays = getEveryMonthDayLength(list.get(i));
            // Reset per target, so the removals below apply only to this target's day list.
            emptyDays.clear();
            int dayCount=0;
            Map<String,MonthCountResult> monthResults = new HashMap<>();
            // The map is attached before it is filled, so the Target sees every month added below.
            list.get(i).setMap(monthResults);
            //DayData(每天)
            for (int j=0;j<list.get(i).getDayDataList().size();j++){
                String s = list.get(i).getDayDataList().get(j).getDate();
                // 当天有工作时间
                if(!list.get(i).getDayDataList().get(j).getWorkTimeList().isEmpty()){
                    int dayMinutes=0;
                    //TreeMap: key值不重复,小到大自动排序
                    Map<Integer, List<TimeRange>> hourRanges = new TreeMap<Integer, List<TimeRange>>();
                    // Attached to the DayData so the per-hour ranges travel with it; the TreeMap
                    // keeps hours in ascending order.
                    list.get(i).getDayDataList().get(j).setMapTable(hourRanges);

                    // 每段格式: 开始时间,结束时间
                    for (int k = 0; k < list.get(i).getDayDataList().get(j).getWorkTimeList().size(); k++) {
                        String workTime = list.get(i).getDayDataList().get(j).getWorkTimeList().get(k);
                        // Each entry is a start and an end time joined by a comma, each time
                        // written as hour:minute.
                        String[] times = workTime.split(",");
                        //结束分钟-开始分钟=时长
                        int endMinutes = DateUtlis.getMinutesByTime(times[1]);
                        int startMinutes = DateUtlis.getMinutesByTime(times[0]);
                        // The same segment length is added to both the day total and the running
                        // month total in the minutes field.
                        dayMinutes += endMinutes - startMinutes;

                        minutes = minutes + endMinutes - startMinutes;
                        Object hour = getHour(times);
                        setHourTimeRange(hourRanges,times,hour);
                    }

                    // Integer division keeps whole hours only, so 150 minutes is stored as 2. The
                    // key is the full date, so a repeated date overwrites the earlier value.
                    dayWorkHours.put(s,dayMinutes/60);
                }else{
                    // 当天没有工作时间,待移除
                    emptyDays.add(list.get(i).getDayDataList().get(j));
                }
                // Counted for every entry, worked or not, to match the counts from
                // getEveryMonthDayLength.
                dayCount++;
                // 取年月
                String date = s.substring(0, s.lastIndexOf("-"));
                // 判断当月的天数是否已全部处理
                if(dayCount==monthDays.get(date).intValue()) {
                    MonthCountResult monthCountResult = new MonthCountResult();
                    // Worked example: a month with 3 listed entries, 2 of them with work totalling
                    // 300 minutes, gives 5.00 monthly hours, 1.67 hours per listed day and 2 work
                    // days.
                    float hours = (float)minutes/60;
                    float dayHours = hours / monthDays.get(date).intValue();

                    // The US-locale format always uses a dot as decimal separator, so
                    // Float.valueOf can parse the two-decimal text back.
                    monthCountResult.setMonthWorkHours(Float.valueOf(decimalFormat.format(hours)));
                    monthCountResult.setDayWorkJHours(Float.valueOf(decimalFormat.format(dayHours)));
                    // Number of distinct dates with work time in this month, since only worked
                    // days are put into dayWorkHours.
                    monthCountResult.setMonthWorkDays(dayWorkHours.size());
                    Map<String,Integer> everyDayHours = new HashMap<>();

                    // Copied into a fresh map because dayWorkHours is cleared and reused for the
                    // next month.
                    everyDayHours.putAll(dayWorkHours);

                    monthCountResult.setEveryDayWorkHours(everyDayHours);
                    String month = s.substring(0,s.lastIndexOf("-"));
                    if(month!=null){
                        monthResults.put(month,monthCountResult);
                    }
                    // Clearing these three values starts the next month's totals from zero.
                    dayWorkHours.clear();
                    minutes = 0;
                    dayCount=0;
                }
            }
            // Removes the work-free days collected above from this target's day list.
            list.get(i).getDayDataList().removeAll(emptyDays);
        }
        Log.d("yD", "target list:" + list);
        Log.d("yD", "target list:" + list);
    }

    /**
     * Returns one Integer when start and end share the same hour text, otherwise a list of the
     * hour numbers the segment covers. An end minute of 00 leaves that hour out, because no time
     * in it is worked. For example, 08:30 to 10:00 gives [8, 9], while 08:30 to 10:15 gives [8, 9,
     * 10].
     */
    private Object getHour(String[] times) {
        String[] start = times[0].split(":");
        String[] end = times[1].split(":");
        Object hour = 0;
        if(start[0]==null || end[0] == null) {
            return hour;
        }
        //相等返回该值,不等返回集合
        if(start[0].equals(end[0])){
            hour=Integer.valueOf(start[0]);
        }else{
            hour = new ArrayList<Integer>();
            // Integer.valueOf parses leading zeros as decimal, so 08 becomes 8.
            int startHour = Integer.valueOf(start[0]);
            int endHour;
            if("00".equals(end[1])) {
                endHour = Integer.valueOf(end[0]) - 1;
            }else{
                endHour = Integer.valueOf(end[0]);
            }

            for(int i=startHour;i<=endHour;i++) {
                ((List)hour).add(i);
            }

        }
        return hour;
    }

    // 设置工作时长范围
    private void setHourTimeRange(Map<Integer, List<TimeRange>> hourRanges,String[] times,Object hour){
        // Adds this segment's minute ranges to hourRanges, appending to any list an hour already
        // has so that several segments in one hour are kept. The getHour result picks the branch:
        // a single Integer gives one range from the start minute to the end minute, and a list
        // gives one range per hour.
        String[] start = times[0].split(":");
        String[] end = times[1].split(":");
        if(hour.getClass() == Integer.class){
            TimeRange t = new TimeRange();
            if(start[1]!=null && end[1]!=null){
                t.setStartMinute(Integer.valueOf(start[1]));
                t.setEndMinute(Integer.valueOf(end[1]));
                if(hourRanges.get(hour)!=null){
                    hourRanges.get(hour).add(t);
                }else{
                    List<TimeRange> ranges = new ArrayList<>();
                    ranges.add(t);
                    hourRanges.put((Integer) hour,ranges);
                }
            }
        }else{
            // Worked example for 08:30 to 10:15: hour 8 gets 30 to 60, hour 9 gets 0 to 60 and
            // hour 10 gets 0 to 15. A one-element list, such as the one for 08:30 to 09:00, takes
            // only the first-hour branch and gets 30 to 60.
            List<Integer> hours = (List)hour;
            //1:30 3:50  ---- 1   2   3
            for (int i=0;i<hours.size();i++){
                List<TimeRange> ranges = hourRanges.get(hours.get(i)) != null ? hourRanges.get(hours.get(i)) : new ArrayList<TimeRange>();
                TimeRange t = new TimeRange();
                if(i==0){
                    // 第一个小时
                    if("00".equals(start[1])){
                        t.setStartMinute(0);
                        t.setEndMinute(60);
                    }else{
                        t.setStartMinute(Integer.valueOf(start[1]));
                        t.setEndMinute(60);
                    }
                }else
                    if(i==hours.size()-1){
                    // When the end minute is 00, getHour has already dropped the end hour, so the
                    // last listed hour is a full one.
                    if("00".equals(end[1])){
                        t.setStartMinute(0);
                        t.setEndMinute(60);
                    }else{
                        t.setStartMinute(0);
                        t.setEndMinute(Integer.valueOf(end[1]));
                    }
                }else{
                    t.setStartMinute(0);
                    t.setEndMinute(60);
                }
                ranges.add(t);
                // Putting the list back is needed for a newly created list and harmless for an
                // existing one.
                hourRanges.put(hours.get(i),ranges);


            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row positions map straight onto targets because the adapter is built from the same list.
        // The chosen Target is passed under param1, which WorkHourTargetActivity reads back.
        Intent intent = new Intent(WorkHourCountActivity.this,WorkHourTargetActivity.class);
        intent.putExtra("param1",targets.get(position));
        startActivity(intent);
    }

    /**
     * Joins the IDs with semicolons and drops the trailing one, so [a, b] gives a;b and an empty
     * list gives an empty string. The query then goes out with the login token and the date range.
     */
    private void qryWorkHourReport(List<String> list) {
        String targetIds = "";
        for (int i = 0; i < list.size(); i++) {
            targetIds += list.get(i) + ";";
        }
        if (targetIds.length() > 0) {
            targetIds = targetIds.substring(0, targetIds.length() - 1);
        }

        RequestParams params = new RequestParams("https://api.example:8081/app/qryWorkHourReport");
        params.addHeader("Content-Type", "application/json; charset=utf-8");
        params.addParameter("loginToken", Constant.LOGIN_TOKEN);
        params.addParameter("targetIds", targetIds);
        params.addParameter("startDate", startTime);
        params.addParameter("endDate", endTime);

        L.d("https://api.example:8081/app/qryWorkHourReport?targetIds=" + targetIds + "&startDate=" + startTime + "&endDate=" + endTime);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    L.d(result);
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("errCode");

                    // The list is parsed and shown only when Consts.showHttpToast returns true for
                    // the error code.
                    if (Consts.showHttpToast(WorkHourCountActivity.this, code)) {
                        List<Target> datas = gson.fromJson(jsonObject.getJSONObject("result").getString("targetDataList"), new TypeToken<List<Target>>() {
                        }.getType());
                        // 包装返回结果
                        for (Target target : targets) {
                            for (Target tempTarget : datas) {
                                if (target.getTargetId().equals(tempTarget.getTargetId())) {
                                    List<String> mons = DateUtlis.getMons(startTime, endTime);
                                    for (int i = 0; i < mons.size(); i++) {
                                        WorkData workData = new WorkData();
                                        workData.setMonth(mons.get(i));

                                        List<DayData> dayDatas = new ArrayList<>();
                                        int totalSecond = 0;
                                        for (DayData dayData : tempTarget.getDayDataList()) {
                                            if (dayData.getDate().indexOf(mons.get(i)) > -1) {
                                                dayDatas.add(dayData);

                                                for(int j = 0; j < dayData.getWorkTimeList().size(); j ++){
                                                    String[] temp1 = dayData.getWorkTimeList().get(j).split(",");
                                                    totalSecond += DateUtlis.getSecond(temp1[0], temp1[1]);
                                                }
                                            }
                                        }
                                        workData.setWorkSecond(totalSecond);
                                        workData.setDayDatas(dayDatas);
                                        target.getWorkDatas().add(workData);
                                    }
                                    // Appending the returned days to the local target is what
                                    // feeds setCountResult below.
                                    target.getDayDataList().addAll(tempTarget.getDayDataList());
                                    break;
                                }
                            }
                        }

                        if (targets != null) {
                            // Counting runs on the merged targets before the adapter is created,
                            // so the adapter receives month results and per-hour tables already
                            // filled in.
                            setCountResult(targets);
                            countResultAdapter = new CountResultAdapter(WorkHourCountActivity.this, targets, startTime, endTime);
                            count_result_lv.setAdapter(countResultAdapter);
                        }
                    }

                } catch (Exception e) {
                    // Any parse or counting failure ends here and leaves the list without an
                    // adapter.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Request failures are handed to Consts.showNetErrorMsg, and nothing is retried.
                Consts.showNetErrorMsg(WorkHourCountActivity.this, ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });

    }
}
