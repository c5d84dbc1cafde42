/*
 * Queued task that writes one message into one file: doTask asks FileUtil to create the file in
 * the given folder and writes msg only when a file comes back. It returns null.
 */
package com.briverex.lender.utils.logCatHelper.task;

import com.briverex.lender.network.entity.MSG;
import com.briverex.lender.network.task.ITask;
import com.briverex.lender.utils.FileUtil;

import java.io.File;

public class WriteToFileTask extends ITask {
    private String msg;
    private String fileDir;
    private String fileName;

    public WriteToFileTask(String dir, String fileName, String msg) {
        super(0);
        this.msg = msg;
        this.fileDir = dir;
        this.fileName = fileName;
    }

    @Override
    public MSG doTask() {
        File file = FileUtil.createFile(fileDir, fileName);
        if (file != null) {
            FileUtil.writeFile(file, msg, false);
        }
        return null;
    }
}
