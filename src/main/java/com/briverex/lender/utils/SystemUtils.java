package com.briverex.lender.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Device ids, screen and status bar helpers.
 */
public class SystemUtils {

    /**
     * The device's ANDROID_ID; "" when there is none.
     */
    public static String getDeviceUniqueID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    /**
     * The IMEI; "" without READ_PHONE_STATE, on Android 10+ (apps may no longer read it) or when
     * the device has none.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The status bar can be made transparent from Android 5.0.
     */
    public static boolean canTransparentStatusBar() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Status bar height in px.
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Status bar height in dp.
     */
    public static int getStatusBarHeightDP(Context context) {
        return Math.round(getStatusBarHeight(context) / getDisplayMetrics(context).density);
    }

    /**
     * Lets the activity draw below a transparent status bar.
     */
    public static void transparentStatusBar(Activity activity) {
        if (activity == null || !canTransparentStatusBar()) return;
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Dark status bar text and icons when isBlack, light ones otherwise (Android 6.0+).
     */
    public static void changeStatusBarTextColor(Activity activity, boolean isBlack) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        View decorView = activity.getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (isBlack) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * Screen width in px.
     */
    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    /**
     * Logs the VM's memory limits (debug mode).
     */
    public static void logSystemMemory() {
        Runtime runtime = Runtime.getRuntime();
        L.v("SystemUtils=====> maxMemory: " + (runtime.maxMemory() >> 20) + "MB  totalMemory: "
                + (runtime.totalMemory() >> 20) + "MB  freeMemory: " + (runtime.freeMemory() >> 20) + "MB");
    }

    /**
     * true when the device has a camera. Callers ask this before the camera permission is
     * granted, so the camera is not opened here.
     */
    public static boolean isCameraAvailable(Context context) {
        return Camera.getNumberOfCameras() > 0;
    }
}
