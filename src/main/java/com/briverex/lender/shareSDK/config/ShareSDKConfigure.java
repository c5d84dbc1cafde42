/*
 * Sets up ShareSDK when the app starts. init starts MobSDK, turns off ShareSDK debug output unless
 * debug is true, reads per-platform ids from the app's meta-data and registers each platform's
 * settings, then registers the custom Copy platform. The rows built by getAppKey are consumed only
 * by registerAppKey, which reads them by fixed column index.
 */
package com.briverex.lender.shareSDK.config;

import android.app.Application;
import android.content.Context;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.mob.MobSDK;
import com.briverex.lender.shareSDK.copy.Copy;
import com.briverex.lender.utils.L;
import com.briverex.lender.utils.Util;

import java.util.HashMap;

public class ShareSDKConfigure {

    private String[][] getAppKey(Context con) {
        //平台列表
        //{key, AppId, AppKey, AppSecret, RedirectUrl, ShareByAppClient}
        String qq_appId = Util.getMetaData(con, "QQ_APPID").replaceAll("qq", "");
        String qq_appKey = Util.getMetaData(con, "QQ_APPKEY");
        String wechat_appId = Util.getMetaData(con, "WECHAT_APPID");
        String wechat_appSecret = Util.getMetaData(con, "WECHAT_APPSECRET");

        // QQ and QZone share one id and key, and qq_appId has every "qq" taken out of its
        // meta-data value. The two WeChat rows share an id and secret, and only the QQ rows set
        // ShareByAppClient to true.
        String[][] appKeys = new String[][]{
                {QZone.NAME, qq_appId, qq_appKey, "", "", "true"},
                {QQ.NAME, qq_appId, qq_appKey, "", "", "true"},
                {WechatMoments.NAME, wechat_appId, "", wechat_appSecret, "", "false"},
                {Wechat.NAME, wechat_appId, "", wechat_appSecret, "", "false"},
                {ShortMessage.NAME, "", "", "", "", "false"}
        };
        return appKeys;
    }

    public void init(Application con, boolean debug) {
        String shareSDKAppkey = "YOUR_SHARESDK_APPKEY";
        String shareSDKAppSecret = "YOUR_SHARESDK_APPSECRET";
        // MobSDK is initialised before any ShareSDK call below, and the later closeDebug and
        // platform registration rely on that order.
        MobSDK.init(con, shareSDKAppkey, shareSDKAppSecret);
        L.v("ShareSDK====>init    shareSDKAppkey: " + shareSDKAppkey + "  isDebug: " + debug);
        if (!debug) {
            //share sdk关闭debug模式
            ShareSDK.closeDebug();
        }
        String[][] appKeys = getAppKey(con);
        L.v("ShareSDK====>init    appKeys: " + appKeys.length);
        this.registerAppKey(appKeys);

        // Copy is registered as an extra platform class, separate from the settings rows above.
        ShareSDK.registerPlatform(Copy.class);
    }

    /**
     * One map is built per row, and empty columns are left out, so ShortMessage gets only
     * ShareByAppClient plus the two fixed flags.
     */
    private void registerAppKey(String[][] appKeys) {
        for (int i = 0; i < appKeys.length; i++) {
            String appId = appKeys[i][1];
            String appKey = appKeys[i][2];
            String appSecret = appKeys[i][3];
            String redirectUrl = appKeys[i][4];
            String shareByAppClient = appKeys[i][5];
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            if (isNotEmpty(appId)) {
                hashMap.put("AppId", appId);
            }
            if (isNotEmpty(appKey)) {
                hashMap.put("AppKey", appKey);
            }
            if (isNotEmpty(appSecret)) {
                hashMap.put("AppSecret", appSecret);
            }
            if (isNotEmpty(redirectUrl)) {
                hashMap.put("RedirectUrl", redirectUrl);
            }
            if (isNotEmpty(shareByAppClient)) {
                hashMap.put("ShareByAppClient", shareByAppClient);
            }
            //如果设置该标识为true，那么在主流社交平台授权时，将绕过用户对该应用的授权确认页面
            hashMap.put("BypassApproval", "false");
            //ShareSDK.setPlatformDevInfo平台设置信息
            hashMap.put("Enable", "true");//平台是否可用
            // Column 0, the ShareSDK platform name, selects which platform the settings apply to.
            ShareSDK.setPlatformDevInfo(appKeys[i][0], hashMap);
        }
    }

    public boolean isNotEmpty(String str) {
        // Null and "" both count as empty.
        return str != null && str.length() > 0;
    }

}
