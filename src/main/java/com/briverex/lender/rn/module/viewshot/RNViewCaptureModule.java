/*
 * Gives React Native (module name "WDViewCapture") directory constants, saving images to the
 * camera folder, and capturing a view through ViewShot. saveImage first requests storage
 * permissions, then decodes either a local file or a base64 string into a Bitmap, saves it through
 * FileUtil, and reports (true, path) or (false) through a callback. takeSnapshot checks its
 * options, converts sizes from dp to pixels, and prepares a target file when the result is "file".
 * It then queues a ViewShot UIBlock, which performs the capture and settles the promise. Both
 * methods use the same PERMISSIONS array.
 */
package com.briverex.lender.rn.module.viewshot;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.UIManagerModule;
import com.briverex.lender.utils.FileUtil;
import com.briverex.lender.utils.ImageUtils;
import com.briverex.lender.utils.PermissionUtils;

import fr.greweb.reactnativeviewshot.ViewShot;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * RN 截屏
 * 说明：
 * 支持截取视图，以及保存图片到相册
 *
 */
public class RNViewCaptureModule extends ReactContextBaseJavaModule {

    private static final String TEMP_FILE_PREFIX = "ReactNative-snapshot-image";

    /**
     * Storage permissions that saveImage requests before saving, and that takeSnapshot checks when
     * the target path is under the DCIM camera path.
     */
    private String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    public RNViewCaptureModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "WDViewCapture";
    }

    @Override
    public Map<String, Object> getConstants() {
        // The bridge exposes this map to JavaScript as module constants. SDCardDir is present only
        // when external storage is mounted, so callers must allow for it being absent.
        Map<String, Object> res = new HashMap<>();
        res.put("CacheDir", getReactApplicationContext().getCacheDir().getAbsolutePath());
        res.put("DocumentDir", getReactApplicationContext().getFilesDir().getAbsolutePath());
        res.put("MainBundleDir", getReactApplicationContext().getApplicationInfo().dataDir);
        res.put("DCIMDir", FileUtil.getDCIMCameraPath());
        res.put("DownloadDir", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
        res.put("MovieDir", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath());
        res.put("MusicDir", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath());
        res.put("PictureDir", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            res.put("SDCardDir", Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        return res;
    }

    /**
     * 保存图片到相册
     *
     * @param filePath filePath的优先级大于content的优先级
     * @param content
     * @param callback
     */
    @ReactMethod
    private void saveImage(final String filePath, final String content, final Callback callback) {
        // With no current activity the callback is never invoked.
        if (getCurrentActivity() == null) {
            return;
        }

        PermissionUtils.requestMultiPermissionsAll(getCurrentActivity(), PERMISSIONS, new PermissionUtils.PermissionGrant() {

            @Override
            public void onPermissionGranted() {
                Bitmap bitmap = null;
                // filePath takes priority. content is decoded as base64 only when filePath is null
                // or empty. If both are empty, no bitmap is made and the callback gets false.
                if (!TextUtils.isEmpty(filePath)) {
                    String path = filePath;
                    if (path.startsWith("file://")) {
                        path = path.replace("file://", "");
                    }
                    bitmap = FileUtil.getLoacalBitmap(path, 0, 0);
                } else if (!TextUtils.isEmpty(content)) {
                    bitmap = ImageUtils.base64StrToBitmap(content);
                }

                String resultPath = null;
                if (bitmap != null) {
                    // The bitmap is recycled right after saving, so it must not be used past this
                    // point. A null resultPath means decoding or saving failed.
                    resultPath = FileUtil.saveBitmapToDCIM(bitmap, null);
                    bitmap.recycle();
                }

                if (callback != null) {
                    if (resultPath != null) {
                        callback.invoke(true, resultPath);
                    } else {
                        callback.invoke(false);
                    }
                }
            }

            @Override
            public void onPermissionDenied(String[] deniedPermissions, int[] grantResults) {
                // On denial the user is pointed to the system settings, and the caller still
                // receives false.
                PermissionUtils.openSystemSetting(getCurrentActivity(), "当前应用需要访问手机存储。\n\n请前往\"设置\"-\"权限管理\"-打开所需权限。");
                if (callback != null) {
                    callback.invoke(false);
                }
            }
        });
    }

    /**
     * 截屏
     *
     * @param tag
     * @param options
     * @param promise
     */
    @ReactMethod
    public void takeSnapshot(int tag, ReadableMap options, Promise promise) {
        if (getCurrentActivity() == null || options == null) {
            // Unlike the other failures below, missing options or activity reject with code "-1".
            promise.reject("-1", "参数不能为空");
            return;
        }

        ReactApplicationContext context = getReactApplicationContext();
        String format = "png";

        if (options.hasKey("format")) {
            format = options.getString("format");
        }

        // Determine compression format
        Bitmap.CompressFormat compressFormat = null;
        // The comparison is case-sensitive, so "PNG" or "JPG" falls through to the
        // unsupported-format rejection.
        if (format.equals("png")) {
            compressFormat = Bitmap.CompressFormat.PNG;
        } else if (format.equals("jpg") || format.equals("jpeg")) {
            compressFormat = Bitmap.CompressFormat.JPEG;
        } else if (format.equals("webp")) {
            compressFormat = Bitmap.CompressFormat.WEBP;
        }

        if (compressFormat == null) {
            //Invalid compression format
            promise.reject("E_UNABLE_TO_SNAPSHOT", "Unsupported image format: " + format + ". Try one of: png | jpg | jpeg");
            return;
        }

        // When quality is not given it defaults to 1.0, and the value is passed to ViewShot
        // unchanged.
        double quality = 1.0;
        if (options.hasKey("quality")) {
            quality = options.getDouble("quality");
        }

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        Integer width = null, height = null;
        if (options.hasKey("width")) {
            // Width and height arrive in dp and are scaled by screen density, then truncated. For
            // example, 101 dp at density 2.75 gives 277.75, which becomes 277 px. When a size is
            // not given it stays null.
            width = (int) (displayMetrics.density * options.getDouble("width"));
        }
        if (options.hasKey("height")) {
            height = (int) (displayMetrics.density * options.getDouble("height"));
        }

        Boolean snapshotContentContainer = false;
        if (options.hasKey("snapshotContentContainer")) {
            snapshotContentContainer = options.getBoolean("snapshotContentContainer");
        }

        // The default result is "file". For any other result, file stays null and ViewShot handles
        // the output using the result string.
        String result = "file";
        if (options.hasKey("result")) {
            result = options.getString("result");
        }

        // get file to store snapshot
        File file = null;
        try {
            if ("file".equals(result)) {
                if (options.hasKey("path")) {

                    String filePath = options.getString("path");
                    // A storage permission check, with request code 311, is made only for paths
                    // containing the DCIM camera path. If the check fails, the promise is rejected
                    // before any file is touched.
                    if (filePath.contains(FileUtil.getDCIMCameraPath())) {
                        boolean checkPermission = PermissionUtils.checkPermission(getCurrentActivity(), 311, PERMISSIONS, "当前应用需要访问手机存储。\n\n请前往\"设置\"-\"权限管理\"-打开所需权限。");
                        if (!checkPermission) {
                            promise.reject("-1", "当前应用需要访问手机存储");
                            return;
                        }
                    }

                    // A bare file name has no parent, so getParentFile returns null. The resulting
                    // exception is caught below and turned into a rejection. If the file already
                    // exists, createNewFile leaves it in place.
                    file = new File(filePath);
                    // if path is specified, than use this path instead of default
                    // create any parent folder if needed for file writing success
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                } else {
                    String filePath = FileUtil.getCacheImagePath();
                    // With no path given, the name is fixed, for example
                    // "ReactNative-snapshot-image.png", so each such capture uses the same name in
                    // the cache image directory.
                    String fileName = TEMP_FILE_PREFIX + "." + format;
                    file = FileUtil.createFile(filePath, fileName);
                }
            }

            // Add a UIBlock to handle the UI and run the actual screen capture
            UIManagerModule uiManager = context.getNativeModule(UIManagerModule.class);
            // ViewShot receives the promise and settles it when the UI manager runs the block.
            // From here on, this method does not touch the promise.
            uiManager.addUIBlock(new ViewShot(tag, format, compressFormat, quality, width, height, file, result, snapshotContentContainer, context, promise));
        } catch (Exception e) {
            // Any failure while preparing the file or queuing the block rejects with a generic
            // message, and the original exception is not attached.
            promise.reject("E_UNABLE_TO_SNAPSHOT", "Failed to snapshot view tag " + tag);
        }
    }
}
