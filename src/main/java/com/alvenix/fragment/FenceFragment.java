/*
 * Shows a paged list of fence (region) activity counts for a chosen time range and opens a detail
 * screen for a tapped fence. Three radio buttons pick yesterday, today or the current week, and a
 * lazily built dialog lets the user pick a custom range. Every range change goes through reload,
 * which clears the list and calls qryPage for the first page; pulling up calls qryPage for the
 * next page. Each page response is checked for regions not yet in fenceDatas, which getFences
 * fetches before showData fills the adapter.
 */
package com.alvenix.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eeye.momo.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alvenix.activity.FenceCountTargetActivity;
import com.alvenix.adapter.FenceCountAdapter;
import com.alvenix.app.BaseFragment;
import com.alvenix.app.Constant;
import com.alvenix.app.Consts;
import com.alvenix.bdmap.CountUtils;
import com.alvenix.bdmap.TargetUitls;
import com.alvenix.dto.FenceCountResultData;
import com.alvenix.dto.FenceCountTargetData;
import com.alvenix.dto.FenceData;
import com.alvenix.dto.FenceList;
import com.alvenix.dto.TypeResponse;
import com.alvenix.utils.L;
import com.alvenix.utils.TimeProcess;
import com.alvenix.utils.ToastTool;
import com.alvenix.view.PopTime;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 围栏
 */
