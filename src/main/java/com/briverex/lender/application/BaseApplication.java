/*
 * Base application that owns one AppBuildConfig, pins the font scale to 1 for the resources it
 * returns, and reports whether the app's main process is in the foreground. onCreate creates the
 * config object, but it stays unfilled until a subclass calls setAppBuildConfig with an
 * environment name.
 */
package com.briverex.lender.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.List;

public abstract class BaseApplication extends Application {

    /**
     * Null until onCreate runs, so getAppBuildConfig returns null before that.
     */
    private AppBuildConfig appBuildConfig = null;

    @Override
    public void onCreate() {
        super.onCreate();
        appBuildConfig = new AppBuildConfig();
    }

    @Override
    public Resources getResources(){
        Resources res = super.getResources();
        Configuration config = res.getConfiguration();
        // Any user font scale other than 1, for example 1.3, is written back as 1 on the shared
        // configuration. Text sizes therefore ignore the system font-size setting.
        if (config.fontScale != 1) {
            config.fontScale = 1;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return res;
    }

    /**
     * Must run after super.onCreate, because appBuildConfig is created there.
     */
    protected void setAppBuildConfig(String environment) {
        appBuildConfig.globalConfig(environment);
    }

    public AppBuildConfig getAppBuildConfig() {
        return appBuildConfig;
    }

    /**
     * 判断应用程序当前是否运行在前台
     */
    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device

        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = am
                .getRunningAppProcesses();
        // getRunningAppProcesses may return null, which is treated as not being in the foreground.
        if (appProcesses == null) {
            return false;
        }

        // Only a process whose name equals the package name exactly counts as foreground, and only
        // with IMPORTANCE_FOREGROUND. Other processes of the app, whose names differ, are ignored.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName != null
                    && appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }

        return false;
    }

}
