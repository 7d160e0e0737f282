/*
 * A batch operation that rewrites each queued slice by reflection. The WHERE clause is bound to
 * the slice's own id, and each statement runs on the supplied database.
 */
package com.dranotec.sdk.repository.provider.batch.slice;

import android.database.sqlite.SQLiteDatabase;

import com.dranotec.sdk.repository.provider.bean.TSlice;
import com.dranotec.sdk.repository.sqlitetools.Reflections;
import com.dranotec.sdk.repository.sqlitetools.batch.BatchOperation;

import java.util.List;

public class TSliceBatchUpdateOperation extends BatchOperation<TSlice> {
    public TSliceBatchUpdateOperation(List<TSlice> sends) {
        super(sends);
    }

    @Override
    public void batch(SQLiteDatabase db) {
        if (mBatchCmd == null || mBatchCmd.size() == 0) {
            return;
        }

        for (TSlice cmd : mBatchCmd) {
            // The filter is built from the slice id, so id 7 gives " id = 7"; %d needs getId to
            // return an integral value.
            db.execSQL(Reflections.update(cmd, String.format(" id = %d", cmd.getId())));
        }
    }
}
