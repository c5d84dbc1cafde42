/*
 * Stand-in for React Native's native layer (the C++ bridge in libreactnativejni.so), which is not
 * served for this machine: the React Native libraries are built for Android's libc and cannot be
 * loaded here. The Java side of the catalyst instance works as in React Native 0.59 (queues,
 * native module registry, JS module proxies, pending calls before the bundle runs, destroy). What
 * the C++ bridge would do is reduced to what this machine can honestly do: no JavaScript is loaded
 * or executed, and every call from Java to a JS module (RCTDeviceEventEmitter.emit,
 * RCTEventEmitter.receiveEvent, AppRegistry.runApplication, ...) is recorded in order, readable
 * through getRecordedJSCalls().
 */
package com.facebook.react.bridge;

import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import com.facebook.common.logging.FLog;
import com.facebook.infer.annotation.Assertions;
import com.facebook.jni.HybridData;
import com.facebook.react.bridge.queue.MessageQueueThread;
import com.facebook.react.bridge.queue.QueueThreadExceptionHandler;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.bridge.queue.ReactQueueConfigurationImpl;
import com.facebook.react.bridge.queue.ReactQueueConfigurationSpec;
import com.facebook.react.common.ReactConstants;
import com.facebook.react.module.annotations.ReactModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;

/**
 * Holds the Java half of a bridge instance; the Builder asserts that all five parts are set before
 * building it. runJSBundle passes the instance to the bundle loader, then replays in order the
 * calls that callFunction queued before it ran, and initialize is allowed only after that. Calls
 * made after destroy are dropped with a warning. destroy must run on the UI thread: it marks the
 * instance destroyed at once, notifies registries and listeners on the native-modules queue, then
 * releases the context holder, hybrid data and queues in a background task. An exception on a
 * queue thread goes to the module-call handler and then schedules destroy on the UI queue.
 */
public class CatalystInstanceImpl implements CatalystInstance {
    static {
        ReactBridge.staticInit();
    }

    public static class PendingJSCall {

        public String mModule;
        public String mMethod;
        public @Nullable NativeArray mArguments;

        public PendingJSCall(String module, String method, @Nullable NativeArray arguments) {
            mModule = module;
            mMethod = method;
            mArguments = arguments;
        }

        void call(CatalystInstanceImpl catalystInstance) {
            NativeArray arguments = mArguments != null ? mArguments : new WritableNativeArray();
            catalystInstance.jniCallJSFunction(mModule, mMethod, arguments);
        }

        public String toString() {
            return mModule + "." + mMethod + "("
                    + (mArguments == null ? "" : mArguments.toString()) + ")";
        }
    }

    private final ReactQueueConfigurationImpl mReactQueueConfiguration;
    private final CopyOnWriteArrayList<NotThreadSafeBridgeIdleDebugListener> mBridgeIdleListeners;
    private volatile boolean mDestroyed = false;
    private final JavaScriptModuleRegistry mJSModuleRegistry;
    private final JSBundleLoader mJSBundleLoader;
    private final ArrayList<PendingJSCall> mJSCallsPendingInit = new ArrayList<PendingJSCall>();
    private final Object mJSCallsPendingInitLock = new Object();

    private final NativeModuleRegistry mNativeModuleRegistry;
    private final JSIModuleRegistry mJSIModuleRegistry = new JSIModuleRegistry();
    private final NativeModuleCallExceptionHandler mNativeModuleCallExceptionHandler;
    private final MessageQueueThread mNativeModulesQueueThread;
    private boolean mInitialized = false;
    private volatile boolean mAcceptCalls = false;

    private boolean mJSBundleHasLoaded;
    private @Nullable String mSourceURL;

    private JavaScriptContextHolder mJavaScriptContextHolder;

    private final HybridData mHybridData;

    /** What the C++ bridge would have handed to JavaScript, in call order. */
    private final List<PendingJSCall> mRecordedJSCalls = new CopyOnWriteArrayList<>();

    private static HybridData initHybrid() {
        return new HybridData();
    }

    /**
     * The jsExecutor argument is ignored here, while React Native's constructor passes it, with
     * the queues and module lists, to the C++ bridge through initializeBridge.
     */
    private CatalystInstanceImpl(
            final ReactQueueConfigurationSpec reactQueueConfigurationSpec,
            final JavaScriptExecutor jsExecutor,
            final NativeModuleRegistry nativeModuleRegistry,
            final JSBundleLoader jsBundleLoader,
            NativeModuleCallExceptionHandler nativeModuleCallExceptionHandler) {
        Log.d(ReactConstants.TAG, "Initializing React Xplat Bridge.");
        mHybridData = initHybrid();

        mReactQueueConfiguration = ReactQueueConfigurationImpl.create(
                reactQueueConfigurationSpec,
                new NativeExceptionHandler());
        mBridgeIdleListeners = new CopyOnWriteArrayList<>();
        mNativeModuleRegistry = nativeModuleRegistry;
        mJSModuleRegistry = new JavaScriptModuleRegistry();
        mJSBundleLoader = jsBundleLoader;
        mNativeModuleCallExceptionHandler = nativeModuleCallExceptionHandler;
        mNativeModulesQueueThread = mReactQueueConfiguration.getNativeModulesQueueThread();

        mJavaScriptContextHolder = new JavaScriptContextHolder(getJavaScriptContext());
    }

