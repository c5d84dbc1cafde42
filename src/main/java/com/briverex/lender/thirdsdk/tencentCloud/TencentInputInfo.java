/*
 * Gathers the parameters for one Tencent Cloud check in a single mutable object. Every field is a
 * string with a plain getter and setter, and nothing is validated or derived here, so a value that
 * is never set simply stays null.
 */
package com.briverex.lender.thirdsdk.tencentCloud;

/**
 * Parameters of one Tencent Cloud (Webank) OCR or face check, filled from the JS map plus gps and
 * client IP.
 */
public class TencentInputInfo {

    private String orderNo;
    private String appId;
    private String userId;
    private String nonce;
    private String apiAppVersion;
    /**
     * Held exactly as received; this class computes no signature and does not check one.
     */
    private String sign;
    private String keyLicence;
    private String faceId;
    /**
     * Set apart from the JS values; like the rest, they are stored as text.
     */
    private String gps;
    private String clientIp;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getApiAppVersion() {
        return apiAppVersion;
    }

    public void setApiAppVersion(String apiAppVersion) {
        this.apiAppVersion = apiAppVersion;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getKeyLicence() {
        return keyLicence;
    }

    public void setKeyLicence(String keyLicence) {
        this.keyLicence = keyLicence;
    }

    public String getFaceId() {
        return faceId;
    }

    public void setFaceId(String faceId) {
        this.faceId = faceId;
    }

    public String getGps() {
        return gps;
    }

    public void setGps(String gps) {
        this.gps = gps;
    }

    public String getClientIp() {
        return clientIp;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }
}
