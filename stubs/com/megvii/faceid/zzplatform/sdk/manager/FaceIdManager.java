/*
 * Stand-in for the Megvii FaceID liveness SDK (com.megvii.faceid), which is not served. init would
 * check the biz token with the FaceID server and startDetect would film the person's face; neither
 * the server nor a person is here. So init fails with a network error, unless a test's own call
 * (setNextResult) has set what the server and the person in front of the camera produce: then init
 * succeeds and startDetect reports that result (51000 as success, any other code as failure).
 */
package com.megvii.faceid.zzplatform.sdk.manager;

import android.content.Context;

import com.megvii.faceid.zzplatform.sdk.listener.FaceIdDetectListener;
import com.megvii.faceid.zzplatform.sdk.listener.FaceIdInitListener;

public class FaceIdManager {

    private static final int SUCCESS = 51000;
    private static final int CLIENT_ERROR = 56000;
    private static FaceIdManager instance;
    private static Integer nextCode;
    private static String nextMessage;

    private FaceIdInitListener initListener;
    private FaceIdDetectListener detectListener;
    private boolean initialized;

    /**
     * Test only: the result of the next liveness check (e.g. 51000 "SUCCESS", 56000 "USER_CANCEL").
     */
    public static synchronized void setNextResult(int resultCode, String resultMessage) {
        nextCode = resultCode;
        nextMessage = resultMessage;
    }

    public static synchronized FaceIdManager getInstance(Context context) {
        if (instance == null) {
            instance = new FaceIdManager();
        }
        return instance;
    }

    public String getSdkBuildInfo() {
        return "stand-in";
    }

    public String getSdkVersion() {
        return "stand-in";
    }

    public void setFaceIdInitListener(FaceIdInitListener listener) {
        this.initListener = listener;
    }

    public void setFaceIdDetectListener(FaceIdDetectListener listener) {
        this.detectListener = listener;
    }

    public void init(String bizToken) {
        boolean answered;
        synchronized (FaceIdManager.class) {
            answered = nextCode != null;
        }
        initialized = answered;
        if (initListener == null) {
            return;
        }
        if (answered) {
            initListener.onSuccess();
        } else {
            initListener.onFailed(CLIENT_ERROR, "NETWORK_ERROR");
        }
    }

    public void startDetect() {
        int code;
        String message;
        synchronized (FaceIdManager.class) {
            if (!initialized || nextCode == null) {
                code = CLIENT_ERROR;
                message = "INIT_FAILED";
            } else {
                code = nextCode;
                message = nextMessage;
            }
            nextCode = null;
            nextMessage = null;
        }
        initialized = false;
        if (detectListener == null) {
            return;
        }
        if (code == SUCCESS) {
            detectListener.onSuccess(code, message);
        } else {
            detectListener.onFailed(code, message);
        }
    }
}
