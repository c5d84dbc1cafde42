package com.briverex.lender.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

/**
 * 系统DownloadManager下载文件（网页下载链接、安装包），进度和完成显示在通知栏，点击完成通知打开文件（apk即安装）。
 */
public class DownLoadUtil {

    private Context context;

    public DownLoadUtil(Context context) {
        this.context = context;
    }

    /**
     * @param url   文件地址
     * @param title 通知栏标题，为空时用文件名
     */
    public void download(String url, String title) {
        String fileName = URLUtil.guessFileName(url, null, null);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(Util.isEmpty(title) ? fileName : title);
        // The type lets the finished download's notification open the file (an apk in the installer).
        request.setMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(fileName)));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The app's own download folder needs no storage permission.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManager.enqueue(request);
    }
}
