package com.alvenix.clusterutil.clustering;

import android.content.Context;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows items as markers, one marker for all items in a grid cell of about 100 pixels at the
 * current zoom. A single item's marker has its icon and title; a cluster's marker has the icon of
 * its first item. The markers are rebuilt when the items or the zoom change.
 */
public class ClusterManager<T extends ClusterItem> implements BaiduMap.OnMapStatusChangeListener, BaiduMap.OnMarkerClickListener {

    private BaiduMap baiduMap;
    private List<T> items = new ArrayList<>();
    private Map<Marker, StaticCluster<T>> markers = new HashMap<>();
    private float zoom;
    private OnClusterClickListener<T> onClusterClickListener;
    private OnClusterItemClickListener<T> onClusterItemClickListener;

    public ClusterManager(Context context, BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> onClusterClickListener) {
        this.onClusterClickListener = onClusterClickListener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> onClusterItemClickListener) {
        this.onClusterItemClickListener = onClusterItemClickListener;
    }

    public void addItems(Collection<T> items) {
        this.items.addAll(items);
        cluster();
    }

    public void clearItems() {
        items.clear();
        cluster();
    }

    /** Adds every marker anew, since the map may have been cleared since the last pass. */
    public void cluster() {
        for (Marker marker : markers.keySet()) {
            marker.remove();
        }
        markers.clear();
        zoom = baiduMap.getMapStatus().zoom;
        // Degrees per 100 pixels: about 2^(18 - zoom) metres a pixel, 111 km a degree.
        double cell = 100 * Math.pow(2, 18 - zoom) / 111000;
        Map<String, StaticCluster<T>> cells = new LinkedHashMap<>();
        for (T item : items) {
            String key = Math.floor(item.getPosition().latitude / cell) + "," + Math.floor(item.getPosition().longitude / cell);
            StaticCluster<T> cluster = cells.get(key);
            if (cluster == null) {
                cluster = new StaticCluster<>(item.getPosition());
                cells.put(key, cluster);
            }
            cluster.items.add(item);
        }
        for (StaticCluster<T> cluster : cells.values()) {
            T item = cluster.items.get(0);
            MarkerOptions options = new MarkerOptions().position(cluster.position).icon(item.getBitmapDescriptor()).zIndex(1);
            if (cluster.items.size() == 1) {
                options.title(item.getTitle());
            }
            markers.put((Marker) baiduMap.addOverlay(options), cluster);
        }
    }

    @Override
    public void onMapStatusChangeStart(MapStatus status) {
    }

    @Override
    public void onMapStatusChange(MapStatus status) {
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus status) {
        if (status.zoom != zoom) {
            cluster();
        }
    }

    /** Hands the click to the item or cluster listener; false for markers of others. */
    @Override
    public boolean onMarkerClick(Marker marker) {
        StaticCluster<T> cluster = markers.get(marker);
        if (cluster == null) {
            return false;
        } else if (cluster.items.size() == 1) {
            return onClusterItemClickListener != null && onClusterItemClickListener.onClusterItemClick(cluster.items.get(0));
        } else {
            return onClusterClickListener != null && onClusterClickListener.onClusterClick(cluster);
        }
    }

    private static class StaticCluster<T extends ClusterItem> implements Cluster<T> {
        private LatLng position;
        private List<T> items = new ArrayList<>();

        StaticCluster(LatLng position) {
            this.position = position;
        }

        @Override
        public LatLng getPosition() {
            return position;
        }
    }

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }
}
