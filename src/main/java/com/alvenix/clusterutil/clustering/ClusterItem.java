package com.alvenix.clusterutil.clustering;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.model.LatLng;

/**
 * One point that ClusterManager shows on the map; its marker carries the title.
 */
public interface ClusterItem {
    LatLng getPosition();

    String getTitle();

    BitmapDescriptor getBitmapDescriptor();
}
