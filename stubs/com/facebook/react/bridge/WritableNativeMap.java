/*
 * Stand-in for React Native's native layer, which is not served for this machine: on a device the
 * values are written into a C++ folly::dynamic. Here they go into the Java entries of NativeMap,
 * numbers stored as Double as the native map stores them.
 */
package com.facebook.react.bridge;

import android.support.annotation.NonNull;

import com.facebook.infer.annotation.Assertions;
import com.facebook.jni.HybridData;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class WritableNativeMap extends ReadableNativeMap implements WritableMap {
    static {
        ReactBridge.staticInit();
    }

    @Override
    public synchronized void putBoolean(@Nonnull String key, boolean value) {
        mEntries.put(key, value);
    }

    @Override
    public synchronized void putDouble(@Nonnull String key, double value) {
        mEntries.put(key, value);
    }

    @Override
    public synchronized void putInt(@Nonnull String key, int value) {
        mEntries.put(key, (double) value);
    }

    @Override
    public synchronized void putString(@Nonnull String key, @Nullable String value) {
        mEntries.put(key, value);
    }

    @Override
    public synchronized void putNull(@NonNull String key) {
        mEntries.put(key, null);
    }

    // Note: this consumes the map so do not reuse it.
    @Override
    public void putMap(@Nonnull String key, @Nullable WritableMap value) {
        Assertions.assertCondition(
                value == null || value instanceof WritableNativeMap, "Illegal type provided");
        putNativeMap(key, (WritableNativeMap) value);
    }

    // Note: this consumes the array so do not reuse it.
    @Override
    public void putArray(@Nonnull String key, @Nullable WritableArray value) {
        Assertions.assertCondition(
                value == null || value instanceof WritableNativeArray, "Illegal type provided");
        putNativeArray(key, (WritableNativeArray) value);
    }

    // Note: this **DOES NOT** consume the source map
    @Override
    public void merge(@Nonnull ReadableMap source) {
        Assertions.assertCondition(source instanceof ReadableNativeMap, "Illegal type provided");
        mergeNativeMap((ReadableNativeMap) source);
    }

    public WritableNativeMap() {
        super(initHybrid());
    }

    private static HybridData initHybrid() {
        return new HybridData();
    }

    private synchronized void putNativeMap(String key, WritableNativeMap value) {
        mEntries.put(key, value);
    }

    private synchronized void putNativeArray(String key, WritableNativeArray value) {
        mEntries.put(key, value);
    }

    private synchronized void mergeNativeMap(ReadableNativeMap source) {
        synchronized (source) {
            mEntries.putAll(source.mEntries);
        }
    }
}
