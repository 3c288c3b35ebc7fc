/*
 * Shows either tamper (disassembly) alarms or low-battery alarms for a chosen time range as a
 * paged, pull-to-load-more list, with an address added to each visible group. The radio buttons or
 * the custom-time dialog set startTime and endTime, then reload fetches a summary for the header
 * text and, when that succeeds, qryPage fetches the first page. Each page is handed to CountUtils
 * together with demolitionList, which the adapter shares. showList then sets the pull mode from
 * the page size. Once the list has been shown or scrolling stops, getLocusIndex and the GeoCoder
 * listener reverse-geocode one visible group at a time, using positionLocation and searchPosition
 * as the shared cursor.
 */
package com.alvenix.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.eeye.momo.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alvenix.adapter.DisassemblyAdapter;
import com.alvenix.app.BaseFragment;
import com.alvenix.app.Constant;
import com.alvenix.app.Consts;
import com.alvenix.bdmap.CountUtils;
import com.alvenix.dto.DemoLition;
import com.alvenix.dto.DemolitionList;
import com.alvenix.dto.LowPowerGroupData;
import com.alvenix.dto.LowPowerRecordList;
import com.alvenix.dto.LowPowerReportSummary;
import com.alvenix.dto.QryDemolitionReportSummary;
import com.alvenix.dto.Record;
import com.alvenix.dto.TypeResponse;
import com.alvenix.utils.FormatUtils;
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
 * @description 拆卸报警
 */
public class DisassemblyFragment extends BaseFragment {

    /**
     * Created in setListener; getLocusIndex sends at most one reverse-geocode request through it
     * at a time.
     */
    GeoCoder mSearch;
    /**
     * pageIndex is 1-based: reload resets it to 1, a pull-up raises it before the request, and a
     * failed page request lowers it again, but never below 1. pageSize is also the threshold
     * showList uses to decide whether more pages exist.
     */
    int pageSize = 50,pageIndex = 1;
    /**
     * Set in onDestroy; geocoder replies that arrive afterwards are ignored, so they touch neither
     * the list nor the adapter.
     */
    boolean isDestory = false;
    /**
     * Number of records returned by the latest page request. qryPage resets it and showList
     * compares it with pageSize.
     */
    int count = 0;

    FormatUtils formatUtils = new FormatUtils();
    private static final int TYPE_DISASSEMBLY = 0;
    private static final int TYPE_LOW_POWER = 1;
    private static final int TYPE_OFFLINE = 2;
    /**
     * Read from the arguments in onCreateView; reload and qryPage send requests only for
     * TYPE_DISASSEMBLY and TYPE_LOW_POWER.
     */
    int type;
    /*================拆卸=============================*/
    View view;
    PullToRefreshListView refreshListView;
    /**
     * Inner list of refreshListView, used only for its first and last visible positions during
     * geocoding.
     */
    ListView listView;
    /**
     * 拆卸/低电量上报列表
     */
    private List<LowPowerGroupData> demolitionList = new ArrayList<>();
    /**
     * Holds the same demolitionList reference, so the list is changed in place and then
     * notifyDataSetChanged is called.
     */
    private DisassemblyAdapter adapter;
    private RadioButton aRadioButton, bRadioButton, cRadioButton;
    /*================自定义时间=============================*/
    private TextView start_time_ymd, start_time_ms, end_time_ymd, end_time_ms, confirm_txt, cj_tv;
    private RelativeLayout canecl_rl;
    /**
     * Pending custom bounds from the pickers, with seconds added (":00" for start, ":59" for end);
     * they become active only when applyCustomTime accepts them.
     */
    private String cStartTime, cEndTime;
    private Dialog dialog;
    /**
     * Active range sent as startTime and endTime on every summary and page request.
     */
    private String startTime, endTime;


