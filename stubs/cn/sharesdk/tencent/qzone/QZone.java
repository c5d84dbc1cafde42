/*
 * Stand-in for ShareSDK (cn.sharesdk), which is not served: the QZone platform. It needs the QQ
 * client app (com.tencent.mobileqq), which is not installed on this machine.
 */
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {

    public static final String NAME = "QZone";

    public QZone() {
        super(NAME, "com.tencent.mobileqq");
    }
}
