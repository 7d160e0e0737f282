/*
 * Storage engine that keeps one NetTransferTask per request id and runs uploads and downloads on
 * the calling thread. downloadFile and uploadFile reject directories. For other tasks they look up
 * or create the transfer in tasks under its lock, giving a new entry the next number from
 * taskIdCounter, then call run() directly unless it is already running. getFileTaskList returns
 * each stored transfer's copy of its task, and restartTask reruns a stored transfer. Entries are
 * never removed, so a later call with the same request id reuses the existing transfer and its
 * first listener.
 */
package cn.dradaria.cloud.storage.myserver;

import android.content.Context;
import android.os.Bundle;

import cn.dradaria.cloud.storage.common.account.AuthReq;
import cn.dradaria.cloud.storage.common.account.PCSAccountInfo;
import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.storage.common.bean.ListInfoRes;
import cn.dradaria.cloud.storage.framework.EmptyStorageEngine;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.ProgressListener;
import cn.dradaria.cloud.utils.SimpleListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class NubiaPCSEngine extends EmptyStorageEngine{
    private final Context context;
    public NubiaPCSEngine(Context context){
        this.context=context;
        tasks=new HashMap<>();
        taskIdCounter=new AtomicInteger();
    }
    /**
     * Keyed by FileTransferTask.requestId. Every access synchronizes on the map itself, since
     * HashMap has no locking of its own.
     */
    private final Map<String,NetTransferTask> tasks;
    private final AtomicInteger taskIdCounter;


    @Override
    public void setupWithConfig(PCSAccountInfo accountInfo,Bundle bundle){
    }

    @Override
    public void loginPCS(AuthReq auth,SimpleListener<PCSAccountInfo> listener){
        // Login does no network work and completes at once with an empty account info; setup and
        // listing likewise do nothing real.
        listener.onComplete(new PCSAccountInfo());
    }

    @Override
    public void getFileList(String path,String continueStr,String max,
                            SimpleListener<ListInfoRes> listener){
        listener.onComplete(new ListInfoRes(0,null));
    }
    private void startDownload(FileTransferTask task, final ProgressListener<FileTransferTask>
            listener){
        NetTransferTask runnable;
        synchronized(tasks){
            runnable=tasks.get(task.requestId);
            if(runnable==null){
                // The id is set on the caller's task before the transfer copies it, so the copy
                // carries it; the first new transfer gets 1 and the next gets 2.
                task.setTaskId(String.valueOf(taskIdCounter.incrementAndGet()));
                runnable=new NBDownloadFileTask(context,task,listener);
                tasks.put(task.requestId,runnable);
            }
        }
        // run() executes here on the caller's thread, so this call returns only when the transfer
        // has ended.
        if(!runnable.isRunning()){
            runnable.run();
        }
    }
    private void startUpload(FileTransferTask task, final ProgressListener<FileTransferTask>
            listener){
        if(LogUtil.DEBUG){
            LogUtil.d("uploadFile22:"+task.getSource()+",fileTask.requestId:"+task.requestId);
        }
        NetTransferTask runnable;
        synchronized(tasks){
            runnable=tasks.get(task.requestId);
            if(runnable==null){
                task.setTaskId(String.valueOf(taskIdCounter.incrementAndGet()));
                NBUploadFileTask uploadTask=new NBUploadFileTask(context,task,listener);
                tasks.put(task.requestId,uploadTask);
                runnable=uploadTask;
            }
        }
        if(!runnable.isRunning()){
            runnable.run();
        }
    }
    @Override
    public void downloadFile(List<FileTransferTask> taskList,
                             ProgressListener<FileTransferTask> listener){
        for(FileTransferTask task:taskList){
            if(LogUtil.DEBUG){
                LogUtil.d("downloadFile:"+task.getSource());
            }
            if(task.isDir){
                // A directory is not transferred: the caller's task is marked failed with code
                // 31210 and reported with zero sizes.
                task.setErrorCode(31210);
                task.setStatusTaskCode(FileTransferTask.STATE_TASK_FAILED);
                listener.onStatus(FileTransferTask.STATE_TASK_FAILED,0,0,task);
            }else{
                startDownload(task,listener);
            }

        }
    }
    @Override
    public void uploadFile(List<FileTransferTask> taskList,
                           ProgressListener<FileTransferTask> listener){
        for(FileTransferTask task:taskList){
            if(task.isDir){
                task.setErrorCode(31210);
                task.setStatusTaskCode(FileTransferTask.STATE_TASK_FAILED);
                listener.onStatus(FileTransferTask.STATE_TASK_FAILED,0,0,task);
            }else{
                startUpload(task,listener);
            }
        }
    }

    @Override
    public void getFileTaskList(SimpleListener<List<FileTransferTask>> listener,
                                ProgressListener<FileTransferTask> progressListener){
        List<FileTransferTask> list=new ArrayList<>();
        synchronized(tasks){
            for(NetTransferTask t:tasks.values()){
                list.add(t.getTask());
            }
        }
        listener.onComplete(list);
    }
    @Override
    public void restartTask(FileTransferTask task,ProgressListener<FileTransferTask> listener){
        if(LogUtil.DEBUG){
            LogUtil.d("restartTask:"+task.getSource());
        }
        // The done check reads the status of the task passed in, not the stored copy. A rerun
        // download starts again from the target's current length.
        if(task.getStatusTaskCode()!=FileTransferTask.STATE_TASK_DONE){
            final NetTransferTask runnable;
            synchronized(tasks){
                runnable=tasks.get(task.requestId);
            }
            if((runnable!=null)&&(!runnable.isRunning())){
                runnable.run();
            }
        }
    }
}
