/*
 * Static helpers that read the app's version name, compare dotted version strings, and set or test
 * single bits of a long mask.
 */
package com.alvenix.utils;

import android.content.Context;

public class AppUtils {
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a failed package lookup, is caught here and gives an empty
            // string instead of an exception.
            return "";
        }
    }

    /** 版本号逐段按数字比较（1.10 比 1.9 新，1.0.1 比 1.0 新） */
    public static boolean isNewerVersion(String newVersion, String nowVersion) {
        String[] n = newVersion.split("\\."), o = nowVersion.split("\\.");
        for (int i = 0; i < Math.max(n.length, o.length); i++) {
            // A missing part counts as 0, so "1.2" against "1.2.0" is equal at every step and
            // returns false. A non-numeric part throws NumberFormatException.
            int a = i < n.length ? Integer.parseInt(n[i]) : 0, b = i < o.length ? Integer.parseInt(o[i]) : 0;
            if (a != b) {
                return a > b;
            }
        }
        return false;
    }

    /** 位0 开关，位1~7 周一至周日 */
    public static long bitSet(long mask, int bit) {
        // 1L keeps the shift in long arithmetic, so bits up to 63 work; an int 1 would wrap at 32.
        return mask | 1L << bit;
    }

    public static boolean bitTest(long mask, int bit) {
        return (mask >> bit & 1) == 1;
    }
}
