/*
 * Stand-in for the Megvii FaceID ID card OCR SDK (com.megvii.faceidiol), which is not served. init
 * would trade the sign for a biz token at the FaceID server and startDetect would scan a card held
 * by a person; neither the server nor a person is here. So init fails with a network error, unless
 * a test's own call (setNextResult) has set what the server and the scan produce: then init gives
 * that biz token and startDetect reports that result.
 */
package com.megvii.faceidiol.sdk.manager;

import android.content.Context;

public class IDCardManager {

    private static final IDCardManager INSTANCE = new IDCardManager();
    private static String nextBizToken;
    private static IDCardResult nextResult;

    private IDCardDetectListener detectListener;
    private String issuedBizToken;

    /** The outcome of init. */
    public interface InitCallBack {
        void initSuccess(String bizToken);

        void initFailed(int resultCode, String resultMessage);
    }

    /**
     * Test only: the biz token the server gives for the next init and the result of the scan that
     * follows.
     */
    public static synchronized void setNextResult(String bizToken, IDCardResult result) {
        nextBizToken = bizToken;
        nextResult = result;
    }

    public static IDCardManager getInstance() {
        return INSTANCE;
    }

    public String getBuildInfo() {
        return "stand-in";
    }

    public String getVersion() {
        return "stand-in";
    }

    public void init(Context context, String sign, String signVersion, UserDetectConfig config, InitCallBack callBack) {
        String bizToken;
        synchronized (IDCardManager.class) {
            bizToken = nextResult != null ? nextBizToken : null;
        }
        issuedBizToken = bizToken;
        if (bizToken == null) {
            callBack.initFailed(6100, "NETWORK_ERROR");
        } else {
            callBack.initSuccess(bizToken);
        }
    }

    public void setIdCardDetectListener(IDCardDetectListener listener) {
        this.detectListener = listener;
    }

    public void startDetect(Context context, String bizToken, String extra) {
        IDCardResult result;
        synchronized (IDCardManager.class) {
            boolean issued = bizToken != null && bizToken.equals(issuedBizToken);
            result = issued ? nextResult : new IDCardResult(4200, "BIZ_TOKEN_DENIED", null);
            nextBizToken = null;
            nextResult = null;
        }
        issuedBizToken = null;
        if (detectListener != null) {
            detectListener.onIdCardDetectFinish(result);
        }
    }
}
