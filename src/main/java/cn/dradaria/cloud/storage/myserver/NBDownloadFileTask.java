/*
 * Downloads one file from the server into the task's target path, picking up after the bytes the
 * target already holds. It gets a cloud token, builds a PieceDownloadRequest with a RANGE header
 * and the token, and queues it on NBHttpClient. It then blocks on the RequestFuture and reports
 * the result through reportStatus as a finished transfer. Token and request failures leave as
 * RequestException, for run() to report.
 */
package cn.dradaria.cloud.storage.myserver;

import android.content.Context;

import cn.dradaria.cloud.accounts.NubiaAccountManager;
import cn.dradaria.cloud.common.ErrorCode;
import cn.dradaria.cloud.common.NBHttpClient;
import cn.dradaria.cloud.common.RequestException;
import cn.dradaria.cloud.common.dev.CloudConfigCtrl;
import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.utils.NBResponse;
import cn.dradaria.cloud.utils.ProgressListener;

import com.android.volley.http.StringEntity;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.ex.NBEntityRequest;

import java.io.File;
import java.util.concurrent.ExecutionException;

public class NBDownloadFileTask extends NetTransferTask{
    public NBDownloadFileTask(Context context,FileTransferTask task, ProgressListener<FileTransferTask> listener){
        super(context,task,listener);
    }

    @Override
    public void transfer() throws RequestException{
        String token;
        try{
            token=NubiaAccountManager.getInstance(context).getCloudToken();
        } catch(RequestException e){
            e.printStackTrace();
            ErrorCode code=ErrorCode.ACCOUNT_TOKEN_INVALID;
            e.getErrorCode();
            // If no token can be got, the exception is passed on so that run() reports the
            // failure for this attempt.
            throw e;
        }
        // The future serves as both the success and the error listener of the request, so
        // future.get() either returns the NBResponse or throws ExecutionException.
        RequestFuture<NBResponse> future=RequestFuture.newFuture();
        NBEntityRequest<NBResponse> request=new PieceDownloadRequest(
                CloudConfigCtrl.getServerAddress(context)+task.getSource(),
                new StringEntity(),task.getTarget(),future,future);
        // A target file that does not exist has length 0, so the header becomes bytes=0- and the
        // whole file is fetched.
        File file=new File(task.getTarget());
        task.setCurrentSize(file.length());
        // resume after the bytes already present in the target file
        request.addHeader("RANGE","bytes="+file.length()+"-");
        request.addHeader("cloud-token",token);
        NBHttpClient.getInstance(context).add(request);
        try{
            NBResponse result=future.get();
            // The file's length is read again after the write, so a successful report carries the
            // new size on disk.
            reportStatus(result,file.length(),true);
        } catch(ExecutionException|InterruptedException e){
            e.printStackTrace();
            throw new RequestException(e);
        }

    }
}
