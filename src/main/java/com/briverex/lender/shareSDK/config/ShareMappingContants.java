/*
 * Maps the short share keys used elsewhere in the app to ShareSDK platform names, with a linear
 * lookup.
 */
package com.briverex.lender.shareSDK.config;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.briverex.lender.shareSDK.copy.Copy;

public class ShareMappingContants {
    /**
     * Each row is {key, platform name}, for example "qq" maps to QQ.NAME and "copy" maps to the
     * custom Copy.NAME.
     */
    public static final  String[][] ShareNameArray= {
            {"weixin", Wechat.NAME},
            {"timeline", WechatMoments.NAME},
            {"qq", QQ.NAME},
            {"qzone", QZone.NAME},
            {"weibo", SinaWeibo.NAME},
            {"message", ShortMessage.NAME},
            {"copy", Copy.NAME}
    };


    /**
     * The search is case-sensitive and stops at the first match: "timeline" gives
     * WechatMoments.NAME, while "Weibo", an unknown key, null or "" give null.
     */
    public static String getPlatformNameByKey(String key) {
        String platformName=null;
        if(key!=null&&!"".equals(key)){
            for(int i=0;i<ShareNameArray.length;i++){
                if(key.equals(ShareNameArray[i][0])){
                    platformName=ShareNameArray[i][1];
                    break;
                }
            }
        }

        return platformName;
    }

}
