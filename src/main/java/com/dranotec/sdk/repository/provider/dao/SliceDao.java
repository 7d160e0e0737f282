/*
 * Reads and writes TSlice rows in the t_slice table through a shared SQLiteDbTools. Single-row
 * writes turn the bean into ContentValues with Reflections.generator. Reads map each cursor row
 * into a fresh TSlice with Reflections.generate. The three batch methods wrap the list in a TSlice
 * batch operation that SQLiteDbTools.batch runs in one transaction. The querying methods that
 * reach the database call checkOpen first, rethrow SQLiteException as SQLDataException and close
 * their cursor in a finally block.
 */
package com.dranotec.sdk.repository.provider.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.dranotec.sdk.repository.provider.batch.slice.TSliceBatchDeleteOperation;
import com.dranotec.sdk.repository.provider.batch.slice.TSliceBatchInsertOperation;
import com.dranotec.sdk.repository.provider.batch.slice.TSliceBatchUpdateOperation;
import com.dranotec.sdk.repository.provider.bean.TSlice;
import com.dranotec.sdk.repository.sqlitetools.Reflections;
import com.dranotec.sdk.repository.sqlitetools.SQLiteDbTools;
import com.dranotec.sdk.repository.sqlitetools.batch.BatchDelete;
import com.dranotec.sdk.repository.sqlitetools.batch.BatchInsert;
import com.dranotec.sdk.repository.sqlitetools.batch.BatchUpdate;

import java.sql.SQLDataException;
import java.util.ArrayList;
import java.util.List;

public class SliceDao extends  BaseDao<TSlice, String> implements BatchUpdate<TSlice>, BatchInsert<TSlice>, BatchDelete<TSlice> {

    /**
     * Table name shared by every query and write in this DAO.
     */
    private static final String TB_NAME = "t_slice";


    @Override
    public void save(TSlice o) throws SQLDataException {
        // SQLiteDbTools.insert only prints a failed insert, so save returns normally even when no
        // row was written. Null fields are left out of the row and take the table defaults.
        mHelper.insert(TB_NAME, Reflections.generator(o));
    }

    public void update(TSlice block, String whereClause, String[] whereArgs) throws SQLDataException {
        checkOpen();
        ContentValues values = Reflections.generator(block);
        // Reflections.generator returns null when reading the bean's fields fails, and the update
        // is then skipped without an error.
        if (values == null) return;
        // SQLiteDbTools.update throws SQLiteException when no row matches whereClause, so updating
        // a missing slice fails here, while save does not.
        mHelper.update(TB_NAME, values, whereClause , whereArgs);
    }

    public SliceDao(SQLiteDbTools mHelper) {
        super(mHelper);
    }

    @Override
    public TSlice find(Long id) throws SQLDataException {
        return null;
    }

    @Override
    public void batchInsert(List<TSlice> list) {
        // An empty list returns inside SQLiteDbTools.batch without opening the database. Otherwise
        // all the inserts commit or roll back together.
        TSliceBatchInsertOperation op = new TSliceBatchInsertOperation(list);
        mHelper.batch(op);
    }

    @Override
    public void batchDelete(List<TSlice> list) {
        // Same transaction rules as batchInsert: nothing runs for an empty list, and the whole
        // list is deleted or none of it is.
        TSliceBatchDeleteOperation op = new TSliceBatchDeleteOperation(list);
        mHelper.batch(op);
    }

    @Override
    public void batchUpdate(List<TSlice> list) {
        // Same transaction rules as batchInsert, with one commit for the whole list.
        TSliceBatchUpdateOperation sliceBatchUpdateOperation = new TSliceBatchUpdateOperation(list);
        mHelper.batch(sliceBatchUpdateOperation);
    }

    @Override
    public TSlice findById(String id) throws SQLDataException {
        checkOpen();
        Cursor mCursor = null;
        try {
            // Looks up by sg_id and reads only the first matching row. Returns null when nothing
            // matches; an SQLiteException is rethrown as SQLDataException.
            mCursor = mHelper.query(TB_NAME, String.format(" %s = ?", "sg_id"), new String[] { id }, null);
            if (mCursor.moveToFirst()) {
                // Reflections.generate returns null if mapping fails, so a null result can also
                // mean that a row existed but could not be read.
                return (TSlice) Reflections.generate(mCursor, new TSlice());
            }
            return null;
        } catch (SQLiteException e) {
            throw new SQLDataException(e.getMessage(), e);
        } finally {
            // Also runs after the return statements above, so the cursor is closed on every path.
            mHelper.closeIOUtils(mCursor);
        }
    }

    @Override
    public List<TSlice> findAll() throws SQLDataException {
        checkOpen();
        ArrayList<TSlice> data = new ArrayList<TSlice>();
        Cursor mCursor = null;
        try {
            mCursor = mHelper.query(TB_NAME, null, null, null);
            // Each row gets a fresh TSlice. An SQLiteException partway through is rethrown as
            // SQLDataException.
            while (mCursor.moveToNext()) {
                data.add((TSlice) Reflections.generate(mCursor, new TSlice()));
            }
        } catch (SQLiteException e) {
            throw new SQLDataException(e.getMessage(), e);
        } finally {
            mHelper.closeIOUtils(mCursor);
        }
        return data;
    }

    @Override
    public List<TSlice> findAll(String whereClause) throws SQLDataException {
        checkOpen();
        ArrayList<TSlice> data = new ArrayList<TSlice>();
        Cursor mCursor = null;
        try {
            // whereClause is passed with no bind arguments, so any values must be written into it
            // literally. A null clause reads the whole table, as findAll() does.
            mCursor = mHelper.query(TB_NAME, whereClause, null, null);
            while (mCursor.moveToNext()) {
                data.add((TSlice) Reflections.generate(mCursor, new TSlice()));
            }
        } catch (SQLiteException e) {
            throw new SQLDataException(e.getMessage(), e);
        } finally {
            mHelper.closeIOUtils(mCursor);
        }
        return data;
    }

    @Override
    public List<TSlice> findAll(String whereClause, int offset, int limit) throws SQLDataException {
        return null;
    }

    @Override
    public List<TSlice> findByClause(String whereClause) throws SQLDataException {
        return null;
    }

    public int count(String whereClause) throws SQLDataException {
        checkOpen();
        int count = 0;

        Cursor mCursor = null;
        try {
            // whereClause is placed after WHERE verbatim, so it must be a complete condition; for
            // example "block_id = 'b1'" gives SELECT count(*) FROM t_slice WHERE block_id = 'b1'.
            mCursor = mHelper.queryCount(TB_NAME, whereClause);

            if (mCursor.moveToFirst()) {
                // count(*) without grouping yields exactly one row, and its first column holds the
                // total.
                return mCursor.getInt(0);
            }
        } catch (SQLiteException e) {
            throw new SQLDataException(e.getMessage(), e);
        } finally {
            mHelper.closeIOUtils(mCursor);
        }

        // Stays 0 when the query returns no row; a failed query throws instead.
        return count;
    }

    public void deleteByBlockId(String id) throws SQLDataException {
        checkOpen();
        // SQLiteDbTools.delete prints and swallows failures, including a delete that matches no
        // rows, so this returns normally when no slice has that block_id.
        mHelper.delete(TB_NAME, String.format(" %s = ?", "block_id"), new String[] { id });
    }
}