    /**
     * Only type goes into the arguments bundle; onCreateView reads it back.
     */
    public static DisassemblyFragment newInstance(String id, int type) {
        DisassemblyFragment newFragment = new DisassemblyFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_disassembly, container, false);
        Bundle bundle = getArguments();
        // Without arguments, type keeps its default of 0, which is TYPE_DISASSEMBLY.
        if (bundle != null) {
            type = bundle.getInt("type");
        }


        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Uses the view inflated in onCreateView, builds the adapter before the first reload, selects
     * the yesterday preset and starts loading.
     */
    @Override
    public void initUI() {
                        /*获取控件*/
        refreshListView = (PullToRefreshListView) view.findViewById(R.id.disassemblyListView);
        // Only pulling from the end is enabled, which loads the next page; the pull-down handler
        // is empty.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Advances the page before the request; onError in qryPage steps it back, so the
                // next pull retries the same page.
                pageIndex++;
                qryPage(false);
            }
        });


        // The adapter must exist before reload, because reload calls notifyDataSetChanged straight
        // away.
        adapter = new DisassemblyAdapter(getActivity(), demolitionList);
        refreshListView.setAdapter(adapter);
        listView = refreshListView.getRefreshableView();
        TextView customTextView = (TextView) view.findViewById(R.id.customTextView);
        customTextView.setOnClickListener(onClickListener);

        cj_tv = (TextView) view.findViewById(R.id.cj_tv);
        aRadioButton = (RadioButton) view.findViewById(R.id.aRadioButton);
        bRadioButton = (RadioButton) view.findViewById(R.id.bRadioButton);
        cRadioButton = (RadioButton) view.findViewById(R.id.cRadioButton);

        aRadioButton.setChecked(true);
        aRadioButton.setOnClickListener(onClickListener);
        bRadioButton.setOnClickListener(onClickListener);
        cRadioButton.setOnClickListener(onClickListener);

        // getTime appends ":00" seconds to the string TimeProcess returns, giving the same form as
        // the custom-time bounds.
        startTime = getTime(TimeProcess.getYesterdayStartTime());
        endTime = getTime(TimeProcess.getYesterdayEndTime());
        reload();

    }

    @Override
    public void setListener() {
        // getLocusIndex calls mSearch, so this has to run before any list is shown.
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(listener);
        refreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops, the geocoding cursor restarts one row above the first
                // visible position, clamped at 0; for example, first visible 5 gives 4, and first
                // visible 0 gives 0.
                if (scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                    positionLocation=Math.max(0, listView.getFirstVisiblePosition() - 1);
                    getLocusIndex();

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }



    /**
     * Index in demolitionList of the next group to check for an address.
     */
    int positionLocation = 0;
    /**
     * Index of the group whose reverse-geocode request is in flight, or -1 when none is;
     * getLocusIndex starts no new request while this is 0 or more.
     */
    int searchPosition = -1;
    OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {

        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

            if (!isDestory) {
                // The row is taken and the marker is cleared before anything else, so the
                // getLocusIndex call at the end is allowed to send the next request.
                int row = searchPosition;
                searchPosition = -1;
                if (result != null) {
                    if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                        L.d(result.getAddress());
                        // reload may have cleared the list while the request was pending, so the
                        // row is checked against the current size before writing.
                        if (row < demolitionList.size()) {
                            // The address goes on the last record of the group's lowPowerDatas,
                            // the same record whose coordinates getLocusIndex sent.
                            Record data = demolitionList.get(row).getLowPowerDatas().get(demolitionList.get(row).getLowPowerDatas().size() - 1);
                            data.setAdress(result.getAddress());
                            adapter.notifyDataSetChanged();
                        }


                    }
                }
                // The cursor moves past this row only if a scroll has not moved it meanwhile. On
                // an error or a null result the row is still passed, so it is not retried in a
                // loop.
                if (positionLocation == row) {
                    positionLocation++;
                }
                getLocusIndex();
            }
        }
    };

    @Override
    public void initData() {

    }

    /*自定义时间*/
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves both the fragment's views and the dialog's views and dispatches
            // on the view id.
            switch (v.getId()) {
                case R.id.confirm_txt:
                    // The dialog is only dismissed and kept for reuse, so its fields and the
                    // cStartTime and cEndTime values keep earlier picks.
                    dialog.dismiss();
                    applyCustomTime();

                    break;
                case R.id.canecl_rl:
                    dialog.dismiss();
                    break;
                case R.id.customTextView:
                    // The dialog is built lazily on first use, then shown again on later clicks.
                    if (dialog != null) {
                        dialog.show();
                    } else {
                        showCustomDialog();
                    }
                    break;

                // Each preset sets the range, reloads, re-enables all three buttons and then
                // disables the chosen one, so it cannot be clicked again while it is active.
                case R.id.aRadioButton:
                    startTime = getTime(TimeProcess.getYesterdayStartTime());
                    endTime = getTime(TimeProcess.getYesterdayEndTime());
                    reload();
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
                    // The week preset runs from the week's start to the end of today.
                    startTime = getTime(TimeProcess.getWeekStartTime());
                    endTime = getTime(TimeProcess.getTodayEndTime());
                    reload();
                    rEnable();
                    cRadioButton.setEnabled(false);

                    break;
                // The date view and the time view of each bound open the same picker.
                case R.id.start_time_ymd:
                    showStartTime();

                    break;
                case R.id.end_time_ymd:
                    showEndTime();

                    break;
                case R.id.start_time_ms:
                    showStartTime();

                    break;
                case R.id.end_time_ms:
                    showEndTime();

                    break;
            }
        }
    };

    /**
     * Builds the custom-time dialog and stores its text views in fields, which the picker
     * callbacks and applyCustomTime later read and write.
     */
    private void showCustomDialog() {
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
        // Uses a translucent theme with no title bar, so dialog_time supplies its own layout and
        // backdrop.
        dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(cusView);
        dialog.setCancelable(true);
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }

    //获取拆卸/低电量 列表
    private void reload() {
        // Resets to the first page and empties the shown list before the request, so stale rows
        // from the old range disappear at once.
        pageIndex = 1;
        demolitionList.clear();
        adapter.notifyDataSetChanged();
        if (type == TYPE_DISASSEMBLY) {

            // The summary is fetched first, and the first page is requested only from its success
            // path, so a failed summary leaves the list empty.
            RequestParams params = new RequestParams("https://api.example:8081/app/qryDemolitionReportSummary?");
            params.addHeader("Content-Type", "application/json; charset=utf-8");
            params.addParameter("loginToken", Constant.LOGIN_TOKEN);
            params.addParameter("startTime", startTime);
            params.addParameter("endTime", endTime);
            params.setAsJsonContent(true);
            params.getBodyContent();
            L.d("https://api.example:8081/app/qryDemolitionReportSummary?startTime=" + startTime + "&endTime=" + endTime);

            x.http().get(params, new Callback.CommonCallback<TypeResponse<QryDemolitionReportSummary>>() {
                @Override
                public void onSuccess(TypeResponse<QryDemolitionReportSummary> response) {

                    try {
                        // The data is read only when Consts.showHttpToast accepts the response's
                        // error code.
                        if (Consts.showHttpToast(getActivity(), response.getErrCode())) {
                            QryDemolitionReportSummary data = response.getResult();
                            // The rate is multiplied by 100 before getD1 formats it, and "%" is
                            // appended after String.format; for example, 0.125 becomes 12.5.
                            cj_tv.setText(String.format(getString(R.string.disassembly_number),
                                    "" + data.getDemolitionTermCount(),
                                    "" + formatUtils.getD1(data.getDemolitionRate() * 100)) + "%");
                            qryPage(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }


                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Consts.showNetErrorMsg(getActivity(), ex);
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        } else if (type == TYPE_LOW_POWER) {
            RequestParams params = new RequestParams("https://api.example:8081/app/qryLowPowerReportSummary?");
            params.addHeader("Content-Type", "application/json; charset=utf-8");
            params.addParameter("loginToken", Constant.LOGIN_TOKEN);
            params.addParameter("startTime", startTime);
            params.addParameter("endTime", endTime);
            params.setAsJsonContent(true);
            L.d("https://api.example:8081/app/qryLowPowerReportSummary?startTime=" + startTime + "&endTime=" + endTime);
            x.http().get(params, new Callback.CommonCallback<TypeResponse<LowPowerReportSummary>>() {

                @Override
                public void onSuccess(TypeResponse<LowPowerReportSummary> response) {
                    if (Consts.showHttpToast(getActivity(), response.getErrCode())) {
                        LowPowerReportSummary summary = response.getResult();
                        // For this type the header shows only the count of low-battery terminals.
                        cj_tv.setText(String.format(getString(R.string.low_power_number),
                                summary.getLowPowerTermCount()));
                        qryPage(true);
                    }
                }


                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }

    }

    private void qryPage(boolean isRefresh) {
        // Reset for each request so that showList sees only this page's record count.
        count = 0;
        L.d("type = " + type);
        if (type == TYPE_DISASSEMBLY) {
            RequestParams params = new RequestParams("https://api.example:8081/app/qryDemolitionReportPage?");
            params.addHeader("Content-Type", "application/json; charset=utf-8");
            params.addParameter("loginToken", Constant.LOGIN_TOKEN);
            params.addParameter("startTime", startTime);
            params.addParameter("endTime", endTime);
            params.addParameter("pageSize", pageSize);
            params.addParameter("pageIndex", pageIndex);
            params.setAsJsonContent(true);
            params.getBodyContent();
            x.http().get(params, new Callback.CommonCallback<TypeResponse<DemolitionList>>() {

                @Override
                public void onSuccess(TypeResponse<DemolitionList> response) {
                    try {
                        if (Consts.showHttpToast(getActivity(), response.getErrCode())) {
                            DemolitionList page = response.getResult();

                            List<DemoLition> tempDemolitionLists = page.getDemolitionList();
                            if (tempDemolitionLists != null) {
                                //判断有无数据 有数据-》遍历计数
                                for (DemoLition item : tempDemolitionLists) {
                                    // Counts records summed across all returned groups, not the
                                    // number of groups; this sum is what showList compares with
                                    // pageSize.
                                    count = count + item.getRecordList().size();
                                }
                                // Passes the page to CountUtils together with the shared
                                // demolitionList, which the adapter redraws in showList.
                                CountUtils.getDisassemblyGroupData(demolitionList, tempDemolitionLists);

                            }
                            showList();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Undoes the pull-up increment so the failed page is requested again next
                    // time; the floor of 1 keeps the first page.
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                    Consts.showNetErrorMsg(getActivity(), ex);
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // Runs after success and failure alike, so the loading indicator always stops.
                    refreshListView.onRefreshComplete();

                }
            });
        } else if (type == TYPE_LOW_POWER) {
            RequestParams params = new RequestParams("https://api.example:8081/app/qryLowPowerReportPage?");
            params.addHeader("Content-Type", "application/json; charset=utf-8");
            params.addParameter("loginToken", Constant.LOGIN_TOKEN);
            params.addParameter("startTime", startTime);
            params.addParameter("endTime", endTime);
            params.addParameter("pageSize", pageSize);
            params.addParameter("pageIndex", pageIndex);
            params.setAsJsonContent(true);
            x.http().get(params, new Callback.CommonCallback<TypeResponse<LowPowerRecordList>>() {
                @Override
                public void onSuccess(TypeResponse<LowPowerRecordList> response) {

                    if (Consts.showHttpToast(getActivity(), response.getErrCode())) {
                        // Record count of this page, later compared with pageSize.
                        count = response.getResult().getRecordList().size();
                        CountUtils.getLowPowerGroupData(demolitionList, response.getResult().getRecordList());
                        showList();
                    }

                }


                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                    Consts.showNetErrorMsg(getActivity(), ex);
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    refreshListView.onRefreshComplete();
                }
            });
        }

    }

    /**
     * Adds a seconds field; for example, a value ending "08:30" becomes "08:30:00".
     */
    private String getTime(String time) {
        return time + ":00";
    }

    /*设置RadioButton*/
    private void rEnable() {
        aRadioButton.setEnabled(true);
        bRadioButton.setEnabled(true);
        cRadioButton.setEnabled(true);
    }

    /**
     * Walks forward from positionLocation while the cursor is inside the list and not past the
     * last visible row. Groups whose last record already has an address are skipped by recursion,
     * and a request is sent for the first one without. Example: rows 0 to 3 visible, and 0 and 1
     * already have addresses: the cursor goes 0, 1, 2, then a request is sent for 2 with
     * searchPosition 2. The reply fills row 2, moves the cursor to 3 and calls this method again.
     */
    private void getLocusIndex() {
        // while a request is pending, its reply goes on from positionLocation
        if (searchPosition < 0 && positionLocation < demolitionList.size() && positionLocation <= listView.getLastVisiblePosition()) {
            Record data = demolitionList.get(positionLocation).getLowPowerDatas().get(demolitionList.get(positionLocation).getLowPowerDatas().size() - 1);
            // Coordinates are converted by Consts.getConverter before they are sent to the
            // geocoder.
            LatLng latLng = Consts.getConverter(new LatLng(data.getLat(), data.getLon()));
            if (!TextUtils.isEmpty(data.getAdress())) {
                positionLocation++;
                getLocusIndex();
            } else {
                searchPosition = positionLocation;
                mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                        .location(latLng));
            }

        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set after super.onDestroy so that later geocoder callbacks return early.
        isDestory = true;
    }

    /*自定义时间*/
    private void showStartTime() {
        // Expects a picked value with the date in characters 0 to 10 and the hour and minute in 11
        // to 16; a shorter string throws, the exception is only printed, and the fields already
        // set stay set.
        PopTime popTime = new PopTime();
        popTime.showTime(getActivity(), start_time_ymd);
        popTime.setOnSubmitClickListener(new PopTime.OnSubmitClickListener() {
            @Override
            public void select(String time) {
                try {
                    System.out.println("-------------------" + time + " , " + time.length());
                    cStartTime = time + ":00";
                    start_time_ymd.setText(time.subSequence(0, 10));
                    start_time_ms.setText(time.subSequence(11, 16));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showEndTime() {
        PopTime popTime = new PopTime();
        popTime.showTime(getActivity(), start_time_ymd);
        popTime.setOnSubmitClickListener(new PopTime.OnSubmitClickListener() {
            @Override
            public void select(String time) {
                try {
                    // ":59" extends the end bound to the last second of the chosen minute.
                    cEndTime = time + ":59";
                    end_time_ymd.setText(time.subSequence(0, 10));
                    end_time_ms.setText(time.subSequence(11, 16));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 自定义时间
    private void applyCustomTime() {
        // Only the two date text views are checked for emptiness before cStartTime and cEndTime
        // are compared.
        if (TextUtils.isEmpty(start_time_ymd.getText().toString().trim()) ||
                TextUtils.isEmpty(end_time_ymd.getText().toString().trim())) {
            ToastTool.showMessage(getActivity(), R.string.time_null);

        } else {
            // A start later than the end shows a message and leaves the active range and the list
            // unchanged.
            if (TimeProcess.isBigerTime(cStartTime, cEndTime)) {
                ToastTool.showMessage(getActivity(), R.string.start_time_must_small_end_time);
            } else {
                startTime = cStartTime;
                endTime = cEndTime;
                reload();
            }
        }
    }

    //展示列表 和 控制刷新控件
    private void showList() {
        // Stops the pull indicator that the page request started.
        refreshListView.onRefreshComplete();

        adapter.notifyDataSetChanged();
        L.d("count = " + count);
        // A page with fewer than pageSize records is taken as the last one and disables pulling;
        // for example, 37 records disables it, while 50 keeps loading-more enabled.
        if (count < pageSize) {
            refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        } else {
            refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        }

        // After 300 ms on a Handler bound to the calling thread's looper, the visible positions
        // are read again and geocoding restarts from one row above the first visible row.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                positionLocation=Math.max(0, listView.getFirstVisiblePosition() - 1);
                getLocusIndex();
            }
        }, 300);
    }
}
