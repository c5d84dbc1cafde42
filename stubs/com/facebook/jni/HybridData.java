/*
 * Stand-in for React Native's native layer (libfb.so), which is not served for this machine: the
 * React Native libraries are built for Android's libc and cannot be loaded here. On a device this
 * object owns a C++ peer; here there is no peer to release.
 */
package com.facebook.jni;

public class HybridData {

    /** Releases the (absent) native peer; may be called more than once. */
    public void resetNative() {
    }
}
