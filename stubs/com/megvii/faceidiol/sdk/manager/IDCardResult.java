/*
 * Stand-in for the Megvii FaceID ID card OCR SDK (com.megvii.faceidiol), which is not served: the
 * result of one card scan (code, message and, on success, what was read from the card). Only a
 * test builds one with a card in it.
 */
package com.megvii.faceidiol.sdk.manager;

public class IDCardResult {

    private final int resultCode;
    private final String resultMessage;
    private final IDCardInfo idCardInfo;

    public IDCardResult(int resultCode, String resultMessage, IDCardInfo idCardInfo) {
        this.resultCode = resultCode;
        this.resultMessage = resultMessage;
        this.idCardInfo = idCardInfo;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public IDCardInfo getIdCardInfo() {
        return idCardInfo;
    }
}