    /** Every call from Java to a JS module made so far on this instance, oldest first. */
    public List<PendingJSCall> getRecordedJSCalls() {
        return new ArrayList<>(mRecordedJSCalls);
    }

    @Override
    public void extendNativeModules(NativeModuleRegistry modules) {
        // Only the Java registry is extended here, while React Native also hands the new Java and
        // C++ modules to the C++ bridge.
        mNativeModuleRegistry.registerModules(modules);
    }

    @Override
    public void setSourceURLs(String deviceURL, String remoteURL) {
        mSourceURL = deviceURL;
    }

    /**
     * Does nothing here, while React Native forwards the segment id and path to the C++ bridge.
     */
    @Override
    public void registerSegment(int segmentId, String path) {
    }

    @Override
    public void loadScriptFromAssets(AssetManager assetManager, String assetURL, boolean loadSynchronously) {
        // No JavaScript engine here: the script is named but not run.
        mSourceURL = assetURL;
    }

    @Override
    public void loadScriptFromFile(String fileName, String sourceURL, boolean loadSynchronously) {
        // No JavaScript engine here: the script is named but not run.
        mSourceURL = sourceURL;
    }

    @Override
    public void loadScriptFromDeltaBundle(
            String sourceURL,
            NativeDeltaClient deltaClient,
            boolean loadSynchronously) {
        // Only the URL is kept here, while React Native also hands the delta client to the C++
        // bridge to load the bundle.
        mSourceURL = sourceURL;
    }

    @Override
    public void runJSBundle() {
        Log.d(ReactConstants.TAG, "CatalystInstanceImpl.runJSBundle()");
        Assertions.assertCondition(!mJSBundleHasLoaded, "JS bundle was already loaded!");
        mJSBundleLoader.loadScript(CatalystInstanceImpl.this);

        synchronized (mJSCallsPendingInitLock) {
            mAcceptCalls = true;

            for (PendingJSCall function : mJSCallsPendingInit) {
                function.call(this);
            }
            mJSCallsPendingInit.clear();
            mJSBundleHasLoaded = true;
        }
    }

    @Override
    public boolean hasRunJSBundle() {
        synchronized (mJSCallsPendingInitLock) {
            return mJSBundleHasLoaded && mAcceptCalls;
        }
    }

    @Override
    public @Nullable String getSourceURL() {
        return mSourceURL;
    }

    private void jniCallJSFunction(String module, String method, NativeArray arguments) {
        // The argument array is kept by reference, so later changes to it show in the record,
        // while React Native converts it in C++ at the time of the call.
        mRecordedJSCalls.add(new PendingJSCall(module, method, arguments));
    }

    @Override
    public void callFunction(
            final String module,
            final String method,
            final NativeArray arguments) {
        callFunction(new PendingJSCall(module, method, arguments));
    }

    public void callFunction(PendingJSCall function) {
        if (mDestroyed) {
            final String call = function.toString();
            FLog.w(ReactConstants.TAG, "Calling JS function after bridge has been destroyed: " + call);
            return;
        }
        if (!mAcceptCalls) {
            synchronized (mJSCallsPendingInitLock) {
                if (!mAcceptCalls) {
                    mJSCallsPendingInit.add(function);
                    return;
                }
            }
        }
        function.call(this);
    }

    @Override
    public void invokeCallback(final int callbackID, final NativeArrayInterface arguments) {
        if (mDestroyed) {
            FLog.w(ReactConstants.TAG, "Invoking JS callback after bridge has been destroyed.");
            return;
        }
        // No JavaScript holds callbacks here, so there is nobody to hand the arguments to.
    }

