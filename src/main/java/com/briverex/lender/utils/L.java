package com.briverex.lender.utils;

import android.util.Log;

/**
 * App log wrapper: v, d and e log under tag "wisdom" (or the given tag) only while isDebug is
 * true; it starts false and ThirdSDKManager sets it from the build's debug mode.
 */
public class L {
    /**
     * 日志开关
     */
    public static boolean isDebug = false;

    private static String tag = "wisdom";


    /**
     * 设置是否输出日志
     */
    public static void writeDebugLogs(boolean isDebug) {
        L.isDebug = isDebug;
    }


    public static void v(String msg) {
        if (isDebug) {
            Log.v(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (isDebug) {
            Log.v(tag, msg);
        }
    }

    public static void d(String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
    }

    public static void e(String msg) {
        if (isDebug) {
            Log.e(tag, msg);
        }
    }


}
