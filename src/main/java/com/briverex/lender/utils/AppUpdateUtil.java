/*
 * Runs an in-app update. showDialog records the update level and apk URL and shows a
 * non-cancelable dialog. The button starts DownloadTask, which streams the URL into a local apk
 * file and publishes progress to the bar and size text. When the task ends, the dialog is
 * dismissed, and if the bar is full and the apk's package name and signatures match the running
 * app, installProcess installs it. On Android 8 and above it first asks for install permission and
 * resumes through onActivityResult with request code 5020. Level 1 is handled as forced: closing
 * or cancelling exits all activities.
 */
package com.briverex.lender.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briverex.lender.R;
import com.briverex.lender.application.LoanApplication;
import com.briverex.lender.entities.AppUpdateInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Description:升级工具类
 */
public class AppUpdateUtil {

    private Activity     activity;
    private TextView     titleTxtView;
    private TextView     contentTxtView;
    private ProgressBar  progressBar;
    private ImageView    closeImg;
    private TextView     speedTxtView;
    private TextView     btnTxtView;
    private Dialog       dialog;
    /**
     * True from a successful task start until dismissDialog; while true, showDialog does nothing
     * and the button cancels.
     */
    private boolean      isDownload;
    /**
     * A value of 1 labels the running-download button "退出" and makes close or cancel exit the app.
     */
    private int          updateLevel;
    private String       appUrl;
    /**
     * Set by download and reused by cancel, install, the signature check and onActivityResult.
     */
    private String       filePath;
    private DownloadTask downloadTask;

    /**
     * Returns without effect for a null activity, a missing or empty URL, or while a download is
     * running.
     */
    public void showDialog(Activity context, AppUpdateInfo updateInfo) {

        if (context == null)  return;
        if (updateInfo == null || Util.isEmpty(updateInfo.getUrl())) return;
        // 正在下载，直接返回
        if (isDownload) return;

        this.activity = context;
        updateLevel = updateInfo.getLevel();
        appUrl = updateInfo.getUrl();

        initDialog(updateInfo.getTitle(), updateInfo.getContent());
    }

    /**
     * 初始化dialog弹框
     */
    private void initDialog(String title, String content) {
        // An existing dialog is shown again as it is; the new title and content are not applied to
        // it.
        if (dialog == null) {
            dialog = new Dialog(activity, R.style.DialogPushUpInAnimStyle);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.dialog_app_update_lender_layout);
            Window win = dialog.getWindow();
            win.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams params = win.getAttributes();
            int screenWidth = SystemUtils.getScreenWidth(activity);
            // Width is 80% of the screen, e.g. 1080 px becomes 864 px.
            params.width = (int) (screenWidth * 0.8);
            win.setAttributes(params);

            titleTxtView = win.findViewById(R.id.titleTxtView);
            contentTxtView = win.findViewById(R.id.contentTxtView);
            speedTxtView = win.findViewById(R.id.speedTxtView);
            progressBar = win.findViewById(R.id.progressBar);
            btnTxtView = win.findViewById(R.id.btnTxtView);
            closeImg = win.findViewById(R.id.closeImg);

            titleTxtView.setText(title);
            contentTxtView.setText(content);

            //初始状态不显示下载信息
            speedTxtView.setText("正在下载...");
            progressBar.setMax(100);
            progressBar.setProgress(0);
            btnTxtView.setText("立即升级");
            speedTxtView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.INVISIBLE);

