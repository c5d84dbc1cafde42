/*
 * A web view for React Native that lets pages pick or capture files and reports page activity
 * outward. A page's file input reaches openFileChooser or onShowFileChooser, which store the
 * page's callback and launch a chooser, the camera or video recording. Because the view is
 * registered for activity results, onActivityResult then turns the returned data into a URI, hands
 * it to the stored callback and clears that callback. Progress, title and lifecycle changes go to
 * optional listeners, and page messages reach a listener through the controller that
 * getWebViewNativeMethodController creates.
 */
package com.briverex.lender.rn.view.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.briverex.lender.utils.FJson;
import com.briverex.lender.utils.FileUtil;
import com.briverex.lender.utils.ImageUtils;
import com.briverex.lender.utils.L;
import com.briverex.lender.utils.UriUtils;
import com.briverex.lender.views.webview.Controller.WebViewNativeMethodController;
import com.briverex.lender.views.webview.View.AppWebView;

import java.io.File;

public class RNWebView extends AppWebView implements ActivityEventListener {

    /**
     * Request codes tell onActivityResult which launch a result belongs to; a result with any
     * other code passes through the switch and delivers null to a pending callback.
     */
    private final int CODE_SELECT_PHOTO = 310;
    private final int CODE_TAKE_PHOTO = 311;
    private final int CODE_RECORD_VIDEO = 312;

    private ReactApplicationContext reactApplicationContext;
    /**
     * At most one pending callback of each kind: the single-URI one serves openFileChooser, the
     * array one serves onShowFileChooser, and each is cleared once it has received a result.
     */
    private ValueCallback<Uri> valueCallback = null;
    private ValueCallback<Uri[]> valueCallbackList = null;
    private RNWebViewNativeMethodController rnWebViewNativeMethodController;
    private OnWebViewLifecycleListener onWebViewLifecycleListener;
    private OnRNWebChromeClient onRNWebChromeClient;

    /**
     * Registers for activity results on the application context, and only destroy removes it
     * again, so destroy has to be called to unregister this view.
     */
    public RNWebView(ReactContext context, ReactApplicationContext reactApplicationContext) {
        super(context);

        this.reactApplicationContext = reactApplicationContext;
        initWebChromeClient();

        this.setVerticalScrollBarEnabled(false);
        reactApplicationContext.addActivityEventListener(this);
    }

