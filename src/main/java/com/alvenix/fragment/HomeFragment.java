/*
 * Shows a group of tracked targets on a Baidu map, with the device's own position, per-target
 * detail panels, alarm lookups and a search popup. Bus events pick the group; refresh filters its
 * targets and getTargetsInfo fetches their latest tracks, counts abnormal ones and hands the
 * result to showAllTargets for clustered drawing. getLocation and the geocoder listener then fill
 * in street addresses one target at a time. Marker, cluster-item and search selections all end in
 * refeshDeviceData, which fills the panel, draws a selection marker and, when a track shows alarm
 * bits, loads alarms through getQryLatestAlarms.
 */
package com.alvenix.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.eeye.momo.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvenix.activity.AbnormalTargetActivity;
import com.alvenix.activity.MainActivity;
import com.alvenix.activity.ModifyTargetActivity;
import com.alvenix.activity.SmsActivity;
import com.alvenix.adapter.TargetAdapter;
import com.alvenix.app.BaseFragment;
import com.alvenix.app.Constant;
import com.alvenix.app.Consts;
import com.alvenix.bdmap.BDDraw;
import com.alvenix.bdmap.InfoUtils;
import com.alvenix.bdmap.TargetUitls;
import com.alvenix.clusterutil.clustering.Cluster;
import com.alvenix.clusterutil.clustering.ClusterItem;
import com.alvenix.clusterutil.clustering.ClusterManager;
import com.alvenix.db.DbHelper;
import com.alvenix.dto.AlmInfo;
import com.alvenix.dto.Group;
import com.alvenix.dto.InfoMationData;
import com.alvenix.dto.Target;
import com.alvenix.dto.Track;
import com.alvenix.event.EventData;
import com.alvenix.event.EventGuideData;
import com.alvenix.event.PanelEvent;
import com.alvenix.event.TargetEvent;
import com.alvenix.utils.L;
import com.alvenix.utils.MPermissionHelper;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Fragment that owns the map, the location client and the geocoder, and keeps the shared lists of
 * targets the map, counters and search read from.
 */
public class HomeFragment extends BaseFragment implements BaiduMap.OnMarkerClickListener {
    private static final String TAG = "HomeFragment";

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Released and set to null in onDestroy, so lifecycle calls after that point cannot use it.
     */
    private MapView mMapView;
    private BaiduMap mBaiduMap;

    /**
     * Last device position from MyLocationListener, already in bd09ll, so it is placed on the map
     * without the conversion that track points get.
     */
    LatLng latLng;
    /**
     * Selection marker drawn by refeshDeviceData; only one exists at a time because each new one
     * removes the previous one.
     */
    Marker mMarker;
    View view;

    private LinearLayout searchTitleLayout;
    RelativeLayout titleLayout;
    private TextView titleTextView;
    InfoUtils infoUtils;

    PopupWindow mPopupWindow;

    TargetAdapter targetAdapter;
    /**
     * Targets with a non-empty id from the current group; matched against tracks in getTargetsInfo
     * and read by the geocoder chain, clicks and search.
     */
    List<Target> targets = new ArrayList<>();
    private TextView no_read_msg_tv;
    private TextView countTextView;

    /**
     * These three lists are refilled on each successful track query; one target can sit in more
     * than one of them.
     */
    List<Target> disassemblyTargets = new ArrayList<>();
    List<Target> undervoltageTargets = new ArrayList<>();
    List<Target> loseLinkTargets = new ArrayList<>();

    /**
     * Currently shown group; onEvent(EventData) type 2 matches it again by id after the group list
     * changes.
     */
    Group group;
    /**
     * Currently selected target, read by the menu, nav and share actions.
     */
    Target target;
    /**
     * Marker for the device position, replaced on each fix by showLocation.
     */
    Marker locationMark;

    ImageView refreshImageView;
    //动画效果
    Animation operatingAnim;

    /**
     * True while a track query is in flight; getTargetsInfo sends nothing until onFinished resets
     * it.
     */
    boolean isRefresh = false;

    /**
     * Lets only the first location fix recenter the map.
     */
    boolean isFirstLoc = true;
    /**
     * Cleared once showAllTargets fits the map to the targets, so a later first fix does not pull
     * the view back to the device.
     */
    boolean isFirstLocCar = true;
    public BDLocationListener myListener = new MyLocationListener();
    public LocationClient mLocationClient = null;

    String title = "";

    Boolean isDestory = false;

    Gson gson = new Gson();

    /**
     * Index into targets of the track the geocoder is resolving; reset to 0 before each chain
     * begins.
     */
    int positionLocation = 0;

