package com.briverex.lender.utils;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.util.Arrays;
import java.util.List;

/**
 * Uri 工具：Uri转文件路径，WebView链接拦截
 */
public class UriUtils {

    /**
     * Schemes the WebView loads itself; every other scheme (tel:, mailto:, sms:, market:, intent:,
     * other apps' schemes) is handed to the system.
     */
    private static final List<String> WEB_SCHEMES = Arrays.asList("http", "https", "file", "about", "data", "javascript");

    /**
     * 由Uri获取文件路径（相册、文件选择的返回结果）
     *
     * @return the file path, or null when the uri names no local file
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            try {
                String docId = DocumentsContract.getDocumentId(uri);
                String[] split = docId.split(":");
                switch (uri.getAuthority()) {
                    case "com.android.externalstorage.documents":
                        return "primary".equalsIgnoreCase(split[0]) ? Environment.getExternalStorageDirectory() + "/" + split[1] : null;
                    case "com.android.providers.downloads.documents":
                        return getDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId)), null, null);
                    case "com.android.providers.media.documents":
                        Uri contentUri = "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                                : "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
                    default:
                        return null;
                }
            } catch (RuntimeException e) {
                // ids with no number or no path (raw:..., msf:..., a bare root) name no file here
                return null;
            }
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    /**
     * The _data column (file path) of a content uri, or null.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * WebView链接拦截：网页链接交给WebView，其他协议（电话、邮件、应用市场、intent://、其他应用）由系统打开。
     *
     * @return true when the url was handled here and the WebView must not load it
     */
    public static boolean processResult(Context context, String url) {
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null || WEB_SCHEMES.contains(uri.getScheme().toLowerCase())) {
            return false;
        }
        try {
            Intent intent = "intent".equalsIgnoreCase(uri.getScheme())
                    ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, uri);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            // No app takes it: the WebView still must not load a scheme it cannot show.
            L.e("processResult=====>" + e.toString());
        }
        return true;
    }
}