            btnTxtView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isDownload) {
                        // 取消下载
                        cancelDownload();
                    } else {
                        // 执行下载操作
                        download();
                        // Checked again after download(), because file creation can fail (which
                        // dismisses the dialog) or the task start can throw; in both cases
                        // isDownload stays false and the dialog keeps its initial state.
                        if (isDownload) {
                            btnTxtView.setText(updateLevel == 1 ? "退出" : "取消");
                            speedTxtView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.VISIBLE);
                            closeImg.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });

            closeImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                    if (updateLevel == 1) {
                        LoanApplication.getInstance().exitAllActivity();
                    }
                }
            });
        }

        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 执行下载操作
     */
    private void download() {
        // The file name is fixed per app name, so each download writes to the same path.
        File file = FileUtil.createFile(FileUtil.getApkPath(), Util.getAppName(activity) + ".apk");
        if (file == null) {
            dismissDialog();
        } else {
            filePath = file.getAbsolutePath();
            try {
                downloadTask = new DownloadTask();
                // Argument order matters: doInBackground reads params[0] as the URL and params[1]
                // as the target path.
                downloadTask.execute(appUrl, file.getAbsolutePath());
                // Set only after execute returned without throwing.
                isDownload = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 取消下载
     */
    private void cancelDownload() {
        if (downloadTask != null) {
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a cancelled
            // download never reaches the install step.
            downloadTask.cancel(true);
            downloadTask = null;
        }
        dismissDialog();
        // Removes the partly written apk.
        FileUtil.deleteFile(filePath);
        if (updateLevel == 1) {
            //强制更新,直接退出app（强制更新的apk还未更新完，进行退出操作）
            LoanApplication.getInstance().exitAllActivity();
        }
    }

    private void dismissDialog() {
        // Resetting the flag and dropping the dialog makes the next showDialog build a fresh
        // dialog and views.
        isDownload = false;
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /**
     * 安装步骤
     *
     * @param appPath  app的路径
     */
    public void installProcess(final Activity activity, String appPath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 8.0以上系统，安装应用需要获得未知应用安装的权限。
            PackageManager packageManager = activity.getPackageManager();
            boolean hasInstallPermission = packageManager.canRequestPackageInstalls();
            if (!hasInstallPermission) {
                D.show(activity, null,
                        "应用安装需要授权，请允许授权！",
                        "取消",
                        "确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    Uri packageURI = Uri.parse("package:" + activity.getPackageName());
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                                    // 5020 is the request code matched in onActivityResult, which
                                    // calls installProcess again, so the prompt repeats if
                                    // permission is still missing.
                                    activity.startActivityForResult(intent, 5020);
                                }
                                dialog.dismiss();
                            }
                        });
                return;
            } else {
                Util.installAPK(activity, appPath);
            }
        } else {
            Util.installAPK(activity, appPath);
        }
    }

    /**
     * 校验下载的apk与当前应用包名、签名一致
     */
    private boolean hasSameSignature(String apkPath) {
        // Requires the archive's package name to equal the app's and its signature set to equal
        // the installed app's; a read error or missing data yields false.
        if (activity == null || Util.isEmpty(apkPath)) return false;
        try {
            PackageManager pm = activity.getPackageManager();
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                    || !activity.getPackageName().equals(archiveInfo.packageName)) {
                return false;
            }
            PackageInfo appInfo = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            if (appInfo == null || appInfo.signatures == null) return false;
            // Compared as sets, so signature order does not matter.
            return new HashSet<Signature>(Arrays.asList(appInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 5020:
                // Uses the stored filePath; if no download happened in this instance it is null.
                installProcess(activity, filePath);
                break;
        }
    }

    /**
     * App下载任务
     */
    class DownloadTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            L.v("doInBackground===>"
                    + " url：" + params[0]
                    + "   filePath：" + params[1]);
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(params[0]);
                URLConnection connection = url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                int fileSize = connection.getContentLength();
                //无法获取文件大小时不下载
                if (fileSize <= 0) {
                    L.v("无法获取文件大小");
                    return null;
                }
                input = connection.getInputStream();
                output = new FileOutputStream(params[1]);
                //声明把字节数据写入缓冲区
                byte data[] = new byte[4096];
                //读了多少个字节
                int total = 0;
                int readLen;
                while ((readLen = input.read(data)) != -1) {
                    total += readLen;
                    output.write(data, 0, readLen);
                    //publishProgress（）：在doInBackground（）中调用，用于在界面上显示进度
                    if (total <= fileSize) {
                        publishProgress(fileSize, total);
                    }
                }
                output.flush();
                return params[1];
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (output != null) {
                        output.close();
                    }
                    if (input != null) {
                        input.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return params[1];
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Example: values 20971520 and 10485760 give "10.00M/20.00M" and progress 50.
            double fileSize = values[0];
            double current = values[1];
            if (speedTxtView != null) {
                DecimalFormat df = new DecimalFormat("0.00");
                double fileSizeM = fileSize / 1024 / 1024;
                double currentM = current / 1024 / 1024;
                String txt = df.format(currentM) + "M/" + df.format(fileSizeM) + "M";
                speedTxtView.setText(txt);
            }
            if (progressBar != null) {
                // The cast truncates, so the bar reaches 100 only when current equals fileSize;
                // 99.99% shows 99.
                int progress = (int) ((current / fileSize) * 100);
                progressBar.setProgress(progress);
            }
        }

        @Override
        protected void onPostExecute(String s) {
            L.v("onPostExecute===>" + filePath);
            // Clears the task and dismisses the dialog before judging the result. The progressBar
            // field still references the dismissed dialog's view, so its last progress can be
            // read.
            downloadTask = null;
            dismissDialog();
            //进度和最大值一样时，表示下载完成
            if (progressBar != null && progressBar.getMax() == progressBar.getProgress()) {
                // A downloaded apk that fails the package or signature check is deleted rather
                // than installed.
                if (hasSameSignature(filePath)) {
                    installProcess(activity, filePath);
                } else {
                    FileUtil.deleteFile(filePath);
                    ToastUtil.showCenter(activity, "下载失败，请检查网络连接！");
                }
            } else {
                ToastUtil.showCenter(activity, "下载失败，请检查网络连接！");
            }
        }
    }
}
