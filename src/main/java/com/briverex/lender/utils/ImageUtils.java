/*
 * Starts system activities that pick an image from the gallery, take a photo, record a video or
 * crop an image, each through startActivityForResult, so the caller gets the outcome in
 * onActivityResult under its own request code. The three instance methods can first ask for
 * runtime permissions through PermissionUtils, and once every permission is granted they pass
 * control to the static methods of the same name, which do no permission checks. The camera and
 * crop methods store the target file path in a public static field before launching, and the
 * result handler reads that field to find the file. Two helpers clear view drawables and decode
 * Base64 text into a Bitmap.
 */
package com.briverex.lender.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;

/**
 * 摄像头/相册/剪切
 */
public class ImageUtils {

    /**
     * 图片路径/视频路径
     */
    public static String cameraImagePath;
    /**
     * Set by openCameraRecord just before launch; it holds only the most recent request, so a
     * second launch overwrites the path of the first.
     */
    public static String cameraVideoPath;
    /**
     * Set by cropImage to the output file path, including the default cache file chosen by the
     * three-argument overload.
     */
    public static String cropImagePath;

    // ----------------------------------单例------------------------------------

    public static ImageUtils getInstance() {
        // The enum constant creates the instance once, when Singleton is first initialized, so the
        // JVM makes creation thread-safe without any locking here.
        return Singleton.INSTANCE.getSingleton();
    }

    /**
     * Enum holder for the single ImageUtils instance.
     */
    private enum Singleton {
        INSTANCE;
        private ImageUtils singleton;

        Singleton() {
            singleton = new ImageUtils();
        }

        public ImageUtils getSingleton() {
            return singleton;
        }
    }

    // ----------------------------------各种权限调用的public方法------------------------------------

    /**
     * 打开本地相册
     *
     * @param activity           activity
     * @param requestCode        请求码
     * @param isNeedCheckPermission 是否需要权限
     */
    public void openLocalImage(final Activity activity, final int requestCode, boolean isNeedCheckPermission) {
        // When checking, the gallery opens only from onPermissionGranted; if any permission is
        // refused, the user is pointed to system settings with a message and nothing is opened.
        if (isNeedCheckPermission) {
            String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            PermissionUtils.requestMultiPermissionsAll(activity, PERMISSIONS, new PermissionUtils.PermissionGrant() {
                @Override
                public void onPermissionGranted() {
                    // The arguments are (Activity, int), so this resolves to the static
                    // two-argument overload rather than calling this method again.
                    openLocalImage(activity, requestCode);
                }

                @Override
                public void onPermissionDenied(@NonNull String[] permissions, @NonNull int[] grantResults) {
                    PermissionUtils.openSystemSetting(activity,"打开相册失败。\n\n请前往\"设置\"-\"权限管理\"-打开所需权限。");
                }
            });
        } else {
            openLocalImage(activity, requestCode);
        }
    }

    /**
     * 打开相机拍照
     *
     * @param activity           activity
     * @param requestCode        请求码
     * @param isNeedCheckPermission 是否需要权限
     */
    public void openCameraImage(final Activity activity, final int requestCode, boolean isNeedCheckPermission) {
        if (isNeedCheckPermission) {
            // Storage permissions are asked alongside CAMERA because the photo is written to a
            // file in the DCIM camera folder.
            String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            PermissionUtils.requestMultiPermissionsAll(activity, PERMISSIONS, new PermissionUtils.PermissionGrant() {
                @Override
                public void onPermissionGranted() {
                    // Goes to the static overload, which still checks that the device has a
                    // camera.
                    openCameraImage(activity, requestCode);
                }

                @Override
                public void onPermissionDenied(@NonNull String[] permissions, @NonNull int[] grantResults) {
                    PermissionUtils.openSystemSetting(activity,"打开摄像头失败。\n\n请前往\"设置\"-\"权限管理\"-打开所需权限。");
                }
            });
        } else {
            openCameraImage(activity, requestCode);
        }
    }

