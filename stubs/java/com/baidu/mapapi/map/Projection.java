// Stands in for the Baidu map projection: a plain equirectangular one around the map centre,
// 256 * 2^zoom pixels for 360 degrees.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
    private final MapStatus s;
    private final int w, h;

    Projection(MapStatus s, int w, int h) {
        this.s = s;
        this.w = w;
        this.h = h;
    }

    /** Pixels per degree. */
    double scale() {
        return 256 * Math.pow(2, s.zoom) / 360;
    }

    public LatLng fromScreenLocation(Point p) {
        return new LatLng(s.target.latitude - (p.y - h / 2.0) / scale(), s.target.longitude + (p.x - w / 2.0) / scale());
    }

    public Point toScreenLocation(LatLng l) {
        return new Point((int) Math.round(w / 2.0 + (l.longitude - s.target.longitude) * scale()),
                (int) Math.round(h / 2.0 - (l.latitude - s.target.latitude) * scale()));
    }
}
