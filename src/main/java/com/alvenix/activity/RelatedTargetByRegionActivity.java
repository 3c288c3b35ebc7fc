/*
 * Shows a list of targets received in the "data" extra and fills in a street address for each
 * visible row by reverse geocoding. Addresses are resolved one at a time: positionLocation is the
 * cursor over targets and searchLocation marks the single request in flight. The geocoder listener
 * advances the cursor and calls getLocusIndex again, and a scroll stop resets the cursor to the
 * first visible row. Targets picked in the move-target screen are merged by target ID, their
 * latest tracks are fetched in one request and matched by term ID, and on leaving the merged list
 * is returned with result code 9 when anything was added.
 */
package com.alvenix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.eeye.momo.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvenix.adapter.TargetAdapter;
import com.alvenix.app.BaseActivity;
import com.alvenix.app.Constant;
import com.alvenix.app.Consts;
import com.alvenix.dto.Target;
import com.alvenix.dto.Track;
import com.alvenix.utils.L;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RelatedTargetByRegionActivity extends BaseActivity {

    private static final String TAG = "RelatedTargetByRegionActivity";

    TargetAdapter targetAdapter;
    ListView targetListView;

    /**
     * The adapter is built over this same list, so every change to it must be followed by
     * notifyDataSetChanged; it is also what gets passed to other screens and returned to the
     * caller.
     */
    List<Target> targets = new ArrayList<>();
    Gson gson = new Gson();
    /**
     * Becomes true only when setNewTargets adds at least one target; myFinish returns data only in
     * that case.
     */
    boolean isRefresh=false;

    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate runs, so any view lookups that run from it
        // find these views.
        setContentView(R.layout.activity_related_target_by_region);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void findViewById() {
        TextView menuTextView = (TextView) findViewById(R.id.menuTextView);
        menuTextView.setVisibility(View.GONE);

        ImageView backImageView = (ImageView) findViewById(R.id.backImageView);
        backImageView.setVisibility(View.VISIBLE);
        backImageView.setOnClickListener(onClickListener);

        ImageView menuImageView = (ImageView) findViewById(R.id.menuImageView);
        menuImageView.setVisibility(View.VISIBLE);
        menuImageView.setImageResource(R.drawable.map_region);
        menuImageView.setOnClickListener(onClickListener);


        ImageView menu2ImageView = (ImageView) findViewById(R.id.menu2ImageView);
        menu2ImageView.setVisibility(View.VISIBLE);
        menu2ImageView.setImageResource(R.drawable.region_add);
        menu2ImageView.setOnClickListener(onClickListener);


        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(R.string.list);
        targetListView = (ListView) findViewById(R.id.targetListView);
        targetAdapter = new TargetAdapter(this, targets);
        targetListView.setAdapter(targetAdapter);

        targetListView
                .setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view,
                                                     int scrollState) {
                        // When scrolling stops, address lookup restarts at the first visible row;
                        // getLocusIndex stops by itself past the last visible row, so only
                        // on-screen rows are geocoded.
                        if(scrollState==SCROLL_STATE_IDLE){
                            positionLocation=targetListView.getFirstVisiblePosition();
                            getLocusIndex();
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view,
                                         int firstVisibleItem, int visibleItemCount,
                                         int totalItemCount) {
                    }
                });
    }

    View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.backImageView:
                    myFinish();
                    break;
                case R.id.menuImageView:
                    //点击区域
                    Intent intent=new Intent(RelatedTargetByRegionActivity.this,FenceInfoActivity.class);
                    // Sends the current, possibly merged list together with the fenceData extra
                    // forwarded unchanged from this screen's own intent.
                    intent.putExtra("datas", (Serializable) targets);
                    intent.putExtra("fenceData", getIntent().getSerializableExtra("fenceData"));
                    startActivity(intent);
                    break;
                case R.id.menu2ImageView:
                    Intent moveTargetIntent=new Intent(RelatedTargetByRegionActivity.this,MoveTargetActivity.class);
                    // Request code 5 is the only one onActivityResult acts on, and only with
                    // result code 9.
                    moveTargetIntent.putExtra("type",1);
                    startActivityForResult(moveTargetIntent, 5);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Created in setListener; both the delayed first lookup and the scroll handler use it through
     * getLocusIndex.
     */
    GeoCoder mSearch;

    @Override
    public void setListener() {
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(listener);
    }

    @Override
    public void initData() {

        // The adapter already wraps targets, so after addAll it only needs to be told the data
        // changed.
        List<Target> tempTarget=(List<Target>)getIntent().getSerializableExtra("data");
        targets.addAll(tempTarget);
        targetAdapter.notifyDataSetChanged();

        //等待页面加载完成
        new Handler().postDelayed(new Runnable(){
            // Starts address lookup from positionLocation 0 once the delay has passed.
            public void run() {
                getLocusIndex();
            }
        }, 500);
    }

    /**
     * 返回按钮监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through myFinish, like the back icon, so both return the merged list;
        // returning true consumes the key.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                myFinish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Without a setResult call the caller gets RESULT_CANCELED, so data comes back only when
     * targets were added.
     */
    private void myFinish(){
        //返回数据
        if(isRefresh){
            Intent intent = new Intent();
            intent.putExtra("datas", (Serializable)targets);
            setResult(9, intent);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Merges the picked targets, redraws the list, then requests tracks for every target that
        // still has none.
        if (requestCode == 5 && resultCode == 9) {
            List<Target> tempTargets=(List<Target>) data.getSerializableExtra("datas");
            setNewTargets(tempTargets);
            targetAdapter.notifyDataSetChanged();
            getTargetsTrack();
        }
    }

    /**
     * Adds each incoming target whose non-empty ID is not yet in targets. Because the check runs
     * against the growing list, repeats in the input are added once: with A and B present and
     * input B, C, C, only C is added and isRefresh becomes true. Null entries and empty IDs are
     * skipped.
     */
    public void setNewTargets(List<Target> tempTargets){

        for(Target tempTarget:tempTargets){
            if(tempTarget!=null&& !TextUtils.isEmpty(tempTarget.getTargetId())){
                boolean isHave=false;
                for(Target target:targets){
                    if(target!=null&&!TextUtils.isEmpty(target.getTargetId())&&
                            target.getTargetId().equals(tempTarget.getTargetId())){
                        isHave=true;
                        break;
                    }
                }
                if(!isHave){
                    targets.add(tempTarget);
                    isRefresh=true;
                }
            }

        }
    }

    /**
     * 批量获得目标位置
     *
     */
    private void getTargetsTrack() {
        // Joins the IDs of targets without a track; for targets A and C lacking tracks this builds
        // "A;C;", and the trailing separator is cut below to give "A;C".
        String targetIds = "";
        for (Target target : targets) {
            if (target != null && target.getTrack()==null) {
                targetIds += target.getTargetId() + ";";
            }
        }
        // When every target already has a track, no request is sent.
        if (targetIds.length() > 0) {
            targetIds = targetIds.substring(0, targetIds.length() - 1);
            RequestParams params = new RequestParams("https://app.tracker.example:8081/app/qryLatestTracks?");
            params.addHeader("Content-Type", "application/json; charset=utf-8");
            params.addParameter("loginToken", Constant.LOGIN_TOKEN);
            params.addParameter("targetIds", targetIds);
            params.setAsJsonContent(true);
            L.d(TAG, "https://app.tracker.example:8081/app/qryLatestTracks?"
                    + "targetIds=" + targetIds);
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // The result object is read only when Consts.showHttpToast accepts the
                        // errCode.
                        if (Consts.showHttpToast(RelatedTargetByRegionActivity.this,
                                jsonObject.getInt("errCode"))) {
                            long serverTime=jsonObject.getJSONObject("result").getLong("serverTime");
                            List<Track> datas;
                            // A missing trkList gives an empty list, so no tracks are attached but
                            // the address pass below still runs.
                            if (jsonObject.getJSONObject("result").opt("trkList") == null) {
                                datas = new ArrayList<Track>();
                            } else {
                                datas = gson.fromJson(jsonObject.getJSONObject("result").
                                        getString("trkList"),
                                        new TypeToken<List<Track>>() {
                                        }.getType());
                            }

                            // Tracks are matched to targets by term ID, not target ID. Each target
                            // takes the first track with an equal term ID, stamped with the
                            // response's serverTime. Entries with a null object or an empty term
                            // ID on either side are skipped.
                            for(int i=0;i<targets.size();i++){
                                for(Track track:datas){
                                    if(targets.get(i)==null||track==null||
                                            TextUtils.isEmpty(targets.get(i).getTermId())||
                                            TextUtils.isEmpty(track.getTermId())){
                                        continue;
                                    }
                                    if(targets.get(i).getTermId().equals(track.getTermId())){
                                        track.setServerTime(serverTime);
                                        Target target= targets.get(i);
                                        target.setTrack(track);
                                        break;
                                    }
                                }
                            }

                            if (targets.size() > 0) {
                                // Resumes the address pass from the current cursor so the newly
                                // tracked rows can get addresses.
                                getLocusIndex();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any parse or field error in the response ends here with a toast, and no
                        // tracks from this response are applied.
                        Toast.makeText(RelatedTargetByRegionActivity.this,
                                R.string.fence_traget_track_error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean isOnCallback) {
                    Consts.showNetErrorMsg(RelatedTargetByRegionActivity.this, throwable);
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    L.d(TAG, "----onCancelled----");
                }

                @Override
                public void onFinished() {
                }
            });
        }


    }


    /**
     * Index of the next target to check for a missing address; reset to the first visible row on
     * scroll idle and advanced by getLocusIndex and the geocoder listener.
     */
    int positionLocation=0;
    /** 正在解析地址的目标，没有时为 -1 */
    int searchLocation=-1;

    /**
     * 逐个解析可见目标的地址
     */
    private void getLocusIndex() {

        if(positionLocation<targets.size()&&positionLocation<= targetListView.getLastVisiblePosition()){
            if(targets.get(positionLocation)==null||
                    targets.get(positionLocation).getTrack()==null||
                    !TextUtils.isEmpty(targets.get(positionLocation).getTrack().getAdress())){
                positionLocation++;
                getLocusIndex();
            }else if(searchLocation<0){
                //处理地址信息
                searchLocation=positionLocation;
                // The track's latitude and longitude go through Consts.getConverter before being
                // geocoded.
                mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(
                        Consts.getConverter(new LatLng(
                                targets.get(positionLocation).getTrack().getLat(),
                                targets.get(positionLocation).getTrack().getLon()))));
            }
        }
    }

    OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {

        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {

        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            // After onDestroy, results are ignored and the chain stops.
            if (!isDestory) {
                // On a failed lookup the address stays empty, but the cursor still moves on, so
                // the row is retried only when a scroll brings the cursor back to it.
                if (result != null
                        && result.error == SearchResult.ERRORNO.NO_ERROR) {
                    // 获取反向地理编码结果
                    targets.get(searchLocation).getTrack().setAdress(result.getAddress());
                    targetAdapter.notifyDataSetChanged();
                }
                // Advances only if the cursor still points at the row just searched; if a scroll
                // moved the cursor meanwhile, it is kept so the new visible range is processed
                // from its start.
                if (positionLocation == searchLocation) {
                    positionLocation++;
                }
                // Clears the in-flight marker first, since getLocusIndex sends nothing while
                // searchLocation is 0 or more.
                searchLocation = -1;
                getLocusIndex();
            }
        }

    };

    /**
     * Set in onDestroy so late geocoder callbacks stop touching the list and adapter.
     */
    boolean isDestory=false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestory=true;
    }
}
