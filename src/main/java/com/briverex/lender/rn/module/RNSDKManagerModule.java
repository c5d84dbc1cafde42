/*
 * Bridges React Native JavaScript to native services: push-id lookup, local notifications,
 * location, WeChat payment, ID-card OCR and liveness checks, with results sent back through
 * Callbacks and Promises. The @ReactMethod instance methods need the current Activity, and the
 * pay, OCR and liveness flows move onto the UI thread before calling the SDK wrappers. The static
 * send* methods go the other way, pushing native events to JavaScript through the device event
 * emitter via sendEvent. OCR and liveness share one sequence: a camera check, a permission
 * request, then a switch on type that picks the FaceID path (1) or the Tencent path (2), with
 * input maps converted by parseOcrInputInfo and OCR output by parseOcrResultInfo.
 */
package com.briverex.lender.rn.module;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.briverex.lender.thirdsdk.ThirdSDKManager;
import com.briverex.lender.thirdsdk.entity.LivenessResultInfo;
import com.briverex.lender.thirdsdk.entity.NotifyMessage;
import com.briverex.lender.thirdsdk.entity.OcrResultInfo;
import com.briverex.lender.thirdsdk.faceid.FaceIDLivenessSDK;
import com.briverex.lender.thirdsdk.faceid.FaceIDOcrSDK;
import com.briverex.lender.thirdsdk.location.ALocationSDK;
import com.briverex.lender.thirdsdk.location.ILocationListener;
import com.briverex.lender.thirdsdk.location.LocationInfo;
import com.briverex.lender.thirdsdk.tencentCloud.TencentFaceLightSDK;
import com.briverex.lender.thirdsdk.tencentCloud.TencentInputInfo;
import com.briverex.lender.thirdsdk.tencentCloud.TencentOcrSDK;
import com.briverex.lender.thirdsdk.wechat.WeChatSDK;
import com.briverex.lender.thirdsdk.wechat.WxPayInfo;
import com.briverex.lender.utils.FJson;
import com.briverex.lender.utils.L;
import com.briverex.lender.utils.NotificationUtil;
import com.briverex.lender.utils.PermissionUtils;
import com.briverex.lender.utils.SystemUtils;
import com.briverex.lender.utils.ToastUtil;
import com.briverex.lender.utils.logCatHelper.LogCatHelper;

/**
 * 描述：
 * 内部调用类 SDK管理
 */
public class RNSDKManagerModule extends ReactContextBaseJavaModule {

