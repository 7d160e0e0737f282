package cn.dradaria.cloud.ali.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.utils.CursorUtil;

/**
 * Transfer task rows of ALiTransferProvider, keyed by the task's requestId.
 */
public class TransferInfo {

    private static ContentValues toValues(FileTransferTask task) {
        ContentValues values = new ContentValues();
        values.put(DbOpenHelper.KEY_REQUESTID, task.requestId);
        values.put(DbOpenHelper.KEY_TASKID, task.taskId);
        values.put(DbOpenHelper.KYE_SOURCE, task.getSource());
        values.put(DbOpenHelper.KEY_TARGET, task.getTarget());
        values.put(DbOpenHelper.KEY_PERSECOND, task.getBytesPerSecond());
        values.put(DbOpenHelper.KEY_TYPE, task.getType());
        values.put(DbOpenHelper.KEY_TASKCODE, task.getStatusTaskCode());
        values.put(DbOpenHelper.KEY_POLICY, task.uPolicy.intValue());
        values.put(DbOpenHelper.KEY_ISDIR, task.isDir ? 1 : 0);
        values.put(DbOpenHelper.KEY_CURRENTSIZE, String.valueOf(task.getCurrentSize()));
        values.put(DbOpenHelper.KEY_TOTALSIZE, String.valueOf(task.getTotalSize()));
        values.put(DbOpenHelper.KEY_TASKTIMESECOND, String.valueOf(task.getTaskTimeSecond()));
        return values;
    }

    private static FileTransferTask fromCursor(Cursor c) {
        FileTransferTask task = new FileTransferTask(CursorUtil.getString(c, DbOpenHelper.KYE_SOURCE),
                CursorUtil.getString(c, DbOpenHelper.KEY_TARGET), CursorUtil.getInt(c, DbOpenHelper.KEY_ISDIR) == 1,
                FileTransferTask.UpDownloadPolicy.valueOf(CursorUtil.getInt(c, DbOpenHelper.KEY_POLICY)),
                CursorUtil.getInt(c, DbOpenHelper.KEY_TYPE));
        task.requestId = CursorUtil.getString(c, DbOpenHelper.KEY_REQUESTID);
        task.taskId = CursorUtil.getString(c, DbOpenHelper.KEY_TASKID);
        task.setStatusTaskCode(CursorUtil.getInt(c, DbOpenHelper.KEY_TASKCODE));
        task.setBytesPerSecond(CursorUtil.getLong(c, DbOpenHelper.KEY_PERSECOND));
        task.setCurrentSize(CursorUtil.getLong(c, DbOpenHelper.KEY_CURRENTSIZE));
        task.setTotalSize(CursorUtil.getLong(c, DbOpenHelper.KEY_TOTALSIZE));
        task.setTaskTimeSecond(CursorUtil.getLong(c, DbOpenHelper.KEY_TASKTIMESECOND));
        return task;
    }

    private static List<FileTransferTask> query(Context context, String where, String[] args) {
        List<FileTransferTask> list = new ArrayList<>();
        try (Cursor c = context.getContentResolver().query(ALiTransferProvider.TRANSFER_CONTENT_URI, null, where, args, null)) {
            while (c != null && c.moveToNext()) {
                list.add(fromCursor(c));
            }
        }
        return list;
    }

    public static void insertFileTransferTask(Context context, FileTransferTask task) {
        context.getContentResolver().insert(ALiTransferProvider.TRANSFER_CONTENT_URI, toValues(task));
    }

    /** Returns whether a row with this requestId was there to update. */
    public static boolean updateFileTransferTask(Context context, String requestId, FileTransferTask task) {
        return requestId != null && context.getContentResolver().update(ALiTransferProvider.TRANSFER_CONTENT_URI,
                toValues(task), DbOpenHelper.KEY_REQUESTID + "=?", new String[]{requestId}) > 0;
    }

    public static void deleteFileTransferTask(Context context, String requestId) {
        context.getContentResolver().delete(ALiTransferProvider.TRANSFER_CONTENT_URI, DbOpenHelper.KEY_REQUESTID + "=?",
                new String[]{String.valueOf(requestId)});
    }

    /** Deletes every row; false when the delete failed. */
    public static boolean deleteAllFileTransferTask(Context context) {
        try {
            context.getContentResolver().delete(ALiTransferProvider.TRANSFER_CONTENT_URI, null, null);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static List<FileTransferTask> getAllFileTransferTask(Context context) {
        return query(context, null, null);
    }

    public static FileTransferTask getFileTransferTaskBySource(Context context, String source) {
        List<FileTransferTask> list = query(context, DbOpenHelper.KYE_SOURCE + "=?", new String[]{String.valueOf(source)});
        return list.isEmpty() ? null : list.get(0);
    }

    public static FileTransferTask getFileTransferTaskByTarget(Context context, String target) {
        List<FileTransferTask> list = query(context, DbOpenHelper.KEY_TARGET + "=?", new String[]{String.valueOf(target)});
        return list.isEmpty() ? null : list.get(0);
    }

    public static List<FileTransferTask> getTaskListByState(Context context, int state) {
        return query(context, DbOpenHelper.KEY_TASKCODE + "=?", new String[]{String.valueOf(state)});
    }
}
