/*
 * Stand-in for React Native's native layer (libjscexecutor.so with JavaScriptCore), which is not
 * served for this machine: the React Native libraries are built for Android's libc and cannot be
 * loaded here. No JavaScript engine runs: the executor only names itself.
 */
package com.facebook.react.jscexecutor;

import com.facebook.jni.HybridData;
import com.facebook.react.bridge.JavaScriptExecutor;
import com.facebook.react.bridge.ReadableNativeMap;

class JSCExecutor extends JavaScriptExecutor {

    JSCExecutor(ReadableNativeMap jscConfig) {
        super(initHybrid(jscConfig));
    }

    @Override
    public String getName() {
        return "JSCExecutor";
    }

    private static HybridData initHybrid(ReadableNativeMap jscConfig) {
        return new HybridData();
    }
}
