/*
 * Stand-in for the Xiaomi push SDK (com.xiaomi.mipush), which is not served. No Xiaomi push server
 * is reachable from this machine: registerPush sends nothing and no regId comes back (the
 * receiver's onReceiveRegisterResult is only called by a test, as the SDK would call it).
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    public static final String COMMAND_REGISTER = "register";

    public static void registerPush(Context context, String appId, String appKey) {
        Logger.log("registerPush " + appId + ": no push server is reachable, nothing is sent");
    }
}
