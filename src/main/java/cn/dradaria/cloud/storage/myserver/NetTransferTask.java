/*
 * Base for one file transfer run as a Runnable. run() calls the subclass's transfer() and turns
 * any RequestException into a failed status. Subclasses call reportStatus to update their own copy
 * of the FileTransferTask and to pass the status, sizes and task to the listener. running is true
 * only while run() is executing, and the engine checks it before starting a transfer.
 */
package cn.dradaria.cloud.storage.myserver;

import android.content.Context;

import cn.dradaria.cloud.common.RequestException;
import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.NBResponse;
import cn.dradaria.cloud.utils.ProgressListener;

public abstract class NetTransferTask implements Runnable{
    protected final FileTransferTask task;
    protected final Context context;
    protected final ProgressListener<FileTransferTask> listener;
    public NetTransferTask(Context context,FileTransferTask task, ProgressListener<FileTransferTask> listener){
        this.context=context;
        // The task is copied, so status changes here do not touch the caller's object; getTask
        // returns this copy.
        this.task=new FileTransferTask(task);
        this.listener=listener;
    }
    private boolean running;
    /**
     * finish only matters on success, where it picks done over running. A null response fails with
     * code -1 and the message unknown, and any failure leaves currentSize unchanged.
     */
    protected void reportStatus(NBResponse response, long currentSize, boolean finish){
        if(response!=null&&response.isOK()){
            if(finish){
                task.setStatusTaskCode(FileTransferTask.STATE_TASK_DONE);
            }else{
                task.setStatusTaskCode(FileTransferTask.STATE_TASK_RUNNING);
            }
            task.setCurrentSize(currentSize);
            task.setErrorCode(0);
        }else{
            if(response!=null){
                task.setStatusTaskCode(FileTransferTask.STATE_TASK_FAILED);
                task.setErrorCode(response.getCode());
                task.setMessage(response.getMessage());
            }else{
                task.setStatusTaskCode(FileTransferTask.STATE_TASK_FAILED);
                task.setErrorCode(-1);
                task.setMessage("unknown");
            }
        }
        listener.onStatus(task.getStatusTaskCode(),task.getCurrentSize(),task.getTotalSize(),task);
    }
    protected abstract void transfer()throws RequestException;
    @Override
    public void run(){
        running=true;
        try{
            transfer();
        } catch(RequestException e){
            e.printStackTrace();
            LogUtil.e("onTransferData_Exception"+e.getMessage());
            reportStatus(null,0,true);
        }
        running=false;
    }
    public FileTransferTask getTask(){
        return task;
    }

    public boolean isRunning(){
        return running;
    }
}
