/*
 * Saves a response body to a file instead of parsing it as text. onResponse overrides the parent
 * version: it streams the body into fileAbsolutePath, reports progress, then calls the File
 * overload of onSuccess or the String overload of onFailure. These callbacks run directly on the
 * OkHttp callback thread, not through the parent's main-thread handoff, whatever isSync is.
 * onFinish fires before streaming begins.
 */
package com.briverex.lender.network.net.httpclient;

import com.briverex.lender.network.util.NetLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Response;

public class DownloadResponseHandler extends CustomResponseHandler {


    private String fileAbsolutePath;//完整路径井文件名
    private ProgressListener progressListener;

    /**
     * The path must include the file name, not only a directory.
     */
    public DownloadResponseHandler(String fileAbsolutePath) {
        super();
        this.fileAbsolutePath = fileAbsolutePath;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public void onResponse(Call call, Response response) {
        onFinish();
        // Runs on the network thread, so progress and result listeners that touch views must post
        // to the UI thread themselves.
        responseStright(response);
    }

    private void responseStright(Response response) {
        try {
            if (response.code() == 200) {
                File file = new File(fileAbsolutePath);
                // Replaces any existing file. createNewFile throws if the parent directory is
                // missing, which lands in the outer catch with a null body.
                if (file.isFile() && file.exists()) {
                    file.delete();
                }
                file.createNewFile();

                int len = -1;
                InputStream is = null;
                OutputStream out = null;
                byte[] buf = new byte[4096];
                try {
                    // contentLength is -1 when the size is unknown; then total never stays at or
                    // below fileSize and no progress is reported. Sizes above Integer.MAX_VALUE
                    // wrap when cast.
                    int fileSize = (int) response.body().contentLength();
                    NetLog.v("response=====> " + "filePath: " + fileAbsolutePath);
                    NetLog.v("response=====> " + "fileSize: " + fileSize);
                    int total = 0;
                    is = response.body().byteStream();
                    out = new FileOutputStream(file);
                    while ((len = is.read(buf)) != -1) {
                        total += len;
                        out.write(buf, 0, len);
                        // For a 10000-byte body read in 4096-byte chunks, progress reports (4096,
                        // 10000), (8192, 10000) and (10000, 10000).
                        if (progressListener != null && total <= fileSize)
                            progressListener.onProgressUpdate(total, fileSize);
                    }
                    out.flush();

                    // The output stream is closed only in the finally block, after onSuccess
                    // returns.
                    onSuccess(response.code(), response.headers().toMultimap(), file, targetObj);
                } catch (IOException e) {
                    NetLog.e("response=====> " + e.toString());
                    // A read or write error leaves the partly written file at the path.
                    onFailure(response.code(), response.headers().toMultimap(), response.body().string(), e, targetObj);
                } finally {
                    try {
                        if (is != null) is.close();
                        if (out != null) out.close();
                    } catch (IOException e) {
                        NetLog.e("response=====> " + e.toString());
                    }
                }
            } else {
                onFailure(response.code(), response.headers().toMultimap(), response.body().string(), null, targetObj);
            }
        } catch (Exception e) {
            NetLog.e("response=====> " + e.toString());
            onFailure(response.code(), response.headers().toMultimap(), null, e, targetObj);
            response.close();
        }
    }

    public interface ProgressListener {
        /**
         * progress[0] is the number of bytes written so far and progress[1] is the expected total.
         */
        void onProgressUpdate(int... progress);
    }
}
