/*
 * Lets the user set a circular fence on a map around the current map centre, post it to a server,
 * and optionally bind the targets passed in through the Intent to it. The circle is a fixed mask
 * image over the map. After a zoom, its pixel radius is turned into metres. A radius that is typed
 * or picked goes the other way, through BDDraw.zoomMap, and isMoveMap keeps the two directions
 * from feeding back into each other. initData fetches the targets' latest tracks for markers and
 * starts location; the first fix centres the map and picks the 500 m preset. Confirming posts the
 * region and, when there are targets, binds them to the returned region id before opening the
 * fence list.
 */
package com.alvenix.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapStatusChangeListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.DistanceUtil;
import com.eeye.momo.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvenix.app.BaseActivity;
import com.alvenix.app.Constant;
import com.alvenix.app.Consts;
import com.alvenix.bdmap.BDDraw;
import com.alvenix.dto.RelevanceData;
import com.alvenix.dto.Target;
import com.alvenix.dto.Track;
import com.alvenix.utils.FormatUtils;
import com.alvenix.utils.L;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 创建电子围栏
 */
public class FenceAddActivity  extends BaseActivity implements OnClickListener{

    private static final String TAG = "EditFenceActivity";
    // 地图缩放级别
    float mapStatuschangeZoom;
    /**
     * Screen position of the mask image (left and top edge) and half its width, all in pixels;
     * they stay 0 until read after layout by the map-status or location callbacks, and a zero in
     * any of them makes the next callback read all three again.
     */
    int leftPx;
    int topPx;
    int radiusPx;
    TextView countTextView;
    ImageView mapMaskImageView;
    StringBuffer jsonStr;
    // 半径 500米／1千米
    RadioButton fiveHundredRadioButton;
    RadioButton kmRadioButton;
    EditText radiusEditText;
    // 当前半径
    int radius = 500;
    // baidu地图控件
    MapView mMapView;
    // 百度地图对象
    BaiduMap mBaiduMap;
    // 经度
    double longitude = 0;
    // 纬度
    double latitude = 0;
    // 当前坐标点
    LatLng latLng;
    // Gson对象
    Gson gson = new Gson();
    // 定位客户端
    private LocationClient mLocClient;
    /**
     * Gets location fixes once startLocation registers it; only the first fix is used.
     */
    private MyLocationListenner myListener = new MyLocationListenner();

    /**
     * Chooses the alarm that createRegion builds: true adds an entry report, false a leave report;
     * set by the fence radio group.
     */
    boolean isIn = true;
    // 地图大圆对象
    BDDraw bdDraw = new BDDraw();

    /**
     * Targets passed in the Intent under "datas"; never null after initData, and getTargetsInfo
     * attaches the latest track to each one it can match.
     */
    List<Target> targets;
    /**
     * Fence name from the Intent extra "fenceName", sent as the region name.
     */
    String nameFence;

