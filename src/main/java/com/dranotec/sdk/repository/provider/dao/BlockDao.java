/*
 * Reads and writes rows of the t_block table through the shared SQLiteDbTools helper. Query rows
 * are mapped to TBlock objects with Reflections.generate, and entities become ContentValues for
 * insert and update. Methods that touch the database first call checkOpen, which throws
 * SQLDataException if the helper is null; queryPauseData and batchUpdate skip that check. Queries
 * open a cursor, read it and close it in a finally block. A SQLiteException is printed and the
 * method then returns an empty list, null or zero.
 */
package com.dranotec.sdk.repository.provider.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.dranotec.sdk.repository.provider.batch.tblock.TBlockBatchUpdateOperation;
import com.dranotec.sdk.repository.provider.bean.TBlock;
import com.dranotec.sdk.repository.sqlitetools.Reflections;
import com.dranotec.sdk.repository.sqlitetools.SQLiteDbTools;
import com.dranotec.sdk.repository.sqlitetools.batch.BatchUpdate;

import java.sql.SQLDataException;
import java.util.ArrayList;
import java.util.List;

public class BlockDao extends BaseDao<TBlock, String> implements BatchUpdate<TBlock> {

    /**
     * Table name shared by every query, insert and update in this class.
     */
    private static final String TB_NAME = "t_block";

    public BlockDao(SQLiteDbTools mHelper) {
        super(mHelper);
    }

    @Override
    public TBlock find(Long aLong) throws SQLDataException {
        return null;
    }

    @Override
    public List<TBlock> findAll(String whereClause, int page, int limit) throws SQLDataException {
        return null;
    }

    @Override
    public List<TBlock> findByClause(String clause) throws SQLDataException {
        return null;
    }

    /**
     * Returns an open cursor over every row. The caller owns this cursor and must close it, since
     * nothing here does.
     */
    public Cursor queryPauseData() {
        return mHelper.query(TB_NAME, null, null, null);
    }



    /**
     * The helper's count query is read from column 0 of the first row. The result is 0 when no row
     * comes back or a SQLiteException is caught.
     */
    public int count(String whereClause) throws SQLDataException {
        checkOpen();
        Cursor cursor = null;
        try {
            cursor = mHelper.queryCount(TB_NAME, whereClause);
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            // Runs even after the return inside try, so the cursor is released on every path.
            mHelper.closeIOUtils(cursor);
        }
        return 0;
    }

    public void delete(TBlock entry) throws SQLDataException {
        checkOpen();
        mHelper.delete(entry);
    }

    public TBlock findByUpload(String parentPath, Long parentId) throws SQLDataException {
        checkOpen();
        Cursor cursor = null;
        try {
            // parentId + "" turns a null Long into the text "null", so a null id matches only a
            // stored "null" string.
            cursor = mHelper.query(TB_NAME, "local_path=? and parent_id=?", new String[]{parentPath, parentId + ""}, null);
            if (cursor.moveToFirst()) {
                // Only the first matching row is mapped; any further matches are ignored.
                return (TBlock) Reflections.generate(cursor, new TBlock());
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            mHelper.closeIOUtils(cursor);
        }
        return null;
    }

    @Override
    public List<TBlock> findAll() throws SQLDataException {
        checkOpen();
        List<TBlock> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = mHelper.query(TB_NAME, null, null, null);
            while (cursor.moveToNext()) {
                list.add((TBlock) Reflections.generate(cursor, new TBlock()));
            }

        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            mHelper.closeIOUtils(cursor);
        }

        return list;
    }

    @Override
    public TBlock findById(String idPointer) throws SQLDataException {
        checkOpen();
        Cursor cursor = null;
        try {
            // The lookup key is the transfer_id column, compared as text.
            cursor = mHelper.query(TB_NAME, "transfer_id=?", new String[]{idPointer}, null);
            if (cursor.moveToFirst()) {
                return (TBlock) Reflections.generate(cursor, new TBlock());
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            mHelper.closeIOUtils(cursor);
        }
        return null;
    }

    @Override
    public void save(TBlock tBlock) throws SQLDataException {
        checkOpen();
        // A null mapping writes nothing and reports no error to the caller.
        ContentValues contentValues = mHelper.generator(tBlock);
        if (contentValues == null)
            return;
        mHelper.insert(TB_NAME, contentValues);
    }

    @Override
    public void update(TBlock tBlock, String whereClause, String[] whereArgs) throws SQLDataException {
        checkOpen();
        // This uses Reflections.generator directly, while save goes through the helper's
        // generator.
        ContentValues values = Reflections.generator(tBlock);
        if (values == null)
            return;
        mHelper.update(TB_NAME, values, whereClause, whereArgs);
    }

    @Override
    public List<TBlock> findAll(String clause) throws SQLDataException {
        checkOpen();
        List<TBlock> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The clause is passed with no bind arguments, so it must be a complete condition with
            // its values written inline.
            cursor = mHelper.query(TB_NAME, clause, null, null);
            while (cursor.moveToNext()) {
                list.add((TBlock) Reflections.generate(cursor, new TBlock()));
            }

        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            mHelper.closeIOUtils(cursor);
        }

        return list;
    }

    @Override
    public void batchUpdate(List<TBlock> list) {
        // The list is wrapped in an operation that the helper runs as one batch. Without
        // checkOpen, a null helper fails here with a NullPointerException instead of
        // SQLDataException.
        TBlockBatchUpdateOperation operation = new TBlockBatchUpdateOperation(list);
        mHelper.batch(operation);
    }
}
