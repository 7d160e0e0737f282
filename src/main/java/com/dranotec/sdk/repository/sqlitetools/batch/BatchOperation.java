/*
 * Base for list-backed work on a SQLiteDatabase: it keeps the list given to the constructor, and
 * subclasses implement batch, which returns nothing.
 */
package com.dranotec.sdk.repository.sqlitetools.batch;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public abstract class BatchOperation <T>{

    protected List<T> mBatchCmd;

    public BatchOperation(List<T> cmd){
        this.mBatchCmd = cmd;
    }

    /**
     * A null list and an empty list both count as 0.
     */
    public int getBatchCount(){
        if(mBatchCmd != null&&!mBatchCmd.isEmpty()){
            return mBatchCmd.size();
        }
        return 0;
    }
    public abstract void batch(SQLiteDatabase db);
}
