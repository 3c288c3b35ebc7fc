/*
 * Shows one target's latest position on a Baidu map and refreshes it every ten seconds. The target
 * arrives in the intent; showInfo fills the info panel and redraws two centred markers at its
 * converted coordinates. A timer task on the UI thread calls getAllTargetInfo when the target
 * lacks a name or icon, which replaces target and then calls getTrack; otherwise it calls getTrack
 * directly. getTrack stores the newest track on the target, starts a reverse geocode whose address
 * later refreshes the panel, and redraws. Separately, LocationClient reports the device's own
 * position into latLng for the navigation and share menu actions.
 */
package com.alvenix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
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
import com.alvenix.app.BaseActivity;
import com.alvenix.app.Constant;
import com.alvenix.app.Consts;
import com.alvenix.bdmap.BDDraw;
import com.alvenix.bdmap.InfoUtils;
import com.alvenix.dto.Target;
import com.alvenix.dto.Targets;
import com.alvenix.dto.Track;
import com.alvenix.dto.TypeResponse;
import com.alvenix.utils.L;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class TrackActivity extends BaseActivity {

	private static final String TAG = "TAG";

	View view;

	/**
	 * Shared by the timer refresh, both network callbacks, the geocode listener and the menu;
	 * getAllTargetInfo may replace it with a fresh object from the server.
	 */
	Target target;

	/**
	 * Holds the aperture marker added by showInfo; the online or offline icon marker is added
	 * without keeping a reference.
	 */
	Marker mMarker;

	private BaiduMap mBaiduMap;

	InfoUtils infoUtils;

	ImageView menuImageView;

	private MapView mMapView;

	/**
	 * Device position from the latest location fix; it stays null until the first fix arrives and
	 * is passed to nav and share.
	 */
	LatLng latLng;

	public LocationClient mLocationClient = null;

	public BDLocationListener myListener = new MyLocationListener();

	TextView titleTextView;

	Gson gson = new Gson();

	BDDraw bdDraw = new BDDraw();

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {

			switch (arg0.getId()) {

			// 返回
			case R.id.backImageView:
				onBackPressed();
				break;

			// 目标信息
			case R.id.menuImageView:
				if (target != null) {
					Intent intent = new Intent(TrackActivity.this,
							ModifyTargetActivity.class);
					intent.putExtra("type", 2);
					intent.putExtra("target", target);
					startActivity(intent);
				}
				break;

			// 放大
			case R.id.zoomInImageView:
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomIn());
				break;

			// 缩小
			case R.id.zoomOutImageView:
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomOut());
				break;

			}

		}
	};

	/** 是否是第一次定位 */
	boolean isFirstLoc = true;

	Timer timer = new Timer();

	/**
	 * Timer ticks run off the UI thread, so the work is posted with runOnUiThread before it
	 * touches target or the map.
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Once getAllTargetInfo has replaced target with a named target that has an
					// icon, later ticks go straight to getTrack.
					if (TextUtils.isEmpty(target.getName())
							|| TextUtils.isEmpty(target.getIcon())) {
						getAllTargetInfo();
					}else{
						getTrack();
					}
					
				}
			});
		}
	};
	/** 获取位置 */
	GeoCoder mSearch;

	OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {

		public void onGetGeoCodeResult(GeoCodeResult result) {

		}

		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			try {
				L.d(TAG, "--------ReverseGeoCodeResult--------");
				// A failed lookup keeps the previous address. A successful one writes the address
				// onto the current track and redraws the panel.
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
					return;
				}
				target.getTrack().setAdress(result.getAddress());
				infoUtils.showView(target);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The inflated root is kept because InfoUtils receives it and the menu icon is looked up
		// in it directly.
		view = LayoutInflater.from(this).inflate(
				R.layout.activity_track, null);
		setContentView(view); // 设置当前显示的布局
		super.onCreate(savedInstanceState);
	}

	@Override
	public void findViewById() {
		// The open and close callbacks tie the edit-target menu icon's visibility to the panel
		// state.
		infoUtils = new InfoUtils(true, this, view, new InfoUtils.OnScrollListener() {

			@Override
			public void onPanelOpened() {
				menuImageView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPanelClosed() {
				menuImageView.setVisibility(View.GONE);
			}
		}, new InfoUtils.OnMenuListener() {

			@Override
			public void nav() {
				bdDraw.nav(TrackActivity.this, target, titleTextView, latLng);

			}

			@Override
			public void share() {
				bdDraw.share(TrackActivity.this, target, titleTextView, latLng);
				
			}
		});
		
		infoUtils.setHideRight(false);
		infoUtils.showSpeed();

		ImageView backImageView = (ImageView) findViewById(R.id.backImageView);
		backImageView.setVisibility(View.VISIBLE);
		backImageView.setOnClickListener(onClickListener);
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(R.string.track);

		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();

		// initLocation applies the options before start is called, so the first request already
		// uses them.
		mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
		mLocationClient.registerLocationListener(myListener); // 注册监听函数
		initLocation();
		mLocationClient.start();

		ImageView zoomInImageView = (ImageView) findViewById(R.id.zoomInImageView);
		zoomInImageView.setOnClickListener(onClickListener);
		ImageView zoomOutImageView = (ImageView) findViewById(R.id.zoomOutImageView);
		zoomOutImageView.setOnClickListener(onClickListener);

		// Returning true consumes the tap. Any marker tap calls showInfo, which also recentres the
		// map on the target.
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker arg0) {
				showInfo();
				return true;
			}
		});

		menuImageView = (ImageView) view.findViewById(R.id.menuImageView);
		menuImageView.setImageResource(R.drawable.modify_info);
		menuImageView.setOnClickListener(onClickListener);
	}

	@Override
	public void setListener() {

	}

	@Override
	public void initData() {

		// The target comes from the intent as a Serializable. Its track may be null, in which case
		// showInfo fills only the panel.
		target = (Target) getIntent().getSerializableExtra("target");

		showInfo();

		// 初始化搜索模块，注册事件监听
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(listener);

		// Scheduled after mSearch exists, since any tick can reach getTrack, whose reply calls
		// mSearch.reverseGeoCode.
		timer.schedule(task, 1000, 1000 * 10);// 第一次延迟1000毫秒 之后每1000*10毫秒执行一次
	}

	private void showInfo() {
		
		
		// The panel is updated before the null check; only the map drawing below needs a track.
		infoUtils.showView(target);
		
		if (target ==null || target.getTrack() == null) {
			return;
		}

		// Clearing first removes the previous pair of markers, so each refresh leaves one position
		// on the map.
		mBaiduMap.clear();

		// The same Consts.getConverter conversion is used for the reverse geocode in getTrack, so
		// the marker and the looked-up address refer to the same point.
		LatLng point = Consts.getConverter(new LatLng(target.getTrack().getLat(), target.getTrack().getLon()));
		BitmapDescriptor bitmap;
		// 显示位置
		if (Consts.isTrackLost(target.getTrack().getServerTime(),
				target.getTrack().getRecvTime())) {
			// Consts.isTrackLost is given the server time and the track's receive time. When it
			// reports the track lost, the offline icon is drawn; otherwise the online icon is
			// drawn.
			bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.track_offline);
		} else {
			bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.track_online);
		}
		// Both markers use anchor 0.5, 0.5, so the aperture image and the status icon share the
		// same centre point.
		OverlayOptions option = new MarkerOptions().anchor(0.5f, 0.5f)
				.position(point).icon(bitmap);
		
		OverlayOptions optionAperture = new MarkerOptions().anchor(0.5f, 0.5f)
				.position(point).icon(BitmapDescriptorFactory.fromResource(R.drawable.aperture));
		mMarker = (Marker) mBaiduMap.addOverlay(optionAperture);
		mBaiduMap.addOverlay(option);
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
	}

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// The accuracy radius and position come from the fix, while the direction is fixed at
			// 100.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);

			// Kept as reported, in the bd09ll system requested by initLocation.
			latLng = new LatLng(location.getLatitude(), location.getLongitude());
		}
	}

	private void initLocation() {
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式为高精度
		option.setCoorType("bd09ll");// 设置返回的定位结果坐标系
		// 10000 ms, so own-location fixes are requested about every ten seconds, the same period
		// as the target refresh timer.
		int span = 10000;
		option.setScanSpan(span);// 设置发起定位请求的间隔
		option.setOpenGps(true);// 设置是否使用gps
		mLocationClient.setLocOption(option); // 设置定位参数
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		// Stops location updates and releases the map view. Cancelling the timer discards any
		// ticks not yet run.
		super.onDestroy();
		mLocationClient.unRegisterLocationListener(myListener);
		mLocationClient.stop();
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;

		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
	/**
	 * POSTs a JSON body with a one-element targetIdList and the login token, and receives the
	 * reply as a TypeResponse of Targets.
	 */
	private void getAllTargetInfo(){
		
		RequestParams params = new RequestParams(
				"https://api.example:8081/app/qryTargets");
		params.addHeader("Content-Type", "application/json; charset=utf-8");
		JSONObject body = new JSONObject();
		try {
			JSONArray array = new JSONArray();
			array.put(target.getTargetId());
			body.put("targetIdList", array);
			body.put("loginToken", Constant.LOGIN_TOKEN);
		} catch (Exception e) {
			e.printStackTrace();
		}
		L.d("targetId = " + target.getTargetId());
		L.d("https://api.example:8081/app/qryTargets");
		params.setBodyContent(body.toString());

		x.http().post(params, new CommonCallback<TypeResponse<Targets>>() {
			
			@Override
			public void onError(Throwable arg0, boolean arg1) {
				// Network errors are shown to the user here, while getTrack only logs them.
				Consts.showNetErrorMsg(TrackActivity.this, arg0);
			}
			
			@Override
			public void onCancelled(CancelledException arg0) {
				
			}
			
			@Override
			public void onFinished() {
				
			}
			
			@Override
			public void onSuccess(TypeResponse<Targets> arg0) {
				List<Target> list = arg0.getResult().getTargetInfoList();
				// When the list is empty, target stays unchanged and an error toast appears.
				// Because its name or icon is still empty, the next tick tries again.
				if(list != null && list.size() > 0){
					target = list.get(0);
					getTrack();
				}else {
					Toast.makeText(TrackActivity.this, R.string.fence_traget_info_error, Toast.LENGTH_SHORT).show();
				}
			}
		});

	}
	
	private void getTrack(){

		RequestParams params = new RequestParams(
				"https://api.example:8081/app/qryLatestTracks?");

		params.addHeader("Content-Type", "application/json; charset=utf-8");
		params.addParameter("loginToken", Constant.LOGIN_TOKEN);
		// Only one id is sent, and only the first entry of trkList is used below.
		params.addParameter("targetIds", target.getTargetId());

		params.setAsJsonContent(true);

		L.d(TAG, "https://api.example:8081/app/qryLatestTracks?targetIds="
				+ target.getTargetId());
		x.http().get(params, new CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException arg0) {
				L.d(TAG, "----onCancelled----");
			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				L.d(TAG, "----onError----");
			}

			@Override
			public void onFinished() {
				L.d(TAG, "----onFinished----");
			}

			@Override
			public void onSuccess(String arg0) {
				try {
					L.d(TAG, arg0);
					JSONObject jsonObject = new JSONObject(arg0);
					int code = jsonObject.getInt("errCode");

					if (Consts.showHttpToast(TrackActivity.this, code)) {

						long serverTime = jsonObject.getJSONObject("result").getLong(
								"serverTime");
						// A missing trkList defaults to "[]", so track becomes null and nothing is
						// redrawn. A missing result or serverTime throws instead, which shows the
						// error toast.
						List<Track> list = gson.fromJson(jsonObject
								.getJSONObject("result").optString("trkList", "[]"),
								new TypeToken<List<Track>>() {
								}.getType());

						Track track = list.isEmpty() ? null : list.get(0);

						if (track != null) {
							// The reply's serverTime is copied onto the track so showInfo can
							// compare it with the receive time to choose the online or offline
							// icon.
							track.setServerTime(serverTime);
							target.setTrack(track);
							// The reverse geocode is asynchronous: showInfo draws at once without
							// the new address, and the listener redraws the panel when the address
							// arrives.
							mSearch.reverseGeoCode(new ReverseGeoCodeOption()
									.location(Consts.getConverter(new LatLng(target
											.getTrack().getLat(), target
											.getTrack().getLon()))));
							showInfo();
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(TrackActivity.this, R.string.error_result,
							Toast.LENGTH_SHORT).show();
				}

			}
		});
	
	}

	@Override
	public void onBackPressed() {
		// The back icon also routes here, so back first closes an open info panel and only
		// finishes the activity when the panel is closed.
		if (infoUtils.isOpen()) {
			infoUtils.closePanel();
		} else {
			finish();
		}
	}
}
