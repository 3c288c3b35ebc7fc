/*
 * Shows message records in a ListView, lets the user open or delete each one, and fills in street
 * addresses for location messages by reverse geocoding. The adapter and this fragment share the
 * infoMationDatas list, so every change to it is followed by notifyDataSetChanged. Address lookup
 * walks the list one row at a time from positionLocation and sends at most one GeoCoder request
 * while searchPosition is non-negative. Each reply stores the address in memory and in the local
 * database, then calls getLocusIndex again for the next row. Opening a message also marks it read
 * locally and on the server.
 */
package com.alvenix.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.eeye.momo.R;
import com.alvenix.activity.InformationOtherInformationActivity;
import com.alvenix.activity.ShareShowActivity;
import com.alvenix.activity.TrackActivity;
import com.alvenix.adapter.SmsAdapter;
import com.alvenix.app.Constant;
import com.alvenix.app.Consts;
import com.alvenix.db.DbHelper;
import com.alvenix.dto.InfoMationData;
import com.alvenix.dto.QryInfoMationResult;
import com.alvenix.dto.Target;
import com.alvenix.dto.TypeResponse;
import com.alvenix.utils.L;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * A simple {@link Fragment} subclass.
 */
public class SmsFragment extends Fragment {
    View view;

    ListView targetListView;
    /**
     * Backing list handed to SmsAdapter in initUI. onRefresh, deleteMessage and the geocoder reply
     * all change it in place rather than replacing it, so the adapter keeps seeing the same list.
     */
    List<InfoMationData> infoMationDatas = new ArrayList<InfoMationData>();
    SmsAdapter smsAdapter;
    /**
     * Set in onDestroy; geocoder replies that arrive afterwards are dropped by the listener.
     */
    boolean isDestory = false;
    ProgressDialog pd;
    /**
     * Row chosen for deletion. The slide listener writes it before deleteMessage runs, and it is
     * read again when the server reply arrives.
     */
    private int position;
    GeoCoder mSearch;
    
    /**
     * Stores the list under the key passed as data, while onCreateView reads it back from the key
     * "data".
     */
    public static SmsFragment newInstance(String data, List<InfoMationData> datas) {
        SmsFragment fragment = new SmsFragment();
        Bundle args = new Bundle();
        args.putSerializable(data, (ArrayList) datas);
        fragment.setArguments(args);
        return fragment;
    }

