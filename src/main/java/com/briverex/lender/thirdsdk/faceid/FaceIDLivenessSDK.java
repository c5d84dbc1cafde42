/*
 * Runs a face liveness check through FaceIdManager and reports one integer outcome to a
 * caller-supplied callback. startLiveness stores the callback, shows a progress indicator and
 * calls init, which registers an init listener before starting initialization with the biz token.
 * On init success the indicator is dismissed, a detect listener is registered and detection
 * starts, while init failure reports -1 directly. Detection results pass through parseResult,
 * which maps SDK codes to 1, 0, -3 or -2. Every outcome ends in handleResult, which attaches a
 * readable error text from parseError, logs the result and notifies the callback held in the
 * shared field.
 */
package com.briverex.lender.thirdsdk.faceid;

import android.content.Context;

import com.megvii.faceid.zzplatform.sdk.listener.FaceIdDetectListener;
import com.megvii.faceid.zzplatform.sdk.listener.FaceIdInitListener;
import com.megvii.faceid.zzplatform.sdk.manager.FaceIdManager;
import com.briverex.lender.thirdsdk.entity.LivenessResultInfo;
import com.briverex.lender.utils.FJson;
import com.briverex.lender.utils.L;
import com.briverex.lender.utils.Progress;
import com.briverex.lender.utils.logCatHelper.LogCatHelper;

import java.util.HashMap;
import java.util.Map;

public class FaceIDLivenessSDK {

    private final String TAG = "FaceIDLivenessSDK=====>";
    /**
     * Set by each startLiveness call and read by handleResult from the SDK listeners; a later call
     * replaces it, so only the latest caller is notified, and when null the result is only logged.
     */
    private LivenessCallback callback;

    /**
     * Receives the application context from startLiveness; build info and version are read only
     * for logging.
     */
    private void init(final Context context, String bizToken) {
        String sdkBuildInfo = FaceIdManager.getInstance(context).getSdkBuildInfo();
        String sdkVersion = FaceIdManager.getInstance(context).getSdkVersion();
        L.v(TAG + "sdkBuildInfo: " + sdkBuildInfo + "  sdkVersion: " + sdkVersion);
        // Registered before init(bizToken) is called so the initialization outcome has a listener
        // to reach.
        FaceIdManager.getInstance(context).setFaceIdInitListener(new FaceIdInitListener() {
            @Override
            public void onSuccess() {
                // Dismisses the indicator shown by startLiveness; the failure branch does the
                // same, so it closes on either outcome.
                Progress.dismiss();
                // Both detect callbacks go to parseResult, which judges the result by its code
                // rather than by which callback fired.
                FaceIdManager.getInstance(context).setFaceIdDetectListener(new FaceIdDetectListener() {
                    @Override
                    public void onSuccess(int resultCode, String resultMessage) {
                        parseResult(resultCode, resultMessage);
                    }

                    @Override
                    public void onFailed(int resultCode, String resultMessage) {
                        parseResult(resultCode, resultMessage);
                    }
                });
                FaceIdManager.getInstance(context).startDetect();
            }

            @Override
            public void onFailed(int resultCode, String resultMessage) {
                Progress.dismiss();
                // Init failures bypass parseResult and always report -1, whatever the SDK code.
                LivenessResultInfo resultInfo = new LivenessResultInfo(resultCode + "", resultMessage);
                handleResult(-1, resultInfo);
            }
        });
        FaceIdManager.getInstance(context).init(bizToken);
    }


    /**
     * Turns a detection result into the callback's outcome code: 51000 gives 1, 52000 gives -3,
     * 56000 with message USER_CANCEL gives 0, and anything else gives -2.
     */
    private void parseResult(int resultCode, String resultMessage) {
        LivenessResultInfo resultInfo = new LivenessResultInfo(resultCode + "", resultMessage);
        switch (resultCode) {
            case 51000:// 活体检验成功
                handleResult(1, resultInfo);
                break;
            case 52000:// 非同一人
                handleResult(-3, resultInfo);
                break;
            // For 56000 with any other message, such as NO_CAMERA_PERMISSION, there is no break,
            // so control falls into the default case and yields -2.
            case 56000:// 用户取消
                if ("USER_CANCEL".equals(resultMessage)) {
                    handleResult(0, resultInfo);
                    break;
                }
            default:  //其他情况
                handleResult(-2, resultInfo);
                break;
        }
    }

