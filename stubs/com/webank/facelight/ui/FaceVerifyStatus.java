/*
 * Stand-in for the Webank (Tencent Cloud) face verification SDK (com.webank.facelight), which is
 * not served: the kind of face check.
 */
package com.webank.facelight.ui;

public class FaceVerifyStatus {
    public enum Mode {
        REFLECTION
    }
}
