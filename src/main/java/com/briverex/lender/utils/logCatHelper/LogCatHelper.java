/*
 * Writes debug-build log text to files, one file per call, in the request/, statistic/, other/ or
 * error/ subfolder of the log path. Each public write method returns early outside debug mode or
 * on empty input, builds the folder with getFileDir and names the file by the current time plus
 * "--" plus key. The write itself is wrapped in a WriteToFileTask and handed to TaskManager rather
 * than done on the caller's thread of control. One shared instance is held by a private enum.
 */
package com.briverex.lender.utils.logCatHelper;

import com.briverex.lender.application.LoanApplication;
import com.briverex.lender.network.task.TaskManager;
import com.briverex.lender.utils.DateUtil;
import com.briverex.lender.utils.FileUtil;
import com.briverex.lender.utils.Util;
import com.briverex.lender.utils.logCatHelper.task.WriteToFileTask;

public class LogCatHelper {
    public static LogCatHelper getInstance() {
        return LogCatHelper.Singleton.INSTANCE.getInstance();
    }

    /**
     * Plain string concatenation with no separator added, so subDir carries its own trailing
     * slash, as in "request/"; an empty subDir yields the bare log path.
     */
    public String getFileDir(String subDir) {
        String fileDir = FileUtil.getLogPath();
        if (!Util.isEmpty(subDir)) {
            fileDir = fileDir + subDir;
        }
        return fileDir;
    }

    private void writeToFile(String dir, String fileName, String msg) {
        WriteToFileTask task = new WriteToFileTask(dir, fileName, msg);
        TaskManager.getInstance().addTask(task);
    }

    public void writeReqToFile(String key, String msg) {
        // The key becomes part of the file name, so an empty key is rejected here along with
        // non-debug builds.
        if (!LoanApplication.getInstance().getAppBuildConfig().isDebugMode() || Util.isEmpty(key)) return;

        String fileDir = getFileDir("request/");
        // The time part uses dots instead of colons, giving names like "yyyy-MM-dd
        // HH.mm.ss.SSS--login"; millisecond precision keeps calls with the same key apart unless
        // they fall in the same millisecond.
        String fileName = DateUtil.getNow("yyyy-MM-dd HH.mm.ss.SSS") + "--" + key;
        writeToFile(fileDir, fileName, msg);
    }

    public void writeStatisticToFile(String key, String msg) {
        if (!LoanApplication.getInstance().getAppBuildConfig().isDebugMode() || Util.isEmpty(key)) return;

        String fileDir = getFileDir("statistic/");
        String fileName = DateUtil.getNow("yyyy-MM-dd HH.mm.ss.SSS") + "--" + key;
        writeToFile(fileDir, fileName, msg);
    }

    public void writeOtherToFile(String key, String msg) {
        if (!LoanApplication.getInstance().getAppBuildConfig().isDebugMode() || Util.isEmpty(key)) return;

        String fileDir = getFileDir("other/");
        String fileName = DateUtil.getNow("yyyy-MM-dd HH.mm.ss.SSS") + "--" + key;
        writeToFile(fileDir, fileName, msg);
    }

    public void writeErrorToFile(String key, String msg) {
        // Unlike the other writers, this checks msg rather than key, so an empty key still writes
        // a file whose name ends in "--".
        if (!LoanApplication.getInstance().getAppBuildConfig().isDebugMode() || Util.isEmpty(msg)) return;

        String fileDir = getFileDir("error/");
        String fileName = DateUtil.getNow("yyyy-MM-dd HH.mm.ss.SSS") + "--" + key;
        writeToFile(fileDir, fileName, msg);
    }

    /**
     * Enum-held singleton: the JVM builds INSTANCE, and with it the LogCatHelper, once when the
     * enum is first used.
     */
    private enum Singleton {
        INSTANCE;

        private LogCatHelper singleton = null;

        private Singleton() {
            this.singleton = new LogCatHelper();
        }

        public LogCatHelper getInstance() {
            return this.singleton;
        }
    }
}
