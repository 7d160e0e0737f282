/*
 * Owns the SQLite connection through an inner SQLiteOpenHelper and gives the DAOs one place to
 * insert, update, delete, query and run batches. onCreate(Context, DbAction) must run before any
 * other method, because every call goes through mHelper and only onCreate creates it. Read and
 * write database handles are opened on first use and then cached. Error handling differs by
 * method: the ContentValues insert and delete print errors and swallow them, and batchQuery
 * returns null on failure. The ContentValues update, the bean-based insert and update, and batch
 * all throw.
 */
package com.dranotec.sdk.repository.sqlitetools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dranotec.sdk.repository.sqlitetools.action.DbAction;
import com.dranotec.sdk.repository.sqlitetools.batch.BatchOperation;
import com.dranotec.sdk.repository.sqlitetools.batch.CriditalOperation;

import java.util.List;

public class SQLiteDbTools {

    /**
     * Null until onCreate(Context, DbAction) runs.
     */
    private DatabaseHelper mHelper;

    /**
     * 批量操作,以事务的形式提交
     *
     * @param batch （批量操作的本质是对应的sql 语句，然后以事务的形式提交）
     */
    public void batch(BatchOperation batch) {
        // Returns before opening the database when there is nothing to run.
        if (batch.getBatchCount() == 0) return;
        SQLiteDatabase mWriterDatabase = mHelper.getWriterDatabase();
        // All statements commit together. An SQLException skips setTransactionSuccessful, so
        // endTransaction rolls everything back and the error is logged and rethrown. Other runtime
        // exceptions propagate after the rollback.
        mWriterDatabase.beginTransaction();
        try {
            batch.batch(mWriterDatabase);
            mWriterDatabase.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
            throw e;
        } finally {
            mWriterDatabase.endTransaction();
        }
    }

