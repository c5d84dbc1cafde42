/*
 * Gives JavaScript, as the "download" module, two ways to download: a plain file download through
 * DownLoadUtil and an app update dialog through AppUpdateUtil. Both run on the UI thread against
 * the current Activity. The constructor registers the module for activity results, which it
 * forwards to the AppUpdateUtil it created. Results therefore reach that object only after
 * downloadApp has run once.
 */
package com.briverex.lender.rn.module;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.briverex.lender.entities.AppUpdateInfo;
import com.briverex.lender.utils.AppUpdateUtil;
import com.briverex.lender.utils.DownLoadUtil;

/**
 * 下载模块
 */
public class RNDownLoadModule extends ReactContextBaseJavaModule implements ActivityEventListener {
    public RNDownLoadModule(ReactApplicationContext reactContext) {
        super(reactContext);
        getReactApplicationContext().addActivityEventListener(this);
    }

    @Override
    public String getName() {
        return "download";
    }

    @ReactMethod
    public void downloadFromUrl(final String url) {
        // Does nothing when there is no current Activity or the URL is empty.
        if(getCurrentActivity() != null && !TextUtils.isEmpty(url)){
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DownLoadUtil downLoadUtil = new DownLoadUtil(getCurrentActivity());
                    downLoadUtil.download(url, null);
                }
            });
        }
    }

    /**
     * Created on the first downloadApp call and reused afterwards, so activity results reach the
     * same object that showed the dialog.
     */
    private AppUpdateUtil appUpdateUtil;
    @ReactMethod
    public void downloadApp(ReadableMap param) {
        if (getCurrentActivity() == null || param == null || !(param instanceof ReadableNativeMap)) {
            return;
        }

        ReadableNativeMap reqMap = (ReadableNativeMap) param;
        final AppUpdateInfo bean = new AppUpdateInfo();
        // Each key is optional, and a missing one leaves that AppUpdateInfo field unset.
        // updateLevel is read as an int.
        if (reqMap.hasKey("updateTitle")) {
            bean.setTitle(reqMap.getString("updateTitle"));
        }
        if (reqMap.hasKey("updateMessage")) {
            bean.setContent(reqMap.getString("updateMessage"));
        }
        if (reqMap.hasKey("updateLevel")) {
            bean.setLevel(reqMap.getInt("updateLevel"));
        }
        if (reqMap.hasKey("apkUrl")) {
            bean.setUrl(reqMap.getString("apkUrl"));
        }

        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (appUpdateUtil == null) {
                    appUpdateUtil = new AppUpdateUtil();
                }
                appUpdateUtil.showDialog(getCurrentActivity(), bean);
            }
        });
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Before the first downloadApp call this is null, and results are ignored.
        if (appUpdateUtil != null) {
            appUpdateUtil.onActivityResult(activity, requestCode, resultCode, data);
        }

    }

    @Override
    public void onNewIntent(Intent intent) {

    }
}
