/*
 * Value holder for seven strings describing the app and device, each with a plain getter and
 * setter; callers fill it field by field before it goes into a request, and it holds no logic of
 * its own.
 */
package com.briverex.lender.network.net.bean.model;

/**
 * Describes the app and device in every request (BaseRequest.system). The getters name the JSON
 * fields.
 */
public class SystemParam {
    /**
     * Every field starts as null and changes only through its setter; nothing here checks, trims
     * or derives a value, so a field that is never set stays null in the object handed to the
     * request.
     */
    private String identifier;
    private String appType;
    private String appVersion;
    private String bundleVersion;
    private String systemVersion;
    private String hardware;
    private String channel;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getBundleVersion() {
        return bundleVersion;
    }

    public void setBundleVersion(String bundleVersion) {
        this.bundleVersion = bundleVersion;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public String getHardware() {
        return hardware;
    }

    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
