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
    Gson gson = new Gson();
    List<Target> targets;
    String startTime,endTime;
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
        targets = (List<Target>) getIntent().getSerializableExtra("datas");
        startTime = getIntent().getStringExtra("param1");
        endTime = getIntent().getStringExtra("param2");

        backImageView.setVisibility(View.VISIBLE);
        titleTextView.setText(R.string.count_result);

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
        Map<String,Integer> temp2 = new HashMap<>();
        for (int i=0;i<t.getDayDataList().size();i++){
            String s = t.getDayDataList().get(i).getDate();
            String temp4=s.substring(0,s.lastIndexOf("-"));
            if(temp2.get(temp4)!=null){
                int temp3 = temp2.get(temp4);
                temp2.put(temp4,temp3+1);
            }else{
                temp2.put(temp4,1);
            }
        }
        return  temp2;
    }

    private void setCountResult(List<Target> list)throws Exception{
        List<DayData> temp11 = new  ArrayList<>();
        // 临时存每个月每天的时长
        Map<String,Integer> temp2 = new HashMap<>();
        //格式化月工作时长
        DecimalFormat decimalFormat=new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        // 遍历每个人物
        for (int i=0;i<list.size();i++){
            Map<String,Integer> temp3 = getEveryMonthDayLength(list.get(i));
            temp11.clear();
            int temp6=0;
            Map<String,MonthCountResult> temp10 = new HashMap<>();
            list.get(i).setMap(temp10);
            //DayData(每天)
            for (int j=0;j<list.get(i).getDayDataList().size();j++){
                String s = list.get(i).getDayDataList().get(j).getDate();
                // 当天有工作时间
                if(!list.get(i).getDayDataList().get(j).getWorkTimeList().isEmpty()){
                    int temp5=0;
                    //TreeMap: key值不重复,小到大自动排序
                    Map<Integer, List<TimeRange>> temp9 = new TreeMap<Integer, List<TimeRange>>();
                    list.get(i).getDayDataList().get(j).setMapTable(temp9);

                    // 每段格式: 开始时间,结束时间
                    for (int j2 = 0; j2 < list.get(i).getDayDataList().get(j).getWorkTimeList().size(); j2++) {
                        String temp = list.get(i).getDayDataList().get(j).getWorkTimeList().get(j2);
                        String[] temp1 = temp.split(",");
                        //结束分钟-开始分钟=时长
                        int temp7 = DateUtlis.getMinutesByTime(temp1[1]);
                        int temp8 = DateUtlis.getMinutesByTime(temp1[0]);
                        temp5 += temp7 - temp8;

                        minutes = minutes + temp7 - temp8;
                        Object o = getHour(temp1);
                        setHourTimeRange(temp9,temp1,o);
                    }

                    temp2.put(s,temp5/60);
                }else{
                    // 当天没有工作时间,待移除
                    temp11.add(list.get(i).getDayDataList().get(j));
                }
                temp6++;
                // 取年月
                String date = s.substring(0, s.lastIndexOf("-"));
                // 判断当月的天数是否已全部处理
                if(temp6==temp3.get(date).intValue()) {
                    MonthCountResult monthCountResult = new MonthCountResult();
                    float hours = (float)minutes/60;
                    float dayHours = hours / temp3.get(date).intValue();

                    monthCountResult.setMonthWorkHours(Float.valueOf(decimalFormat.format(hours)));
                    monthCountResult.setDayWorkJHours(Float.valueOf(decimalFormat.format(dayHours)));
                    monthCountResult.setMonthWorkDays(temp2.size());
                    Map<String,Integer> temp4 = new HashMap<>();

                    temp4.putAll(temp2);

                    monthCountResult.setEveryDayWorkHours(temp4);
                    String temp7 = s.substring(0,s.lastIndexOf("-"));
                    if(temp7!=null){
                        temp10.put(temp7,monthCountResult);
                    }
                    temp2.clear();
                    minutes = 0;
                    temp6=0;
                }
            }
            list.get(i).getDayDataList().removeAll(temp11);
        }
        Log.d("yD", "target list:" + list);
        Log.d("yD", "target list:" + list);
    }

    private Object getHour(String[] temp) {
        String[] temp1 = temp[0].split(":");
        String[] temp2 = temp[1].split(":");
        Object o = 0;
        if(temp1[0]==null || temp2[0] == null) {
            return o;
        }
        //相等返回该值,不等返回集合
        if(temp1[0].equals(temp2[0])){
            o=Integer.valueOf(temp1[0]);
        }else{
            o = new ArrayList<Integer>();
            int startHour = Integer.valueOf(temp1[0]);
            int endHour;
            if("00".equals(temp2[1])) {
                endHour = Integer.valueOf(temp2[0]) - 1;
            }else{
                endHour = Integer.valueOf(temp2[0]);
            }

            for(int i=startHour;i<=endHour;i++) {
                ((List)o).add(i);
            }

        }
        return o;
    }

    // 设置工作时长范围
    private void setHourTimeRange(Map<Integer, List<TimeRange>> temp,String[] temp1,Object o){
        String[] temp2 = temp1[0].split(":");
        String[] temp3 = temp1[1].split(":");
        if(o.getClass() == Integer.class){
            TimeRange t = new TimeRange();
            if(temp2[1]!=null && temp3[1]!=null){
                t.setStartMinute(Integer.valueOf(temp2[1]));
                t.setEndMinute(Integer.valueOf(temp3[1]));
                if(temp.get(o)!=null){
                    temp.get(Integer.valueOf((int) o)).add(t);
                }else{
                    List<TimeRange> temp4 = new ArrayList<>();
                    temp4.add(t);
                    temp.put((Integer) o,temp4);
                }
            }
        }else{
            List<Integer> hours = (List)o;
            //1:30 3:50  ---- 1   2   3
            for (int i=0;i<hours.size();i++){
                List<TimeRange> temp4 = temp.get(hours.get(i)) != null ? temp.get(hours.get(i)) : new ArrayList<TimeRange>();
                TimeRange t = new TimeRange();
                if(i==0){
                    // 第一个小时
                    if("00".equals(temp2[1])){
                        t.setStartMinute(0);
                        t.setEndMinute(60);
                    }else{
                        t.setStartMinute(Integer.valueOf(temp2[1]));
                        t.setEndMinute(60);
                    }
                }else
                    if(i==hours.size()-1){
                    if("00".equals(temp3[1])){
                        t.setStartMinute(0);
                        t.setEndMinute(60);
                    }else{
                        t.setStartMinute(0);
                        t.setEndMinute(Integer.valueOf(temp3[1]));
                    }
                }else{
                    t.setStartMinute(0);
                    t.setEndMinute(60);
                }
                temp4.add(t);
                temp.put(hours.get(i),temp4);


            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(WorkHourCountActivity.this,WorkHourTargetActivity.class);
        intent.putExtra("param1",targets.get(position));
        startActivity(intent);
    }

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
                                    target.getDayDataList().addAll(tempTarget.getDayDataList());
                                    break;
                                }
                            }
                        }

                        if (targets != null) {
                            setCountResult(targets);
                            countResultAdapter = new CountResultAdapter(WorkHourCountActivity.this, targets, startTime, endTime);
                            count_result_lv.setAdapter(countResultAdapter);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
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
