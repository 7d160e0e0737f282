/*
 * Same as BatchOperation except that batch returns a List of the element type.
 */
package com.dranotec.sdk.repository.sqlitetools.batch;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public abstract class CriditalOperation<T>{
    protected List<T> mBatchCmd;

    public CriditalOperation(List<T> cmd){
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
    public abstract List<T> batch(SQLiteDatabase db);
}
