/*
 * Hosts one React Native component as an activity by handing everything to a ReactDelegate built
 * in onCreate. The delegate creates the root view and sets it as content. Each lifecycle call,
 * activity result, permission request, back press and new intent is passed on to it. Back presses
 * and intents fall back to the normal activity handling only when no React instance exists.
 */
package com.briverex.lender.rn.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.briverex.lender.base.BaseActivity;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;

/**
 * Activity that shows one React Native component (getMainComponentName) with getLaunchOptions as
 * its initial props, and forwards its lifecycle to React Native through ReactDelegate.
 */
public abstract class BaseRNActivity extends BaseActivity implements DefaultHardwareBackBtnHandler, PermissionAwareActivity {

    /**
     * Assigned in onCreate; every other method here uses it without a null check, so each relies
     * on onCreate having run first.
     */
    private ReactDelegate mReactDelegate;

    /**
     * JS中AppRegistry注册的组件名
     */
    protected abstract String getMainComponentName();

    /**
     * 组件的启动参数
     */
    protected Bundle getLaunchOptions() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mReactDelegate = new ReactDelegate(this, getMainComponentName(), getLaunchOptions());
        // loadApp throws IllegalStateException if a root view already exists, so it must run once
        // per delegate.
        mReactDelegate.loadApp();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mReactDelegate.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mReactDelegate.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mReactDelegate.onDestroy();
    }

    /**
     * 释放RN根视图
     */
    protected void releaseRN() {
        mReactDelegate.release();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mReactDelegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (!mReactDelegate.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * JS没有处理返回键时回调
     */
    @Override
    public void invokeDefaultOnBackPressed() {
        // Calls the superclass directly rather than this.onBackPressed, which would send the press
        // back to React Native and loop.
        super.onBackPressed();
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (!mReactDelegate.onNewIntent(intent)) {
            super.onNewIntent(intent);
        }
    }

    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        mReactDelegate.requestPermissions(permissions, requestCode, listener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // super runs first; the delegate only stores the result, which reaches the listener on the
        // next onResume.
        mReactDelegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
