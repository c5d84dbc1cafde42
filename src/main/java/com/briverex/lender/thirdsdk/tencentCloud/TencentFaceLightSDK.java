/*
 * Runs a face liveness check through WbCloudFaceVerifySdk and reports one integer outcome plus a
 * LivenessResultInfo to a caller-supplied callback. startLiveness stores the callback in a field,
 * then calls initLiveness, which packs the caller's input into a Bundle and initialises the SDK.
 * The face scan is started only from the login-success listener. Every outcome (login failure,
 * null result, success or error) becomes a LivenessResultInfo and goes through handleResult, which
 * logs it and invokes the stored callback: 1 for success, 0 or -3 for specific error codes, -2 for
 * other scan failures and -1 for login failure.
 */
package com.briverex.lender.thirdsdk.tencentCloud;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.contants.WbFaceVerifyResult;
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner;
import com.webank.facelight.listerners.WbCloudFaceVeirfyResultListener;
import com.webank.facelight.tools.WbCloudFaceVerifySdk;
import com.webank.facelight.ui.FaceVerifyStatus;
import com.briverex.lender.thirdsdk.entity.LivenessResultInfo;
import com.briverex.lender.utils.FJson;
import com.briverex.lender.utils.L;
import com.briverex.lender.utils.logCatHelper.LogCatHelper;

/**
 * 腾讯云人脸识别之确认登录（sign 等参数由外部传入 => 这里为WbCloudFaceVerifySdk.InputData对象）
 */
public class TencentFaceLightSDK {

    /**
     * Assigned by startLiveness and read by handleResult inside the SDK listeners, so calling
     * startLiveness again on the same instance sends any result still pending to the newer
     * callback.
     */
    private LivenessCallback callback;

