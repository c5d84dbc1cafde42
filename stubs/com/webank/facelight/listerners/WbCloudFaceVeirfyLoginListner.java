/*
 * Stand-in for the Webank (Tencent Cloud) face verification SDK (com.webank.facelight), which is
 * not served: the outcome of the SDK login.
 */
package com.webank.facelight.listerners;

import com.webank.facelight.contants.WbFaceError;

public interface WbCloudFaceVeirfyLoginListner {
    void onLoginSuccess();

    void onLoginFailed(WbFaceError error);
}
