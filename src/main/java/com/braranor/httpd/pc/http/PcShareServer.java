/*
 * Runs an embedded HTTP server that shares files and text with a connected PC. The constructor
 * wires routes for the page, check, done, upload, indexed download and text endpoints, adds a
 * WebSocket interceptor, starts root setup in the background, restores earlier shares and takes a
 * wake lock. sendShare builds a JSON description of text or files, stores file paths in
 * sharedFiles under a timestamp key and pushes a "send" message through the interceptor. Download
 * handlers look paths up again with getFilesByKey. stop releases the wake lock and interceptor,
 * sends "closed", saves sharedFiles to a cache file and stops the server.
 */
package com.braranor.httpd.pc.http;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braranor.httpd.aidl.ISendPcCallback;
import com.braranor.httpd.evt.EvtPcUpload;
import com.braranor.httpd.pc.route.PcShareCheckHandler;
import com.braranor.httpd.pc.route.PcShareDoneHandler;
import com.braranor.httpd.pc.route.PcShareDownloadHandler;
import com.braranor.httpd.pc.route.PcShareRecvTextHandler;
import com.braranor.httpd.pc.route.PcShareUploadHandler;
import com.braranor.httpd.pc.ws.PcMessage;
import com.braranor.httpd.pc.ws.PcShareWsInterceptor;
import com.braranor.httpd.service.HttpdService;
import com.braranor.httpd.service.IHttpServer;
import com.braranor.httpd.share.route.ShareAssetHandler;
import com.braranor.httpd.utils.JsonUtils;
import com.braranor.log.ASlog;
import com.braranor.rootmgr.RootWraper;
import com.braranor.share.db.ASsharedPre;
import com.braranor.util.BuildConfigHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import org.nanohttpd.protocols.http.threading.PooledAsyncRunner;
import org.nanohttpd.router.RouterNanoHTTPD;

public class PcShareServer extends RouterNanoHTTPD implements IHttpServer {

    private Context context;
    private AssetManager assets;
    public HttpdService service;
    private PooledAsyncRunner asyncRunner;
    private PcShareWsInterceptor wsInterceptor;

    /**
     * Serialized by Gson into the share JSON; count, fileName and key are only filled for file
     * shares, and text only for text shares.
     */
    class ShareRequest{
        String type;
        String fileName;//type=file时...
        String text;//type=text的值...
        public int count;
        public String key;
    }

    public int pendingCount;

    /**
     * Field initializers such as sharedFiles and uploadEvent run before this body, so
     * restoreRecords already has a map to work on. The wake lock taken here is released in stop.
     */
    public PcShareServer(Context ctx, int port, HttpdService httpdService){
        super(port);
        this.context=ctx;
        this.service=httpdService;

        assets= context.getAssets();
        asyncRunner = new PooledAsyncRunner();
        setAsyncRunner(asyncRunner);
        setNotImplementedHandler(RouterNanoHTTPD.NotImplementedHandler.class);
        setNotFoundHandler(RouterNanoHTTPD.Error404UriHandler.class);
        addRoute("/", ShareAssetHandler.class,assets,this);
        addRoute("/check", PcShareCheckHandler.class,assets,this);
        addRoute("/done", PcShareDoneHandler.class,assets,this);
        addRoute("/files", PcShareUploadHandler.class,assets,this);
        addRoute("/download/:downIdx", PcShareDownloadHandler.class,assets,this);
        addRoute("/text", PcShareRecvTextHandler.class,assets,this);


        wsInterceptor = new PcShareWsInterceptor(this);
        addHTTPInterceptor(wsInterceptor);

        // Root setup runs on an AsyncTask, so the constructor returns before it finishes.
        initRoot();

        restoreRecords(context,readRecords(context));

        this.service.acquireWakeLock();

    }

    /**
     * doInBackground prepares installers off the main thread; onPostExecute then runs on the main
     * thread, shows the root type as a Toast only in debug builds or debug mode, and asks for
     * root.
     */
    private void initRoot() {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                ASlog.errorTagged("PcShareServer","drl initRoot doInBackground");
                RootWraper.initInstallers(context);
                return RootWraper.getRootType();
            }

