/*
 * Stand-in for ShareSDK (cn.sharesdk), which is not served: the SinaWeibo platform. It needs the Weibo
 * client app (com.sina.weibo), which is not installed on this machine.
 */
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

    public static final String NAME = "SinaWeibo";

    public SinaWeibo() {
        super(NAME, "com.sina.weibo");
    }
}
