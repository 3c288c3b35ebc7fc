// Stands in for the Baidu map overlay options: each kind draws itself as a plain shape.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public abstract class OverlayOptions {
    static final Paint PAINT = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Gives a plain Overlay unless a kind overrides this; the SDK returns kind-specific overlays
     * such as Circle, Polygon or Polyline.
     */
    Overlay overlay() {
        return new Overlay();
    }

    abstract void draw(Canvas c, Projection p, MapView v);

    static Path path(List<LatLng> points, Projection p) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            Point s = p.toScreenLocation(points.get(i));
            if (i == 0) {
                path.moveTo(s.x, s.y);
            } else {
                path.lineTo(s.x, s.y);
            }
        }
        return path;
    }

    static void paint(Canvas c, Path path, int fill, Stroke stroke) {
        PAINT.setStyle(Paint.Style.FILL);
        PAINT.setColor(fill);
        c.drawPath(path, PAINT);
        if (stroke != null) {
            PAINT.setStyle(Paint.Style.STROKE);
            PAINT.setStrokeWidth(stroke.width);
            PAINT.setColor(stroke.color);
            c.drawPath(path, PAINT);
        }
    }

    static Path circle(LatLng center, float radiusPx, Projection p) {
        Point s = p.toScreenLocation(center);
        Path path = new Path();
        path.addCircle(s.x, s.y, radiusPx, Path.Direction.CW);
        return path;
    }
}
