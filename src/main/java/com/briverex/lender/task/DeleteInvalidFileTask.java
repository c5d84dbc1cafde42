/*
 * Deletes every direct child of one directory on a background thread, except any entry whose name
 * matches ignoreFileName; subdirectories go through FileUtil.deleteDirectory and plain files
 * through File.delete, errors are printed, and the task returns null.
 */
package com.briverex.lender.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.briverex.lender.utils.FileUtil;

import java.io.File;

/**
 * 删除无效文件
 */

public class DeleteInvalidFileTask extends AsyncTask {
    private String parentPath;
    private String ignoreFileName;

    public DeleteInvalidFileTask(String parentPath, String ignoreFileName) {
        this.parentPath = parentPath;
        this.ignoreFileName = ignoreFileName;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        if (!TextUtils.isEmpty(parentPath)) {
            try {
                File file = new File(parentPath);
                if (file.exists() && file.isDirectory()) {
                    File[] files = file.listFiles();
                    // listFiles returns null if the path stops being a directory or cannot be
                    // read, so this check prevents a NullPointerException.
                    if (files != null && files.length > 0) {
                        for (File childFile : files) {
                            // The match is exact; with a null ignoreFileName equals is false, so
                            // only nameless entries are kept.
                            if (TextUtils.isEmpty(childFile.getName()) || childFile.getName().equals(ignoreFileName)) {
                                continue;
                            }
                            if (childFile.isDirectory()) {
                                FileUtil.deleteDirectory(childFile.getAbsolutePath());
                            } else {
                                // The delete result is ignored, so a file that cannot be removed
                                // stays without notice.
                                childFile.delete();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
