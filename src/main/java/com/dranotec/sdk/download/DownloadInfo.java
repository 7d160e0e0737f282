package com.dranotec.sdk.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.SystemClock;

import com.dranotec.sdk.common.NuLog;
import com.dranotec.sdk.download.db.DataManagerHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One row of the downloads table and the HTTP transfer that fills its file: it resumes from the bytes already
 * written (Range), keeps "size" and "download_status" of the row current, and stops when the status leaves
 * running (pause) or the task is cancelled.
 */
public class DownloadInfo {

    private static final String TAG = "DownloadInfo";
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();
    private static final long REPORT_INTERVAL = 200;

    public long mId = -1;
    public volatile int mStatus;
    public String mUri;
    public String mFileName;
    public String mTitle;
    public String mFileId;
    public long mTotalBytes;
    public long mCurrentBytes;
    private final List<String> mHeaders = new ArrayList<>();

    private final DataManagerHelper mHelper;
    private volatile boolean mRunning;
    private volatile boolean mCancelled;
    private DownloadStatusListener mListener;

    private DownloadInfo(DataManagerHelper helper) {
        mHelper = helper;
    }

    /**
     * Cancels the transfer: a running one stops and reports onCancel, an idle one reports it at once. The partial
     * file is removed.
     */
    public void cancelTask() {
        boolean idle;
        synchronized (this) {
            mCancelled = true;
            idle = !mRunning;
        }
        if (idle) {
            deletePartial();
            if (mListener != null) {
                mListener.onCancel();
            }
        }
    }

    /**
     * Starts the transfer when the row waits or runs and no transfer of it is going on. Returns whether it started.
     */
    public boolean startDownloadIfReady(DownloadInfo info, DownloadStatusListener listener) {
        synchronized (info) {
            info.mListener = listener;
            if (info.mRunning || info.mCancelled || info.mId < 0
                    || (info.mStatus != DownloadStatus.STATUS_WAITING && info.mStatus != DownloadStatus.STATUS_RUNING)) {
                return false;
            }
            info.mRunning = true;
        }
        sExecutor.execute(info::run);
        return true;
    }

    private void run() {
        setStatus(DownloadStatus.STATUS_RUNING);
        HttpURLConnection conn = null;
        try {
            File file = new File(mFileName);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            mCurrentBytes = file.exists() ? file.length() : 0;
            conn = (HttpURLConnection) new URL(mUri).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            for (String header : mHeaders) {
                int colon = header.indexOf(':');
                conn.addRequestProperty(header.substring(0, colon).trim(), header.substring(colon + 1).trim());
            }
            if (mCurrentBytes > 0) {
                conn.setRequestProperty("Range", "bytes=" + mCurrentBytes + "-");
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                fail(code == 416 ? ErrorCode.STATUS_CANNOT_RESUME : code);
                return;
            }
            if (code == HttpURLConnection.HTTP_OK) {
                mCurrentBytes = 0;
            }
            long length = conn.getContentLengthLong();
            if (mTotalBytes <= 0 && length >= 0) {
                mTotalBytes = mCurrentBytes + length;
            }
            long lastReport = 0;
            long lastBytes = mCurrentBytes;
            try (InputStream in = conn.getInputStream(); RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                out.setLength(mCurrentBytes);
                out.seek(mCurrentBytes);
                byte[] buf = new byte[16 * 1024];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    mCurrentBytes += n;
                    if (mCancelled || mStatus != DownloadStatus.STATUS_RUNING) {
                        break;
                    }
                    long now = SystemClock.elapsedRealtime();
                    if (now - lastReport >= REPORT_INTERVAL) {
                        long speed = lastReport == 0 ? 0 : (mCurrentBytes - lastBytes) * 1000 / (now - lastReport);
                        saveSize();
                        mListener.reportSnapInfo((int) speed, mCurrentBytes);
                        lastReport = now;
                        lastBytes = mCurrentBytes;
                    }
                }
            }
            saveSize();
            finish();
        } catch (IOException e) {
            NuLog.i(TAG, "download e=" + e.getMessage());
            fail(ErrorCode.STATUS_HTTP_DATA_ERROR);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void finish() {
        boolean cancelled;
        synchronized (this) {
            cancelled = mCancelled;
            mRunning = false;
        }
        if (cancelled) {
            deletePartial();
            mListener.onCancel();
        } else if (mStatus != DownloadStatus.STATUS_RUNING) {
            mListener.onPause();
        } else if (mTotalBytes > 0 && mCurrentBytes < mTotalBytes) {
            fail(ErrorCode.STATUS_HTTP_DATA_ERROR);
        } else {
            setStatus(DownloadStatus.STATUS_SUCCESS);
            mListener.reportSnapInfo(0, mCurrentBytes);
            mListener.onComplete();
        }
    }

    private void fail(int reason) {
        boolean cancelled;
        synchronized (this) {
            cancelled = mCancelled && mRunning;
            mRunning = false;
        }
        if (cancelled) {
            deletePartial();
            mListener.onCancel();
            return;
        }
        setStatus(DownloadStatus.STATUS_ERROR_PAUSE);
        mListener.onError(reason);
    }

    private void deletePartial() {
        if (mFileName != null && mStatus != DownloadStatus.STATUS_SUCCESS) {
            new File(mFileName).delete();
        }
    }

    private void setStatus(int status) {
        mStatus = status;
        ContentValues values = new ContentValues();
        values.put("download_status", status);
        mHelper.updateById(values, String.valueOf(mId));
    }

    private void saveSize() {
        ContentValues values = new ContentValues();
        values.put("size", mCurrentBytes);
        values.put("total_size", mTotalBytes);
        mHelper.updateById(values, String.valueOf(mId));
    }

    /**
     * Reads download rows from a cursor positioned on a row.
     */
    public static class Reader {
        private final DataManagerHelper mHelper;
        private final Cursor mCursor;

        public Reader(DataManagerHelper helper, Cursor cursor) {
            mHelper = helper;
            mCursor = cursor;
        }

        public DownloadInfo newDownloadInfo(Context context) {
            DownloadInfo info = new DownloadInfo(mHelper);
            updateFromDatabase(info);
            return info;
        }

        public void updateFromDatabase(DownloadInfo info) {
            if (mCursor == null || mCursor.isBeforeFirst() || mCursor.isAfterLast()) {
                return;
            }
            info.mId = getLong("_id");
            info.mUri = getString("url");
            info.mFileName = getString("_data");
            info.mTitle = getString("name");
            info.mFileId = getString("file_id");
            info.mTotalBytes = getLong("total_size");
            info.mCurrentBytes = getLong("size");
            info.mStatus = (int) getLong("download_status");
            synchronized (info.mHeaders) {
                info.mHeaders.clear();
                for (int i = 0; mCursor.getColumnIndex("head_parameter" + i) >= 0; i++) {
                    String header = getString("head_parameter" + i);
                    if (header != null) {
                        info.mHeaders.add(header);
                    }
                }
            }
        }

        private String getString(String column) {
            return mCursor.getString(mCursor.getColumnIndexOrThrow(column));
        }

        private long getLong(String column) {
            return mCursor.getLong(mCursor.getColumnIndexOrThrow(column));
        }
    }
}
