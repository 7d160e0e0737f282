/*
 * Lists tasks whose status is neither DONE nor REMOVE, ordered by descending progress through the
 * base sort. A task reaching either status is dropped from the list without contacting the
 * transfer service, while other updates are merged into the stored object. The finished look is
 * disabled here. After the shared binding, the continue/stop control is shown again for most
 * statuses.
 */
package cn.dradaria.cloud.storage.ui.adapter;

import android.content.Context;

import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.storage.ui.interf.IAdapterGetDataListener;
import cn.dradaria.cloud.storage.ui.utils.Util;
import cn.dradaria.cloud.utils.LogUtil;

import java.util.List;

public class RunningTaskListAdapter extends BaseTaskListAdapter {

    public RunningTaskListAdapter(Context context, IAdapterGetDataListener dataListener) {
        super(context, dataListener);
        tag = "RunningTaskListAdapter";
    }

    @Override
    protected boolean addIfValid(FileTransferTask task) {
        if ((task.getStatusTaskCode() == FileTransferTask.STATE_TASK_DONE)
                || (task.getStatusTaskCode() == FileTransferTask.STATE_TASK_REMOVE)) {
            LogUtil.d_tag(tag, "task status not right,no need to add in task");
            return false;
        } else {
            appendTask(task);
            return true;
        }
    }


    @Override
    public void bindExtra(ViewHolder viewHolder, FileTransferTask task) {
        // Runs after the shared binding and tests only the status, so outside edit mode any status
        // other than FAILED_FILE_EXIST and -2011 shows the control, overriding any earlier hiding.
        if (!editMode
                && task.getStatusTaskCode() != FileTransferTask.STATE_TASK_FAILED_FILE_EXIST
                && task.getStatusTaskCode() != -2011) {
            Util.showView(viewHolder.continueStop);
        }
    }


    @Override
    protected boolean updateExistingTask(FileTransferTask existingTask, FileTransferTask task) {
        boolean isRemove;
        // The stored instance is updated with init rather than replaced, so both lookup maps stay
        // valid.
        if ((task.getStatusTaskCode() == FileTransferTask.STATE_TASK_DONE)
                || (task.getStatusTaskCode() == FileTransferTask.STATE_TASK_REMOVE)) {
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
        LogUtil.d(tag, "refreshView: list " + ((unfinishedTasks == null || unfinishedTasks.size() < 0) ? "is null" : "is not null"));
        // A null list keeps the current rows; an empty one clears them and reports a count of 0.
        if (unfinishedTasks == null)
            return;

        clearTasks();
        for (FileTransferTask task : unfinishedTasks) {
            if (task.getStatusTaskCode() == FileTransferTask.STATE_TASK_DONE
                    || task.getStatusTaskCode() == FileTransferTask.STATE_TASK_REMOVE) continue;
            appendTask(task);
        }
        sortTasks();
    }

    /**
     * Left empty so that a DONE task still present does not get the finished look.
     */
    @Override
    protected void showFinishedTaskInfo(BaseTaskListAdapter.ViewHolder holder, FileTransferTask task) {
        // do nothing
    }

}
