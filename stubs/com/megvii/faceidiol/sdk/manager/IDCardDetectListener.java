/*
 * Stand-in for the Megvii FaceID ID card OCR SDK (com.megvii.faceidiol), which is not served: the
 * outcome of one card scan.
 */
package com.megvii.faceidiol.sdk.manager;

public interface IDCardDetectListener {
    void onIdCardDetectFinish(IDCardResult idCardResult);
}
