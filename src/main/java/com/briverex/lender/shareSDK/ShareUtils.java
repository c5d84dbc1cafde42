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

/**
 * Each call uses a new ShareManager. An empty platform key or empty content makes a call do
 * nothing. Keys are those in ShareMappingContants, e.g. "weixin".
 */
public class ShareUtils {
    public static void shareText(String platformsName, String shareText, ShareSdkBaseManager.ShareSdkCallback shareSdkCallback) {
        if (!TextUtils.isEmpty(platformsName) && !TextUtils.isEmpty(shareText)) {
            Platform platforms = ShareSDK.getPlatform(ShareMappingContants.getPlatformNameByKey(platformsName));
            ShareManager shareManager = new ShareManager();
            shareManager.shareText(platforms, shareText, shareSdkCallback);
        }
    }

    public static void shareBitmap(String platformsName, Bitmap shareBitmap, ShareSdkBaseManager.ShareSdkCallback shareSdkCallback) {
        if (!TextUtils.isEmpty(platformsName) && shareBitmap != null && !shareBitmap.isRecycled()) {
            // Every bitmap share writes to the same cache file, IMG_share_cache.jpg, at quality
            // 100.
            File file = FileUtil.createFile(FileUtil.getCacheImagePath(), "IMG_share_cache.jpg");
            String filePath = FileUtil.saveBitmapToSDCard(shareBitmap, file, 100);
            Platform platforms = ShareSDK.getPlatform(ShareMappingContants.getPlatformNameByKey(platformsName));
            ShareManager shareManager = new ShareManager();
            shareManager.shareImage(platforms, filePath, null, shareSdkCallback);
            // The passed bitmap is recycled once the share is handed off, so the caller must not
            // use it afterwards.
            if (!shareBitmap.isRecycled()) {
                shareBitmap.recycle();
                System.gc();
            }
        }
    }

    public static void shareImage(String platformsName, String imagePath, ShareSdkBaseManager.ShareSdkCallback shareSdkCallback) {
        if (!TextUtils.isEmpty(platformsName) && !TextUtils.isEmpty(imagePath)) {
            try {
                // OutOfMemoryError is an Error, not an Exception, so it needs its own catch. If
                // decoding fails, nothing is shared and no callback is made.
                Bitmap bitmap = FileUtil.getLoacalBitmap(imagePath, 0, 0);
                shareBitmap(platformsName, bitmap, shareSdkCallback);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    public static void singleShareWebpager(ShareContent shareContent, ShareSdkBaseManager.ShareSdkCallback shareSdkCallback) {
        if (shareContent != null && !TextUtils.isEmpty(shareContent.getKey())) {
            Platform platforms = ShareSDK.getPlatform(ShareMappingContants.getPlatformNameByKey(shareContent.getKey()));
            ShareManager shareManager = new ShareManager();
            shareManager.shareWebpager(platforms, shareContent, shareSdkCallback);
        }
    }

    /**
     * A null context or an empty list shows no dialog.
     */
    public static void showShareDialog(Context context, List<ShareContent> shareContentList) {
        if (shareContentList == null || shareContentList.size() == 0 || context == null) {
            return;
        }
        ShareDialog shareDialog = new ShareDialog(context);
        shareDialog.showDialog(shareContentList, new ShareDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int positionId, ShareContent shareContent) {
                // Shares started from the dialog pass no callback, so their outcome is not
                // reported.
                singleShareWebpager(shareContent, null);
            }
        });
    }
}
