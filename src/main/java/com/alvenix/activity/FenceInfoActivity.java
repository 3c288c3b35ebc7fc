/*
 * Shows one fence on a map together with its linked targets and the device's own position, then
 * zooms to fit them all. initData reads the fence and the target list from the intent, places
 * target markers and draws the fence shape according to its geo type. It then fits the view to
 * every point gathered in the shared bounds builder. setListener starts the location client, and
 * its first fix adds a center marker and stops the client. 300 ms later it refits the bounds so
 * the device position is also in view. findViewById must run before setListener and initData,
 * because both use mBaiduMap.
 */
package com.alvenix.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.eeye.momo.R;
import com.google.gson.Gson;
import com.alvenix.app.BaseActivity;
import com.alvenix.app.Consts;
import com.alvenix.bdmap.BDDraw;
import com.alvenix.dto.FenceData;
import com.alvenix.dto.Target;

import java.util.ArrayList;
import java.util.List;

public class FenceInfoActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "FenceActivity";
    MapView mMapView;
    BaiduMap mBaiduMap;
    List<Target> targets = new ArrayList<>();
    /**
     * Collects every point that should stay visible: target positions, fence outline points and
     * the device location. Each setMapStatus with newLatLngBounds fits the map to whatever the
     * builder holds at that moment.
     */
    LatLngBounds.Builder builder = new LatLngBounds.Builder();
    Gson gson = new Gson();
    BDDraw bdDraw = new BDDraw();
    FenceData fenceData;
    LatLng latLng;
    FenceData fenceInfo;

    double latitude;
    double longitude;
    //定位SDK
    public LocationClient mLocationClient = null;
    /**
     * Created together with the activity, so it already exists when setListener registers it with
     * the client.
     */
    public BDLocationListener myListener = new MyLocationListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_fence_info);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void findViewById() {
        TextView menuTextView = (TextView) findViewById(R.id.menuTextView);
        menuTextView.setVisibility(View.GONE);
        ImageView backImageView = (ImageView) findViewById(R.id.backImageView);
        backImageView.setVisibility(View.VISIBLE);
        backImageView.setOnClickListener(this);

        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(R.string.fence);

        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
    }

    @Override
    public void setListener() {
        //定位SDK
        mLocationClient = new LocationClient(getApplicationContext());     //声明LocationClient类
        mLocationClient.registerLocationListener(myListener);    //注册监听函数
        initLocation();
        mLocationClient.start();
    }

    @Override
    public void initData() {
        fenceData = (FenceData) getIntent().getSerializableExtra("fenceData");
        List<Target> tempTarget = (List<Target>) getIntent().getSerializableExtra("datas");
        // Targets must be loaded before refreshMap runs, because refreshMap draws them first.
        targets.addAll(tempTarget);
        refreshMap();
        // This fit covers only the targets and the fence; the listener adds the device location
        // later and refits.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backImageView:
                finish();
                break;
        }
    }

    /**
     * Does nothing without fence data. Otherwise it places target markers, then draws the fence
     * for geo types 1 to 5; any other type draws no shape. For types 2 to 5 the drawing helper
     * returns the shape's points, which are added to the bounds. The circle adds its own points
     * inside drawDefaultCircle, so pts stays null for it.
     */
    private void refreshMap() {
        if (fenceData != null) {
            showAllTargets();
            List<LatLng> pts = null;
            switch (fenceData.getGeoType()) {
                case 1:
                    drawDefaultCircle(fenceData);
                    break;
                case 2:
                    pts = bdDraw.drawDefaultRectangle(this, mBaiduMap, fenceData);
                    break;
                case 3:
                    pts = bdDraw.drawDefaultPolygon(this, mBaiduMap, fenceData);
                    break;
                case 4:
                    pts = bdDraw.drawDefaultBrokenLine(this, mBaiduMap, fenceData);
                    break;
                case 5:
                    pts = bdDraw.drawDefaultPoint(this, mBaiduMap, fenceData);
                    break;
            }
            if (pts != null) for (LatLng pt : pts) builder.include(pt);
        }
    }

    /**
     * Parses the path as longitude, comma, latitude, colon, radius. For "120.1,30.2:500" it takes
     * lon "120.1", lat "30.2" and radius 500.0. An empty path, or one lacking either separator,
     * only shows an error toast. Each part goes through Double.valueOf, which throws on
     * non-numeric text.
     */
    private void drawDefaultCircle(FenceData fenceData) {
        //  <lon>,<lat>:radius
        String path = fenceData.getPath();
        if (TextUtils.isEmpty(path)) {
            Toast.makeText(this, R.string.circle_data_error, Toast.LENGTH_SHORT).show();
        } else {
            int index1 = path.indexOf(",");
            int index2 = path.indexOf(":");
            if (index1 != -1 && index2 != -1) {
                String lon = path.substring(0, index1);
                String lat = path.substring(index1 + 1, index2);
                String radius = path.substring(index2 + 1, path.length());
                double radi = Double.valueOf(radius);
                // LatLng takes latitude first, so the parsed order is swapped here; the point then
                // goes through Consts.getConverter before it is used.
                LatLng circleLatLng = Consts.getConverter(new LatLng(Double.valueOf(lat), Double.valueOf(lon)));
                // The radius is truncated to whole units, so 500.9 becomes 500.
                OverlayOptions circleOption = new CircleOptions()
                        .center(circleLatLng).radius((int) radi)
                        .stroke(new Stroke(5, 0xAA00FF00)).fillColor(0xAAFFFF00);
                mBaiduMap.addOverlay(circleOption);

                // Centers on the circle for now; the bounds fit in initData, which runs right
                // after refreshMap, replaces this view.
                mBaiduMap.setMapStatus(MapStatusUpdateFactory
                        .newLatLng(circleLatLng));
                //把包含的添加进去
                double llm = 9.009008863358758e-06d;
                // Four points offset by radi * llm above, below and to each side of the center go
                // into the bounds. This makes the fitted view cover the circle's extent, not only
                // its center.
                LatLng tLatLng = new LatLng(circleLatLng.latitude + radi * llm, circleLatLng.longitude);
                LatLng bLatLng = new LatLng(circleLatLng.latitude - radi * llm, circleLatLng.longitude);
                LatLng lLatLng = new LatLng(circleLatLng.latitude, circleLatLng.longitude + radi * llm);
                LatLng rLatLng = new LatLng(circleLatLng.latitude, circleLatLng.longitude - radi * llm);
                builder.include(tLatLng);
                builder.include(bLatLng);
                builder.include(lLatLng);
                builder.include(rLatLng);
            } else {
                Toast.makeText(this, R.string.circle_data_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mMapView.onDestroy();
        mMapView = null;
    }


    //显示所有目标到地图上面
    private void showAllTargets() {
        for (int i = 0; i < targets.size(); i++) {
            Target target = targets.get(i);
            // A target without a track gets no marker and adds nothing to the bounds.
            if (target.getTrack() != null) {
                LatLng point = Consts.getConverter(new LatLng(target.getTrack().getLat(), target.getTrack().getLon()));
                // A target gets the exception icon when bit 3 or bit 27 of its getSwList() value
                // is set, or when Consts.isLost flags it from its server and receive times.
                // Otherwise it gets the normal icon for its icon key.
                boolean isNormal = true;
                //未定位使用的SW_GPS
                if (Consts.bitTest(0, 3, target.getTrack().getSwList())) {//byte,bit,int
                    isNormal = false;
                }
                if (Consts.bitTest(0, 27, target.getTrack().getSwList())) {
                    isNormal = false;
                }

                if (Consts.isLost(target.getTrack().getServerTime(), target.getTrack().getRecvTime())) {
                    isNormal = false;
                }
                //构建Marker图标
                BitmapDescriptor bitmap;
                if (isNormal) {
                    bitmap = BitmapDescriptorFactory.fromResource(Consts.getSrcFromKey(target.getIcon()));
                } else {
                    bitmap = BitmapDescriptorFactory.fromResource(Consts.getSrcExceptionFromKey(target.getIcon()));
                }
                //构建MarkerOption，用于在地图上添加Marker
                OverlayOptions option = new MarkerOptions()
                        .position(point)
                        .icon(bitmap)
                        .zIndex(1)
                        .title(target.getTargetId())
                        .anchor(0.5F, 0.5F);
                //在地图上添加Marker，并显示
                mBaiduMap.addOverlay(option);
                // The marker uses zIndex 1, so targets sit above the device marker at zIndex 0;
                // its position then widens the bounds.
                builder.include(point);
            }
        }
    }

    /***
     * 定位SDK监听函数
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Only the first fix is handled: the listener removes itself and stops the client, so
            // the 30-second scan interval set in initLocation brings no further updates here.
            latLng=new LatLng(location.getLatitude(),location.getLongitude());
            mLocationClient.unRegisterLocationListener(myListener);
            mLocationClient.stop();
            builder.include(latLng);
            //构建Marker图标
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_center_point);
            //构建MarkerOption，用于在地图上添加Marker
            OverlayOptions option = new MarkerOptions()
                    .position(latLng)
                    .icon(bitmap)
                    .zIndex(0)
                    .anchor(0.5F, 0.5F);
            //在地图上添加Marker，并显示
            mBaiduMap.addOverlay(option);
            // After 300 ms the map is refit to the bounds, which now hold the device position as
            // well as the targets and the fence.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
                }
            }, 300);
        }
    }

    /**
     * Needs mLocationClient already created and mBaiduMap already found. setListener calls it
     * after registering the listener and before start(), so the options are in place when the
     * client starts.
     */
    private void initLocation() {
        mBaiduMap.setMyLocationEnabled(true);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        option.setCoorType("bd09ll");//可选，默认gcj02，设置返回的定位结果坐标系
        int span = 30 * 1000;//30秒发送一次请求
        option.setScanSpan(span);//可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
        option.setOpenGps(true);//可选，默认false,设置是否使用gps
        mLocationClient.setLocOption(option);
    }
}
