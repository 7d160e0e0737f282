/*
 * Stores upload progress records in the t_upload table. Writes are keyed by transfer_id, and the
 * stored size is looked up by upload_url. Writes turn a TUpload into ContentValues through
 * SQLiteDbTools.generator, which leaves out null fields, and hand the values to the shared helper
 * after checkOpen.
 */
package com.dranotec.sdk.repository.provider.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.dranotec.sdk.repository.provider.bean.TUpload;
import com.dranotec.sdk.repository.sqlitetools.SQLiteDbTools;
import com.dranotec.sdk.repository.sqlitetools.batch.BatchUpdate;

import java.sql.SQLDataException;
import java.util.List;

public class UploadDao extends BaseDao<TUpload, String> implements BatchUpdate<TUpload> {
    private static final String TB_NAME = "t_upload";

    public void delete(String id) throws SQLDataException {
        checkOpen();
        // SQLiteDbTools.delete only prints failures, including a transfer_id with no row, so
        // nothing is thrown to the caller.
        mHelper.delete(TB_NAME, "transfer_id=?", new String[]{id});
    }

    /**
     * 根据uploadUrl查询CURRENT_SIZE
     */
    public long findByUploadUrl(String uploadUrl) throws SQLDataException {
        checkOpen();
        long currentSize = 0;
        Cursor mCursor = null;
        try {
            mCursor = mHelper.query(TB_NAME, "upload_url=?", new String[]{uploadUrl}, null);
            // Only the first matching row is read. With no match currentSize stays 0, so 0 means
            // either that there is no record or that nothing has been uploaded yet.
            if ((mCursor != null) && (mCursor.moveToFirst())) {
                currentSize = mCursor.getLong(mCursor.getColumnIndex("current_size"));
            }
        } catch (SQLiteException e) {
            // A query failure is printed rather than rethrown, and the method falls back to
            // returning 0.
            e.printStackTrace();
        } finally {
            mHelper.closeIOUtils(mCursor);
        }
        return currentSize;
    }

    public void updateByUploadId(TUpload aTUpload, String id) throws SQLDataException {
        checkOpen();
        ContentValues values = mHelper.generator(aTUpload);
        if (values == null) return;
        // Throws SQLiteException from SQLiteDbTools.update when no row has this transfer_id. A
        // null field in aTUpload leaves that column unchanged.
        mHelper.update(TB_NAME, values, "transfer_id=?", new String[]{id});
    }

    @Override
    public void save(TUpload o) throws SQLDataException {
        checkOpen();
        ContentValues values = mHelper.generator(o);
        if (values == null) return;
        // SQLiteDbTools.insert prints an insert failure and does not report it to the caller.
        mHelper.insert(TB_NAME, values);
    }

    @Override
    public void update(TUpload o, String whereClause, String[] whereArgs) throws SQLDataException {
        checkOpen();
        ContentValues values = mHelper.generator(o);
        if (values == null) return;
        mHelper.update(TB_NAME, values, whereClause, whereArgs);
    }

    public UploadDao(SQLiteDbTools mHelper) {
        super(mHelper);
    }

    @Override
    public TUpload find(Long aLong) throws SQLDataException {
        return null;
    }

    @Override
    public List<TUpload> findAll() throws SQLDataException {
        return null;
    }

    @Override
    public List<TUpload> findAll(String whereClause) throws SQLDataException {
        return null;
    }

    @Override
    public List<TUpload> findAll(String whereClause, int offset, int limit) throws SQLDataException {
        return null;
    }

    @Override
    public List<TUpload> findByClause(String whereClause) throws SQLDataException {
        return null;
    }

    @Override
    public TUpload findById(String s) throws SQLDataException {
        return null;
    }

    @Override
    public void batchUpdate(List<TUpload> list) {

    }
}