public class FenceFragment extends BaseFragment {
    View view;
    private RadioButton aRadioButton, bRadioButton, cRadioButton;
    private Dialog dialog;
    private TextView confirm_txt;
    private TextView end_time_ms;
    private TextView end_time_ymd;
    private TextView start_time_ms;
    private TextView start_time_ymd;
    private RelativeLayout canecl_rl;
    private TextView cj_tv;
    /**
     * startTime and endTime are the range sent with every report query. cStartTime and cEndTime
     * hold the dialog's picks and replace the active range only when applyCustomTime accepts them.
     */
    private String startTime, endTime, cStartTime, cEndTime;
    PullToRefreshListView refreshListView;
    ListView listView;
    private FenceCountAdapter adapter;
    List<FenceCountTargetData> fenceCountTargetDatas;
    private List<FenceData> fenceDatas = new ArrayList<>();
    /**
     * pageSize is both the requested page size and the threshold qryPage uses to decide that no
     * further page exists.
     */
    int pageSize = 50;
    /**
     * One-based page number: reload resets it to 1 and each pull-up adds one.
     */
    int pageIndex = 1;
    int count = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_disassembly, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void initUI() {
        refreshListView = (PullToRefreshListView) view.findViewById(R.id.disassemblyListView);
        // Only pull-from-end is enabled, so the pull gesture loads more pages rather than
        // refreshing.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Unlike reload, pulling up leaves fenceDatas as is, so the next page's fences are
                // appended to those already shown.
                pageIndex++;
                qryPage(false);
            }
        });
        adapter = new FenceCountAdapter(getActivity(), fenceDatas);
        refreshListView.setAdapter(adapter);
        listView = refreshListView.getRefreshableView();
        TextView customTextView = (TextView) view.findViewById(R.id.customTextView);
        customTextView.setOnClickListener(onClickListener);
        cj_tv = (TextView) view.findViewById(R.id.cj_tv);
        cj_tv.setVisibility(View.GONE);
        aRadioButton = (RadioButton) view.findViewById(R.id.aRadioButton);
        bRadioButton = (RadioButton) view.findViewById(R.id.bRadioButton);
        cRadioButton = (RadioButton) view.findViewById(R.id.cRadioButton);
        cRadioButton.setText(R.string.time_choose_c1);
        aRadioButton.setChecked(true);
        aRadioButton.setOnClickListener(onClickListener);
        bRadioButton.setOnClickListener(onClickListener);
        cRadioButton.setOnClickListener(onClickListener);

        // The initial range is yesterday, matching the first radio button checked just above.
        // getTime adds the seconds to each bound.
        startTime = getTime(TimeProcess.getYesterdayStartTime());
        endTime = getTime(TimeProcess.getYesterdayEndTime());
        reload();
    }

    @Override
    public void setListener() {
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), FenceCountTargetActivity.class);
                // The click position is taken as one past the index in fenceDatas, so position - 1
                // selects the tapped fence, which is passed as the "data" extra.
                intent.putExtra("data", fenceDatas.get(position - 1));
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
    }


    /**
     * One listener serves both the fragment's own views and the views inside the custom time
     * dialog, dispatching on the view id.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.canecl_rl: // 关闭dialog
                    // Closing the dialog applies nothing; any picked times stay in
                    // cStartTime/cEndTime until confirmed.
                    dialog.dismiss();
                    break;
                case R.id.confirm_txt: // 配置时间
                    // The dialog is dismissed before validation, so a rejected range still closes
                    // it and only the toast reports the problem.
                    dialog.dismiss();
                    applyCustomTime();
                    break;
                case R.id.start_time_ymd: // 选择开始时间
                    showStartTime();
                    break;
                case R.id.start_time_ms: // 选择开始时间
                    showStartTime();
                    break;
                case R.id.end_time_ymd: // 选择结束时间
                    showEndTime();
                    break;
                case R.id.end_time_ms: // 选择结束时间
                    showEndTime();
                    break;
                case R.id.aRadioButton:
                    startTime = getTime(TimeProcess.getYesterdayStartTime());
                    endTime = getTime(TimeProcess.getYesterdayEndTime());
                    reload();
                    // rEnable re-enables all three buttons, then the chosen one is disabled so
                    // tapping it again starts no further reload until another range is picked.
                    rEnable();
                    aRadioButton.setEnabled(false);
                    break;
                case R.id.bRadioButton:
                    startTime = getTime(TimeProcess.getTodayStartTime());
                    endTime = getTime(TimeProcess.getTodayEndTime());
                    reload();
                    rEnable();
                    bRadioButton.setEnabled(false);
                    break;
                case R.id.cRadioButton:
                    startTime = getTime(TimeProcess.getWeekStartTime());
                    endTime = getTime(TimeProcess.getTodayEndTime());
                    reload();
                    rEnable();
                    cRadioButton.setEnabled(false);
                    break;
                case R.id.customTextView: // 顶部自定义对话框
                    // The dialog is built on the first tap and reused afterwards, so its views and
                    // the last picked times persist between openings.
                    if (dialog != null) {
                        dialog.show();
                    } else {
                        showCustomDialog();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // 显示对话框
    private void showCustomDialog() {
        // 加载dialog的XML布局
        View cusView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_time, null);
        start_time_ymd = (TextView) cusView.findViewById(R.id.start_time_ymd);
        start_time_ms = (TextView) cusView.findViewById(R.id.start_time_ms);
        end_time_ymd = (TextView) cusView.findViewById(R.id.end_time_ymd);
        end_time_ms = (TextView) cusView.findViewById(R.id.end_time_ms);
        confirm_txt = (TextView) cusView.findViewById(R.id.confirm_txt);
        canecl_rl = (RelativeLayout) cusView.findViewById(R.id.canecl_rl);
        start_time_ymd.setOnClickListener(onClickListener);
        start_time_ms.setOnClickListener(onClickListener);
        end_time_ymd.setOnClickListener(onClickListener);
        end_time_ms.setOnClickListener(onClickListener);
        canecl_rl.setOnClickListener(onClickListener);
        confirm_txt.setOnClickListener(onClickListener);
        // The dialog's views are wired to the shared onClickListener above before it is shown,
        // which is how the confirm, cancel and time fields reach applyCustomTime and the pickers.
        dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        // 将布局设置给Dialog
        dialog.setContentView(cusView);
        dialog.setCancelable(true);
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {

            }
        });
    }

    /**
     * 查询拆机
     */
    private void reload() {
        // Resetting the page and clearing the list before the request makes the new range start
        // from page one with no rows from the old range.
        pageIndex = 1;
        fenceDatas.clear();
        // The adapter is told about the cleared list right away, so old rows vanish while the
        // query runs.
        adapter.notifyDataSetChanged();
        qryPage(true);
    }

    /**
     * 加:00
     */
    private String getTime(String time) {
        // A bound ending in hours and minutes, shaped "HH:mm", becomes "HH:mm:00".
        return time + ":00";
    }

    /**
     * 重置radiobtn
     */
    private void rEnable() {
        aRadioButton.setEnabled(true);
        bRadioButton.setEnabled(true);
        cRadioButton.setEnabled(true);
    }

    /**
     * 开始时间
     */
    private void showStartTime() {
        PopTime popTime = new PopTime();
        popTime.showTime(getActivity(), start_time_ymd);
        popTime.setOnSubmitClickListener(new PopTime.OnSubmitClickListener() {

            @Override
            public void select(String time) {
                // A start pick counts from the first second of its minute.
                cStartTime = time + ":00";
                // For a value shaped "yyyy-MM-dd HH:mm", characters 0–10 give the date and 11–16
                // give HH:mm, skipping the separator at index 10. A shorter string would throw
                // here.
                start_time_ymd.setText(time.subSequence(0, 10));
                start_time_ms.setText(time.subSequence(11, 16));
            }
        });
    }

    /**
     * 结束时间
     */
    private void showEndTime() {
        PopTime popTime = new PopTime();
        popTime.showTime(getActivity(), start_time_ymd);
        popTime.setOnSubmitClickListener(new PopTime.OnSubmitClickListener() {

            @Override
            public void select(String time) {
                // An end pick gets ":59", so the whole chosen minute is included in the range.
                cEndTime = time + ":59";
                end_time_ymd.setText(time.subSequence(0, 10));
                end_time_ms.setText(time.subSequence(11, 16));
            }
        });
    }

    /**
     * 自定义拆机
     */
    private void applyCustomTime() {
        // Only the displayed date fields are checked. cStartTime and cEndTime are set only by a
        // pick, so a non-empty field means that bound was chosen in this dialog.
        if (!TextUtils.isEmpty(start_time_ymd.getText().toString().trim())
                && !TextUtils.isEmpty(end_time_ymd.getText().toString().trim())) {
            // When TimeProcess.isBigerTime(cStartTime, cEndTime) is true, a toast shows and the
            // active range is left unchanged.
            if (TimeProcess.isBigerTime(cStartTime, cEndTime)) {
                ToastTool.showMessage(getActivity(), R.string.starttime_cant_big_endtime);
            } else {
                startTime = cStartTime;
                endTime = cEndTime;
                reload();
            }
        } else {
            ToastTool.showMessage(getActivity(), R.string.start_end_time_no_null);
        }

    }

    private void qryPage(final boolean isRefresh) {
        L.d("startTime = " + startTime);
        L.d("endTime = " + endTime);
        // The token, range and paging values are added as parameters of a GET request to the
        // region activity report endpoint.
        RequestParams params = new RequestParams("https://app.example:8081/app/qryRegionActivityReportPage?");
        params.addHeader("Content-Type", "application/json; charset=utf-8");
        params.addParameter("loginToken", Constant.LOGIN_TOKEN);
        params.addParameter("startTime", startTime);
        params.addParameter("endTime", endTime);
        params.addParameter("pageSize", pageSize);
        params.addParameter("pageIndex", pageIndex);
        params.setAsJsonContent(true);
        // The log line repeats the request but masks the login token.
        L.d("https://app.example:8081/app/qryRegionActivityReportPage?loginToken=***" + "&startTime=" + startTime
                + "&endTime=" + endTime + "&pageSize=" + pageSize + "&pageIndex=" + pageIndex);
        x.http().get(params, new Callback.CommonCallback<TypeResponse<FenceCountResultData>>() {

            @Override
            public void onCancelled(CancelledException arg0) {
            }

            @Override
            public void onError(Throwable throwable, boolean arg1) {
                // On a network error the pull indicator is also stopped, so the list is not left
                // in its loading state.
                Consts.showNetErrorMsg(getActivity(), throwable);
                refreshListView.onRefreshComplete();
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(TypeResponse<FenceCountResultData> response) {
                try {
                    refreshListView.onRefreshComplete();
                    // The rest runs only when Consts.showHttpToast accepts the error code.
                    if (Consts.showHttpToast(getActivity(), response.getErrCode())) {
                        fenceCountTargetDatas = response.getResult().getRecordList();
                        int size = 0;
                        // Page fullness is judged by total activities across all records, not by
                        // record count.
                        for (FenceCountTargetData data : fenceCountTargetDatas) {
                            size += data.getActivityList().size();
                        }
                        // With pageSize 50, records holding 20 and 15 activities give 35, so
                        // pull-up is disabled. A total of 50 or more keeps pull-from-end on for
                        // another page.
                        if (size < pageSize) {
                            refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                        } else {
                            refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                        }
                        // When the page refers to regions whose details are missing from
                        // fenceDatas, their ids are fetched first, and getFences then calls
                        // showData. Otherwise the page is shown directly.
                        String regionIdList = CountUtils.getNeedSelectFence(fenceDatas, fenceCountTargetDatas);
                        if (regionIdList.length() > 0) {
                            getFences(regionIdList);
                        } else {
                            showData();
                        }
                    }
                } catch (Exception e) {
                    // Any exception while handling the response, such as a missing result, is only
                    // printed, so the list keeps its previous contents.
                    e.printStackTrace();
                }
            }
        });
    }

    private void showData() {
        // CountUtils.setFences combines the fetched fences, the current page's records and all
        // targets from TargetUitls. The adapter is then refreshed.
        CountUtils.setFences(fenceDatas, fenceCountTargetDatas, TargetUitls.getAllTargets());
        adapter.notifyDataSetChanged();
    }

    public void getFences(String regionIdList) {

        // Fetches full region details (getDetail true) for the given ids from the regions
        // endpoint.
        RequestParams params = new RequestParams("https://app.example:8081/app/qryRegions?");
        params.addHeader("Content-Type", "application/json; charset=utf-8");
        params.addParameter("loginToken", Constant.LOGIN_TOKEN);
        params.addParameter("regionIdList", regionIdList);
        params.addParameter("getDetail", true);
        params.setAsJsonContent(true);
        L.d("https://app.example:8081/app/qryRegions?loginToken=***"
                + "&regionIdList=" + regionIdList + "&getDetail=true");
        x.http().get(params, new Callback.CommonCallback<TypeResponse<FenceList>>() {

            @Override
            public void onCancelled(CancelledException arg0) {
            }

            @Override
            public void onError(Throwable throwable, boolean arg1) {
                Consts.showNetErrorMsg(getActivity(), throwable);
            }

            @Override
            public void onFinished() {
                // onFinished follows both success and error, so the page is always shown, with or
                // without the newly fetched regions.
                showData();
            }

            @Override
            public void onSuccess(TypeResponse<FenceList> response) {
                if (Consts.showHttpToast(getActivity(), response.getErrCode())) {
                    // Fetched regions are appended to fenceDatas for showData to use.
                    fenceDatas.addAll(response.getResult().getRegionInfoList());
                }
            }
        });
    }
}
