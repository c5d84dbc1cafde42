/*
 * Writes verbose and error logs under one fixed tag, but only while the static isDebug switch is
 * on. It starts off, so nothing is logged until writeDebugLogs(true) is called.
 */
package com.briverex.lender.network.util;

import android.util.Log;

public class NetLog {
    /**
     * 日志开关
     */
    public static boolean isDebug = false;

    private static String tag = "wisdom";


    /**
     * 设置是否输出日志
     */
    public static void writeDebugLogs(boolean isDebug) {
        NetLog.isDebug = isDebug;
    }


    public static void v(String msg) {
        if (isDebug) {
            Log.v(tag, msg);
        }
    }

    public static void e(String msg) {
        if (isDebug) {
            Log.e(tag, msg);
        }
    }


}
