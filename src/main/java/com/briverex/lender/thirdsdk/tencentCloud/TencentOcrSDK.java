/*
 * Scans an ID card through WbCloudOcrSDK and reports an integer outcome plus an OcrResultInfo to a
 * callback. startOcr stores the callback, then initOcr builds a Bundle and logs in through init.
 * On login success it launches the SDK's scan activity in normal mode. On result "0" the card
 * fields are read from the SDK singleton and both card images are copied into the cache image
 * directory. Every path ends in handleResult, with 1 for success, 0 for two specific result codes,
 * -2 for other scan failures and -1 for login failure.
 */
package com.briverex.lender.thirdsdk.tencentCloud;

import android.content.Context;
import android.os.Bundle;

import com.webank.mbank.ocr.WbCloudOcrSDK;
import com.webank.mbank.ocr.net.EXIDCardResult;
import com.briverex.lender.thirdsdk.entity.OcrResultInfo;
import com.briverex.lender.utils.FileUtil;
import com.briverex.lender.utils.L;
import com.briverex.lender.utils.logCatHelper.LogCatHelper;

import java.io.File;

/**
 * 腾讯云OCR识别（sign 等参数由外部传入 => 这里为WbCloudOcrSDK.InputData对象）
 */
public class TencentOcrSDK {

    /**
     * Overwritten by each startOcr call; a result still pending from an earlier scan is delivered
     * to whichever callback was set last.
     */
    private OcrCallback ocrCallback;

    /**
     * inputInfo must be non-null, because its order number is logged first.
     */
    private void initOcr(Context context, TencentInputInfo inputInfo) {
        L.v("TencentOcrSDK=====>initOcr\torderNo: " + inputInfo.getOrderNo());
        Bundle bundle = new Bundle();

        //这里需要外部传入相应的值
        WbCloudOcrSDK.InputData inputData = new WbCloudOcrSDK.InputData(
                inputInfo.getOrderNo(), inputInfo.getAppId(), inputInfo.getApiAppVersion(),
                inputInfo.getNonce(), inputInfo.getUserId(), inputInfo.getSign(),
                inputInfo.getClientIp(), inputInfo.getGps());
        bundle.putSerializable("inputData", inputData);

        //0.1 超时时间 毫秒
        bundle.putLong("scan_time", 20000L);

        //0.2 ocr 标识
        bundle.putString("ocr_flag", "2");

        //0.3 标题栏颜色
        bundle.putString("title_bar_color", "#FFFFFF");

        //0.4 标题栏内容
        bundle.putString("title_bar_content", "身份证识别");

        //0.5 水印文案
        bundle.putString("water_mask_text", "仅供本次业务使用");

        //1.初始sdk
        WbCloudOcrSDK.WBOCRTYPEMODE type = WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeNormal;
        WbCloudOcrSDK.getInstance().init(context, bundle, new WbCloudOcrSDK.OcrLoginListener() {
            @Override
            public void onLoginSuccess() {
                //2.登录成功后调用sdk内置摄像头识别
                WbCloudOcrSDK.getInstance().startActivityForOcr(context, new WbCloudOcrSDK.IDCardScanResultListener() {

                    @Override
                    public void onFinish(String result, String errMsg) {
                        // Built from the raw SDK result and error message in every branch, so its
                        // code is always the SDK's result string and not the integer outcome.
                        OcrResultInfo ocrResultInfo = new OcrResultInfo(result, errMsg);
                        if ("0".equals(result)) {// 识别成功
                            // The fields are read from the SDK singleton only after result "0".
                            // Note the renames: nation is stored as folk, office as issue and
                            // validDate as period.
                            EXIDCardResult resultReturn = WbCloudOcrSDK.getInstance().getResultReturn();
                            ocrResultInfo.setName(resultReturn.name);//身份证姓名
                            ocrResultInfo.setSex(resultReturn.sex);//性别
                            ocrResultInfo.setFolk(resultReturn.nation);//民族
                            ocrResultInfo.setAddress(resultReturn.address);//住址
                            ocrResultInfo.setNum(resultReturn.cardNum);//身份证号码
                            ocrResultInfo.setIssue(resultReturn.office);//签发机关
                            ocrResultInfo.setPeriod(resultReturn.validDate);//有效期
                            //将正反面图片拷贝到缓存目录
                            String frontFullImageSrc = resultReturn.frontFullImageSrc;
                            String backFullImageSrc = resultReturn.backFullImageSrc;
                            // The file names are fixed, so each successful scan overwrites the
                            // previous front and back copies in the cache image path.
                            File frontFile = FileUtil.createFile(FileUtil.getCacheImagePath(), "IMG_ocr_tencent_front.jpg");
                            File backFile = FileUtil.createFile(FileUtil.getCacheImagePath(), "IMG_ocr_tencent_back.jpg");
                            FileUtil.copyFile(frontFullImageSrc, frontFile.getAbsolutePath());
                            FileUtil.copyFile(backFullImageSrc, backFile.getAbsolutePath());
                            ocrResultInfo.setImageFrontPath("file://" + frontFile.getAbsolutePath());
                            ocrResultInfo.setImageBackPath("file://" + backFile.getAbsolutePath());
                            handleResult(1, ocrResultInfo);
                        } else {
                            // Results "200100" and "200101" report 0, and any other result that is
                            // not "0" reports -2.
                            if ("200100".equals(result) || "200101".equals(result)) {
                                handleResult(0, ocrResultInfo);
                            } else {
                                handleResult(-2, ocrResultInfo);
                            }
                        }
                    }
                }, type);
            }

            @Override
            public void onLoginFailed(String errorCode, String errorMsg) {
                //登录失败
                OcrResultInfo ocrResultInfo = new OcrResultInfo(errorCode, errorMsg);
                // The SDK's error code and message pass through unchanged, with outcome -1.
                handleResult(-1, ocrResultInfo);
            }
        });
    }

    private void handleResult(int code, OcrResultInfo ocrResultInfo) {
        // The message is "code_message", built from the result code and error message passed into
        // OcrResultInfo. Only it is logged: the card fields and images stay out of the logs.
        String message = ocrResultInfo.getCode() + "_" + ocrResultInfo.getMessage();
        L.v("TencentOcrSDK=====>handleResult\tcode: " + code + "\tresult: " + message);
        LogCatHelper.getInstance().writeOtherToFile("tencent_ocr(" + code + ")", message);
        if (ocrCallback != null) ocrCallback.onResult(code, message, ocrResultInfo);
    }

    public void startOcr(Context context, TencentInputInfo inputInfo, OcrCallback ocrCallback) {
        // The callback is stored before initOcr so that listeners fired during init already see
        // it.
        this.ocrCallback = ocrCallback;
        initOcr(context, inputInfo);
    }

    /**
     * code is the outcome (1, 0, -2 or -1); message is the result code and error message joined by
     * "_".
     */
    public interface OcrCallback {
        void onResult(int code, String message, OcrResultInfo ocrResultInfo);
    }

}
