/*
 * Runs one Android runtime-permission request at a time. request checks its arguments, stores the
 * request code, callback and permissions in fields, and then calls onGranted at once or asks the
 * system, first offering the caller's rationale UI when any permission calls for one. The host
 * activity must forward onRequestPermissionsResult here, and results with another request code are
 * ignored. If all are granted it calls onGranted. If some permission is denied with no rationale,
 * it treats this as "never ask again": handleNoTipAgain gets first say, otherwise a rationale
 * leads to app settings. Anything else goes to onDenied. Each request call overwrites the fields,
 * so only the latest request is answered.
 */
package com.webank.mbank.permission_request;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.support.annotation.RequiresApi;
import android.util.Log;

/*
 * description：权限请求封装类
 */
public class PermissionRequest {

    /**
     * Stored by request and read when the asynchronous result comes back.
     */
    private int   requestCode;
    private PermissionCallback callback;
    private String[] permissions;

    /**
     * areAllGranted returns true below API 23, so the API-23-only requestPermissions path is
     * reached only on M and above.
     */
    @SuppressLint("NewApi")
    public void request(Activity activity, int requestCode, PermissionCallback callback, String... permissions) {
        checkArguments(activity, callback, permissions);
        this.requestCode = requestCode;
        this.callback = callback;
        this.permissions = permissions;
        //已经授过权直接回调，没有直接请求授权
        if (areAllGranted(activity, permissions)) {
            // The callback gets the full requested array, not only the newly granted ones.
            callback.onGranted(permissions);
        } else {
            requestPermissions(activity);
        }
    }