    @Override
    public void destroy() {
        Log.d(ReactConstants.TAG, "CatalystInstanceImpl.destroy() start");
        UiThreadUtil.assertOnUiThread();

        if (mDestroyed) {
            return;
        }

        ReactMarker.logMarker(ReactMarkerConstants.DESTROY_CATALYST_INSTANCE_START);
        mDestroyed = true;

        mNativeModulesQueueThread.runOnQueue(
                new Runnable() {
                    @Override
                    public void run() {
                        mNativeModuleRegistry.notifyJSInstanceDestroy();
                        mJSIModuleRegistry.notifyJSInstanceDestroy();
                        for (NotThreadSafeBridgeIdleDebugListener listener : mBridgeIdleListeners) {
                            listener.onBridgeDestroyed();
                        }
                        AsyncTask.execute(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        mJavaScriptContextHolder.clear();
                                        mHybridData.resetNative();
                                        getReactQueueConfiguration().destroy();
                                        Log.d(ReactConstants.TAG, "CatalystInstanceImpl.destroy() end");
                                        ReactMarker.logMarker(ReactMarkerConstants.DESTROY_CATALYST_INSTANCE_END);
                                    }
                                });
                    }
                });
    }

    @Override
    public boolean isDestroyed() {
        return mDestroyed;
    }

    @Override
    public void initialize() {
        Log.d(ReactConstants.TAG, "CatalystInstanceImpl.initialize()");
        Assertions.assertCondition(!mInitialized, "This catalyst instance has already been initialized");
        Assertions.assertCondition(mAcceptCalls, "RunJSBundle hasn't completed.");
        mInitialized = true;
        mNativeModulesQueueThread.runOnQueue(new Runnable() {
            @Override
            public void run() {
                mNativeModuleRegistry.notifyJSInstanceInitialized();
            }
        });
    }

    @Override
    public ReactQueueConfiguration getReactQueueConfiguration() {
        return mReactQueueConfiguration;
    }

    @Override
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        return mJSModuleRegistry.getJavaScriptModule(this, jsInterface);
    }

    @Override
    public <T extends NativeModule> boolean hasNativeModule(Class<T> nativeModuleInterface) {
        return mNativeModuleRegistry.hasModule(getNameFromAnnotation(nativeModuleInterface));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        return (T) mNativeModuleRegistry.getModule(getNameFromAnnotation(nativeModuleInterface));
    }

    @Override
    public NativeModule getNativeModule(String moduleName) {
        return mNativeModuleRegistry.getModule(moduleName);
    }

    private <T extends NativeModule> String getNameFromAnnotation(Class<T> nativeModuleInterface) {
        ReactModule annotation = nativeModuleInterface.getAnnotation(ReactModule.class);
        if (annotation == null) {
            throw new IllegalArgumentException("Could not find @ReactModule annotation in " + nativeModuleInterface.getCanonicalName());
        }
        return annotation.name();
    }

    @Override
    public Collection<NativeModule> getNativeModules() {
        return mNativeModuleRegistry.getAllModules();
    }

    /**
     * Does nothing here, while React Native passes the level to the C++ bridge unless the instance
     * is destroyed.
     */
    @Override
    public void handleMemoryPressure(int level) {
    }

    @Override
    public void addBridgeIdleDebugListener(NotThreadSafeBridgeIdleDebugListener listener) {
        mBridgeIdleListeners.add(listener);
    }

    @Override
    public void removeBridgeIdleDebugListener(NotThreadSafeBridgeIdleDebugListener listener) {
        mBridgeIdleListeners.remove(listener);
    }

    @Override
    public void setGlobalVariable(String propName, String jsonValue) {
        // There is no JavaScript global object here.
    }

    @Override
    public JavaScriptContextHolder getJavaScriptContextHolder() {
        return mJavaScriptContextHolder;
    }

    @Override
    public void addJSIModules(List<JSIModuleSpec> jsiModules) {
        mJSIModuleRegistry.registerModules(jsiModules);
    }

    @Override
    public <T extends JSIModule> T getJSIModule(Class<T> jsiModuleInterface) {
        return mJSIModuleRegistry.getModule(jsiModuleInterface);
    }

    /** No JavaScript VM exists, so there is no context pointer. */
    private long getJavaScriptContext() {
        return 0;
    }

    private void onNativeException(Exception e) {
        mNativeModuleCallExceptionHandler.handleException(e);
        mReactQueueConfiguration.getUIQueueThread().runOnQueue(
                new Runnable() {
                    @Override
                    public void run() {
                        destroy();
                    }
                });
    }

    private class NativeExceptionHandler implements QueueThreadExceptionHandler {
        @Override
        public void handleException(Exception e) {
            onNativeException(e);
        }
    }

    public static class Builder {

        private @Nullable ReactQueueConfigurationSpec mReactQueueConfigurationSpec;
        private @Nullable JSBundleLoader mJSBundleLoader;
        private @Nullable NativeModuleRegistry mRegistry;
        private @Nullable JavaScriptExecutor mJSExecutor;
        private @Nullable NativeModuleCallExceptionHandler mNativeModuleCallExceptionHandler;

        public Builder setReactQueueConfigurationSpec(
                ReactQueueConfigurationSpec ReactQueueConfigurationSpec) {
            mReactQueueConfigurationSpec = ReactQueueConfigurationSpec;
            return this;
        }

        public Builder setRegistry(NativeModuleRegistry registry) {
            mRegistry = registry;
            return this;
        }

        public Builder setJSBundleLoader(JSBundleLoader jsBundleLoader) {
            mJSBundleLoader = jsBundleLoader;
            return this;
        }

        public Builder setJSExecutor(JavaScriptExecutor jsExecutor) {
            mJSExecutor = jsExecutor;
            return this;
        }

        public Builder setNativeModuleCallExceptionHandler(
                NativeModuleCallExceptionHandler handler) {
            mNativeModuleCallExceptionHandler = handler;
            return this;
        }

        public CatalystInstanceImpl build() {
            return new CatalystInstanceImpl(
                    Assertions.assertNotNull(mReactQueueConfigurationSpec),
                    Assertions.assertNotNull(mJSExecutor),
                    Assertions.assertNotNull(mRegistry),
                    Assertions.assertNotNull(mJSBundleLoader),
                    Assertions.assertNotNull(mNativeModuleCallExceptionHandler));
        }
    }
}
