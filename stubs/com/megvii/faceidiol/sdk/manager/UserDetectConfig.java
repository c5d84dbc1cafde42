/*
 * Stand-in for the Megvii FaceID ID card OCR SDK (com.megvii.faceidiol), which is not served: how
 * the card scan screen is set up; no scan screen shows here, so the settings are not kept.
 */
package com.megvii.faceidiol.sdk.manager;

public class UserDetectConfig {

    public void setScreenDirection(int screenDirection) {
    }

    public void setCaptureImage(int captureImage) {
    }
}
