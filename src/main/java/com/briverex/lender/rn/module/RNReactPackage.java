/*
 * Registers the app's native modules and view managers with React Native. The host app adds this
 * package to its package list, and React Native calls both methods while setting up the bridge.
 * Each call passes the same ReactApplicationContext, which the constructors here receive as
 * needed.
 */
package com.briverex.lender.rn.module;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.briverex.lender.rn.module.viewshot.RNViewCaptureModule;
import com.briverex.lender.rn.view.recyclerview.PullRefreshFooterContainerViewManager;
import com.briverex.lender.rn.view.recyclerview.PullRefreshFooterEndContainerViewManager;
import com.briverex.lender.rn.view.recyclerview.PullRefreshHeaderContainerViewManager;
import com.briverex.lender.rn.view.recyclerview.RecyclerViewManager;
import com.briverex.lender.rn.view.webview.RNWebViewManager;
import com.briverex.lender.rn.view.wheelview.RNWheelViewManager;

import java.util.ArrayList;
import java.util.List;

public class RNReactPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Every module gets the shared context. JavaScript looks each one up by the name its
        // getName returns, so those names must not repeat within the app.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new RNConfigModule(reactContext));
        modules.add(new RNImagePickerModule(reactContext));

        modules.add(new RNShareModule(reactContext));
        modules.add(new RNFileUtilModule(reactContext));
        modules.add(new RNDownLoadModule(reactContext));
        modules.add(new RNSDKManagerModule(reactContext));
        modules.add(new RNViewUtilModule(reactContext));
        modules.add(new RNUtilModule(reactContext));
        modules.add(new RNStatisticModule(reactContext));
        modules.add(new RNDebugLogModule(reactContext));
        modules.add(new RNViewCaptureModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Of these managers, only RNWebViewManager is given the context; the others are built with
        // no arguments.
        List<ViewManager> managers = new ArrayList<>();
        managers.add(new RecyclerViewManager());
        managers.add(new PullRefreshHeaderContainerViewManager());
        managers.add(new PullRefreshFooterContainerViewManager());
        managers.add(new PullRefreshFooterEndContainerViewManager());
        managers.add(new RNWebViewManager(reactContext));
        managers.add(new RNWheelViewManager());
        return managers;
    }
}
