/*
 * Volley request that streams a download response body straight into a file instead of parsing it
 * as text. parseNetworkResponse wraps the raw NetworkResponse in an HttpResponse and copies its
 * entity into a FilePiecesWriter on the target path in 4096-byte reads. It turns the outcome into
 * an NBResponse: code 0 when the copy finished, or -1 with the message unknow. Both outcomes are
 * delivered as Response.success, so the caller tells them apart by the code.
 */
package cn.dradaria.cloud.storage.myserver;

import cn.dradaria.cloud.storage.io.FilePiecesWriter;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.NBResponse;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.http.HttpEntity;
import com.android.volley.http.HttpResponse;
import com.android.volley.http.RequestEntity;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ex.NBEntityRequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class PieceDownloadRequest extends NBEntityRequest<NBResponse>{
    private final File file;

    @Override
    protected NBResponse handlerResponse(String str) throws ParseError{
        // parseNetworkResponse below builds the result itself and does not call this method.
        return null;
    }

    public PieceDownloadRequest(String url, RequestEntity pe,
                                String path,
                                Response.Listener<NBResponse> listener,
                                Response.ErrorListener errorListener){
        // GET is the method used when none is given, as in NBDownloadFileTask.
        this(Method.GET,url,pe,path,listener,errorListener);
    }
    public PieceDownloadRequest(int method, String url, RequestEntity pe,
                                String path,
                                Response.Listener<NBResponse> listener, Response.ErrorListener errorListener){
        super(method,url,pe,listener,errorListener);
        file=new File(path);
        // With caching off, Volley does not answer the request from its cache, so each request
        // reaches the server and writes its bytes.
        setShouldCache(false);
    }

    private boolean writeEntityToFile(HttpEntity entity){
        if(LogUtil.DEBUG){
            LogUtil.d("entityToBytes:"+entity.c());
        }
        boolean success=false;
        try(FilePiecesWriter writer=new FilePiecesWriter(file)){
            InputStream instream=entity.b();
            if(instream!=null){
                int bufferSize=4096;
                byte[] tmp=new byte[bufferSize];
                long downloadLength = 0;
                LogUtil.d_tag("entityToBytes", "contentL=" + entity.c());
                int l;
                while((l = instream.read(tmp)) != -1){
                    writer.write(tmp,0,l);
                    downloadLength += l;
                    LogUtil.d_tag("entityToBytes", "downloadLength=" + downloadLength);
                }
                // success becomes true only when a stream existed and was read to its end. A null
                // stream leaves it false, and an IOException while reading or writing also returns
                // false.
                success=true;
            }
        } catch(IOException e){
            e.printStackTrace();
            success=false;
        } finally{
            // The entity is released in finally whether or not the copy worked; a failure here is
            // only logged.
            try{
                entity.a();
            } catch(IOException e){
                LogUtil.e("Error occured when calling consumingContent");
            }
        }
        return success;
    }
    private boolean handleHttpResponse(NetworkResponse response){
        HttpResponse httpResponse=new HttpResponse(response);
        if((httpResponse!=null)&&(httpResponse.c()!=null)){
            return writeEntityToFile(httpResponse.c());
        }else{
            if(LogUtil.DEBUG){
                LogUtil.e("httpResponse or entity is null");
            }
            return false;
        }
    }
    @Override
    protected Response<NBResponse> parseNetworkResponse(NetworkResponse response){
        if(!handleHttpResponse(response)){
            return Response.success(new NBResponse(-1,"unknow"),
                    HttpHeaderParser.parseCacheHeaders(response));
        }else{
            return Response.success(new NBResponse(0,null),
                    HttpHeaderParser.parseCacheHeaders(response));
        }

    }
    @Override
    public boolean isRequestHttpResponse(){
        return true;
    }
}
