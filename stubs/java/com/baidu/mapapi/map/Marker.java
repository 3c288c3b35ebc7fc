// Stands in for the Baidu map marker.
package com.baidu.mapapi.map;

public class Marker extends Overlay {
    public String getTitle() {
        return ((MarkerOptions) options).title;
    }

    public void setIcon(BitmapDescriptor icon) {
        ((MarkerOptions) options).icon = icon;
        map.view.invalidate();
    }
}
