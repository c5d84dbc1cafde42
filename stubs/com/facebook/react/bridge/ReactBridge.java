/*
 * Stand-in for React Native's native layer (libreactnativejni.so), which is not served for this
 * machine: the React Native libraries are built for Android's libc and cannot be loaded here. The
 * Java classes of the bridge call staticInit before touching native code; here there is no library
 * to load, so it does nothing.
 */
package com.facebook.react.bridge;

public class ReactBridge {
    public static void staticInit() {
    }
}