    /**
     * Common exit for every outcome: fills in the error text, logs the serialized result, writes
     * it through LogCatHelper under a tag carrying the outcome, e.g. faceID_liveness(1), then
     * passes the raw SDK message, not the mapped text, to the callback.
     */
    private void handleResult(int code, LivenessResultInfo resultInfo) {
        resultInfo.setError(parseError(resultInfo.getCode(), resultInfo.getMessage()));
        L.v(TAG + "handleResult" + "\t" + "code: " + code + "\tresultInfo: " + FJson.toJSONString(resultInfo));
        LogCatHelper.getInstance().writeOtherToFile("faceID_liveness(" + code + ")", FJson.toJSONString(resultInfo));
        if (callback != null) {
            callback.onResult(code, resultInfo.getMessage(), resultInfo);
        }
    }


    /**
     * The progress indicator uses the caller's context, while the SDK is driven with the
     * application context; results arrive later through the callback.
     */
    public void startLiveness(Context context, String bizToken, LivenessCallback callback) {
        this.callback = callback;
        Progress.show(context);
        init(context.getApplicationContext(), bizToken);
    }


    /**
     * Builds the lookup key by joining code and message with an underscore, or just the code when
     * the message is null or empty. Example: ("56000", "USER_CANCEL") gives key 56000_USER_CANCEL
     * and returns its entry, while ("51000", "") gives key 51000, which has no entry, so the
     * fallback text is returned.
     */
    private String parseError(String resultCode, String resultMessage) {
        String code = resultCode + (resultMessage != null && resultMessage.length() > 0 ? ("_" + resultMessage) : "");
        String message = "检测失败";
        // The table is rebuilt on every call, and a lookup only succeeds on an exact key match,
        // case and suffix included.
        Map<String, String> errMap = new HashMap<>();
        errMap.put("51000_SUCCESS", "待比对照片与权威数据照片比对结果是同一个人");

        errMap.put("52000_PASS_LIVING_NOT_THE_SAME", "待比对照片与权威数据照片比对结果不是同一个人");

        errMap.put("53000_NO_ID_CARD_NUMBER", "权威数据无此身份证号");
        errMap.put("53000_ID_NUMBER_NAME_NOT_MATCH", "身份证号，姓名不匹配");
        errMap.put("53000_NO_FACE_FOUND", "权威数据照片中找不到人脸");
        errMap.put("53000_NO_ID_PHOTO", "无法获取权威数据照片");
        errMap.put("53000_PHOTO_FORMAT_ERROR", "权威数据照片格式错误");
        errMap.put("53000_DATA_SOURCE_ERROR", "其他权威数据照片错误");

        errMap.put("54100_FAIL_LIVING_FACE_ATTACK", "未经过活体判断，可能的原因：是假脸攻击");
        errMap.put("54100_REPLACED_FACE_ATTACK", "发生换脸攻击，在做活体过程中出现两张不相同的人脸");

        errMap.put("54200_BIZ_TOKEN_DENIED", "传入的 biz_token 不符合要求");
        errMap.put("54200_AUTHENTICATION_FAIL", "鉴权失败，鉴权过程中非biz_token的错误");
        errMap.put("54200_MOBILE_PHONE_NOT_SUPPORT", "手机在不支持列表里");
        errMap.put("54200_SDK_TOO_OLD", "SDK版本过旧，已经不被支持");
        errMap.put("54200_MOBILE_PHONE_NO_AUTHORITY", "没有权限（运动传感器、存储、相机）");
        errMap.put("54200_USER_CANCELLATION", "用户活体失败，可能原因：用户取消了");
        errMap.put("54200_USER_TIMEOUT", "用户活体失败，可能原因：验证过程超时");
        errMap.put("54200_VERIFICATION_FAILURE", "用户活体失败，可能原因：验证失败");
        errMap.put("54200_UNDETECTED_FACE", "用户活体失败，可能原因：未检测到人脸");
        errMap.put("54200_ACTION_ERROR", "用户活体失败，可能原因：用户动作错误；");

        errMap.put("55000_API_KEY_BE_DISCONTINUED", "api_key被停用");
        errMap.put("55000_IP_NOT_ALLOWED", "不允许访问的IP");
        errMap.put("55000_NON_ENTERPRISE_CERTIFICATION", "客户未进行企业认证");
        errMap.put("55000_BALANCE_NOT_ENOUGH", "余额不足");
        errMap.put("55000_MORE_RETRY_TIMES", "获取服务器配置时超过重试次数");
        errMap.put("55000_ACCOUNT_DISCONTINUED", "用户帐号已停用");
        errMap.put("55000_EXPIRED_SIGN", "签名过期");
        errMap.put("55000_INVALID_SIGN", "无效的签名");
        errMap.put("55000_REPLAY_ATTACK", "重放攻击，单次有效的签名被多次使用");

        errMap.put("56000_USER_CANCEL", "用户取消");
        errMap.put("56000_NO_CAMERA_PERMISSION", "没有打开相机的权限，请开启权限后重试");
        errMap.put("56000_ILLEGAL_PARAMETER", "传入参数不合法");
        errMap.put("56000_DEVICE_NOT_SUPPORT", "无法启动相机，请确认摄像头功能完好");
        errMap.put("56000_INVALID_BUNDLE_ID", "信息验证失败，请重启程序或设备后重试");
        errMap.put("56000_NETWORK_ERROR", "连不上互联网，请连接上互联网后重试");
        errMap.put("56000_FACE_INIT_FAIL", "无法启动人脸识别，请稍后重试");
        errMap.put("56000_LIVENESS_DETECT_FAILED", "活体检测不通过");
        errMap.put("56000_NO_SENSOR_PERMISSION", "无法读取运动数据的权限，请开启权限后重试");
        errMap.put("56000_NO_WRITE_EXTERNAL_STORAGE_PERMISSION", "没有读取写SD卡的权限");
        errMap.put("56000_INIT_FAILED", "初始化失败");

        errMap.put("59000_LIVING_NOT_START", "活体验证没有开始");
        errMap.put("59000_LIVING_IN_PROGRESS", "正在进行验证");
        errMap.put("59000_LIVING_OVERTIME", "操作超时，由于用户在长时间没有进行操作");

        errMap.put("50000_UNKOWN_ERROR", "未知错误");
        errMap.put("50400_IMAGE_ERROR_UNSUPPORTED_FORMAT:<param>", "参数<param>对应的图像无法解析，有可能不是图像文件、或有数据破损。<param>为 image_ref1、 image_ref2中的一个。请注意：<param>只会有一项，即第一个满足条件的名称。");
        errMap.put("50400_MISSING_ARGUMENTS:<key>", "缺少某个必选参数。");
        errMap.put("50400_BAD_ARGUMENTS:<key>", "某个参数解析出错（比如必须是数字，但是输入的是非数字字符串; 或者长度过长）");
        errMap.put("50400_NO_FACE_FOUND:<param>", "表示上传的 image_ref 的图像中，没有检测到人脸。");
        errMap.put("50400_INVALID_IMAGE_SIZE<param>", "客户上传的图像太大，具体是指像素尺寸的长或宽超过4096像素。<param>为 image_ref1、 image_ref2中的一个。请注意：<param>只会有一项，即第一个满足条件的名称。");
        errMap.put("50403_AUTHORIZATION_ERROR:<reason>", "api_key被停用、调用次数超限、没有调用此API的权限，或者没有以当前方式调用此API的权限。\n" +
                "<reason>取值:\n" +
                "API_KEY_BE_DISCONTINUED：api_key被停用\n" +
                "IP_NOT_ALLOWED：不允许访问的IP（预留设计）\n" +
                "MORE_RETRY_TIMES：超过重试次数\n" +
                "EXPIRED_SIGN：签名已过期\n" +
                "INVALID_SIGN：无效签名\n" +
                "其他可能的错误码，请预留处理方案");
        errMap.put("50429_CONCURRENCY_LIMIT_EXCEEDED", "并发数超过限制");
        errMap.put("50404_API_NOT_FOUND", "所调用的API不存在。");
        errMap.put("50413_Request Entity Too Large", "客户发送的请求大小超过了20MB限制或单张照片大小超过了2MB。该错误的返回格式为纯文本，不是json格式。");
        errMap.put("50500_INTERNAL_ERROR", "服务器内部错误，当此类错误发生时请再次请求，如果持续出现此类错误，请及时联系 FaceID 客服或商务");


        if (errMap.containsKey(code)) {
            message = errMap.get(code);
        }
        return message;
    }


    /**
     * Receives the outcome code (1 success, 0 user cancel, -1 init failure, -2 other detection
     * result, -3 different person), the raw SDK message and the result info with its error text
     * set.
     */
    public interface LivenessCallback {
        void onResult(int code, String message, LivenessResultInfo resultInfo);
    }
}
