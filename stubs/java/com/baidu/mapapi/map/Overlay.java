// Stands in for the Baidu map overlay: one shape added to a BaiduMap.
package com.baidu.mapapi.map;

public class Overlay {
    BaiduMap map;
    OverlayOptions options;

    public void remove() {
        map.overlays.remove(this);
        map.view.invalidate();
    }
}
