/*
 * Exposes sharing and third-party login to React Native under the module name "share". share
 * parses a JSON array of ShareContent and opens a share dialog on the UI thread. shareImage and
 * thirdLogin pass a platform key to ShareUtils or ThirdLoginManager and settle the caller's
 * promise from a ShareSdkCallback. Both promise methods share one awaitingResult flag: it is set
 * before the SDK call and cleared by the first callback that settles a promise. When two requests
 * overlap, any callback that arrives after the flag is cleared settles nothing.
 */
package com.briverex.lender.rn.module;

import android.text.TextUtils;

import cn.sharesdk.framework.Platform;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.briverex.lender.shareSDK.ShareUtils;
import com.briverex.lender.shareSDK.entity.ShareContent;
import com.briverex.lender.shareSDK.manager.ShareSdkBaseManager;
import com.briverex.lender.shareSDK.manager.ThirdLoginManager;
import com.briverex.lender.utils.FJson;
import com.briverex.lender.utils.L;

import java.util.HashMap;
import java.util.List;

/**
 * RN与Android端的通讯桥梁
 * <p>
 * 主要是实现分享功能
 */
public class RNShareModule extends ReactContextBaseJavaModule {

    public RNShareModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript reaches this module through NativeModules under this name.
        return "share";
    }


    /**
     * RN 调用原生的share
     *
     * @param json
     */
    @ReactMethod
    public void share(final String json) {
        L.v("share======>" + json);
        // A null or empty JSON string, or no foreground activity, returns silently and nothing is
        // reported back to JavaScript.
        if (json == null || "".equals(json) || getCurrentActivity() == null) {
            return;
        }
        try {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // getCurrentActivity is read again when the runnable runs, so it can differ
                    // from the activity checked above.
                    List<ShareContent> shareContentList = FJson.parseArray(json, ShareContent.class);
                    ShareUtils.showShareDialog(getCurrentActivity(), shareContentList);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Module-wide guard shared by shareImage and thirdLogin. Each callback settles its promise
     * only while this is true and then clears it, so a promise is settled at most once.
     */
    private boolean awaitingResult = false;

    /**
     * RN调用原生分享图片
     */
    @ReactMethod
    public void shareImage(final String platformKey, final String imagePath, final Promise promise) {

        // An empty platformKey or imagePath returns without settling the promise.
        if (TextUtils.isEmpty(platformKey) || TextUtils.isEmpty(imagePath)) {
            return;
        }

        String localPath = imagePath;
        if (imagePath.startsWith("file://")) {
            localPath = imagePath.replace("file://", "");
        }

        // The flag is set before the SDK call so that a callback fired during the call can still
        // settle the promise.
        awaitingResult = true;
        ShareUtils.shareImage(platformKey, localPath, new ShareSdkBaseManager.ShareSdkCallback() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {

                if (promise != null && awaitingResult) {
                    promise.resolve("分享成功");
                    awaitingResult = false;
                }
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                if (promise != null && awaitingResult) {
                    // Rejection codes are "1" for failure and "2" for cancel. thirdLogin uses the
                    // same codes.
                    promise.reject("1", "分享失败", throwable);
                    awaitingResult = false;
                }
            }

            @Override
            public void onCancel(Platform platform, int action) {

                if (promise != null && awaitingResult) {
                    promise.reject("2", "分享取消");
                    awaitingResult = false;
                }

            }
        });
    }

    /**
     * RN免登录 不需要管理授权 ，不需要管理后台账号
     * 登录成功之后，返回权限标识
     * <p>
     * promose 返回参数
     * {
     * userId 登录成功的id,
     * token  登录成功的token,
     * userGender 用户性别0:未知、1：男、2：女,
     * userName 登录成功的名称,
     * userIcon  登录成功的用户头像
     * }
     *
     * @param platformKey
     * @param promise
     */
    @ReactMethod
    public void thirdLogin(final String platformKey, final Promise promise) {
        // Without a promise there is no way to report the result, so the login is not started.
        if (TextUtils.isEmpty(platformKey) || promise == null) {
            return;
        }
        try {
            awaitingResult = true;
            ThirdLoginManager loginManage = new ThirdLoginManager();
            loginManage.thirdLogin(platformKey, new ShareSdkBaseManager.ShareSdkCallback() {
                @Override
                public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {

                    // The SDK may pass a null map. A fresh one lets the user fields below still be
                    // returned.
                    if (hashMap == null) {
                        hashMap = new HashMap<>();
                    }

                    // These puts overwrite any keys of the same name that the SDK already placed
                    // in the map. The platform's stored user data decides the final values.
                    if (platform != null && platform.getDb() != null) {
                        hashMap.put("userId", platform.getDb().getUserId());
                        hashMap.put("token", platform.getDb().getToken());
                        hashMap.put("userIcon", platform.getDb().getUserIcon());
                        hashMap.put("userName", platform.getDb().getUserName());
                        hashMap.put("userGender", platform.getDb().getUserGender());
                    }

                    // The conversion happens before the flag check, so it still runs when the
                    // result is dropped.
                    WritableMap writableMap = Arguments.makeNativeMap(hashMap);
                    if (promise != null && awaitingResult) {
                        promise.resolve(writableMap);
                        awaitingResult = false;
                    }
                }
                @Override
                public void onError(Platform platform, int action, Throwable throwable) {
                    if (promise != null && awaitingResult) {
                        promise.reject("1", "登录失败", throwable);
                        awaitingResult = false;
                    }
                }
                @Override
                public void onCancel(Platform platform, int action) {

                    if (promise != null && awaitingResult) {
                        promise.reject("2", "登录取消");
                        awaitingResult = false;
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
