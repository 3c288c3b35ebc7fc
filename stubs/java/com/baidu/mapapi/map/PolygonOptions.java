// Stands in for the Baidu map polygon options.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Path;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class PolygonOptions extends OverlayOptions {
    private List<LatLng> points;
    private Stroke stroke;
    private int fill;

    public PolygonOptions points(List<LatLng> points) {
        this.points = points;
        return this;
    }

    public PolygonOptions stroke(Stroke stroke) {
        this.stroke = stroke;
        return this;
    }

    public PolygonOptions fillColor(int argb) {
        fill = argb;
        return this;
    }

    @Override
    void draw(Canvas c, Projection p, MapView v) {
        Path path = path(points, p);
        path.close();
        paint(c, path, fill, stroke);
    }
}
