/*
 * Gives React Native (module name "Util") a few app-level actions: sending the app to the home
 * screen, closing all activities through LoanApplication, reporting whether notifications are
 * enabled, and opening the app's settings page. Each method that needs an activity returns
 * silently when none is current.
 */
package com.briverex.lender.rn.module;

import android.content.Intent;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.briverex.lender.application.LoanApplication;
import com.briverex.lender.utils.NotificationUtil;
import com.briverex.lender.utils.PermissionUtils;

/**
 * 一些工具类
 */

public class RNUtilModule extends ReactContextBaseJavaModule {

    public RNUtilModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "Util";
    }


    /**
     * 退到后台
     */
    @ReactMethod
    public void goDesktop() {
        if (getCurrentActivity() == null) {
            return;
        }
        try {
            // ACTION_MAIN with CATEGORY_HOME starts the launcher, which puts this app in the
            // background without finishing its activities. Failures such as a missing launcher are
            // printed and swallowed.
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addCategory(Intent.CATEGORY_HOME);
            getCurrentActivity().startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 退出应用
     */
    @ReactMethod
    public void exitApp() {
        LoanApplication.getInstance().exitAllActivity();
    }


    /**
     * 检查通知权限
     *
     * @param callback
     */
    @ReactMethod
    public void checkNotifyPermission(Callback callback) {

        // With no current activity the callback is never invoked, so JavaScript waiting on it gets
        // no answer.
        if (getCurrentActivity() == null) {
            return;
        }
        boolean result = NotificationUtil.isNotificationEnabled(getCurrentActivity());
        if (callback != null) {
            // The callback receives a single boolean argument.
            callback.invoke(result);
        }
    }


    /**
     * 去应用设置界面
     */
    @ReactMethod
    public void gotoSetting() {
        if (getCurrentActivity() == null) {
            return;
        }
        PermissionUtils.startAppSettings(getCurrentActivity());
    }


}
