/*
 * Stand-in for React Native's native layer (libyoga.so), which is not served for this machine: the
 * React Native libraries are built for Android's libc and cannot be loaded here. The Java YogaNode
 * stand-in lays out in points and has no settings, so these are accepted and not used.
 */
package com.facebook.yoga;

public class YogaConfig {

    public YogaConfig() {
    }

    public void setPointScaleFactor(float pixelsInPoint) {
    }

    public void setUseLegacyStretchBehaviour(boolean useLegacyStretchBehaviour) {
    }
}
