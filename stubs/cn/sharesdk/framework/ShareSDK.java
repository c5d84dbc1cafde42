/*
 * Stand-in for ShareSDK (cn.sharesdk), which is not served. It hands out the platforms by name
 * (the built-in ones and those the app registers); the app's keys are not checked against any
 * server and no statistics are sent (no server is reachable from this machine).
 */
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

    private static final Map<String, Platform> PLATFORMS = new HashMap<>();

    static {
        for (Platform platform : new Platform[]{new Wechat(), new WechatMoments(), new QQ(), new QZone(),
                new SinaWeibo(), new ShortMessage()}) {
            PLATFORMS.put(platform.getName(), platform);
        }
    }

    /**
     * The platform of that name, or null for a null or unknown name.
     */
    public static synchronized Platform getPlatform(String name) {
        return name == null ? null : PLATFORMS.get(name);
    }

    public static synchronized void registerPlatform(Class<? extends CustomPlatform> platformClass) {
        try {
            Platform platform = platformClass.getDeclaredConstructor().newInstance();
            PLATFORMS.put(platform.getName(), platform);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create " + platformClass.getName(), e);
        }
    }

    /**
     * The keys would be checked by the platform's server on first use; none is reachable here.
     */
    public static void setPlatformDevInfo(String platformName, HashMap<String, Object> devInfo) {
    }

    /**
     * The stand-in prints no debug output.
     */
    public static void closeDebug() {
    }

    /**
     * Usage statistics go to Mob's server, which is not reachable: nothing is sent.
     */
    public static void logDemoEvent(int event, Platform platform) {
    }
}
