/*
 * Static entry points that send text, images or web pages through ShareSDK. Each method turns a
 * short platform key into a ShareSDK platform name through ShareMappingContants, gets the Platform
 * and passes the content to a new ShareManager. shareImage decodes a file into a Bitmap and hands
 * it to shareBitmap, which writes it to a cache file and shares that path. showShareDialog shows
 * the choices in a ShareDialog and shares the picked item as a web page.
 */
package com.briverex.lender.shareSDK;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.briverex.lender.shareSDK.config.ShareMappingContants;
import com.briverex.lender.shareSDK.entity.ShareContent;
import com.briverex.lender.shareSDK.manager.ShareManager;
import com.briverex.lender.shareSDK.manager.ShareSdkBaseManager;
import com.briverex.lender.utils.FileUtil;

import java.io.File;
import java.util.List;

public class ShareUtils {
    public static void shareText(String platformKey, String shareText, ShareSdkBaseManager.ShareSdkCallback shareSdkCallback) {
        // An empty key or empty text returns without calling the callback, so the caller gets no
        // result.
        if (!TextUtils.isEmpty(platformKey) && !TextUtils.isEmpty(shareText)) {
            // An unknown key maps to a null platform name.
            Platform platform = ShareSDK.getPlatform(ShareMappingContants.getPlatformNameByKey(platformKey));
            ShareManager shareManager = new ShareManager();
            shareManager.shareText(platform, shareText, shareSdkCallback);
        }
    }

    public static void shareBitmap(String platformKey, Bitmap shareBitmap, ShareSdkBaseManager.ShareSdkCallback shareSdkCallback) {
        if (!TextUtils.isEmpty(platformKey) && shareBitmap != null && !shareBitmap.isRecycled()) {
            // The cache file name is fixed, so each bitmap share reuses the same file.
            File file = FileUtil.createFile(FileUtil.getCacheImagePath(), "IMG_share_cache.jpg");
            // The bitmap is saved at quality 100, and the returned path is what gets shared.
            String filePath = FileUtil.saveBitmapToSDCard(shareBitmap, file, 100);
            Platform platform = ShareSDK.getPlatform(ShareMappingContants.getPlatformNameByKey(platformKey));
            ShareManager shareManager = new ShareManager();
            shareManager.shareImage(platform, filePath, null, shareSdkCallback);
            // The bitmap is recycled once its path has been handed to ShareManager, so the caller
            // must not draw or reuse it afterwards.
            if (!shareBitmap.isRecycled()) {
                shareBitmap.recycle();
                System.gc();
            }
        }
    }

    public static void shareImage(String platformKey, String imagePath, ShareSdkBaseManager.ShareSdkCallback shareSdkCallback) {
        if (!TextUtils.isEmpty(platformKey) && !TextUtils.isEmpty(imagePath)) {
            try {
                // Decoding is wrapped because a large image can throw OutOfMemoryError, which is
                // caught here and printed instead of crashing.
                Bitmap bitmap = FileUtil.getLoacalBitmap(imagePath, 0, 0);
                shareBitmap(platformKey, bitmap, shareSdkCallback);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    public static void singleShareWebpager(ShareContent shareContent, ShareSdkBaseManager.ShareSdkCallback shareSdkCallback) {
        // A null item or one with an empty key is skipped.
        if (shareContent != null && !TextUtils.isEmpty(shareContent.getKey())) {
            Platform platform = ShareSDK.getPlatform(ShareMappingContants.getPlatformNameByKey(shareContent.getKey()));
            ShareManager shareManager = new ShareManager();
            shareManager.shareWebpager(platform, shareContent, shareSdkCallback);
        }
    }

    public static void showShareDialog(Context context, List<ShareContent> shareContentList) {
        // A null context or an empty list returns before any dialog is created.
        if (shareContentList == null || shareContentList.size() == 0 || context == null) {
            return;
        }
        ShareDialog shareDialog = new ShareDialog(context);
        shareDialog.showDialog(shareContentList, new ShareDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int positionId, ShareContent shareContent) {
                // No callback is passed, so the dialog's caller gets no share result.
                singleShareWebpager(shareContent, null);
            }
        });
    }
}
