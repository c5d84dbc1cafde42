/*
 * Stand-in for the Webank (Tencent Cloud) OCR SDK (com.webank.mbank.ocr), which is not served: what
 * a scan read from an ID card and where it stored the card images. Only a test fills one.
 */
package com.webank.mbank.ocr.net;

public class EXIDCardResult {
    public String name;
    public String sex;
    public String nation;
    public String address;
    public String cardNum;
    public String office;
    public String validDate;
    public String frontFullImageSrc;
    public String backFullImageSrc;
}
