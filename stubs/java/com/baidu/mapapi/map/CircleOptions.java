// Stands in for the Baidu map circle options.
package com.baidu.mapapi.map;

import android.graphics.Canvas;

import com.baidu.mapapi.model.LatLng;

public class CircleOptions extends OverlayOptions {
    private LatLng center;
    private int radius, fill;
    private Stroke stroke;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(int metres) {
        radius = metres;
        return this;
    }

    public CircleOptions stroke(Stroke stroke) {
        this.stroke = stroke;
        return this;
    }

    public CircleOptions fillColor(int argb) {
        fill = argb;
        return this;
    }

    @Override
    void draw(Canvas c, Projection p, MapView v) {
        // Round, at 111320 m per degree; the SDK keeps true metres east–west.
        paint(c, circle(center, (float) (radius / 111320.0 * p.scale()), p), fill, stroke);
    }
}
