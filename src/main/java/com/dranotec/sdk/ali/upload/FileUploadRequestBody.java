/*
 * Streams one byte range of a local file as an OkHttp request body, so that a file can be sent
 * part by part with PUT requests. The constructors fix the range as [startPos, startPos + range).
 * contentLength reports the range, and writeTo seeks to startPos and copies 2048-byte chunks into
 * the sink until it reaches the end of the range. After each chunk, writeTo passes the end offset
 * it has reached to updateProgress, which keeps a smoothed speed and throttles progress marks in
 * fields shared across calls. A failure during writing is caught and reported to the listener's
 * onPause with the file's read position instead of being thrown.
 */
package com.dranotec.sdk.ali.upload;

import android.net.Uri;
import android.os.SystemClock;

import com.dranotec.sdk.api.transfer.UploadTaskListener;
import com.dranotec.sdk.common.NuLog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

public class FileUploadRequestBody extends RequestBody {
    private File file;
    private String uri;
    private String contentType;
    private UploadTaskListener listener;
    private long mRange;//每次上传总量，即上传多少
    private long mEndPos;//结束位置
    private long mStartPos;//起始位置，从多少位置开始上传
    public static final int SEGMENT_SIZE = 2048;
    /**
     * 64 << 10 is 65536 bytes, and MIN_PROGRESS_TIME is in milliseconds; both limits must be
     * exceeded before a new progress mark is taken.
     */
    public static final int MIN_PROGRESS_STEP = 64 << 10;
    public static final long MIN_PROGRESS_TIME = 2000;


    private long mLastUpdateBytes = 0;
    private long mLastUpdateTime = 0;

    private long mSpeed = 0;
    private long mSpeedSampleStart = 0;
    private long mSpeedSampleBytes = 0;

    /**
     * mEndPos is exclusive: startPos 1000 with range 500 gives mEndPos 1500, so bytes 1000 through
     * 1499 are sent.
     */
    public FileUploadRequestBody(File file, String contentType, long startPos, long range, UploadTaskListener listener) {
        this.file = file;
        this.contentType = contentType;
        this.listener = listener;

        this.mRange = range;
        this.mStartPos = startPos;
        this.mEndPos = mStartPos + mRange;
    }

    public FileUploadRequestBody(String mUri, String contentType, long startPos, long range,  UploadTaskListener listener) {
        this.uri = mUri;
        // writeTo reads through file, so the URI names the file to read: file:///a/b or /a/b.
        this.file = new File(Uri.parse(mUri).getPath());
        this.contentType = contentType;
        this.listener = listener;

        this.mRange = range;
        this.mStartPos = startPos;
        this.mEndPos = mStartPos + mRange;
    }

    private void updateProgress(long sentBytes) throws IOException {
        long curTime = SystemClock.elapsedRealtime();
        // Speed is resampled only after more than 500 ms have passed; bytes in the sample times
        // 1000 over the elapsed milliseconds gives bytes per second, e.g. 100000 bytes in 800 ms
        // is 125000.
        if (curTime - mSpeedSampleStart > 500) {
            long sampleTime = curTime - mSpeedSampleStart;
            long sampleBytes = sentBytes - mSpeedSampleBytes;
            long speed = sampleBytes * 1000 / sampleTime;
            if (mSpeed == 0) {
                mSpeed = speed;
            } else {
                // Exponential smoothing weights the old speed 3 to 1: an old 100000 and a new
                // 200000 give 125000.
                mSpeed = (3 * mSpeed + speed) / 4;
            }
            mSpeedSampleStart = curTime;
            mSpeedSampleBytes = sentBytes;
        }

        // Both thresholds must be passed, so a large burst within 2 s, or a slow trickle that has
        // only passed 64 KiB, records nothing.
        if (!(sentBytes - mLastUpdateBytes > MIN_PROGRESS_STEP && curTime - mLastUpdateTime > MIN_PROGRESS_TIME)) {
            return;
        } else {
            mLastUpdateBytes = sentBytes;
            mLastUpdateTime = curTime;
        }
    }

    /**
     * OkHttp sends this as the body length, so the bytes writeTo emits must add up to mRange; the
     * clamp in writeTo keeps them from going past it.
     */
    @Override
    public long contentLength() throws IOException {
        return mRange;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(contentType);
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long startPos = mStartPos;
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        if (startPos != 0) {
            raf.seek(startPos);
        }

        // upload unit 2kb
        byte[] buf = new byte[SEGMENT_SIZE];
        int len = 0;
        try {
            while ((len = raf.read(buf)) != -1) {
                // startPos advances with each write, so reaching mEndPos means the range is done;
                // range 0 writes nothing.
                if (startPos == mEndPos) {
                    break;
                }
                // do not write past the end of this range
                if (mEndPos > startPos && len > mEndPos - startPos) {
                    // Example: start 0 with range 5000 writes 2048, then 2048, then len is clamped
                    // to 904, which brings startPos to 5000 and ends the loop on the next pass.
                    len = (int) (mEndPos - startPos);
                }
                sink.write(buf, 0, len);
                startPos += len;
                updateProgress(startPos);
            }
        } catch (Exception e) {
            NuLog.i("FileUploadRequestBody","上传中断 "+e.getMessage());
            if (listener != null) {
                // This is the read position, which can be ahead of the bytes that actually reached
                // the sink when the failure happened inside sink.write.
                long pos = raf.getFilePointer();
                listener.onPause(pos);
            }
        } finally {
            NuLog.dDebug("FileUploadRequestBody","上传结束 len="+raf.getFilePointer());
            raf.close();
        }

    }

    private void writeTo2(BufferedSink sink) throws IOException {
    }
}
