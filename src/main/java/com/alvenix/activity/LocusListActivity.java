/*
 * Lists the targets copied from Consts.targets and fills in each row's address by reverse
 * geocoding its track coordinates with the Baidu GeoCoder, one request at a time. getLocusIndex
 * walks forward from positionLocation over the visible rows, skips rows that already have an
 * address, and starts a lookup for the first empty one. The result listener stores the address,
 * refreshes the adapter and calls getLocusIndex again, so the lookups chain. When scrolling stops,
 * positionLocation jumps to the first visible row so the chain follows what is on screen. Tapping
 * a row opens ShareShowActivity with that Target.
 */
package com.alvenix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.eeye.momo.R;
import com.alvenix.adapter.TargetAdapter;
import com.alvenix.app.BaseActivity;
import com.alvenix.app.Consts;
import com.alvenix.dto.Target;
import com.alvenix.utils.L;

import java.util.ArrayList;
import java.util.List;

public class LocusListActivity extends BaseActivity implements View.OnClickListener {

    ListView targetListView;
    TargetAdapter targetAdapter;
    List<Target> targets = new ArrayList<>();
    boolean isDestory = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_locus_list);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void findViewById() {
        ImageView backImageView = (ImageView) findViewById(R.id.backImageView);
        backImageView.setVisibility(View.VISIBLE);
        backImageView.setOnClickListener(this);
        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(R.string.list);
        // addAll copies references, so addresses set later are written into the same Target
        // objects that Consts.targets holds.
        targets.addAll(Consts.targets);
        targetListView = (ListView) findViewById(R.id.locusListView);
        targetAdapter = new TargetAdapter(this, targets);
        targetListView.setAdapter(targetAdapter);
        targetListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(LocusListActivity.this, ShareShowActivity.class);
                intent.putExtra("Target", targets.get(position));
                startActivity(intent);
            }
        });
        targetListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The walk restarts only when scrolling settles. If a lookup is still pending,
                // getLocusIndex starts nothing new, and the result handler carries on from this
                // new position.
                if(scrollState==SCROLL_STATE_IDLE){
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
        // The first pass waits 300 ms so the list has laid out rows. Before that, the last visible
        // position is below zero and getLocusIndex would do nothing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getLocusIndex();
            }
        },300);

    }

    @Override
    public void setListener() {

    }

    @Override
    public void initData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The geocoder listener checks this flag, so results that arrive after destruction neither
        // touch the adapter nor start further lookups.
        isDestory = true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backImageView:
                finish();
                break;
        }
    }

    GeoCoder mSearch;
    /**
     * The next row getLocusIndex examines. It advances one row at a time and is reset to the first
     * visible row when scrolling stops.
     */
    int positionLocation = 0;
    /** 正在查找地址的行，没有时为 -1 */
    int searchLocation = -1;

    OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
        public void onGetGeoCodeResult(GeoCodeResult result) {

        }
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            if (!isDestory) {
                if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                    L.d(result.getAddress());
                    if (searchLocation < targets.size()) {
                        targets.get(searchLocation).getTrack().setAdress(result.getAddress());
                        targetAdapter.notifyDataSetChanged();
                    }
                }
                // Advancing only when the answered row is still the current one means a failed
                // lookup is not retried endlessly, while a position moved by scrolling in the
                // meantime is kept.
                if (positionLocation == searchLocation) {
                    positionLocation++;
                }
                // Clearing the pending marker before recursing is what lets getLocusIndex issue
                // the next request.
                searchLocation = -1;
                getLocusIndex();

            }
        }
    };

    private void getLocusIndex() {
        // Example: rows 0–4 are visible, rows 0 and 1 have addresses and row 2 is empty. The
        // recursion advances 0→1→2, sets searchLocation to 2 and requests row 2. Rows past the
        // last visible one are never looked up.
        if (positionLocation < targets.size() && positionLocation <= targetListView.getLastVisiblePosition()) {
            if (!TextUtils.isEmpty(targets.get(positionLocation).getTrack().getAdress())) {
                positionLocation++;
                getLocusIndex();
            } else if (searchLocation < 0) {
                searchLocation = positionLocation;
                mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(Consts.getConverter(new LatLng(targets.get(positionLocation).getTrack().getLat(), targets.get(positionLocation).getTrack().getLon()))));
            }
        }
    }

}