    public SmsFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_abnormal_target, container, false);
        Bundle args = getArguments();
        if (args != null) {
            // The elements are copied into infoMationDatas, so later changes to the fragment's
            // list leave the Bundle's list as it was.
            ArrayList<InfoMationData> list = (ArrayList<InfoMationData>) args.getSerializable("data");
            infoMationDatas.addAll(list);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        initUI();
    }

    /**
     * Replaces the whole list with datas on the UI thread, so callers may be on any thread. If the
     * adapter does not exist yet, the data is still stored and shows once initUI builds the
     * adapter over the same list. When the fragment is detached, getActivity() returns null and
     * the resulting exception is caught and printed.
     */
    public void onRefresh(final List<InfoMationData> datas) {

        try{
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    infoMationDatas.clear();
                    infoMationDatas.addAll(datas);
                    L.d("infoMationDatas = "+infoMationDatas.size());
                    if (smsAdapter != null) {
                        L.d("刷新消息");
                        smsAdapter.notifyDataSetChanged();
                    } else {
                        L.d("smsAdapter 为 空");
                    }
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Slide actions from the adapter: show opens the message, and delete remembers the row in
     * position and asks the server to delete it.
     */
    SmsAdapter.OnSlidingListener onSlidingListener = new SmsAdapter.OnSlidingListener() {
        @Override
        public void show(int position) {
            showInfo(position);
        }

        @Override
        public void delete(int position) {
            SmsFragment.this.position = position;
            deleteMessage();
        }
    };

    /**
     * Deletes the message at position on the server, then locally. The request body is JSON with
     * loginToken and a one-element msgIdList. The progress dialog is dismissed in onFinished,
     * which runs after either success or error.
     */
    private void deleteMessage() {
        pd = ProgressDialog.show(getActivity(), getString(R.string.note), getString(R.string.delete_msg), true, true);
        RequestParams params = new RequestParams("https://app.example:8081/app/delMessages");
        params.setConnectTimeout(5000);
        params.addHeader("Content-Type", "application/json; charset=utf-8");
        params.addParameter("loginToken", Constant.LOGIN_TOKEN);
        List<String> msgIdList = new ArrayList<>();
        msgIdList.add(infoMationDatas.get(position).getMsgId());
        params.addParameter("msgIdList", msgIdList);
        params.setAsJsonContent(true);
        x.http().post(params, new Callback.CommonCallback<TypeResponse<QryInfoMationResult>>() {
            @Override
            public void onCancelled(CancelledException arg0)
            {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback)
            {
                Consts.showNetErrorMsg(getActivity(), ex);
            }

            @Override
            public void onFinished()
            {
                if (pd != null) {
                    pd.dismiss();
                }
            }

            @Override
            public void onSuccess(TypeResponse<QryInfoMationResult> response)
            {
                int code = response.getErrCode();
                boolean isSuccess = Consts.showHttpToast(getActivity(), code);
                // Only when the code passes showHttpToast is the row removed. The database delete
                // runs on a background task, and the list removal is posted back to the UI thread
                // because an adapter's list must change only there.
                if (isSuccess) {
                    Toast.makeText(x.app(), x.app().getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                    x.task().run(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A DbException also skips the list removal, so the row stays on
                                // screen when the local delete fails.
                                DbHelper.getInstance().delete(InfoMationData.class, WhereBuilder.b("msgId", "=", infoMationDatas.get(position).getMsgId()));

                                x.task().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        infoMationDatas.remove(position);
                                        smsAdapter.notifyDataSetChanged();
                                    }
                                });
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    Toast.makeText(x.app(), x.app().getString(R.string.delete_failed), Toast.LENGTH_SHORT).show();
                }
            }

            
        });
    }

    /**
     * Builds the adapter over infoMationDatas, hooks up the scroll and geocoder listeners, and
     * starts the first address lookup. That first lookup waits 300 ms because
     * getLastVisiblePosition returns -1 before the list lays out its rows, and getLocusIndex would
     * then stop at once.
     */
    private void initUI() {
        targetListView = (ListView) view.findViewById(R.id.targetListView);

        smsAdapter = new SmsAdapter(getActivity(), infoMationDatas,onSlidingListener);
        targetListView.setAdapter(smsAdapter);
        targetListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {// 当不滚动时
                    // When scrolling stops, the lookup cursor jumps to the first visible row, so
                    // addresses are fetched for what is on screen and not for rows already
                    // scrolled past.
                    positionLocation = targetListView.getFirstVisiblePosition();
                    getLocusIndex();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(listener);

        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                getLocusIndex();
            }
        }, 300);
    }

    /**
     * Row from which getLocusIndex next looks for a location message that needs an address.
     */
    int positionLocation = 0;
    /**
     * Row whose reverse geocode request is in flight, or -1 when none is; getLocusIndex sends
     * nothing while it is set.
     */
    int searchPosition = -1;

    OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            // The reply's row is taken from searchPosition, and searchPosition is cleared first so
            // the getLocusIndex call at the end can send a new request. The bound check covers a
            // list that shrank, by refresh or delete, while the request was pending.
            if (!isDestory) {
                int row = searchPosition;
                searchPosition = -1;
                if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                    if (row >= infoMationDatas.size()) {
                        return;
                    }
                    infoMationDatas.get(row).setAdress(result.getAddress());
                    smsAdapter.notifyDataSetChanged();
                    //更新到本地
                    try {
                        JSONObject jsonObject = new JSONObject();
                        // The address and fenceName are written together as JSON into the
                        // expandContent column for this msgId, replacing the value that column
                        // held.
                        jsonObject.put("adress", result.getAddress());
                        jsonObject.put("fenceName", infoMationDatas.get(row).getFenceName());
                        KeyValue[] values = new KeyValue[]{new KeyValue("expandContent", jsonObject.toString())};
                        DbHelper.getInstance().update(InfoMationData.class, WhereBuilder.b("msgId", "=", infoMationDatas.get(row).getMsgId()), values);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // If the user scrolled during the request, positionLocation already points
                // elsewhere and is left alone. Otherwise it moves past the row just handled, also
                // when the lookup failed, so a failing row is not requested again in a loop.
                if (positionLocation == row) {
                    positionLocation++;
                }
                getLocusIndex();

            }
        }

        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {

        }
    };

    /**
     * Finds the next row at or after positionLocation that needs an address and sends one reverse
     * geocode request for it. A row is skipped, by moving the cursor and recursing, when it has no
     * type, a type other than normalUp or share, or an address already, so one call may step
     * through many rows. It stops without a request at the end of the list or at the first row
     * below the visible area, and resumes on the next scroll stop or reply.
     */
    private void getLocusIndex() {
        // while a request is pending, its reply goes on from positionLocation
        if (searchPosition >= 0 || positionLocation >= infoMationDatas.size()) {
            return;
        }

        //如果这个点在屏幕上可以看到
        if (positionLocation > targetListView.getLastVisiblePosition()) {
            return;
        }

        InfoMationData data = infoMationDatas.get(positionLocation);
        if (data == null || TextUtils.isEmpty(data.getType())) {
            positionLocation++;
            getLocusIndex();
            return;
        }

        if (!data.getType().equals("normalUp") && !data.getType().equals("share")) {
            positionLocation++;
            getLocusIndex();
            return;
        }

        if (!TextUtils.isEmpty(data.getAdress())) {
            positionLocation++;
            getLocusIndex();
            return;
        }

        // The value after coord= runs up to the next ; or &. For content coord=116.4,39.9;x=1 the
        // group is coord=116.4,39.9, substring(6) drops the six characters of coord=, and the
        // split gives 116.4 and 39.9.
        Pattern pCoord = Pattern.compile("coord=([^;\\&]*)");
        Matcher matcherCoord = pCoord.matcher(data.getContent());
        if (matcherCoord.find()) {
            String coord = matcherCoord.group();
            String[] coords = coord.substring(6, coord.length()).split(",");
            if (coords.length == 2) {
                searchPosition = positionLocation;
                // The first number is taken as longitude and the second as latitude, so LatLng
                // receives (39.9, 116.4) before passing through Consts.getConverter.
                // searchPosition is set before the call, so the request counts as pending.
                mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(Consts.getConverter(new LatLng(Double.valueOf(coords[1]), Double.valueOf(coords[0])))));
            } else {
                // A coord value that does not split into exactly two parts is skipped like a row
                // with no coordinates.
                positionLocation++;
                getLocusIndex();
            }
        } else {
            positionLocation++;
            getLocusIndex();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Geocoder replies that arrive after this are ignored by the listener.
        isDestory = true;

    }

    /**
     * 根据不同类型跳转到不同的页面
     *
     * @param position
     */
    private void showInfo(int position) {
        // sys messages open InformationOtherInformationActivity with the whole record. Every other
        // type needs trk, target and trkDate in the content; if any one is missing, no page opens,
        // but the message is still marked read below.
        InfoMationData infoMationData = infoMationDatas.get(position);

        if ("sys".equals(infoMationData.getType())) {
            Intent intent = new Intent(getActivity(), InformationOtherInformationActivity.class);
            intent.putExtra("infoMationData", infoMationData);
            startActivity(intent);
        } else {
            L.d(infoMationData.getType());
            Pattern trkPattern = Pattern.compile("trk=([^;\\&]*)");
            Pattern targetPattern = Pattern.compile("target=([^;\\&]*)");
            Pattern trkDatePattern = Pattern.compile("trkDate=([^;\\&]*)");

            Matcher trkMatcher = trkPattern.matcher(infoMationData.getContent());
            Matcher targetMatcher = targetPattern.matcher(infoMationData.getContent());
            Matcher trkDateMatcher = trkDatePattern.matcher(infoMationData.getContent());
            if (trkMatcher.find() && targetMatcher.find() && trkDateMatcher.find()) {
                String trkId = trkMatcher.group();
                // Each prefix is cut by its length: 4 for trk=, 7 for target=, 8 for trkDate=. For
                // example, trk=55 becomes 55.
                trkId = trkId.substring(4, trkId.length());
                String targetId = targetMatcher.group();
                targetId = targetId.substring(7, targetId.length());
                String trkDate = trkDateMatcher.group();
                trkDate = trkDate.substring(8, trkDate.length());
                if ("traceUp".equals(infoMationData.getType())) {
                    // TrackActivity receives a Target with only its targetId set.
                    Target target = new Target();
                    target.setTargetId(targetId);
                    Intent intent = new Intent(getActivity(), TrackActivity.class);
                    intent.putExtra("target", target);
                    startActivity(intent);
                } else if ("leaveRgn".equals(infoMationData.getType()) || "enterRgn".equals(infoMationData.getType())) {
                    Pattern pRgn = Pattern.compile("rgn=([^;\\&]*)");
                    Matcher matcherRgn = pRgn.matcher(infoMationData.getContent());
                    // Region messages also need rgn=; without it nothing is opened.
                    if (matcherRgn.find()) {
                        String rgn = matcherRgn.group();
                        rgn = rgn.substring(4, rgn.length());
                        Intent intent = new Intent(getActivity(), ShareShowActivity.class);
                        intent.putExtra("trkId", trkId);
                        intent.putExtra("myTarget", targetId);
                        intent.putExtra("trkDate", trkDate);
                        intent.putExtra("rgn", rgn);
                        startActivity(intent);
                    }
                } else {
                    // All remaining types, normalUp among them, open ShareShowActivity with
                    // isShowAll true, except share, which sets it false.
                    boolean isShowAll = true;
                    if ("share".equals(infoMationData.getType())) {
                        isShowAll = false;
                    }
                    Intent intent = new Intent(getActivity(), ShareShowActivity.class);
                    intent.putExtra("trkId", trkId);
                    intent.putExtra("myTarget", targetId);
                    intent.putExtra("trkDate", trkDate);
                    intent.putExtra("isShowAll", isShowAll);
                    startActivity(intent);
                }
            }
        }

        //不管怎么操作过这条消息，是否阅读过要设置下
        if (!infoMationData.isReaded()) {
            infoMationData.setReaded(true);
            
            try {
                DbHelper.getInstance().update(InfoMationData.class, WhereBuilder.b("msgId", "=", infoMationData.getMsgId()),
                        new KeyValue("readed", true));
            } catch (DbException e) {
                e.printStackTrace();
            }
            smsAdapter.notifyDataSetChanged();
            RequestParams params = new RequestParams("https://app.example:8081/app/updateMsgAttrs");
            params.addHeader("Content-Type", "application/json; charset=utf-8");
            // Unlike in deleteMessage, the JSON body is built by hand and sent with
            // setBodyContent.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("msgId", infoMationData.getMsgId());
                jsonObject.put("readed", true);
                jsonObject.put("loginToken", Constant.LOGIN_TOKEN);
            } catch (Exception e) {
                e.printStackTrace();
            }
            params.setBodyContent(jsonObject.toString());
            L.d("msgId = " + infoMationData.getMsgId());
            L.d("https://app.example:8081/app/updateMsgAttrs");
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onCancelled(CancelledException arg0)
                {
                }

                @Override
                public void onError(Throwable arg0, boolean arg1)
                {
                }

                @Override
                public void onFinished()
                {
                }

                @Override
                public void onSuccess(String result)
                {
                    L.d(result);
                }
            });
        }


    }
}
