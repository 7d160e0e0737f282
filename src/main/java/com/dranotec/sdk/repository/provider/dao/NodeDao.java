/*
 * Reads and writes FileInfo rows in the t_node table through the SQLiteDbTools helper held by
 * BaseDao as mHelper. Most methods call checkOpen first, run one query or write through mHelper,
 * turn rows into FileInfo objects with mHelper.generate, and close the cursor in a finally block
 * with closeIOUtils. A SQLiteException is printed and swallowed, so callers get a default value
 * (0, null, or the rows read so far) instead of an error. The four batch methods wrap the list in
 * a TNode operation object and pass it to mHelper; they, getId and deleteAll do not call
 * checkOpen.
 */
package com.dranotec.sdk.repository.provider.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.dranotec.sdk.bean.FileInfo;
import com.dranotec.sdk.repository.provider.batch.tnode.TNodeBatchDeleteOperation;
import com.dranotec.sdk.repository.provider.batch.tnode.TNodeBatchInsertOperation;
import com.dranotec.sdk.repository.provider.batch.tnode.TNodeBatchQuery;
import com.dranotec.sdk.repository.provider.batch.tnode.TNodeBatchUpdateOperation;
import com.dranotec.sdk.repository.sqlitetools.SQLiteDbTools;
import com.dranotec.sdk.repository.sqlitetools.batch.BatchDelete;
import com.dranotec.sdk.repository.sqlitetools.batch.BatchInsert;
import com.dranotec.sdk.repository.sqlitetools.batch.BatchQuery;
import com.dranotec.sdk.repository.sqlitetools.batch.BatchUpdate;

import java.sql.SQLDataException;
import java.util.ArrayList;
import java.util.List;

public class NodeDao extends BaseDao<FileInfo, String> implements BatchInsert<FileInfo>, BatchDelete<FileInfo>, BatchUpdate<FileInfo>, BatchQuery<FileInfo> {

    /**
     * Table name passed to the helper by the single-table methods; findById spells the same name
     * as a literal.
     */
    private static final String TB_NAME = "t_node";

    /**
     * Projection passed to the query overloads that take a column list; findHql, findByClause,
     * getId and the paged findAll use other overloads and do not pass it.
     */
    private final String[] columns = {"parent_id", "node_name", "node_id", "node_parent_id", "server_path",
            "id", "type", "thumbnail", "local_thumbnail", "size",
            "download_url"};

    public NodeDao(SQLiteDbTools helper) {
        super(helper);
    }

