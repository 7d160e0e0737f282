/*
 * A batch operation that deletes each queued slice. The deletes go through CloudProvider's shared
 * helper, not through the database handle passed to batch().
 */
package com.dranotec.sdk.repository.provider.batch.slice;

import android.database.sqlite.SQLiteDatabase;

import com.dranotec.sdk.repository.provider.CloudProvider;
import com.dranotec.sdk.repository.provider.bean.TSlice;
import com.dranotec.sdk.repository.sqlitetools.batch.BatchOperation;

import java.util.List;

public class TSliceBatchDeleteOperation extends BatchOperation<TSlice> {

    public TSliceBatchDeleteOperation(List<TSlice> sends) {
        super(sends);
    }

    @Override
    public void batch(SQLiteDatabase db) {
        // A null or empty queue is a no-op.
        if (mBatchCmd == null || mBatchCmd.isEmpty()) {
            return;
        }

        for (TSlice cmd : mBatchCmd) {
            CloudProvider.INSTANCE.getHelpers().delete(cmd);
        }
    }
}
