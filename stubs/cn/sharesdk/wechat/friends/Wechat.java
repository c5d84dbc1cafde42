/*
 * Stand-in for ShareSDK (cn.sharesdk), which is not served: the Wechat platform. It needs the WeChat
 * client app (com.tencent.mm), which is not installed on this machine.
 */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    public Wechat() {
        super(NAME, "com.tencent.mm");
    }
}
