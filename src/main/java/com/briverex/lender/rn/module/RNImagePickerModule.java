/*
 * Lets React Native code pick an image from the gallery or the camera, optionally crop it, then
 * re-encode it and get the file's name, size and URI back. A bridge call stores its options and
 * callback in instance fields and starts an activity with one of three request codes.
 * onActivityResult routes each result by request code, chaining to the crop activity when cropping
 * is on, and ends in handleImage. handleImage decodes, rotates and saves a cache copy, and
 * callBack hands it to the stored callback. The module holds one callback and one option set, so
 * only one pick is in progress at a time, and ImageUtils' static paths carry the camera and crop
 * outputs between the launch and the result.
 */
package com.briverex.lender.rn.module;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.briverex.lender.utils.FileUtil;
import com.briverex.lender.utils.ImageUtils;
import com.briverex.lender.utils.L;
import com.briverex.lender.utils.SelectDialog;
import com.briverex.lender.utils.ToastUtil;
import com.briverex.lender.utils.UriUtils;
import com.briverex.lender.utils.Util;

import java.io.File;
import java.util.Arrays;

public class RNImagePickerModule extends ReactContextBaseJavaModule implements ActivityEventListener {

    /**
     * onActivityResult tells returning activities apart by these codes; the crop activity is
     * started with the same activity, so its result also comes back through this listener.
     */
    private static final int CODE_GET_IMAGE_FROM_CAMERA = 301;
    private static final int CODE_GET_IMAGE_FROM_PHONE = 302;
    private static final int CODE_CROP_IMAGE = 303;

    /**
     * Callback for the pick in progress; each launch overwrites it and callBack clears it after
     * invoking it.
     */
    private Callback imageCallback;
    private boolean needCrop;
    /**
     * JPEG quality in 0..100, passed to FileUtil.saveBitmapToSDCard.
     */
    private int quality;
    /**
     * width and height are the target size passed to FileUtil.getLoacalBitmap when decoding.
     */
    private int width;
    private int height;

