// Stands in for the Baidu geocoding service: each reverse-geocode request calls back once, in
// order, on the main thread, with an address made from the coordinates (an error without them).
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.Locale;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final ReverseGeoCodeResult r = new ReverseGeoCodeResult();
        if (option.location == null) {
            r.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            r.address = String.format(Locale.US, "%.5f, %.5f", option.location.latitude, option.location.longitude);
        }
        final OnGetGeoCoderResultListener l = listener;
        return new Handler(Looper.getMainLooper()).post(() -> l.onGetReverseGeoCodeResult(r));
    }
}
