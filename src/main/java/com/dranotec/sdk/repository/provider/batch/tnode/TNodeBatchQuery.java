/*
 * Fills in the local id and parentId of FileInfo records by looking each one up in the t_node
 * table by nodeId and nodeParentId. batch walks the list and calls getBean for each element.
 * getBean queries through the shared helper, copies id and parent_id from the first matching row
 * into that same object, and closes the cursor.
 */
package com.dranotec.sdk.repository.provider.batch.tnode;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dranotec.sdk.bean.FileInfo;
import com.dranotec.sdk.repository.provider.CloudProvider;
import com.dranotec.sdk.repository.sqlitetools.SQLiteDbTools;
import com.dranotec.sdk.repository.sqlitetools.batch.CriditalOperation;

import java.util.ArrayList;
import java.util.List;

public class TNodeBatchQuery extends CriditalOperation<FileInfo> {

    public TNodeBatchQuery(List<FileInfo> batchCmd) {
        super(batchCmd);
    }

    @Override
    public List<FileInfo> batch(SQLiteDatabase db) {
        List<FileInfo> out = new ArrayList<>();
        for (FileInfo in : mBatchCmd) {
            // getBean returns either its argument or null, so both branches add the input object
            // itself. As a result, out has the input's size and order, and items that matched
            // carry their local ids.
            FileInfo bean = getBean(in);
            if (bean == null) {
                out.add(in);
            } else {
                out.add(bean);
            }
        }
        return out;
    }

    /**
     * 通过nodeId和parentId查找到id和parentId
     */
    @SuppressWarnings("unchecked")
    private FileInfo getBean(FileInfo fileInfo) {
        //根据node_id和parent_id查询本地t_node，填充本地的id和parent_id
        Cursor cursor = null;
        try {
            SQLiteDbTools helpers = CloudProvider.INSTANCE.getHelpers();
            // The lookup bean carries only the two node keys copied from the input.
            FileInfo queryBean = new FileInfo();
            queryBean.setNodeId(fileInfo.getNodeId());
            queryBean.setNodeParentId(fileInfo.getNodeParentId());
            cursor = helpers.query("t_node", queryBean);//查找本地
            if (cursor == null) return null;
            if (cursor.moveToFirst()) {
                fileInfo.setId(cursor.getLong(cursor.getColumnIndex("id")));
                fileInfo.setParentId(cursor.getLong(cursor.getColumnIndex("parent_id")));
                return fileInfo;
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        } finally {
            // This runs on every path, including the early return. It receives null if the query
            // threw before the cursor was assigned.
            CloudProvider.INSTANCE.getHelpers().closeIOUtils(cursor);
        }
        return null;
    }
}
