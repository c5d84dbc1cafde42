/*
 * Receives exceptions raised during native module calls from React Native, logs each one and
 * forwards it to ThirdSDKManager as a caught exception.
 */
package com.briverex.lender.rn.handler;

import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.briverex.lender.thirdsdk.ThirdSDKManager;
import com.briverex.lender.utils.L;

public class RNNativeModuleCallExceptionHandler implements NativeModuleCallExceptionHandler {
    @Override
    public void handleException(Exception e) {
        L.e("handleException=========> " + e);
        ThirdSDKManager.getInstance().postCatchedException(e);
    }
}
