/*
 * Maps an app-side platform key to a ShareSDK platform and runs the base login flow; if the lookup
 * yields null, login reports an error to the callback.
 */
package com.briverex.lender.shareSDK.manager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.briverex.lender.shareSDK.config.ShareMappingContants;

public class ThirdLoginManager extends ShareSdkBaseManager {

    public void thirdLogin(String platformKey, ShareSdkCallback sdkCallback) {
        Platform platform = ShareSDK.getPlatform(ShareMappingContants.getPlatformNameByKey(platformKey));
        login(platform, sdkCallback);
    }

}
