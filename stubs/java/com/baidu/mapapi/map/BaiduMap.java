// Stands in for the Baidu map controller: keeps the overlays, the map status (changes take
// effect at once and are reported to the status listener) and the listeners of one MapView.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    final MapView view;
    final List<Overlay> overlays = new ArrayList<>();
    final List<OnMarkerClickListener> markerListeners = new ArrayList<>();
    OnMapClickListener clickListener;
    private OnMapStatusChangeListener statusListener;
    private MapStatus status = new MapStatus(new LatLng(39.9, 116.4), 12);
    MyLocationData location;
    boolean locationEnabled;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMapStatus(MapStatusUpdate update) {
        MapStatus old = status;
        status = update.apply(old, view.getWidth(), view.getHeight());
        view.invalidate();
        if (statusListener != null) {
            statusListener.onMapStatusChangeStart(old);
            statusListener.onMapStatusChange(status);
            statusListener.onMapStatusChangeFinish(status);
        }
    }

    /**
     * The change takes effect at once with no animation, whereas Baidu's SDK animates the map to
     * the new status.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay o = options.overlay();
        o.map = this;
        o.options = options;
        overlays.add(o);
        view.invalidate();
        return o;
    }

    public void clear() {
        overlays.clear();
        view.invalidate();
    }

    public Projection getProjection() {
        return new Projection(status, view.getWidth(), view.getHeight());
    }

    public void setMyLocationEnabled(boolean enabled) {
        locationEnabled = enabled;
        view.invalidate();
    }

    public void setMyLocationData(MyLocationData data) {
        location = data;
        view.invalidate();
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener l) {
        statusListener = l;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener l) {
        markerListeners.add(l);
    }

    public void setOnMapClickListener(OnMapClickListener l) {
        clickListener = l;
    }
}