    /**
     * inputInfo must be non-null, because its order number is read for the log line before
     * anything else runs.
     */
    private void initLiveness(final Context context, TencentInputInfo inputInfo) {
        L.v("TencentFaceLightSDK=====>initLiveness\torderNo: " + inputInfo.getOrderNo());
        Bundle bundle = new Bundle();
        //0.1构造InputData对象
        WbCloudFaceVerifySdk.InputData inputData = new WbCloudFaceVerifySdk.InputData(
                inputInfo.getFaceId(), inputInfo.getOrderNo(), inputInfo.getClientIp(),
                inputInfo.getGps(), inputInfo.getAppId(), inputInfo.getApiAppVersion(),
                inputInfo.getNonce(), inputInfo.getUserId(), inputInfo.getSign(),
                FaceVerifyStatus.Mode.REFLECTION, inputInfo.getKeyLicence());
        // Every option put after this one is a fixed value, so inputData is the only part of the
        // bundle that changes from call to call.
        bundle.putSerializable("inputData", inputData);

        //0.2 是否显示成功页面
        bundle.putBoolean("showSuccessPage", false);

        //0.3 是否显示失败页面
        bundle.putBoolean("showFailPage", false);

        //0.5 颜色模式：black
        bundle.putString("colorMode", "black");

        //0.6 比对类型：与源照片比对
        bundle.putString("compareType", "sourceImage");

        //0.7 活体检测是否上传录像
        bundle.putBoolean("videoUpload", false);

        // 0.8 活体检测是否录像检测
        bundle.putBoolean("videoCheck", false);

        //1.首先调用SDK的初始化方法
        WbCloudFaceVerifySdk.getInstance().initSdk(context, bundle, new WbCloudFaceVeirfyLoginListner() {
            // Because the scan is launched only here, a failed login never opens the face scan and
            // goes straight to onLoginFailed.
            @Override
            public void onLoginSuccess() {
                //2.登录成功后开始刷脸
                WbCloudFaceVerifySdk.getInstance().startWbFaceVeirifySdk(context, new WbCloudFaceVeirfyResultListener() {
                    @Override
                    public void onFinish(WbFaceVerifyResult wbFaceVerifyResult) {
                        // A null result is not treated as success: it falls through to the branch
                        // that reports -2 with a fixed message.
                        if (wbFaceVerifyResult != null) {
                            if (wbFaceVerifyResult.isSuccess()) {
                                // The string code "1" makes the callback message start with "1_",
                                // and the liveness rate and similarity are copied only on this
                                // path.
                                LivenessResultInfo resultInfo = new LivenessResultInfo("1", "成功");
                                resultInfo.setLiveRate(wbFaceVerifyResult.getLiveRate());
                                resultInfo.setSimilarity(wbFaceVerifyResult.getSimilarity());
                                handleResult(1, resultInfo);
                            } else {
                                WbFaceError error = wbFaceVerifyResult.getError();
                                if (error != null) {
                                    // The message falls back to the reason when the description is
                                    // empty: for example, description "" and reason "timeout" give
                                    // the message "timeout".
                                    LivenessResultInfo resultInfo = new LivenessResultInfo(error.getCode(), TextUtils.isEmpty(error.getDesc()) ? error.getReason() : error.getDesc());
                                    resultInfo.setError(error.getDomain() + "-" + error.getReason());
                                    // The code is checked against fixed strings. "41000" maps to
                                    // 0, "66660004" or "66660010" map to -3, and any other code,
                                    // for example "12345", maps to -2 with the message "12345_"
                                    // followed by the description.
                                    if ("41000".equals(error.getCode())) {
                                        handleResult(0, resultInfo);
                                    } else if ("66660004".equals(error.getCode()) || "66660010".equals(error.getCode())) {
                                        handleResult(-3, resultInfo);
                                    } else {
                                        handleResult(-2, resultInfo);
                                    }
                                } else {
                                    LivenessResultInfo resultInfo = new LivenessResultInfo("-2", "人脸核身失败，失败原因未知");
                                    handleResult(-2, resultInfo);
                                }
                            }
                        } else {
                            LivenessResultInfo resultInfo = new LivenessResultInfo("-2", "人脸核身结果返回为空");
                            handleResult(-2, resultInfo);
                        }
                    }
                });
            }

            @Override
            public void onLoginFailed(WbFaceError wbFaceError) {
                //登录失败
                if (wbFaceError != null) {
                    // Unlike scan errors, a login error uses the description as it is, with no
                    // fallback to the reason.
                    LivenessResultInfo resultInfo = new LivenessResultInfo(wbFaceError.getCode(), wbFaceError.getDesc());
                    resultInfo.setError(wbFaceError.getDomain() + "-" + wbFaceError.getReason());
                    handleResult(-1, resultInfo);
                } else {
                    handleResult(-1, new LivenessResultInfo("-1", "人脸核身初始化失败，失败原因未知"));
                }
            }
        });
    }


    /**
     * Writes the whole resultInfo as JSON to the log and to the file log, tagged with the integer
     * outcome, for example "tencent_face_light(-2)". The callback message uses resultInfo's string
     * code rather than the integer, so an outcome of -2 can carry the message "12345_...".
     */
    private void handleResult(int code, LivenessResultInfo resultInfo) {
        L.v("TencentFaceLightSDK=====>handleResult\tcode: " + code + "\tresultInfo: " + FJson.toJSONString(resultInfo));
        LogCatHelper.getInstance().writeOtherToFile("tencent_face_light(" + code + ")", FJson.toJSONString(resultInfo));
        // With no callback set, the result is only logged.
        if (callback != null) callback.onResult(code, resultInfo.getCode() + "_" + resultInfo.getMessage(), resultInfo);
    }

    /**
     * The callback is assigned before initLiveness so that any listener that fires, even during
     * initSdk, already finds it.
     */
    public void startLiveness(Context context, TencentInputInfo inputInfo, LivenessCallback callback) {
        this.callback = callback;
        initLiveness(context, inputInfo);
    }

    public interface LivenessCallback {
        void onResult(int code, String message, LivenessResultInfo resultInfo);
    }

}