    // 正在显示状态的dialog
    ProgressDialog pd;
    /**
     * Set just before the zoom handler writes a computed radius into the text box, so the text
     * watcher, which runs inside that setText call, skips zoomMap once and does not rescale a map
     * that already shows that radius; the watcher clears it again.
     */
    boolean isMoveMap = false;
    /**
     * True until the first location fix is handled; the listener then flips it to false so later
     * fixes are ignored.
     */
    boolean isChangeFirst = true;
    /**
     * The layout is set before the base class onCreate runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_fence_add);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void findViewById() {
        // 目标的总量
        countTextView = (TextView) findViewById(R.id.countTextView);
        // Image drawn over the map; half its width, in pixels, is the fence radius on screen.
        mapMaskImageView = (ImageView) findViewById(R.id.mapMaskImageView);
         // 返回按钮
        ImageView backImageView = (ImageView) findViewById(R.id.backImageView);
        backImageView.setVisibility(View.VISIBLE);
        backImageView.setOnClickListener(this);

        // title
        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(R.string.fence);

        TextView sureTextView = (TextView) findViewById(R.id.sureTextView);
        sureTextView.setOnClickListener(this);


        fiveHundredRadioButton = (RadioButton) findViewById(R.id.fiveHundredRadioButton);
        kmRadioButton = (RadioButton) findViewById(R.id.kmRadioButton);
        radiusEditText = (EditText) findViewById(R.id.radiusEditText);
        // Keeps radius, in metres, in step with the kilometre value in the box and rescales the
        // map to match.
        radiusEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                String str = radiusEditText.getText().toString();
                // An empty box or a lone "." cannot be parsed, so radius becomes 0 instead.
                if(!str.equals("") && !str.equals(".")){
                    // Kilometres to whole metres, truncated: "0.5" gives 500 and "1.25" gives
                    // 1250.
                    radius = (int) (Double.valueOf(str) * 1000);
                    // Values above 200 km are replaced by "200"; that setText runs this watcher
                    // again, which then sets radius to 200000.
                    if (radius > 200000) {
                        L.d("radius = " + radius );
                        radiusEditText.setText("200");
                        radiusEditText.setSelection(radiusEditText.getText().toString().length());
                    } else {
                        // No zooming until a map centre is known, either from the first location
                        // fix or from a finished map move.
                        if(latLng != null){
                            // A radius written by the zoom handler already matches the map scale,
                            // so the flag is cleared and no zoom is made.
                            if(isMoveMap){
                                isMoveMap = false;
                            }else{
                                // Fits the mask circle to this radius around the stored centre.
                                bdDraw.zoomMap(mBaiduMap, leftPx, radiusPx, topPx, radius, latitude, longitude);
                            }
                        }
                    }
                }else{
                    radius = 0;
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        RadioGroup distanceRadioGroup = (RadioGroup) findViewById(R.id.distanceRadioGroup);
        // Picking a preset sets radius, zooms, and writes the kilometre text; that setText runs
        // the text watcher, which parses the same value back into radius.
        distanceRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.fiveHundredRadioButton:
                        radius = 500;
                        bdDraw.zoomMap(mBaiduMap, leftPx, radiusPx, topPx, radius, latitude, longitude);
                        radiusEditText.setText("0.5");
                        radiusEditText.setSelection(radiusEditText.getText().toString().length());
                        break;
                    case R.id.kmRadioButton:
                        radius = 1000;
                        bdDraw.zoomMap(mBaiduMap, leftPx, radiusPx, topPx, radius, latitude, longitude);
                        radiusEditText.setText("1");
                        radiusEditText.setSelection(radiusEditText.getText().toString().length());
                        break;
                    default:
                        break;
                }
            }
        });

        RadioGroup fenceRadioGroup = (RadioGroup) findViewById(R.id.fenceRadioGroup);
        // Only records the choice; nothing is sent until confirm.
        fenceRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.inRadioButton:
                        isIn = true;
                        break;
                    case R.id.outRadioButton:
                        isIn = false;
                        break;
                    default:
                        break;
                }
            }
        });
        //获取地图控件引用
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        // After each pan or zoom, recomputes the radius from the mask when the zoom level changed,
        // and then takes the new map centre as the fence centre.
        mBaiduMap.setOnMapStatusChangeListener(new OnMapStatusChangeListener() {

            @Override
            public void onMapStatusChangeStart(MapStatus arg0) {
                // Zoom level when the change starts, compared at the finish to tell a zoom from a
                // pan.
                mapStatuschangeZoom = arg0.zoom;

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus arg0) {
                // Mask geometry is read lazily here because views have no size until they are laid
                // out.
                if(leftPx == 0 || topPx == 0 || radiusPx == 0){
                    leftPx = mapMaskImageView.getLeft();
                    topPx = mapMaskImageView.getTop();
                    radiusPx = mapMaskImageView.getWidth() / 2;
                }
                // 如果改变了zoom级别
                if(mapStatuschangeZoom != arg0.zoom) {
                    L.d("地图缩放");
                    // imageView顶部和中心的屏幕坐标转换为经纬度
                    LatLng start = mBaiduMap.getProjection().fromScreenLocation(new Point(leftPx + radiusPx, topPx));
                    // The top-centre and the centre of the mask, in screen pixels, are turned into
                    // map coordinates; the distance between them in metres is the real radius the
                    // circle now covers. For example, 750 m becomes 0.75 km, which
                    // FormatUtils.getD2 formats into the box.
                    LatLng end = mBaiduMap.getProjection().fromScreenLocation(new Point(leftPx + radiusPx, topPx + radiusPx));
                    // 计算两坐标之间的距离
                    double m = DistanceUtil.getDistance(start, end);
                    FormatUtils formatUtils = new FormatUtils();
                    L.d("formatUtils.getD2(m / 1000) = " + formatUtils.getD2(m / 1000));
                    // Must be set before setText, because the watcher fires inside that call.
                    isMoveMap = true;
                    radiusEditText.setText(formatUtils.getD2(m / 1000));
                    radiusEditText.setSelection(radiusEditText.getText().toString().length());
                } else {
                    L.d("地图移动");
                }

                // The fence centre is always the map centre after any finished change, zoom or
                // pan.
                latLng = mBaiduMap.getMapStatus().target;
                longitude = latLng.longitude;
                latitude = latLng.latitude;
            }

            @Override
            public void onMapStatusChange(MapStatus arg0) {

            }
        });
    }
    /**
     * Starts location with GPS on, bd09ll coordinates and a scan span of 10000 ms; fixes go to
     * myListener, which stops the client after the first one.
     */
    public void startLocation() {
        // 定位初始化
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(10000);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }
    @Override
    public void setListener() {
    }

