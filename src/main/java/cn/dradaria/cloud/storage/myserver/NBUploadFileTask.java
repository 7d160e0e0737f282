/*
 * Uploads one local file to the server in pieces of 4194304 bytes. piecesAndUpload first stores
 * the file's size, its modification time in seconds and the DigestSignUtil signature. It then
 * reads pieces with FilePiecesReader and sends each one through uploadPiece, which builds a
 * PieceUploadRequest and runs it synchronously on NBHttpClient. Progress is reported before each
 * piece, and the loop stops at the first null or failed reply. After a good last piece, the cloud
 * path and attachment id go into the task's file info and a finished status is reported.
 */
package cn.dradaria.cloud.storage.myserver;

import android.content.Context;

import cn.dradaria.cloud.accounts.NubiaAccountManager;
import cn.dradaria.cloud.common.ErrorCode;
import cn.dradaria.cloud.common.NBHttpClient;
import cn.dradaria.cloud.common.RequestException;
import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.storage.io.FilePiecesReader;
import cn.dradaria.cloud.utils.DigestSignUtil;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.ProgressListener;

import java.io.File;
import java.io.IOException;

public class NBUploadFileTask extends NetTransferTask{
    public NBUploadFileTask(Context context,FileTransferTask task, ProgressListener<FileTransferTask> listener){
        super(context,task,listener);
    }
    private void piecesAndUpload()throws IOException,RequestException{
        if(LogUtil.DEBUG){
            LogUtil.d("piecesAndUpload---");
        }
        byte[] piece=new byte[4194304];
        File file=new File(task.getSource());
        task.setTotalSize(file.length());
        task.fileInfo.cTime=(file.lastModified()/1000);//从ms变为second
        task.fileInfo.blockList= DigestSignUtil.genSign (file);
        // For example, a currentSize of 0 gives 1, and both 4194304 and 5000000 give 2, because
        // the integer division drops the remainder.
        int given_total= (int) (task.getCurrentSize()/4194304)+1;
        try(FilePiecesReader reader=new FilePiecesReader(4194304,
                given_total,
                file)){
            int len;
            UploadResponse response=null;
            while((len=reader.read(piece))!=-1){
                if(LogUtil.DEBUG){
                    LogUtil.d("readPiece---len:"+len);
                }
                // Before the first piece there is no server reply yet, so a response with code 0
                // and an empty message is made for the first progress report.
                if(response==null){
                    response=new UploadResponse(0,"");
                }
                // reader.getPosition()-len is the byte offset where the piece just read starts;
                // for the second full piece this is 4194304.
                reportStatus(response,reader.getPosition()-len,false);
                response=uploadPiece(reader.getPosition()-len,piece,len);
                if(LogUtil.DEBUG){
                    LogUtil.d("response:"+response);
                }
                if(response==null||!response.isOK()){
                    break;
                }
            }
            if(response!=null&&response.isOK()){
                task.fileInfo.path=response.getCloudPath();
                task.fileInfo.fsId=response.getAttachmentId();
                task.renameTarget(task.fileInfo.path);
            }
            // When the reader hit the end, len is -1 and the full position is reported. After a
            // break, the start of the failed piece is passed instead, though a failed report does
            // not store a size.
            reportStatus(response,len==-1?reader.getPosition():reader.getPosition()-len,true);
        }
    }
    private UploadResponse uploadPiece(long position,byte[] piece,int len)throws RequestException{
        String token;
        try{
            token=NubiaAccountManager.getInstance(context).getCloudToken();
        } catch(RequestException e){
            e.printStackTrace();
            ErrorCode code=ErrorCode.ACCOUNT_TOKEN_INVALID;
            e.getErrorCode();
            // A null return ends the loop, and the final report then fails with code -1 and the
            // message unknown.
            return null;
        }
        if(LogUtil.DEBUG){
            LogUtil.d("uploadPiece:--");
        }
        byte[] data=piece;
        // A short last piece is copied to exactly len bytes, so the sent data and the
        // Content-Range end match what was read; for example, len 1000 gives a 1000-byte array.
        if(len<piece.length){
            data=new byte[len];
            System.arraycopy(piece,0,data,0,len);
        }
        PieceUploadRequest.Builder builder=new PieceUploadRequest.Builder(position,task.getTotalSize(),data);
        builder.setToken(token);
        builder.setCTime(task.fileInfo.cTime);
        builder.setFileName(task.fileInfo.displayName);
        builder.setFileId(task.getRequestId());
        builder.setMd5(task.fileInfo.blockList);
        PieceUploadRequest request=builder.build(context);
        try{
            if(LogUtil.DEBUG){
                LogUtil.d("doRequest:--");
            }
            return NBHttpClient.getInstance(context).execute(request);
        } catch(RequestException e){
            e.printStackTrace();
            if(LogUtil.DEBUG){
                LogUtil.d("doRequest_Exception:"+e.getMessage());
            }
        } finally{
            if(LogUtil.DEBUG){
                LogUtil.d("doRequest:--end");
            }
        }
        // A request exception is logged and turned into a failed response with code -1, not
        // thrown, so the loop ends through its own failure check.
        return new UploadResponse(-1,"unknown error");
    }

    @Override
    public void transfer()throws RequestException{
        try{
            piecesAndUpload();
        } catch(IOException e){
            throw new RequestException(e);
        }
    }
}
