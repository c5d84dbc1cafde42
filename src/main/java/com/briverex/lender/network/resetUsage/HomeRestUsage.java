/*
 * Asks the backend, under the method name "wisdom.system.app.queryNewApp", whether a newer React
 * Native bundle exists, sending the bundle version RNBundleManager currently reports as the patch
 * index.
 */
package com.briverex.lender.network.resetUsage;

import android.content.Context;

import com.briverex.lender.network.net.httpclient.AppBaseRestUsage;
import com.briverex.lender.network.net.httpclient.GsonCustomResponseHandler;
import com.briverex.lender.rn.entity.RNBundleConfig;
import com.briverex.lender.rn.entity.RNBundleResponse;
import com.briverex.lender.rn.manager.RNBundleManager;

public class HomeRestUsage extends AppBaseRestUsage {

    /**
     * 检查更新
     */
    public void checkBundle(Context context, int taskId, String identification) {
        RNBundleConfig config = new RNBundleConfig();
        config.setPatchType("react-native");
        config.setPatchIndex(RNBundleManager.getBundleVersion());

        // The empty braces make an anonymous subclass, which keeps the RNBundleResponse type
        // argument in the class's generic signature.
        post(context, "wisdom.system.app.queryNewApp", config,
                new GsonCustomResponseHandler<RNBundleResponse>(taskId, identification) {
                });
    }

}
