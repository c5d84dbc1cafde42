/*
 * Wraps the ID card SDK as a single call that delivers one result. startOcr stores the caller's
 * callback, shows a progress indicator and runs initOcr on a new thread. A successful init
 * registers a detection listener and only then starts detection. Every outcome, including init
 * failure, ends in handleResult, which adds readable error text from parseError, logs the SDK code
 * and message, delivers the result once and clears the stored callback.
 */
package com.briverex.lender.thirdsdk.faceid;

import android.content.Context;
import android.text.TextUtils;

import com.megvii.faceidiol.sdk.manager.IDCardDetectListener;
import com.megvii.faceidiol.sdk.manager.IDCardManager;
import com.megvii.faceidiol.sdk.manager.IDCardResult;
import com.megvii.faceidiol.sdk.manager.UserDetectConfig;
import com.briverex.lender.thirdsdk.entity.OcrResultInfo;
import com.briverex.lender.utils.FileUtil;
import com.briverex.lender.utils.L;
import com.briverex.lender.utils.Progress;
import com.briverex.lender.utils.logCatHelper.LogCatHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 身份证OCR，对接旷视 FaceID 身份证识别SDK。
 */
public class FaceIDOcrSDK {

    /**
     * Prefix for every log line written by this class.
     */
    private final String TAG = "FaceIDOcrSDK=====>";

    /**
     * Callback for the current run only: startOcr sets it and handleResult clears it after the
     * first delivery.
     */
    private OcrCallback ocrCallback;

    /**
     * The code passed to onResult is this class's own outcome, not the SDK result code: 1 success,
     * 0 user cancel, -1 init failure, -2 detection failure, -3 almost-success. The SDK code and
     * message stay in ocrResultInfo.
     */
    public interface OcrCallback {
        void onResult(int code, String message, OcrResultInfo ocrResultInfo);
    }

