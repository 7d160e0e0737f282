/*
 * Backs a RecyclerView of file transfer tasks by keeping an ordered task list plus two lookup
 * maps, one keyed by request id and one by a target+source key, which addTask, removeTask and
 * clearTasks update together. Incoming updates go through updateTask. It finds a matching task and
 * lets the subclass merge or drop it, or lets the subclass decide whether to add a new one, then
 * re-sorts and redraws the whole list. Binding picks a row look from the task's status code and
 * error code. Subclasses hook in through addIfValid, updateExistingTask, refreshView and
 * bindExtra, and pause, restart and service-side removal are forwarded to the ITransferWork given
 * to setTransferWork.
 */
package cn.dradaria.cloud.storage.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.dradaria.cloud.storage.R;
import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.storage.ui.ITransferWork;
import cn.dradaria.cloud.storage.ui.interf.IAdapterGetDataListener;
import cn.dradaria.cloud.storage.ui.utils.Util;
import cn.dradaria.cloud.utils.LogUtil;

import com.talletia.mifavor.widget.ColorProgressBarZTE;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base adapter for transfer task lists.
 */
public abstract class BaseTaskListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG_BASE = "BaseTaskListAdapter";

    /**
     * When true, rows show a selection checkbox instead of the continue/stop control, and
     * onBindViewHolder then requires selectedTasks to be non-null.
     */
    protected boolean editMode;
    /**
     * Tasks checked in edit mode; rows are checked through List.contains, so membership follows
     * FileTransferTask equality.
     */
    protected List<FileTransferTask> selectedTasks;
    /**
     * Receives pause, restart and remove requests; while it is null those calls are only logged.
     */
    private ITransferWork transferWork;
    protected final Context context;

    /**
     * Tasks indexed by their request id.
     */
    private Map<String, FileTransferTask> taskIdMap = new HashMap<>();

    /**
     * Tasks indexed by the key of target + source.
     */
    private Map<String, FileTransferTask> taskKeyMap = new HashMap<>();

    /**
     * Told the current task count after every sort and full redraw.
     */
    final IAdapterGetDataListener dataListener;

    private int refreshCount = 0;
    private Handler mainHandler;
    private boolean initialized;

    /**
     * Set by each subclass constructor and used as the log tag.
     */
    protected String tag = "";
    /**
     * Display order of the rows; the positions handed to click listeners index into this list.
     */
    protected List<FileTransferTask> tasks = new ArrayList<>();

    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    BaseTaskListAdapter(Context context, IAdapterGetDataListener dataListener) {
        this.context = context;
        this.dataListener = dataListener;
        mainHandler = new Handler(Looper.getMainLooper());
        initialized = false;
    }

    /**
     * Secondary lookup key made by joining target and source with no separator, so a task can
     * still be matched when its request id differs from the stored one.
     */
    private String taskKey(FileTransferTask task) {
        return task.getTarget() + task.getSource();
    }

    /**
     * Empties the list and both maps together so findTaskByKeys cannot return a task that is no
     * longer shown; it does not notify the RecyclerView.
     */
    protected void clearTasks() {
        tasks.clear();
        taskIdMap.clear();
        taskKeyMap.clear();
    }

    /**
     * Append a task to the list
     *
     * @param task the task to append
     */
    public void appendTask(FileTransferTask task) {
        addTask(-1, task);
    }

    /**
     * Insert task in the specified index
     *
     * @param index the index to insert, -1 to append
     * @param task  the task to insert
     */
    public void addTask(int index, FileTransferTask task) {
        LogUtil.d_tag(getClass().getSimpleName(),
                "addTask id:" + task.requestId + " path:" + taskKey(task) + " name:" + task.getFileName());
        // A negative index appends; a non-negative index must lie within 0..size or List.add
        // throws.
        if (index >= 0) {
            tasks.add(index, task);
        } else {
            tasks.add(task);
        }
        // Each map keeps only the last task put under a given id or key. The method does not
        // notify the adapter; refreshView and updateTask redraw afterwards through sortTasks.
        taskIdMap.put(task.requestId, task);
        taskKeyMap.put(taskKey(task), task);
    }

    /**
     * Returns the live list, not a copy, so changes made through it bypass the lookup maps.
     */
    public List<FileTransferTask> getTasks() {
        return this.tasks;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setSelectedTasks(List<FileTransferTask> selectedTasks) {
        this.selectedTasks = selectedTasks;
    }

    public void setTransferWork(ITransferWork transferWork) {
        this.transferWork = transferWork;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    /**
     * Replaces the whole list from the given tasks; each shown subclass filters them by status and
     * finishes with sortTasks.
     */
    public abstract void refreshView(List<FileTransferTask> unfinishedTasks);

    /**
     * Called by updateTask for a task not found by id or key; returns whether the subclass
     * accepted and added it.
     */
    protected abstract boolean addIfValid(FileTransferTask task);

    /**
     * Runs last in onBindViewHolder, so whatever it sets overrides the shared binding.
     */
    public abstract void bindExtra(ViewHolder viewHolder, FileTransferTask task);

    /**
     * @param task       the old task
     * @param updateTask the new task
     * @return true if the old task is removed
     */
    protected abstract boolean updateExistingTask(FileTransferTask task, FileTransferTask updateTask);

    /**
     * Looks up the row views of storage_transmission_task_cloud_item once per inflated row, so
     * binding does not repeat the lookups.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView status;
        public TextView speed;
        public ColorProgressBarZTE progressBar;
        public TextView finishTime;
        public CheckBox selectBox;
        public ImageView continueStop;

        public ViewHolder(View v) {
            super(v);

            icon = v.findViewById(R.id.task_icon);
            name = v.findViewById(R.id.task_name);
            status = v.findViewById(R.id.task_status);
            speed = v.findViewById(R.id.task_speed);
            progressBar = v.findViewById(R.id.task_progressBar);
            finishTime = v.findViewById(R.id.task_finish_time);
            selectBox = v.findViewById(R.id.cb_selected_tag);
            continueStop = v.findViewById(R.id.continue_stop);

        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.storage_transmission_task_cloud_item, parent, false);
        return new ViewHolder(v);
    }

    protected void sortTasks() {
        // Ordering depends on the concrete subclass: running rows by descending progress, so a
        // task at 80 comes before one at 20, and finished rows by descending task time, newest
        // first; any other subclass keeps insertion order.
        if (this instanceof RunningTaskListAdapter) {
            // Sort task order of running list
            Collections.sort(tasks, new Comparator<FileTransferTask>() {
                @Override
                public int compare(FileTransferTask task1, FileTransferTask task2) {
                    return getTaskProgress(task2) - getTaskProgress(task1);
                }
            });
        } else if (this instanceof FinishTaskListAdapter) {
            // Sort task order of finish list
            Collections.sort(tasks, new Comparator<FileTransferTask>() {
                @Override
                public int compare(FileTransferTask task1, FileTransferTask task2) {
                    return (int) (task2.getTaskTimeSecond() - task1.getTaskTimeSecond());
                }
            });
        }
        // A full-list notify is needed because the sort can move any row; the listener then
        // receives the count, which is 0 for an empty list.
        notifyDataSetChanged();
        dataListener.onPostGetData(tasks.size());

    }

    protected void bindTaskStatus(final ViewHolder holder, FileTransferTask task) {

        setTaskIcon(holder.icon, task);
        int taskStatus = task.getStatusTaskCode();
        // Status -2011 is grouped with failed, cancelled and file-exist so it gets the failed
        // look; any status not listed falls through to the blank look.
        if (taskStatus == FileTransferTask.STATE_TASK_PENDING) {
            showWaitingTaskInfo(holder, task);
        } else if (taskStatus == FileTransferTask.STATE_TASK_RUNNING) {
            showDownloadingTaskInfo(holder, task);
        } else if (taskStatus == FileTransferTask.STATE_TASK_PAUSE) {
            showPausedTaskInfo(holder, task);
        } else if (taskStatus == FileTransferTask.STATE_TASK_FAILED || taskStatus == FileTransferTask.STATE_TASK_CANCELLED || taskStatus == FileTransferTask.STATE_TASK_FAILED_FILE_EXIST || taskStatus == -2011) {
            showFailedTaskInfo(holder, task);
        } else if (taskStatus == FileTransferTask.STATE_TASK_DONE) {
            showFinishedTaskInfo(holder, task);
        } else {
            showBlankTaskInfo(holder, task);
        }
    }

    /**
     * Shows total size and relative task time on one line and hides the progress bar, control,
     * status and speed; the running subclass overrides this with an empty method.
     */
    protected void showFinishedTaskInfo(BaseTaskListAdapter.ViewHolder holder, FileTransferTask task) {
        Util.showView(holder.finishTime);
        holder.finishTime.setText(Util.formatFileSize(context, task.getTotalSize())
                + ", " + Util.formatTimeAgo(context, task.getTaskTimeSecond()));
        Util.hideView(holder.progressBar);
        Util.hideView(holder.continueStop);
        Util.hideView(holder.status);
        Util.hideView(holder.speed);
    }

    /**
     * Used for unlisted status codes: it keeps the size text and progress, marks the control
     * activated and clears the speed text.
     */
    private void showBlankTaskInfo(ViewHolder holder, FileTransferTask task) {
        bindProgress(holder, task);
        holder.continueStop.setActivated(true);
        holder.speed.setText("");
        holder.speed.setTextColor(context.getColor(R.color.mfvc_black_elements_color_44));
    }

    /**
     * Error codes are tested before status codes, so a FAILED task with error code 31066 shows the
     * deleted-file text rather than the generic failure text.
     */
    private void showFailedTaskInfo(ViewHolder holder, FileTransferTask task) {
        bindProgress(holder, task);
        Util.hideView(holder.progressBar);
        LogUtil.d_tag(TAG_BASE, "showFailedTaskInfo getStatusTaskCode() is " + task.getStatusTaskCode());
        LogUtil.e(TAG_BASE, "showFailedTaskInfo getStatusTaskCode() is =" + task.getStatusTaskCode() +
                "getErrorCode() is =" + task.getErrorCode());
        setTaskIcon(holder.icon, task);
        holder.continueStop.setActivated(false);
        String spaceExpand = context.getString(R.string.storage_cloud_space_above_quota);

        if (task.getErrorCode() == 31066) {
            holder.speed.setText(context.getString(R.string.storage_file_has_been_deleted));
            holder.speed.setTextColor(context.getColor(R.color.trans_item_task_fail));
        } else if (task.getErrorCode() == 31218) {
            holder.speed.setText(context.getString(R.string.storage_task_transmission_paused));
            holder.speed.setTextColor(context.getColor(R.color.mfvc_black_elements_color_44));
            // The toast is raised during binding, so it appears each time such a row is bound.
            Util.showToastText(context, spaceExpand);
        } else if (task.getErrorCode() == -2011
                || task.getErrorCode() == 50014
                || task.getErrorCode() == 31112) {
            holder.speed.setText(context.getString(R.string.storage_storage_exceed_limit));
            holder.speed.setTextColor(context.getColor(R.color.trans_item_task_fail));
            // This branch and the file-exist branch hide the control;
            // isContinueStopHiddenByFailedStyle repeats these conditions so that onBindViewHolder
            // does not show the control again.
            Util.hideView(holder.continueStop);
        } else if (task.getStatusTaskCode() == FileTransferTask.STATE_TASK_FAILED) {
            holder.speed.setText(context.getString(R.string.storage_task_transmission_failed));
            holder.speed.setTextColor(context.getColor(R.color.trans_item_task_fail));
        } else if (task.getStatusTaskCode() == FileTransferTask.STATE_TASK_CANCELLED) {
            holder.speed.setText(context.getString(R.string.storage_task_transmission_cancel));
            holder.speed.setTextColor(context.getColor(R.color.trans_item_task_fail));
        } else if (task.getStatusTaskCode() == FileTransferTask.STATE_TASK_FAILED_FILE_EXIST) {
            holder.speed.setText(context.getString(R.string.storage_task_transmission_failed_file_exist));
            holder.speed.setTextColor(context.getColor(R.color.trans_item_task_fail));
            Util.hideView(holder.continueStop);
        } else {
            holder.speed.setText(context.getString(R.string.storage_task_transmission_paused));
            holder.speed.setTextColor(context.getColor(R.color.mfvc_black_elements_color_44));
        }
    }

    /**
     * Follows showFailedTaskInfo's branch order to tell whether a failed-style row has its control
     * hidden. For example, status FAILED_FILE_EXIST with error code 0 passes the first test, fails
     * the second and returns true. Status FAILED with error code 31066 returns false at the second
     * test, which matches the deleted-file branch that leaves the control visible.
     */
    private boolean isContinueStopHiddenByFailedStyle(FileTransferTask task) {
        int status = task.getStatusTaskCode();
        if (status != FileTransferTask.STATE_TASK_FAILED && status != FileTransferTask.STATE_TASK_CANCELLED && status != FileTransferTask.STATE_TASK_FAILED_FILE_EXIST && status != -2011) {
            return false;
        }
        if (task.getErrorCode() == 31066 || task.getErrorCode() == 31218) {
            return false;
        }
        return task.getErrorCode() == -2011 || task.getErrorCode() == 50014
                || task.getErrorCode() == 31112 || status == FileTransferTask.STATE_TASK_FAILED_FILE_EXIST;
    }

    /**
     * Pending rows show only the waiting text; bindProgress fills the size text and progress bar,
     * and both are then hidden.
     */
    private void showWaitingTaskInfo(ViewHolder holder, FileTransferTask task) {
        bindProgress(holder, task);
        Util.hideView(holder.progressBar);
        holder.continueStop.setActivated(false);
        Util.hideView(holder.status);
        holder.speed.setText(context.getString(R.string.storage_waiting));
        holder.speed.setTextColor(context.getColor(R.color.mfvc_black_elements_color_44));
    }

    /**
     * Speed comes from getBytesPerSecond with an "/S" suffix, and the control is activated as it
     * is for running rows.
     */
    private void showDownloadingTaskInfo(ViewHolder holder, FileTransferTask task) {
        Util.showView(holder.progressBar);
        bindProgress(holder, task);
        holder.continueStop.setActivated(true);
        holder.speed.setText(Util.formatFileSize(holder.speed.getContext(), task.getBytesPerSecond()) + "/S");
        holder.speed.setTextColor(context.getColor(R.color.mfvc_black_elements_color_44));
    }

    /**
     * Keeps the progress bar visible at its last value and adds the paused text.
     */
    private void showPausedTaskInfo(BaseTaskListAdapter.ViewHolder holder, FileTransferTask task) {
        Util.showView(holder.progressBar);
        bindProgress(holder, task);
        holder.continueStop.setActivated(false);
        holder.speed.setText(context.getString(R.string.storage_task_transmission_paused));
        holder.speed.setTextColor(context.getColor(R.color.mfvc_black_elements_color_44));
    }

    /**
     * Any type other than upload, including unknown ones, gets the download icon.
     */
    protected void setTaskIcon(ImageView imageView, FileTransferTask task) {
        // type 1 is an upload task
        if (task.getType() == FileTransferTask.TYPE_TASK_UPLOAD) {
            imageView.setImageResource(R.drawable.storage_new_upload);
        } else {
            imageView.setImageResource(R.drawable.storage_new_download);
        }
    }

    /**
     * @param task task
     * @return task progress in the value range 0~100
     */
    public int getTaskProgress(FileTransferTask task) {
        // Multiplying by 100 before dividing keeps integer precision: 512 of 2048 bytes gives
        // 51200 / 2048 = 25, where dividing first would give 0. A total of zero or less returns 0
        // instead of dividing by zero.
        if (task.getTotalSize() > 0) {
            return (int) (task.getCurrentSize() * 100 / task.getTotalSize());
        }
        return 0;
    }

    /**
     * pause task
     *
     * @param task the task to pause
     */
    public void pauseTask(final FileTransferTask task) {
        LogUtil.d_tag(TAG_BASE, "pause task:" + task.getFileName() + " status:" + task.getStatusTaskCode());
        // Without transferWork, the request is dropped after logging.
        if (transferWork != null) {
            transferWork.pauseTask(task);
        } else {
            LogUtil.d(TAG_BASE, "mTransferListStorage=" + transferWork);
        }
    }

    /**
     * The view's tag must be null or a ViewHolder, since it is cast without a check. With a
     * holder, the row switches to the running look before the restart request is sent, without
     * waiting for the next update.
     */
    public void restartTask(final View view, FileTransferTask task) {
        LogUtil.d_tag(TAG_BASE, "restartTask task:" + task.getFileName() + " status:" + task.getStatusTaskCode());
        if (transferWork != null) {
            BaseTaskListAdapter.ViewHolder holder = null;
            if (view != null) {
                holder = (BaseTaskListAdapter.ViewHolder) view.getTag();
            }
            if (holder != null) {
                showDownloadingTaskInfo(holder, task);
            }
            transferWork.restartTask(task);
        } else {
            LogUtil.d(TAG_BASE, "mTransferListStorage=" + transferWork);
        }
    }

    /**
     * A match on request id wins over one on the target+source key; null means neither map holds a
     * match.
     */
    public FileTransferTask findTaskByKeys(String taskId, String key) {

        if (taskIdMap.containsKey(taskId)) return taskIdMap.get(taskId);
        if (taskKeyMap.containsKey(key)) return taskKeyMap.get(key);
        return null;
    }

    public FileTransferTask findExistingTask(FileTransferTask task) {
        return findTaskByKeys(task.requestId, taskKey(task));
    }

    /**
     * A null task is ignored. A match goes to updateExistingTask, which may update it in place or
     * remove it, and a miss goes to addIfValid; in both cases sortTasks then re-sorts and redraws.
     */
    public void updateTask(int state, long currentSize, long totalSize, FileTransferTask task) {
        if (task == null) return;

        FileTransferTask existingTask = findExistingTask(task);
        LogUtil.d_tag(getClass().getSimpleName(), "task is exist:" + (existingTask != null));

        boolean findTask = existingTask != null;
        if (findTask) {
            updateExistingTask(existingTask, task);
        } else {
            addIfValid(task);
        }
        sortTasks();
    }

    /**
     * Removes the stored instance found by id or key from the list and both maps, and with
     * pauseService true also sends the passed task to transferWork.removeTask. Returns true only
     * when something was removed; it does not notify the adapter, so the caller must redraw.
     */
    public boolean removeTask(FileTransferTask task, boolean pauseService) {
        boolean needRefresh = false;
        FileTransferTask existingTask = findExistingTask(task);
        LogUtil.d_tag(getClass().getSimpleName(), "task is exist:" + existingTask);
        if (existingTask != null) {
            if (pauseService && transferWork != null) {
                transferWork.removeTask(task);
            }
            tasks.remove(existingTask);
            taskIdMap.remove(existingTask.requestId);
            taskKeyMap.remove(taskKey(existingTask));
            needRefresh = true;
        }
        return needRefresh;
    }

    /**
     * Removes each listed task and also asks the service to remove it; return values are ignored
     * and no redraw is triggered. A null list does nothing.
     */
    public void removeTasks(List<FileTransferTask> selectedTasks) {
        if (null != selectedTasks) {
            for (FileTransferTask task : selectedTasks) {
                removeTask(task, true);
            }
        }
    }

    /**
     * The size text reads current/total, and the bar gets getTaskProgress's 0..100 value.
     */
    public void bindProgress(ViewHolder viewHolder, FileTransferTask task) {
        viewHolder.status.setText(Util.formatFileSize(context, task.getCurrentSize())
                + "/" + Util.formatFileSize(context, task.getTotalSize()));
        int progress = getTaskProgress(task);
        viewHolder.progressBar.setProgress(progress);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        BaseTaskListAdapter.ViewHolder viewHolder = (BaseTaskListAdapter.ViewHolder) holder;
        // Positions beyond the current list are skipped, and the row is left as it was.
        if (tasks.size() == 0 || position > tasks.size() - 1) {
            return;
        }

        final FileTransferTask task = tasks.get(position);
        viewHolder.name.setText(task.getFileName());
        // Rows are recycled, so progress is reset and the status text is shown again before the
        // status-specific binding hides whatever it does not use.
        viewHolder.progressBar.setProgress(0.0f);
        Util.showView(viewHolder.status);
        LogUtil.d_tag(TAG_BASE, tag + " positon:" + position + " getView getStatusTaskCode() is " + task.getStatusTaskCode());
        bindTaskStatus(viewHolder, task);
        if (editMode) {
            Util.hideView(viewHolder.continueStop);
            Util.showView(viewHolder.selectBox);
            // The checkbox is changed only when its state differs from selection membership.
            if (selectedTasks.contains(task)) {
                if (!viewHolder.selectBox.isChecked()) {
                    viewHolder.selectBox.setChecked(true);
                }
            } else {
                if (viewHolder.selectBox.isChecked()) {
                    viewHolder.selectBox.setChecked(false);
                }
            }
        } else {
            viewHolder.selectBox.setChecked(false);
            Util.hideView(viewHolder.selectBox);
            // In normal mode the control is only ever shown here, never hidden; hiding comes from
            // the status branches, and this check stops finished rows and hidden failed-style rows
            // from being shown again.
            if (task.getStatusTaskCode() != FileTransferTask.STATE_TASK_DONE && !isContinueStopHiddenByFailedStyle(task)) {
                Util.showView(viewHolder.continueStop);
            }
        }

        if (onItemClickListener != null) {
            // Listeners are set again on every bind, replacing the previous ones, so a recycled
            // row reports the position of its latest bind.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(v, position);
                }
            });
        }

        if (onItemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    onItemLongClickListener.onItemLongClick(v, position);
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
        }

        // Last step, so the subclass's visibility changes win over everything above.
        bindExtra(viewHolder, task);
    }
}