    public RNImagePickerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        reactContext.addActivityEventListener(this); // 为了监听onActivityResult回调,添加监听
    }

    @Override
    public String getName() {
        // JavaScript reaches this module under this name, e.g. NativeModules.imagePicker.
        return "imagePicker";
    }

    @Override
    public void onNewIntent(Intent intent) {
        // ignored
    }

    @ReactMethod
    public void showImagePicker(final ReadableMap readableMap, final Callback callback) {
        // With no activity or no callback it returns without invoking anything.
        if (getCurrentActivity() == null || callback == null) {
            return;
        }
        // The dialog is built on the UI thread because bridge methods are not called on it.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String items[] = {"从手机相册选择", "拍照"};
                SelectDialog selectDialog = new SelectDialog(getCurrentActivity());
                selectDialog.showDialog(Arrays.asList(items), true, new SelectDialog.OnSelectListener() {
                    @Override
                    public void select(int position, Object result) {
                        // Positions follow the items array: 0 is the gallery and 1 is the camera;
                        // any other position does nothing.
                        switch (position) {
                            case 0:
                                launchImageLibrary(readableMap, callback);
                                break;
                            case 1:
                                launchCamera(readableMap, callback);
                                break;
                        }
                    }
                });
            }
        });
    }

    @ReactMethod
    public void launchImageLibrary(final ReadableMap readableMap, final Callback callback) {
        if (getCurrentActivity() == null) {
            return;
        }
        // Options and callback are stored before the activity starts so that onActivityResult
        // finds them.
        initParams(readableMap);
        imageCallback = callback;
        // 打开本地图片
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageUtils.getInstance().openLocalImage(getCurrentActivity(), CODE_GET_IMAGE_FROM_PHONE, true);
            }
        });
    }

    @ReactMethod
    public void launchCamera(final ReadableMap readableMap, final Callback callback) {
        if (getCurrentActivity() == null) {
            return;
        }
        initParams(readableMap);
        imageCallback = callback;
        // 打开相机拍照
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageUtils.getInstance().openCameraImage(getCurrentActivity(), CODE_GET_IMAGE_FROM_CAMERA, true);
            }
        });
    }

    /**
     * Starts from the defaults, so a key missing from this call does not keep the previous call's
     * value.
     */
    private void initParams(ReadableMap readableMap) {
        resetParams();
        if (readableMap != null && readableMap instanceof ReadableNativeMap) {
            ReadableNativeMap nativeMap = (ReadableNativeMap) readableMap;
            if (nativeMap.hasKey("allowsEditing")) {
                needCrop = nativeMap.getBoolean("allowsEditing");
            }
            if (nativeMap.hasKey("quality")) {
                quality = nativeMap.getInt("quality");
                // Out-of-range quality falls back to 100, e.g. 150 or -5 both become 100.
                if (quality < 0 || quality > 100) {
                    quality = 100;
                }
            }
            if (nativeMap.hasKey("width")) {
                width = nativeMap.getInt("width");
            }
            if (nativeMap.hasKey("height")) {
                height = nativeMap.getInt("height");
            }
        }
    }

    private void resetParams() {
        // Defaults: crop on, quality 100, target 720 by 1080.
        needCrop = true;
        quality = 100;
        width = 720;
        height = 1080;
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Request codes other than these three are ignored.
        switch (requestCode) {
            case CODE_GET_IMAGE_FROM_CAMERA:
                // On cancel the callback stays pending and is not invoked.
                if (resultCode == Activity.RESULT_OK && ImageUtils.cameraImagePath != null && getCurrentActivity() != null) {
                    if (needCrop) {
                        // The crop result comes back as CODE_CROP_IMAGE and reaches handleImage
                        // with ImageUtils.cropImagePath.
                        ImageUtils.cropImage(activity, CODE_CROP_IMAGE, ImageUtils.cameraImagePath);
                    } else {
                        handleImage(ImageUtils.cameraImagePath);
                    }
                } else {
                    // Clears the camera path on cancel or failure so a stale path is not reused.
                    ImageUtils.cameraImagePath = null;
                }
                break;
            case CODE_GET_IMAGE_FROM_PHONE:
                if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null && getCurrentActivity() != null) {
                    // Turns the returned content URI into a file path for cropping or decoding.
                    String photoPath = UriUtils.getPathFromUri(activity, data.getData());
                    if (needCrop) {
                        ImageUtils.cropImage(activity, CODE_CROP_IMAGE, photoPath);
                    } else {
                        handleImage(photoPath);
                    }
                }
                break;
            case CODE_CROP_IMAGE:
                if (resultCode == Activity.RESULT_OK && ImageUtils.cropImagePath != null) {
                    handleImage(ImageUtils.cropImagePath);
                } else {
                    // Clears the crop path when cropping is cancelled or fails.
                    ImageUtils.cropImagePath = null;
                }
                break;
        }
    }

    private void handleImage(String path) { // 处理图片
        L.v("handleImage=====>" + path);
        File f = null;
        // An empty path skips processing, so f stays null and callBack invokes the callback with
        // an empty map.
        if (!Util.isEmpty(path)) {
            int degree = FileUtil.readPictureDegree(path);
            Bitmap bitmap = FileUtil.getLoacalBitmap(path, width, height);
            // Rotates the decoded bitmap by the degree read from the file so the saved copy is
            // upright.
            bitmap = FileUtil.rotaingImageView(bitmap, degree);
            // Uses one fixed name, so each pick overwrites the previous copy in the cache
            // directory.
            f = FileUtil.createFile(FileUtil.getCacheImagePath(), "IMG_crop_copy.jpg");
            FileUtil.saveBitmapToSDCard(bitmap, f, quality);
            // Recycled after saving to free its memory; from here on the file holds the result.
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        callBack(f);
    }

    private void callBack(File file) {
        if (imageCallback != null) {
            WritableMap map = Arguments.createMap();
            if (file != null) {
                L.v("imagePick======> fileName: " + file.getName() + "    fileSize:" + file.length() + "   filePath:" + file.getAbsolutePath());
                // A zero-length file shows a toast and returns before invoking, leaving the
                // callback stored and the options unchanged.
                if (file.length() <= 0) {
                    ToastUtil.showCenter(getCurrentActivity(), "图片不合法，请重新选择！");
                    return;
                }
                map.putString("fileName", file.getName());
                map.putString("fileSize", String.valueOf(file.length()));
                map.putString("uri", "file://" + file.getAbsolutePath());
            }
            imageCallback.invoke(map);
            // Cleared after the call because a React Native callback can be invoked only once.
            imageCallback = null;
        }
        // Puts the options back to their defaults once a pick has been delivered.
        resetParams();
    }
}