    @SuppressLint("NewApi")
    public void onRequestPermissionsResult(final Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // The requestCode parameter shadows the field; the comparison is with the value stored by
        // request.
        if (requestCode == this.requestCode) {
            if (isAllGranted(grantResults)) {
                callback.onGranted(permissions);
            } else if (isNeverAskAgain(activity, permissions, grantResults)) {
                Log.d("PermissionUtils", "user tell no tip again");
                // A true return means the caller handled it; false falls back to a rationale whose
                // proceed opens app settings.
                if (!callback.handleNoTipAgain(permissions)) {//处理用户不再提示了
                    callback.showRationale(new RationaleListener() {
                        @Override
                        public void onProceed() {
                            // Settings is opened for a result with the same request code, so the
                            // activity's onActivityResult can tell which flow it came from.
                            openAppSettings(activity,requestCode);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }
            } else {
                // Some permission was denied while its rationale can still be shown, so the caller
                // may simply ask again later.
                callback.onDenied(permissions, grantResults);
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestPermissions(final Activity activity) {
        // A rationale is shown if any one of the permissions wants one, and the system request
        // waits until the user proceeds.
        if (shouldShowRationale(activity, permissions)) {//显示提示信息
            Log.d("PermissionUtils", "need show permission tip");
            callback.showRationale(new RationaleListener() {
                @Override
                public void onProceed() {
                    Log.i("PermissionUtils", "proceed:用户同意去授权");
                    requestPermissions(activity,requestCode,permissions);
                }

                @Override
                public void onCancel() {
                    Log.i("PermissionUtils", "cancel: 用户不同意去授权");
                    // A cancelled rationale passes null grantResults, since the system was never
                    // asked.
                    callback.onDenied(permissions, null);
                }
            });
        } else {//不显示提示信息
            Log.d("PermissionUtils", "don't need show permission tip");
            requestPermissions(activity,requestCode,permissions);
        }
    }


    private void openAppSettings(Activity activity, int requestCode) {
        // Builds a "package:" URI for this app, which the details-settings screen needs to open on
        // the right app.
        Uri packageURI = Uri.fromParts("package", activity.getPackageName(), null);
        Intent appSettings = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        activity.startActivityForResult(appSettings, requestCode);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestPermissions(Activity activity, int requestCode, String... permissions) {
        // Asynchronous: the answer comes back through the activity's onRequestPermissionsResult
        // with this requestCode.
        activity.requestPermissions(permissions, requestCode);
    }

    /**
     * Throws IllegalArgumentException for a null activity, a null callback, or a null or empty
     * permission list.
     */
    private void checkArguments(Activity activity, PermissionCallback callback, String[] permissions) {
        if (activity == null) {
            throw new IllegalArgumentException("ctx cannot be null");
        }

        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }
        if (permissions == null || permissions.length == 0) {
            throw new IllegalArgumentException("you must apply one permission at least");
        }
    }

    /**
     * 获取指定权限是否已经给授权
     *
     * @param activity 上下文
     * @param permission  权限名称
     * @return true 已授权 false 没授权
     */
    private boolean isPermissionGranted(Activity activity, String permission) {
        // Checks the permission against this process's own pid and uid.
        return activity.checkPermission(permission, Process.myPid(),
                Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 是否所有权限都已经授权
     *
     * @param activity 上下文
     * @param permissions 给定的权限组
     * @return true 包含的权限都授权 false 没全部授权
     */
    private boolean areAllGranted(Activity activity, String[] permissions) {
        // Below API 23 permissions are granted at install time, so every request counts as already
        // granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // 首先判断是否为空，只有一个权限，不用循环
        if (permissions == null || permissions.length == 0) {
            return true;
        } else if (permissions.length == 1) {
            // The single-permission shortcut gives the same result the loop would.
            return isPermissionGranted(activity, permissions[0]);
        } else {
            for (int i = 0; i < permissions.length; i++) {
                boolean isGranted = isPermissionGranted(activity, permissions[i]);
                if (!isGranted) {
                    return false;
                }
            }
            return true;
        }
    }
    /**
     * 如果用户点击拒绝并选择不再提示，需要自己弹窗显示该权限的重要性，然后引导用户到设置页面打开权限。
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean isNeverAskAgain(Activity activity, String[] permissions, int[] grantResults) {
        // Returns true at the first permission with no rationale that is denied; null grantResults
        // counts as denied. Example: [A granted, B denied], both without a rationale, gives true
        // because of B, while A is skipped as granted.
        if (permissions == null || permissions.length == 0) return false;
        for (int i = 0; i < permissions.length; i++) {
            //不需要显示提示且没有授权，视为用户选择了不再提示
            if (!activity.shouldShowRequestPermissionRationale(permissions[i]) && (grantResults == null || (grantResults[i] == PackageManager.PERMISSION_DENIED))) {
                Log.d("PermissionUtils", "this permission is set no tip again:" + permissions[i]);
                return true;
            }
        }
        return false;
    }

    private boolean isAllGranted(int[] grantResults) {
        // 只有权限全部通过才返回true, 这里不采取一个通过就返回true
        if (grantResults == null || grantResults.length == 0) return false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    /**
     * Checks if rationale should be shown for some of the permissions.
     *
     * @param activity    包含有权限的上下文
     * @param permissions 待请求的权限组
     * @return true in case rationale should be shown for some permission;
     * false in case no permissions were passed.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean shouldShowRationale(Activity activity, String[] permissions) {
        // False for no permissions; true as soon as any single one wants a rationale.
        if (permissions == null || permissions.length == 0) return false;
        for (int i = 0; i < permissions.length; i++) {
            if (activity.shouldShowRequestPermissionRationale(permissions[i])) {
                return true;
            }
        }
        return false;
    }


    /**
     * Implemented by the caller; every outcome of a request reaches it through these methods.
     */
    public interface PermissionCallback {

        /**
         * 回到权限申请结果
         * @param permissions 允许的权限
         */
        void onGranted(String[] permissions);

        /**
         * 拒绝的权限
         */
        void onDenied(String[] permissions, int[] grantResults);

        /**
         * @return true-> 处理了用户选择了不再提示的权限 false-> 没有处理用户选择了不再提示的权限
         */
        boolean handleNoTipAgain(String[] permissions);

        /**
         * 显示提示信息
         */
        void showRationale(RationaleListener listener);
    }


    /**
     * Given to showRationale: onProceed continues the flow, and onCancel ends it with onDenied or,
     * in the never-ask-again case, does nothing.
     */
    public interface RationaleListener {
        void onProceed();

        void onCancel();
    }
}