            @Override
            protected void onPostExecute(Integer integer) {
                if (BuildConfigHelper.isDebug() || ASsharedPre.isDebugMode()) {
                    Toast.makeText(context, "Root:" + RootWraper.describeRootType(RootWraper.getRootCode(null)) + "\n" + RootWraper.getInstallerName(), Toast.LENGTH_LONG).show();
                }
                RootWraper.getRoot(context);
            }
        }.execute();
    }

    /**
     * Text takes priority: if text is non-null, files are ignored and no key is stored. If both
     * are null, an empty ShareRequest is serialized. Two files give type "files" with count 2; one
     * directory gives type "folder" with its name.
     */
    private String buildShareJson(String text,String [] files){
        ShareRequest sr=new ShareRequest();
        if(text!=null){
            sr.type = "text";
            sr.text = text;
        }else if(files!=null){
            if(files.length==1){
                sr.count=1;

                File f = new File(files[0]);
                if(f.isDirectory()){
                    sr.type="folder";
                }else{
                    sr.type="file";
                }
                sr.fileName=f.getName();
            }else{
                sr.count=files.length;
                sr.type="files";
            }
            // The key is the current time in milliseconds, and restoreRecords later reads it back
            // as the share's age. Two calls in the same millisecond share a key, so the second put
            // replaces the first.
            String key = String.valueOf(System.currentTimeMillis());
            sharedFiles.put(key,files);
            sr.key=key;

        }
        return new Gson().toJson(sr);
    }

    /**
     * Does nothing on null or empty JSON. Otherwise it replaces sharedFiles with the parsed map;
     * an empty result gets a fresh map and the record file is deleted.
     */
    private void restoreRecords(Context context, String recordJson) {
        if(TextUtils.isEmpty(recordJson)) return;
        //数据清楚sharedFiles,再用recordJson进行恢复...
        sharedFiles.clear();

        sharedFiles=new Gson().fromJson(recordJson,new TypeToken<HashMap<String, String[]>>(){}.getType());
        if(sharedFiles.isEmpty()) {
            sharedFiles=new HashMap<>();
            File shareRecordFile=new File(context.getCacheDir(),"pcsrecord.txt");
            if(shareRecordFile.exists()){
                shareRecordFile.delete();
            }
            return;
        }else {
            //判断时间,如果时间相差一段时间就清空....
            long longestKey = 0;
            // Every key must parse as a long, or Long.valueOf throws NumberFormatException; the
            // largest value is taken as the newest share time.
            Iterator<String> iter = sharedFiles.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                Long keyLong = Long.valueOf(key);
                if (longestKey < keyLong) {
                    longestKey = keyLong;
                }
            }
            // Three hours is 10,800,000 ms; with a newest key of 1,000 and a current time of
            // 10,801,001, the difference exceeds it and the records are dropped.
            long exp = 3 * 60 * 60 * 1000;//3个小时
            if (System.currentTimeMillis() - longestKey > exp) {
                //超出范围,删除所有记录...
                File shareRecordFile = new File(context.getCacheDir(), "pcsrecord.txt");
                // The map is cleared only when the record file exists and is deleted.
                if (shareRecordFile.exists()) {
                    shareRecordFile.delete();
                    sharedFiles.clear();
                }
            }
        }

    }

    /**
     * All three record helpers use the same "pcsrecord.txt" file in the app cache directory.
     */
    private String readRecords(Context context) {
        File shareRecordFile=new File(context.getCacheDir(),"pcsrecord.txt");
        return JsonUtils.readFile(shareRecordFile);
    }

    /**
     * Null or empty input is skipped, so an empty map leaves any earlier record file in place.
     */
    private void saveRecords(Context context, String records) {
        if(TextUtils.isEmpty(records)) return;
        File shareRecordFile=new File(context.getCacheDir(),"pcsrecord.txt");
        JsonUtils.writeFile(shareRecordFile,records);

    }


    /**
     * Returns null for an empty map, which makes saveRecords write nothing.
     */
    private String serializeRecords(HashMap<String, String[]> records) {
        if(records.isEmpty()) {
            return null;
        }else{
            String recordJson=new Gson().toJson(records);
            return  recordJson;
        }
    }

    /**
     * Sends a "closed" message on an io thread, passing 1 as the retry count; the emitted value is
     * not used.
     */
    private void notifyClosed(final String deviceName){
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<String> e) throws Exception {
                wsInterceptor.sendWithRetry(new Gson().toJson(new PcMessage("closed",null)),1);
                e.onNext("suc");
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    /**
     * The JSON is built and sent on an io thread, passing 10 as the retry count, and the callback
     * gets true or false from sendWithRetry. Any exception thrown in that work goes to the error
     * consumer, which reports false with the exception message.
     */
    public void sendShare(final String text, final String[] files,final ISendPcCallback callback){
        String deviceToSend=service.deviceName;
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> e) throws Exception {
                String shareJson=buildShareJson(text,files);
                String message = new Gson().toJson(new PcMessage("send",shareJson));
                Boolean b = wsInterceptor.sendWithRetry(message,10);
                e.onNext(b);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if(aBoolean) {
                    callback.onSendResult(true, null);
                }else{
                    callback.onSendResult(false, null);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                callback.onSendResult(false, throwable.getMessage());
            }
        });


    }

    /**
     * The order is: release the wake lock, release the interceptor, send "closed", save
     * sharedFiles, then stop the server.
     */
    @Override
    public void stop(){
        service.releaseWakeLock();
        wsInterceptor.release();
        notifyClosed(service.deviceName);
        saveRecords(getContext(),serializeRecords(sharedFiles));
        super.stop();
    }

    public Context getContext(){
        return context;
    }
    //去存好的文件列表中获取
    private HashMap<String,String[]> sharedFiles = new HashMap<>();
    /**
     * Holds shared file paths keyed by their timestamp key; an unknown key returns null.
     */
    public String[] getFilesByKey(String key){
        return sharedFiles.get(key);
    }

    public EvtPcUpload uploadEvent = new EvtPcUpload();

    /**
     * Serializes the shared uploadEvent object to JSON each time it is called.
     */
    public String getUploadJson(){
        return new Gson().toJson(uploadEvent);
    }

    public void resetInterceptor(){
        wsInterceptor.scheduleShutdown();
    }

    @Override
    public int getOpenConnections() {
        // Counts the client tasks the pooled runner currently has running.
        return asyncRunner.getRunning().size();
    }

    @Override
    public boolean isRunning() {
        return isAlive();
    }

}
