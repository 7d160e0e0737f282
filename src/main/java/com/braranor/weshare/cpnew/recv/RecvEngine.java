/*
 * Receives a sequence of copy items from a sending device over HTTP and unpacks each into saveDir.
 * startReceive fetches the item list from /checkStart on an RxJava io thread and passes it to
 * startItems, which hands it to cpEngine and starts the worker thread running run. run then loops:
 * it asks /check for the next item, waits for free storage, downloads /download/<uuid> as a zip
 * stream, and reports the result to /done. A failed attempt is retried once, and onNeedDisconnect
 * ends the session with an EvtTransEnd code. stopTrans, the EventBus handler and the worker share
 * cancelled, curStream and spaceLock, so a stop can wake or unblock the worker wherever it is
 * waiting.
 */
package com.braranor.weshare.cpnew.recv;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.braranor.log.ASlog;
import com.braranor.share.sdk.platform.ASlocalInfo;
import com.braranor.weshare.cpnew.CpBaseItem;
import com.braranor.weshare.cpnew.CpEngineNew;
import com.braranor.weshare.cpnew.CpItem;
import com.braranor.weshare.cpnew.CpStateType;
import com.braranor.weshare.cpnew.CpTopItem;
import com.braranor.weshare.cpnew.cmd.WsCmd;
import com.braranor.weshare.cpnew.evt.EvtFileDeleted;
import com.braranor.weshare.cpnew.evt.EvtRetryDownload;
import com.braranor.weshare.cpnew.evt.EvtStartCpForNew;
import com.braranor.weshare.cpnew.evt.EvtTransEnd;
import com.braranor.weshare.cpnew.send.httphandler.HttpResp;
import com.braranor.weshare.cpnew.util.ZipUtil;
import com.braranor.weshare.cpnew.util.ZipUtil2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecvEngine implements Runnable {
    private static final String TAG = "RecvEngine";
    /**
     * Set by stopTrans and cleared by startThread; run checks it before each blocking step and
     * returns once it is true.
     */
    private boolean cancelled = false;
    private String host;
    private int port;
    /**
     * Created by startThread; stopTrans joins it and resets it to null, and isReceiving requires
     * it to be non-null.
     */
    private Thread recvThread;
    private Context context;
    private CpEngineNew cpEngine;
    /**
     * The item run is working on, taken from the latest /check response.
     */
    private CpItem curItem;
    private String saveDir;
    private OkHttpClient httpClient;
    /**
     * Body stream of the download in progress, kept so that stopTrans can close it from another
     * thread and end a blocked read.
     */
    private InputStream curStream;
    /**
     * Path last reported by the extraction callback; deleteCurFile removes it when extraction
     * fails.
     */
    private String curFile;
    /**
     * Set by startReceive; run sleeps in one-second steps until it is true.
     */
    private boolean started = false;
    /**
     * Monitor run waits on while storage is short; onEvtFileDeleted and stopTrans notify it.
     */
    private final Object spaceLock = new Object();
    /**
     * Retries used for the current item. isReceiving reports false while this is non-zero. Each
     * new item and each finished file of a multi-file item reset it to 0.
     */
    private int retryCount = 0;
    /**
     * Files finished in the current multi-file download; receiveZip resets it at the start of each
     * attempt.
     */
    private int doneCount = 0;
    /**
     * Used only to format the timestamp in setFileTime's log line.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Registers on EventBus immediately so that EvtFileDeleted reaches this engine. The client
     * uses an 8-second connect timeout, a 10-second read timeout and the gzip interceptor.
     */
    public RecvEngine(Context context, CpEngineNew cpEngine) {
        this.context = context;
        this.cpEngine = cpEngine;
        EventBus.getDefault().register(this);
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(8, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(new GzipInterceptor())
                .build();
    }

    /**
     * Compares the free space reported by ASlocalInfo with the item's total bytes, and equal
     * counts as enough. For example, 500 free with 500 needed returns true, and 499 free returns
     * false.
     */
    private boolean hasEnoughSpace(CpItem curItem) {
        boolean hasEnough = false;
        long localAvail = ASlocalInfo.getSdAvailableSize();
        ASlog.debug(TAG,"drl recvEngine checkFlashEnouph localAvail = " + localAvail);
        if(localAvail >= curItem.getTotalBytes()){
            hasEnough = true;
        }
        return hasEnough;
    }

    private HttpResp fetchCheckResp() {
        Request request = new Request.Builder().get()
                .url(baseUrl() + "/check")
                .build();
        Call call = httpClient.newCall(request);
        Response response = null;
        try {
            response = call.execute();
            ResponseBody body = response.body();
            HttpResp resp = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                    .fromJson(body.string(), HttpResp.class);
            if (resp == null) {
                return null;
            }
            CpBaseItem item = resp.getItem();
            if (item != null) {
                CpItem oldItem = cpEngine.findItem(item.getUuid());
                if (oldItem != null) {
                    oldItem.setTotalBytes(item.getTotalBytes());
                    oldItem.setAppInfo(item.getAppInfo());
                    // The sub-file list is replaced as a whole rather than merged.
                    oldItem.getSubFiles().clear();
                    oldItem.getSubFiles().addAll(item.getSubFiles());
                    resp.setItem(oldItem);
                }
            }
            return resp;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != response) {
                try {
                    response.close();
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    /**
     * Does nothing until a progress callback has reported a file path.
     */
    private void deleteCurFile() {
        if(curFile != null){
            ASlog.info(TAG,"drl deleteFileWhenFail curTransFile=" + curFile);
            File file = new File(curFile);
            file.delete();
        }
    }

    /**
     * The curindex and curtranssize headers carry the item's transRecord index and offset as text.
     * An IOException on the connection becomes code 2, which can be retried, while RecvException
     * from receiveZip passes through unchanged. A null body returns without error, so run goes on
     * to report the item as done.
     */
    private void downloadItem(CpItem curItem, boolean isResume) throws RecvException {
        Request request = new Request.Builder().get()
                .url(baseUrl() + "/download/"+curItem.getUuid())
                .header("curindex", curItem.transRecord.index+"")
                .header("curtranssize", curItem.transRecord.offset+"")
                .build();
        Call call = httpClient.newCall(request);
        Response response = null;
        InputStream is = null;
        try {
            response = call.execute();
            ResponseBody body = response.body();
            if (body == null) {
                return;
            }
            is = body.byteStream();
            // Published before extraction starts, so stopTrans can close this stream while
            // receiveZip is blocked reading it.
            curStream = is;
            receiveZip(curItem, is, isResume);
            body.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw new RecvException(2, "http conn fail");
        } finally {
            try {
                ASlog.debug(TAG,"drl download close is" );
                if(is != null){
                    is.close();
                }
                if (response != null) {
                    response.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * GETs /done/<uuid>/true or /done/<uuid>/false and discards the body. Returns true whenever
     * the call completes without an IOException, whatever the server answered. Returns false if
     * there is no client.
     */
    private boolean notifyDone(CpItem item, boolean done) {
        if (httpClient == null) {
            return false;
        }
        Request request = new Request.Builder().get()
                .url(baseUrl() + "/done/" + item.getUuid()+ "/"+done)
                .build();
        Call call = httpClient.newCall(request);
        Response response = null;
        try {
            response = call.execute();
            ResponseBody body = response.body();
            String resp = body.string();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (response != null) {
                response.close();
            }
        }
        return true;
    }

    /** 计算所有项的总大小 */
    private long sumItemSize(List<CpItem> items) {
        long total = 0;
        // A null or empty list gives 0; otherwise sizes add up, so items of 10, 20 and 30 bytes
        // give 60.
        if (items == null || items.size() == 0) {
            return total;
        }
        for (CpItem item : items) {
            total += item.getTotalBytes();
        }
        return total;
    }

    /**
     * cpEngine is told first, then the event goes to EventBus subscribers, then the engine is
     * stopped. The single empty emission and completion let the Observable end.
     */
    private void finishTrans(EvtTransEnd evt, ObservableEmitter emitter) throws Exception {
        cpEngine.onEvtTransEnd(evt);
        EventBus.getDefault().post(evt);
        cpEngine.stop();
        emitter.onNext("");
        emitter.onComplete();
    }

    /**
     * Progress callback from ZipUtil2. Every call records the latest path so that a failure
     * deletes the file being written. When a file finishes, a multi-file item counts it and clears
     * retryCount, which lets isReceiving report true again after a retry. A single-file item
     * copies the reported position into its own transRecord.
     */
    private void onFileProgress(CpItem item, String uri,long totalReceiveSize, boolean fileRecvFinish,ZipUtil.TransRecord transRecord,boolean fileVerifyFinish) {
        curFile = uri;
        if (fileRecvFinish) {
            if (item.isMultiFile()) {
                doneCount++;
                if (item.getFileProgress() != null) {
                    item.getFileProgress().setFinishedCount(doneCount);
                    item.getFileProgress().setCurCount(doneCount);
                }
                retryCount = 0;
                if (uri != null) {
                    // transRecord.length is passed on as the modification time in milliseconds.
                    setFileTime(uri, transRecord.length);
                }
            } else {
                // keep the record so a retry can resume from here
                item.transRecord.index = transRecord.index;
                item.transRecord.offset = transRecord.offset;
                item.transRecord.fileName = transRecord.fileName;
            }
        }
        // A positive totalReceiveSize is added to the bytes already counted; for example, 4096
        // received with 10000 counted gives 14096.
        if(totalReceiveSize > 0){
            item.updateTransferred(item.getCurrentBytes()+totalReceiveSize,true);
        }
    }

    /**
     * GETs /checkStart and parses it as a list of CpItem, then emits the list and completes. Any
     * exception goes to emitter.onError, which startReceive turns into a disconnect with code 51.
     */
    private void loadOldItems(ObservableEmitter emitter) throws Exception{
        ASlog.info(TAG,"drl run getCpItemsFromOld ");
        try {
            Request request = new Request.Builder().get()
                    .url(baseUrl() + "/checkStart")
                    .build();
            Call call = httpClient.newCall(request);
            Response response = call.execute();
            ResponseBody body = response.body();
            String json = body.string();
            List<CpItem> list =  new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(json,new TypeToken<List<CpItem>>() {}.getType());
            emitter.onNext(list);
            emitter.onComplete();
            response.close();
        } catch (Exception e) {
            emitter.onError(e);
        }
    }

    /**
     * A null or empty list does nothing, so the worker thread is never started. Otherwise the top
     * item records the item count and the summed size, for example 3 items and 60 bytes.
     */
    private void startItems(List<CpItem> items) throws Exception {
        if (items != null && items.size() > 0) {
            cpEngine.setItems(items);
            cpEngine.setTopItem(new CpTopItem(items.size(), sumItemSize(items)));
            EventBus.getDefault().post(new EvtStartCpForNew());
            startThread();
        }
    }

    /**
     * Code 51 marks cpEngine finished before the running check. While cpEngine is running, the
     * session is not ended here. Otherwise finishTrans runs on a new thread rather than the
     * caller's thread.
     */
    private void onNeedDisconnect(EvtTransEnd evt) {
        ASlog.info(TAG, "drl recvEngine needDisconnect evt = " + evt.getCount());
        if(evt.getCount() == 51){
            cpEngine.setFinished(true);
        }
        if (cpEngine.isRunning()) {
            ASlog.info(TAG, "drl needDisconnect run end because close from me");
            return;
        }
        Observable.create((emitter) -> {
            finishTrans(evt, emitter);
        }).subscribeOn(Schedulers.newThread()).subscribe();
    }

    /**
     * The extractor gets a clone of transRecord, so the item's own record changes only through
     * onFileProgress. On success the item is marked fully transferred. Each failure deletes the
     * current file and maps to a code: FileNotFoundException gives 10, which is not retried, and
     * any other IOException or Exception gives 1, which can be retried.
     */
    private void receiveZip(CpItem item, InputStream is, boolean isResume) throws RecvException {
        doneCount = 0;
        try {
            ZipUtil2.extractFromZipStream(item, is, isResume, saveDir,item.transRecord.clone(), (String uri,long totalReceiveSize,
                                                                              boolean fileRecvFinish,ZipUtil.TransRecord transRecord,boolean fileVerifyFinish)
                    -> onFileProgress(item, uri, totalReceiveSize, fileRecvFinish, transRecord,fileVerifyFinish));
            item.updateTransferred(item.getTotalBytes(),false);
        } catch (RecvException e) {
            deleteCurFile();
            throw e;
        } catch (FileNotFoundException fe) {
            deleteCurFile();
            throw new RecvException(10, fe.getMessage());
        } catch (IOException ioe) {
            ioe.printStackTrace();
            deleteCurFile();
            throw new RecvException(1, "zip download fail");
        }catch (Exception e) {
            e.printStackTrace();
            deleteCurFile();
            throw new RecvException(1, "zip download unknown fail");
        }
    }

    /**
     * Any failure while loading the item list ends the session with code 51, the same code as a
     * failed /check.
     */
    private void onError(Throwable throwable) throws Exception{
        onNeedDisconnect(new EvtTransEnd(51));
    }

    /**
     * The list is fetched on an io thread, and started is set right away, before the items arrive;
     * run's opening wait depends on this flag.
     */
    public void startReceive() {
        Observable.<List<CpItem>>create((emitter) -> {
            loadOldItems(emitter);
        }).subscribeOn(Schedulers.io())
                .subscribe((items) -> {
                    startItems(items);
                },(error)->{
                    onError(error);
                });
        started = true;
    }

    /**
     * Unregisters from EventBus first, then, only if a worker thread exists, stops it. Setting
     * cancelled, notifying spaceLock, closing curStream, cancelling every OkHttp call and
     * interrupting the thread together unblock a space wait, a stream read, an HTTP call or a
     * sleep. The join blocks the caller until run returns.
     */
    public void stopTrans() {
        ASlog.debug(TAG, "drl closeTransOnly run start thread=" + recvThread);
        EventBus.getDefault().unregister(this);
        if (recvThread != null) {
            cancelled = true;
            synchronized (spaceLock) {
                spaceLock.notify();
            }
            if(curStream != null){
                try{
                    ASlog.debug(TAG,"drl curIs close start");
                    curStream.close();
                } catch (Exception e){
                    e.printStackTrace();
                }
                ASlog.debug(TAG,"drl curIs close end");
            }
            httpClient.dispatcher().cancelAll();
            recvThread.interrupt();
            try {
                recvThread.join();
            } catch (InterruptedException e){
                e.printStackTrace();
            }
            recvThread = null;
            ASlog.debug(TAG, "drl closeTransOnly run end");
        }
    }

    /**
     * True only while a worker thread exists, the current item is in ST_RECVING and no retry is
     * under way for that item.
     */
    public boolean isReceiving() {
        boolean receiving = false;
        if(recvThread != null && curItem != null &&curItem.getState() == CpStateType.ST_RECVING&& retryCount==0){
            receiving = true;
        }
        return receiving;
    }

    /**
     * Runs on an EventBus background thread and wakes run's space wait so that it checks free
     * space again.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public synchronized void onEvtFileDeleted(EvtFileDeleted evt) {
        synchronized (spaceLock) {
            spaceLock.notify();
        }
    }

    @Override
    public void run() {
        // Waits for startReceive to set started; a cancel also ends this wait.
        while (!started && !cancelled) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Each pass of this loop handles one item from /check, or ends the session.
        itemLoop:
        while (!cancelled) {
            HttpResp resp = fetchCheckResp();
            // A null response means /check failed; the session ends with code 51 unless a stop is
            // already in progress.
            if (resp == null) {
                ASlog.info(TAG, "drl recvEngine thread run start checkItem null isCancel=" + cancelled);
                if(!cancelled){
                    onNeedDisconnect(new EvtTransEnd(51));
                }
                return;
            }
            if (resp.getItem() != null) {
                curItem = resp.getItem();
                // Each new item starts with no retries used.
                retryCount = 0;
                ASlog.debug(TAG, "drl recvEngine checked One Item:" + curItem.toString());
                // 110: the sender failed to back up this item, skip it
                if(resp.getCode() == 110){
                    ASlog.debug(TAG, "drl recvEngine checked getCode:HttpResp.CODE_BACKUP_FAILD");
                    // ST_RECV_END is set only if the sender acknowledged the failure. The continue
                    // asks /check for the next item.
                    if(notifyDone(curItem, false)) {
                        curItem.setState(CpStateType.ST_RECV_END);
                    }
                    // Pauses 300 ms before asking /check again; an interrupt also moves on to the
                    // next item.
                    try {
                        Thread.sleep(300);
                        continue;
                    }catch (InterruptedException e){
                        e.printStackTrace();
                        continue;
                    }
                }
                // wait for free space while something may still free it
                while (!hasEnoughSpace(curItem)) {
                    ASlog.debug(TAG, "drl recvEngine not FlashEnough isCancel = "+cancelled);
                    if (cancelled) {
                        return;
                    }
                    // With no deletion running in cpEngine, nothing will free space, so the
                    // session ends with code 3. Otherwise the worker waits on spaceLock until a
                    // file deletion or stopTrans notifies it, then checks again.
                    if (!cpEngine.isDeleteRunning()) {
                        if (!cancelled) {
                            onNeedDisconnect(new EvtTransEnd(3));
                        }
                        return;
                    }
                    synchronized (spaceLock) {
                        try {
                            ASlog.debug(TAG, "drl recvEngine spaceObject wait");
                            spaceLock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Attempt loop for the current item: it makes at most two attempts, because
                // retryCount below 1 allows one retry.
                while (true) {
                    if (cancelled) {
                        return;
                    }
                    try {
                        boolean needResume = false;
                        // EvtRetryDownload is posted only on the second attempt.
                        if(retryCount > 0){
                            EventBus.getDefault().post(new EvtRetryDownload());
                        }
                        // Progress restarts from 0 on every attempt, and onFileProgress then adds
                        // to it.
                        curItem.updateTransferred(0,true);
                        ASlog.print("hjqst set ST_RECVING");
                        curItem.setState(CpStateType.ST_RECVING);
                        // Only a retried multi-file item resumes; a first attempt, or any attempt
                        // on a single-file item, starts with isResume false.
                        if(retryCount > 0 && curItem.isMultiFile()){
                            needResume = true;
                        }
                        downloadItem(curItem,needResume);
                        // ST_RECVED is set only if the sender acknowledged; in either case the
                        // next pass asks for the next item.
                        if(notifyDone(curItem,true)) {
                            curItem.setState(CpStateType.ST_RECVED);
                        }
                        continue itemLoop;
                    } catch (RecvException e) {
                        ASlog.error(TAG, "drl recv RecvException", e);
                        if (cancelled) {
                            return;
                        }
                        ASlog.debug(TAG, "drl break RecvException: " + e.getMessage()+" thread id="+ Thread.currentThread().getId());
                        // a retryable failure is retried once
                        boolean canRetry = false;
                        // For example, a first code-2 failure raises retryCount from 0 to 1 and
                        // retries after 3 s, a second failure then reports the item as failed, and
                        // a code-10 failure is never retried.
                        if (e.canRetry() && retryCount < 1) {
                            retryCount++;
                            canRetry = true;
                        }
                        // ST_FILE_RETRY is set before deciding between a retry and giving up.
                        curItem.setState(CpStateType.ST_FILE_RETRY);
                        ASlog.debug(TAG, "drl break canRetry " + canRetry);
                        if (!canRetry) {
                            ASlog.debug(TAG, "drl break e.getSt() " + e.getCode());
                            if(notifyDone(curItem, false)) {
                                curItem.setState(CpStateType.ST_RECV_END);
                            }
                            try {
                                Thread.sleep(300);
                                continue itemLoop;
                            }catch (InterruptedException ef){
                                ef.printStackTrace();
                                continue itemLoop;
                            }
                        } else {
                            try {
                                // After this pause the enclosing while(true) makes the second
                                // attempt.
                                Thread.sleep(3000);
                            }catch (InterruptedException ef){
                                ef.printStackTrace();
                            }
                        }
                    }
                }
            } else {
                // No item and a non-200 code: /check is polled again after one second.
                if(resp.getCode() != 200){
                    try {
                        Thread.sleep(1000);
                    }catch (InterruptedException e){
                        e.printStackTrace();
                    }
                    continue;
                }
                // No item with code 200 means the list is exhausted: cpEngine handles WsCmd(50),
                // then after 300 ms the session ends with code 30.
                if(!cancelled){
                    cpEngine.handleCmd(new WsCmd(50));
                    try {
                        Thread.sleep(300);
                    }catch (InterruptedException e){
                        e.printStackTrace();
                    }
                    onNeedDisconnect(new EvtTransEnd(30));
                }
                return;
            }
        }
    }

    /**
     * baseUrl builds every request from these values, so they must be set before startReceive.
     */
    public void setServer(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * Re-registers on EventBus because stopTrans unregisters. Each call starts a new thread at
     * maximum priority.
     */
    public void startThread() {
        ASlog.debug(TAG, "drl startMe");
        cancelled = false;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        recvThread = new Thread(this);
        recvThread.setPriority(Thread.MAX_PRIORITY);
        recvThread.start();
    }

    private String baseUrl() {
        return "http://" + host + ":" + port;
    }

    /**
     * Changes only the responses to requests that have a body and no Content-Encoding header; all
     * other requests go through unchanged.
     */
    private class GzipInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request originalRequest = chain.request();
            if (originalRequest.body() == null || originalRequest.header("Content-Encoding") != null) {
                return chain.proceed(originalRequest);
            }
            return decompressGzip(chain.proceed(originalRequest));
        }

        /**
         * Scans the header names without regard to case for content-encoding equal to gzip. If
         * found, it reads the whole decompressed body into memory one byte at a time and swaps it
         * in, keeping the content type; the headers are left as they were. Any other response is
         * returned unchanged.
         */
        private Response decompressGzip(Response response) throws IOException {
            boolean gzip = false;
            for (String key : response.headers().names()) {
                String value = response.headers().get(key);
                if (key.toLowerCase().equals("content-encoding")
                        && value != null && value.toLowerCase().equals("gzip")) {
                    gzip = true;
                    break;
                }
            }
            if (gzip) {
                InputStream is = null;
                ByteArrayOutputStream bos = null;
                try {
                    is = new BufferedInputStream(new GZIPInputStream(response.body().byteStream()));
                    bos = new ByteArrayOutputStream();
                    int b;
                    while ((b = is.read()) != -1) {
                        bos.write(b);
                    }
                    ResponseBody body = ResponseBody.create(response.body().contentType(), bos.toByteArray());
                    response = response.newBuilder().body(body).build();
                } finally {
                    if (is != null) {
                        is.close();
                    }
                    if (bos != null) {
                        bos.close();
                    }
                }
            }
            return response;
        }
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Directory that receiveZip extracts into.
     */
    public void setSavePath(String path) {
        saveDir = path;
    }

    /**
     * Skips a missing file. setLastModified reads the value as milliseconds since the epoch. The
     * result is logged only when debug logging is on, and exceptions are logged rather than
     * thrown.
     */
    private void setFileTime(String filePath, long time){
        File file = new File(filePath);
        boolean ret;
        if(!file.exists()){
            return;
        }
        try{
            ret = file.setLastModified(time);
            if(ASlog.debugEnabled){
                ASlog.verbose(TAG,"hjq setLastModified set path=" + filePath + ",time:"+ time + " to time:"+ dateFormat.format(time)+",ret="+ret);
            }
        } catch (Exception e){
            ASlog.error(TAG,"hjq setLastModified fail set path=" + filePath, e);
        }

    }




}
