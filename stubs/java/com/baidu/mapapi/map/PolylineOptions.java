// Stands in for the Baidu map polyline options.
package com.baidu.mapapi.map;

import android.graphics.Canvas;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class PolylineOptions extends OverlayOptions {
    private List<LatLng> points;
    private int width = 5, color = 0xFF000000;

    public PolylineOptions points(List<LatLng> points) {
        this.points = points;
        return this;
    }

    public PolylineOptions width(int px) {
        width = px;
        return this;
    }

    public PolylineOptions color(int argb) {
        color = argb;
        return this;
    }

    @Override
    void draw(Canvas c, Projection p, MapView v) {
        paint(c, path(points, p), 0, new Stroke(width, color));
    }
}
