// Stands in for the Baidu map dot options.
package com.baidu.mapapi.map;

import android.graphics.Canvas;

import com.baidu.mapapi.model.LatLng;

public class DotOptions extends OverlayOptions {
    private LatLng center;
    private int color;

    public DotOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public DotOptions color(int argb) {
        color = argb;
        return this;
    }

    @Override
    void draw(Canvas c, Projection p, MapView v) {
        paint(c, circle(center, 10, p), color, null);
    }
}