    /**
     * 打开相机录制
     *
     * @param activity           activity
     * @param requestCode        请求码
     * @param isNeedCheckPermission 是否需要权限
     */
    public void openCameraRecord(final Activity activity, final int requestCode, boolean isNeedCheckPermission) {
        if (isNeedCheckPermission) {
            // RECORD_AUDIO is added because video capture records sound.
            String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            PermissionUtils.requestMultiPermissionsAll(activity, PERMISSIONS, new PermissionUtils.PermissionGrant() {
                @Override
                public void onPermissionGranted() {
                    openCameraRecord(activity, requestCode);
                }

                @Override
                public void onPermissionDenied(@NonNull String[] permissions, @NonNull int[] grantResults) {
                    PermissionUtils.openSystemSetting(activity,"打开摄像头失败。\n\n请前往\"设置\"-\"权限管理\"-打开所需权限。");
                }
            });
        } else {
            openCameraRecord(activity, requestCode);
        }
    }

    // ----------------------------------不检查权限的方法------------------------------------

    /**
     * 打开本地相册
     *
     * @param activity    activity
     * @param requestCode 请求码
     */
    public static void openLocalImage(Activity activity, int requestCode) {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开相机拍照
     *
     * @param activity    activity
     * @param requestCode 请求码
     */
    public static void openCameraImage(Activity activity, int requestCode) {
        // The camera feature is checked before any file is created, so no empty file is left
        // behind on a device without a camera.
        if (!isCameraAvailable(activity)) {
            ToastUtil.showCenter(activity, "当前摄像头不可用");
            return;
        }
        try {
            File cameraImageFile = FileUtil.createFile(FileUtil.getDCIMCameraPath(), "IMG" + System.currentTimeMillis() + ".jpg");
            // If createFile returns null, nothing is launched and cameraImagePath keeps its
            // previous value.
            if (cameraImageFile != null) {
                cameraImagePath = cameraImageFile.getAbsolutePath();

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                Uri cameraImageUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    cameraImageUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", cameraImageFile);// 7.0以上的调用方法
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);// 添加这一句表示对目标应用临时授权该Uri所代表的文件
                } else {
                    cameraImageUri = Uri.fromFile(cameraImageFile);
                }
                // EXTRA_OUTPUT makes the camera write the full-size photo into this file, so the
                // result Intent may carry no image and the caller reads cameraImagePath instead.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);

                activity.startActivityForResult(intent, requestCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开摄像头录制
     *
     * @param activity    activity
     * @param requestCode 请求码
     */
    public static void openCameraRecord(Activity activity, int requestCode) {
        if (!isCameraAvailable(activity)) {
            ToastUtil.showCenter(activity, "当前摄像头不可用");
            return;
        }
        try {
            // The video goes to the same DCIM camera folder, named with the IMG prefix, the
            // current time in milliseconds and an .mp4 extension.
            File cameraVideoFile = FileUtil.createFile(FileUtil.getDCIMCameraPath(), "IMG" + System.currentTimeMillis() + ".mp4");

            if (cameraVideoFile != null) {
                cameraVideoPath = cameraVideoFile.getAbsolutePath();

                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                // For EXTRA_VIDEO_QUALITY, 1 asks for high quality and 0 for low.
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                Uri cameraVideoUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    cameraVideoUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", cameraVideoFile);// 7.0以上的调用方法
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);// 添加这一句表示对目标应用临时授权该Uri所代表的文件
                } else {
                    cameraVideoUri = Uri.fromFile(cameraVideoFile);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraVideoUri);

                activity.startActivityForResult(intent, requestCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断摄像头是否可用
     *
     * @param context context
     * @return true:可用
     */
    public static boolean isCameraAvailable(Context context) {
        PackageManager pm = context.getPackageManager();
        // Returns true if the device reports a back camera or any camera at all; it does not check
        // whether another app is using the camera.
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            return true;
        }
        return false;
    }

    // ----------------------------------剪切图片------------------------------------

    /**
     * 剪切图片，默认的输出路径
     *
     * @param activity      activity
     * @param requestCode    请求码
     * @param srcImagePath 图片path
     */
    public static void cropImage(Activity activity, int requestCode, String srcImagePath) {
        // Because the name is fixed, each crop overwrites the previous IMG_crop.jpg; the -1 sizes
        // fall back to 500 by 500.
        File outImageFile = FileUtil.createFile(FileUtil.getCacheImagePath(), "IMG_crop.jpg");
        if (outImageFile != null) {
            cropImage(activity, requestCode, srcImagePath, outImageFile.getAbsolutePath(), -1, -1);
        }
    }

    /**
     * 剪切图片
     *
     * @param activity      activity
     * @param requestCode    请求码
     * @param srcImagePath 图片path
     * @param outImagePath 剪切图片输出path
     * @param outputX      剪切宽度 小于等于0时为500
     * @param outputY      剪切高度 小于等于0时为500
     */
    public static void cropImage(Activity activity, int requestCode, String srcImagePath, String outImagePath, int outputX, int outputY) {
        try {
            // Stored first so the result handler knows where the cropped image was written.
            cropImagePath = outImagePath;
            final Uri outUri = Uri.fromFile(new File(outImagePath));
            // This action is handled by crop activities that some gallery or camera apps provide;
            // if none exists, startActivityForResult throws and the catch logs the error.
            final Intent intent = new Intent("com.android.camera.action.CROP");
            Uri sourceUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                sourceUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(srcImagePath));// 7.0以上的调用方法
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);// 添加这一句表示对目标应用临时授权该Uri所代表的文件
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);// 添加这一句表示对目标应用临时授权该Uri所代表的文件
            } else {
                sourceUri = Uri.fromFile(new File(srcImagePath));
            }
            intent.setDataAndType(sourceUri, "image/*");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
            intent.putExtra("crop", "true");
            // Aspect 1:1 keeps the crop frame square.
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // With return-data false, the cropper writes to EXTRA_OUTPUT and does not put a bitmap
            // into the result Intent, whose extras have a size limit.
            intent.putExtra("return-data", false);
            intent.putExtra("scaleUpIfNeeded", true);
            intent.putExtra("noFaceDetection", true);
            // A size of zero or less becomes 500: outputX 0 gives 500, while 320 stays 320.
            intent.putExtra("outputX", outputX > 0 ? outputX : 500);
            intent.putExtra("outputY", outputY > 0 ? outputY : 500);
            // Passes the enum name "JPEG" as the requested output format.
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            L.v("cropImage================>" + e.toString());
            e.printStackTrace();
        }
    }

    // ----------------------------------其他------------------------------------

    /**
     * 回收图片
     */
    public static void recycleBitmap(ViewGroup viewGroup) {
        // A null group is ignored. The walk goes depth first, clearing every child's background
        // and also the image of each ImageView, but it leaves the group's own background alone.
        if (viewGroup != null) {
            int count = viewGroup.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = viewGroup.getChildAt(i);
                child.setBackgroundDrawable(null);
                if (child instanceof ViewGroup) {
                    recycleBitmap((ViewGroup) child);
                } else if (child instanceof ImageView) {
                    ((ImageView) child).setImageDrawable(null);
                }
            }
        }
    }

    /**
     * Returns null for empty input, for text that Base64.decode rejects (its
     * IllegalArgumentException is caught), or for bytes BitmapFactory cannot decode, since it
     * returns null then.
     */
    public static Bitmap base64StrToBitmap(String imgBase64) {
        Bitmap bitmap = null;
        if (!Util.isEmpty(imgBase64)) {
            try {
                byte[] bitmapArray = Base64.decode(imgBase64, Base64.DEFAULT);
                bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }
}
