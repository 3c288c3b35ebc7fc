// Stands in for the Baidu map's own-position data: drawn as a blue dot in its accuracy circle.
package com.baidu.mapapi.map;

import android.graphics.Canvas;

import com.baidu.mapapi.model.LatLng;

public class MyLocationData {
    private double lat, lng;
    private float accuracy;

    void draw(Canvas c, Projection p, MapView v) {
        LatLng at = new LatLng(lat, lng);
        OverlayOptions.paint(c, OverlayOptions.circle(at, (float) (accuracy / 111320.0 * p.scale()), p), 0x330000FF, null);
        OverlayOptions.paint(c, OverlayOptions.circle(at, 12, p), 0xFF2060FF, null);
    }

    public static class Builder {
        private final MyLocationData d = new MyLocationData();

        public Builder latitude(double lat) {
            d.lat = lat;
            return this;
        }

        public Builder longitude(double lng) {
            d.lng = lng;
            return this;
        }

        public Builder accuracy(float metres) {
            d.accuracy = metres;
            return this;
        }

        /**
         * The direction is dropped in this stub, unlike the Baidu SDK's builder, which stores it
         * for the location arrow.
         */
        public Builder direction(float degrees) {
            return this;
        }

        public MyLocationData build() {
            return d;
        }
    }
}
