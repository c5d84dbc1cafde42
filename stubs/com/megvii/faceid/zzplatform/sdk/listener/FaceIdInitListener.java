/*
 * Stand-in for the Megvii FaceID liveness SDK (com.megvii.faceid), which is not served: the outcome
 * of init (checking the biz token with the FaceID server).
 */
package com.megvii.faceid.zzplatform.sdk.listener;

public interface FaceIdInitListener {
    void onSuccess();

    void onFailed(int resultCode, String resultMessage);
}
