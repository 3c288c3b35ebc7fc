/*
 * Static helpers shared across screens. They turn server error codes and network exceptions into
 * toasts, convert between GPS and Baidu coordinates, and map icon keys to drawables. They also
 * test switch-word bits and decide whether a last report is too old. A public static target list
 * passes data between activities.
 */
package com.alvenix.app;

import android.content.Context;
import android.widget.Toast;

import com.alvenix.dto.Target;
import com.alvenix.utils.L;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.eeye.momo.R;

import org.xutils.ex.HttpException;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

public class Consts {
    /** 轨迹点列表，LocusActivity 交给 LocusListActivity */
    public static List<Target> targets = new ArrayList<>();

    /** 超过72小时未上报为失联 */
    private static final long LOST_TIME = 72 * 60 * 60 * 1000L;
    /** 实时跟踪超过5分钟未上报为离线 */
    private static final long TRACK_LOST_TIME = 5 * 60 * 1000L;

    // 图标 icon_1 ~ icon_7
    private static final int[] HEAD = {R.drawable.car, R.drawable.truck, R.drawable.excavator, R.drawable.goods,
            R.drawable.bicycle, R.drawable.arrow, R.drawable.drop_water};
    /**
     * All four arrays must keep the same order and length, because index() computes positions
     * against HEAD and the result is used for every one.
     */
    private static final int[] MARKER = {R.drawable.car_marker, R.drawable.truck_marker, R.drawable.excavator_marker,
            R.drawable.goods_marker, R.drawable.bicycle_marker, R.drawable.arrow_marker, R.drawable.drop_water_marker};
    private static final int[] MARKER_EXCEPTION = {R.drawable.car_marker_abnormal, R.drawable.truck_marker_abnormal,
            R.drawable.excavator_marker_abnormal, R.drawable.goods_marker_abnormal, R.drawable.bicycle_marker_abnormal,
            R.drawable.arrow_marker_abnormal, R.drawable.drop_water_marker_abnormal};
    private static final int[] GRAY = {R.drawable.car_gray, R.drawable.truck_gray, R.drawable.excavator_gray,
            R.drawable.goods_gray, R.drawable.bicycle_gray, R.drawable.arrow_gray, R.drawable.drop_water_gray};

    /**
     * 服务器返回码，0 成功；其他提示并返回 false
     */
    public static boolean showHttpToast(Context ctx, int errCode) {
        switch (errCode) {
            case 0:
                return true;
            case -1:
                toast(ctx, R.string.http_fail);
                break;
            case -2:
                toast(ctx, R.string.http_token_expired);
                break;
            case -4:
                toast(ctx, R.string.http_param_error);
                break;
            case -25:
                toast(ctx, R.string.http_code_error);
                break;
            case -28:
                toast(ctx, R.string.already_registed);
                break;
            case -29:
                toast(ctx, R.string.http_target_binded);
                break;
            // Unlisted codes, for example -7, are passed as the format argument of http_error.
            default:
                toast(ctx, R.string.http_error, errCode);
        }
        return false;
    }

    public static boolean showLoginHttpToast(Context ctx, int errCode) {
        // Here -1 means a failed login rather than a generic request failure; every other code is
        // handled by showHttpToast.
        if (errCode == -1) {
            toast(ctx, R.string.login_fail);
            return false;
        }
        return showHttpToast(ctx, errCode);
    }

    public static void showNetErrorMsg(Context ctx, Throwable ex) {
        L.e(String.valueOf(ex));
        // Order matters: SocketTimeoutException is a subclass of IOException, so it has to be
        // tested before the IOException branch.
        if (ex instanceof HttpException) {
            toast(ctx, R.string.net_server_error, ((HttpException) ex).getCode());
        } else if (ex instanceof SocketTimeoutException) {
            toast(ctx, R.string.net_timeout);
        } else if (ex instanceof IOException) {
            toast(ctx, R.string.net_error);
        } else {
            toast(ctx, R.string.error_result);
        }
    }

    private static void toast(Context ctx, int resId, Object... args) {
        // A null context skips the toast, so callers may pass null without a crash.
        if (ctx != null) {
            // args become format arguments of the string; with none, the resource text is shown as
            // it is.
            Toast.makeText(ctx, ctx.getString(resId, args), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * GPS坐标转百度坐标
     */
    public static LatLng getConverter(LatLng gps) {
        return new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(gps).convert();
    }

    /**
     * 百度坐标转GPS坐标(近似：减去同一点的偏移)
     */
    public static LatLng getConverterBaiduToGPS(LatLng bd) {
        if (bd == null) {
            return null;
        }
        LatLng d = getConverter(bd);
        // Forward-converting the Baidu point as if it were GPS gives about the same offset again,
        // so gps ≈ bd − (convert(bd) − bd) = 2·bd − convert(bd). If converting adds 0.006 to the
        // latitude, the result is bd.latitude − 0.006.
        return new LatLng(2 * bd.latitude - d.latitude, 2 * bd.longitude - d.longitude);
    }

    private static int index(String icon) {
        // The loop starts at 1 because anything that does not match "icon_2" to "icon_7" maps to
        // index 0, including "icon_1", null and unknown keys. For example, "icon_3" returns 2, the
        // excavator.
        for (int i = 1; i < HEAD.length; i++) {
            if (("icon_" + (i + 1)).equals(icon)) {
                return i;
            }
        }
        return 0;
    }

    public static int getSrcHeadFromKey(String icon) {
        return HEAD[index(icon)];
    }

    public static int getSrcFromKey(String icon) {
        return MARKER[index(icon)];
    }

    public static int getSrcExceptionFromKey(String icon) {
        return MARKER_EXCEPTION[index(icon)];
    }

    public static int getGraySrcFromKey(String icon) {
        return GRAY[index(icon)];
    }

    /**
     * 开关量第 index 个字的第 bit 位是否为1 (位3 拆卸，位27 欠压)
     */
    public static boolean bitTest(int index, int bit, int[] swList) {
        // Shift binds tighter than &, so this reads (word >> bit) & 1. Example: swList[0] = 8
        // (binary 1000) makes bitTest(0, 3, swList) true. A null or too-short array gives false.
        return swList != null && swList.length > index && (swList[index] >> bit & 1) == 1;
    }

    public static boolean isLost(long serverTime, long recvTime) {
        // Both times are in milliseconds, and the test is strict: a gap of exactly 259,200,000 ms
        // (72 h) is not yet lost, but one more millisecond is.
        return serverTime - recvTime > LOST_TIME;
    }

    public static boolean isTrackLost(long serverTime, long recvTime) {
        // Same rule with 300,000 ms: a gap of exactly five minutes still counts as online.
        return serverTime - recvTime > TRACK_LOST_TIME;
    }
}
