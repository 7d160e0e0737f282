package com.lzy.okgo.callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Stand-in for OkGo's FileCallback: saves a response body as destFileDir/destFileName, telling the
 * progress on the way. Its methods run on the main thread.
 */
public abstract class FileCallback {
    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    /** Bytes so far, total bytes (-1 if unknown), fraction done, bytes per second. */
    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
    }

    public void onError(Call call, Response response, Exception e) {
    }

    public abstract void onSuccess(File file, Call call, Response response);

    /** Writes the body to the file; progress goes through report (on the caller's thread). */
    public File save(Response response, ProgressSink report) throws IOException {
        File dir = new File(destFileDir);
        if (!dir.exists() && !dir.mkdirs()) throw new IOException("Cannot create " + dir);
        File file = new File(dir, destFileName);
        long total = response.body().contentLength(), done = 0, start = System.currentTimeMillis(), last = 0;
        byte[] buf = new byte[8192];
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                done += n;
                long now = System.currentTimeMillis();
                if (now - last >= 200 || done == total) {
                    last = now;
                    long speed = done * 1000 / Math.max(1, now - start);
                    report.progress(done, total, total > 0 ? (float) done / total : 0f, speed);
                }
            }
        }
        return file;
    }

    public interface ProgressSink {
        void progress(long currentSize, long totalSize, float progress, long networkSpeed);
    }
}
