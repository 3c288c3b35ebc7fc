// Stands in for the Baidu location fix.
package com.baidu.location;

public class BDLocation {
    private final double lat, lng;

    BDLocation(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLatitude() {
        return lat;
    }

    public double getLongitude() {
        return lng;
    }

    /**
     * Always 0 here, whereas Baidu's SDK gives the fix's accuracy radius in metres.
     */
    public float getRadius() {
        return 0;
    }
}
