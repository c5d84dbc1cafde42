/*
 * Stand-in for the Megvii FaceID ID card OCR SDK (com.megvii.faceidiol), which is not served: how
 * the card scan screen is set up.
 */
package com.megvii.faceidiol.sdk.manager;

public class UserDetectConfig {

    private int screenDirection;
    private int captureImage;

    public void setScreenDirection(int screenDirection) {
        this.screenDirection = screenDirection;
    }

    public void setCaptureImage(int captureImage) {
        this.captureImage = captureImage;
    }
}
