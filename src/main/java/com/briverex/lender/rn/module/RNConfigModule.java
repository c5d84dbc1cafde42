/*
 * Exposes app and device configuration to JavaScript as the "configure" native module. It also
 * lets scripts signal load progress and adjust the status bar. getConstants gathers build flags,
 * versions, identifiers and the status bar height into one map. The load methods relay to
 * RNLoadManager, and the status bar methods switch to the UI thread before touching the current
 * Activity.
 */
package com.briverex.lender.rn.module;

import android.os.Build;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.briverex.lender.application.LoanApplication;
import com.briverex.lender.network.task.UIOnMainThread;
import com.briverex.lender.rn.manager.RNBundleManager;
import com.briverex.lender.rn.manager.RNLoadManager;
import com.briverex.lender.utils.ChannelUtil;
import com.briverex.lender.utils.L;
import com.briverex.lender.utils.SystemUtils;
import com.briverex.lender.utils.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * RN的配置信息
 */

public class RNConfigModule extends ReactContextBaseJavaModule {

    public RNConfigModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript reaches this module under this name.
        return "configure";
    }

    @Override
    public Map<String, Object> getConstants() {
        // Values are taken at the moment this map is built. bundleVersion is 0 unless
        // RNBundleManager.getBundleFile found a usable bundle before then.
        Map<String, Object> constantsMap = new HashMap<>();
        constantsMap.put("debug", LoanApplication.getInstance().getAppBuildConfig().isDebugMode());
        constantsMap.put("environment", LoanApplication.getInstance().getAppBuildConfig().getEnvironment());
        constantsMap.put("requestSalt", "REQUEST_SALT_PLACEHOLDER");
        // Same debug flag as "debug", but as the string "1" or "0".
        constantsMap.put("isLog", LoanApplication.getInstance().getAppBuildConfig().isDebugMode() ? "1" : "0");
        constantsMap.put("packageName", LoanApplication.getInstance().getPackageName());
        constantsMap.put("channel", ChannelUtil.getChannel(LoanApplication.getInstance()));
        constantsMap.put("appVersion", Util.getVersionName(LoanApplication.getInstance()));
        // Sent as a string, unlike sdkVersion and statusBarHeight, which stay integers.
        constantsMap.put("bundleVersion", String.valueOf(RNBundleManager.getBundleVersion()));

        constantsMap.put("systemVersion", Build.VERSION.RELEASE);
        constantsMap.put("sdkVersion", Build.VERSION.SDK_INT);

        constantsMap.put("deviceId", SystemUtils.getDeviceUniqueID(LoanApplication.getInstance()));
        constantsMap.put("imei", SystemUtils.getIMEI(LoanApplication.getInstance()));

        constantsMap.put("model", Build.MODEL);
        constantsMap.put("hardware", Build.DEVICE);

        constantsMap.put("statusBarHeight", getStatusBarHeightDP());

        return constantsMap;
    }

    /**
     * Returns 0 when the status bar cannot be made transparent; otherwise it returns the height in
     * dp.
     */
    public static int getStatusBarHeightDP() {
        if (!SystemUtils.canTransparentStatusBar()) {
            return 0;
        }
        return SystemUtils.getStatusBarHeightDP(LoanApplication.getInstance());
    }

    @ReactMethod
    public void loadAppPage() {
        L.v("configure========> loadAppPage");
        // Relays to RNLoadManager, which calls the registered listener if there is one.
        RNLoadManager.getInstance().loadRNCompleted();
    }

    @ReactMethod
    public void loadRNPageCompleted() {
        L.v("configure========> loadRNPageCompleted");
        RNLoadManager.getInstance().loadRNPageCompleted();
    }

    @ReactMethod
    public void transparentStatusBar() {
        if (getCurrentActivity() != null) {
            // Window changes go through the UI thread, while React methods are invoked off it.
            UIOnMainThread.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // getCurrentActivity is read again here and may differ from the one checked
                    // above.
                    SystemUtils.transparentStatusBar(getCurrentActivity());
                }
            });
        }
    }

    @ReactMethod
    public void changeStatusBarStyle(String statusBarStyle, String module) {
        if (getCurrentActivity() != null) {
            UIOnMainThread.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only "black" selects the dark text style; any other value, including null,
                    // selects the other style.
                    SystemUtils.changeStatusBarTextColor(getCurrentActivity(), "black".equals(statusBarStyle));
                }
            });
        }
    }
}
