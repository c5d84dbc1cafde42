/*
 * Holds one ID card scan result for handing back to the caller: a status pair fixed at
 * construction, an optional error text, and card fields and image paths filled in through setters.
 * Every value is a plain string, and nothing is parsed or checked, so empty or null values pass
 * through unchanged.
 */
package com.briverex.lender.thirdsdk.entity;

/**
 * Result of one ID card scan: the SDK's code and message, the readable error text and, on
 * success, the card fields and the paths of the saved card images.
 */
public class OcrResultInfo {

    /**
     * Status of the scan; code and message can be set only by the constructor.
     */
    private String code;
    private String message;
    private String error;

    /**
     * Card text fields, stored exactly as the setters receive them; each stays null until it is
     * set.
     */
    private String name;
    private String sex;
    private String folk;
    private String birthday;
    private String address;
    private String num;
    private String issue;
    private String period;

    /**
     * File paths of the saved images, as strings; this class neither opens nor checks the files.
     */
    private String imageFrontPath;
    private String imageBackPath;
    private String imagePortraitPath;

    /**
     * Leaves every other field null; callers add the error or the card data afterwards.
     */
    public OcrResultInfo(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getFolk() {
        return folk;
    }

    public void setFolk(String folk) {
        this.folk = folk;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getIssue() {
        return issue;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getImageFrontPath() {
        return imageFrontPath;
    }

    public void setImageFrontPath(String imageFrontPath) {
        this.imageFrontPath = imageFrontPath;
    }

    public String getImageBackPath() {
        return imageBackPath;
    }

    public void setImageBackPath(String imageBackPath) {
        this.imageBackPath = imageBackPath;
    }

    public String getImagePortraitPath() {
        return imagePortraitPath;
    }

    public void setImagePortraitPath(String imagePortraitPath) {
        this.imagePortraitPath = imagePortraitPath;
    }
}