    private void initWebChromeClient() {
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (onRNWebChromeClient != null) {
                    onRNWebChromeClient.onProgressChanged(view, newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (onRNWebChromeClient != null) {
                    onRNWebChromeClient.onReceivedTitle(view, title);
                }
            }

            // Only the message and line number are logged; the source ID is dropped.
            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                L.e("onConsoleMessage========>  " + message + "  " + lineNumber);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                L.v("openFileChooser======>acceptType : " + acceptType + "    capture: " + capture);
                valueCallback = uploadMsg;
                try {
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    acceptType = TextUtils.isEmpty(acceptType) ? "*/*" : acceptType;
                    capture = TextUtils.isEmpty(capture) ? "File Chooser" : capture;
                    i.setType(acceptType);
                    startForResult(Intent.createChooser(i, capture), CODE_SELECT_PHOTO);
                } catch (Exception e) {
                    e.printStackTrace();
                    valueCallback = null;
                }
            }

            // For Android 5.0+
            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]>
                    filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                L.v("openFileChooser======>fileChooserParams : " + FJson.toJSONString(fileChooserParams));
                valueCallbackList = filePathCallback;
                try {
                    if (fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0) {
                        if ("video/*".equals(fileChooserParams.getAcceptTypes()[0]) && fileChooserParams.isCaptureEnabled()) {
                            recordVideo();
                            return true;
                        } else if ("image/*".equals(fileChooserParams.getAcceptTypes()[0]) && fileChooserParams.isCaptureEnabled()) {
                            takePhoto();
                            return true;
                        }
                    }
                    // Returning true leaves this code owing the callback an answer; on an
                    // exception it returns false and drops the stored callback, and the camera
                    // paths return true even when no activity is current.
                    startForResult(fileChooserParams.createIntent(), CODE_SELECT_PHOTO);
                } catch (Exception e) {
                    valueCallbackList = null;
                    return false;
                }
                return true;
            }
        });
    }

    /**
     * Does nothing unless the context is a ReactContext with a current activity; the result
     * handler later reads the recording's path from ImageUtils.cameraVideoPath.
     */
    private void recordVideo() {
        if (getContext() instanceof ReactContext) {
            Activity currentActivity = ((ReactContext) getContext()).getCurrentActivity();
            if (currentActivity != null) {
                ImageUtils.getInstance().openCameraRecord(currentActivity, CODE_RECORD_VIDEO, true);
            }
        }
    }

    private void takePhoto() {
        if (getContext() instanceof ReactContext) {
            Activity currentActivity = ((ReactContext) getContext()).getCurrentActivity();
            if (currentActivity != null) {
                ImageUtils.getInstance().openCameraImage(currentActivity, CODE_TAKE_PHOTO, true);
            }
        }
    }

    /**
     * Finds the activity through the view's own context, and the result returns through
     * onActivityResult, where the request code picks the case.
     */
    private void startForResult(Intent intent, int code) {
        if (getContext() instanceof ReactContext) {
            Activity currentActivity = ((ReactContext) getContext()).getCurrentActivity();
            if (currentActivity != null) {
                currentActivity.startActivityForResult(intent, code);
            }
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

        // Results that arrive with no pending callback are ignored.
        if (this.valueCallback == null && this.valueCallbackList == null) {
            return;
        }

        Uri result = null;
        switch (requestCode) {
            case CODE_SELECT_PHOTO: // 选择图片的回调
                // Turns the returned URI into a file path. A URI that names no file is passed on as
                // it is.
                if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                    String imagePath = UriUtils.getPathFromUri(activity, data.getData());
                    if (!TextUtils.isEmpty(imagePath)) {
                        result = Uri.fromFile(new File(imagePath));
                    } else {
                        result = data.getData();
                    }
                }
                break;
            case CODE_TAKE_PHOTO: // 拍照的回调
                // A camera file that exists and is not empty is returned as it is; otherwise the
                // file is reloaded through FileUtil, rotated by the degree read from it and saved
                // as "IMG_h5_copy.jpg" in the image cache path, and the copy is returned; an
                // exception anywhere leaves the result null.
                if (resultCode == Activity.RESULT_OK && ImageUtils.cameraImagePath != null) {
                    try {
                        File file = new File(ImageUtils.cameraImagePath);
                        if (file != null && file.length() > 0) {
                            result = Uri.fromFile(file);
                            break;
                        }
                        String filePath = ImageUtils.cameraImagePath;
                        int degree = FileUtil.readPictureDegree(filePath);
                        Bitmap bitmap = FileUtil.getLoacalBitmap(filePath, 720, 1080);
                        bitmap = FileUtil.rotaingImageView(bitmap, degree);
                        File fileCopy = FileUtil.createFile(FileUtil.getCacheImagePath(), "IMG_h5_copy.jpg");
                        FileUtil.saveBitmapToSDCard(bitmap, fileCopy, 100);
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                        result = Uri.fromFile(fileCopy);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // On cancel or with no path, the shared camera path is cleared so it is not
                    // used again.
                    ImageUtils.cameraImagePath = null;
                }
                break;
            case CODE_RECORD_VIDEO: // 录像的回调
                if (resultCode == Activity.RESULT_OK && ImageUtils.cameraVideoPath != null) {
                    result = Uri.fromFile(new File(ImageUtils.cameraVideoPath));
                } else {
                    // The recording path is cleared for the same reason.
                    ImageUtils.cameraVideoPath = null;
                }
                break;
        }
        L.v("result=======>" + (result == null ? "null" : result.getPath()));
        // Only one callback is answered, the single-URI one first; null signals no file, the array
        // form wraps one URI, and clearing the callback stops a later result from reaching a
        // callback that has already been answered.
        if (this.valueCallback != null) {
            this.valueCallback.onReceiveValue(result);
            this.valueCallback = null;
        } else if (this.valueCallbackList != null) {
            this.valueCallbackList.onReceiveValue(result == null ? null : new Uri[]{result});
            this.valueCallbackList = null;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    /**
     * A new controller is made on each call and only the last one is kept, so
     * setOnJavascriptInterfaceListener reaches only that one.
     */
    @Override
    public WebViewNativeMethodController getWebViewNativeMethodController() {
        rnWebViewNativeMethodController = new RNWebViewNativeMethodController(getContext(), this);
        return rnWebViewNativeMethodController;
    }

    /**
     * Called before getWebViewNativeMethodController has run, this does nothing and the listener
     * is lost.
     */
    public void setOnJavascriptInterfaceListener(RNWebView.OnJavascriptInterfaceListener onJavascriptInterfaceListener) {
        if (rnWebViewNativeMethodController != null) {
            rnWebViewNativeMethodController.setOnJavascriptInterfaceListener(onJavascriptInterfaceListener);
        }
    }

    public OnWebViewLifecycleListener getOnWebViewLifecycleListener() {
        return onWebViewLifecycleListener;
    }

    public void setOnWebViewLifecycleListener(OnWebViewLifecycleListener onWebViewLifecycleListener) {
        this.onWebViewLifecycleListener = onWebViewLifecycleListener;
    }

    public OnRNWebChromeClient getOnRNWebChromeClient() {
        return onRNWebChromeClient;
    }

    public void setOnRNWebChromeClient(OnRNWebChromeClient onRNWebChromeClient) {
        this.onRNWebChromeClient = onRNWebChromeClient;
    }


    @Override
    public void onResume() {
        // The base class resumes first, then the listener gets "onResume"; onPause follows the
        // same order with "onPause".
        super.onResume();
        if (onWebViewLifecycleListener != null) {
            onWebViewLifecycleListener.onWebViewLifecycle("onResume");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (onWebViewLifecycleListener != null) {
            onWebViewLifecycleListener.onWebViewLifecycle("onPause");
        }
    }

    @Override
    public void destroy() {
        // Unregisters from activity results after the base class is destroyed, then reports
        // "onDestroy".
        super.destroy();
        if (this.reactApplicationContext != null) {
            this.reactApplicationContext.removeActivityEventListener(this);
        }
        if (onWebViewLifecycleListener != null) {
            onWebViewLifecycleListener.onWebViewLifecycle("onDestroy");
        }
    }

    /**
     * Called by the controller with each message the page posts.
     */
    public interface OnJavascriptInterfaceListener {
        void OnJavascriptInterface(String methodName, String paramJson);
    }

    /**
     * Receives "onResume", "onPause" or "onDestroy".
     */
    public interface OnWebViewLifecycleListener {
        void onWebViewLifecycle(String lifeCycle);
    }

    /**
     * Receives progress and title updates passed on from the chrome client.
     */
    public interface OnRNWebChromeClient {
        void onProgressChanged(WebView view, int newProgress);

        void onReceivedTitle(WebView view, String title);
    }
}
