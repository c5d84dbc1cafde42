/*
 * Adapter between one FragmentActivity and the application's shared ReactInstanceManager. loadApp
 * builds an RNReactRootView, starts the named component with the launch options and makes it the
 * activity's content; release unmounts it so loadApp may run again. Lifecycle, result, back and
 * intent calls are forwarded only when the host already has an instance, and permission results
 * are held until the next onResume. The activity must implement DefaultHardwareBackBtnHandler and
 * its application must implement ReactApplication.
 */
package com.briverex.lender.rn.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.briverex.lender.rn.view.RNReactRootView;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.Callback;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionListener;

import java.lang.reflect.Field;

/**
 * Joins an activity to the application's React Native instance, the way ReactActivityDelegate does
 * for ReactActivity: starts the instance, shows the component in an RNReactRootView and forwards
 * the activity's lifecycle, back presses, intents and results to React Native.
 */
public class ReactDelegate {

    private final FragmentActivity mActivity;
    private final String mMainComponentName;
    private final Bundle mLaunchOptions;

    /**
     * Non-null from loadApp until release; loadApp refuses to run while it is set.
     */
    private RNReactRootView mReactRootView;
    private PermissionListener mPermissionListener;
    /**
     * Pending delivery of a permission result, set by onRequestPermissionsResult and run once,
     * then cleared, by onResume.
     */
    private Callback mPermissionsCallback;

    public ReactDelegate(FragmentActivity activity, String mainComponentName, Bundle launchOptions) {
        mActivity = activity;
        mMainComponentName = mainComponentName;
        mLaunchOptions = launchOptions;
    }

    private ReactNativeHost getReactNativeHost() {
        // Casts the application, so an application that does not implement ReactApplication fails
        // here with ClassCastException.
        return ((ReactApplication) mActivity.getApplication()).getReactNativeHost();
    }

    private ReactInstanceManager getReactInstanceManager() {
        return getReactNativeHost().getReactInstanceManager();
    }

    /**
     * 启动RN实例：创建React上下文（只创建一次），JS加载后会调用configure.loadAppPage
     */
    public void init() {
        ReactInstanceManager reactInstanceManager = getReactInstanceManager();
        if (!reactInstanceManager.hasStartedCreatingInitialContext()) {
            reactInstanceManager.createReactContextInBackground();
        }
    }

    /**
     * 纠正Context：RN创建的View的Context是ThemedReactContext，换成当前Activity，
     * 让需要Activity的调用（弹窗等）可以使用。
     */
    public void correctContext(View view) {
        if (view == null || mActivity == null) {
            return;
        }
        try {
            // mContext is a private field of android.view.View reached by reflection; if it cannot
            // be found or set, the stack trace is printed and the view keeps its old context.
            Field contextField = View.class.getDeclaredField("mContext");
            contextField.setAccessible(true);
            // Only the given view is changed; its children keep their own contexts.
            contextField.set(view, mActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建RN根视图，运行组件并设置为Activity的内容
     */
    public void loadApp() {
        if (mReactRootView != null) {
            throw new IllegalStateException("Cannot loadApp while app is already running.");
        }
        mReactRootView = new RNReactRootView(mActivity);
        mReactRootView.startReactApplication(getReactInstanceManager(), mMainComponentName, mLaunchOptions);
        mActivity.setContentView(mReactRootView);
    }

    public void onResume() {
        // ReactNativeHost.getReactInstanceManager creates an instance when none exists, so
        // hasInstance is checked first to keep lifecycle calls from creating one.
        if (getReactNativeHost().hasInstance()) {
            // The activity is cast to DefaultHardwareBackBtnHandler, which BaseRNActivity
            // implements.
            getReactInstanceManager().onHostResume(mActivity, (DefaultHardwareBackBtnHandler) mActivity);
        }
        if (mPermissionsCallback != null) {
            mPermissionsCallback.invoke();
            // Cleared after one run so a later resume does not deliver the same result twice.
            mPermissionsCallback = null;
        }
    }

    public void onPause() {
        if (getReactNativeHost().hasInstance()) {
            getReactInstanceManager().onHostPause(mActivity);
        }
    }

    public void onDestroy() {
        if (getReactNativeHost().hasInstance()) {
            getReactInstanceManager().onHostDestroy(mActivity);
        }
    }

    /**
     * 释放RN根视图
     */
    public void release() {
        if (mReactRootView != null) {
            mReactRootView.unmountReactApplication();
            mReactRootView = null;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (getReactNativeHost().hasInstance()) {
            getReactInstanceManager().onActivityResult(mActivity, requestCode, resultCode, data);
        }
    }

    /**
     * @return true when React Native takes the back press (JS may hand it back through
     * invokeDefaultOnBackPressed)
     */
    public boolean onBackPressed() {
        if (getReactNativeHost().hasInstance()) {
            // true is returned whatever JS does with the press, so the caller skips its own back
            // handling at this point.
            getReactInstanceManager().onBackPressed();
            return true;
        }
        return false;
    }

    public boolean onNewIntent(Intent intent) {
        if (getReactNativeHost().hasInstance()) {
            getReactInstanceManager().onNewIntent(intent);
            return true;
        }
        return false;
    }

    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        // Only one listener is kept; a second request before the first result replaces it.
        mPermissionListener = listener;
        mActivity.requestPermissions(permissions, requestCode);
    }

    /**
     * The result reaches the module's listener when the activity resumes, as in ReactActivityDelegate.
     */
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // A result arriving before the previous one was delivered overwrites it, so only the
        // latest reaches the listener.
        mPermissionsCallback = new Callback() {
            @Override
            public void invoke(Object... args) {
                if (mPermissionListener != null
                        && mPermissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                    // The listener is dropped only when it returns true; otherwise it stays to
                    // receive later results.
                    mPermissionListener = null;
                }
            }
        };
    }
}
