/*
 * Process-wide holder that hands every sync task to one TaskExecutor, so they run serially on its
 * thread. The holder class creates the instance on first getInstance, with thread-safe class
 * initialization.
 */
package cn.dradaria.cloud.sync.task;

import cn.dradaria.cloud.utils.LogUtil;

public class TaskManager {
    private static class InstanceHolder {

        public static TaskManager instance = new TaskManager();

    }

    private TaskExecutor executor = new TaskExecutor();
    private TaskManager() {
        this.executor = new TaskExecutor();
    }

    public void addTask(SyncAsyncTask syncTask) {
        if (syncTask == null) {
            return;
        }
        LogUtil.d("TaskManager: addSyncTask=" + syncTask.module.getToken());
        syncTask.executeOnExecutor(executor);
    }

    public void cancelAll() {
        if (executor != null) {
            executor.cancel();
        }
    }

    public static TaskManager getInstance() {
        return InstanceHolder.instance;
    }

}
