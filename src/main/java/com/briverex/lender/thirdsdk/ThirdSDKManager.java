/*
 * Sets up the app's third-party SDKs in two phases. init is called with the Application; it saves
 * the debug flag and, only in the process whose name equals the package name, turns on debug logs,
 * installs MultiDex, loads SoLoader and starts Bugly, Umeng and ShareSDK. initInActivity starts
 * the GeTui and Xiaomi push SDKs, and it reads the isDebug value saved by init, so init must run
 * first. Caught exceptions are written to a log file and also sent to Bugly while it exists. The
 * push client ids are set from outside and read through the getters.
 */
package com.briverex.lender.thirdsdk;

import android.app.Activity;
import android.app.Application;
import android.support.multidex.MultiDex;

import com.facebook.soloader.SoLoader;
import com.briverex.lender.network.util.NetLog;
import com.briverex.lender.shareSDK.config.ShareSDKConfigure;
import com.briverex.lender.thirdsdk.bugly.BuglySDK;
import com.briverex.lender.thirdsdk.getuiPush.GeTuiPushSdk;
import com.briverex.lender.thirdsdk.umeng.UmengSDK;
import com.briverex.lender.thirdsdk.xiaomiPush.XiaoMiSDK;
import com.briverex.lender.utils.L;
import com.briverex.lender.utils.NotificationUtil;
import com.briverex.lender.utils.Util;
import com.briverex.lender.utils.logCatHelper.LogCatHelper;

/**
 * 管理所有第三方的SDK
 */

public class ThirdSDKManager {

    private BuglySDK buglySDK;
    private UmengSDK umengSDK;
    private ShareSDKConfigure shareSDK;
    private XiaoMiSDK xiaoMiSDK;
    private GeTuiPushSdk geTuiPushSdk;

    private String environment;
    /**
     * Stays false until init runs, and initInActivity passes this value to the Xiaomi SDK.
     */
    private boolean isDebug;

    /**
     * Stays null until setGetuiClientId is called.
     */
    private String getuiClientId;
    private String xiaomiDeviceId;


    private enum Singleton {
        INSTANCE;
        private ThirdSDKManager singleton;

        Singleton() {
            singleton = new ThirdSDKManager();
        }

        public ThirdSDKManager getInstance() {
            return singleton;
        }
    }

    public static ThirdSDKManager getInstance() {
        return Singleton.INSTANCE.getInstance();
    }

    private ThirdSDKManager() {
    }

    public void init(Application application, String environment, boolean isDebug) {
        this.environment = environment;
        this.isDebug = isDebug;
        // Processes whose name differs from the package name skip all of this, so buglySDK stays
        // null there.
        if (application.getPackageName().equals(Util.getProcessName(android.os.Process.myPid()))) {
            L.writeDebugLogs(isDebug);
            NetLog.writeDebugLogs(isDebug);
            // MultiDex is installed before any of the SDK objects below are created.
            MultiDex.install(application);
            SoLoader.init(application, false);
            buglySDK = new BuglySDK();
            buglySDK.init(application, isDebug);
            umengSDK = new UmengSDK();
            umengSDK.init(application, isDebug);
            shareSDK = new ShareSDKConfigure();
            shareSDK.init(application, isDebug);
        }
    }

    /**
     * 在activity 初始化个推小米sdk
     */
    public void initInActivity(Activity activity) {
        // The notification check runs before the push SDKs start.
        NotificationUtil.checkNotificationOnlyFirst(activity);
        // Each call creates new SDK objects, so calling this from a second activity starts both
        // SDKs again.
        geTuiPushSdk = new GeTuiPushSdk();
        geTuiPushSdk.init(activity.getApplicationContext());
        xiaoMiSDK = new XiaoMiSDK();
        xiaoMiSDK.init(activity.getApplicationContext(), isDebug);
    }

    public void postCatchedException(Throwable throwable) {
        // The log file is written in every case, even when Bugly was never started or has been
        // destroyed.
        LogCatHelper.getInstance().writeErrorToFile(throwable.getClass().getSimpleName(), throwable.toString());
        if (buglySDK != null) {
            buglySDK.postCatchedException(throwable);
        }
    }

    public void destroy() {
        // After this call, postCatchedException only writes to the log file.
        buglySDK = null;
    }

    public String getGetuiClientId() {
        return getuiClientId;
    }

    public void setGetuiClientId(String getuiClientId) {
        this.getuiClientId = getuiClientId;
    }

    public String getXiaomiDeviceId() {
        return xiaomiDeviceId;
    }

    public void setXiaomiDeviceId(String xiaomiDeviceId) {
        this.xiaomiDeviceId = xiaomiDeviceId;
    }
}
