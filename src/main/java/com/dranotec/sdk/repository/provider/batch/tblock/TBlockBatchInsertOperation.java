/*
 * Inserts each FileInfo in the list, in list order, through the shared helper from
 * CloudProvider.INSTANCE, as one BatchOperation step.
 */
package com.dranotec.sdk.repository.provider.batch.tblock;

import android.database.sqlite.SQLiteDatabase;

import com.dranotec.sdk.bean.FileInfo;
import com.dranotec.sdk.repository.provider.CloudProvider;
import com.dranotec.sdk.repository.sqlitetools.batch.BatchOperation;

import java.util.List;

public class TBlockBatchInsertOperation extends BatchOperation<FileInfo> {

    public TBlockBatchInsertOperation(List<FileInfo> batchCmd) {
        super(batchCmd);
    }

    @Override
    public void batch(SQLiteDatabase db) {
        //执行全部插入的操作

        if (mBatchCmd != null && !mBatchCmd.isEmpty()) {
            for (FileInfo fileInfo : mBatchCmd) {
                // A null or empty list inserts nothing, and the step returns no result to the
                // caller.
                CloudProvider.INSTANCE.getHelpers().insert(fileInfo);
            }
        }
    }
}
