/*
 * Writes each FileInfo back to the t_node table through the shared helper, one update per element,
 * selecting the row by its local id.
 */
package com.dranotec.sdk.repository.provider.batch.tnode;

import android.database.sqlite.SQLiteDatabase;

import com.dranotec.sdk.bean.FileInfo;
import com.dranotec.sdk.repository.provider.CloudProvider;
import com.dranotec.sdk.repository.sqlitetools.batch.BatchOperation;

import java.util.List;

public class TNodeBatchUpdateOperation extends BatchOperation<FileInfo> {

    public TNodeBatchUpdateOperation(List<FileInfo> mBatchCmd) {
        super(mBatchCmd);
    }

    @Override
    public void batch(SQLiteDatabase db) {
        if (mBatchCmd != null && !mBatchCmd.isEmpty()) {
            for (FileInfo update : mBatchCmd) {
                // The clause is built with %d, so id 42 gives " id = 42".
                CloudProvider.INSTANCE.getHelpers().update("t_node", update, String.format(" id = %d", update.getId()));
            }
        }
    }
}
