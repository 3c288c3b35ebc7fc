/*
 * Edits one existing geofence passed in the launching intent. The map shows the fence, and for
 * circle fences a fixed circular mask stands for the circle, whose radius the user sets by text,
 * by preset buttons, or by zooming and panning the map under the mask. Setup draws the fence and
 * sets the alarm radio from the fence's rule, then chains requests: related target ids, then
 * target details, then latest tracks, then markers, then one reverse geocode at a time. The shared
 * targets list, the mask's pixel geometry and the center latLng are fields read by the listeners,
 * the save request and the related-target screen. A successful save or delete opens the fence list
 * and finishes this screen.
 */
package com.alvenix.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap.OnMapStatusChangeListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.eeye.momo.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvenix.app.BaseActivity;
import com.alvenix.app.Constant;
import com.alvenix.app.Consts;
import com.alvenix.bdmap.BDDraw;
import com.alvenix.dto.FenceData;
import com.alvenix.dto.RelevanceData;
import com.alvenix.dto.Target;
import com.alvenix.dto.Targets;
import com.alvenix.dto.Track;
import com.alvenix.dto.TypeResponse;
import com.alvenix.utils.FormatUtils;
import com.alvenix.utils.L;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Overrides the findViewById, setListener and initData hooks of BaseActivity and handles the
 * title-bar and confirm clicks itself.
 */
