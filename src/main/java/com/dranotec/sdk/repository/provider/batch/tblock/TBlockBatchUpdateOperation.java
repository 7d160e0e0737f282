/*
 * Updates t_block rows with one SQL statement per TBlock, each statement selecting its row by the
 * transfer_id column.
 */
package com.dranotec.sdk.repository.provider.batch.tblock;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.dranotec.sdk.repository.provider.bean.TBlock;
import com.dranotec.sdk.repository.sqlitetools.Reflections;
import com.dranotec.sdk.repository.sqlitetools.batch.BatchOperation;

import java.util.List;

public class TBlockBatchUpdateOperation extends BatchOperation<TBlock> {

    public TBlockBatchUpdateOperation(List<TBlock> batchCmd) {
        super(batchCmd);
    }

    @Override
    public void batch(SQLiteDatabase db) {
        //执行全部更新的操作
        if (mBatchCmd != null && mBatchCmd.size() != 0) {
            for (TBlock tBlock : mBatchCmd) {
                // The id is quoted and escaped, so transferId abc gives " transfer_id = 'abc'". A
                // null id becomes the text 'null' through String.valueOf, and that clause is
                // passed to Reflections.update.
                db.execSQL(Reflections.update(tBlock, String.format(" transfer_id = %s",
                        DatabaseUtils.sqlEscapeString(String.valueOf(tBlock.getTransferId())))));
            }
        }
    }
}
