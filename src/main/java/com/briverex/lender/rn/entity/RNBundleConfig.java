/*
 * Holds one React Native bundle patch description, which RNBundleManager parses from stored JSON
 * into these fields. The patch fields (code, type, upload time, storage URL, state, index)
 * describe a remote archive, and the app fields name the package and version it targets.
 * localFilePath is the only field filled on the device, and it is set just before a download
 * starts.
 */
package com.briverex.lender.rn.entity;

import java.io.Serializable;

public class RNBundleConfig implements Serializable {
    private String patchCode;
    private String patchType;
    private String patchUploadTime;
    /**
     * Download URL for the patch archive. Its last path segment names the archive file, and its
     * MD5 hash names the local directory.
     */
    private String patchStoragePath;
    private String appType;
    private String appIdentifier;
    private String appVersion;
    /**
     * RNBundleManager.downLoad skips any patch whose state is 0.
     */
    private int patchState;
    private int patchIslaunchshow;
    /**
     * Compared with RNBundleManager.getBundleVersion() to decide whether a download is needed. It
     * becomes the active bundle version once getBundleFile accepts this patch from disk.
     */
    private int patchIndex;

    /**
     * Directory path ending in a file separator. Code appends "index.android.bundle" and "unzip"
     * to it directly.
     */
    private String localFilePath;

    public int getPatchState() {
        return patchState;
    }

    public void setPatchState(int patchState) {
        this.patchState = patchState;
    }

    public int getPatchIslaunchshow() {
        return patchIslaunchshow;
    }

    public void setPatchIslaunchshow(int patchIslaunchshow) {
        this.patchIslaunchshow = patchIslaunchshow;
    }

    public int getPatchIndex() {
        return patchIndex;
    }

    public void setPatchIndex(int patchIndex) {
        this.patchIndex = patchIndex;
    }

    public String getPatchCode() {
        return patchCode;
    }

    public void setPatchCode(String patchCode) {
        this.patchCode = patchCode;
    }

    public String getPatchType() {
        return patchType;
    }

    public void setPatchType(String patchType) {
        this.patchType = patchType;
    }

    public String getPatchUploadTime() {
        return patchUploadTime;
    }

    public void setPatchUploadTime(String patchUploadTime) {
        this.patchUploadTime = patchUploadTime;
    }

    public String getPatchStoragePath() {
        return patchStoragePath;
    }

    public void setPatchStoragePath(String patchStoragePath) {
        this.patchStoragePath = patchStoragePath;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getAppIdentifier() {
        return appIdentifier;
    }

    public void setAppIdentifier(String appIdentifier) {
        this.appIdentifier = appIdentifier;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }
}
