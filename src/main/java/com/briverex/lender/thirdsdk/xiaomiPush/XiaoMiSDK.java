/*
 * Registers the app with Xiaomi push. init saves the context and, only when the current process is
 * the app's main process, reads the XIAOMI_APPID and XIAOMI_APPKEY manifest metadata and calls
 * MiPushClient.registerPush. In debug mode it then installs a logger whose methods discard
 * everything.
 */
package com.briverex.lender.thirdsdk.xiaomiPush;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.briverex.lender.utils.L;
import com.briverex.lender.utils.Util;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

/**
 * 小米推送封装
 **/
public class XiaoMiSDK {

    private Context context;

    public void init(Context context, boolean isDebug){
        this.context = context;
        // Registration is skipped in any other process of the app, so it runs once, from the main
        // process.
        if (shouldInit()) {
            registerPush();
        }
        if (isDebug) {
            // 调试模式下设置一个不输出内容的日志实现
            LoggerInterface newLogger = new LoggerInterface() {

                @Override
                public void log(String content, Throwable t) {
                }

                @Override
                public void log(String content) {
                }
            };
            Logger.setLogger(context, newLogger);
        }
    }

    /**
     * 判断主进程
     */
    private boolean shouldInit() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            // The main process is the entry whose pid is ours and whose name equals the package
            // name; a process named like the package plus a ":suffix" does not match.
            if (info.pid == myPid && mainProcessName != null && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 初始化配置信息
     */
    private void registerPush() {
        // Every "xm" substring is removed, e.g. a metadata value xm12345 becomes 12345.
        String appId = Util.getMetaData(context, "XIAOMI_APPID").replaceAll("xm", "");
        String appKey = Util.getMetaData(context, "XIAOMI_APPKEY").replaceAll("xm", "");
        L.v("XiaoMiSDK====>init"
                + "   appId: " + appId + "   appKey: " + appKey);
        // If either value is empty, registration is skipped silently.
        if (!Util.isEmpty(appId) && !Util.isEmpty(appKey)) {
            MiPushClient.registerPush(context, appId, appKey);
        }
    }
}
