// Stands in for the Baidu map view: no tiles and no gestures. It draws the overlays of its
// BaiduMap as plain shapes and hands a tap to the marker under it, else to the map-click listener.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap(this);
    private float downX, downY;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * These lifecycle calls do nothing here, whereas Baidu's MapView pauses, resumes and releases
     * its map rendering through them.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /**
     * Ignored, since this view draws no zoom or scale controls, which Baidu's MapView shows or
     * hides on these calls.
     */
    public void showZoomControls(boolean show) {
    }

    public void showScaleControl(boolean show) {
    }

    /** Where a marker's icon is drawn: a square of 40dp placed by its anchor. */
    Rect rect(MarkerOptions m, Projection p) {
        Point c = p.toScreenLocation(m.position);
        int s = (int) (40 * getResources().getDisplayMetrics().density);
        int l = c.x - (int) (m.anchorX * s), t = c.y - (int) (m.anchorY * s);
        return new Rect(l, t, l + s, t + s);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFE8E4D8);
        Projection p = map.getProjection();
        for (Overlay o : map.overlays) {
            o.options.draw(canvas, p, this);
        }
        if (map.locationEnabled && map.location != null) {
            map.location.draw(canvas, p, this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            downY = e.getY();
        } else if (e.getAction() == MotionEvent.ACTION_UP && Math.hypot(e.getX() - downX, e.getY() - downY) < 20) {
            tap((int) e.getX(), (int) e.getY());
        }
        return true;
    }

    private void tap(int x, int y) {
        Projection p = map.getProjection();
        List<Overlay> all = new ArrayList<>(map.overlays);
        for (int i = all.size() - 1; i >= 0; i--) {
            Overlay o = all.get(i);
            if (o instanceof Marker && rect((MarkerOptions) o.options, p).contains(x, y)) {
                for (BaiduMap.OnMarkerClickListener l : new ArrayList<>(map.markerListeners)) {
                    if (l.onMarkerClick((Marker) o)) {
                        break;
                    }
                }
                return;
            }
        }
        if (map.clickListener != null) {
            map.clickListener.onMapClick(p.fromScreenLocation(new Point(x, y)));
        }
    }
}
