/*
 * Feeds fences built from JSON with a geoType and path to BDDraw's drawing methods. The returned
 * points, printed as lat,lon pairs, are compared with the path's lon,lat pairs. Paths with too few
 * numbers must return null, toast an error and leave no overlay. Repeated location updates must
 * leave a single marker. The map's overlays are read through a private field.
 */
package com.alvenix.bdmap;

import static com.alvenix.Screens.string;
import static org.junit.Assert.*;

import android.content.Context;

import com.alvenix.dto.FenceData;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.eeye.momo.R;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Fence paths as the app writes them ("lon,lat" pairs, WGS84), read by BDDraw for each shape. */
@RunWith(RobolectricTestRunner.class)
public class BDDrawTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own map with no overlays.
     */
    Context c = RuntimeEnvironment.getApplication();
    BaiduMap map = new MapView(c, null).getMap();
    BDDraw draw = new BDDraw();

    @Test
    public void everyShapeIsReadLongitudeFirst() {
        // a rectangle's two corners give its four
        assertEquals("22.5,114.0;22.5,114.2;22.6,114.2;22.6,114.0", s(draw.drawDefaultRectangle(c, map, fence(2, "114.0,22.5;114.2,22.6"))));
        assertEquals("22.5,114.0;22.6,114.1;22.5,114.2", s(draw.drawDefaultPolygon(c, map, fence(3, "114.0,22.5;114.1,22.6;114.2,22.5"))));
        assertEquals("22.5,114.0;22.6,114.1", s(draw.drawDefaultBrokenLine(c, map, fence(4, "114.0,22.5;114.1,22.6"))));
        assertEquals("22.6,114.1", s(draw.drawDefaultPoint(c, map, fence(5, "114.1,22.6"))));
    }

    @Test
    public void aShapeWithoutItsPointsIsRefused() {
        // One number gives a point no latitude.
        assertNull(draw.drawDefaultPoint(c, map, fence(5, "114.1")));
        assertEquals(string(R.string.point_data_error), ShadowToast.getTextOfLatestToast());
        assertNull(draw.drawDefaultRectangle(c, map, fence(2, "114.0,22.5")));
        assertNull(draw.drawDefaultPolygon(c, map, fence(3, "")));
        assertNull(draw.drawDefaultBrokenLine(c, map, fence(4, "114.0,22.5")));
        assertEquals(string(R.string.brokenine_data_error), ShadowToast.getTextOfLatestToast());
        // None of the refused shapes left an overlay on the map.
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void myLocationMarkerIsReplaced() {
        Marker m = null;
        // Each call gets the previous marker back, so it is replaced rather than added.
        for (int i = 0; i < 3; i++) m = draw.showLocation(map, m, new LatLng(22.5, 114.0));
        assertEquals(1, overlays().size());
    }

    List<?> overlays() {
        return ReflectionHelpers.getField(map, "overlays");
    }

    static FenceData fence(int geoType, String path) {
        // Only geoType and path are set; every other fence field keeps Gson's default.
        return new Gson().fromJson("{\"geoType\":" + geoType + ",\"path\":\"" + path + "\"}", FenceData.class);
    }

    static String s(List<LatLng> pts) {
        StringBuilder b = new StringBuilder();
        // Writes latitude first, with ';' between pairs and none before the first.
        for (LatLng p : pts) b.append(b.length() > 0 ? ";" : "").append(p.latitude).append(',').append(p.longitude);
        return b.toString();
    }
}