    private void initOcr(final Context context, String sign, String signVersion) {
        //获得sdk的版本信息
        String buildInfo = IDCardManager.getInstance().getBuildInfo();
        String version = IDCardManager.getInstance().getVersion();
        L.v(TAG + "buildInfo: " + buildInfo + "  version: " + version);
        //身份证检测配置
        UserDetectConfig config = new UserDetectConfig();
        config.setScreenDirection(0);
        config.setCaptureImage(0);
        //初始化
        IDCardManager.getInstance().init(context, sign, signVersion, config, new IDCardManager.InitCallBack() {
            @Override
            public void initSuccess(String bizToken) {
                L.v(TAG + "initOcr Success\tbizToken: " + bizToken);
                Progress.dismiss();
                IDCardManager.getInstance().setIdCardDetectListener(new IDCardDetectListener() {
                    @Override
                    public void onIdCardDetectFinish(IDCardResult idCardResult) {
                        //SDK检测后的结果反馈
                        //返回的idCardResult包含了resultCode和resultMessage两个状态参数
                        //resultCode = 1001 success
                        int resultCode = idCardResult.getResultCode();
                        String resultMessage = idCardResult.getResultMessage();
                        // The SDK code is kept as a string because parseError later joins it with
                        // the message to build its lookup key.
                        OcrResultInfo ocrResultInfo = new OcrResultInfo(resultCode + "", resultMessage);
                        switch (resultCode) {
                            case 1001:// 1001_SUCCESS
                                ocrResultInfo.setName(idCardResult.getIdCardInfo().getName().getText());
                                ocrResultInfo.setSex(idCardResult.getIdCardInfo().getGender().getText());
                                ocrResultInfo.setFolk(idCardResult.getIdCardInfo().getNationality().getText());
                                // Joins the SDK's date parts with Chinese year, month and day
                                // markers. For example, 1990, 1 and 2 give "1990年1月2日".
                                String birthday = idCardResult.getIdCardInfo().getBirthYear().getText() + "年"
                                        + idCardResult.getIdCardInfo().getBirthMonth().getText() + "月"
                                        + idCardResult.getIdCardInfo().getBirthDay().getText() + "日";
                                ocrResultInfo.setBirthday(birthday);
                                ocrResultInfo.setAddress(idCardResult.getIdCardInfo().getAddress().getText());
                                ocrResultInfo.setNum(idCardResult.getIdCardInfo().getIdcardNumber().getText());
                                ocrResultInfo.setIssue(idCardResult.getIdCardInfo().getIssuedBy().getText());
                                String validDateStart = idCardResult.getIdCardInfo().getValidDateStart().getText();
                                String validDateEnd = idCardResult.getIdCardInfo().getValidDateEnd().getText();
                                // The validity period is the start and end texts joined by a
                                // hyphen.
                                ocrResultInfo.setPeriod(validDateStart + "-" + validDateEnd);
                                // 将识别出的证件图片保存到缓存目录
                                File imageFront = FileUtil.createFile(FileUtil.getCacheImagePath(), "IMG_ocr_faceid_front.jpg");
                                boolean frontSaved = FileUtil.writeFile(imageFront, idCardResult.getIdCardInfo().getImageFrontside(), false);
                                // An image path is set only when the write reports success.
                                // Callers must expect any of the three image paths to be unset.
                                if (frontSaved) ocrResultInfo.setImageFrontPath("file://" + imageFront.getAbsolutePath());
                                File imagePortrait = FileUtil.createFile(FileUtil.getCacheImagePath(), "IMG_ocr_faceid_portrait.jpg");
                                boolean portraitSaved = FileUtil.writeFile(imagePortrait, idCardResult.getIdCardInfo().getImagePortrait(), false);
                                if (portraitSaved)
                                    ocrResultInfo.setImagePortraitPath("file://" + imagePortrait.getAbsolutePath());
                                File imageBack = FileUtil.createFile(FileUtil.getCacheImagePath(), "IMG_ocr_faceid_back.jpg");
                                boolean backSaved = FileUtil.writeFile(imageBack, idCardResult.getIdCardInfo().getImageBackside(), false);
                                if (backSaved)
                                    ocrResultInfo.setImageBackPath("file://" + imageBack.getAbsolutePath());
                                handleResult(1, ocrResultInfo);
                                break;
                            case 1002:// 1002_SUCCESS_ALMOST : 几乎正确
                                // An almost-correct result is reported as -3 with no card fields
                                // filled in; only the code and message are kept.
                                handleResult(-3, ocrResultInfo);
                                break;
                            case 6000:// 6000_USER_CANCEL
                                //用户中途点击了取消按钮
                                if ("USER_CANCEL".equals(idCardResult.getResultMessage())) {
                                    handleResult(0, ocrResultInfo);
                                    break;
                                }
                                handleResult(-2, ocrResultInfo);
                                break;
                            default:
                                handleResult(-2, ocrResultInfo);
                                break;
                        }
                    }
                });
                //初始化完成后开始检测
                IDCardManager.getInstance().startDetect(context, bizToken, "");
            }

            @Override
            public void initFailed(int resultCode, String resultMessage) {
                Progress.dismiss();
                // Init failures carry the SDK's code and message into the same result type, so
                // they get error text and logging like detection results.
                OcrResultInfo ocrResultInfo = new OcrResultInfo(resultCode + "", resultMessage);
                handleResult(-1, ocrResultInfo);
            }
        });
    }


    private void handleResult(int code, OcrResultInfo ocrResultInfo) {
        // Fills the error text before logging and delivery, so the callback always receives a
        // non-null error string.
        ocrResultInfo.setError(parseError(ocrResultInfo.getCode(), ocrResultInfo.getMessage()));
        // Only the SDK's code and message are logged: the card fields and images stay out of the logs.
        String result = ocrResultInfo.getCode() + "_" + ocrResultInfo.getMessage();
        L.v(TAG + "handleResult\tcode: " + code + "\tresult: " + result);
        LogCatHelper.getInstance().writeOtherToFile("faceID_ocr(" + code + ")", result);
        if (ocrCallback != null) {
            ocrCallback.onResult(code, ocrResultInfo.getMessage(), ocrResultInfo);
        }
        // Clearing here makes a second delivery within the same run a no-op. A new run needs a
        // fresh startOcr call.
        ocrCallback = null;
    }


