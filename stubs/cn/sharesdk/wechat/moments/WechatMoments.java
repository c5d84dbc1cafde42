/*
 * Stand-in for ShareSDK (cn.sharesdk), which is not served: the WechatMoments platform. It needs the WeChat
 * client app (com.tencent.mm), which is not installed on this machine.
 */
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {

    public static final String NAME = "WechatMoments";

    public WechatMoments() {
        super(NAME, "com.tencent.mm");
    }
}
