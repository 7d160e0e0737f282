/*
 * Lists only tasks whose status is DONE, ordered newest first by task time through the base sort.
 * New finished tasks are inserted at the top, and an update that leaves DONE drops the row without
 * contacting the transfer service. Binding gives only the finished look.
 */
package cn.dradaria.cloud.storage.ui.adapter;

import android.content.Context;

import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.storage.ui.interf.IAdapterGetDataListener;
import cn.dradaria.cloud.utils.LogUtil;

import java.util.List;

public class FinishTaskListAdapter extends BaseTaskListAdapter {
    public FinishTaskListAdapter(Context context, IAdapterGetDataListener dataListener) {
        super(context, dataListener);
        tag = "FinishTaskListAdapter";
    }

    @Override
    protected boolean addIfValid(FileTransferTask task) {
        if ((task.getStatusTaskCode() == FileTransferTask.STATE_TASK_DONE)) {
            addTask(0, task);
            return true;
        } else {
            LogUtil.d_tag(tag, "task status not right,no need to add in task");
            return false;
        }
    }

    @Override
    protected boolean updateExistingTask(FileTransferTask existingTask, FileTransferTask task) {
        boolean isRemove;
        // A task leaving DONE is removed with pauseService false, so only the list entry goes.
        // Otherwise the stored object is updated in place with init, and both map entries keep
        // pointing at it.
        if ((task.getStatusTaskCode() != FileTransferTask.STATE_TASK_DONE)) {
            LogUtil.d_tag(tag, "task status not right,remove from the list");
            removeTask(existingTask, false);
            isRemove = true;
        } else {
            // init task with the data updated
            LogUtil.d_tag(tag, "task status right,modify the parameter");
            existingTask.init(task);
            isRemove = false;
        }
        return isRemove;
    }

    @Override
    public void refreshView(List<FileTransferTask> unfinishedTasks) {
        LogUtil.d(tag, "refreshView: list " + (unfinishedTasks == null ? "is null" : "is not null"));

        // A null list leaves the current rows untouched; an empty one clears them and reports a
        // count of 0.
        if (unfinishedTasks == null) return;
        clearTasks();
        // Walks the input backwards while appending, and sortTasks then reorders the rows by task
        // time.
        for (int i = unfinishedTasks.size() - 1; i >= 0; i--) {
            if (unfinishedTasks.get(i).getStatusTaskCode() == FileTransferTask.STATE_TASK_DONE) {
                appendTask(unfinishedTasks.get(i));
            }
        }
        sortTasks();
    }

    @Override
    protected void bindTaskStatus(final BaseTaskListAdapter.ViewHolder holder, FileTransferTask task) {

        setTaskIcon(holder.icon, task);
        int status = task.getStatusTaskCode();
        // Only DONE rows get status-specific setup; any other status keeps just the shared
        // binding.
        if (status == FileTransferTask.STATE_TASK_DONE) {
            showFinishedTaskInfo(holder, task);
        }
    }

    /**
     * Finished rows need nothing beyond the shared binding.
     */
    @Override
    public void bindExtra(ViewHolder viewHolder, FileTransferTask task) {
    }

}