    LatLng mLatLng;
    GeoCoder mSearch;

    /**
     * Only cleared, together with the map, in the shown code.
     */
    Map<String, Marker> markerMap = new HashMap<>();

    BDDraw bdDraw = new BDDraw();

    private ClusterManager<MyItem> mClusterManager;
    /**
     * Cluster items currently handed to mClusterManager, one per target with a track, titled by
     * target id.
     */
    List<MyItem> items = new ArrayList<>();

    CoordinateConverter converter = new CoordinateConverter();

    /**
     * Receives reverse-geocode results and drives the sequential address chain started by
     * getLocation.
     */
    OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {

        }

        // Stores the address on the target at positionLocation, then moves to the next index and
        // asks for its address. Only one request is in flight at a time. A failed lookup leaves
        // the old address in place but still moves the chain on.
        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            try {
                if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                    // The target is read by index, so a targets list that was changed meanwhile
                    // would end in the catch block below and stop the chain.
                    targets.get(positionLocation).getTrack().setAdress(result.getAddress());
                }
                positionLocation++;
                getLocation();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Stores the two strings in the argument bundle under ARG_PARAM1 and ARG_PARAM2.
     */
    public static HomeFragment newInstance(String param1, String param2) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home, container, false);
        return view;
    }

    /**
     * Shared click handler for the header, map controls, counter and panel buttons, dispatched on
     * view id.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.zoomInImageView:
                    mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomIn());
                    break;
                case R.id.zoomOutImageView:
                    mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomOut());
                    break;
                // Hides the panel and removes the selection marker before reloading, so no stale
                // selection stays over the redrawn map.
                case R.id.refreshLayout:
                    infoUtils.setPanel(View.GONE);
                    if (mMarker != null) {
                        mMarker.remove();
                    }
                    getTargetsInfo();
                    break;
                // Asks for location permission if it is missing and, in the same click, centers on
                // the last known fix at zoom 18; nothing moves until a first fix has set latLng.
                case R.id.locationTextView:
                    final MPermissionHelper mPermissionHelper = ((MainActivity) getActivity()).getPermissionHelper();
                    if (!mPermissionHelper.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        mPermissionHelper.requestPermission(((MainActivity) getActivity()), Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
                    }
                    if (latLng != null) {
                        MapStatus.Builder builder = new MapStatus.Builder();
                        builder.target(latLng).zoom(18);
                        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                    }
                    break;
                case R.id.messageImageView:
                    startActivity(new Intent(getActivity(), SmsActivity.class));
                    break;
                // Opens the edit screen for the selected target; this button sits on the panel
                // header, which is only shown after a target was chosen.
                case R.id.menuImageView:
                    L.d(target.toString());
                    Intent intent = new Intent(getActivity(), ModifyTargetActivity.class);
                    intent.putExtra("type", 2);
                    intent.putExtra("target", target);
                    startActivity(intent);
                    break;
                // The posted PanelEvent(false) also comes back to onEvent(PanelEvent), which
                // closes the panel a second time.
                case R.id.backImageView:
                    EventBus.getDefault().post(new PanelEvent(false));
                    infoUtils.closePanel();
                    break;
                // Shows the popup first, then waits 10 ms before toggling the soft keyboard so it
                // opens for the popup's input field.
                case R.id.searchLayout:
                    showSearch();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            InputMethodManager inputManager =
                                    (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }, 10);
                    break;
                // Passes the three abnormal lists as Serializable extras under targetA, targetB
                // and targetC.
                case R.id.countTextView:
                    Intent abnormalIntent = new Intent(getActivity(), AbnormalTargetActivity.class);
                    abnormalIntent.putExtra("targetA", (Serializable) disassemblyTargets);
                    abnormalIntent.putExtra("targetB", (Serializable) undervoltageTargets);
                    abnormalIntent.putExtra("targetC", (Serializable) loseLinkTargets);
                    startActivity(abnormalIntent);
                    break;
            }
        }
    };

    /**
     * Builds the panel helper, finds the views, sets up the map, location client, refresh
     * animation and cluster manager. It must run before initData and any event handler that uses
     * infoUtils, mBaiduMap or countTextView.
     */
    @Override
    public void initUI() {
        // The panel callbacks swap the search bar and the panel header and tell other subscribers
        // through PanelEvent whether the panel is open.
        infoUtils = new InfoUtils(true, getActivity(), view, new InfoUtils.OnScrollListener() {

            @Override
            public void onPanelOpened() {
                EventBus.getDefault().post(new PanelEvent(true));
                searchTitleLayout.setVisibility(View.GONE);
                titleLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPanelClosed() {
                EventBus.getDefault().post(new PanelEvent(false));
                searchTitleLayout.setVisibility(View.VISIBLE);
                titleLayout.setVisibility(View.GONE);
            }
        }, new InfoUtils.OnMenuListener() {
            // Navigation and sharing act on the currently selected target and the device position.
            @Override
            public void nav() {
               bdDraw.nav(getActivity(),target,titleLayout,latLng);
            }

            @Override
            public void share() {
                bdDraw.share(getActivity(),target,titleLayout,latLng);
            }
        });
        // The panel starts hidden until a target is selected.
        infoUtils.setPanel(View.GONE);

        searchTitleLayout = (LinearLayout) view.findViewById(R.id.searchTitleLayout);

        titleLayout = (RelativeLayout) view.findViewById(R.id.titleLayout);
        titleLayout.setVisibility(View.GONE);
        ImageView backImageView = (ImageView) view.findViewById(R.id.backImageView);
        backImageView.setVisibility(View.VISIBLE);
        backImageView.setOnClickListener(onClickListener);
        titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        titleTextView.setText(R.string.info);
        ImageView menuImageView = (ImageView) view.findViewById(R.id.menuImageView);
        menuImageView.setImageResource(R.drawable.modify_info);
        menuImageView.setVisibility(View.VISIBLE);
        menuImageView.setOnClickListener(onClickListener);
        no_read_msg_tv = (TextView) view.findViewById(R.id.no_read_msg_tv);

        countTextView = (TextView) view.findViewById(R.id.countTextView);
        countTextView.setOnClickListener(onClickListener);

        mMapView = (MapView) view.findViewById(R.id.bmapView);
        mMapView.showZoomControls(false);
        mMapView.showScaleControl(false);

        mBaiduMap = mMapView.getMap();

        // Runs before any location fix, so it uses whatever latLng holds at this point.
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(latLng).zoom(18);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

        // A tap on empty map hides the panel and clears the selection marker. POI taps are not
        // handled.
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                infoUtils.setPanel(View.GONE);
                if (mMarker != null)
                    mMarker.remove();
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }
        });

        // The location client reports to MyLocationListener with the options set in initLocation;
        // onPause and onResume stop and restart it.
        mLocationClient = new LocationClient(getActivity().getApplicationContext());     //声明LocationClient类
        mLocationClient.registerLocationListener(myListener);    //注册监听函数
        initLocation();
        mLocationClient.start();

        TextView locationTextView = (TextView) view.findViewById(R.id.locationTextView);
        locationTextView.setOnClickListener(onClickListener);
        LinearLayout refreshLayout = (LinearLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnClickListener(onClickListener);
        ImageView zoomInImageView = (ImageView) view.findViewById(R.id.zoomInImageView);
        zoomInImageView.setOnClickListener(onClickListener);
        ImageView zoomOutImageView = (ImageView) view.findViewById(R.id.zoomOutImageView);
        zoomOutImageView.setOnClickListener(onClickListener);
        ImageView messageImageView = (ImageView) view.findViewById(R.id.messageImageView);
        messageImageView.setOnClickListener(onClickListener);
        refreshImageView = (ImageView) view.findViewById(R.id.refreshImageView);
        LinearLayout searchLayout = (LinearLayout) view.findViewById(R.id.searchLayout);
        searchLayout.setOnClickListener(onClickListener);

        // 加载动画
        operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.tip);
        operatingAnim.setInterpolator(new LinearInterpolator());

        // The cluster manager takes map status changes so it can regroup items as the zoom
        // changes.
        mClusterManager = new ClusterManager<>(getActivity(), mBaiduMap);

        mBaiduMap.setOnMapStatusChangeListener(mClusterManager);
        // BaiduMap keeps a single marker-click listener, so whichever of this call and the one in
        // initData runs last receives marker clicks.
        mBaiduMap.setOnMarkerClickListener(mClusterManager);

        // 点击集合事件
        mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<MyItem>() {

            // Centers on the cluster, then zooms in one level; returning true consumes the click.
            @Override
            public boolean onClusterClick(Cluster<MyItem> cluster) {
                // 点击集合后将地图的中心设为该点的集合
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(cluster.getPosition()));
                // 点击集合后地图放大一级
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomIn());
                return true;
            }
        });
        // Item点击事件
        mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<MyItem>() {

            // Finds the target whose id equals the item title, makes it the selection and posts
            // EventGuideData(2). The click is consumed even when no target matches.
            @Override
            public boolean onClusterItemClick(MyItem myItem) {
                try {
                    for (Target target : targets) {
                        if (!TextUtils.isEmpty(target.getTargetId())) {
                            if (target.getTargetId().equals(myItem.getTitle())) {
                                HomeFragment.this.target = target;
                                refeshDeviceData(HomeFragment.this.target);
                                EventBus.getDefault().post(new EventGuideData(2));
                                return true;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
    }

    /**
     * Registers on the default EventBus so the onEvent overloads below receive posts; onDestroy
     * unregisters.
     */
    @Override
    public void setListener() {
        EventBus.getDefault().register(this);
    }

    /**
     * Type 0 shows the followed group, type 1 the group at getIndex in TargetUitls.getGroups(),
     * and type 2 reloads the current group after the groups changed. Each path sets title from the
     * group name when it is non-empty and then calls refresh.
     */
    public void onEvent(EventData eventData) {
        if (eventData.getType() == 0) {
            // 关注分组
            L.d("关注分组");
            infoUtils.setPanel(View.GONE);
            group = TargetUitls.getFollowGroup();
            if (group != null) {
                if (!TextUtils.isEmpty(group.getName())) {
                    title = group.getName();
                }
                refresh(group.getTargets());
            } else {
                L.e("关注分组为null，请检查。");
            }
        } else if (eventData.getType() == 1) {
            // 在地图显示分组
            L.d("在地图显示分组");
            infoUtils.setPanel(View.GONE);
            // Only the upper bound is checked, so an index of size or more is logged and ignored.
            if (eventData.getIndex() >= TargetUitls.getGroups().size()) {
                L.e("在地图显示分组超出数组，请检查。");
            } else {
                group = TargetUitls.getGroups().get(eventData.getIndex());
                if (group != null) {
                    if (!TextUtils.isEmpty(group.getName())) {
                        title = group.getName();
                    }
                    refresh(group.getTargets());
                } else {
                    L.e("在地图显示分组为null，请检查。");
                }
            }
        } else if (eventData.getType() == 2) {
            // With no group chosen yet, type 2 falls back to the followed group.
            if (group == null) {
                // 关注分组
                group = TargetUitls.getFollowGroup();
                if (group != null) {
                    if (!TextUtils.isEmpty(group.getName())) {
                        title = group.getName();
                    }
                    refresh(group.getTargets());
                } else {
                    L.e("关注分组为null，请检查。");
                }
            } else {
                // 选定过分组
                boolean isFind = false;
                // Matches by id and takes the new Group object, so the targets shown come from the
                // updated list rather than the old copy.
                for (Group temp : TargetUitls.getGroups()) {
                    if (temp.getId().equals(group.getId())) {
                        isFind = true;
                        group = temp;
                        if (!TextUtils.isEmpty(group.getName())) {
                            title = group.getName();
                        }
                        refresh(group.getTargets());
                        break;
                    }
                }

                // The chosen group no longer exists after the update, so the view falls back to
                // the followed group.
                if (!isFind) {
                    // 没找到分组，显示关注分组
                    group = TargetUitls.getFollowGroup();
                    if (group != null) {
                        if (!TextUtils.isEmpty(group.getName())) {
                            title = group.getName();
                        }
                        refresh(group.getTargets());
                    } else {
                        L.e("关注分组为null，请检查。");
                    }
                }
            }
        }
    }

    /**
     * Only close requests act here; open events are ignored.
     */
    public void onEvent(PanelEvent panelEvent) {
        if (!panelEvent.isOpen) {
           infoUtils.closePanel();
        }
    }

    /**
     * Replaces targets with the entries of datas that have a non-empty id and starts a track
     * query. The counter first shows the title with zero counts until the query answers. A null
     * datas empties targets and sends no query.
     */
    private void refresh(List<Target> datas) {
        L.d("refresh");
        countTextView.setText(String.format(getString(R.string.target_count), title, "0", "0", "0", "0"));
        targets.clear();
        if (datas != null) {
            for (int i = 0; i < datas.size(); i++) {
                if (!TextUtils.isEmpty(datas.get(i).getTargetId())) {
                    targets.add(datas.get(i));
                }
            }

            getTargetsInfo();
        } else {
            L.d("datas null");
        }

    }

    /**
     * Joins the target ids with semicolons and asks for each one's latest track; empty targets
     * clears the map and leaves only the device marker. Each target's alarm list is cleared first,
     * so refeshDeviceData loads alarms again after every refresh.
     */
    private void getTargetsInfo() {
        String targetIds = "";
        for (Target target : targets) {
            targetIds += (target.getTargetId() + ";");
            target.getAlmInfoList().clear();
        }
        if (targetIds.length() > 0) {
            // Drops the trailing separator, for example ids 7 and 9 give "7;9;" and then "7;9".
            targetIds = targetIds.substring(0, targetIds.length() - 1);
            // Calls made while a query is running are dropped rather than queued.
            if (!isRefresh) {
                if (operatingAnim != null) {
                    refreshImageView.startAnimation(operatingAnim);
                }
                isRefresh = true;

                RequestParams params = new RequestParams("https://tracker.example:8081/app/qryLatestTracks?");
                params.addHeader("Content-Type", "application/json; charset=utf-8");
                params.addParameter("loginToken", Constant.LOGIN_TOKEN);
                params.addParameter("targetIds", targetIds);
                params.setAsJsonContent(true);
                L.d(TAG, "https://tracker.example:8081/app/qryLatestTracks?loginToken=***&targetIds=" + targetIds);
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onCancelled(CancelledException arg0) {
                        L.d("onCancelled");
                    }

                    @Override
                    public void onError(Throwable arg0, boolean arg1) {
                        L.d("onError");
                    }

                    // Runs after success, error or cancel, so the spinner stops and the guard
                    // resets in every case.
                    @Override
                    public void onFinished() {
                        L.d("onFinished");
                        refreshImageView.clearAnimation();
                        isRefresh = false;
                    }

                    @Override
                    public void onSuccess(String response) {
                        L.d("response = " + response);

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Goes on only when Consts.showHttpToast returns true for errCode.
                            if (Consts.showHttpToast(getActivity(), jsonObject.getInt("errCode"))) {
                                // The server time is stored on each matched track and later
                                // compared with the track's receive time by Consts.isLost.
                                long serverTime = jsonObject.getJSONObject("result").getLong("serverTime");
                                List<Track> datas;
                                // A result without trkList is handled as an empty track list.
                                if (jsonObject.getJSONObject("result").opt("trkList") == null) {
                                    datas = new ArrayList<>();
                                } else {
                                    datas = gson.fromJson(jsonObject.getJSONObject("result").getString("trkList"),
                                            new TypeToken<List<Track>>() {
                                            }.getType());
                                }

                                int disassemblyCount = 0;
                                int undervoltageCount = 0;
                                int loseLinkCount = 0;
                                disassemblyTargets.clear();
                                undervoltageTargets.clear();
                                loseLinkTargets.clear();
                                // For each target the first track with an equal non-empty termId
                                // is attached. Targets without a match keep the track they already
                                // had.
                                for (int i = 0; i < targets.size(); i++) {
                                    for (Track track : datas) {
                                        if (targets.get(i) == null
                                                || track == null
                                                || TextUtils.isEmpty(targets.get(i).getTermId())
                                                || TextUtils.isEmpty(track.getTermId())) {
                                            continue;
                                        }
                                        if (targets.get(i).getTermId().equals(track.getTermId())) {
                                            track.setServerTime(serverTime);
                                            Target target = targets.get(i);
                                            target.setTrack(track);

                                            // When bitTest reports bit 3 of swList, the target
                                            // counts toward disassemblyTargets; bit 27 puts it in
                                            // undervoltageTargets, and a lost link puts it in
                                            // loseLinkTargets. For example one target with both
                                            // bits set adds one to each of the first two counts.
                                            if (Consts.bitTest(0, 3, track.getSwList())) {
                                                disassemblyCount++;
                                                disassemblyTargets.add(target);
                                            }
                                            if (Consts.bitTest(0, 27, track.getSwList())) {
                                                undervoltageCount++;
                                                undervoltageTargets.add(target);
                                            }
                                            if (Consts.isLost(serverTime, track.getRecvTime())) {
                                                loseLinkCount++;
                                                loseLinkTargets.add(target);
                                            }
                                            break;
                                        }
                                    }
                                }
                                // Fills the counter string with the title, the number of targets
                                // and the three abnormal counts.
                                countTextView.setText(String.format(getString(R.string.target_count), title, targets.size() + "", disassemblyCount + "", undervoltageCount + "", loseLinkCount + ""));
                                L.d("targets.size() = " + targets.size() + " , datas.size() = " + datas.size());

                                // Addresses and markers are built only when there are targets and
                                // at least one track came back. Otherwise only the device marker
                                // stays.
                                if (targets.size() > 0 && datas.size() > 0) {
                                    // Restarts the address chain at the first target.
                                    positionLocation = 0;
                                    getLocation();
                                    showAllTargets();
                                } else {
                                    L.d("null");
                                    markerMap.clear();
                                    mBaiduMap.clear();
                                    showLocation();
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            // Malformed JSON, a missing field or a Gson error all end here with a
                            // short error toast.
                            Toast.makeText(getActivity(), R.string.fence_traget_track_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        } else {
            //清空地图
            mBaiduMap.clear();
            showLocation();
        }

    }

    /**
     * Asks for high-accuracy fixes in bd09ll with GPS enabled, every 30000 ms, which is 30
     * seconds.
     */
    private void initLocation() {
        // 开启地图的定位图层  
        mBaiduMap.setMyLocationEnabled(true);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式，高精度

        option.setCoorType("bd09ll");//设置返回的定位结果坐标系
        int span = 30000;
        option.setScanSpan(span);//设置发起定位请求的间隔
        option.setOpenGps(true);//设置使用gps  

        mLocationClient.setLocOption(option);
    }

    /**
     * Installs this fragment as marker-click listener and creates the geocoder that getLocation
     * uses; it must run before the first track query succeeds.
     */
    @Override
    public void initData() {
        mBaiduMap.setOnMarkerClickListener(this);
        // 初始化搜索模块，注册搜索事件监听
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(listener);
    }

    /**
     * Shows the unread badge when any stored message for the current user phone is unread; the
     * loop stops at the first one. No messages or a database error leaves the badge hidden or as
     * it was.
     */
    private void setNoReadStatus() {
        List<InfoMationData> messages;
        try {
            messages = DbHelper.getInstance().selector(InfoMationData.class).where("phone", "=", Constant.USER_PHONE).findAll();
            no_read_msg_tv.setVisibility(View.INVISIBLE);
            if (messages != null && !messages.isEmpty()) {
                for (int i = 0; i < messages.size(); i++) {
                    if (!messages.get(i).isReaded()) {
                        no_read_msg_tv.setVisibility(View.VISIBLE);
                        return;
                    } else {
                        no_read_msg_tv.setVisibility(View.INVISIBLE);
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops location updates, disables the location layer and destroys the map view before the
     * superclass, then leaves the event bus.
     */
    @Override
    public void onDestroy() {
        mLocationClient.unRegisterLocationListener(myListener);    //注销掉监听
        mLocationClient.stop();
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Resumes the map view and location client together with the fragment and refreshes the unread
     * badge on every return.
     */
    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        mLocationClient.start();
        setNoReadStatus();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
        mLocationClient.stop();
    }

    /**
     * Handles a target picked elsewhere, including from this fragment's own search list. The
     * target is looked up in the current group's target list. When it is found, it is selected,
     * its panel is shown, and its cluster item gets a new icon while keeping its position.
     */
    public void onEvent(TargetEvent event) {
        L.d(event.getTarget().toString());
        Target tempTarget = null;
        // Assumes a group has already been chosen; the search list only holds targets from
        // targets, which refresh builds from a group.
        for (Target target : group.getTargets()) {
            L.d("target.getTargetId() = " + target.toString());
            if (!TextUtils.isEmpty(target.getTargetId())
                    && !TextUtils.isEmpty(event.getTarget().getTargetId())
                    && target.getTargetId().equals(event.getTarget().getTargetId())) {
                tempTarget = target;
                break;
            }
        }

        if (tempTarget == null)
            L.d("目标没显示在地图上");
        else {
            L.d("目标显示在地图上");
            L.d("刷新信息");
            this.target = tempTarget;
            refeshDeviceData(this.target);
            // Same rule as showAllTargets: either alarm bit or a lost link picks the exception
            // icon for the target's icon key.
            boolean isNormal = true;
            if (Consts.bitTest(0, 3, this.target.getTrack().getSwList())) {
                isNormal = false;
            }
            if (Consts.bitTest(0, 27, this.target.getTrack().getSwList())) {
                isNormal = false;
            }
            if (Consts.isLost(this.target.getTrack().getServerTime(), this.target.getTrack().getRecvTime())) {
                isNormal = false;
            }
            BitmapDescriptor bitmap;
            if (isNormal) {
                bitmap = BitmapDescriptorFactory.fromResource(Consts.getSrcFromKey(this.target.getIcon()));
            } else {
                bitmap = BitmapDescriptorFactory.fromResource(Consts.getSrcExceptionFromKey(this.target.getIcon()));
            }
            // Cluster items are immutable, so the matching item is replaced by a new one with the
            // same position and id.
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getTitle().equals(tempTarget.getTargetId())) {
                    items.set(i, new MyItem(items.get(i).getPosition(), tempTarget.getTargetId(), bitmap));
                }
            }
            // Cleared and re-added so the cluster manager draws the new icon.
            mClusterManager.clearItems();
            mClusterManager.addItems(items);
        }
    }

    /**
     * Used when this fragment is the map's marker-click listener; it selects the target whose id
     * equals the marker title and consumes every click.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        try {
            for (Target target : targets) {
                if (!TextUtils.isEmpty(target.getTargetId())) {
                    if (target.getTargetId().equals(marker.getTitle())) {
                        this.target = target;
                        refeshDeviceData(this.target);
                        EventBus.getDefault().post(new EventGuideData(2));
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Shows the target's panel, loads alarms when needed and moves the selection marker to the
     * target's converted track position. Without a track only the panel is updated.
     */
    public void refeshDeviceData(Target target) {
        infoUtils.showView(target);
        if (target.getTrack() != null) {
            boolean isNeedAlarm = false;
            if (Consts.bitTest(0, 3, target.getTrack().getSwList())) {
                isNeedAlarm = true;
            }
            if (Consts.bitTest(0, 27, target.getTrack().getSwList())) {
                isNeedAlarm = true;
            }
            if (isNeedAlarm) {
                // Alarms are requested only when the list is empty, so selecting the same target
                // again before the next refresh reuses the loaded alarms.
                if (target.getAlmInfoList() == null || target.getAlmInfoList().size() == 0) {
                    getQryLatestAlarms(target.getTermId());
                }
            }
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.mark_select);
            OverlayOptions option = new MarkerOptions()
                    .position(Consts.getConverter(new LatLng(target.getTrack().getLat(), target.getTrack().getLon())))
                    .zIndex(0)
                    .icon(bitmap)
                    .anchor(0.5f, 0.6f);
            if (mMarker != null) {
                L.d("移除图标");
                mMarker.remove();
            }
            L.d("添加图标");
            mMarker = (Marker) mBaiduMap.addOverlay(option);
        }
    }

    /**
     * Fetches the latest alarms for one terminal id and stores them on the first target with that
     * termId, then redraws its panel. Errors and cancellations are ignored without a message.
     */
    private void getQryLatestAlarms(final String termId) {
        RequestParams params = new RequestParams("https://tracker.example:8081/app/qryLatestAlarms?");
        params.addHeader("Content-Type", "application/json; charset=utf-8");
        params.addParameter("loginToken", Constant.LOGIN_TOKEN);
        params.addParameter("termId", termId);
        params.setAsJsonContent(true);
        L.d("https://tracker.example:8081/app/qryLatestAlarms?loginToken=***&termId=" + termId);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException arg0) {

            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (Consts.showHttpToast(getActivity(), jsonObject.getInt("errCode"))) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        // A result without almInfoList leaves the target's alarm list empty.
                        if (result.opt("almInfoList") != null) {
                            List<AlmInfo> almInfos = gson.fromJson(result.getString("almInfoList"),
                                    new TypeToken<List<AlmInfo>>() {
                                    }.getType());
                            for (Target target : targets) {
                                if (target == null
                                        || TextUtils.isEmpty(target.getTermId())) {
                                    continue;
                                }
                                if (target.getTermId().equals(termId)) {
                                    target.setAlmInfoList(almInfos);
                                    infoUtils.showView(target);
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), R.string.latest_alarms_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Starts or continues the address chain at positionLocation. Targets without a track are
     * skipped by recursion; for example with A tracked, B untracked and C tracked it geocodes A,
     * then skips B and geocodes C when A's result arrives, and stops at index 3.
     */
    private void getLocation() {
        if (positionLocation < targets.size()) {
            if (targets.get(positionLocation).getTrack() == null) {
                positionLocation++;
                getLocation();
            } else {
                mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(
                        Consts.getConverter(new LatLng(targets.get(positionLocation).getTrack().getLat(),
                                targets.get(positionLocation).getTrack().getLon()))));
            }
        }
    }

    /**
     * Removes the previous device marker and draws a new one at latLng. Failures, such as a
     * missing fix, are caught and only printed.
     */
    public void showLocation() {
        //在地图上标注本地位置
        try {
            if (locationMark != null) {
                L.d("locationMark.remove()");
                locationMark.remove();
            } else {
                L.d("not locationMark.remove()");
            }
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_center_point);
            OverlayOptions option = new MarkerOptions().position(latLng).icon(bitmap).zIndex(0).anchor(0.5f, 0.5f);
            locationMark = (Marker) (mBaiduMap.addOverlay(option));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When true, showAllTargets fits the map around the targets after drawing them.
     */
    boolean isAllShow = true;

    /**
     * Clears every overlay, redraws the device marker, rebuilds the cluster items with normal or
     * exception icons and collects their bounds. The map then moves to show them all. The old
     * selection marker goes with the clear.
     */
    private void showAllTargets() {
        markerMap.clear();
        mBaiduMap.clear();
        showLocation();

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // Counts the targets with a track; the zoom step after fitting depends on it.
        int number = 0;

        mClusterManager.clearItems();
        items.clear();
        for (int i = 0; i < targets.size(); i++) {
            Target target = targets.get(i);
            if (target.getTrack() != null) {
                // Track coordinates pass through Consts.getConverter before display, the same way
                // as the selection marker and geocode lookups.
                LatLng point = Consts.getConverter(new LatLng(target.getTrack().getLat(), target.getTrack().getLon()));

                builder.include(point);
                number++;

                BitmapDescriptor bitmap;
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
                    bitmap = BitmapDescriptorFactory.fromResource(Consts.getSrcFromKey(target.getIcon()));
                } else {
                    bitmap = BitmapDescriptorFactory.fromResource(Consts.getSrcExceptionFromKey(target.getIcon()));
                }
                items.add(new MyItem(point, target.getTargetId(), bitmap));
            }
        }

        mClusterManager.addItems(items);

        if (isAllShow) {
            isFirstLocCar = false;
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
            // With several targets the map zooms out one level past the fitted bounds.
            if (number > 1) {
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomOut());
            }
            // With exactly one target it zooms out and then in one level, back to the fitted
            // level.
            if (number == 1) {
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomOut());
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomIn());
            }
        }
    }

    /**
     * Handles each location fix by storing the position and redrawing the device marker. Only the
     * first fix recenters, and only when showAllTargets has not already fitted the targets.
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            latLng = new LatLng(location.getLatitude(), location.getLongitude());

            showLocation();

            if (isFirstLoc) {
                isFirstLoc = false;
                if (isFirstLocCar) {
                    mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
                }
            }
        }

    }


    /**
     * Immutable cluster item holding a converted position, the target id as title and the marker
     * icon; clicks match it back to a target by title.
     */
    public class MyItem implements ClusterItem {
        private final LatLng mPosition;
        private final String mTitle;
        private final BitmapDescriptor mBitmap;

        public MyItem(LatLng latLng, String title, BitmapDescriptor bitmap) {
            mPosition = latLng;
            mTitle = title;
            mBitmap = bitmap;
        }

        @Override
        public LatLng getPosition() {
            return mPosition;
        }

        @Override
        public String getTitle() {
            return mTitle;
        }

        @Override
        public BitmapDescriptor getBitmapDescriptor() {
            return mBitmap;
        }
    }

    /**
     * Backs the search popup's list; refilled on each text change and read by index on item
     * clicks.
     */
    List<Target> tempTargets = new ArrayList<>();
    /**
     * Marks the view as destroyed; the map and location client are released later in onDestroy.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isDestory = true;
    }

    /**
     * Builds a new search popup on each call and shows it at the top of the screen. Typing filters
     * targets into tempTargets, and choosing a result posts a TargetEvent that this fragment
     * handles in onEvent(TargetEvent).
     */
    private void showSearch() {
        View contentView = LayoutInflater.from(getActivity()).inflate(
                R.layout.pop_search, null);
        mPopupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // A background drawable together with focusable and outside-touchable lets a tap outside
        // the popup dismiss it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.showAtLocation(refreshImageView, Gravity.TOP, 0, 0);

        ImageView messageImageView = (ImageView) contentView.findViewById(R.id.messageImageView);
        messageImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
                startActivity(new Intent(getActivity(), SmsActivity.class));
            }
        });

        ListView keyWordListView = (ListView) contentView.findViewById(R.id.keyWordListView);
        targetAdapter = new TargetAdapter(getActivity(), tempTargets);
        keyWordListView.setAdapter(targetAdapter);
        keyWordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
                target = tempTargets.get(position);
                EventBus.getDefault().post(new TargetEvent(target));
            }
        });

        EditText searchEditText = (EditText) contentView.findViewById(R.id.searchEditText);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps targets whose name and termId are both non-empty and whose name or termId
                // contains the typed text. For example typing 12 matches a name such as Car12.
                // Empty text matches every such target because indexOf of an empty string returns
                // 0.
                tempTargets.clear();
                for (Target target : targets) {
                    if (!TextUtils.isEmpty(target.getName()) && !TextUtils.isEmpty(target.getTermId())
                            && (target.getName().indexOf(s.toString()) > -1 || target.getTermId().indexOf(s.toString()) > -1)) {
                        tempTargets.add(target);
                    }
                }
                L.d("tempTargets.size() = " + tempTargets.size());
                targetAdapter.notifyDataSetChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

}
