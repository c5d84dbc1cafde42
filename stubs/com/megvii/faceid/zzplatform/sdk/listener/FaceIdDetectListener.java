/*
 * Stand-in for the Megvii FaceID liveness SDK (com.megvii.faceid), which is not served: the outcome
 * of one liveness detection.
 */
package com.megvii.faceid.zzplatform.sdk.listener;

public interface FaceIdDetectListener {
    void onSuccess(int resultCode, String resultMessage);

    void onFailed(int resultCode, String resultMessage);
}