public class FenceActivity extends BaseActivity implements OnClickListener {
	private static final String TAG = "FenceActivity";
	RadioButton fiveHundredRadioButton;
	RadioButton kmRadioButton;
	RadioButton inRadioButton;
	RadioButton outRadioButton;
	EditText radiusEditText;
	FenceData fenceData;
	FenceData fenceInfo;
	String name;
	List<Target> targets = new ArrayList<Target>();
	int type = 0;//0是不报警，1是进入报警，2是离开报警
	BaiduMap mBaiduMap;
	MapView mMapView;
	/**
	 * Set in onDestroy so that late reverse-geocode callbacks stop walking the targets list.
	 */
	boolean isDestory = false;
	Gson gson = new Gson();
	/**
	 * Becomes true once the related-target screen returns a new list, which makes a successful
	 * save also rebind those targets to this region.
	 */
	boolean isRefresh = false;
	BDDraw bdDraw = new BDDraw();
	GeoCoder mSearch;
	LatLng latLng;
	/**
	 * Circle radius in meters, sent in the saved path; the text field holds kilometers, so "1.5"
	 * gives 1500.
	 */
	int radius;
	/**
	 * Map center in map coordinates, taken from the loaded circle and then from every finished map
	 * gesture.
	 */
	double longitude;
	double latitude;
	LinearLayout radiusLayout;
	/**
	 * Related target ids from the first request, reused unchanged as the body of the
	 * target-details request.
	 */
	JSONArray jsonArray;
	/**
	 * Mask left, top and half-width in pixels. Zero means the mask was not measured yet, so each
	 * reader measures it lazily.
	 */
	int leftPx = 0;
	int topPx = 0;
	int radiusPx = 0;
	/**
	 * Zoom level at gesture start, compared at gesture end to tell a zoom from a pan.
	 */
	float mapStatuschangeZoom;
	ImageView mapMaskImageView;
	/**
	 * One-shot flag set just before the zoom listener writes the radius text, so the text watcher
	 * does not zoom the map back.
	 */
	boolean isMoveMap = false;
	/**
	 * Index of the next target to reverse-geocode; it only increases, so each target is visited
	 * once.
	 */
	int positionLocation = 0;
	/**
	 * Shared progress dialog. Whichever request ends a chain dismisses it, and every dismiss
	 * checks for null because the load chain runs with no dialog shown.
	 */
	ProgressDialog pd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.activity_fence_add);
		super.onCreate(savedInstanceState);
	}

	/**
	 * 获取控件
	 */
	@Override
	public void findViewById() {
		mapMaskImageView = (ImageView)findViewById(R.id.mapMaskImageView);
		((TextView)findViewById(R.id.menuTextView)).setVisibility(View.GONE);
		radiusLayout = (LinearLayout)findViewById(R.id.radiusLayout);
		ImageView backImageView = (ImageView)findViewById(R.id.backImageView);
		backImageView.setVisibility(View.VISIBLE);
		backImageView.setOnClickListener(this);
		((TextView)findViewById(R.id.titleTextView)).setText(R.string.fence);
		ImageView menuImageView = (ImageView)findViewById(R.id.menuImageView);
		menuImageView.setVisibility(View.VISIBLE);
		menuImageView.setImageResource(R.drawable.menu);
		menuImageView.setOnClickListener(this);
		
		ImageView deleteImageView = (ImageView)findViewById(R.id.menu2ImageView);
		deleteImageView.setVisibility(View.VISIBLE);
		deleteImageView.setImageResource(R.drawable.menu_delete);
		deleteImageView.setOnClickListener(this);
		//确定
		TextView sureTextButton = (TextView)findViewById(R.id.sureTextView);
		sureTextButton.setOnClickListener(this);
		//单选按钮
		fiveHundredRadioButton = (RadioButton)findViewById(R.id.fiveHundredRadioButton);
		kmRadioButton = (RadioButton)findViewById(R.id.kmRadioButton);
		inRadioButton = (RadioButton)findViewById(R.id.inRadioButton);
		outRadioButton = (RadioButton)findViewById(R.id.outRadioButton);
		//距离
		radiusEditText = (EditText)findViewById(R.id.radiusEditText);
		// Parses the kilometer text on every change. Empty text or a lone "." leaves radius 0.
		// Above 200 km the text is reset to "200", which reruns this watcher with exactly 200000
		// and so passes the check.
		radiusEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String radiuString = radiusEditText.getText().toString();
				if(!radiuString.equals("") && !radiuString.equals(".")){
					radius = (int)(Double.valueOf(radiuString)*1000);
					if(radius>200000){
						L.d("radius = "+radius);
						radiusEditText.setText("200");
						int length = radiusEditText.getText().toString().length();
						radiusEditText.setSelection(length);
					}else{
						if(latLng!=null){
							// When the map itself wrote the text, the flag is consumed and the map
							// is left as it is; otherwise the new radius and center go to
							// bdDraw.zoomMap along with the mask geometry.
							if(isMoveMap){
								isMoveMap = false;
							}else{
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
		RadioGroup distanceRadioGroup = (RadioGroup)findViewById(R.id.distanceRadioGroup);
		distanceRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each preset sets radius and then the text. The text change reruns the watcher,
				// which derives the same 500 or 1000 and calls zoomMap a second time. setSelection
				// keeps the cursor at the end.
				switch(checkedId){
					case R.id.fiveHundredRadioButton:
						radius = 500;
						bdDraw.zoomMap(mBaiduMap, leftPx, radiusPx, topPx, radius, latitude, longitude);
						radiusEditText.setText("0.5");
						int length1 = radiusEditText.getText().toString().length();
						radiusEditText.setSelection(length1);
					break;
					case R.id.kmRadioButton:
						radius = 1000;
						bdDraw.zoomMap(mBaiduMap, leftPx, radiusPx, topPx, radius, latitude, longitude);
						radiusEditText.setText("1");
						int length2 = radiusEditText.getText().toString().length();
						radiusEditText.setSelection(length2);
					break;
				}
			}
		});
		//进出报警
		RadioGroup fenceRadioGroup = (RadioGroup)findViewById(R.id.fenceRadioGroup);
		fenceRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only enter or leave can be chosen here; type stays 0 (no alarm) until one is
				// checked or setFenceRadio sets it.
				switch(checkedId){
					case R.id.outRadioButton:
						type = 2;
					break;
					case R.id.inRadioButton:
						type = 1;
					break;
				}
			}
		});
		mMapView = (MapView)findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setOnMapStatusChangeListener(new OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus mapStatus) {
				mapStatuschangeZoom = mapStatus.zoom;
			}
			@Override
			public void onMapStatusChangeFinish(MapStatus mapStatus) {
				// Measured here because the mask reports 0 before layout; once all three are
				// nonzero they are kept.
				if(leftPx == 0 || topPx == 0 || radiusPx == 0 ){
					leftPx = mapMaskImageView.getLeft();
					topPx = mapMaskImageView.getTop();
					radiusPx = mapMaskImageView.getWidth()/2;
				}
				// On a zoom, the radius is read back from the map. The top-center of the mask
				// (left+r, top) and its center (left+r, top+r) are projected to coordinates, and
				// their distance in meters is the real radius. For example, 750 m becomes 0.75 km
				// before getD2 formats it into the text field.
				if(mapStatuschangeZoom != mapStatus.zoom){
					L.d("地图缩放");
					LatLng latLng1 = mBaiduMap.getProjection().fromScreenLocation(new Point(leftPx+radiusPx, topPx));
					LatLng latLng2 = mBaiduMap.getProjection().fromScreenLocation(new Point(leftPx+radiusPx, topPx+radiusPx));
					double doubleRadius = DistanceUtil.getDistance(latLng1, latLng2);
					FormatUtils formatUtils = new FormatUtils();
					isMoveMap = true;
					radiusEditText.setText(formatUtils.getD2(doubleRadius/1000));
					int length2 = radiusEditText.getText().toString().length();
					radiusEditText.setSelection(length2);
				}else{
					L.d("地图移动");
				}
				// The center is updated after pans and zooms alike; this is the point the save
				// request sends for a circle.
				latLng = mBaiduMap.getMapStatus().target;
				longitude = latLng.longitude;
				latitude = latLng.latitude;
			}
			@Override
			public void onMapStatusChange(MapStatus mapStatus) {
			}
		});
	
	}
	/**
	 * 画地图
	 */
	public void drawCircle(){
		// For circles the outline is the mask image rather than an overlay, so clearing the map
		// and re-adding the markers is enough.
		mBaiduMap.clear();
		showAllTargets();
	}
	/**
	 * 设置事件监听
	 */
	@Override
	public void setListener() {
		// getLocusIndex calls mSearch, so this geocoder must exist before the track chain reaches
		// that step.
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(listener);
	}

	/**
	 * 初始化内存数据
	 */
	@Override
	public void initData() {
		// A missing "data" extra leaves fenceData null. Each of the three steps checks for that,
		// so the screen stays empty and sends no requests.
		fenceData = (FenceData)getIntent().getSerializableExtra("data");
		drawFence();
		setFenceRadio();
		getTargetByRegion();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.backImageView:
			finish();
			break;
		case R.id.menuImageView:
			// Opens the related-target screen with the current targets, the fence and two
			// pass-through extras. Request code 5 is what onActivityResult matches.
			Intent intent = new Intent(this, RelatedTargetByRegionActivity.class);
			intent.putExtra("data", (Serializable)targets);
			intent.putExtra("fenceData", fenceData);
			intent.putExtra("param1", getIntent().getSerializableExtra("param1"));
			intent.putExtra("param2", getIntent().getSerializableExtra("param2"));
			startActivityForResult(intent, 5);
			break;
		case R.id.menu2ImageView:
			builderDialog();
			break;
		case R.id.sureTextView:
			updateRegion();
			break;
		}
	}
	/**
	 * Redraws after the target list changes. Circles clear and re-add markers. The other codes
	 * hide the mask, add the markers and redraw the stored shape with the bdDraw method for that
	 * code.
	 */
	private void refreshMap(){
		if(fenceData!=null){
			if(fenceData.getGeoType()==1){
				drawCircle();
			}else{
				mapMaskImageView.setVisibility(View.GONE);
				showAllTargets();
				switch(fenceData.getGeoType()){
					case 2:
						bdDraw.drawDefaultRectangle(this, mBaiduMap, fenceData);
					break;
					case 3:
						bdDraw.drawDefaultPolygon(this, mBaiduMap, fenceData);
					break;
					case 4:
						bdDraw.drawDefaultBrokenLine(this, mBaiduMap, fenceData);
					break;
					case 5:
						bdDraw.drawDefaultPoint(this, mBaiduMap, fenceData);
					break;
				}
			}
		}
	}

	/**
	 * The radius controls are shown only for code 1; every other code is drawn from its stored
	 * path by bdDraw.
	 */
	private void drawFence() {
		if(fenceData!=null){
			switch(fenceData.getGeoType()){
				case 1:
					radiusLayout.setVisibility(View.VISIBLE);
					drawDefaultCircle();
					break;
				case 2:
					radiusLayout.setVisibility(View.GONE);
					bdDraw.drawDefaultRectangle(this, mBaiduMap, fenceData);
				break;
				case 3:
					radiusLayout.setVisibility(View.GONE);
					bdDraw.drawDefaultPolygon(this, mBaiduMap, fenceData);
				break;
				case 4:
					radiusLayout.setVisibility(View.GONE);
					bdDraw.drawDefaultBrokenLine(this, mBaiduMap, fenceData);
				break;
				case 5:
					radiusLayout.setVisibility(View.GONE);
					bdDraw.drawDefaultPoint(this, mBaiduMap, fenceData);
				break;
			}
		}
	}
	/**
	 * Reads a path of the form "lon,lat:radius". For example, "116.40,39.90:1500" gives lon
	 * 116.40, lat 39.90 and 1500 m. The point is converted with Consts.getConverter before the map
	 * is centered on it, and the save converts it back with getConverterBaiduToGPS.
	 */
	private void drawDefaultCircle() {
		String path = fenceData.getPath();
		if(TextUtils.isEmpty(path)){
			Toast.makeText(this,R.string.circle_data_error, Toast.LENGTH_SHORT).show();
		}else{
			int index1 = path.indexOf(",");
			int index2 = path.indexOf(":");
			if(index1!=-1 && index2!=-1){
				String lon = path.substring(0, index1);
				String lat = path.substring(index1+1, index2);
				String radiu = path.substring(index2+1, path.length());
				double radius = Double.valueOf(radiu);
				
				LatLng desLatLng = new LatLng(Double.valueOf(lat), Double.valueOf(lon));
				
				LatLng result = Consts.getConverter(desLatLng);
				longitude = result.longitude;
				latitude = result.latitude;
				latLng = result;
				L.d(result.latitude + "/" + result.longitude);
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result));
				final int iRadius = (int)radius;
				// The half-second delay lets the mask be laid out before its pixels are read. A
				// radius of 500 or 1000 checks the matching preset, which sets the text; any other
				// radius is written as kilometers. That division uses the local double, so 1500
				// gives "1.5".
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(leftPx == 0 || topPx == 0 || radiusPx == 0 ){
							leftPx = mapMaskImageView.getLeft();
							topPx = mapMaskImageView.getTop();
							radiusPx = mapMaskImageView.getWidth()/2;
						}
						if(iRadius==500){
							fiveHundredRadioButton.setChecked(true);
						}else if(iRadius==1000){
							kmRadioButton.setChecked(true);
						}else{
							radiusEditText.setText(String.valueOf(radius/1000));
						}
					}
				}, 500);
				
			}else{
				Toast.makeText(this, R.string.circle_data_error, Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Enter is applied first and leave second, so a rule with both flags ends with leave checked
	 * and type 2.
	 */
	private void setFenceRadio() {
		if(fenceData!=null && fenceData.getRegionBizRuler()!=null){
			if(fenceData.getRegionBizRuler().getEnterRpt()!=null && fenceData.getRegionBizRuler().getEnterRpt().isAlm()){
				inRadioButton.setChecked(true);
				type = 1;
			}
			if(fenceData.getRegionBizRuler().getLeaveRpt()!=null && fenceData.getRegionBizRuler().getLeaveRpt().isAlm()){
				outRadioButton.setChecked(true);
				type = 2;
			}
		}
	}
	/**
	 * Builds a body of the form {loginToken, region:{id, attrs, geoType, name, path,
	 * regionBizRuler}}. A circle's path is rebuilt from the current center, converted back to GPS,
	 * plus the radius in meters, for example "116.4,39.9:1500". Other shapes resend the stored
	 * path unchanged. With type 0 no regionBizRuler is sent.
	 */
	private void updateRegion() {
		
		pd = ProgressDialog.show(this, getString(R.string.note), getString(R.string.update_fenceing),true,true);
		
		RequestParams params = new RequestParams("https://api.example:8081/app/updateRegion");
		String path;
		if(fenceData.getGeoType()==1){
			LatLng result = Consts.getConverterBaiduToGPS(latLng);
			path = result.longitude+","+result.latitude+":"+radius;
		}else{
			path = fenceData.getPath();
		}
		String json = "";
		try { 
			JSONObject body = new JSONObject();
			body.put("loginToken", Constant.LOGIN_TOKEN);
			JSONObject region = new JSONObject();
			body.put("region", region);
			region.put("id", fenceData.getId());

			region.put("attrs", "SIMPLE");
			region.put("geoType", fenceData.getGeoType());
			region.put("name", fenceData.getName());
			region.put("path", path);
			if(type==1){
				JSONObject bizRuler = new JSONObject();
				region.put("regionBizRuler", bizRuler);
				
				JSONObject report = new JSONObject();
				bizRuler.put("enterRpt", report);
				report.put("alm", true);
			}else if(type==2){
				JSONObject bizRuler = new JSONObject();
				region.put("regionBizRuler", bizRuler);
				JSONObject report = new JSONObject();
				bizRuler.put("leaveRpt", report);
				report.put("alm", true);
			}
			json = body.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		L.d(json);
		params.addHeader("Content-Type", "application/json; charset=utf-8");
		params.setBodyContent(json);
		x.http().post(params, new CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException arg0) {
			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				if(pd!=null){
					pd.dismiss();
				}
				Consts.showNetErrorMsg(FenceActivity.this, arg0);
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String s) {
				try {
					JSONObject jsonObject = new JSONObject(s);
					// When the error code is accepted and targets were rebound, the dialog stays
					// open and the binding request finishes the flow.
					if(Consts.showHttpToast(FenceActivity.this, jsonObject.getInt("errCode"))){
						if(isRefresh){
							updateTargetRegionRelevance();
						}else{
							Intent intent = new Intent(FenceActivity.this,FencesActivity.class);
							startActivity(intent);
							FenceActivity.this.finish();
						}
					}else{
						if(pd!=null){
							pd.dismiss();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if(pd!=null){
						pd.dismiss();
					}
					Toast.makeText(FenceActivity.this, R.string.update_fence_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * Binds every current target id to this one region id; Gson serializes RelevanceData as the
	 * request body.
	 */
	private void updateTargetRegionRelevance() {
		RelevanceData data = new RelevanceData();
		data.setBind(true);
		data.setLoginToken(Constant.LOGIN_TOKEN);
		List<String> targetIdList = new ArrayList<String>();
		for(Target t:targets){
			targetIdList.add(t.getTargetId());
		}
		data.setTargetIdList(targetIdList);
		List<String> regionIdList = new ArrayList<String>();
		regionIdList.add(fenceData.getId());
		data.setRegionIdList(regionIdList);
		
		RequestParams params = new RequestParams("https://api.example:8081/app/updateTargetRegionRelevance");
		params.addHeader("Content-Type", "application/json; charset=utf-8");
		params.setBodyContent(gson.toJson(data));
		x.http().post(params, new CommonCallback<String>() {
			@Override
			public void onCancelled(CancelledException arg0) {
			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				if(pd!=null){
					pd.dismiss();
				}
				Consts.showNetErrorMsg(FenceActivity.this, arg0);
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String arg0) {
				try {
					L.d(arg0);
					JSONObject jsonObject = new JSONObject(arg0);
					if(Consts.showHttpToast(FenceActivity.this, jsonObject.getInt("errCode"))){
						Intent intent = new Intent(FenceActivity.this,FencesActivity.class);
						startActivity(intent);
						FenceActivity.this.finish();
					}else{
						if(pd!=null){
							pd.dismiss();
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					if(pd!=null){
						pd.dismiss();
					}
					Toast.makeText(FenceActivity.this,R.string.fence_update_target_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * The fence is deleted only after confirmation; "no" just closes the dialog.
	 */
	public void builderDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.sure_delete_fence);
		builder.setTitle(R.string.note);
		builder.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	deleteFence();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.no,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The map view needs these lifecycle calls forwarded to it.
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
		mMapView.onDestroy();
		mMapView = null;
		isDestory = true;
	}
	/**
	 * Step 0 of the load chain: a GET with the token and region id. A non-empty relatedTargets
	 * array moves on to the target details; an empty one ends the chain.
	 */
	public void getTargetByRegion(){
		if(fenceData!=null){
			String regionId = fenceData.getId();
			if(!TextUtils.isEmpty(regionId)){
				RequestParams params = new RequestParams("https://api.example:8081/app/qryRelatedTargetByRegion?");
				params.addHeader("Content-Type", "application/json; charset=utf-8");
				params.addParameter("loginToken", Constant.LOGIN_TOKEN);
				params.addParameter("regionId", regionId);
				x.http().get(params, new CommonCallback<String>() {
					@Override
					public void onCancelled(CancelledException arg0) {
					}

					@Override
					public void onError(Throwable arg0, boolean arg1) {
						if(pd!=null){
							pd.dismiss();
						}
						Consts.showNetErrorMsg(FenceActivity.this, arg0);
					}

					@Override
					public void onFinished() {
					}

					@Override
					public void onSuccess(String arg0) {
						try {
							JSONObject jsonObject = new JSONObject(arg0);
							if(Consts.showHttpToast(FenceActivity.this, jsonObject.getInt("errCode"))){
								jsonArray = jsonObject.getJSONObject("result").getJSONArray("relatedTargets");
								if(jsonArray.length()>0){
									getAllTargetInfo();//步骤1
								}else{
									if(pd!=null){
										pd.dismiss();
									}
								}
							}else{
								if(pd!=null){
									pd.dismiss();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							if(pd!=null){
								pd.dismiss();
							}
							Toast.makeText(FenceActivity.this,R.string.fence_traget_info_error, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}
	}
	/**
	 * xUtils parses the reply into TypeResponse<Targets>. The targets are appended to the list,
	 * which is still empty at this point of the first load.
	 */
	private void getAllTargetInfo() {
		RequestParams params1 = new RequestParams("https://api.example:8081/app/qryTargets");
		params1.addHeader("Content-Type", "application/json; charset=utf-8");
		JSONObject json = new JSONObject();
		try {
			json.put("targetIdList", jsonArray);
			json.put("loginToken", Constant.LOGIN_TOKEN);
		} catch (Exception e) {
			e.printStackTrace();
		}
		L.d(json.toString());
		L.d("https://api.example:8081/app/qryTargets");
		params1.setBodyContent(json.toString());
		x.http().post(params1, new CommonCallback<TypeResponse<Targets>>() {
			
			@Override
			public void onCancelled(CancelledException arg0) {
			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				if(pd!=null){
					pd.dismiss();
				}
				Consts.showNetErrorMsg(FenceActivity.this, arg0);
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(TypeResponse<Targets> arg0) {
				List<Target> targets = arg0.getResult().getTargetInfoList();
				if(targets!=null){
					FenceActivity.this.targets.addAll(targets);
					getTargetsTrack();//步骤2
				}else{
					if(pd!=null){
						pd.dismiss();
					}
					Toast.makeText(FenceActivity.this,R.string.fence_traget_info_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}
	/**
	 * Joins the ids with ";". For ids A and B that gives "A;B;", and the trailing separator is cut
	 * to "A;B". An empty list only dismisses the dialog.
	 */
	private void getTargetsTrack() {
		String targetIds = "";
		for(Target t:targets){
			targetIds+=t.getTargetId()+";";
		}
		if(targetIds.length()>0){
			targetIds = targetIds.substring(0, targetIds.length()-1);
			RequestParams params = new RequestParams("https://api.example:8081/app/qryLatestTracks?");
			params.addHeader("Content-Type", "application/json; charset=utf-8");
			params.addParameter("loginToken", Constant.LOGIN_TOKEN);
			params.addParameter("targetIds", targetIds);
			params.setAsJsonContent(true);
			L.d(TAG, "https://api.example:8081/app/qryLatestTracks?targetIds="+targetIds);
			x.http().get(params, new CommonCallback<String>() {
				@Override
				public void onCancelled(CancelledException arg0) {
					L.d(TAG, "----onCancelled----");
				}

				@Override
				public void onError(Throwable arg0, boolean arg1) {
					Consts.showNetErrorMsg(FenceActivity.this, arg0);
				}

				@Override
				public void onFinished() {
					// Dismissing here covers success, error and cancel alike, since xUtils calls
					// onFinished after each of them.
					if(pd!=null){
						pd.dismiss();
					}
				}

				@Override
				public void onSuccess(String arg0) {
					try {
						JSONObject jsonObject = new JSONObject(arg0);
						
						if(Consts.showHttpToast(FenceActivity.this, jsonObject.getInt("errCode"))){
							long serverTime = jsonObject.getJSONObject("result").getLong("serverTime");//服务器当前时间
							
							List<Track> datas = null;
							// A missing trkList becomes an empty list, so the loop matches nothing
							// and the targets keep no track.
							if(jsonObject.getJSONObject("result").opt("trkList")==null){
								datas = new ArrayList<Track>();
							}else{
								datas = gson.fromJson(jsonObject.getJSONObject("result").getString("trkList"), new TypeToken<List<Track>>() {
					               }.getType());									
							}
							// Tracks are matched to targets by non-empty termId, and the first
							// match wins. Each matched track is stamped with serverTime so that
							// showAllTargets can compare it with recvTime in Consts.isLost.
							for(int i=0;i<targets.size();i++){
								for (Track track : datas) {
									if(targets.get(i)!=null&&track!=null&&!TextUtils.isEmpty(targets.get(i).getTermId())&& !TextUtils.isEmpty(track.getTermId())&&targets.get(i).getTermId().equals(track.getTermId())){
										track.setServerTime(serverTime);
										Target target = targets.get(i);
										target.setTrack(track);	
										break;
									}
								}
							}
							if(targets.size()>0){
								// isShowTarget first becomes true here; until then showAllTargets
								// draws nothing, including when it is called from drawCircle.
								isShowTarget = true;
								showAllTargets();//步骤3
								getLocusIndex();//步骤4
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(FenceActivity.this,R.string.fence_traget_track_error, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}else{
			if(pd!=null){
				pd.dismiss();
			}
		}
	}
	/**
	 * Each result writes the address onto the target at positionLocation, then advances the index
	 * and continues. A failed lookup only skips that target, so lookups run strictly one after
	 * another.
	 */
	OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {  
        public void onGetGeoCodeResult(GeoCodeResult result) {  
        }  
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {  
        	if(!isDestory){
                if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {  
                	targets.get(positionLocation).getTrack().setAdress(result.getAddress());
                }  
                positionLocation+=1;
                getLocusIndex();
        	}
        }  
    };
    /**
     * Targets without a track, or whose track already has an address, are skipped by recursing to
     * the next index. The walk stops when the index reaches the list size.
     */
    private void getLocusIndex() {
		if(positionLocation<targets.size()){
	    	if(targets.get(positionLocation)!=null && targets.get(positionLocation).getTrack()!=null&&TextUtils.isEmpty(targets.get(positionLocation).getTrack().getAdress())){
		    	mSearch.reverseGeoCode(new ReverseGeoCodeOption()  
	            .location(Consts.getConverter(new LatLng(targets.get(positionLocation).getTrack().getLat(), targets.get(positionLocation).getTrack().getLon()))));
	    	}else{
	    		positionLocation+=1;
	    		getLocusIndex();
	    	}
		}
	}
	boolean isShowTarget = false;
	/**
	 * Adds one centered marker per target that has a track, titled with its target id. The
	 * exception icon is used when bit 3 or bit 27 of swList tests set, or when Consts.isLost
	 * reports the track as lost.
	 */
	private void showAllTargets() {
		if(isShowTarget){
			for(int i=0;i<targets.size();i++){
				Target target = targets.get(i);
				if(target.getTrack()!=null){
					LatLng point = Consts.getConverter(new LatLng(target.getTrack().getLat(), target.getTrack().getLon()));
					BitmapDescriptor bitmap = null;
					boolean isNormal = true;
					if(Consts.bitTest(0, 3, target.getTrack().getSwList())){
						isNormal = false;
					}
					if(Consts.bitTest(0, 27, target.getTrack().getSwList())){
						isNormal = false;
					}
					if(Consts.isLost(target.getTrack().getServerTime(), target.getTrack().getRecvTime())){
						isNormal = false;
					}
					if(isNormal){
						bitmap = BitmapDescriptorFactory.fromResource(Consts.getSrcFromKey(target.getIcon()));
					}else{
						bitmap = BitmapDescriptorFactory.fromResource(Consts.getSrcExceptionFromKey(target.getIcon()));
					}
					OverlayOptions option = new MarkerOptions()
					.position(point)
					.icon(bitmap).zIndex(1).title(target.getTargetId()).anchor(
							0.5f, 0.5f);
					mBaiduMap.addOverlay(option);
				}
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 9 from request 5 replaces the whole target list with the returned one. The map is
		// redrawn, and the next save also rebinds the targets.
		if(requestCode==5&&resultCode==9){
			List<Target> tempTargets = (List<Target>)data.getSerializableExtra("datas");
			targets.clear();
			targets.addAll(tempTargets);
			refreshMap();
			isRefresh = true;
		}
	}
	/**
	 * Posts the region id and token, with the progress dialog dismissed in onFinished whatever the
	 * outcome.
	 */
	private void deleteFence() {
		pd = ProgressDialog.show(this, getString(R.string.note), getString(R.string.delete_fenceing),true,true);
		RequestParams params = new RequestParams("https://api.example:8081/app/deleteRegion");
		params.addHeader("Content-Type", "application/json; charset=utf-8");
		FenceId fenceId = new FenceId();
		fenceId.setId(fenceData.getId());
		fenceId.setLoginToken(Constant.LOGIN_TOKEN);
		params.setBodyContent(gson.toJson(fenceId));
		params.setAsJsonContent(true);
		x.http().post(params, new CommonCallback<String>() {
			@Override
			public void onCancelled(CancelledException arg0) {
			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				Consts.showNetErrorMsg(FenceActivity.this, arg0);
			}

			@Override
			public void onFinished() {
				if(pd!=null){
					pd.dismiss();
				}
			}

			@Override
			public void onSuccess(String s) {
				try {
					L.d(s);
					JSONObject jsonObject = new JSONObject(s);
					if(Consts.showHttpToast(FenceActivity.this, jsonObject.getInt("errCode"))){
						Intent intent = new Intent(FenceActivity.this,FencesActivity.class);
						startActivity(intent);
						FenceActivity.this.finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(FenceActivity.this, R.string.delete_fence_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * Gson serializes the fields, not the accessors, so the JSON keys are loginToken and regionId
	 * even though the accessors are named getId and setId.
	 */
	class FenceId{
		String loginToken;
		String regionId;
		public String getId() {
			return regionId;
		}
		public void setId(String id) {
			this.regionId = id;
		}
		public String getLoginToken() {
			return loginToken;
		}
		public void setLoginToken(String loginToken) {
			this.loginToken = loginToken;
		}
	}
}
