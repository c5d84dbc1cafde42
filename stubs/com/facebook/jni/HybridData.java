/*
 * Stand-in for React Native's native layer (libfb.so), which is not served for this machine: the
 * React Native libraries are built for Android's libc and cannot be loaded here. On a device this
 * object owns a C++ peer; here there is no peer, it only remembers whether it was released.
 */
package com.facebook.jni;

public class HybridData {

    private volatile boolean mValid = true;

    /** Releases the (absent) native peer; may be called more than once. */
    public synchronized void resetNative() {
        mValid = false;
    }

    public boolean isValid() {
        return mValid;
    }
}
