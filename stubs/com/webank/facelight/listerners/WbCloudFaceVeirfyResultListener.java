/*
 * Stand-in for the Webank (Tencent Cloud) face verification SDK (com.webank.facelight), which is
 * not served: the outcome of the face check.
 */
package com.webank.facelight.listerners;

import com.webank.facelight.contants.WbFaceVerifyResult;

public interface WbCloudFaceVeirfyResultListener {
    void onFinish(WbFaceVerifyResult result);
}
