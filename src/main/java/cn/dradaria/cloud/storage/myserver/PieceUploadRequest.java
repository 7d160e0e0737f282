/*
 * Builds and parses one multipart POST that sends a piece of a file to the attachment upload path
 * on the configured server. Builder collects the offset, the total size, the piece bytes and the
 * file metadata. build puts fid, size, md5 and ctime into a JSON text, adds that text, the file
 * name and the bytes to a MultiDataEntity, and sets the Content-Range and cloud-token headers.
 * handlerResponse turns the reply body into an UploadResponse.
 */
package cn.dradaria.cloud.storage.myserver;

import android.content.Context;

import cn.dradaria.cloud.common.ErrorCode;
import cn.dradaria.cloud.common.dev.CloudConfigCtrl;
import cn.dradaria.cloud.net.PostSyncRequest;

import com.android.volley.ParseError;
import com.android.volley.http.MultiDataEntity;
import com.android.volley.http.RequestEntity;
import com.android.volley.toolbox.RequestFuture;

import org.json.JSONException;
import org.json.JSONObject;

public class PieceUploadRequest extends PostSyncRequest<UploadResponse>{

    public PieceUploadRequest(String url, RequestEntity pe,
                              RequestFuture<UploadResponse> future){
        super(url,pe,future);
    }
    @Override
    protected UploadResponse handlerResponse(String str) throws ParseError{
        try{
            return new UploadResponse(str);
        } catch(JSONException e){
            e.printStackTrace();
            return new UploadResponse(ErrorCode.SERVER_ERROR.getCode(),
                    ErrorCode.SERVER_ERROR.getMessage(null));
        }
    }
    public static class Builder{
        private String token;
        private final long offset;
        private final long totalSize;
        private final byte[] data;
        private String fileId;
        private String md5;
        private String fileName;
        private long cTime;
        public Builder(long offset,long totalSize,byte[] data){
            this.offset=offset;
            this.totalSize=totalSize;
            this.data=data;
        }
        public PieceUploadRequest build(final Context context){
            JSONObject jsonObject=new JSONObject();
            try{
                jsonObject.put("fid",fileId);
                jsonObject.put("size",totalSize);
                jsonObject.put("md5",md5);
                jsonObject.put("ctime",cTime);
            } catch(JSONException e){
                e.printStackTrace();
            }
            MultiDataEntity mde=new MultiDataEntity();
            mde.e("attachment",jsonObject.toString());
            mde.e("Filedata",fileName);
            mde.f("file",fileName,data);
            RequestFuture<UploadResponse> future=RequestFuture.newFuture();
            PieceUploadRequest piece=new PieceUploadRequest(
                    CloudConfigCtrl.getServerAddress(context)+
                            "/attachment/upload.zte",mde,future);
            // The range is inclusive. For example, offset 4194304 with 1000 bytes of a
            // 4195304-byte file gives bytes 4194304-4195303/4195304.
            piece.addHeader("Content-Range",
                    "bytes "+offset+"-"+(offset+data.length-1)+"/"+totalSize);
            piece.addHeader("cloud-token",token);
            return piece;
        }
        public void setCTime(long cTime){
            this.cTime=cTime;
        }
        public void setToken(String token){
            this.token=token;
        }

        public void setFileId(String fileId){
            this.fileId=fileId;
        }

        public void setFileName(String fileName){
            this.fileName=fileName;
        }

        public void setMd5(String md5){
            this.md5=md5;
       }
    }


}
