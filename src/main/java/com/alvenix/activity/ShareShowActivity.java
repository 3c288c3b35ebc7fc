/*
 * Shows one tracked target on a Baidu map: it places a marker at the target's latest track point,
 * turns that point into an address for the info panel, and can also draw geofence regions. A
 * Target passed in the Intent is drawn directly, and its track is fetched first if it has none.
 * Without one, the target is fetched by id, then its track, and only then is it drawn; region ids
 * passed as "rgn" are fetched and drawn in parallel. The fields target, mBaiduMap, mSearch and
 * infoUtils are shared by all these asynchronous callbacks, so the map, geocoder and panel must
 * exist before any request returns.
 */
package com.alvenix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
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
import com.alvenix.activity.FencesActivity.BackData;
import com.alvenix.app.BaseActivity;
import com.alvenix.app.Constant;
import com.alvenix.app.Consts;
import com.alvenix.bdmap.BDDraw;
import com.alvenix.bdmap.InfoUtils;
import com.alvenix.bdmap.InfoUtils.OnMenuListener;
import com.alvenix.bdmap.InfoUtils.OnScrollListener;
import com.alvenix.dto.FenceData;
import com.alvenix.dto.Target;
import com.alvenix.dto.Targets;
import com.alvenix.dto.Track;
import com.alvenix.dto.TypeResponse;
import com.alvenix.utils.L;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ShareShowActivity extends BaseActivity {

	View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The inflated root is kept in view, because menuImageView and InfoUtils look their
		// children up through it; it is attached before super.onCreate, so view lookups made
		// during the base call can find it.
		view = LayoutInflater.from(this).inflate(R.layout.activity_track, null);
		setContentView(view);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void findViewById() {
		ImageView backImageView = (ImageView) findViewById(R.id.backImageView);
		backImageView.setVisibility(View.VISIBLE);
		backImageView.setOnClickListener(onClickListener);

		titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(R.string.guiji);

		// map
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		// Starts at zoom level 16; the zoom buttons later step it from there.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(16));
		// 定位初始化
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myListener); // 注册监听函数
		// The options must be set before start(), or the client would begin with its defaults.
		initLocation();
		mLocationClient.start();

		ImageView zoomInImageView = (ImageView) findViewById(R.id.zoomInImageView);
		zoomInImageView.setOnClickListener(onClickListener);
		ImageView zoomOutImageView = (ImageView) findViewById(R.id.zoomOutImageView);
		zoomOutImageView.setOnClickListener(onClickListener);

		// Looked up through the saved root view; it stays hidden until the panel opens, and only
		// when isShowAll is set.
		menuImageView = (ImageView) view.findViewById(R.id.menuImageView);
		menuImageView.setImageResource(R.drawable.modify_info);
		menuImageView.setOnClickListener(onClickListener);
	}

	@Override
	public void setListener() {
		// mSearch must exist before showInMap runs, since that method calls reverseGeoCode on it
		// without a null check.
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(listener);
	}

	@Override
	public void initData() {
		trkId = getIntent().getStringExtra("trkId");
		myTarget = getIntent().getStringExtra("myTarget");
		trkDate = getIntent().getStringExtra("trkDate");
		rgn = getIntent().getStringExtra("rgn");
		// Defaults to true when the extra is absent; when false, the edit-menu button never
		// appears.
		final boolean isShowAll = getIntent().getBooleanExtra("isShowAll", true);
		infoUtils = new InfoUtils(isShowAll, ShareShowActivity.this, view,
				new OnScrollListener() {

					@Override
					public void onPanelOpened() {
						if (isShowAll) {
							menuImageView.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onPanelClosed() {
						menuImageView.setVisibility(View.GONE);
					}
				}, new OnMenuListener() {

					@Override
					public void nav() {
						// latLng is the device's own position from MyLocationListener, so it stays
						// null until the first location fix arrives.
						bdDraw.nav(ShareShowActivity.this, target, titleTextView, latLng);
					}

					@Override
					public void share() {
						bdDraw.share(ShareShowActivity.this, target, titleTextView, latLng);
					}
				});
		target = (Target) getIntent().getSerializableExtra("Target");
		// The two entry paths: with no serialized Target, the target id (myTarget) leads to a
		// qryTargets call, then getTrack, then showInMap; with one, drawing starts at once.
		if (target == null) {
			// 1 从消息跳转过来的
			L.d("类是消息跳转");
			getAllTargetInfo();
			if (!TextUtils.isEmpty(rgn)) {
				// 获取围栏
				getFences(rgn);
			}
		} else {
			L.d("其他跳转");
			// 从别的页面跳到这个页面 所以只需画图就可以了
			showInMap();
		}
	}

	/**
	 * Draws the target if its track is known; otherwise it calls getTrack, whose success path sets
	 * the track and calls back here, so this recursion ends after one round when the list is
	 * non-empty.
	 */
	private void showInMap() {
		if (target != null) {
			if (target.getTrack() == null) {
				getTrack();
			} else {
				infoUtils.showView(target);
				if (mBaiduMap != null) {
					LatLng llA = new LatLng(target.getTrack().getLat(), target.getTrack().getLon());
					// Converts the server coordinate through Consts.getConverter before placing
					// it, so the marker, centering and geocoding all use the converted point.
					llA = Consts.getConverter(llA);
					// The marker uses the exception icon if either bitTest check on swList
					// matches, or if Consts.isLost judges the server and receive times as lost;
					// otherwise it uses the normal icon for the same icon key.
					boolean isNormal = true;
					if (Consts.bitTest(0, 3, target.getTrack().getSwList())) {
						isNormal = false;
					}
					if (Consts.bitTest(0, 27, target.getTrack().getSwList())) {
						isNormal = false;
					}
					if (Consts
							.isLost(target.getTrack().getServerTime(), target.getTrack().getRecvTime())) {
						isNormal = false;
					}
					BitmapDescriptor bitmap;
					if (isNormal) {
						bitmap = BitmapDescriptorFactory.fromResource(Consts.getSrcFromKey(target
								.getIcon()));
					} else {
						bitmap = BitmapDescriptorFactory.fromResource(Consts
								.getSrcExceptionFromKey(target.getIcon()));
					}
					OverlayOptions option = new MarkerOptions().position(llA).icon(bitmap)
							.title(target.getTargetId());
					mBaiduMap.addOverlay(option);
					mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(llA));

					// The result comes back asynchronously in listener, which writes the address
					// into the track and refreshes the panel a second time.
					mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(llA));
				}
			}
		}
	}

	private void initLocation() {
		mBaiduMap.setMyLocationEnabled(true);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationMode.Hight_Accuracy);// 定位模式：高精度
		// Asks for fixes in Baidu's bd09ll latitude/longitude type, requested every 10000 ms with
		// GPS on.
		option.setCoorType("bd09ll");
		int span = 10000;
		option.setScanSpan(span);
		option.setOpenGps(true);
		mLocationClient.setLocOption(option);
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
		super.onDestroy();
		// Listener and client are stopped before the map is destroyed, so no late fix reaches
		// setMyLocationData on a released map.
		mLocationClient.unRegisterLocationListener(myListener);
		mLocationClient.stop();
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
	}

	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	LatLng latLng;
	Gson gson = new Gson();

	OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backImageView:
				onBackPressed();
				break;
			case R.id.menuImageView:
				if (target != null) {
					// Opens the edit screen with type 2 and the loaded target; a tap before any
					// target is known does nothing.
					Intent intent = new Intent(ShareShowActivity.this, ModifyTargetActivity.class);
					intent.putExtra("type", 2);
					intent.putExtra("target", target);
					startActivity(intent);
				}
				break;
			case R.id.zoomInImageView:
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomIn());
				break;
			case R.id.zoomOutImageView:
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomOut());
				break;
			default:
				break;
			}
		}
	};

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Direction is fixed at 100 rather than taken from the fix; the radius sets the
			// accuracy circle.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			// Kept for the panel's nav and share actions as the starting point.
			latLng = new LatLng(location.getLatitude(), location.getLongitude());
		}

	}

	String trkId;
	String myTarget;
	String trkDate;
	String rgn;
	ImageView menuImageView;
	boolean isFirstLoc = true;
	Target target;

	/**
	 * 获取当前跟踪情况
	 */
	private void getTrack() {
		// With no trkId, the latest track of the target is queried by target id; otherwise one
		// stored track is queried by trkId and trkDate.
		if (trkId == null) {
			RequestParams params = new RequestParams(
					"https://tracker.example:8081/app/qryLatestTracks?");
			params.addHeader("Content-Type", "application/json; charset=utf-8");
			params.addParameter("loginToken", Constant.LOGIN_TOKEN);
			params.addParameter("targetIds", target.getTargetId());
			params.setAsJsonContent(true);
			L.d("https://tracker.example:8081/app/qryLatestTracks?loginToken=***"
					+ "&targetIds=" + target.getTargetId());
			org.xutils.x.http().get(params, new CommonCallback<String>() {

				@Override
				public void onSuccess(String response) {
					try {
						JSONObject object = new JSONObject(response);
						boolean isOk = Consts.showHttpToast(ShareShowActivity.this,
								object.getInt("errCode"));
						if (isOk) {
							JSONObject result = object.getJSONObject("result");
							long validDays = result.getLong("serverTime");
							List<Track> datas;
							// A missing trkList is treated as an empty list, which leads to the
							// not_locus toast rather than a parse failure.
							if (object.getJSONObject("result").opt("trkList") == null) {
								datas = new ArrayList<Track>();
							} else {
								Gson gson = new Gson();
								datas = gson.fromJson(object.getJSONObject("result").getString(
										"trkList"), new TypeToken<List<Track>>() {
								}.getType());
							}
							// Only the first track in the list is used.
							if (datas.size() > 0) {
								target.setTrack(datas.get(0));
								showInMap();
							} else {
								// With no track the panel is hidden, since there is nothing to
								// show in it.
								infoUtils.setPanel(View.GONE);
								Toast.makeText(ShareShowActivity.this, R.string.not_locus,
										Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Any JSON or Gson failure ends here: an error toast, and the panel is
						// hidden.
						Toast.makeText(ShareShowActivity.this, R.string.error_result,
								Toast.LENGTH_SHORT).show();
						infoUtils.setPanel(View.GONE);
					}
				}

				@Override
				public void onFinished() {

				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					Consts.showNetErrorMsg(ShareShowActivity.this, ex);
					infoUtils.setPanel(View.GONE);
				}

				@Override
				public void onCancelled(CancelledException arg0) {

				}
			});
		} else {
			L.d("https://tracker.example:8081/app/qryTrackById?loginToken=***"
					+ "&trkId=" + trkId + "&trkDate=" + trkDate);
			RequestParams params = new RequestParams(
					"https://tracker.example:8081/app/qryTrackById?");
			params.addHeader("Content-Type", "application/json; charset=utf-8");
			params.addParameter("loginToken", Constant.LOGIN_TOKEN);
			params.addParameter("trkId", trkId);
			params.addParameter("trkDate", trkDate);
			org.xutils.x.http().get(params, new CommonCallback<String>() {

				@Override
				public void onSuccess(String response) {
					try {
						JSONObject object = new JSONObject(response);
						boolean isOk = Consts.showHttpToast(ShareShowActivity.this,
								object.getInt("errCode"));
						if (isOk) {
							// Unlike the branch above, a missing trkList key throws from getString
							// and is handled by the catch below.
							List<Track> datas = gson.fromJson(object.getJSONObject("result")
									.getString("trkList"), new TypeToken<List<Track>>() {
							}.getType());
							if (datas.size() > 0) {
								target.setTrack(datas.get(0));
								showInMap();
							} else {
								infoUtils.setPanel(View.GONE);
								Toast.makeText(ShareShowActivity.this, R.string.not_locus,
										Toast.LENGTH_SHORT).show();
							}
						} else {
							// A non-OK errCode hides the panel; showHttpToast has already reported
							// the code.
							infoUtils.setPanel(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(ShareShowActivity.this, R.string.error_result,
								Toast.LENGTH_SHORT).show();
						infoUtils.setPanel(View.GONE);
					}
				}

				@Override
				public void onFinished() {

				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					Consts.showNetErrorMsg(ShareShowActivity.this, ex);
					infoUtils.setPanel(View.GONE);
				}

				@Override
				public void onCancelled(CancelledException arg0) {

				}
			});
		}
	}

	TextView titleTextView;
	InfoUtils infoUtils;

	/**
	 * 获取目标信息
	 */
	private void getAllTargetInfo() {

		RequestParams params = new RequestParams("https://tracker.example:8081/app/qryTargets");
		params.addHeader("Content-Type", "application/json; charset=utf-8");

		// The request body is {"targetIdList":[myTarget],"loginToken":...}, a list holding just
		// the one id from the Intent.
		JSONObject jsonObject = new JSONObject();
		try {
			JSONArray array = new JSONArray();
			array.put(myTarget);
			jsonObject.put("targetIdList", array);
			jsonObject.put("loginToken", Constant.LOGIN_TOKEN);
		} catch (Exception e) {
			e.printStackTrace();
		}
		L.d("targetIdList: " + myTarget);
		L.d("https://tracker.example:8081/app/qryTargets");
		params.setBodyContent(jsonObject.toString());
		// xUtils parses the reply straight into TypeResponse<Targets>, so no manual JSON handling
		// is needed here.
		x.http().post(params, new CommonCallback<TypeResponse<Targets>>() {
			@Override
			public void onSuccess(TypeResponse<Targets> response) {
				boolean isOk = Consts.showHttpToast(ShareShowActivity.this, response.getErrCode());
				if (isOk) {
					List<Target> targetList = response.getResult().getTargetInfoList();
					if (targetList == null) {
						L.d("targetList == null");
						Toast.makeText(ShareShowActivity.this, R.string.error_result,
								Toast.LENGTH_SHORT).show();
					} else {
						L.d("targetList.size() == " + targetList.size());
						if (targetList.size() > 0) {
							// Only the first returned target is shown; assigning it here is what
							// lets getTrack, the menu button and the geocode listener use it.
							target = targetList.get(0);
							getTrack();
						} else {
							Toast.makeText(ShareShowActivity.this, R.string.not_target,
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Consts.showNetErrorMsg(ShareShowActivity.this, ex);
			}

			@Override
			public void onCancelled(CancelledException arg0) {

			}
		});
	}

	BDDraw bdDraw = new BDDraw();

	GeoCoder mSearch;

	/**
	 * Runs at the same time as the target lookup, and both end by centering the map, so whichever
	 * response arrives last decides the final view.
	 */
	public void getFences(String regionIdList) {
		// 获取围栏信息
		RequestParams params = new RequestParams("https://tracker.example:8081/app/qryRegions?");
		params.addHeader("Content-Type", "application/json; charset=utf-8");
		params.addParameter("loginToken", Constant.LOGIN_TOKEN);
		// The caller's region id string is sent unchanged as one parameter; getDetail asks for the
		// shapes themselves.
		params.addParameter("regionIdList", regionIdList);
		params.addParameter("getDetail", true);
		params.setAsJsonContent(true);
		x.http().get(params, new CommonCallback<String>() {
			@SuppressWarnings("deprecation")
			@Override
			public void onSuccess(String response) {
				System.out.println(response);
				// Reuses FencesActivity's BackData as the response type; a null result from Gson
				// leads to the error toast below.
				BackData fencesBackData = gson.fromJson(response, BackData.class);
				if (fencesBackData == null) {
					Toast.makeText(ShareShowActivity.this, R.string.error_result, Toast.LENGTH_SHORT)
							.show();
				} else {
					boolean isOk = Consts.showHttpToast(ShareShowActivity.this,
							fencesBackData.getErrCode());
					if (isOk) {
						if (fencesBackData.getResult() == null
								|| fencesBackData.getResult().getRegionInfoList() == null) {
							Toast.makeText(ShareShowActivity.this, R.string.error_result,
									Toast.LENGTH_SHORT).show();
						} else {
							List<FenceData> fencesDatas = fencesBackData.getResult()
									.getRegionInfoList();
							// Each region is drawn on top of the existing overlays; nothing is
							// cleared first.
							for (FenceData fenceData : fencesDatas) {
								drawFence(fenceData);
							}
						}
					}
				}
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Consts.showNetErrorMsg(ShareShowActivity.this, ex);
			}

			@Override
			public void onCancelled(CancelledException arg0) {

			}
		});
	}

	/**
	 * Picks the drawing routine from geoType: 1 circle, 2 rectangle, 3 polygon, 4 polyline, 5
	 * point; any other code is skipped without a message.
	 */
	private void drawFence(FenceData fenceData) {

		switch (fenceData.getGeoType()) {

		case 5: // POINT
			bdDraw.drawDefaultPoint(this, mBaiduMap, fenceData);
			break;

		case 4: // POLYLINE
			bdDraw.drawDefaultBrokenLine(this, mBaiduMap, fenceData);
			break;

		case 3:
			bdDraw.drawDefaultPolygon(this, mBaiduMap, fenceData);
			break;

		case 1:
			drawDefaultCircle(fenceData);
			break;

		case 2:
			bdDraw.drawDefaultRectangle(this, mBaiduMap, fenceData);
			break;
		default:
			break;
		}
	}

	/**
	 * Parses the path itself: e.g. "116.4,39.9:500" gives commaIndex 5 and colonIndex 10, so lon
	 * "116.4", lat "39.9" and radius "500", which is cast to 500 for the circle.
	 */
	private void drawDefaultCircle(FenceData fenceData) {
		// path format: "lon,lat:radius"
		String path = fenceData.getPath();
		if (TextUtils.isEmpty(path)) {
			Toast.makeText(ShareShowActivity.this, R.string.circle_data_error, Toast.LENGTH_SHORT)
					.show();
		} else {
			int commaIndex = path.indexOf(",");
			int colonIndex = path.indexOf(":");
			String lon, lat, radius;
			double radi;
			// Both separators must be present; the longitude comes before the first comma and the
			// radius after the first colon.
			if (commaIndex != -1 && colonIndex != -1) {
				lon = path.substring(0, commaIndex);
				lat = path.substring(commaIndex + 1, colonIndex);
				radius = path.substring(colonIndex + 1, path.length());
				radi = Double.valueOf(radius);
				// LatLng takes latitude first, so the order from the path is swapped here.
				LatLng circleLatLng = new LatLng(Double.valueOf(lat), Double.valueOf(lon));
				// Converted like the target marker, so fence and marker line up in the same
				// coordinate type.
				circleLatLng = Consts.getConverter(circleLatLng);
				OverlayOptions circleOption = new CircleOptions().center(circleLatLng)
						.radius((int) radi).stroke(new Stroke(5, 0xAA00FF00)).fillColor(0xAAFFFF00);
				mBaiduMap.addOverlay(circleOption);
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(circleLatLng));
			} else {
				Toast.makeText(ShareShowActivity.this, R.string.circle_data_error,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			// On a failed lookup the panel keeps what showInMap already showed, only without an
			// address.
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				return;
			} else {
				// target and its track are always set here, because the geocode request is only
				// made from showInMap once both exist.
				target.getTrack().setAdress(result.getAddress());
				infoUtils.showView(target);
			}
		}

		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
		}
	};

	@Override
	public void onBackPressed() {
		// The first back press closes an open info panel; only a press with the panel closed
		// leaves the screen.
		if (infoUtils.isOpen()) {
			infoUtils.closePanel();
		} else {
			finish();
		}
	}
}
