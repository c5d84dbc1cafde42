/*
 * Holds the app-wide build settings: the environment name, application id, base URL and three
 * flags. globalConfig sets all of them at once, giving the id and URL fixed values and turning
 * every flag off. Outside the "release" environment it also turns on StrictMode logging for the
 * calling thread and for the VM. The setters can change any value afterwards.
 */
package com.briverex.lender.application;

import android.os.StrictMode;

import com.briverex.lender.entities.BaseObject;

public class AppBuildConfig extends BaseObject {

    private String applicationId = null;
    private String environment = null;
    private String baseUrl = null;
    private boolean isSwitch = false;
    private boolean debugMode = false; //公用调试模式
    private boolean rnDebugMode = false; //rn调试模式

    /**
     * Each call resets every field, so any setter changes made before it are overwritten.
     */
    public void globalConfig(String environment) {
        this.environment = environment;
        this.applicationId = "com.briverex.lender";
        this.baseUrl = "https://api.example";

        this.isSwitch = false;
        this.debugMode = false;
        this.rnDebugMode = false;
        // A null environment also fails this equals check, so a missing value turns StrictMode on
        // just like any name other than "release".
        if(!"release".equals(environment)) {
            // The thread policy applies to the thread that calls globalConfig. penaltyLog makes
            // violations only write to the log rather than stop the app.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .build());
        }
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public boolean isSwitch() {
        return isSwitch;
    }

    public void setSwitch(boolean aSwitch) {
        isSwitch = aSwitch;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public boolean isRnDebugMode() {
        return rnDebugMode;
    }

    public void setRnDebugMode(boolean rnDebugMode) {
        this.rnDebugMode = rnDebugMode;
    }

    public String getEnvironment() {
        return environment;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

}
