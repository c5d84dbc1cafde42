/*
 * Stand-in for React Native's native layer (libyoga.so), which is not served for this machine: the
 * React Native libraries are built for Android's libc and cannot be loaded here. The configuration
 * is kept in Java fields for the Java YogaNode stand-in.
 */
package com.facebook.yoga;

public class YogaConfig {

    float mPointScaleFactor = 1f;
    boolean mUseLegacyStretchBehaviour;

    public YogaConfig() {
    }

    public void setPointScaleFactor(float pixelsInPoint) {
        mPointScaleFactor = pixelsInPoint;
    }

    public void setUseLegacyStretchBehaviour(boolean useLegacyStretchBehaviour) {
        mUseLegacyStretchBehaviour = useLegacyStretchBehaviour;
    }
}
