/*
 * Shows a paged list of targets reported offline since a chosen time point, with a summary line of
 * offline count and online rate, and fills in each visible row's address by reverse geocoding one
 * row at a time. initUI sets the default time point and calls reload, which clears the list,
 * fetches the summary and, only on success, loads page one via qryPage; pulling up past the end
 * loads the next page. After each page, and whenever scrolling stops, getLocusIndex scans the
 * visible rows for a missing address and sends one geocode request, whose listener stores the
 * result and resumes the scan. The scan shares positionLocation, searchPosition and offlineDatas
 * with the request callbacks. setListener reads listView, which initUI assigns, so initUI must run
 * first.
 */
package com.alvenix.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.alvenix.activity.ShareShowActivity;
import com.alvenix.adapter.offlineAdapter;
import com.alvenix.app.BaseFragment;
import com.alvenix.app.Constant;
import com.alvenix.app.Consts;
import com.alvenix.bdmap.CountUtils;
import com.alvenix.dto.OfflineData;
import com.alvenix.dto.OfflineList;
import com.alvenix.dto.OfflineReportSummary;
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

public class OfflineFragment extends BaseFragment {
    PullToRefreshListView refreshListView;

    private RadioButton aRadioButton, bRadioButton, cRadioButton;
    private offlineAdapter adapter;
    /**
     * Backing list handed to the adapter; it is only cleared or appended in place, never replaced,
     * so notifyDataSetChanged sees every change.
     */
    private List<OfflineData> offlineDatas = new ArrayList<>();
    private Dialog dialog;
    View view;
    /**
     * Time point sent as timePoint by both the summary and page requests; every assignment either
     * comes through getTime or the dialog's picker, which both append ":00".
     */
    private String startTime;
    private TextView start_time_ymd, start_time_ms;
    private TextView confirm_txt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_offline, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void initUI() {
        refreshListView = (PullToRefreshListView) view.findViewById(R.id.disassemblyListView);
        // Only pull-up is active, and its handler loads the next page; the pull-down handler is
        // empty.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The index is advanced before the request; onError steps it back so a later pull
                // retries the same page.
                pageIndex++;
                qryPage(false);
            }
        });
        adapter = new offlineAdapter(getActivity(), offlineDatas);
        refreshListView.setAdapter(adapter);
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is shifted down by one to index offlineDatas, the same
                // offset the scroll handler applies to the first visible position.
                OfflineData offlineData = offlineDatas.get(position - 1);
                if (offlineData.getTarget() == null) {
                    ToastTool.showMessage(getActivity(), R.string.can_not_find_target);
                } else {
                    Intent intent = new Intent(getActivity(), ShareShowActivity.class);
                    intent.putExtra("trkId", offlineData.getLastTrk());
                    intent.putExtra("myTarget", offlineData.getTarget().getTargetId());
                    // The first ten characters of the formatted last-online time are passed as the
                    // track date.
                    intent.putExtra("trkDate", TimeProcess.toTime(offlineData.getLastOnlineTime()).subSequence(0, 10));
                    startActivity(intent);
                }
            }
        });

        listView=  refreshListView.getRefreshableView();
        TextView customTextView = (TextView) view.findViewById(R.id.customTextView);
        customTextView.setOnClickListener(onClickListener);
        cj_tv = (TextView) view.findViewById(R.id.cj_tv);
        aRadioButton = (RadioButton) view.findViewById(R.id.aRadioButton);
        bRadioButton = (RadioButton) view.findViewById(R.id.bRadioButton);

        cRadioButton = (RadioButton) view.findViewById(R.id.cRadioButton);

        // Starts checked to match the default time point set below from yesterday's start time.
        aRadioButton.setChecked(true);
        aRadioButton.setOnClickListener(onClickListener);
        bRadioButton.setOnClickListener(onClickListener);
        cRadioButton.setOnClickListener(onClickListener);

        startTime = getTime(TimeProcess.getYesterdayStartTime());
        reload();

    }

    @Override
    public void setListener() {
        // The geocoder must exist before getLocusIndex runs, because that method calls
        // mSearch.reverseGeoCode directly.
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(listener);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // When scrolling stops, the address scan restarts at the first visible data
                    // row; Math.max clamps it, so a first visible position of 0 gives -1 and then
                    // 0.
                    positionLocation = Math.max(0, listView.getFirstVisiblePosition() - 1);
                    getLocusIndex();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

    }

    @Override
    public void initData() {

    }

    /**
     * Page size also decides the last page: a page shorter than this disables further loading.
     */
    int pageSize = 10;
    int pageIndex = 1;
    FormatUtils formatUtils = new FormatUtils();

    /**
     * Starts a fresh query for the current startTime: resets to page one and empties the list
     * before any network reply arrives.
     */
    private void reload() {
        pageIndex = 1;
        offlineDatas.clear();
        // Notifying here removes the old rows at once, instead of leaving them shown while the
        // summary request is pending.
        adapter.notifyDataSetChanged();
        RequestParams params = new RequestParams("https://momoapp.example:8081/app/qryOfflineReportSummary?");
        params.addHeader("Content-Type", "application/json; charset=utf-8");
        params.addParameter("loginToken", Constant.LOGIN_TOKEN);
        params.addParameter("timePoint", startTime);
        params.setAsJsonContent(true);
        L.d("https://momoapp.example:8081/app/qryOfflineReportSummary?timePoint=" + startTime);
        x.http().get(params, new Callback.CommonCallback<TypeResponse<OfflineReportSummary>>() {
            @Override
            public void onSuccess(TypeResponse<OfflineReportSummary> response) {
                // Everything below runs only when Consts.showHttpToast returns true for the
                // reply's error code.
                if (Consts.showHttpToast(getActivity(), response.getErrCode())) {

                    OfflineReportSummary summary = response.getResult();
                    // The rate is scaled by 100 before formatting, so 0.853 becomes 85.3 passed to
                    // getD1, and the percent sign is appended after the format string is filled.
                    cj_tv.setText(String.format(getString(R.string.offline_number), "" + summary.getOfflineTargetCount(), "" + formatUtils.getD1(100 * summary.getOnlineRate()))+"%");
                    // Page one is requested only after the summary succeeds; if the summary fails
                    // the list stays empty.
                    qryPage(true);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Consts.showNetErrorMsg(getActivity(), throwable);
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 离线明细
     */
    private void qryPage(final boolean isRefresh) {
        // Both the time point and the paging values travel as request parameters along with the
        // login token.
        RequestParams params = new RequestParams("https://momoapp.example:8081/app/qryOfflineReportPage?");
        params.addHeader("Content-Type", "application/json; charset=utf-8");
        params.addParameter("loginToken", Constant.LOGIN_TOKEN);
        params.addParameter("timePoint", startTime);
        params.addParameter("pageSize", pageSize);
        params.addParameter("pageIndex", pageIndex);
        params.setAsJsonContent(true);
        x.http().get(params, new Callback.CommonCallback<TypeResponse<OfflineList>>() {
            @Override
            public void onSuccess(TypeResponse<OfflineList> response) {
                if (Consts.showHttpToast(getActivity(), response.getErrCode())) {

                    // The raw record list is regrouped by CountUtils and the resulting rows are
                    // appended after those already loaded.
                    List<OfflineData> tempOfflineDatas = CountUtils.getOfflineGroupData(response.getResult().getRecordList());

                    offlineDatas.addAll(tempOfflineDatas);
                    adapter.notifyDataSetChanged();
                    // A short page means no more data: with pageSize 10, a page of 7 rows disables
                    // pulling, while a full page of 10 keeps it enabled.
                    if (tempOfflineDatas.size() < pageSize) {
                        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                    } else {
                        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                    }
                    // The scan is delayed by 300 ms because getLocusIndex reads the list's first
                    // and last visible positions, which include the new rows only after layout.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            positionLocation = Math.max(0, listView.getFirstVisiblePosition() - 1);
                            getLocusIndex();
                        }
                    }, 300);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Undoes the increment from the pull handler, never dropping below page one.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                Consts.showNetErrorMsg(getActivity(), throwable);
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Runs after success or failure, so the pull indicator is always released.
                refreshListView.onRefreshComplete();
            }
        });

    }


    /**
     * One listener serves both the screen's preset buttons and the custom dialog's views,
     * dispatching on view id.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.aRadioButton:
                    startTime = getTime(TimeProcess.getYesterdayStartTime());
                    reload();
                    // All three presets are re-enabled and then the chosen one disabled, so
                    // tapping the active preset again cannot fire another reload.
                    rEnable();
                    aRadioButton.setEnabled(false);
                    break;
                case R.id.bRadioButton:
                    startTime = getTime(TimeProcess.getThreeDay());
                    reload();
                    rEnable();
                    bRadioButton.setEnabled(false);
                    break;
                case R.id.cRadioButton:
                    startTime = getTime(TimeProcess.getWeekStartTime());
                    reload();
                    rEnable();
                    cRadioButton.setEnabled(false);
                    break;
                case R.id.customTextView:
                    // The dialog is built once and reused; reopening keeps the previously picked
                    // time in cStartTime and in its text views.
                    if (dialog != null) {
                        dialog.show();
                    } else {
                        showCustomDialog();
                    }
                    break;
                case R.id.start_time_ymd:
                    showStartTime();
                    break;
                case R.id.start_time_ms:
                    showStartTime();
                    break;
                case R.id.confirm_txt:
                    // The dialog closes before validation; an empty or future time only shows a
                    // message and leaves startTime and the list unchanged.
                    dialog.dismiss();
                    if (TextUtils.isEmpty(cStartTime)) {
                        ToastTool.showMessage(getActivity(), R.string.start_time_no_null);
                    } else if (TimeProcess.isBigerNowTime(cStartTime)) {
                        ToastTool.showMessage(getActivity(), R.string.time_no_biger_now_time);
                    } else {
                        startTime = cStartTime;
                        reload();
                    }
                    break;
            }
        }
    };

    /**
     * Appends a seconds field to the time string returned by TimeProcess.
     */
    private String getTime(String time) {
        return time + ":00";
    }

    private void rEnable() {
        aRadioButton.setEnabled(true);
        bRadioButton.setEnabled(true);
        cRadioButton.setEnabled(true);
    }

    /**
     * positionLocation is the next row the address scan will check; searchPosition is the row
     * whose geocode reply is pending, or -1 when none is.
     */
    ListView listView;
    int positionLocation = 0;
    int searchPosition = -1;

    /**
     * Recursively skips rows that already have an address and stops at the end of the data or past
     * the last visible position, so only visible rows are geocoded.
     */
    private void getLocusIndex() {
        // while a request is pending, its reply goes on from positionLocation
        if (searchPosition < 0 && positionLocation < offlineDatas.size() && positionLocation <= listView.getLastVisiblePosition()) {

            if (!TextUtils.isEmpty(offlineDatas.get(positionLocation).getAdress())) {
                positionLocation++;
                getLocusIndex();
            } else {
                System.out.println("查找位置");
                searchPosition = positionLocation;
                // The row's last coordinates are passed through Consts.getConverter before being
                // sent to the geocoder.
                mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                        .location(Consts.getConverter(new LatLng(offlineDatas.get(positionLocation).getLastLat(), offlineDatas.get(positionLocation).getLastLon()))));
            }
        }
    }

    boolean isDestory = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestory = true;
    }

    OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
            // After onDestroy replies are ignored, which also ends the scan chain.
            if (!isDestory) {
                int row = searchPosition;
                // Cleared first so the getLocusIndex call at the end may issue the next request.
                searchPosition = -1;
                if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {

                } else {
                    L.d(reverseGeoCodeResult.getAddress());
                    // The bound check guards against a reload that emptied the list while the
                    // request was pending; with an empty list, row 3 is skipped.
                    if (row < offlineDatas.size()) {
                        offlineDatas.get(row).setAdress(reverseGeoCodeResult.getAddress());
                        adapter.notifyDataSetChanged();
                    }
                }
                // Advances only if the scan has not been moved by a scroll meanwhile; a failed
                // lookup advances too, so that row is not retried in this pass.
                if (positionLocation == row) {
                    positionLocation++;
                }
                getLocusIndex();
            }
        }
    };
    GeoCoder mSearch;
    int count = 0;

    private TextView cj_tv;
    private String cStartTime;

    /**
     * Opens the picker; the chosen value is stored with ":00" appended, and its characters 0–10
     * and 11–16 are shown as the date and time parts.
     */
    private void showStartTime() {
        PopTime popTime = new PopTime();
        popTime.showTime(getActivity(), start_time_ymd);
        popTime.setOnSubmitClickListener(new PopTime.OnSubmitClickListener() {
            @Override
            public void select(String time) {
                cStartTime = time + ":00";
                start_time_ymd.setText(time.subSequence(0, 10));
                start_time_ms.setText(time.subSequence(11, 16));
            }
        });
    }

    /**
     * 自定义时间选择对话框
     */
    private void showCustomDialog() {
        // Cleared so confirming without picking a time triggers the empty-time message.
        cStartTime = "";
        final View cusView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_one_time, null);
        start_time_ymd = (TextView) cusView.findViewById(R.id.start_time_ymd);
        start_time_ms = (TextView) cusView.findViewById(R.id.start_time_ms);
        confirm_txt = (TextView) cusView.findViewById(R.id.confirm_txt);
        RelativeLayout canecl_rl = (RelativeLayout) cusView.findViewById(R.id.canecl_rl);

        canecl_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        start_time_ymd.setOnClickListener(onClickListener);
        start_time_ms.setOnClickListener(onClickListener);
        confirm_txt.setOnClickListener(onClickListener);

        // Uses a translucent, title-less theme so the inflated layout supplies the whole dialog
        // look.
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

}
