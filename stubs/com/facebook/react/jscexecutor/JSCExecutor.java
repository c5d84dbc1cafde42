/*
 * Stand-in for React Native's native layer (libjscexecutor.so with JavaScriptCore), which is not
 * served for this machine: the React Native libraries are built for Android's libc and cannot be
 * loaded here. No JavaScript engine runs: the executor only keeps the configuration it was made
 * with (owner, app and device identity).
 */
package com.facebook.react.jscexecutor;

import com.facebook.jni.HybridData;
import com.facebook.react.bridge.JavaScriptExecutor;
import com.facebook.react.bridge.ReadableNativeMap;

class JSCExecutor extends JavaScriptExecutor {

    private final ReadableNativeMap mJscConfig;

    JSCExecutor(ReadableNativeMap jscConfig) {
        super(initHybrid(jscConfig));
        mJscConfig = jscConfig;
    }

    @Override
    public String getName() {
        return "JSCExecutor";
    }

    private static HybridData initHybrid(ReadableNativeMap jscConfig) {
        return new HybridData();
    }
}
