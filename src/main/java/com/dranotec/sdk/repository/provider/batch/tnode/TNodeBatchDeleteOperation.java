/*
 * Deletes each FileInfo in the list, one helper call per element, through the shared helper from
 * CloudProvider.INSTANCE, as a BatchOperation step.
 */
package com.dranotec.sdk.repository.provider.batch.tnode;

import android.database.sqlite.SQLiteDatabase;

import com.dranotec.sdk.bean.FileInfo;
import com.dranotec.sdk.repository.provider.CloudProvider;
import com.dranotec.sdk.repository.sqlitetools.batch.BatchOperation;

import java.util.List;

public class TNodeBatchDeleteOperation extends BatchOperation<FileInfo> {

    public TNodeBatchDeleteOperation(List<FileInfo> batchCmd) {
        super(batchCmd);
    }

    @Override
    public void batch(SQLiteDatabase db) {
        if (mBatchCmd != null && !mBatchCmd.isEmpty()) {
            for (FileInfo fileInfo : mBatchCmd) {
                // This runs only for a non-empty list, and deletions happen in list order.
                CloudProvider.INSTANCE.getHelpers().delete(fileInfo);
            }
        }
    }
}
