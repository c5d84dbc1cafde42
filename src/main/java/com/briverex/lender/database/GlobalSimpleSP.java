/*
 * Static, typed accessors over BaseSimpleSP's keyed storage for four app-wide values: the app
 * channel, a set of push message ids, React Native bundle info, and a notification-check flag.
 * Each getter reads the same key that its matching store method writes.
 */
package com.briverex.lender.database;

import android.content.Context;

import java.util.Set;

public class GlobalSimpleSP extends BaseSimpleSP {

    public static boolean storeAppChannel(Context context, String appChannel) {
        return store(context, "appChannel", appChannel);
    }

    public static String getAppChannel(Context context) {
        return getString(context, "appChannel");
    }

    /**
     * The whole set is written under one key, so adding an id means reading the set, adding to it
     * and storing it back.
     */
    public static boolean storePushMessageId(Context context, Set<String> pushMessageId) {
        return store(context, "pushMessageId", pushMessageId);
    }

    public static Set<String> getPushMessageId(Context context) {
        return getSetString(context, "pushMessageId");
    }

    public static boolean storeRNBundleInfo(Context context, String rnBundleInfo) {
        return store(context, "rnBundleInfo", rnBundleInfo);
    }

    public static String getRNBundleInfo(Context context) {
        return getString(context, "rnBundleInfo");
    }

    public static boolean storeNeedCheckNotification(Context context, boolean isNeedCheckNotification) {
        return store(context, "checkNotification", isNeedCheckNotification);
    }

    public static boolean getIsNeedCheckNotification(Context context) {
        return getBoolean(context, "checkNotification");
    }

}
