/*
 * A batch operation that turns each queued slice into an INSERT statement built by reflection.
 * Each statement runs on the supplied database, one per slice.
 */
package com.dranotec.sdk.repository.provider.batch.slice;

import android.database.sqlite.SQLiteDatabase;

import com.dranotec.sdk.repository.provider.bean.TSlice;
import com.dranotec.sdk.repository.sqlitetools.Reflections;
import com.dranotec.sdk.repository.sqlitetools.batch.BatchOperation;

import java.util.List;

public class TSliceBatchInsertOperation extends BatchOperation<TSlice> {
    public TSliceBatchInsertOperation(List<TSlice> sends) {
        super(sends);
    }

    @Override
    public void batch(SQLiteDatabase db) {
        // A null or empty queue returns without touching the database.
        if (mBatchCmd == null || mBatchCmd.size() == 0) {
            return;
        }

        for (TSlice cmd : mBatchCmd) {
            db.execSQL(Reflections.insert(cmd));
        }
    }
}
