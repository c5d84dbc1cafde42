/*
 * Stand-in for React Native's native layer, which is not served for this machine: on a device a
 * NativeMap is a folly::dynamic object in C++. Here its entries live in a Java map, with the value
 * types the bridge uses (Boolean, Double for every number, String, null, ReadableNativeMap,
 * ReadableNativeArray); toString gives its JSON text as the native one does.
 */
package com.facebook.react.bridge;

import com.facebook.jni.HybridData;

import java.util.LinkedHashMap;

public abstract class NativeMap {
    static {
        ReactBridge.staticInit();
    }

    /** The entries of this map, in insertion order. */
    final LinkedHashMap<String, Object> mEntries = new LinkedHashMap<>();

    public NativeMap(HybridData hybridData) {
    }

    @Override
    public String toString() {
        StringBuilder json = new StringBuilder();
        NativeArray.appendJson(json, this);
        return json.toString();
    }
}
