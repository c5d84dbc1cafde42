package com.briverex.lender.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.webank.mbank.permission_request.PermissionRequest;

import java.lang.ref.WeakReference;

/**
 * 权限申请，基于 {@link PermissionRequest}。
 * The activity that asked forwards its onRequestPermissionsResult to requestPermissionsResult
 * (MainActivity does), and the answer reaches the PermissionGrant given with the request.
 */
public class PermissionUtils {

    /**
     * Request code of requestMultiPermissionsAll; checkPermission brings its own.
     */
    private static final int CODE_MULTI_PERMISSION = 100;

    /**
     * PermissionRequest tracks one request at a time, so a later request replaces an earlier one.
     */
    private static final PermissionRequest permissionRequest = new PermissionRequest();
    private static WeakReference<Activity> requestActivity;
    /**
     * Results of the answer being handled: PermissionRequest hands only the permissions to its
     * never-ask-again path, and the PermissionGrant gets both.
     */
    private static int[] handledGrantResults;

    /**
     * 申请全部权限，已全部授权时立即回调onPermissionGranted，否则向系统申请。
     */
    public static void requestMultiPermissionsAll(Activity activity, String[] permissions, PermissionGrant grant) {
        request(activity, CODE_MULTI_PERMISSION, permissions, grant);
    }

    /**
     * Activity.onRequestPermissionsResult 转发到这里。
     */
    public static void requestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Activity activity = requestActivity == null ? null : requestActivity.get();
        if (activity == null) {
            return;
        }
        handledGrantResults = grantResults;
        permissionRequest.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * @return true when every permission is granted; otherwise they are asked for with
     * requestCode and a denial shows the settings dialog with message.
     */
    public static boolean checkPermission(final Activity activity, int requestCode, String[] permissions, final String message) {
        final boolean[] granted = {false};
        request(activity, requestCode, permissions, new PermissionGrant() {
            @Override
            public void onPermissionGranted() {
                granted[0] = true;
            }

            @Override
            public void onPermissionDenied(String[] permissions, int[] grantResults) {
                openSystemSetting(activity, message);
            }
        });
        return granted[0];
    }

    /**
     * 提示框，引导用户去设置页面打开权限
     */
    public static void openSystemSetting(final Context context, String message) {
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(message)
                .setNegativeButton("取消", null)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startAppSettings(context);
                    }
                })
                .show();
    }

    /**
     * 打开应用详情设置页面
     */
    public static void startAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static void request(Activity activity, int requestCode, String[] permissions, final PermissionGrant grant) {
        requestActivity = new WeakReference<>(activity);
        permissionRequest.request(activity, requestCode, new PermissionRequest.PermissionCallback() {
            @Override
            public void onGranted(String[] permissions) {
                grant.onPermissionGranted();
            }

            @Override
            public void onDenied(String[] permissions, int[] grantResults) {
                grant.onPermissionDenied(permissions, grantResults);
            }

            @Override
            public boolean handleNoTipAgain(String[] permissions) {
                // "Don't ask again" is a denial too: the caller's onPermissionDenied shows its own
                // settings prompt.
                grant.onPermissionDenied(permissions, handledGrantResults);
                return true;
            }

            @Override
            public void showRationale(PermissionRequest.RationaleListener listener) {
                // No rationale screen of our own: the system dialog is asked for directly.
                listener.onProceed();
            }
        }, permissions);
    }

    public interface PermissionGrant {
        void onPermissionGranted();

        /**
         * @param permissions  the permissions of the request
         * @param grantResults their results, in the same order
         */
        void onPermissionDenied(String[] permissions, int[] grantResults);
    }
}
