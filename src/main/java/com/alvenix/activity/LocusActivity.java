/*
 * Shows a tracked target's recorded positions on a Baidu map for a chosen time range and can
 * replay them point by point. A preset or custom time range calls qryTracks. It checks the span,
 * clears the map and playback state, fetches the track list over HTTP and filters out unusable
 * points. It then draws either one polyline or one marker per point, and sizes the seek bar to the
 * track count. Playback and the seek bar share the position index, and each progress change draws
 * one step. Marker titles are indexes into targets, a list of Target clones that each carry one
 * Track; tapping a marker fills the info panel from that entry.
 */
package com.alvenix.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.bigkoo.pickerview.TimePickerView;
import com.eeye.momo.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvenix.app.BaseActivity;
import com.alvenix.app.Constant;
import com.alvenix.app.Consts;
import com.alvenix.dto.Target;
import com.alvenix.dto.Track;
import com.alvenix.utils.L;
import com.alvenix.utils.TimeProcess;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LocusActivity extends BaseActivity {

    /**
     * Info panel for a tapped marker; it and controlsLayout are toggled so that only one of them
     * is visible after a map or marker tap.
     */
    private LinearLayout car_message;
    private TextView nameTextView, typeTextView, date_tv, location_tv,
            termIdTextView;
    private ImageView typeImageView, brownImageView, disassemblyImageView,
            lostImageView, carHeadImageView;
    MapView mMapView;
    BaiduMap mBaiduMap;
    SeekBar seekBar;
    ProgressDialog pd;
    /**
     * Filtered points of the current query, in server order; qryTracks clears and refills it, and
     * its size is the seek bar's maximum.
     */
    List<Track> tracks = new ArrayList<Track>();
    /**
     * One clone of target per drawable track, in the same order as tracks, so a marker title can
     * index both lists; rebuilt by drawAllLines or drawAllPoints.
     */
    List<Target> targets = new ArrayList<Target>();

    TextView startTimeTextView, endTimeTextView, startCustomTextView,
            stopCustomTextView;
    ImageView extendImageView, playImageView;
    LinearLayout controlLayout, customLayout, controlsLayout;
    boolean isShow = true;
    /**
     * The Target being viewed; qryTracks and both drawAll methods read it, so it must be present
     * in the launching intent.
     */
    Target target = null;
    private static final String TAG = "LocusActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_locus);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void findViewById() {
        // Read before any query can run, because the preset-range selection at the end of this
        // method already starts a query that uses target's ids.
        target = (Target) getIntent().getSerializableExtra("target");
        controlsLayout = (LinearLayout) findViewById(R.id.controlsLayout);
        ImageView backImageView = (ImageView) findViewById(R.id.backImageView);
        backImageView.setVisibility(View.VISIBLE);
        backImageView.setOnClickListener(onClickListener);

        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(R.string.guiji);
        ImageView rightImageView = (ImageView) findViewById(R.id.menuImageView);
        rightImageView.setVisibility(View.VISIBLE);
        rightImageView.setImageResource(R.drawable.drag);
        rightImageView.setOnClickListener(onClickListener);

        car_message = (LinearLayout) findViewById(R.id.car_message);
        car_message.setOnClickListener(onClickListener);
        nameTextView = (TextView) findViewById(R.id.nameTextView);
        termIdTextView = (TextView) findViewById(R.id.termIdTextView);
        date_tv = (TextView) findViewById(R.id.date_tv);
        location_tv = (TextView) findViewById(R.id.location_tv);
        typeTextView = (TextView) findViewById(R.id.typeTextView);
        typeImageView = (ImageView) findViewById(R.id.typeImageView);
        carHeadImageView = (ImageView) findViewById(R.id.carHeadImageView);
        brownImageView = (ImageView) findViewById(R.id.brownImageView);
        disassemblyImageView = (ImageView) findViewById(R.id.disassemblyImageView);
        lostImageView = (ImageView) findViewById(R.id.lostImageView);
        // 初始化地图位置
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setOnMarkerClickListener(onMarkerClickListener);
        // A tap on empty map reverses what a marker tap does: the playback controls come back and
        // the info panel hides.
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

            @Override
            public void onMapClick(LatLng arg0) {
                controlsLayout.setVisibility(View.VISIBLE);
                car_message.setVisibility(View.GONE);
            }

            @Override
            public boolean onMapPoiClick(MapPoi arg0) {
                return false;
            }
        });

        // Starting zoom only; drawAllLines and drawAllPoints replace it with a fit to the loaded
        // points' bounds.
        MapStatus mMapStatus = new MapStatus.Builder().zoom(17).build();
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
                .newMapStatus(mMapStatus);
        mBaiduMap.setMapStatus(mMapStatusUpdate);
        // 初始化seekbar
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
                // Releasing the thumb always pauses playback, so a drag does not race the running
                // runnable for position.
                isPlay = false;
                playImageView.setImageResource(R.drawable.bofang);
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Fires both for user drags and for the runnable's setProgress calls, so position
                // stays in step and a resumed playback continues from here.
                position = progress;
                drawPoint(progress);
            }
        });

        startTimeTextView = (TextView) findViewById(R.id.startTimeTextView);
        endTimeTextView = (TextView) findViewById(R.id.endTimeTextView);

        customLayout = (LinearLayout) findViewById(R.id.customLayout);
        TextView customTextView = (TextView) findViewById(R.id.customTextView);
        customTextView.setOnClickListener(onClickListener);
        ImageView cancelCustomImageView = (ImageView) findViewById(R.id.cancelCustomImageView);
        cancelCustomImageView.setOnClickListener(onClickListener);
        startCustomTextView = (TextView) findViewById(R.id.startCustomTextView);
        startCustomTextView.setOnClickListener(onClickListener);
        stopCustomTextView = (TextView) findViewById(R.id.stopCustomTextView);
        stopCustomTextView.setOnClickListener(onClickListener);

        playImageView = (ImageView) findViewById(R.id.playImageView);
        playImageView.setOnClickListener(onClickListener);
        ImageView stopImageView = (ImageView) findViewById(R.id.stopImageView);
        stopImageView.setOnClickListener(onClickListener);
        extendImageView = (ImageView) findViewById(R.id.extendImageView);
        extendImageView.setOnClickListener(onClickListener);

        controlLayout = (LinearLayout) findViewById(R.id.controlLayout);

        final RadioButton speed1RadioButton = (RadioButton) findViewById(R.id.speed1RadioButton);
        speed1RadioButton.setChecked(true);
        final RadioButton speed2RadioButton = (RadioButton) findViewById(R.id.speed2RadioButton);
        final RadioButton speed3RadioButton = (RadioButton) findViewById(R.id.speed3RadioButton);

        // Sets the delay in milliseconds between playback steps. Only the next postDelayed reads
        // it, so a change takes effect from the next step on.
        RadioGroup speedRadioGroup = (RadioGroup) findViewById(R.id.speedRadioGroup);
        speedRadioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (checkedId == speed1RadioButton.getId()) {
                            playInterval = 1000;
                        } else if (checkedId == speed2RadioButton.getId()) {
                            playInterval = 600;
                        } else if (checkedId == speed3RadioButton.getId()) {
                            playInterval = 200;
                        }
                    }
                });

        final RadioButton lineRadioButton = (RadioButton) findViewById(R.id.lineRadioButton);
        lineRadioButton.setChecked(true);
        final RadioButton pointRadioButton = (RadioButton) findViewById(R.id.pointRadioButton);
        RadioGroup modeRadioGroup = (RadioGroup) findViewById(R.id.modeRadioGroup);
        // Only affects later drawing: which drawAll method onSuccess calls, and whether drawPoint
        // joins each step to the previous point. The current overlays are not redrawn.
        modeRadioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (checkedId == lineRadioButton.getId()) {
                            isLine = true;
                        } else if (checkedId == pointRadioButton.getId()) {
                            isLine = false;
                        }
                    }
                });

        final RadioButton aRadioButton = (RadioButton) findViewById(R.id.aRadioButton);
        final RadioButton bRadioButton = (RadioButton) findViewById(R.id.bRadioButton);
        final RadioButton cRadioButton = (RadioButton) findViewById(R.id.cRadioButton);

        RadioGroup timeRadioGroup = (RadioGroup) findViewById(R.id.timeRadioGroup);
        // Each preset writes minute-precision text into the range views and queries at once.
        // Seconds ":00" and ":59" are appended so that the whole first and last minute are
        // included and the strings match the "yyyy-MM-dd HH:mm:ss" parse in qryTracks.
        timeRadioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (checkedId == aRadioButton.getId()) {
                            startTimeTextView.setText(TimeProcess
                                    .getTodayStartTime());
                            endTimeTextView.setText(TimeProcess
                                    .getTodayEndTime());
                        } else if (checkedId == bRadioButton.getId()) {
                            startTimeTextView.setText(TimeProcess
                                    .getYesterdayStartTime());
                            endTimeTextView.setText(TimeProcess
                                    .getYesterdayEndTime());
                        } else if (checkedId == cRadioButton.getId()) {
                            startTimeTextView.setText(TimeProcess
                                    .getWeekStartTime());
                            endTimeTextView.setText(TimeProcess
                                    .getTodayEndTime());
                        }
                        qryTracks(startTimeTextView.getText().toString().trim()
                                + ":00", endTimeTextView.getText().toString()
                                .trim() + ":59");
                    }
                });
        // Checking this after the listener is attached fires the listener, which loads today's
        // tracks when the screen opens. This must stay after playImageView, seekBar and mBaiduMap
        // are assigned, because the query calls resetStatus, which uses them.
        aRadioButton.setChecked(true);

        // One geocoder serves every marker tap; its listener writes the address back into the
        // targets entry at positionLocation.
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(listener);

    }

    @Override
    public void setListener() {

    }

    @Override
    public void initData() {

    }

    /**
     * Draws one playback step. The seek bar's maximum equals tracks.size(), so the last progress
     * value is out of range and the guard makes it draw nothing. With 5 tracks, progress 5 adds no
     * overlay. Overlays build up until the map is cleared.
     */
    private void drawPoint(int position) {
        if (position < tracks.size() && tracks.get(position) != null) {
            // 画线的逻辑
            if (isLine && (position - 1) >= 0) {
                List<LatLng> latlngs = new ArrayList<LatLng>();
                LatLng latLng1 = Consts.getConverter(new LatLng(tracks.get(
                        position - 1).getLat(), tracks.get(position - 1)
                        .getLon()));
                LatLng latLng2 = Consts.getConverter(new LatLng(tracks.get(
                        position).getLat(), tracks.get(position).getLon()));
                latlngs.add(latLng1);
                latlngs.add(latLng2);
                OverlayOptions ooPolyline = new PolylineOptions().width(10)
                        .points(latlngs).color(0xff00ff9c);
                mBaiduMap.addOverlay(ooPolyline);
            }
            // 画点的逻辑
            BitmapDescriptor bitmap = BitmapDescriptorFactory
                    .fromResource(R.drawable.locus_point);
            LatLng latLng = Consts.getConverter(new LatLng(tracks.get(position)
                    .getLat(), tracks.get(position).getLon()));
            OverlayOptions option = new MarkerOptions()
                    .position(latLng)
                    .icon(bitmap)
                    .anchor(0.50f, 0.50f)
                    .title("" + position);
            mBaiduMap.addOverlay(option);

        }
    }

    /**
     * Rebuilds targets and draws the whole range as one polyline plus start and end markers. Line
     * mode adds no per-point markers, so the info panel can only be reached through markers that
     * playback draws.
     */
    private void drawAllLines() {
        targets.clear();
        List<LatLng> latlngs = new ArrayList<LatLng>();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Track track : tracks) {
            if (track != null) {
                LatLng latLng = Consts.getConverter(new LatLng(track.getLat(),
                        track.getLon()));
                builder.include(latLng);
                latlngs.add(latLng);
                // The clone gives each point its own Target with its own Track, so a later address
                // written back by the geocoder changes only that point. A failed clone leaves that
                // point out of targets, and later indexes shift.
                try {
                    Target temp_target = (Target) target.clone();
                    temp_target.setTrack(track);
                    targets.add(temp_target);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        }
        // A polyline needs at least two points. The camera fit to the bounds happens only here, so
        // a single-point result keeps the previous view.
        if (latlngs.size() >= 2) {
            OverlayOptions ooPolyline = new PolylineOptions().width(10)
                    .points(latlngs).color(0xff00ff9c);
            mBaiduMap.addOverlay(ooPolyline);
            mBaiduMap.setMapStatus(MapStatusUpdateFactory
                    .newLatLngBounds(builder.build()));
        }

        // With one point, the start and end markers sit on the same spot. These markers have no
        // title.
        if (latlngs.size() > 0) {
            // 画起点
            BitmapDescriptor startBitmap = BitmapDescriptorFactory.fromResource(R.drawable.start_point);
            OverlayOptions startOption = new MarkerOptions().position(latlngs.get(0)).icon(startBitmap);
            mBaiduMap.addOverlay(startOption);
            // 画终点
            BitmapDescriptor endBitmap = BitmapDescriptorFactory.fromResource(R.drawable.end_point);
            OverlayOptions endOption = new MarkerOptions().position(latlngs.get(latlngs.size() - 1)).icon(endBitmap);
            mBaiduMap.addOverlay(endOption);
        }
    }

    /**
     * Same clone bookkeeping as drawAllLines, but adds a tappable marker for every point instead
     * of a line. The camera fits the bounds whenever at least one point exists.
     */
    private void drawAllPoints() {
        targets.clear();
        List<LatLng> latlngs = new ArrayList<LatLng>();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Track track : tracks) {
            if (track != null) {
                LatLng latLng = Consts.getConverter(new LatLng(track.getLat(),
                        track.getLon()));
                latlngs.add(latLng);
                builder.include(latLng);
                // 画点的逻辑，标题为该点在targets中的下标
                BitmapDescriptor bitmap = BitmapDescriptorFactory
                        .fromResource(R.drawable.locus_point);
                OverlayOptions option = new MarkerOptions()
                        .position(latLng)
                        .icon(bitmap)
                        .anchor(0.50f, 0.50f)
                        .title("" + targets.size());
                mBaiduMap.addOverlay(option);
                try {
                    Target temp_target = (Target) target.clone();
                    temp_target.setTrack(track);
                    targets.add(temp_target);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        }
        if (latlngs.size() > 0) {
            // 画起点
            BitmapDescriptor startBitmap = BitmapDescriptorFactory.fromResource(R.drawable.start_point);
            OverlayOptions startOption = new MarkerOptions().position(latlngs.get(0)).icon(startBitmap);
            mBaiduMap.addOverlay(startOption);
            // 画终点
            BitmapDescriptor endBitmap = BitmapDescriptorFactory.fromResource(R.drawable.end_point);
            OverlayOptions endOption = new MarkerOptions().position(latlngs.get(latlngs.size() - 1)).icon(endBitmap);
            mBaiduMap.addOverlay(endOption);
            mBaiduMap.setMapStatus(MapStatusUpdateFactory
                    .newLatLngBounds(builder.build()));
        }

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

    /**
     * The isDestory flag lets the pending playback runnable and a late geocode result stop
     * touching views of a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        isDestory = true;
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.backImageView:
                    finish();
                    break;
                case R.id.menuImageView:
                    // The list screen gets the current per-point targets through the shared static
                    // Consts.targets. Clearing it first keeps entries from an earlier screen out.
                    Consts.targets.clear();
                    Consts.targets.addAll(targets);

                    Intent intent = new Intent(LocusActivity.this,
                            LocusListActivity.class);
                    startActivity(intent);
                    break;
                case R.id.stopCustomTextView:
                    // The chosen end time is also mirrored into the main range view
                    // endTimeTextView.
                    showPop(stopCustomTextView, endTimeTextView);
                    break;
                case R.id.startCustomTextView:
                    showPop(startCustomTextView, startTimeTextView);
                    break;
                case R.id.customTextView:
                    // Only opens the custom panel, prefilled with today's range. No query runs
                    // until a time is picked in showPop.
                    startCustomTextView.setText(TimeProcess.getTodayStartTime());
                    stopCustomTextView.setText(TimeProcess.getTodayEndTime());
                    customLayout.setVisibility(View.VISIBLE);
                    break;
                case R.id.cancelCustomImageView:
                    customLayout.setVisibility(View.GONE);
                    break;
                case R.id.playImageView:
                    // The first play after a load clears the full-range drawing, so the replay
                    // builds up from an empty map. onSuccess sets the flag back to true.
                    if (isFristPlay) {
                        isFristPlay = false;
                        mBaiduMap.clear();
                    }
                    // Pausing only flips the flag; the runnable sees isPlay false and does not
                    // post itself again. Resuming posts a fresh step after one interval.
                    isPlay = !isPlay;
                    if (isPlay) {
                        playImageView.setImageResource(R.drawable.pause);
                        handler.postDelayed(runnable, playInterval);
                    } else {
                        playImageView.setImageResource(R.drawable.bofang);
                    }
                    break;
                case R.id.stopImageView:
                    resetStatus();
                    break;
                case R.id.extendImageView:
                    if (isShow) {
                        extendImageView.setImageResource(R.drawable.sroll_top);
                        controlLayout.setVisibility(View.GONE);
                    } else {
                        extendImageView.setImageResource(R.drawable.down);
                        controlLayout.setVisibility(View.VISIBLE);
                    }
                    isShow = !isShow;
                    break;
            }
        }
    };
    /**
     * Playback state shared by the click handler, the seek bar listener, the runnable and
     * resetStatus; position is the seek bar progress and the index into tracks.
     */
    boolean isFristPlay = true, isLine = true;
    int position = 0;
    boolean isPlay = false;
    int playInterval = 1000;
    Handler handler = new Handler();
    /**
     * One playback tick. It advances position and pushes it into the seek bar, whose
     * onProgressChanged draws the point. It posts itself again while position is below
     * tracks.size(). When position reaches the size, that final setProgress draws nothing and the
     * chain ends.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (!isDestory && isPlay) {
                    position++;
                    seekBar.setProgress(position);
                    if (position < tracks.size()) {
                        handler.postDelayed(this, playInterval);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    Gson gson = new Gson();
    boolean isDestory = false;

    /**
     * Opens a date-time picker set to now. The picked minute is checked together with the other
     * end of the range. Only a valid range updates both the custom view and its mirrored main view
     * and runs the query; otherwise the toasts from the checks explain the rejection and nothing
     * changes.
     */
    private void showPop(final TextView customTimeTextView, final TextView timeTextView) {
        TimePickerView pvTime = new TimePickerView(this,
                TimePickerView.Type.ALL);
        pvTime.setTime(new Date());
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date) {
                String time = TimeProcess.date2StringMin(date);
                boolean isStart = customTimeTextView.getId() == R.id.startCustomTextView;
                // When the start is picked, the end comes from the existing main end view, and the
                // reverse when the end is picked. So the check always sees the complete range that
                // would be queried.
                String start = (isStart ? time : startTimeTextView.getText().toString().trim()) + ":00";
                String end = (isStart ? endTimeTextView.getText().toString().trim() : time) + ":59";
                // A new start skips isEndTimeOK because the unchanged end was accepted earlier.
                // isStartTimeOK still compares the new start against that end.
                if ((isStart || isEndTimeOK(end)) && isStartTimeOK(start, end)) {
                    customTimeTextView.setText(time);
                    timeTextView.setText(time);
                    qryTracks(start, end);
                }

            }
        });
        pvTime.show();
    }

    /**
     * 得到是符合时间规范
     */
    private boolean isStartTimeOK(String time, String end) {
        boolean isTrue = true;
        if (TimeProcess.isBigerNowTime(time)) {
            Toast.makeText(this, R.string.starttime_more_than_endTime, Toast.LENGTH_SHORT).show();
            isTrue = false;
        } else {

            if (TimeProcess.isBigerTime(time, end)) {
                Toast.makeText(this, R.string.starttime_cant_big_endtime, Toast.LENGTH_SHORT).show();
                isTrue = false;
            } else {
                // The pattern covers only the date part, and parse(String) ignores the rest, so
                // the age check measures from midnight of the start day.
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

                Date two = new Date();

                try {
                    Date one = df.parse(time);
                    long time1 = one.getTime();
                    long time2 = two.getTime();
                    long diff = time2 - time1;

                    // The L suffix keeps the product in long: 86,400,000 ms × 183 =
                    // 15,811,200,000, which would overflow int.
                    long span = 1000L * 60 * 60 * 24 * 183;
                    L.d("" + time2);
                    L.d("" + time1);
                    L.d("" + diff);
                    L.d("" + span);
                    if (diff > span) {
                        Toast.makeText(this, R.string.locus_time_out, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        return isTrue;
    }

    /**
     * 得到是符合时间规范
     */
    private boolean isEndTimeOK(String time) {
        L.d(TAG, "isEndTimeOK time = " + time);
        boolean isTrue = true;
        if (TimeProcess.isBigerNowTime(time)) {
            Toast.makeText(this, R.string.starttime_more_than_endTime, Toast.LENGTH_SHORT).show();
            isTrue = false;
        } else {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

            Date two = new Date();

            try {
                Date one = df.parse(time);
                long time1 = one.getTime();
                long time2 = two.getTime();
                long diff = time2 - time1;

                long span = 1000L * 60 * 60 * 24 * 183;
                L.d("" + time2);
                L.d("" + time1);
                L.d("" + diff);
                L.d("" + span);
                if (diff > span) {
                    Toast.makeText(this, R.string.locus_time_out, Toast.LENGTH_SHORT).show();
                    return false;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return isTrue;
    }

    /**
     * Loads the track points for [startTime, endTime] and redraws them. Both arguments must be
     * "yyyy-MM-dd HH:mm:ss" strings. Ranges longer than 30 days are refused before anything is
     * cleared.
     */
    private void qryTracks(String startTime, String endTime) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            Date start = dateFormat.parse(startTime);
            Date end = dateFormat.parse(endTime);
            long time = end.getTime() - start.getTime();
            // 1000L × 60 × 60 × 24 × 30 = 2,592,000,000 ms, which is beyond int range, hence the
            // long literal. Exactly 30 days still passes.
            if (time > 1000L * 60 * 60 * 24 * 30) {
                Toast.makeText(this, R.string.locus_time_big, Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Old points, playback state and every overlay go before the request, so a failed request
        // leaves an empty map.
        tracks.clear();
        resetStatus();
        // The dialog can be cancelled by the user; onFinished dismisses it after success, error or
        // cancel.
        pd = ProgressDialog.show(this, getString(R.string.note), getString(R.string.get_locus_ing), true, true);
        RequestParams params = new RequestParams("https://tracks.example:8081/app/qryTracks?");
        params.addHeader("Content-Type", "application/json; charset=utf-8");
        params.addParameter("loginToken", Constant.LOGIN_TOKEN);
        params.addParameter("termId", target.getTermId());
        params.addParameter("targetId", target.getTargetId());
        params.addParameter("startTime", startTime);
        params.addParameter("endTime", endTime);
        params.setAsJsonContent(true);
        // The login token is masked in this log line.
        L.d(TAG, "https://tracks.example:8081/app/qryTracks?loginToken=***&termId=" + target.getTermId() + "&targetId=" + target.getTargetId() + "&startTime=" + startTime + "&endTime=" + endTime);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {
                L.d(TAG, "----onCancelled----");
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                L.d(TAG, "----onError----" + throwable.getMessage());
                Consts.showNetErrorMsg(LocusActivity.this, throwable);
            }

            @Override
            public void onFinished() {
                L.d(TAG, "----onFinished----");
                if (pd != null) {
                    pd.dismiss();
                }
            }

            @Override
            public void onSuccess(String result) {
                L.d(TAG, "----onSuccess----");
                try {
                    L.d(TAG, "" + result);
                    JSONObject jsonObject = new JSONObject(result);
                    // Parsing continues only when Consts.showHttpToast returns true for the
                    // response's errCode.
                    if (Consts.showHttpToast(LocusActivity.this,
                            jsonObject.getInt("errCode"))) {
                        List<Track> datas = gson
                                .fromJson(
                                        jsonObject.getJSONObject("result")
                                                .getString("trkList"),
                                        new TypeToken<List<Track>>() {
                                        }.getType());
                        for (Track track : datas) {
                            // Drops points whose latitude prints as "-1.0E-5", meaning a latitude
                            // of -0.00001. Also drops points with a zero latitude or zero
                            // longitude.
                            if (!(track.getLat() + "").equals("-1.0E-5"))
                                if (track.getLat() != 0.0 && track.getLon() != 0.0) {
                                    tracks.add(track);
                                    L.d(TAG, "------------------------------------------");
                                }
                        }
                        // The mode selected at response time decides the drawing. Both paths
                        // rebuild targets to match tracks.
                        if (isLine) {
                            drawAllLines();
                        } else {
                            drawAllPoints();
                        }
                        // The maximum equals the point count rather than count minus one, so
                        // playback stops only after a final out-of-range step.
                        seekBar.setMax(tracks.size());
                        seekBar.setProgress(0);
                        isFristPlay = true;

                        if (tracks.size() == 0) {
                            Toast.makeText(LocusActivity.this, R.string.not_locus, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(LocusActivity.this, R.string.error_result, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Pauses, rewinds and removes every overlay, including a drawn full range.
     */
    private void resetStatus() {
        playImageView.setImageResource(R.drawable.bofang);
        isPlay = false;
        position = 0;
        // Setting progress to 0 can fire onProgressChanged and draw index 0. The clear after it
        // removes that marker as well.
        seekBar.setProgress(position);
        mBaiduMap.clear();
    }

    PopupWindow popupWindow;

    /**
     * Parses the marker title as an index into targets and fills the info panel from that entry.
     * Any failure, such as an unparsable title or an index out of range, is caught and logged.
     */
    BaiduMap.OnMarkerClickListener onMarkerClickListener = new BaiduMap.OnMarkerClickListener() {

        @Override
        public boolean onMarkerClick(Marker marker) {
            try {
                controlsLayout.setVisibility(View.GONE);
                int position = Integer.valueOf(marker.getTitle());
                // Stored in the field because the geocode answer arrives later and must know which
                // entry to update.
                positionLocation = position;
                Target currentTarget = targets.get(position);
                car_message.setVisibility(View.VISIBLE);
                nameTextView.setText(currentTarget.getName());
                termIdTextView.setText("(" + getString(R.string.serial) + ": " + currentTarget.getTermId() + ")");
                date_tv.setText(TimeProcess.toYearTime(TimeProcess
                        .toTime(currentTarget.getTrack().getRecvTime())));

                // Without a stored address, a reverse geocode of the point's converted position is
                // started. The listener fills location_tv and caches the address on the Track, so
                // a second tap on the same point skips the lookup.
                if (TextUtils.isEmpty(currentTarget.getTrack().getAdress())) {
                    mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                            .location(Consts
                                    .getConverter(new LatLng(
                                            targets.get(positionLocation)
                                                    .getTrack().getLat(),
                                            targets.get(positionLocation)
                                                    .getTrack().getLon()))));
                } else {
                    location_tv.setText(currentTarget.getTrack().getAdress());
                }
                carHeadImageView.setImageResource(Consts.getSrcHeadFromKey(currentTarget
                        .getIcon()));

                // Consts.bitTest results on the track's getSwList value set whether the two status
                // icons show.
                if (Consts.bitTest(0, 3, currentTarget.getTrack().getSwList())) {
                    disassemblyImageView.setVisibility(View.VISIBLE);
                } else {
                    disassemblyImageView.setVisibility(View.GONE);
                }

                if (Consts.bitTest(0, 27, currentTarget.getTrack().getSwList())) {
                    brownImageView.setVisibility(View.VISIBLE);
                } else {
                    brownImageView.setVisibility(View.GONE);
                }

                if (Consts.isLost(currentTarget.getTrack().getServerTime(),
                        currentTarget.getTrack().getRecvTime())) {
                    lostImageView.setVisibility(View.VISIBLE);
                } else {
                    lostImageView.setVisibility(View.GONE);
                }

                // A getBaaccy value of -1 selects the satellite icon and GPS label; any other
                // value selects the station icon and is shown as an accuracy in metres.
                if (currentTarget.getTrack().getBaaccy() == -1) {
                    typeImageView.setImageResource(R.drawable.satellite);
                    typeTextView.setText(R.string.target_gps);
                } else {
                    typeImageView.setImageResource(R.drawable.station);
                    typeTextView.setText("(" + getString(R.string.target_baaccy) + "：" + currentTarget.getTrack().getBaaccy() + "m)");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }
    };

    GeoCoder mSearch;
    int positionLocation = 0;
    OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            // Ignored after onDestroy. Only a result with NO_ERROR updates the entry at
            // positionLocation and the panel.
            if (!isDestory)
                if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                    targets.get(positionLocation).getTrack()
                            .setAdress(result.getAddress());
                    location_tv.setText(result.getAddress());
                }
        }

        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {

        }
    };

}
