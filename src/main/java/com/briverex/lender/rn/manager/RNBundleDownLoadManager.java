/*
 * Downloads a zipped bundle archive over HTTP into a target directory, unzips it there and reports
 * the outcome on the UI thread. downLoad builds the archive path and wires up a
 * DownloadResponseHandler. On success it unzips the archive, deletes it and writes an empty
 * "unzip" marker file; on failure it deletes the whole directory. Progress, success and failure
 * all reach the OnDownloadListener through UIOnMainThread, and a null listener is tolerated.
 * RNBundleManager.getBundleFile checks for the marker file before it trusts an extracted bundle.
 */
package com.briverex.lender.rn.manager;

import android.content.Context;
import android.net.Uri;

import com.briverex.lender.network.net.httpclient.DownloadResponseHandler;
import com.briverex.lender.network.net.httpclient.httputil.HttpUtil;
import com.briverex.lender.network.task.UIOnMainThread;
import com.briverex.lender.utils.FileUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

public class RNBundleDownLoadManager {
    private Context context;

    public RNBundleDownLoadManager(Context context) {
        this.context = context;
    }

    public void downLoad(String url, String filePath, final OnDownloadListener downloadListener) {
        String fileName = Uri.parse(url).getLastPathSegment();
        // filePath must end with a separator because the file name is appended directly. For
        // example, filePath ".../abc/" and a URL ending in "patch.zip" give ".../abc/patch.zip".
        final String downloadFile = filePath + fileName;  //压缩包下载路径
        DownloadResponseHandler downloadResponseHandler = new DownloadResponseHandler(downloadFile) {
            @Override
            public void onSuccess(int statusCode, Map<String, List<String>> headers, File file, Object targetObj) {
                super.onSuccess(statusCode, headers, file, targetObj);

                if (file != null) {
                    //解压文件
                    int ret = FileUtil.unzip(filePath, file);
                    //删除压缩文件
                    file.delete();
                    if (ret == 1) { //解压成功
                        // The marker is written only after a full unzip, so a directory without it
                        // is rejected by RNBundleManager.getBundleFile.
                        File unzipMarker = FileUtil.createFile(filePath,"unzip");
                        if(unzipMarker != null){
                            FileUtil.writeFile(unzipMarker,"",false);
                        }
                        //回调
                        UIOnMainThread.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (downloadListener != null) {
                                    downloadListener.onSuccess();
                                }
                            }
                        });

                        // Returning here skips the cleanup below. That cleanup runs when the file
                        // is null or when unzip did not return 1.
                        return;
                    }
                }
                // 删除下载文件
                FileUtil.deleteDirectory(filePath);
                // 回调
                UIOnMainThread.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (downloadListener != null) {
                            downloadListener.onFailure();
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Map<String, List<String>> headers, String responseBody, Throwable error, Object targetObj) {
                super.onFailure(statusCode, headers, responseBody, error, targetObj);
                // 删除下载文件
                FileUtil.deleteDirectory(filePath);

                UIOnMainThread.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (downloadListener != null) {
                            downloadListener.onFailure();
                        }
                    }
                });
            }
        };
        // Progress values are passed through unchanged to the listener on the UI thread.
        downloadResponseHandler.setProgressListener(new DownloadResponseHandler.ProgressListener() {
            @Override
            public void onProgressUpdate(final int... values) {
                UIOnMainThread.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (downloadListener != null) {
                            downloadListener.onProgressUpdate(values);
                        }
                    }
                });
            }
        });
        HttpUtil.getInstance().download(url, downloadResponseHandler);
    }

    public interface OnDownloadListener{
        void onProgressUpdate(final int... values);

        void onSuccess();

        void onFailure();
    }
}
