/*
 * Wraps ShareSDK sharing and third-party login so that results reach the caller's callback on the
 * main thread. share and login both reject null input and platforms whose client app is missing,
 * then install a listener that logs each SDK result to logcat and a file before posting it to the
 * UI thread. The client check covers only the QQ, WeChat and Weibo families and shows a toast when
 * the app is absent.
 */
package com.briverex.lender.shareSDK.manager;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.mob.MobSDK;
import com.briverex.lender.R;
import com.briverex.lender.network.task.UIOnMainThread;
import com.briverex.lender.utils.FJson;
import com.briverex.lender.utils.L;
import com.briverex.lender.utils.logCatHelper.LogCatHelper;

import java.util.HashMap;

/**
 * 分享到各个第三方平台的管理类，例如，微信、QQ、新浪微博等；
 * 每个分享、登录的操作结果都有一个接口回调，回调线程在主线程!!!
 */
public class ShareSdkBaseManager {

    /**
     * 分享时的回调
     */
    public interface ShareSdkCallback {
        public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap);

        public void onError(Platform platform, int action, Throwable throwable);

        public void onCancel(Platform platform, int action);
    }


    /**
     * Adapter from the SDK listener to ShareSdkCallback; the callback may be null, in which case
     * results are only logged.
     */
    class MyPlatformActionListener implements PlatformActionListener {

        private ShareSdkCallback callback;

        public MyPlatformActionListener(ShareSdkCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onComplete(final Platform platform, final int action, final HashMap<String, Object> hashMap) {
            L.v("ShareSdkManager=====>onComplete: " + (platform.getName() + "   hashMap: " + FJson.toJSONString(hashMap)));
            LogCatHelper.getInstance().writeOtherToFile("shareSDK", "onComplete: " + (platform.getName() + "   hashMap: " + FJson.toJSONString(hashMap)));
            // The SDK may report on a background thread, so delivery is posted to the main thread;
            // the null check runs there too.
            UIOnMainThread.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onComplete(platform, action, hashMap);
                    }
                }
            });
        }

        @Override
        public void onError(final Platform platform, final int action, final Throwable throwable) {
            throwable.printStackTrace();
            L.v("ShareSdkManager=====>onError: " + (platform.getName() + "   throwable: " + throwable.toString()));
            LogCatHelper.getInstance().writeOtherToFile("shareSDK", "onError: " + (platform.getName() + "   throwable: " + throwable.toString()));
            UIOnMainThread.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onError(platform, action, throwable);
                    }
                }
            });
        }

        @Override
        public void onCancel(final Platform platform, final int action) {
            L.v("ShareSdkManager=====>onCancel: " + platform.getName());
            LogCatHelper.getInstance().writeOtherToFile("shareSDK", "onCancel: " + platform.getName());
            UIOnMainThread.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onCancel(platform, action);
                    }
                }
            });
        }
    }

    /**
     * 分享
     */
    protected void share(Platform platform, Platform.ShareParams sp, ShareSdkCallback callback) {
        // Early failures use action -1 with a null throwable and are called synchronously on the
        // caller's thread, not posted like SDK results.
        if (platform == null || sp == null) {
            if (callback != null) {
                callback.onError(platform, -1, null);
            }
            return;
        }
        // isClientValid has already shown its own toast when it returns false.
        if (!isClientValid(platform)) {
            if (callback != null) {
                callback.onError(platform, -1, null);
            }
            return;
        }
        ShareSDK.logDemoEvent(1, platform);
        // The listener is set on the platform object itself, so a later share or login on the same
        // platform replaces it.
        platform.setPlatformActionListener(new MyPlatformActionListener(callback));
        platform.share(sp);
    }


    /**
     * 登录
     */
    protected void login(Platform platform, ShareSdkCallback callback) {
        if (platform == null) {
            if (callback != null) {
                callback.onError(platform, -1, null);
            }
            return;
        }
        if (!isClientValid(platform)) {
            if (callback != null) {
                callback.onError(platform, -1, null);
            }
            return;
        }
        // Any stored authorization is cleared first, so each login goes through authorization
        // again instead of reusing the old account.
        if (platform.isAuthValid()) {
            platform.removeAccount(true);
        }
        platform.setPlatformActionListener(new MyPlatformActionListener(callback));
        platform.SSOSetting(false);
        // showUser with null asks the SDK for the authorizing user's own profile, which drives the
        // authorization; the result arrives through the listener set above.
        platform.showUser(null);
    }

    protected boolean isClientValid(Platform platform) {
        Context context = MobSDK.getContext();
        // Without an SDK context the check is skipped and every platform counts as valid.
        if (context == null) {
            return true;
        }

        // Platforms outside these three groups, such as SMS or the clipboard platform, always
        // pass.
        if (QQ.NAME.equals(platform.getName()) || QZone.NAME.equals(platform.getName())) {
            if (!platform.isClientValid()) {
                // 显示没有QQ客户端
                showToast(MobSDK.getContext(), context.getString(R.string.ssdk_qq_client_inavailable));
                return false;
            }
        } else if (Wechat.NAME.equals(platform.getName()) || WechatMoments.NAME.equals(platform.getName())) {
            if (!platform.isClientValid()) {
                // 显示没有微信客户端
                showToast(MobSDK.getContext(), context.getString(R.string.ssdk_wechat_client_inavailable));
                return false;
            }
        } else if (SinaWeibo.NAME.equals(platform.getName())) {
            if (!platform.isClientValid()) {
                // 显示没有微博客户端
                showToast(context, context.getString(R.string.ssdk_sinaweibo_client_inavailable));
                return false;
            }
        }

        return true;
    }

    private static void showToast(final Context context, final String text) {
        // Posted to the UI thread because isClientValid may be called off the main thread.
        UIOnMainThread.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (context != null && !TextUtils.isEmpty(text)) {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
