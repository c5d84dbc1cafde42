/*
 * Holds a server reply about bundle patches: an on/off switch, the current and latest
 * RNBundleConfig, and an untyped config map.
 */
package com.briverex.lender.rn.entity;

import java.io.Serializable;
import java.util.HashMap;

public class RNBundleResponse implements Serializable {
    private int isSwitch;
    private RNBundleConfig current;
    private RNBundleConfig latest;

    private HashMap<String,Object> config;

    /**
     * True only for the value 1; 0, 2 or any other number counts as off.
     */
    public boolean isSwitch() {
        return isSwitch == 1;
    }

    public int getIsSwitch() {
        return isSwitch;
    }

    public void setIsSwitch(int isSwitch) {
        this.isSwitch = isSwitch;
    }

    public RNBundleConfig getCurrent() {
        return current;
    }

    public void setCurrent(RNBundleConfig current) {
        this.current = current;
    }

    public RNBundleConfig getLatest() {
        return latest;
    }

    public void setLatest(RNBundleConfig latest) {
        this.latest = latest;
    }

    public HashMap<String, Object> getConfig() {
        return config;
    }

    public void setConfig(HashMap<String, Object> config) {
        this.config = config;
    }
}
