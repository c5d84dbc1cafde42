/*
 * Starts Bugly crash reporting using the app id from the manifest meta-data BUGLY_APPID, the given
 * debug flag and the channel from ChannelUtil, and prints any error instead of throwing it.
 */
package com.briverex.lender.thirdsdk.bugly;

import android.app.Application;

import com.tencent.bugly.crashreport.CrashReport;
import com.briverex.lender.utils.ChannelUtil;
import com.briverex.lender.utils.L;
import com.briverex.lender.utils.Util;

public class BuglySDK {

    public void init(Application application, boolean isDebug) {
        try {
            String buglyAppId = Util.getMetaData(application, "BUGLY_APPID");
            L.v("BuglySDK====>init    buglyAppId: " + buglyAppId + "   isDebug: " + isDebug);
            CrashReport.initCrashReport(application, buglyAppId, isDebug);
            CrashReport.setAppChannel(application, ChannelUtil.getChannel(application));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * This does not check that init succeeded before it forwards the throwable.
     */
    public void postCatchedException(Throwable e) {
        CrashReport.postCatchedException(e);
    }
}
