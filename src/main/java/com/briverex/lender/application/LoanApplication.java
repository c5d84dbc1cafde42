/*
 * Application entry point that sets up the build config, third-party SDKs and the React Native
 * host, and keeps a list of open activities. onCreate reads the "environment" meta-data into
 * AppBuildConfig, then passes the resulting environment and debug flag to ThirdSDKManager. The
 * React host reads that config and the isSwitch field only when it builds its instance manager.
 * setSwitch therefore changes which bundle loads only if it is called before that build. Callers
 * fill the activity list through addActivity and removeActivity, and the remaining methods finish
 * some or all of the listed activities.
 */
package com.briverex.lender.application;

import android.app.Activity;

import com.facebook.infer.annotation.Assertions;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.shell.MainReactPackage;
import com.briverex.lender.rn.handler.RNNativeModuleCallExceptionHandler;
import com.briverex.lender.rn.manager.RNBundleManager;
import com.briverex.lender.rn.module.RNReactPackage;
import com.briverex.lender.thirdsdk.ThirdSDKManager;
import com.briverex.lender.utils.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoanApplication extends BaseApplication implements ReactApplication {

    /**
     * When true, getJSBundleFile skips RNBundleManager and returns the base host's file. If that
     * file is null, the asset "index.android.switch.bundle" is loaded instead.
     */
    private boolean isSwitch = false;
    private List<Activity> activities = new ArrayList<>();
    /**
     * Assigned in onCreate, so getInstance returns null before the application is created.
     */
    private static LoanApplication instance;
    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // Developer support needs both flags on. globalConfig sets both to false, so it stays
            // off unless the setters turn them on.
            return getAppBuildConfig().isDebugMode() && getAppBuildConfig().isRnDebugMode();
        }

        @Override
        protected ReactInstanceManager createReactInstanceManager() {
            ReactInstanceManagerBuilder builder = ReactInstanceManager.builder()
                    .setApplication(getApplication())
                    .setJSMainModulePath(getJSMainModuleName())
                    .setUseDeveloperSupport(getUseDeveloperSupport())
                    .setRedBoxHandler(getRedBoxHandler())
                    .setUIImplementationProvider(getUIImplementationProvider())
                    .setNativeModuleCallExceptionHandler(new RNNativeModuleCallExceptionHandler())
                    .setInitialLifecycleState(LifecycleState.BEFORE_CREATE);
            for (ReactPackage reactPackage : getPackages()) {
                builder.addPackage(reactPackage);
            }

            // A bundle file path takes priority over the asset name. If neither exists,
            // assertNotNull throws while the manager is being built.
            String jsBundleFile = getJSBundleFile();
            if (jsBundleFile != null) {
                builder.setJSBundleFile(jsBundleFile);
            } else {
                builder.setBundleAssetName(Assertions.assertNotNull(getBundleAssetName()));
            }
            return builder.build();
        }

        @Override
        protected String getJSBundleFile() {
            String bundlePath;
            if(isSwitch) {
                bundlePath = super.getJSBundleFile();
            } else {
                // The bundle path from RNBundleManager is preferred. An empty result falls back to
                // the base host's choice.
                bundlePath = RNBundleManager.getBundleFile(getApplication());
                if(Util.isEmpty(bundlePath)){
                    bundlePath = super.getJSBundleFile();
                }
            }
            return bundlePath;
        }

        @Override
        protected String getBundleAssetName() {
            return isSwitch ? "index.android.switch.bundle" : super.getBundleAssetName();
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // The same two packages are returned on every call, and every one is added to the
            // builder above.
            return Arrays.asList(
                    new MainReactPackage(),
                    new RNReactPackage()
            );
        }
    };

    public static LoanApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        setAppBuildConfig(Util.getMetaData(this, "environment"));
        // Reads the environment and debugMode that the previous line has just set, so the two
        // lines must stay in this order. debugMode is false at this point because globalConfig
        // forces it off.
        ThirdSDKManager.getInstance().init(this, getAppBuildConfig().getEnvironment(), getAppBuildConfig().isDebugMode());
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        // remove drops only the first matching entry, so an activity added twice would stay listed
        // once.
        if (activities.contains(activity)) {
            activities.remove(activity);
        }
    }

    public void exitAllActivity() {
        for (Activity activity : activities) {
            activity.finish();
        }
    }

    public void popStackActivity(Class<?> clz) {
        for (Activity activity : activities) {
            // Matches by class name, so every listed instance of that class is finished, not only
            // the newest one.
            if (activity.getComponentName().getClassName().equals(clz.getName())) {
                activity.finish();
            }
        }
    }

    public void exitAllExceptSpecify(Activity currActivity) {
        try {
            for (Activity activity : activities) {
                // Compared by reference, so other instances of currActivity's class are finished
                // too.
                if (activity != currActivity)
                    activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSwitch(boolean aSwitch) {
        isSwitch = aSwitch;
    }
}
