/*
 * Inserts each FileInfo in the list, one call per element, through the shared helper from
 * CloudProvider.INSTANCE, as a BatchOperation step that returns nothing.
 */
package com.dranotec.sdk.repository.provider.batch.tnode;

import android.database.sqlite.SQLiteDatabase;

import com.dranotec.sdk.bean.FileInfo;
import com.dranotec.sdk.repository.provider.CloudProvider;
import com.dranotec.sdk.repository.sqlitetools.batch.BatchOperation;

import java.util.List;

/**
 * 插入批量操作
 */
public class TNodeBatchInsertOperation extends BatchOperation<FileInfo> {

    public TNodeBatchInsertOperation(List<FileInfo> batchCmd) {
        super(batchCmd);
    }

    @Override
    public void batch(SQLiteDatabase db) {
        if (mBatchCmd != null && !mBatchCmd.isEmpty()) {
            for (FileInfo fileInfo : mBatchCmd) {
                // A null or empty list makes the step a no-op, and inserts follow the list's
                // order.
                CloudProvider.INSTANCE.getHelpers().insert(fileInfo);
            }
        }
    }
}