    public RNSDKManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript reaches this module as NativeModules.sdkManager, so renaming this string
        // breaks every JS caller.
        return "sdkManager";
    }

    @ReactMethod
    public void fetchToken(Callback callback) {
        if (callback != null) {
            String getuiDeviceId = ThirdSDKManager.getInstance().getGetuiClientId();
            String xiaomiId = ThirdSDKManager.getInstance().getXiaomiDeviceId();

            WritableMap writableMap = Arguments.createMap();
            writableMap.putString("getuiId", getuiDeviceId == null ? "" : getuiDeviceId);
            writableMap.putString("xiaomiId", xiaomiId == null ? "" : xiaomiId);

            callback.invoke(writableMap);
        }
    }

    @ReactMethod
    public void pushNotify(String message) {
        try {
            if (!TextUtils.isEmpty(message)) {
                NotifyMessage notifyMessage = FJson.parseObject(message, NotifyMessage.class);
                NotificationUtil.pushNotify(getCurrentActivity(), notifyMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 定位，需检查权限
     */
    @ReactMethod
    public void location(final Promise promise) {
        location(true, promise);
    }

    /**
     * 后台定位，不检查权限
     */
    @ReactMethod
    public void backgroundLocation(final Promise promise) {
        location(false, promise);
    }

    public void location(boolean isNeedCheckPermission, final Promise promise) {
        // Returns without starting location when there is no Activity or no promise.
        if (getCurrentActivity() == null) {
            return;
        }

        if (promise == null) {
            return;
        }

        ALocationSDK.getInstance().startLocation(getCurrentActivity(),
                isNeedCheckPermission,
                new ILocationListener() {
                    @Override
                    public void onSuccess(LocationInfo locationInfo) {
                        WritableMap locationMap = Arguments.createMap();
                        // The "code" field carries the SDK's errorCode even on the success path,
                        // so JS can inspect it alongside the coordinates.
                        locationMap.putInt("code", locationInfo.errorCode);
                        locationMap.putDouble("longitude", locationInfo.longitude);
                        locationMap.putDouble("latitude", locationInfo.latitude);
                        locationMap.putString("province", locationInfo.province);
                        locationMap.putString("city", locationInfo.city);
                        locationMap.putString("district", locationInfo.district);
                        locationMap.putString("street", locationInfo.street);
                        locationMap.putString("address", locationInfo.address);

                        promise.resolve(locationMap);
                    }

                    @Override
                    public void onFailure(int errCode, String errInfo, String errDetail) {
                        L.v("ALocationSDK======>onFailure: " + errDetail);
                        // The reject code is the numeric error as a string, e.g. errCode 12
                        // becomes "12". errDetail becomes the message, and errInfo is wrapped as
                        // the exception cause.
                        promise.reject(String.valueOf(errCode), errDetail, new Exception(errInfo));
                    }
                });
    }

    /**
     * 发送更新个推设备ID事件
     */
    public static void sendGeTuiDeviceIdUpdate(Context context, String getuiDeviceid) {
        if (getuiDeviceid == null || "".equals(getuiDeviceid)) {
            return;
        }

        WritableMap params = Arguments.createMap();
        params.putString("getuiId", getuiDeviceid);

        sendEvent(context, "pushIdChangedEmitter", params);
    }

    /**
     * 发送更新小米设备ID事件
     */
    public static void sendXiaoMiDeviceIdUpdate(Context context, String xiaomiDeviceid) {
        if (xiaomiDeviceid == null || "".equals(xiaomiDeviceid)) {
            return;
        }

        WritableMap params = Arguments.createMap();
        params.putString("xiaomiId", xiaomiDeviceid);

        sendEvent(context, "pushIdChangedEmitter", params);
    }

    /**
     * 发送推送事件
     *
     * @param isForeground 是否为前台
     * @param message      推送消息
     */
    public static void sendPushMessage(Context context, boolean isForeground, String message) {
        if (message == null || "".equals(message)) {
            return;
        }

        WritableMap params = Arguments.createMap();
        params.putBoolean("isForeground", isForeground);
        params.putString("message", message);

        sendEvent(context, "pushReceivedEmitter", params);
    }

    /**
     * 发送点击推送通知
     */
    public static void sendClickPushNotify(Context context, NotifyMessage notifyMessage) {
        if (context == null || notifyMessage == null) {
            return;
        }

        WritableMap params = Arguments.createMap();
        params.putString("message", FJson.toJSONString(notifyMessage));

        sendEvent(context, "clickPushNotifyEmitter", params);
    }

    /**
     * Shared emitter behind every static send* method. The application context must be a
     * ReactApplication, or the cast throws ClassCastException. If no React instance or context
     * exists yet, the event is dropped rather than queued.
     */
    private static void sendEvent(Context context, String eventEmitter, WritableMap params) {
        if (context == null) {
            return;
        }

        ReactNativeHost reactNativeHost = ((ReactApplication) context.
                getApplicationContext()).getReactNativeHost();
        if (reactNativeHost.hasInstance()) {
            ReactContext reactContext = reactNativeHost.getReactInstanceManager()
                    .getCurrentReactContext();

            if (reactContext != null) {
                L.v("RNSDKManager=========> " + eventEmitter + "   " + params);
                // Uses RCTDeviceEventEmitter, so JS receives the event through
                // DeviceEventEmitter.addListener with the same event name.
                reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit(eventEmitter, params);
            }
        }
    }


    /**
     * 微信支付
     */
    @ReactMethod
    public void wxPay(final ReadableMap readableMap, final Callback callback) {
        if (getCurrentActivity() == null) {
            return;
        }

        if (readableMap == null) {
            return;
        }

        if (callback == null) {
            return;
        }

        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The install check and the payment both run on the UI thread. A missing or
                // outdated WeChat app is logged to file and reported as code 101 with the message
                // "WeChat version too low or not installed".
                if (!WeChatSDK.getInstance(getCurrentActivity()).isWXAppInstalled()) {
                    LogCatHelper.getInstance().writeOtherToFile("wxPay", "code:101    msg:当前微信版本过低或者未安装");
                    callback.invoke(101,
                            "当前微信版本过低或者未安装");
                    return;
                }

                WxPayInfo payInfo = new WxPayInfo();
                // Fields are copied only from a ReadableNativeMap. Any other map type, or a
                // missing key, leaves the matching WxPayInfo field unset. The JS key "package"
                // maps to setPackageValue.
                if (readableMap instanceof ReadableNativeMap) {
                    ReadableNativeMap map = (ReadableNativeMap) readableMap;
                    if (map.hasKey("appId")) {
                        payInfo.setAppId(map.getString("appId"));
                    }
                    if (map.hasKey("partnerId")) {
                        payInfo.setPartnerId(map.getString("partnerId"));
                    }
                    if (map.hasKey("prepayId")) {
                        payInfo.setPrepayId(map.getString("prepayId"));
                    }
                    if (map.hasKey("package")) {
                        payInfo.setPackageValue(map.getString("package"));
                    }
                    if (map.hasKey("nonceStr")) {
                        payInfo.setNonceStr(map.getString("nonceStr"));
                    }
                    if (map.hasKey("timeStamp")) {
                        payInfo.setTimeStamp(map.getString("timeStamp"));
                    }
                    if (map.hasKey("sign")) {
                        payInfo.setSign(map.getString("sign"));
                    }
                }

                // The SDK's result code and message are logged and then passed unchanged to the JS
                // callback.
                WeChatSDK.getInstance(getCurrentActivity())
                        .doPay(payInfo, new WeChatSDK.IPayListener() {
                            @Override
                            public void onResult(int code, String msg) {
                                L.v("wxPay======>code:" + code + "\tmsg:" + msg);
                                LogCatHelper.getInstance().writeOtherToFile("wxPay", "code:" + code + "    msg:" + msg);
                                callback.invoke(code, msg);
                            }
                        });
            }
        });
    }

    /**
     * 调起用户认证
     *
     * @param type        1、人脸ID 2、腾讯AI
     * @param sign        认证sign 如果为腾讯请传 null
     * @param signVersion 认证 用户签名版本 如果为腾讯请传 null
     * @param readableMap 认证配置信息 腾讯云时需要
     */
    @ReactMethod
    public void showOCR(final int type,
                        final String sign,
                        final String signVersion,
                        final ReadableMap readableMap,
                        final Promise promise) {
        // Type 1 runs FaceID OCR using sign and signVersion. Type 2 runs Tencent OCR configured
        // from readableMap. Any other type passes the camera and permission steps but starts no
        // SDK.
        if (getCurrentActivity() == null) {
            return;
        }

        if (promise == null) {
            return;
        }

        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An unusable camera shows a centered toast and rejects with "-4" before any
                // permission dialog appears.
                if (!SystemUtils.isCameraAvailable(getCurrentActivity())) {
                    ToastUtil.showCenter(getCurrentActivity(), "当前摄像头不可用");

                    promise.reject("-4", "当前摄像头不可用");
                    return;
                }

                // Storage and phone-state permissions are requested together with the camera.
                // PermissionUtils then reports either granted or denied for the whole set.
                String[] PERMISSIONS = {
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE,
                };

                PermissionUtils.requestMultiPermissionsAll(getCurrentActivity(),
                        PERMISSIONS, new PermissionUtils.PermissionGrant() {
                            @Override
                            public void onPermissionGranted() {
                                switch (type) {
                                    case 1: {
                                        FaceIDOcrSDK faceIDOcrSDK = new FaceIDOcrSDK();
                                        faceIDOcrSDK.startOcr(getCurrentActivity(),
                                                sign,
                                                signVersion,
                                                new FaceIDOcrSDK.OcrCallback() {
                                                    @Override
                                                    public void onResult(int code,
                                                                         String message,
                                                                         OcrResultInfo ocrResultInfo) {
                                                        // Code 1 means success and resolves with the
                                                        // flattened OCR map. Any other code rejects with
                                                        // that code as a string, e.g. 3 becomes "3", plus
                                                        // the SDK message.
                                                        if (code == 1) {
                                                            WritableMap ocrResultMap = parseOcrResultInfo(ocrResultInfo);

                                                            promise.resolve(ocrResultMap);
                                                        } else {
                                                            promise.reject("" + code, message);
                                                        }
                                                    }
                                                });
                                        break;
                                    }
                                    case 2: {
                                        // Both the Tencent OCR and liveness paths build their
                                        // input from the same JS map through parseOcrInputInfo.
                                        TencentInputInfo inputInfo = parseOcrInputInfo(readableMap);

                                        TencentOcrSDK tencentOcrSDK = new TencentOcrSDK();
                                        tencentOcrSDK.startOcr(getCurrentActivity(),
                                                inputInfo,
                                                new TencentOcrSDK.OcrCallback() {
                                                    @Override
                                                    public void onResult(int code,
                                                                         String message,
                                                                         OcrResultInfo ocrResultInfo) {
                                                        if (code == 1) {
                                                            WritableMap ocrResultMap = parseOcrResultInfo(ocrResultInfo);

                                                            promise.resolve(ocrResultMap);
                                                        } else {
                                                            promise.reject("" + code, message);
                                                        }
                                                    }
                                                });
                                        break;
                                    }
                                    default: {
                                        break;
                                    }
                                }
                            }

                            @Override
                            public void onPermissionDenied(String[] permissions, int[] grantResults) {
                                // Denial opens a system-settings prompt and rejects with "-4", the
                                // same code as an unavailable camera, so JS cannot tell these two
                                // cases apart by code.
                                PermissionUtils.openSystemSetting(
                                        getCurrentActivity(),
                                        "打开摄像头失败。\n\n请前往\"设置\"-\"权限管理\"-打开所需权限。");

                                promise.reject("-4", "打开摄像头失败");
                            }
                        });
            }
        });
    }


    /**
     * 调起活体检测
     *
     * @param type        1、人脸ID 2、腾讯AI
     * @param token       人脸ID 活体检测 token，成功时返回
     * @param readableMap 认证配置信息 腾讯云时需要
     */
    @ReactMethod
    public void showLiveness(final int type,
                             final String token,
                             final ReadableMap readableMap,
                             final Promise promise) {
        if (getCurrentActivity() == null) {
            return;
        }

        if (promise == null) {
            return;
        }

        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!SystemUtils.isCameraAvailable(getCurrentActivity())) {
                    ToastUtil.showCenter(getCurrentActivity(), "当前摄像头不可用");

                    promise.reject("-4", "当前摄像头不可用");
                    return;
                }

                // Liveness also needs RECORD_AUDIO, which the OCR permission set lacks.
                String[] PERMISSIONS = {
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE,
                };

                PermissionUtils.requestMultiPermissionsAll(getCurrentActivity(),
                        PERMISSIONS, new PermissionUtils.PermissionGrant() {
                            @Override
                            public void onPermissionGranted() {
                                switch (type) {
                                    case 1: {
                                        FaceIDLivenessSDK faceIDLivenessSDK = new FaceIDLivenessSDK();
                                        faceIDLivenessSDK.startLiveness(getCurrentActivity(),
                                                token,
                                                new FaceIDLivenessSDK.LivenessCallback() {
                                                    @Override
                                                    public void onResult(int code,
                                                                         String message,
                                                                         LivenessResultInfo resultInfo) {
                                                        if (code == 1) {
                                                            // On success it resolves with the token the caller
                                                            // passed in, not with data from resultInfo.
                                                            promise.resolve(token);

                                                        } else {
                                                            promise.reject("" + code, message);
                                                        }
                                                    }
                                                });
                                        break;
                                    }
                                    case 2: {
                                        TencentInputInfo inputInfo = parseOcrInputInfo(readableMap);

                                        TencentFaceLightSDK tencentFaceLightSDK = new TencentFaceLightSDK();
                                        tencentFaceLightSDK.startLiveness(getCurrentActivity(),
                                                inputInfo,
                                                new TencentFaceLightSDK.LivenessCallback() {
                                                    @Override
                                                    public void onResult(int code,
                                                                         String message,
                                                                         LivenessResultInfo resultInfo) {
                                                        if (code == 1) {
                                                            // Resolves with the orderNo taken from the JS map,
                                                            // so the caller gets back the order number it sent,
                                                            // or null if "orderNo" was absent.
                                                            promise.resolve(inputInfo.getOrderNo());

                                                        } else {
                                                            promise.reject("" + code, message);
                                                        }
                                                    }
                                                });
                                        break;
                                    }
                                    default: {
                                        break;
                                    }
                                }
                            }

                            @Override
                            public void onPermissionDenied(String[] permissions, int[] grantResults) {
                                PermissionUtils.openSystemSetting(
                                        getCurrentActivity(),
                                        "打开摄像头失败。\n\n请前往\"设置\"-\"权限管理\"-打开所需权限。");

                                promise.reject("-4", "打开摄像头失败");
                            }
                        });
            }
        });
    }

    /**
     * 解析 TencentInputInfo
     */
    private TencentInputInfo parseOcrInputInfo(ReadableMap readableMap) {
        // Maps JS keys onto TencentInputInfo fields: "nonceSDK" goes to nonce, "version" to
        // apiAppVersion, "signSDK" to sign and "licence" to keyLicence, while the other keys keep
        // their names. A null map or a non-native map returns an empty object before the fixed
        // fields below are set.
        TencentInputInfo inputInfo = new TencentInputInfo();
        if (readableMap == null) {
            return inputInfo;
        }

        if (!(readableMap instanceof ReadableNativeMap)) {
            return inputInfo;
        }

        ReadableNativeMap map = (ReadableNativeMap) readableMap;
        if (map.hasKey("orderNo")) {
            inputInfo.setOrderNo(map.getString("orderNo"));
        }
        if (map.hasKey("appId")) {
            inputInfo.setAppId(map.getString("appId"));
        }
        if (map.hasKey("userId")) {
            inputInfo.setUserId(map.getString("userId"));
        }
        if (map.hasKey("nonceSDK")) {
            inputInfo.setNonce(map.getString("nonceSDK"));
        }
        if (map.hasKey("version")) {
            inputInfo.setApiAppVersion(map.getString("version"));
        }
        if (map.hasKey("signSDK")) {
            inputInfo.setSign(map.getString("signSDK"));
        }
        if (map.hasKey("licence")) {
            inputInfo.setKeyLicence(map.getString("licence"));
        }
        if (map.hasKey("faceId")) {
            inputInfo.setFaceId(map.getString("faceId"));
        }

        // Fixed gps and clientIp strings are assigned on every parsed map, whatever values the JS
        // map holds.
        inputInfo.setGps("lgt=121.5266;lat=31.2265");
        inputInfo.setClientIp("IP=203.0.113.0");

        return inputInfo;
    }

    /**
     * 解析 OcrResultInfo
     */
    private WritableMap parseOcrResultInfo(OcrResultInfo ocrResultInfo) {
        // ocrResultInfo must be non-null, since each getter is called directly. Every field is
        // copied as a string under the same name, including the three local image paths.
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("code", ocrResultInfo.getCode());
        writableMap.putString("message", ocrResultInfo.getMessage());
        writableMap.putString("error", ocrResultInfo.getError());
        writableMap.putString("name", ocrResultInfo.getName());
        writableMap.putString("sex", ocrResultInfo.getSex());
        writableMap.putString("folk", ocrResultInfo.getFolk());
        writableMap.putString("birthday", ocrResultInfo.getBirthday());
        writableMap.putString("address", ocrResultInfo.getAddress());
        writableMap.putString("num", ocrResultInfo.getNum());
        writableMap.putString("issue", ocrResultInfo.getIssue());
        writableMap.putString("period", ocrResultInfo.getPeriod());

        writableMap.putString("imageFrontPath", ocrResultInfo.getImageFrontPath());
        writableMap.putString("imageBackPath", ocrResultInfo.getImageBackPath());
        writableMap.putString("imagePortraitPath", ocrResultInfo.getImagePortraitPath());

        return writableMap;
    }

    /**
     * 解析 LivenessResultInfo
     */
    private WritableMap parseLivenessResultInfo(LivenessResultInfo livenessResultInfo) {
        // Copies code, message and token. "imagePaths" is added only when the list is non-null and
        // non-empty, so JS sees the key missing rather than an empty array.
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("code", livenessResultInfo.getCode());
        writableMap.putString("message", livenessResultInfo.getMessage());
        writableMap.putString("token", livenessResultInfo.getToken());

        if (livenessResultInfo.getImagePaths() != null
                && livenessResultInfo.getImagePaths().size() > 0) {
            WritableArray imagePathArray = Arguments.createArray();

            for (String path : livenessResultInfo.getImagePaths()) {
                imagePathArray.pushString(path);
            }

            writableMap.putArray("imagePaths", imagePathArray);
        }

        return writableMap;
    }

}
