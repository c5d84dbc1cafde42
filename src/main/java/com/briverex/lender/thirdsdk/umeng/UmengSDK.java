/*
 * Configures analytics through MobclickAgent and UMConfigure, using the app channel and the
 * UMENG_APPKEY manifest metadata. With an empty key nothing is configured. Any exception during
 * setup is printed and swallowed, so application start continues.
 */
package com.briverex.lender.thirdsdk.umeng;

import android.app.Application;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.briverex.lender.utils.ChannelUtil;
import com.briverex.lender.utils.L;
import com.briverex.lender.utils.Util;

/**
 * 友盟统计
 */
public class UmengSDK {

    public void init(Application application, boolean isDebug) {
        try {
            String channel = ChannelUtil.getChannel(application);
            String umengKey = Util.getMetaData(application, "UMENG_APPKEY");
            L.v("UmengSDK====>init    channel: " + channel + "   umengKey: " + umengKey + "   isDebug: " + isDebug);
            // The scenario, crash-capture and page-tracking settings are all applied before
            // UMConfigure.init; isDebug only switches the SDK's own logging.
            if (!Util.isEmpty(umengKey)) {
                //场景类型：普通统计场景
                MobclickAgent.setScenarioType(application, MobclickAgent.EScenarioType.E_UM_NORMAL);

                //开启友盟异常捕获
                MobclickAgent.setCatchUncaughtExceptions(true);

                //不自动统计 Activity 页面时长
                MobclickAgent.openActivityDurationTrack(false);

                //log日志
                UMConfigure.setLogEnabled(isDebug);

                //参数4：设备类型，1 表示手机
                UMConfigure.init(application, umengKey, channel, UMConfigure.DEVICE_TYPE_PHONE, null);
            }
        } catch (Exception e) {
            // A failure here leaves analytics unconfigured without stopping the caller.
            e.printStackTrace();
        }

    }

}
