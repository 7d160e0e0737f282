/*
 * Describes one transfer item by local path, server id and parent folder id, plus a mutable status
 * code. Each instance builds a FileMonitor around itself at construction, and the listener getter
 * and setter pass straight through to that monitor, so the listener lives in the monitor rather
 * than in this object.
 */
package com.dranotec.sdk.bean.transfer;

public class TransferFileInfo {
    private String mLocalPath;//本地路径
    private String mDriverId;//服务器ID
    private long mParentId;//父目录ID
    /**
     * Starts at 0 until setStatus runs, which matches none of the Status codes; these codes share
     * values with FileStatusListener flags but not meanings, so 101 is running here and start
     * there.
     */
    private int mStatus;//传输状态

    /**
     * 任务状态
     */
    public interface Status {
        int STATE_TASK_PENDING = 100;//开始创建任务，等待
        int STATE_TASK_RUNNING = 101;//任务进行中
        int STATE_TASK_PAUSE = 102;//任务暂停
        int STATE_TASK_FAILED = 103;//任务失败
        int STATE_TASK_CREATE = 104;//任务创建中，生成id
        int STATE_TASK_CREATE_FAILED = 105;//任务创建失败
        int STATE_TASK_DONE = 106;//任务完成
        int STATE_TASK_CANCELLED = 110;//任务取消
        int STATE_TASK_REMOVE = 112;//将要删除任务
        int STATE_TASK_DOWN_REMOVE = 113;//将要删除任务（已经下载）


        /**
         * These type values sit far below the state values, so the two groups cannot collide
         * within the interface.
         */
        int TYPE_TASK_UPLOAD_NO_SHOW_Notification = 3;//上传（不显示通知栏）
        int TYPE_TASK_DOWNLOAD_NO_SHOW_Notification = 4;//下载（不显示通知栏）

    }

    /**
     * Built by both constructors with this object as payload, so getMonitor never returns null and
     * getMonitor().getInfo() returns this item.
     */
    FileMonitor<TransferFileInfo> mFileMonitor;

    public TransferFileInfo(String localPath, String driverId, long parentId) {
        this.mLocalPath = localPath;
        this.mDriverId = driverId;
        this.mParentId = parentId;
        this.mFileMonitor = new FileMonitor<>(this);
    }

    /**
     * Leaves the server id unset, so getDriverId returns null for items built this way.
     */
    public TransferFileInfo(String localPath, long parentId) {
        this.mLocalPath = localPath;
        this.mParentId = parentId;
        this.mFileMonitor = new FileMonitor<>(this);
    }


    public String getDriverId() {
        return mDriverId;
    }

    public String getLocalPath() {
        return mLocalPath;
    }

    public FileMonitor getMonitor() {
        return mFileMonitor;
    }

    public long getParentId() {
        return mParentId;
    }

    public int getStatus() {
        return mStatus;
    }

    /**
     * Returns null until setFileStatusListener has stored a listener on the monitor.
     */
    public FileStatusListener getStatusListener() {
        return mFileMonitor.getStatusListner();
    }

    public void setFileStatusListener(FileStatusListener listener) {
        mFileMonitor.setStatusListner(listener);
    }

    public void setStatus(int status) {
        mStatus = status;
    }
}
