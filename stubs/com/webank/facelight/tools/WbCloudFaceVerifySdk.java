/*
 * Stand-in for the Webank (Tencent Cloud) face verification SDK (com.webank.facelight), which is
 * not served. initSdk would log in at the Webank server with the input data and the face check
 * would film the person; neither the server nor a person is here. So the login fails with a
 * network error, unless a test's own call (setNextResult) has set what the server and the person
 * produce: then the login succeeds and the face check reports that result.
 */
package com.webank.facelight.tools;

import android.content.Context;
import android.os.Bundle;

import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.contants.WbFaceVerifyResult;
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner;
import com.webank.facelight.listerners.WbCloudFaceVeirfyResultListener;
import com.webank.facelight.ui.FaceVerifyStatus;

import java.io.Serializable;

public class WbCloudFaceVerifySdk {

    private static final WbCloudFaceVerifySdk INSTANCE = new WbCloudFaceVerifySdk();
    private static WbFaceVerifyResult nextResult;

    private WbFaceVerifyResult pending;

    /** The parameters of one check, as the app's server issued them. */
    public static class InputData implements Serializable {
        public final String faceId, orderNo, clientIp, gps, appId, version, nonce, userId, sign, keyLicence;
        public final FaceVerifyStatus.Mode verifyMode;

        public InputData(String faceId, String orderNo, String clientIp, String gps, String appId, String version,
                         String nonce, String userId, String sign, FaceVerifyStatus.Mode verifyMode, String keyLicence) {
            this.faceId = faceId;
            this.orderNo = orderNo;
            this.clientIp = clientIp;
            this.gps = gps;
            this.appId = appId;
            this.version = version;
            this.nonce = nonce;
            this.userId = userId;
            this.sign = sign;
            this.verifyMode = verifyMode;
            this.keyLicence = keyLicence;
        }
    }

    /**
     * Test only: the result of the next face check.
     */
    public static synchronized void setNextResult(WbFaceVerifyResult result) {
        nextResult = result;
    }

    public static WbCloudFaceVerifySdk getInstance() {
        return INSTANCE;
    }

    public void initSdk(Context context, Bundle data, WbCloudFaceVeirfyLoginListner loginListener) {
        synchronized (WbCloudFaceVerifySdk.class) {
            pending = nextResult;
            nextResult = null;
        }
        if (pending == null) {
            loginListener.onLoginFailed(new WbFaceError("login", "NETWORK_ERROR",
                    "网络异常", "the Webank server cannot be reached from this machine"));
        } else {
            loginListener.onLoginSuccess();
        }
    }

    public void startWbFaceVeirifySdk(Context context, WbCloudFaceVeirfyResultListener resultListener) {
        WbFaceVerifyResult result = pending;
        pending = null;
        resultListener.onFinish(result);
    }
}
