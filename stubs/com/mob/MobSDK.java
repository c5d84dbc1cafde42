/*
 * Stand-in for MobSDK (com.mob), the base of ShareSDK, which is not served. init keeps the
 * application context the share platforms work with; the app key is not checked against any
 * server (none is reachable from this machine).
 */
package com.mob;

import android.content.Context;

public class MobSDK {

    private static Context context;

    public static void init(Context ctx, String appKey, String appSecret) {
        context = ctx.getApplicationContext();
    }

    /**
     * The context given to init, or null before init.
     */
    public static Context getContext() {
        return context;
    }
}
