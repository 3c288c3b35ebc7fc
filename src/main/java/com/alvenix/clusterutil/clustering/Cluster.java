package com.alvenix.clusterutil.clustering;

import com.baidu.mapapi.model.LatLng;

/**
 * Several items shown as one marker.
 */
public interface Cluster<T extends ClusterItem> {
    LatLng getPosition();
}
