/*
 * Walks the remote directory tree level by level on a background worker. When more than a day
 * (86400 seconds) has passed since the date_scan stored for "/apps", a new round starts: the root
 * "/apps/nubia_cloud" is recorded and "/apps" gets the new scan time. Then each depth from 1 to
 * the deepest stored record is visited. Each directory under "/apps/nubia_cloud" at that depth
 * whose date_scan is older than mScanTime is listed remotely.
 */
package cn.dradaria.cloud.storage.scan;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import cn.dradaria.cloud.common.RequestException;
import cn.dradaria.cloud.storage.common.CloudStorage;
import cn.dradaria.cloud.storage.common.CloudStorageFactory;
import cn.dradaria.cloud.storage.common.StorageEngineType;
import cn.dradaria.cloud.storage.common.bean.FileInfo;
import cn.dradaria.cloud.storage.common.bean.ListInfoRes;
import cn.dradaria.cloud.storage.common.provider.CloudFile;
import cn.dradaria.cloud.storage.provider.StorageDBManager;
import cn.dradaria.cloud.utils.BatchOperation;
import cn.dradaria.cloud.utils.CursorUtil;
import cn.dradaria.cloud.utils.LogUtil;

import java.util.concurrent.ConcurrentLinkedQueue;

public class CloudScannerService extends IntentService {
    private CloudStorage cloudStorage;
    private boolean scanning = false;
    private long mScanTime;
    ConcurrentLinkedQueue<String> pendingPaths = new ConcurrentLinkedQueue<>();

    public CloudScannerService() {
        super("cloud_scan");
    }

    /**
     * Appending a limit to the sort order reads only the largest depth. An empty table gives 0,
     * and scanAllDepths then does nothing.
     */
    private int queryMaxDepth() {
        try (Cursor cursor = getContentResolver().query(CloudFile.CONTENT_URI,
                new String[] {
            "depth"
        }, null, null, "depth" + " desc limit 0,1")) {
            if (cursor != null && cursor.moveToFirst()) {
                return CursorUtil.getInt(cursor, "depth");
            } else {
                return 0;
            }
        }
    }

    private void handleScan() {
        if (isScanDue()) {
            if (LogUtil.DEBUG) {
                LogUtil.d("handleScan--");
            }
            // isScanDue set mScanTime to the stored time; it now becomes the current time, so
            // every directory scanned before this round qualifies in scanDepth.
            mScanTime = System.currentTimeMillis() / 1000;
            FileInfo fileInfo = new FileInfo();
            fileInfo.path = "/apps/nubia_cloud";
            fileInfo.isDir = true;
            fileInfo.cTime = fileInfo.mTime = mScanTime;
            BatchOperation batchOperation = new BatchOperation(getContentResolver());
            StorageDBManager.addFileInsert(StorageEngineType.BAIDU_PCS, fileInfo, batchOperation);
            StorageDBManager.updateDateScan("/apps", mScanTime, batchOperation);
            batchOperation.execute();
        }
        try {
            scanAllDepths();
        } catch (RequestException e) {
            e.printStackTrace();
        }
        if (LogUtil.DEBUG) {
            LogUtil.d("handleScan:end");
        }
    }

    private boolean isScanDue() {
        mScanTime = StorageDBManager.queryDateScan(getContentResolver(), "/apps");
        if (LogUtil.DEBUG) {
            LogUtil.d("now:"+System.currentTimeMillis() / 1000+" mScanTime--"+mScanTime);
        }
        // Because of the absolute value, this is also true when the stored time lies more than a
        // day in the future.
        return Math.abs(System.currentTimeMillis() / 1000 - mScanTime) > 86400;

    }

    /**
     * Blocks until the listing call reports back. A call that yields no result throws and aborts
     * the rest of the scan, unless it reports the tolerated error code 31066.
     */
    private void scanRemoteDir(String path) throws RequestException {

        BlockingListInfoListener listener = new BlockingListInfoListener();
        cloudStorage.queryRemoteFileList(path, "time", "asc", listener);
        ListInfoRes listInfoRes = listener.waitResult();

        // errorCode stays -1 if the wait was interrupted before any callback, and that case also
        // throws.
        if (listener.getErrorCode() != 31066 && (listInfoRes == null || listener.getErrorCode() != 0)) {
            throw new RequestException(listener.getErrorCode(), "scan file:" + path);
        }

    }

    private void scanAllDepths() throws RequestException {
        int maxDepth = queryMaxDepth();
        int depth = 0;
        while (depth < maxDepth) {
            depth++;
            scanDepth(depth);
            // At the last known level the maximum is read again, so the loop continues if deeper
            // records have appeared in the meantime.
            if(depth==maxDepth) {
                maxDepth=queryMaxDepth();
            }
        }
    }

    private void scanDepth(int depth) throws RequestException {
        // When no new round started, mScanTime is the stored round start, so only directories not
        // scanned since then are listed.
        String selection = "is_dir"+"=1 AND "+"date_scan"+"<"+mScanTime+" AND "+"depth"+"="+
                depth;
        try (Cursor cursor = getContentResolver().query(CloudFile.CONTENT_URI,
                new String[] {
            "cloud_path"
        }, selection, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String path =CursorUtil.getString(cursor, "cloud_path");
                if (!TextUtils.isEmpty(path)&&path.startsWith("/apps/nubia_cloud")) {
                    if (LogUtil.DEBUG) {
                        LogUtil.d("scan:"+path+" depth:"+depth);
                    }
                    // A RequestException here ends this depth and all remaining depths; handleScan
                    // catches it.
                    scanRemoteDir(path);
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The engine is fetched once per service instance and shared by every scan.
        cloudStorage = CloudStorageFactory.get(getApplicationContext(), StorageEngineType.BAIDU_PCS);
    }

    @Override
    protected synchronized void onHandleIntent(Intent intent) {
        if (LogUtil.DEBUG) {
            LogUtil.d("onHandleIntent---");
        }
        // The scanning flag makes an overlapping call return at once instead of starting a second
        // scan.
        if (scanning) {
            return;
        }
        scanning = true;
        handleScan();
        scanning = false;
    }

}