    /**
     * 启动身份证识别
     *
     * @param context       上下文，初始化时使用其 ApplicationContext
     * @param sign          SDK 初始化所需的签名
     * @param signVersion   签名版本
     * @param ocrCallback   返回结果的回调
     */
    public void startOcr(final Context context, final String sign, final String signVersion, OcrCallback ocrCallback) {
        // The callback must be stored before the thread starts, because the init callbacks can
        // reach handleResult as soon as init finishes.
        this.ocrCallback = ocrCallback;
        Progress.show(context);
        // SDK init runs on a separate thread, so startOcr returns right after showing the progress
        // indicator.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initOcr(context.getApplicationContext(), sign, signVersion);
            }
        }).start();
    }

    private String parseError(String resultCode, String resultMessage) {
        // Builds the lookup key as code, underscore, message. For example, "2001" with
        // "NO_IDCARD_BACKSIDE" gives "2001_NO_IDCARD_BACKSIDE". An empty or null message leaves
        // the bare code, which is how "6100" can match.
        resultCode += !TextUtils.isEmpty(resultMessage) ? "_" + resultMessage : "";
        String message = "检测失败";
        // The table is rebuilt on each call. Keys must match the code-plus-message format above
        // exactly, or the lookup falls back.
        Map<String, String> errMap = new HashMap<>();
        errMap.put("1001_SUCCESS", "识别出身份证人像面和国徽面均没有问题");
        errMap.put("1001_SUCCESS_BACKSIDE_SINGLE", "只需识别国徽面时识别成功");
        errMap.put("1001_SUCCESS_FRONTSIDE_SINGLE", "只需识别人像面时识别成功");
        errMap.put("1002_SUCCESS_ALMOST_FRONTSIDE", "识别出身份证国徽面没有问题，身份证人像面内容上存在没有识别出来、或者出来的内容存在逻辑问题、识别出来的内容存在质量问题");
        errMap.put("1002_SUCCESS_ALMOST_BACKSIDE", "识别出身份证人像面没有问题，身份证国徽面内容上存在没有识别出来、或者出来的内容存在逻辑问题、识别出来的内容存在质量问题");
        errMap.put("1002_SUCCESS_ALMOST_BOTHSIDE", "识别出身份证人像面和国徽面内容上均存在没有识别出来、或者出来的内容存在逻辑问题、识别出来的内容存在质量问题");
        errMap.put("1002_SUCCESS_ALMOST_BACKSIDE_SINGLE", "只需识别国徽面时内容上存在没有识别出来、或者出来的内容存在逻辑问题、识别出来的内容存在质量问题");
        errMap.put("1002_SUCCESS_ALMOST_FRONTSIDE_SINGLE", "只需识别人像面时内容上存在没有识别出来、或者出来的内容存在逻辑问题、识别出来的内容存在质量问题");
        errMap.put("2001_NO_IDCARD_FRONTSIDE", "没有检测到身份证人像面照片");
        errMap.put("2001_NO_IDCARD_BACKSIDE", "没有检测到身份证国徽面照片");
        errMap.put("2001_NO_IDCARD_BOTHSIDE", "没有检测到身份证人像面和国徽面照片");
        errMap.put("2001_NO_IDCARD_BACKSIDE_SINGLE", "只需识别国徽面时没有检测到国徽面照片");
        errMap.put("2001_NO_IDCARD_FRONTSIDE_SINGLE", "只需识别人像面时没有检测到人像面照片");
        errMap.put("4200_BIZ_TOKEN_DENIED", "传入的 biz_token 不符合要求");
        errMap.put("4200_AUTHENTICATION_FAIL", "鉴权失败");
        errMap.put("4200_MOBILE_PHONE_NOT_SUPPORT", "手机在不支持列表里");
        errMap.put("4200_SDK_TOO_OLD", "SDK版本过旧，已经不被支持");
        errMap.put("5000_API_KEY_BE_DISCONTINUED", "api_key被停用");
        errMap.put("5000_IP_NOT_ALLOWED", "不允许访问的IP");
        errMap.put("5000_NON_ENTERPRISE_CERTIFICATION", "客户未进行企业认证");
        errMap.put("5000_BALANCE_NOT_ENOUGH", "余额不足");
        errMap.put("5000_MORE_RETRY_TIMES", "超过重试次数");
        errMap.put("5000_ACCOUNT_DISCONTINUED", "用户帐号已停用");
        errMap.put("5000_EXPIRED_SIGN", "签名过期");
        errMap.put("5000_INVALID_SIGN", "无效的签名");
        errMap.put("5000_REPLAY_ATTACK", "重放攻击，单次有效的签名被多次使用");
        errMap.put("6000_NO_NETWORK_PERMISSION", "没有网络权限");
        errMap.put("6000_NO_CAMERA_PERMISSION", "没有相机权限");
        errMap.put("6000_ILLEGAL_PARAMETER", "传入参数不合法");
        errMap.put("6000_INVALID_BUNDLE_ID", "信息验证失败，请重启程序或设备后重试");
        errMap.put("6000_USER_CANCEL", "用户取消操作");
        errMap.put("6100", "客户端上的通用错误信息，具体原因请关注返回的message信息");
        // Any key not in the table, including an unknown message under a known code, yields the
        // generic detection-failed text set above.
        if (errMap.containsKey(resultCode)) {
            message = errMap.get(resultCode);
        }
        return message;
    }

}
