/*
 * Starts the GeTui push SDK and registers GeTuiIntentService as the class that receives its
 * message callbacks.
 */
package com.briverex.lender.thirdsdk.getuiPush;

import android.content.Context;

import com.igexin.sdk.PushManager;
import com.briverex.lender.utils.L;

public class GeTuiPushSdk {
    public void init(Context context) {
        try {
            L.v("GeTuiPushSdk====>init");
            // Initialization runs before the intent service is registered. Any exception from
            // either call is only printed, so startup carries on.
            PushManager.getInstance().initialize(context, GeTuiService.class);
            PushManager.getInstance().registerPushIntentService(context, GeTuiIntentService.class);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
