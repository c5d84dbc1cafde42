/*
 * Decides which React Native bundle file to load and whether to fetch a new one, keeping the
 * active patch index in a static field. getBundleFile reads the stored patch JSON and returns the
 * extracted bundle path only when the stored app version matches the installed one and both the
 * bundle and the "unzip" marker exist. In every other case it clears the stored info. downLoad
 * compares a server config against the active index, so that index stays 0 unless getBundleFile
 * has run first.
 */
package com.briverex.lender.rn.manager;

import android.content.Context;

import com.briverex.lender.database.GlobalSimpleSP;
import com.briverex.lender.rn.entity.RNBundleConfig;
import com.briverex.lender.utils.FJson;
import com.briverex.lender.utils.FileUtil;
import com.briverex.lender.utils.L;
import com.briverex.lender.utils.MD5Util;
import com.briverex.lender.utils.Util;

import java.io.File;

public class RNBundleManager {

    /**
     * Reset to 0 at the start of each getBundleFile call and set to the patch index only when a
     * usable bundle is found. It is also exposed to JavaScript as bundleVersion.
     */
    private static int bundleVersion = 0;

    public static int getBundleVersion() {
        return bundleVersion;
    }

    private static String getBundleFilePath(String url){
        // Hashing the URL gives each patch URL its own directory, which ends in a separator so
        // file names can be appended.
        String filePath = FileUtil.getBundlePath() + MD5Util.md5(url) + File.separator;
        FileUtil.createDir(filePath);
        return filePath;
    }

    /**
     * 获取可以用的bundle文件路径
     * @param context
     * @return
     */
    public static String getBundleFile(Context context){
        String filePath = null;
        // Reset first so that any failure path, including an exception, leaves version 0 with a
        // null path.
        bundleVersion = 0;
        try {
            String bundleInfo = GlobalSimpleSP.getRNBundleInfo(context);
            L.v("RNBundleManager=====> getBundleFile: " + bundleInfo);
            if(!Util.isEmpty(bundleInfo)){
                RNBundleConfig bundleConfig = FJson.parseObject(bundleInfo, RNBundleConfig.class);
                // JSON that cannot be parsed is wiped so it is not parsed again next time.
                if(bundleConfig == null){
                    GlobalSimpleSP.storeRNBundleInfo(context,"");
                }else {
                    // A patch saved for another app version is discarded; for example, stored
                    // "1.2.0" against installed "1.3.0" clears the record. Files are left in place
                    // on this branch.
                    if(!Util.isEmpty(bundleConfig.getAppVersion()) && bundleConfig.getAppVersion().equals(Util.getVersionName(context))){
                        String bundlePath = bundleConfig.getLocalFilePath();
                        File bundleFile = new File(bundlePath + "index.android.bundle");
                        File unzipFile = new File(bundlePath + "unzip");
                        // Both files are required, and the marker exists only after a completed
                        // unzip.
                        if(bundleFile.exists() && unzipFile.exists()){
                            bundleVersion = bundleConfig.getPatchIndex();
                            filePath = bundleFile.getAbsolutePath();
                        }else {
                            GlobalSimpleSP.storeRNBundleInfo(context,"");
                            FileUtil.deleteDirectory(bundleConfig.getLocalFilePath());
                        }
                    }else {
                        GlobalSimpleSP.storeRNBundleInfo(context,"");
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Null means no downloaded bundle is usable.
        return filePath;
    }

    /**
     * 下载bundle
     * @param context
     * @param bundleConfig
     * @return
     */
    public static boolean downLoad(Context context, RNBundleConfig bundleConfig, RNBundleDownLoadManager.OnDownloadListener onDownloadListener){
        boolean downloadStarted = false;
        // Each nested check must pass: same package, same app version, a patch index different
        // from the loaded one, non-zero state, and a non-empty storage URL.
        if(bundleConfig != null && !Util.isEmpty(bundleConfig.getAppIdentifier()) && bundleConfig.getAppIdentifier().equals(context.getPackageName())){
            if(!Util.isEmpty(bundleConfig.getAppVersion()) && bundleConfig.getAppVersion().equals(Util.getVersionName(context))){
                if(bundleConfig.getPatchIndex() != getBundleVersion() && bundleConfig.getPatchState() != 0){
                    if(!Util.isEmpty(bundleConfig.getPatchStoragePath())){
                        // Writes the local directory into the passed-in config itself, so the
                        // caller's object carries that path afterwards.
                        bundleConfig.setLocalFilePath(getBundleFilePath(bundleConfig.getPatchStoragePath()));
                        if(!Util.isEmpty(bundleConfig.getLocalFilePath())){
                            L.e("RNBundleManager=====> 有新的可用下发文件：downLoad  url: " + bundleConfig.getPatchStoragePath() + "  filePath: " + bundleConfig.getLocalFilePath());
                            new RNBundleDownLoadManager(context).downLoad(bundleConfig.getPatchStoragePath(), bundleConfig.getLocalFilePath(),onDownloadListener);
                            downloadStarted = true;
                        }
                    }
                }
            }
        }
        // True only when a download was started; the result arrives later through the listener.
        return downloadStarted;
    }
}
