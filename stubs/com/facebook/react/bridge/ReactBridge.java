/*
 * Stand-in for React Native's native layer (libreactnativejni.so), which is not served for this
 * machine: the React Native libraries are built for Android's libc and cannot be loaded here. The
 * Java classes of the bridge call staticInit before touching native code; here there is no library
 * to load, so it only records when it ran.
 */
package com.facebook.react.bridge;

import android.os.SystemClock;

public class ReactBridge {
    private static volatile long sLoadStartTime = 0;
    private static volatile long sLoadEndTime = 0;

    private static boolean sDidInit = false;

    public synchronized static void staticInit() {
        if (sDidInit) {
            return;
        }
        sDidInit = true;
        sLoadStartTime = SystemClock.uptimeMillis();
        sLoadEndTime = sLoadStartTime;
    }

    public static long getLoadStartTime() {
        return sLoadStartTime;
    }

    public static long getLoadEndTime() {
        return sLoadEndTime;
    }
}
