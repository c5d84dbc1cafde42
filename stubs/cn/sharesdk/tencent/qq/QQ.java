/*
 * Stand-in for ShareSDK (cn.sharesdk), which is not served: the QQ platform. It needs the QQ
 * client app (com.tencent.mobileqq), which is not installed on this machine.
 */
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

    public static final String NAME = "QQ";

    public QQ() {
        super(NAME, "com.tencent.mobileqq");
    }
}
