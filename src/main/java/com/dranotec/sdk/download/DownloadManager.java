/*
 * Keeps a table of downloads through DataManagerHelper and changes it on request. Request builds a
 * row from a URL, headers and destination and inserts it as waiting. The pause, resume, retry and
 * delete methods rewrite the download_status and allow_mobile_download columns, or remove rows
 * and, when asked, the files named in _data. After an insert or a resume, startDownload re-reads
 * that row by id, reuses or creates its DownloadInfo in the mDownloads cache and lets it start
 * with the listener. Path-based calls first look the row up by _data and leave the result in the
 * shared info field, which pauseOrResume then acts on.
 */
package com.dranotec.sdk.download;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.LongSparseArray;
import android.util.Pair;

import com.dranotec.sdk.common.NuLog;
import com.dranotec.sdk.download.db.DataManagerHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DownloadManager {

    private static final String TAG = "DownloadManager";
    /**
     * Cache of DownloadInfo objects keyed by row id, so repeated loads of the same row update one
     * object instead of creating another; only insertDownloadLocked adds to it.
     */
    private final LongSparseArray<DownloadInfo> mDownloads =
            new LongSparseArray<DownloadInfo>();
    private DataManagerHelper mHelper;

    private DownloadStatusListener mListener;
    private Context mContext;
    /**
     * The last DownloadInfo looked up or loaded. getDownloadInfo replaces it with the download
     * found for the path asked for.
     */
    private DownloadInfo info;

    public DownloadManager(Context context, DownloadStatusListener l) {
        mHelper = new DataManagerHelper(context);
        mContext = context;
        mListener = l;
    }

    /**
     * Writes the request as a new waiting row; both the insert and the start of the download
     * happen inside Request.insertToDb.
     */
    public void enqueue(Request request) {
        NuLog.dDebug(TAG, "enqueue mHelper="+mHelper);
        request.insertToDb(mHelper);
    }

    /**
     * Deletes from disk each file named in the _data column of rows matching where; a null where
     * matches all rows, as deleteAll uses it. Callers run it before deleting the rows, since the
     * paths can only be read while the rows exist. Missing files are skipped, and any exception
     * ends the loop and is only logged.
     */
    private void deleteMultiFile(String where) {

        String destPath;
        Cursor cur = null;
        try {
            cur = mHelper.query(1, new String[]{"_data"}, where, null, null, null);
            NuLog.iDebug(TAG, "delete file start");
            while (cur.moveToNext()) {
                destPath = cur.getString(cur.getColumnIndex("_data"));
                NuLog.vDebug(TAG, "delete file " + destPath);
                File file = new File(destPath);
                if (file.exists()) {
                    file.delete();
                    // Asks the media scanner to rescan the removed path so media listings drop it.
                    Uri fileUri = Uri.fromFile(new File(destPath));
                    Intent mediaIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
                    mContext.sendBroadcast(mediaIntent);
                }
            }
        } catch (Exception e) {
            NuLog.i(TAG, "deleteMultiFile exception:" + e.getMessage());
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
    }


    /**
     * Looks the row up by path, storing it in info, deletes the row by id, then cancels the cached
     * DownloadInfo's task even when the delete threw or removed nothing.
     */
    public void delete(String path) {
        info = getDownloadInfo(path);
        if (info != null) {
            try {
                if (mHelper.deleteById(info.mId + "") > 0) {
                    NuLog.dDebug(TAG, "delete info.mId=" + info.mId + " mStatus=" + info.mStatus);
                }
            } catch (Exception e) {
                NuLog.i(TAG, "delete Exception:" + e.getMessage());
            }
            info.cancelTask();
        }
    }

    /**
     * Same row deletion as delete(String), but through a local variable, so the info field is left
     * as it was, and no task is cancelled.
     */
    public void deleteByPath(String path) {
        DownloadInfo di = getDownloadInfo(path);
        if (di != null) {
            try {
                if (mHelper.deleteById(di.mId + "") > 0) {
                    NuLog.dDebug(TAG, "delete info.mId=" + di.mId + " mStatus=" + di.mStatus);
                }
            } catch (Exception e) {
                NuLog.i(TAG, "delete Exception:" + e.getMessage());
            }
        }
    }

    /**
     * Deletes the given ids, and first their files when isDeleteFile is set, in batches of up to
     * 1000 ids per where clause. The list is copied so the loop runs over a fixed snapshot; an
     * empty list returns at once.
     */
    public void deleteMult(List<Long> mCheckedIds, boolean isDeleteFile) {

        List<Long> ids = new ArrayList<>();
        ids.addAll(mCheckedIds);
        if (ids.isEmpty()) {
            return;
        }
        StringBuffer sb;
        int k = 0;
        int i = 0;
        // ids are deleted in batches of at most 1000 per where clause
        do {
            sb = new StringBuffer();
            k++;
            // i carries over between passes and pass k stops at index 1000*k; for 2500 ids the
            // passes cover 0 to 999, 1000 to 1999 and 2000 to 2499, and the do-while repeats while
            // ids remain.
            for (; i < ids.size(); i++) {
                if (i >= 1000 * k) {
                	break;
                }
                sb.append("_id");
                sb.append("=");
                sb.append(String.valueOf(ids.get(i)));
                sb.append(" or ");
            }
            // Cuts the trailing " or ", four characters, so ids 5 and 7 give "_id=5 or _id=7".
            if (sb.length() > 4) {
                sb.delete(sb.length() - 4, sb.length());
            }
            NuLog.dDebug(TAG, "deleteMult = " + sb.toString());
            
            // Files go before rows because deleteMultiFile reads their paths through the same
            // where clause.
            if (isDeleteFile) {
                deleteMultiFile(sb.toString());
            }
            
            try {
            	mHelper.delete(1, sb.toString(), null, null);
            } catch (Exception e) {
            	NuLog.i(TAG, "deleteMult exception:" + e.getMessage());
            }
        } while (i < ids.size());

        startDownload("deleteMult");
    }

    /**
     * Puts the row back to waiting; allow_mobile_download is rewritten only when
     * allowMobileDownloadOnDownloadStatusChange returns false.
     */
    public void retry(Long id) {
        ContentValues values = new ContentValues();
        values.put("download_status", DownloadStatus.STATUS_WAITING);
        if (!allowMobileDownloadOnDownloadStatusChange()) {
            values.put("allow_mobile_download", allowMobileDownload());
        }
        try {
            if (mHelper.update(1, values, null, null, id + "") > 0) {
            	startDownload("retry");
            }
        } catch (Exception e) {
            NuLog.i(TAG, "retry Exception:" + e.getMessage());
        }

    }

    /**
     * 1 when Network reports a mobile connection, 0 otherwise; this is the value written to
     * allow_mobile_download.
     */
    private int allowMobileDownload() {
        if (Network.isMobileConnected()) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Returns true in every case, so callers that test it for false keep the stored
     * allow_mobile_download value.
     */
    public static boolean allowMobileDownloadOnDownloadStatusChange() {
        return true;
    }

    /**
     * Acts on the info field left by the last path lookup or load and updates by info.mId; the id
     * argument is not read, and a null info makes the call do nothing. Pause sets user pause;
     * resume sets waiting with allow_mobile_download taken from the current network. The cached
     * status changes only when the update hits a row.
     */
    public void pauseOrResume(boolean Pause, Long id) {
        if (info != null) {
            ContentValues values = new ContentValues();
            values.put("download_status", Pause ? DownloadStatus.STATUS_USER_ACTION_PAUSE :
                    DownloadStatus.STATUS_WAITING);
            if (!Pause) {
                values.put("allow_mobile_download", allowMobileDownload());
            } else if (!allowMobileDownloadOnDownloadStatusChange()) {
                values.put("allow_mobile_download", 0);
            }
            try {
                if (mHelper.updateById(values, info.mId + "") > 0) {
                    info.mStatus = Pause ? DownloadStatus.STATUS_USER_ACTION_PAUSE :
                            DownloadStatus.STATUS_WAITING;
                    NuLog.dDebug(TAG, "pauseOrResume info.mId=" + info.mId + " mStatus=" + info.mStatus);
                }
            } catch (Exception e) {
                NuLog.i(TAG, "pauseOrResume Exception:"+e.getMessage());
            }
        }
    }

    /**
     * Marks the row found by path as user-paused, in the table and in the cached DownloadInfo; it
     * does not notify the listener.
     */
    public void pause(String path) {

        info = getDownloadInfo(path);
        if(info != null) {
            ContentValues values = new ContentValues();
			values.put("download_status", DownloadStatus.STATUS_USER_ACTION_PAUSE);
			try {
                if (mHelper.updateById(values, info.mId + "") > 0) {
                    info.mStatus = DownloadStatus.STATUS_USER_ACTION_PAUSE;
                    NuLog.dDebug(TAG, "pauseOrResume info.mId=" + info.mId + " mStatus=" + info.mStatus);
                }
            } catch (Exception e) {
                NuLog.i(TAG, "pauseOrResume Exception:"+e.getMessage());
			}
		}
	}

    /**
     * Unlike pauseOrResume, sets the row straight to running rather than waiting, then calls
     * startDownload with the id, which fires onStart and re-reads the row so the cached
     * DownloadInfo can start.
     */
    public void resume(String path) {
        info = getDownloadInfo(path);
        if(info != null) {
            ContentValues values = new ContentValues();
			values.put("download_status", DownloadStatus.STATUS_RUNING);
			try {
			    if (mHelper.updateById(values, info.mId + "") > 0) {
				    info.mStatus = DownloadStatus.STATUS_RUNING;
				    startDownload("pauseOrResume", info.mId);
	                NuLog.dDebug(TAG, "pauseOrResume info.mId=" + info.mId + " mStatus=" + info.mStatus);
			    }
			} catch (Exception e) {
                NuLog.i(TAG, "pauseOrResume Exception:"+e.getMessage());
			}
        }
    }

    public void pauseOrResumeAll(boolean pause) {
        ContentValues values = new ContentValues();
        values.put("download_status", pause ?
                DownloadStatus.STATUS_USER_ACTION_PAUSE : DownloadStatus.STATUS_WAITING
        );
        if (!pause) {
            values.put("allow_mobile_download", allowMobileDownload());
        } else if (!allowMobileDownloadOnDownloadStatusChange()) {
            values.put("allow_mobile_download", false);
        }
        // Pause moves statuses 1, 2 and 3 (running, waiting, error pause) to user pause; resume
        // moves 4 and 3 (user and error pause) to waiting, with allow_mobile_download from the
        // current network.
        String where = pause ? 
        		"download_status=3 or download_status=1 or download_status=2" : "download_status=4 or download_status=3";
        int result = 0;
        try {
            result = mHelper.update(1, values, where, null, null);
            if (result > 0) {
                startDownload("pauseOrResumeAll");
            }
        } catch (Exception e) {
            NuLog.i(TAG, "pauseOrResumeAll Exception:"+e.getMessage());
        }
    }

    /**
     * Runs two updates: error-paused rows become waiting, then rows in states 1 to 3 get
     * allow_mobile_download set to netType when allowMobileDownloadOnDownloadStatusChange is
     * false. result holds only the second update's count, and a failure in either is logged.
     */
    public void pauseOrResumeAllByNet(int netType) {
        ContentValues values = new ContentValues();
        values.put("download_status", DownloadStatus.STATUS_WAITING);
        String where = "download_status = 3";
        int result = 0;
        try {
            mHelper.update(1, values, where, null, null);
            values = new ContentValues();
            if (!allowMobileDownloadOnDownloadStatusChange()) {
                values.put("allow_mobile_download", netType);
            }
            result = mHelper.update(1, values, "download_status=1 or download_status=2 or download_status=3", null, null);
        } catch (Exception e) {
            NuLog.i(TAG, "pauseOrResumeAllByNet Exception:"+e.getMessage());
        }
        if (result > 0) {
            startDownload("pauseOrResumeAllByNet");
        }
        NuLog.vDebug(TAG, "pauseOrResumeAllByNet where = " + where);
    }

    /**
     * Deletes all files first, while their paths are still in the table, then every row.
     */
    public void deleteAll(boolean isDeleteFile) {
        if (isDeleteFile) {
            deleteMultiFile(null);
        }
        try {
            mHelper.delete(1, null, null, null);
        } catch (Exception e) {
            NuLog.i(TAG, "deleteAll exception:" + e.getMessage());
        }
        startDownload("deleteAll");
    }

    public void delete(Long downloadId, boolean isDeleteFile) {
        if (isDeleteFile) {
            // Builds the same _id filter deleteMult uses, for one id, so the file is removed
            // before the row.
            deleteMultiFile("_id" + "=" + downloadId);
        }
        try {
            if (mHelper.delete(1, null, null, downloadId + "") > 0) {
                startDownload("delete");
            }
        } catch (Exception e) {
        	NuLog.i(TAG, "delete exception:" + e.getMessage());
        }
    }

    /**
     * Reads the row with this id, reuses or creates its cached DownloadInfo, stores it in info and
     * calls startDownloadIfReady with the listener; the returned flag ORs those results. The
     * cursor is closed even when reading throws.
     */
    private boolean updateLocked(long id) {
        boolean deletedSomething = false;

        Cursor cursor = mHelper.query(null, "_id" + "=?", new String[]{id + ""}, null);

        try {
            DownloadInfo.Reader reader =
                    new DownloadInfo.Reader(mHelper, cursor);

            // Throws IllegalArgumentException before any row is read if the query has no _id
            // column.
            final int idColumn = cursor.getColumnIndexOrThrow("_id");

            NuLog.dDebug(TAG, "cursor size = " + cursor.getCount());
            while (cursor.moveToNext()) {
                final long downloadId = cursor.getLong(idColumn);
                NuLog.dDebug(TAG, "id = " + downloadId);
                info = loadOrUpdate(downloadId, reader);

                deletedSomething |= info.startDownloadIfReady(info, mListener);
            }
        } finally {
            cursor.close();
        }
        return deletedSomething;
    }

    private boolean updateLocked() {
        return false;
    }

    /**
     * onStart fires before the row is re-read, on each insert and resume, whether or not the
     * download then starts.
     */
    private void startDownload(String s, long id) {
        NuLog.iDebug(TAG, "startDownload_" + s);
        mListener.onStart();
        updateLocked(id);
    }

    private void startDownload(String s) {
        NuLog.iDebug(TAG, "startDownload_" + s);
        updateLocked();
    }

    private void updateDownload(DownloadInfo.Reader reader, DownloadInfo info) {
        reader.updateFromDatabase(info);
    }

    /**
     * Creates a DownloadInfo from the reader's current row and caches it under its id;
     * loadOrUpdate calls it only when the id is not cached yet.
     */
    private DownloadInfo insertDownloadLocked(DownloadInfo.Reader reader) {
        final DownloadInfo info = reader.newDownloadInfo(mContext);
        mDownloads.put(info.mId, info);
        NuLog.vDebug(TAG, "processing inserted download " + info.mId);
        return info;

    }
    
    /**
     * The cached download with this id, updated from the reader's row, or a new one read from it.
     */
    private DownloadInfo loadOrUpdate(long id, DownloadInfo.Reader reader) {
        DownloadInfo found = mDownloads.get(id);
        if (found != null) {
            updateDownload(reader, found);
        } else {
            found = insertDownloadLocked(reader);
        }
        return found;
    }

    /**
     * Queries by _data on every call and returns null when no row matches the path.
     */
    private DownloadInfo getDownloadInfo(String path){
			// The path must equal _data exactly; when several rows share it, only the first is
			// used, and a match also replaces the info field.
			Cursor cursor = mHelper.query(null, "_data" + "=?", new String[]{path}, null);
			if (cursor == null) {
				return null;
			}
			try {
				if (!cursor.moveToFirst()) {
					return null;
				}
				long id = cursor.getLong(cursor.getColumnIndex("_id"));
				cursor.getString(cursor.getColumnIndex("name"));
				cursor.getString(cursor.getColumnIndex("_data"));
				DownloadInfo.Reader reader = new DownloadInfo.Reader(mHelper, cursor);
				info = loadOrUpdate(id, reader);
			} finally {
				cursor.close();
			}
    	return info;
    }

    /**
     * Turns each running, waiting or error-paused row into user pause, so no row stays marked
     * active; other statuses are kept.
     */
    public void initDownloadStatus() {
        ContentValues values = new ContentValues();
        values.put("download_status", DownloadStatus.STATUS_USER_ACTION_PAUSE);
        String selection = "download_status=1 or download_status=2 or download_status=3";
        try {
            int count = mHelper.update(1, values, selection, null, null);
            NuLog.vDebug("initDownloadStatus count = " + count);
        } catch (Exception e) {
            NuLog.i("initDownloadStatus exception:" + e.getMessage());
        }

    }


    /**
     * Inner, non-static class so insertToDb can call the manager's startDownload; it is built from
     * an existing DownloadManager and handed to enqueue.
     */
    public class Request {
        /**
         * bit flag for mobile networks.
         */
        public static final int NETWORK_MOBILE = 1 << 0;

        /**
         * bit flag for wifi networks.
         */
        public static final int NETWORK_WIFI = 1 << 1;

        /**
         * bit flag for bluetooth networks.
         */
        public static final int NETWORK_BLUETOOTH = 1 << 2;

        private Uri mUri;
        private String mDir;
        private CharSequence mTitle;

        private long mTotalSize;

        private String mMimeType;

        private String mFileId;

        private String mReportUrls;

        /**
         * Kept in the order added; encodeHttpHeaders numbers the columns in this order.
         */
        private List<Pair<String, String>> mRequestHeaders = new ArrayList<Pair<String, String>>();


        /**
         * @throws NullPointerException       if {@code uri} is {@code null}
         * @throws IllegalArgumentException   if {@code uri} isn't HTTP or HTTPS
         */
        public Request(Uri uri) {
            Objects.requireNonNull(uri);
            String scheme = uri.getScheme();
            if (scheme == null || (!scheme.equals("http") && !scheme.equals("https"))) {
                throw new IllegalArgumentException("Can only download HTTP/HTTPS URIs: " + uri);
            }
            mUri = uri;
        }


        /**
         * Add an HTTP header to be included with the download request.  The header
         * will be added to the end of the list. Headers with a null or empty value
         * are ignored.
         *
         * @param header HTTP header name
         * @param value  header value
         * @return this object
         */
        public Request addRequestHeader(String header, String value) {
            Objects.requireNonNull(header, "header cannot be null");
            if (header.contains(":")) {
                throw new IllegalArgumentException("header may not contain ':'");
            }
            if (value != null && value.length() != 0) {
                mRequestHeaders.add(Pair.create(header, value));
            }
            return this;
        }

        /**
         * Makes sure the app's external files directory for dirType exists, creating it when
         * needed, and throws IllegalStateException when storage is unavailable, the path is a
         * plain file, or mkdirs fails.
         */
        private Request setDestinationInExternalFilesDir(Context context,
                                                         String dirType) {
            final File file = context.getExternalFilesDir(dirType);

            if (file == null) {
                throw new IllegalStateException("Failed to get external storage files directory");
            } else if (file.exists()) {
                if (!file.isDirectory()) {
                    throw new IllegalStateException(file.getAbsolutePath() +
                            " already exists and is not a directory");
                }
            } else {
                if (!file.mkdirs()) {
                    throw new IllegalStateException("Unable to create directory: " +
                            file.getAbsolutePath());
                }
            }
            return this;
        }

        /**
         * Write the request fields into a ContentValues object that can
         * be used to insert a new download into the provider.
         */
        private ContentValues toContentValues() {
            ContentValues values = new ContentValues();
            values.put("url", mUri.toString());
            if (mDir != null) {
                values.put("_data", mDir);
            }

            if (!mRequestHeaders.isEmpty()) {
                encodeHttpHeaders(values);
            }


            putIfNonNull(values, "name", mTitle);
            putIfNonNull(values, "mimetype", mMimeType);
            // mTotalSize is a primitive long, boxed here and never null, so total_size is always
            // written, as the string "0" when unset.
            putIfNonNull(values, "total_size", mTotalSize);
            putIfNonNull(values, "file_id", mFileId);

            return values;
        }

        /**
         * Writes each header as its own column, head_parameter0, head_parameter1 and so on; the
         * pair ("Range", "bytes=0-") at index 0 becomes head_parameter0 = "Range: bytes=0-".
         */
        private void encodeHttpHeaders(ContentValues values) {
            int index = 0;
            for (Pair<String, String> header : mRequestHeaders) {
                String headerString = header.first + ": " + header.second;
                values.put("head_parameter" + "" + index, headerString);
                index++;
            }
        }

        private void putIfNonNull(ContentValues contentValues, String key, Object value) {
            if (value != null) {
                contentValues.put(key, value.toString());
            }
        }

        /**
         * Inserts the row as waiting; if the insert throws, id stays null and nothing starts. On
         * success startDownload with the new id fires onStart and loads the row into the cache.
         */
        private void insertToDb(DataManagerHelper helper) {
            ContentValues contentValues = toContentValues();
            contentValues.put("download_status", DownloadStatus.STATUS_WAITING);

            Long id = null;
            try {
                id = helper.insert(contentValues);
            } catch (Exception e) {
                NuLog.i(TAG, "insertToDb Exception:" + e.getMessage());
            }

            if (id != null) {

                NuLog.e("mHelper.insert id="+id);
                startDownload("insertToDb", id);
                NuLog.vDebug(TAG, "insertToDb  downloadUri" + mUri);
            } else {
                NuLog.w(TAG, "insertToDb  downloadUri failed...  ---  mUri = " + mUri);
            }

        }

        /**
         * Stores dirType itself as the _data value, not a resolved path, and ignores any failure
         * to create the external directory, so the request is still returned.
         */
        public Request setDestinationDir(Context context, String dirType) {
            mDir = dirType;
            try {
            	 setDestinationInExternalFilesDir(context, dirType);   
            }catch (Exception e){
            }
           
            return this;
        }

        public Request setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public void setFileId(String fileId) {
            mFileId = fileId;
        }

        public Request setMimeType(String mimeType) {
            mMimeType = mimeType;
            return this;
        }

        public Request setTotalSize(long totalSize) {
            mTotalSize = totalSize;
            return this;
        }

        public void setReportUrls(String reportUrls) {
            mReportUrls = reportUrls;
        }
    }

}
