package com.alvenix.utils;

import android.content.Context;

public class AppUtils {
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** 位0 开关，位1~7 周一至周日 */
    public static long bitSet(long mask, int bit) {
        return mask | 1L << bit;
    }

    public static boolean bitTest(long mask, int bit) {
        return (mask >> bit & 1) == 1;
    }
}
