/*
 * Receives the result of one collection run: its type, item count, total size, an auto-backup flag
 * and the space needed.
 */
package com.talletia.cloud.backup.presenter.dataCollector;

public  interface CollectCallback {
    void onCollectFinish(String type, int count, long totalSize, boolean bAutoBackup, long needSpace);
}
