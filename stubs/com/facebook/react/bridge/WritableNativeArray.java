/*
 * Stand-in for React Native's native layer, which is not served for this machine: on a device the
 * values are pushed into a C++ folly::dynamic array. Here they go into the Java items of
 * NativeArray, numbers stored as Double as the native array stores them.
 */
package com.facebook.react.bridge;

import com.facebook.infer.annotation.Assertions;
import com.facebook.jni.HybridData;

import javax.annotation.Nullable;

public class WritableNativeArray extends ReadableNativeArray implements WritableArray {
    static {
        ReactBridge.staticInit();
    }

    public WritableNativeArray() {
        super(initHybrid());
    }

    private static HybridData initHybrid() {
        return new HybridData();
    }

    @Override
    public synchronized void pushNull() {
        mItems.add(null);
    }

    @Override
    public synchronized void pushBoolean(boolean value) {
        mItems.add(value);
    }

    @Override
    public synchronized void pushDouble(double value) {
        mItems.add(value);
    }

    @Override
    public synchronized void pushInt(int value) {
        mItems.add((double) value);
    }

    @Override
    public synchronized void pushString(@Nullable String value) {
        mItems.add(value);
    }

    // Note: this consumes the array so do not reuse it.
    @Override
    public void pushArray(@Nullable WritableArray array) {
        Assertions.assertCondition(
                array == null || array instanceof WritableNativeArray, "Illegal type provided");
        pushNativeArray((WritableNativeArray) array);
    }

    // Note: this consumes the map so do not reuse it.
    @Override
    public void pushMap(@Nullable WritableMap map) {
        Assertions.assertCondition(
                map == null || map instanceof WritableNativeMap, "Illegal type provided");
        pushNativeMap((WritableNativeMap) map);
    }

    private synchronized void pushNativeArray(WritableNativeArray array) {
        mItems.add(array);
    }

    private synchronized void pushNativeMap(WritableNativeMap map) {
        mItems.add(map);
    }
}