    /**
     * Reads the Intent extras, shows the target count when there are targets, requests their
     * latest tracks and starts location; the track reply and the first fix can arrive in either
     * order, and each of them draws the markers.
     */
    @Override
    public void initData() {

        nameFence = getIntent().getStringExtra("fenceName");
        targets = (List<Target>) getIntent().getSerializableExtra("datas");
        // A missing extra gives an empty list, so later loops and size checks need no null test.
        if (targets == null) {
            targets = new ArrayList<Target>();
        }
        // 设置画面目标的总数
        if (targets.size() > 0) {
            // 目标的总数
            countTextView.setText(String.format(getString(R.string.fence_traget_number), "" + targets.size()));
            countTextView.setVisibility(View.VISIBLE);
        }
        //更新数据
        showInMap();
        // 定位自己的位置
        startLocation();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.backImageView:
            finish();
            break;

        case R.id.sureTextView:
            createRegion();
            break;

        default:
            break;
        }
    }
    /**
     * Posts a circle centred on latLng with the current radius, then either binds the targets or
     * opens the fence list.
     */
    private void createRegion() {
        // latLng stays null until the first fix or the first finished map move, so nothing is sent
        // before a centre exists.
        if (latLng == null) {
            Toast.makeText(this, R.string.get_locationing, Toast.LENGTH_SHORT).show();
            return;
        }
        // 正在显示状态的dialog
        pd = ProgressDialog.show(this, getString(R.string.note), getString(R.string.fence_createing), true, true);

        // 创建电子围栏
        RequestParams params = new RequestParams("https://api.example:8081/app/createRegion");
        // The centre is held in the map's coordinate system and converted by Consts before
        // sending.
        LatLng newLatLng = Consts.getConverterBaiduToGPS(latLng);
        // Path format is "longitude,latitude:radius", for example "120.5,30.25:500" for a 500 m
        // circle.
        String path = newLatLng.longitude + "," + newLatLng.latitude + ":" + radius;
        String result = "";
        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("loginToken", Constant.LOGIN_TOKEN);
            JSONObject jsonRegion = new JSONObject();
            jsonRequest.put("region", jsonRegion);
            jsonRegion.put("attrs", "SIMPLE");
            jsonRegion.put("geoType", 1);
            jsonRegion.put("name", nameFence);
            jsonRegion.put("path", path);

            JSONObject jsonRuler = new JSONObject();
            jsonRegion.put("regionBizRuler", jsonRuler);
            // Exactly one rule is sent: an alarm on entering when isIn is true, otherwise an alarm
            // on leaving.
            if(isIn){
                JSONObject jsonRpt = new JSONObject();
                jsonRuler.put("enterRpt", jsonRpt);
                jsonRpt.put("alm", true);
            }else{
                JSONObject jsonRpt = new JSONObject();
                jsonRuler.put("leaveRpt", jsonRpt);
                jsonRpt.put("alm", true);
            }

            result = jsonRequest.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.addHeader("Content-Type", "application/json; charset=utf-8");
        params.setBodyContent(result);
        x.http().post(params, new CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A true result from showHttpToast for errCode counts as success; the new id
                    // in result.regionId is read only when there are targets to bind.
                    if(Consts.showHttpToast(FenceAddActivity.this, jsonObject.getInt("errCode"))){
                        if ( targets.size() > 0) {
                            String regionId = jsonObject.getJSONObject("result").getString("regionId");
                            //更新目标与围栏关系
                            updateTargetRegionRelevance(regionId);
                        } else {
                            // With no targets there is nothing to bind, so the fence list opens
                            // straight away.
                            startActivity(new Intent(FenceAddActivity.this , FencesActivity.class));
                        }

                    }else{
                        // When errCode is rejected, the dialog is closed here because no second
                        // request follows.
                        if (pd != null) {
                            pd.dismiss();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (pd != null) {
                        pd.dismiss();
                    }
                    Toast.makeText(FenceAddActivity.this, R.string.fence_create_error, Toast.LENGTH_SHORT).show();
                }
            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (pd != null) {
                    pd.dismiss();
                }
                Consts.showNetErrorMsg(FenceAddActivity.this, ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }

        });
    }
    /**
     * Binds every target to the one new region in a single request, whose body is RelevanceData
     * serialized by Gson with bind set to true.
     */
    private void updateTargetRegionRelevance(String regionId){
        RelevanceData relevanceData = new RelevanceData();
        relevanceData.setBind(true);
        relevanceData.setLoginToken(Constant.LOGIN_TOKEN);

        List<String> targetIdList = new ArrayList<String>();
        for (Target target : targets) {
            targetIdList.add(target.getTargetId());
        }
        relevanceData.setTargetIdList(targetIdList);

        List<String> regionIdList = new ArrayList<String>();
        regionIdList.add(regionId);
        relevanceData.setRegionIdList(regionIdList);

       // 修改目标与围栏的关系
        RequestParams params = new RequestParams("https://api.example:8081/app/updateTargetRegionRelevance");
        params.addHeader("Content-Type", "application/json; charset=utf-8");
        params.setBodyContent(gson.toJson(relevanceData));
        x.http().post(params, new CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    L.d(result);
                    JSONObject jsonObject = new JSONObject(result);
                    if(Consts.showHttpToast(FenceAddActivity.this, jsonObject.getInt("errCode"))){
                        startActivity(new Intent(FenceAddActivity.this , FencesActivity.class));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(FenceAddActivity.this, R.string.fence_update_target_error, Toast.LENGTH_SHORT).show();
                }
            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Consts.showNetErrorMsg(FenceAddActivity.this, ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            // The dialog opened by createRegion is closed here on success, error or cancel of this
            // request.
            @Override
            public void onFinished() {
                if (pd != null) {
                    pd.dismiss();
                }
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时必须调用mMapView. onResume ()
        mMapView.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时必须调用mMapView. onPause ()
        mMapView.onPause();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The location client is stopped and the map view released; setting mMapView to null makes
        // any later location callback return early.
        mLocClient.unRegisterLocationListener(myListener);
        mLocClient.stop();
        //在activity执行onDestroy时必须调用mMapView.onDestroy()
        mMapView.onDestroy();
        mMapView = null;
    }

    private void showInMap() {
        getTargetsInfo();
    }

    // 根据目标ID获得地图信息
    private void getTargetsInfo() {
        // Joins target ids with ";" and trims the trailing separator: ids A and B give "A;B;",
        // then "A;B". With no targets, nothing is requested and no markers are drawn from here.
        String targetIds = "";
        for (Target target : targets) {
            targetIds += target.getTargetId() + ";";
        }

        if (targetIds.length() > 0) {
            targetIds = targetIds.substring(0, targetIds.length() - 1);
            RequestParams params = new RequestParams("https://api.example:8081/app/qryLatestTracks?");
            params.addHeader("Content-Type", "application/json; charset=utf-8");
            params.addParameter("loginToken", Constant.LOGIN_TOKEN);
            params.addParameter("targetIds", targetIds);
            params.setAsJsonContent(true);
            L.d(TAG, "https://api.example:8081/app/qryLatestTracks?targetIds=" + targetIds);
            x.http().get(params, new CommonCallback<String>() {
                @Override
                public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                    L.d(TAG, "----onCancelled----");
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    L.d(TAG, "----onError----");
                    Consts.showNetErrorMsg(FenceAddActivity.this, ex);
                }

                @Override
                public void onFinished() {
                    L.d(TAG, "----onFinished----");
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (Consts.showHttpToast(FenceAddActivity.this, jsonObject.getInt("errCode"))) {
                            // serverTime is copied into each matched track so showAllTargets can
                            // compare it with that track's recvTime.
                            long serverTime = jsonObject.getJSONObject("result").getLong("serverTime");
                            List<Track> datas;
                            // 如果返回的Json中没有指定的属性
                            if (jsonObject.getJSONObject("result").opt("trkList") == null) {
                                // A reply without trkList counts as no tracks, so no track is
                                // attached to any target.
                                datas = new ArrayList<Track>();
                            } else {
                                datas = gson.fromJson(
                                        jsonObject.getJSONObject("result").getString("trkList"),
                                        new TypeToken<List<Track>>() {
                                        }.getType());
                            }

                            // Matches tracks to targets by non-empty, equal termId values; the
                            // first matching track is attached and the inner loop stops, so each
                            // target gets at most one track, and targets with no match keep
                            // whatever track they had.
                            for (int i = 0; i < targets.size(); i++) {
                                for (Track track : datas) {

                                    if (targets.get(i) != null
                                            && track != null
                                            && !TextUtils.isEmpty(targets.get(i).getTermId())
                                            && !TextUtils.isEmpty(track.getTermId())
                                            && targets.get(i).getTermId().equals(track.getTermId())) {
                                        track.setServerTime(serverTime);
                                        Target target = targets.get(i);
                                        target.setTrack(track);
                                        break;
                                    }
                                }
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(FenceAddActivity.this, R.string.fence_traget_track_error, Toast.LENGTH_SHORT).show();
                    }
                    // Runs after a parse error or a rejected errCode too, drawing whatever tracks
                    // are attached.
                    showAllTargets();
                }
            });
        }
    }

    // 如果存在物标信息,在地图中显示所有物标
    private void showAllTargets() {
        // 包含所有物标的最小范围
        boolean isHave = false;
        // Bounds grow to include each marker, so the map can later be fitted to all of them.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
       
            for (int i = 0; i < targets.size(); i++) {
                Target target = targets.get(i);
                // Targets without a track get no marker.
                if (target.getTrack() != null) {
                    isHave = true;
                    // 坐标转换为百度坐标
                    LatLng point = Consts.getConverter(new LatLng(target.getTrack().getLat(), target.getTrack().getLon()));
                    // 扩大绘图区域
                    builder.include(point);
                    // A target gets the exception icon when Consts.bitTest reports bit 3 or bit 27
                    // of the track's swList, or when Consts.isLost reports it from serverTime and
                    // recvTime; otherwise it gets the normal icon for its icon key.
                    BitmapDescriptor bitmap = null;
                    boolean isNormal = true;
                    if (Consts.bitTest(0, 3, target.getTrack().getSwList())) {
                        isNormal = false;
                    }
                    if (Consts.bitTest(0, 27, target.getTrack().getSwList())) {
                        isNormal = false;
                    }
                    if (Consts.isLost(target.getTrack().getServerTime(), target.getTrack().getRecvTime())) {
                        isNormal = false;
                    }
                    if (isNormal) {
                        // 正常的
                        bitmap = BitmapDescriptorFactory.fromResource(Consts.getSrcFromKey(target.getIcon()));
                    } else {// 异常的
                        bitmap = BitmapDescriptorFactory.fromResource(Consts.getSrcExceptionFromKey(target.getIcon()));
                    }
                    // The marker is centred on the point and titled with the target id.
                    OverlayOptions option = new MarkerOptions().position(point).icon(bitmap).zIndex(1)
                            .title(target.getTargetId())
                            .anchor(0.5f, 0.5f);

                    mBaiduMap.addOverlay(option);
                }

            }
        
       
        // The view is fitted to the bounds only when at least one marker was added.
        if (isHave) {
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
        }
    }

    /**
     * LBS定位SDK监听函数
     *
     */
    public class MyLocationListenner implements BDLocationListener {

        /**
         * Uses only the first fix: sets the centre and radius, stops the client, draws the
         * markers, moves the map and selects the 500 m preset.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后或已定位过一次后不再处理新接收的位置
            if (location == null || mMapView == null || !isChangeFirst)
                return;
            // The same lazy read of the mask as in the map-status handler, for a fix that arrives
            // before any map move.
            if(leftPx == 0 || topPx == 0 || radiusPx == 0){
                leftPx = mapMaskImageView.getLeft();
                topPx = mapMaskImageView.getTop();
                radiusPx = mapMaskImageView.getWidth() / 2;
            }
            // 当前用户的位置
            LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());

            // 地图其他的初始化工作
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            // radius is reset to 500 m to match the preset checked below.
            radius = 500;
            // 确定当前点
            latLng = ll;
            // Stops updates after the first fix; isChangeFirst also makes any later callback
            // return early.
            mLocClient.stop();
            isChangeFirst = !isChangeFirst;
            showAllTargets();

            com.baidu.mapapi.map.MapStatus.Builder builder = new com.baidu.mapapi.map.MapStatus.Builder();
            // Requests an animated move to the fix at zoom level 16, then a one-step zoom-in.
            builder.target(latLng).zoom(16.0f);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomIn());

            // After 300 ms, checks the 500 m preset; that fires the distance group's listener,
            // which zooms to a 500 m radius around the fix and writes "0.5" into the box. If the
            // preset is already checked, no change event fires.
            new Handler().postDelayed(new Runnable(){
                public void run() {
                    fiveHundredRadioButton.setChecked(true);
                }
           }, 300);
           
        }
    }
}