    /**
     * The where clause goes to queryCount as given, and the count is read from column 0 of the
     * first row. The result is 0 when the cursor is null, has no row, or the query throws
     * SQLiteException.
     */
    public int count(String where) throws SQLDataException {
        checkOpen();
        Cursor cursor = null;
        int totalCount = 0;
        try {
            cursor = mHelper.queryCount(TB_NAME, where);
            if (cursor == null) return totalCount;
            if (cursor.moveToFirst()) {
                totalCount = cursor.getInt(0);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            mHelper.closeIOUtils(cursor);
        }
        return totalCount;
    }

    @Override
    public void save(FileInfo bean) throws SQLDataException {
        checkOpen();
        ContentValues values = mHelper.generator(bean);
        if (values == null) return;
        mHelper.insert(TB_NAME, values);
    }

    @Override
    public FileInfo find(Long id) throws SQLDataException {
        checkOpen();
        FileInfo fileInfo = null;
        Cursor cursor = null;
        try {
            cursor = mHelper.query(TB_NAME, "id=?", new String[] {String.valueOf(id)}, columns);
            if (cursor == null) return fileInfo;
            if (cursor.moveToFirst()) {
                fileInfo = mHelper.generate(cursor, new FileInfo());
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            mHelper.closeIOUtils(cursor);
        }
        return fileInfo;
    }

    @Override
    public void update(FileInfo info, String where, String[] whereArgs) throws SQLDataException {
        checkOpen();
        ContentValues values = mHelper.generator(info);
        if (values == null) return;
        mHelper.update(TB_NAME, values, where, whereArgs);
    }

    /**
     * Changes only local_thumbnail in the matching rows and leaves the other columns as they are,
     * unlike update, which writes every generated value.
     */
    public void updateLocalThumbnail(String localThumbnail, String where, String[] whereArgs) throws SQLDataException {
        checkOpen();

        ContentValues values = new ContentValues();
        values.put("local_thumbnail", localThumbnail);
        mHelper.update(TB_NAME, values, where, whereArgs);
    }

    /**
     * Hands the bean itself to the helper as the query criteria and converts only the first row;
     * it returns null on no match, a null cursor or SQLiteException.
     */
    public FileInfo findHql(FileInfo info) throws SQLDataException {
        checkOpen();

        Cursor cursor = null;
        try {
            cursor = mHelper.query(TB_NAME, info);
            if (cursor == null) return null;
            if (cursor.moveToFirst()) {
                return mHelper.generate(cursor, new FileInfo());
            }
        } catch (SQLiteException exception) {
            exception.printStackTrace();
        } finally {
            mHelper.closeIOUtils(cursor);
        }
        return null;
    }

    @Override
    public List<FileInfo> findAll() throws SQLDataException {
        checkOpen();
        Cursor cursor = null;
        List<FileInfo> list = new ArrayList<FileInfo>();
        try {
            cursor = mHelper.query(TB_NAME, null, null, columns);
            if (cursor == null) return null;
            while (cursor.moveToNext()) {
                list.add(mHelper.generate(cursor, new FileInfo()));
            }
        } catch (SQLiteException exception) {
            exception.printStackTrace();
        } finally {
            mHelper.closeIOUtils(cursor);
        }
        return list;
    }

    @Override
    public FileInfo findById(String nodeId) throws SQLDataException {
        checkOpen();
        FileInfo fileInfo = null;
        Cursor cursor = null;
        try {
            cursor = mHelper.query("t_node", nodeId, null, columns);
            if (cursor == null) return fileInfo;
            if (cursor.moveToFirst()) {
                fileInfo = mHelper.generate(cursor, new FileInfo());
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            mHelper.closeIOUtils(cursor);
        }
        return fileInfo;
    }

    /**
     * Runs the raw where clause with no bound arguments and returns the first row, or null.
     */
    public FileInfo findBy(String where) throws SQLDataException {
        checkOpen();
        FileInfo fileInfo = null;
        Cursor cursor = null;
        try {
            cursor = mHelper.query(TB_NAME, where, null, columns);
            if (cursor == null) return fileInfo;
            if (cursor.moveToFirst()) {
                fileInfo = mHelper.generate(cursor, new FileInfo());
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            mHelper.closeIOUtils(cursor);
        }
        return fileInfo;
    }

    public List<FileInfo> findAllBy(String parentId, String childType) throws SQLDataException {
        checkOpen();
        List<FileInfo> list = new ArrayList<FileInfo>();
        Cursor cursor = null;
        try {
            String selection = "node_parent_id=?";
            String[] selectionArgs = new String[]{parentId};

            // only a known child type narrows the query
            if ("folder".equals(childType) || "file".equals(childType)) {
                // For parent "p1" and type "file" the selection becomes node_parent_id=? and
                // type=? with arguments p1 and file; any other childType, including null, lists
                // every child of the parent.
                selection += " and type=?";
                selectionArgs = new String[]{parentId, childType};
            }
            cursor = mHelper.query(TB_NAME, selection, selectionArgs, columns);

            if (cursor == null) return null;
            while (cursor.moveToNext()) {
                FileInfo fileInfo = new FileInfo();
                // Only node_id is read from each row; the other FileInfo fields keep their
                // defaults.
                fileInfo.setNodeId(cursor.getString(cursor.getColumnIndex("node_id")));
                list.add(fileInfo);
            }
        } catch (SQLiteException exception) {
            exception.printStackTrace();
        } finally {
            mHelper.closeIOUtils(cursor);
        }
        return list;
    }

    @Override
    public List<FileInfo> findAll(String parentId) throws SQLDataException {
        checkOpen();

        List<FileInfo> list = new ArrayList<FileInfo>();
        if (parentId == null) return list;
        Cursor cursor = null;
        try {
            cursor = mHelper.query(TB_NAME, "parent_id=?", new String[]{parentId}, columns);
            if (cursor == null) return null;
            while (cursor.moveToNext()) {
                list.add(mHelper.generate(cursor, new FileInfo()));
            }
        } catch (SQLiteException exception) {
            exception.printStackTrace();
        } finally {
            mHelper.closeIOUtils(cursor);
        }
        return list;
    }

    @Override
    public List<FileInfo> findByClause(String where) throws SQLDataException {
        checkOpen();
        List<FileInfo> nodeList = new ArrayList<FileInfo>();
        Cursor cursor = null;
        try {
            cursor = mHelper.query(TB_NAME, where);
            if (cursor == null) return null;
            while (cursor.moveToNext()) {
                FileInfo nodeTable = mHelper.generate(cursor, new FileInfo());
                nodeList.add(nodeTable);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            mHelper.closeIOUtils(cursor);
        }
        return nodeList;
    }

    @Override
    public List<FileInfo> findAll(String where, int limit, int offset) throws SQLDataException {
        checkOpen();
        List<FileInfo> nodeList = new ArrayList<FileInfo>();
        Cursor cursor = null;
        try {
            // For where "type='file'", limit 20 and offset 40 the text is " type='file' limit 20
            // offset 40", so limit and offset are appended after the caller's clause.
            cursor = mHelper.query(TB_NAME, String.format(" %s limit %d offset %d", where, limit, offset));
            if (cursor == null) return null;
            while (cursor.moveToNext()) {
                FileInfo appInfo = mHelper.generate(cursor, new FileInfo());
                // Rows that generate cannot convert are skipped, so the list may be shorter than
                // limit even when more rows exist.
                if (appInfo == null) continue;
                nodeList.add(appInfo);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            mHelper.closeIOUtils(cursor);
        }
        return nodeList;
    }

    /**
     * Returns null when no cursor could be obtained and -1 when no row matches or the query fails.
     */
    public Long getId(FileInfo fileInfo) {
        Long id = null;
        Cursor cursor = null;
        try {
            // All exceptions are caught here, so the method declares nothing; only the id column
            // of the first matching row is read.
            cursor = mHelper.query(TB_NAME, fileInfo);
            if (cursor == null) return id;
            if (!cursor.moveToFirst()) return -1L;
            id = cursor.getLong(cursor.getColumnIndex("id"));
            return id;
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            mHelper.closeIOUtils(cursor);
        }
        return -1L;
    }

    public List<FileInfo> findInIds(long[] id) throws SQLDataException {
        checkOpen();

        FileInfo fileInfo = null;
        Cursor cursor = null;
        try {
            StringBuilder stringBuilder = new StringBuilder(" ");
            stringBuilder.append("id").append(" in ").append("(");

            for (long i : id) {
                stringBuilder.append(i).append(",");
            }
            // drop the trailing separator
            if (id.length > 0) stringBuilder.deleteCharAt(stringBuilder.length() - 1);

            // With {3, 7} the clause is " id in (3,7)"; an empty array yields " id in ()".
            stringBuilder.append(")");

            List<FileInfo> fileInfoList = new ArrayList<>();

            cursor = mHelper.query(TB_NAME, stringBuilder.toString(), null, columns);
            if (cursor == null) return null;
            while (cursor.moveToNext()) {
                fileInfo = new FileInfo();
                // Only id, node_id, node_parent_id, server_path, node_name and type are copied;
                // thumbnail, size and download_url stay unset.
                fileInfo.setId(cursor.getLong(cursor.getColumnIndex("id")));
                fileInfo.setNodeId(cursor.getString(cursor.getColumnIndex("node_id")));
                fileInfo.setNodeParentId(cursor.getString(cursor.getColumnIndex("node_parent_id")));
                fileInfo.setServerPath(cursor.getString(cursor.getColumnIndex("server_path")));
                fileInfo.setNodeName(cursor.getString(cursor.getColumnIndex("node_name")));
                fileInfo.setType(cursor.getString(cursor.getColumnIndex("type")));
                fileInfoList.add(fileInfo);
            }

            // Returning inside the try still runs the finally block, so the cursor is closed
            // before the list reaches the caller.
            return fileInfoList;
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            mHelper.closeIOUtils(cursor);
        }
        return null;
    }

    @Override
    public void batchInsert(List<FileInfo> list) {
        TNodeBatchInsertOperation tNodeBatchInsertOperation = new TNodeBatchInsertOperation(list);
        mHelper.batch(tNodeBatchInsertOperation);
    }

    @Override
    public List<FileInfo> batchQuery(List<FileInfo> list) {
        TNodeBatchQuery tNodeBatchQuery = new TNodeBatchQuery(list);
        return mHelper.batchQuery(tNodeBatchQuery);
    }

    @Override
    public void batchDelete(List<FileInfo> list) {
        // Deletion follows the same pattern as batchInsert, through TNodeBatchDeleteOperation.
        TNodeBatchDeleteOperation tNodeBatchDeleteOperation = new TNodeBatchDeleteOperation(list);
        mHelper.batch(tNodeBatchDeleteOperation);
    }

    @Override
    public void batchUpdate(List<FileInfo> list) {
        // Updates follow the same pattern, through TNodeBatchUpdateOperation.
        TNodeBatchUpdateOperation tNodeBatchUpdateOperation = new TNodeBatchUpdateOperation(list);
        mHelper.batch(tNodeBatchUpdateOperation);
    }

    public void deleteAll() {
        // Removes every row of t_node through the helper without a checkOpen check.
        mHelper.deleteAll(TB_NAME);
    }
}
