/*
 * Stand-in for the Webank (Tencent Cloud) OCR SDK (com.webank.mbank.ocr), which is not served. init
 * would log in at the Webank server with the input data and the scan would film a card held by a
 * person; neither the server nor a person is here. So the login fails with a network error, unless
 * a test's own call (setNextResult) has set what the server and the scan produce: then the login
 * succeeds, the scan finishes with that result code and getResultReturn gives that card.
 */
package com.webank.mbank.ocr;

import android.content.Context;
import android.os.Bundle;

import com.webank.mbank.ocr.net.EXIDCardResult;

import java.io.Serializable;

public class WbCloudOcrSDK {

    private static final WbCloudOcrSDK INSTANCE = new WbCloudOcrSDK();
    private static String nextResult;
    private static String nextErrMsg;
    private static EXIDCardResult nextCard;

    private String pendingResult;
    private String pendingErrMsg;
    private EXIDCardResult resultReturn = new EXIDCardResult();

    public enum WBOCRTYPEMODE {
        WBOCRSDKTypeNormal
    }

    public interface OcrLoginListener {
        void onLoginSuccess();

        void onLoginFailed(String errorCode, String errorMsg);
    }

    public interface IDCardScanResultListener {
        void onFinish(String result, String errMsg);
    }

    /** The parameters of one scan, as the app's server issued them. */
    public static class InputData implements Serializable {
        public final String orderNo, openApiAppId, openApiAppVersion, openApiNonce, openApiUserId,
                openApiSign, clientIp, gps;

        public InputData(String orderNo, String openApiAppId, String openApiAppVersion, String openApiNonce,
                         String openApiUserId, String openApiSign, String clientIp, String gps) {
            this.orderNo = orderNo;
            this.openApiAppId = openApiAppId;
            this.openApiAppVersion = openApiAppVersion;
            this.openApiNonce = openApiNonce;
            this.openApiUserId = openApiUserId;
            this.openApiSign = openApiSign;
            this.clientIp = clientIp;
            this.gps = gps;
        }
    }

    /**
     * Test only: how the next scan finishes (result "0" = recognised, with card; another code with
     * its message otherwise).
     */
    public static synchronized void setNextResult(String result, String errMsg, EXIDCardResult card) {
        nextResult = result;
        nextErrMsg = errMsg;
        nextCard = card;
    }

    public static WbCloudOcrSDK getInstance() {
        return INSTANCE;
    }

    public void init(Context context, Bundle data, OcrLoginListener loginListener) {
        EXIDCardResult card;
        synchronized (WbCloudOcrSDK.class) {
            pendingResult = nextResult;
            pendingErrMsg = nextErrMsg;
            card = nextCard;
            nextResult = nextErrMsg = null;
            nextCard = null;
        }
        if (pendingResult == null) {
            loginListener.onLoginFailed("NETWORK_ERROR", "the Webank server cannot be reached from this machine");
        } else {
            resultReturn = card != null ? card : new EXIDCardResult();
            loginListener.onLoginSuccess();
        }
    }

    public void startActivityForOcr(Context context, IDCardScanResultListener listener, WBOCRTYPEMODE mode) {
        String result = pendingResult;
        String errMsg = pendingErrMsg;
        pendingResult = pendingErrMsg = null;
        listener.onFinish(result, errMsg);
    }

    /**
     * The card read by the last successful scan.
     */
    public EXIDCardResult getResultReturn() {
        return resultReturn;
    }
}
