/*
 * Turns fence records into Baidu map overlays, moves the camera, and wires up navigation and track
 * sharing for a target. The draw methods split the fence path on ';' into "lon,lat" pairs and
 * build each LatLng with latitude first. Each point goes through Consts.getConverter before it is
 * drawn, used for bounds and returned, so callers get converted coordinates. Bad entries raise a
 * Toast, and the rectangle, polygon and polyline methods return null when too few valid points
 * remain. showLocation keeps a single position marker only if the caller stores the returned
 * Marker and passes it back. nav and share both need the target's track before doing anything
 * else.
 */
package com.alvenix.bdmap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.DotOptions;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.DistanceUtil;
import com.eeye.momo.R;
import com.alvenix.app.Constant;
import com.alvenix.app.Consts;
import com.alvenix.dto.FenceData;
import com.alvenix.dto.Target;
import com.alvenix.utils.L;
import com.alvenix.utils.TimeProcess;
import com.alvenix.utils.ToastTool;
import com.alvenix.view.PopChooseMap;
import com.alvenix.view.PopShare;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 百度地图绘制图形工具类
 */

public class BDDraw {
    /**
     * 绘制默认的矩形
     *
     * @param context
     * @param mBaiduMap
     * @param fenceData
     * @return
     */
    public List<LatLng> drawDefaultRectangle(Context context, BaiduMap mBaiduMap, FenceData fenceData) {
        // Reused for each parsed corner; only the last value matters after the loop.
        LatLng llA;
        // Collects every valid corner so the final camera move at the end can fit them all.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        List<LatLng> pts = new ArrayList<LatLng>();
        // Expected format is "lon,lat;lon,lat": the first field is longitude and the second is
        // latitude.
        String path = fenceData.getPath();
        if (TextUtils.isEmpty(path)) {
            // An empty path still falls through to the size check below, which shows a second
            // Toast and returns null.
            Toast.makeText(context, R.string.rectangle_data_error, Toast.LENGTH_SHORT).show();
        } else {
            String[] locations = path.split(";");
            for (int i = 0; i < locations.length; i++) {
                String location = locations[i];
                if (TextUtils.isEmpty(location)) {
                    // An empty segment, such as one between ";;", is skipped after a Toast;
                    // String.split already drops trailing empty segments.
                    Toast.makeText(context, R.string.rectangle_data_error, Toast.LENGTH_SHORT).show();
                } else {
                    String[] lats = locations[i].split(",");
                    // Segments without a comma are skipped, and fields after the second are
                    // ignored.
                    if (lats.length < 2) {
                        Toast.makeText(context, R.string.rectangle_data_error, Toast.LENGTH_SHORT).show();
                    } else {
                        // 获取经纬度
                        llA = new LatLng(Double.valueOf(lats[1]), Double.valueOf(lats[0]));
                        // Converting here means the overlay, the bounds and the returned list all
                        // use the same converted coordinates.
                        llA = Consts.getConverter(llA);//坐标转换
                        pts.add(llA);
                        builder.include(llA);
                        // Centers on each corner in turn, even when the method later returns null;
                        // the bounds update at the end replaces this when drawing succeeds.
                        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(llA));
                    }
                }
            }
        }
        //构造四个点
        if (pts.size() == 2) {
            // Exactly two diagonal corners become four in perimeter order. Example: A(lat a, lon
            // b) and C(lat c, lon d) become [A, (a,d), C] after this insert, and the next line
            // appends (c,b) using pts.get(2)=C and pts.get(0)=A, so the polygon edges do not
            // cross.
            pts.add(1, new LatLng(pts.get(0).latitude, pts.get(1).longitude));
            pts.add(new LatLng(pts.get(2).latitude, pts.get(0).longitude));
            L.d("绘制矩形:" + pts.size());
        } else {
            // Any other count, including one or three valid segments, draws nothing.
            Toast.makeText(context, R.string.rectangle_data_error, Toast.LENGTH_SHORT).show();
            return null;
        }
        OverlayOptions polygonOption = new PolygonOptions().points(pts)
                .stroke(new Stroke(5, 0xAA00FF00)).fillColor(0xAAFFFF00);
        mBaiduMap.addOverlay(polygonOption);
        // The builder holds only the two diagonal corners, which is enough to cover the whole
        // rectangle.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
        // The list holds the four converted corners.
        return pts;
    }


    /**
     * 绘制默认多边形
     *
     * @param context
     * @param mBaiduMap
     * @param fenceData
     * @return
     */
    public List<LatLng> drawDefaultPolygon(Context context, BaiduMap mBaiduMap, FenceData fenceData) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        List<LatLng> pts = new ArrayList<LatLng>();
        String path = fenceData.getPath();
        if (TextUtils.isEmpty(path)) {
            Toast.makeText(context, R.string.polygon_data_error, Toast.LENGTH_SHORT).show();
        } else {
            // Reused for each vertex; it is only read inside the loop.
            LatLng converterLatLng = null;
            String[] locations = path.split(";");
            for (int i = 0; i < locations.length; i++) {
                String location = locations[i];
                if (TextUtils.isEmpty(location)) {
                    Toast.makeText(context, R.string.polygon_data_error, Toast.LENGTH_SHORT).show();
                } else {
                    // Splits on the first comma only. A non-numeric half makes Double.valueOf
                    // throw NumberFormatException, which this method does not catch.
                    int indexOf = location.indexOf(",");
                    if (indexOf == -1) {
                        Toast.makeText(context, R.string.polygon_data_error, Toast.LENGTH_SHORT).show();
                        // Unlike an empty segment, which is only skipped, a segment without a
                        // comma aborts the whole polygon.
                        return null;
                    }
                    String lon = location.substring(0, indexOf);
                    String lat = location.substring(indexOf + 1, location.length());
                    // Halves such as "lon," or ",lat" are skipped after a Toast.
                    if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lon)) {
                        Toast.makeText(context, R.string.polygon_data_error, Toast.LENGTH_SHORT).show();
                    } else {
                        converterLatLng = new LatLng(Double.valueOf(lat), Double.valueOf(lon));
                        converterLatLng = Consts.getConverter(converterLatLng);
                        pts.add(converterLatLng);
                        builder.include(converterLatLng);
                    }
                }
            }
        }
        // A polygon needs at least three vertices. This also catches an empty path, because the
        // list is still empty at that point.
        if (pts.size() < 3) {
            Toast.makeText(context, R.string.polygon_data_error, Toast.LENGTH_SHORT).show();
            return null;
        }
        OverlayOptions polygonOption = new PolygonOptions().points(pts)
                .stroke(new Stroke(5, 0xAA00FF00)).fillColor(0xAAFFFF00);
        mBaiduMap.addOverlay(polygonOption);
        // Fits the camera to all the vertices.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
        return pts;
    }

    /**
     * 绘制默认折线
     *
     * @param context
     * @param mBaiduMap
     * @param fenceData
     * @return
     */
    public List<LatLng> drawDefaultBrokenLine(Context context, BaiduMap mBaiduMap, FenceData fenceData) {
        List<LatLng> pts = new ArrayList<LatLng>();
        String path = fenceData.getPath();
        if (TextUtils.isEmpty(path)) {
            Toast.makeText(context, R.string.brokenine_data_error, Toast.LENGTH_SHORT).show();
        } else {
            String[] locations = path.split(";");
            for (int i = 0; i < locations.length; i++) {
                String location = locations[i];
                if (TextUtils.isEmpty(location)) {
                    Toast.makeText(context, R.string.brokenine_data_error, Toast.LENGTH_SHORT).show();
                } else {
                    // Parsing is the same as in drawDefaultPolygon, including aborting with null
                    // when a segment has no comma.
                    int indexOf = location.indexOf(",");
                    if (indexOf == -1) {
                        Toast.makeText(context, R.string.brokenine_data_error, Toast.LENGTH_SHORT).show();
                        return null;
                    }
                    String lon = location.substring(0, indexOf);
                    String lat = location.substring(indexOf + 1, location.length());
                    if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lon)) {
                        Toast.makeText(context, R.string.brokenine_data_error, Toast.LENGTH_SHORT).show();

                    } else {
                        // No bounds builder is used, so drawing a polyline never moves the camera.
                        pts.add(Consts.getConverter(new LatLng(Double.valueOf(lat), Double.valueOf(lon))));
                    }
                }
            }
        }
        // A polyline needs at least two points.
        if (pts.size() < 2) {
            Toast.makeText(context, R.string.brokenine_data_error, Toast.LENGTH_SHORT).show();
            return null;
        }
        OverlayOptions polylineOption = new PolylineOptions().points(pts).width(5).color(0xAA00FF00);
        mBaiduMap.addOverlay(polylineOption);
        return pts;
    }

    /**
     * 绘制默认点
     *
     * @param context
     * @param mBaiduMap
     * @param fenceData
     * @return
     */
    public List<LatLng> drawDefaultPoint(Context context, BaiduMap mBaiduMap, FenceData fenceData) {
        List<LatLng> pts = new ArrayList<LatLng>();
        String path = fenceData.getPath();
        if (TextUtils.isEmpty(path)) {
            Toast.makeText(context, R.string.point_data_error, Toast.LENGTH_SHORT).show();
        } else {
            // The whole path is treated as a single "lon,lat" point, with no ';' splitting.
            int indexOf = path.indexOf(",");
            if (indexOf == -1) {
                Toast.makeText(context, R.string.point_data_error, Toast.LENGTH_SHORT).show();
                // Return values differ by input: a missing comma gives null, while an empty path
                // or an empty half gives an empty list. Callers must handle both.
                pts = null;
            } else {
                String lon = path.substring(0, indexOf);
                String lat = path.substring(indexOf + 1, path.length());
                if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lon)) {
                    Toast.makeText(context, R.string.point_data_error, Toast.LENGTH_SHORT).show();
                } else {
                    // The dot center is rebuilt from the same strings, so it matches the point
                    // added to the list.
                    pts.add(Consts.getConverter(new LatLng(Double.valueOf(lat), Double.valueOf(lon))));
                    OverlayOptions dotOption = new DotOptions().center(Consts.getConverter(new LatLng(Double.valueOf(lat),
                            Double.valueOf(lon)))).color(0xAA00FF00);
                    mBaiduMap.addOverlay(dotOption);
                }
            }
        }

        return pts;
    }

    /**
     * 根据距离，调整地图缩放比例
     *
     * @param mBaiduMap
     * @param leftPx    圆的左边x轴坐标
     * @param radiusPx  圆的半径（像素）
     * @param topPx     圆的顶部y轴坐标
     * @param radius    设定的距离
     * @param latitude  定位点纬度
     * @param longitude 定位点经度
     */
    public void zoomMap(BaiduMap mBaiduMap, int leftPx, int radiusPx, int topPx,
                        int radius, double latitude, double longitude) {
        // Any exception is printed and swallowed, and the map status is left unchanged.
        try {
            // x = leftPx + radiusPx is the circle's horizontal center, so this is the top of the
            // circle on screen.
            LatLng topLatLng = mBaiduMap.getProjection().fromScreenLocation(
                    new Point(leftPx + radiusPx, topPx));
            LatLng centerLatLng = mBaiduMap.getProjection()
                    .fromScreenLocation(
                            new Point(leftPx + radiusPx, topPx + radiusPx));
            // m is the number of meters the on-screen radius spans at the current zoom.
            double m = DistanceUtil.getDistance(topLatLng, centerLatLng);
            // An int divided by a double gives double division. Example: radius 1000 and m 500
            // give multiple 2. Radius 250 and m 500 give -0.5, which puts tLatLng south of
            // bLatLng.
            double multiple = 0;
            if (radius > m) {
                multiple = radius / m;
            } else {
                multiple = -radius / m;
            }
            // 每米对应的纬度
            double llm = 9.009008863358758E-06;
            // Top edge of the screen at the same x, used to measure the distance from the screen
            // top to the circle center.
            LatLng topsLatLng = mBaiduMap.getProjection().fromScreenLocation(
                    new Point(leftPx + radiusPx, 0));
            double y = DistanceUtil.getDistance(topsLatLng, centerLatLng);

            // The offset in degrees is y * multiple * llm. Example: y 2000 and multiple 2 give
            // 4000 m, about 0.036 degrees north and south of the given point.
            LatLng tLatLng = new LatLng(latitude + y * multiple
                    * llm, longitude);
            LatLng bLatLng = new LatLng(latitude - y * multiple
                    * llm, longitude);
            // Both points share one longitude, so only the vertical span decides the zoom.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder = builder.include(tLatLng);
            builder = builder.include(bLatLng);
            MapStatusUpdate update = MapStatusUpdateFactory
                    .newLatLngBounds(builder.build());
            mBaiduMap.setMapStatus(update);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 展示位置
     *
     * @return 新的位置标记，调用者保存后下次传入
     */
    public Marker showLocation(final BaiduMap mBaiduMap, Marker locationMark, LatLng currentPosition) {
        // On an exception, the passed-in marker is returned, and it may already have been removed.
        try {
            // Removing the previous marker keeps a single location marker on the map.
            if (locationMark != null) {
                L.d("locationMark.remove()");
                locationMark.remove();
            } else {
                L.d("not locationMark.remove()");
            }
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_center_point);
            // The 0.5/0.5 anchor centers the icon on the position.
            OverlayOptions option = new MarkerOptions().position(currentPosition).icon(bitmap).zIndex(0).anchor(0.5f, 0.5f);
            // addOverlay returns an Overlay; MarkerOptions produce a Marker, so the cast holds.
            locationMark = (Marker) mBaiduMap.addOverlay(option);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return locationMark;
    }

    /**
     * 百度地图内置导航，配置坐标系，百度地图以百度经纬度坐标据为基准，高德地图以gps为基准
     *
     * @param context
     * @param target
     * @param v
     * @param latLng
     */
    public void nav(final Context context, final Target target, View v, final LatLng latLng) {
        // Without a track there is no destination, so no popup is shown.
        if (target.getTrack() == null) {
            Toast.makeText(context, R.string.share_no_location, Toast.LENGTH_SHORT).show();
            return;
        }
        PopChooseMap popChooseMap = new PopChooseMap();
        popChooseMap.showPop(context, v);
        // Neither callback runs until the user picks a map in the popup.
        popChooseMap.setOnChooseMapListener(new PopChooseMap.OnChooseMapListener() {
            @Override
            public void baiduMap() {
                // Tries the Baidu Maps app first. If building or starting the intent throws, for
                // example when the app is not installed, the catch opens the web directions page
                // instead.
                try {
                    if (latLng == null) {
                        ToastTool.showMessage(context, R.string.get_locationing);
                    } else {
                        // Only the target's track is converted. The current latLng is used as-is,
                        // and coord_type=bd09ll declares both ends in that system.
                        LatLng ll = new LatLng(target.getTrack().getLat(), target.getTrack().getLon());//坐标转换
                        ll = Consts.getConverter(ll);
                        Intent intent = Intent.getIntent(
                                "intent://map/direction?" +
                                        "origin=latlng:"
                                        + latLng.latitude + "," + latLng.longitude +
                                        "|name:当前位置&destination=latlng:"
                                        + ll.latitude + "," + ll.longitude + "|name:"
                                        + target.getTrack().getAdress() + "&mode=driving&coord_type=bd09ll&region=&src=示例公司|示例应用#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                        context.startActivity(intent);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // The fallback repeats the null check and conversion, then opens an http URL
                    // with ACTION_VIEW. Here the destination name is left empty.
                    if (latLng == null) {
                        ToastTool.showMessage(context, R.string.get_locationing);
                    } else {
                        LatLng ll = new LatLng(target.getTrack().getLat(), target.getTrack().getLon());//坐标转换
                        ll = Consts.getConverter(ll);
                        Uri uri = Uri.parse(
                                "http://api.map.baidu.com/direction?origin=latlng:"
                                        + latLng.latitude + "," + latLng.longitude + "|name:当前位置&destination=latlng:"
                                        + ll.latitude + "," + ll.longitude + "|name:&mode=driving&coord_type=bd09ll&region=&output=html&src=示例公司|示例应用&region=北京");
                        L.d(uri.toString());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(intent);
                    }
                }
            }

            @Override
            public void amap() {
                try {
                    if (latLng == null) {
                        ToastTool.showMessage(context, R.string.get_locationing);
                    } else {
                        // AMap gets the current position converted from Baidu to GPS, and the
                        // target's raw track coordinates unconverted.
                        LatLng sLatLng = Consts.getConverterBaiduToGPS(latLng);

                        Intent intent = new Intent("android.intent.action.VIEW",

                                android.net.Uri.parse("androidamap://route?" +
                                        "sourceApplication=softname" +
                                        "&slat=" + sLatLng.latitude +
                                        "&slon=" + sLatLng.longitude +
                                        "&sname=当前位置" +
                                        "&dlat=" + target.getTrack().getLat() +
                                        "&dlon=" + target.getTrack().getLon() +
                                        "&dname=" + target.getTrack().getAdress() +
                                        "&dev=1&m=0&t=2"));
                        intent.addCategory("android.intent.category.DEFAULT");
                        // Restricting the intent to the AMap package makes startActivity throw
                        // when that app is missing, which sends control to the mobile web
                        // fallback.
                        intent.setPackage("com.autonavi.minimap");
                        context.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (latLng == null) {
                        ToastTool.showMessage(context, R.string.get_locationing);
                    } else {
                        LatLng sLatLng = Consts.getConverterBaiduToGPS(latLng);
                        // The web fallback uses the same coordinates: the GPS-converted origin and
                        // the raw target.
                        Uri uri = Uri.parse(
                                "http://m.amap.com/?" +
                                        "from=" + sLatLng.latitude + "," + sLatLng.longitude + "(from)&" +
                                        "to=" + target.getTrack().getLat() + "," + target.getTrack().getLon() + "(to)" +
                                        "&type=1");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * 分享
     *
     * @param activity
     * @param target
     * @param v
     * @param latLng
     */
    public void share(final Activity activity, final Target target, final View v, final LatLng latLng) {
        // Without a track there is nothing to share, so no request is made.
        if (target.getTrack() == null) {
            Toast.makeText(activity, R.string.share_no_location, Toast.LENGTH_SHORT).show();
        } else {
            RequestParams params = new RequestParams("https://api.example:8081/app/"
                    + "qryShareTrackUrl?");
            params.addHeader("Content-Type", "application/json; charset=utf-8");
            // The login token comes from shared app state and is sent as a query parameter.
            params.addParameter("loginToken", Constant.LOGIN_TOKEN);
            params.addParameter("targetId", target.getTargetId());
            params.addParameter("trkId", target.getTrack().getTrkId());
            // Uses the first ten characters of the string that TimeProcess.toTime returns; a
            // shorter string makes substring throw.
            params.addParameter("trkDate", TimeProcess.toTime(target.getTrack().getRecvTime()).substring(0, 10));
            // Logs the same request with the token masked.
            L.d("https://api.example:8081/app/"
                    + "qryShareTrackUrl?" + "loginToken=***" + "&targetId=" + target
                    .getTargetId() + "&trkId=" + target.getTrack().getTrkId() + "&trkDate=" + TimeProcess.toTime
                    (target.getTrack().getRecvTime()).substring(0, 10));
            // The request is asynchronous. Cancellation and completion are ignored, and network
            // errors go to Consts.showNetErrorMsg.
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onCancelled(CancelledException cancelledException) {
                }

                @Override
                public void onError(Throwable throwable, boolean isOnCallback) {
                    Consts.showNetErrorMsg(activity, throwable);
                }

                @Override
                public void onFinished() {
                }

                @Override
                public void onSuccess(String result) {
                    L.d(result);
                    try {
                        // Expects {"result":{"url":...}}. Missing keys or invalid JSON throw and
                        // end in the error_result Toast below.
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject jsonResult = jsonObject.getJSONObject("result");
                        String url = jsonResult.getString("url");
                        L.d(url);
                        PopShare popShare = new PopShare();
                        // The returned url is passed twice, once after the view and again as the
                        // last argument.
                        popShare.showPop(target, activity, v, url, target.getName(), target.getTargetId(), url);
                        // The dismiss listener is empty, so closing the popup triggers nothing
                        // here.
                        popShare.setOnConfirmClickListener(new PopShare.OnConfirmClickListener() {
                            @Override
                            public void onDismiss() {

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(activity, R.string.error_result, Toast.LENGTH_SHORT).show();
                    }

                }
            });
        }
    }
}
