// Stands in for the Baidu map status change: a new centre and/or zoom, a zoom step, or bounds
// to fit.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdate {
    LatLng target;
    float zoom = Float.NaN, by;
    LatLngBounds bounds;

    MapStatus apply(MapStatus s, int w, int h) {
        LatLng t = target != null ? target : s.target;
        float z = Float.isNaN(zoom) ? s.zoom : zoom;
        if (bounds != null && bounds.southwest != null) {
            if (w == 0) { // not laid out yet: fit a phone-sized view
                w = 480;
                h = 800;
            }
            LatLng a = bounds.southwest, b = bounds.northeast;
            t = new LatLng((a.latitude + b.latitude) / 2, (a.longitude + b.longitude) / 2);
            double fit = Math.min(w / (b.longitude - a.longitude), h / (b.latitude - a.latitude)) * 360 / 256;
            z = (float) Math.min(19, Math.log(fit) / Math.log(2));
        }
        return new MapStatus(t, Math.max(3, Math.min(21, z + by)));
    }
}