    /**
     * batch query
     */
    @SuppressWarnings("rawtypes")
    public List batchQuery(CriditalOperation batchQuery) {
        if (batchQuery.getBatchCount() == 0) return null;
        // Uses SQLiteOpenHelper.getReadableDatabase directly rather than the cached
        // getReadDatabase handle.
        SQLiteDatabase mWriterDatabase = mHelper.getReadableDatabase();
        List result = null;
        try {
            // Returns null both when there is nothing to query and when the query throws
            // SQLException, so callers cannot tell the two apart.
            result = batchQuery.batch(mWriterDatabase);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 关闭cursor
     */
    public void closeIOUtils(Cursor pCursor) {
        // Does nothing for null or an already closed cursor, so finally blocks can call it
        // unconditionally.
        if (pCursor != null && !pCursor.isClosed()) {
            pCursor.close();
        }
    }


    /**
     * 删除数据
     */
    public void delete(String pTabName, String pWhereClause, String[] pWhereArgs) {
        try {
            long result = mHelper.getWriterDatabase().delete(pTabName, pWhereClause, pWhereArgs);
            // A delete of zero rows is raised as an error and then caught below, so it never
            // reaches the caller. Every other exception here is also printed and dropped.
            if (result == 0) {
                throw new SQLiteException("delete error");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除表中的所有数据
     */
    public void deleteAll(String pTabName) {
        // pTabName is formatted into the SQL verbatim, and errors from execSQL propagate to the
        // caller.
        mHelper.getWriterDatabase().execSQL(String.format("DELETE  FROM %s ", pTabName));
    }

    public void insert(String pTabName, ContentValues pContentValues) {
        try {
            long result = mHelper.getWriterDatabase().insert(pTabName, null, pContentValues);
            // SQLiteDatabase.insert returns -1 on failure. That failure, like any other exception
            // here, is printed and not rethrown.
            if (result == -1) {
                throw new SQLiteException("insert error");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询数据
     */
    public Cursor query(String pTabName, String pWhereClause, String[] pWhereArgs, String[] pColumns) {
        // Null pColumns returns every column. No ordering is requested, so rows come back in
        // SQLite's own order.
        return mHelper.getReadDatabase().query(pTabName, pColumns, pWhereClause, pWhereArgs, null, null, null);
    }


    public Cursor queryCount(String pTabName, String pWhereClause) {
        // pWhereClause is placed after WHERE unchanged, so it must be a complete condition with
        // literal values.
        return mHelper.getReadDatabase().rawQuery(String.format("SELECT count(*) FROM %s WHERE %s", pTabName, pWhereClause), null);

    }

    public void update(String pTabName, ContentValues pContentValues, String pWhereClause, String[] pWhereArgs) {
        try {
            long result = mHelper.getWriterDatabase().update(pTabName, pContentValues, pWhereClause, pWhereArgs);
            // Zero matched rows is logged and treated as failure. The catch turns it, and every
            // other exception, into a new SQLiteException with a generic message, so the original
            // cause is only printed.
            if (result == 0) {
                Log.d("ccp_cloud","SQLiteDbTools:"+pContentValues+",pTabName:"+pTabName+",whereClause:"+pWhereClause+",whereArgs:"+pWhereArgs[0]);
                throw new SQLiteException("update 0 rows");
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new SQLiteException("execute content values update error");
        }
    }


    public Cursor query(String Table, BaseBean beanTemplate) {
        String sql = Reflections.query(Table, beanTemplate);
        // The WHERE values are literals taken from the bean's non-null fields, so no bind
        // arguments are passed.
        return mHelper.getReadDatabase().rawQuery(sql, null);
    }

    public void delete(BaseBean beanTemplate) {
        String sql = Reflections.delete(beanTemplate);
        // Targets the bean's @Entity table, and execSQL errors reach the caller.
        mHelper.getWriterDatabase().execSQL(sql);
    }

    public void insert(BaseBean bean) {
        try {
            String sql = Reflections.insert(bean);
            mHelper.getWriterDatabase().execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
            // A failure here is rethrown as SQLiteException, whereas insert(String, ContentValues)
            // only prints it.
            throw new SQLiteException("insert error");
        }
    }

    public Cursor query(String pTabName, String pWhereClause) {
        return mHelper.getReadDatabase().rawQuery(String.format("SELECT * FROM %s WHERE %s", pTabName, pWhereClause), null);
    }

    public void update(String Table, BaseBean bean, String where) {
        try {
            // The statement targets the table named by the bean's @Entity annotation, and where is
            // appended after WHERE verbatim.
            String sql = Reflections.update(bean, where);
            mHelper.getWriterDatabase().execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
            throw new SQLiteException("update error");
        }
    }

    public String createTable(Class clazz) {
        return Reflections.createTable(clazz);
    }

    @SuppressWarnings("unchecked")
    public <T extends BaseBean> T generate(Cursor mCursor, T bean) {
        // Unchecked cast. The result is null when Reflections.generate fails.
        return (T) Reflections.generate(mCursor, bean);
    }

    public ContentValues generator(BaseBean bean) {
        return Reflections.generator(bean);
    }

    /**
     * Passes the database name and version from DbAction to SQLiteOpenHelper and hands schema
     * creation and upgrades back to that DbAction.
     */
    private final class DatabaseHelper extends SQLiteOpenHelper {

        private SQLiteDatabase mReadDatabase;
        private SQLiteDatabase mWriterDatabase;
        private DbAction mAction;

        public DatabaseHelper(Context pContext, DbAction pAction) {
            super(pContext, pAction.getDbName(), null, pAction.getCurrentVersion());
            mAction = pAction;
        }

        public SQLiteDatabase getReadDatabase() {
            // Opened on first use and reused for every later read.
            if (mReadDatabase == null) {
                mReadDatabase = getReadableDatabase();
            }

            return mReadDatabase;
        }

        public SQLiteDatabase getWriterDatabase() {
            if (mWriterDatabase == null) {
                mWriterDatabase = getWritableDatabase();
            }
            return mWriterDatabase;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // SQLiteOpenHelper calls this when the database file is first created, during the
            // first read or write.
            mAction.createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Called when the stored version is lower than DbAction.getCurrentVersion(). Any
            // migration is left entirely to the action.
            mAction.upgrade(db, oldVersion, newVersion);
        }
    }

    /**
     * 第一次初始化,给每个table创建表,处理数据库升级
     */
    public void onCreate(Context context, DbAction action) {
        // Constructing the helper does not open the database, so tables are created lazily on the
        // first read or write.
        mHelper = new DatabaseHelper(context, action);
    }
}
