// Stands in for the Baidu map status change factory.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdateFactory {
    public static MapStatusUpdate newLatLng(LatLng target) {
        MapStatusUpdate u = new MapStatusUpdate();
        u.target = target;
        return u;
    }

    public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds) {
        MapStatusUpdate u = new MapStatusUpdate();
        u.bounds = bounds;
        return u;
    }

    public static MapStatusUpdate newMapStatus(MapStatus status) {
        MapStatusUpdate u = zoomTo(status.zoom);
        u.target = status.target;
        return u;
    }

    public static MapStatusUpdate zoomTo(float zoom) {
        MapStatusUpdate u = new MapStatusUpdate();
        u.zoom = zoom;
        return u;
    }

    public static MapStatusUpdate zoomIn() {
        MapStatusUpdate u = new MapStatusUpdate();
        u.by = 1;
        return u;
    }

    public static MapStatusUpdate zoomOut() {
        MapStatusUpdate u = zoomIn();
        u.by = -1;
        return u;
    }
}
