package com.briverex.lender.utils;

import android.content.Context;

import com.briverex.lender.database.GlobalSimpleSP;

/**
 * The app's distribution channel, from the manifest meta-data "UMENG_CHANNEL".
 */
public class ChannelUtil {

    private static final String CHANNEL_KEY = "UMENG_CHANNEL";

    /**
     * The stored channel; on first use it is read from the manifest and stored through
     * GlobalSimpleSP. "" when the manifest has none.
     */
    public static String getChannel(Context context) {
        String channel = GlobalSimpleSP.getAppChannel(context);
        if (Util.isEmpty(channel)) {
            channel = Util.getMetaData(context, CHANNEL_KEY);
            if (!Util.isEmpty(channel)) {
                GlobalSimpleSP.storeAppChannel(context, channel);
            }
        }
        return channel;
    }
}
