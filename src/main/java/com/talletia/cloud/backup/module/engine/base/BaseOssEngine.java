/*
 * Drives the transfer of cloud items over an OSS client through a state machine held in
 * uploadState. startTrans is the entry point: it waits for an allowed network, builds the client
 * on a background task, then either hands off to a subclass through startTimedTrans or walks files
 * with nextFileToTransfer and transferFile. Results return through onProcessSendSuccess and
 * onProcessSendFail, which advance the state and then call startTrans again or schedule a retry on
 * the main-thread handler. A connectivity receiver resumes or fails the transfer when the network
 * changes, and cancel or destroy stop the work and unregister it. Items, the top item and a token
 * must be set before starting.
 */
package com.talletia.cloud.backup.module.engine.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.braranor.httpd.common.utils.WifiMangerUtil;
import com.braranor.log.ASlog;
import com.braranor.weshare.cpnew.CpItem;
import com.braranor.weshare.cpnew.SubFile;
import com.talletia.cloud.backup.module.aliOss.utils.OssClientException;
import com.talletia.cloud.backup.module.aliOss.utils.OssConfig;
import com.talletia.cloud.backup.module.entity.CloudTopItem;
import com.talletia.cloud.backup.module.entity.CloudTransItem;
import com.talletia.cloud.backup.module.event.EvtComplete;
import com.talletia.cloud.backup.module.event.EvtError;
import com.talletia.cloud.utils.CloudBackupConst;
import com.talletia.cloud.utils.CloudBackupUtils;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseOssEngine {
    /**
     * Upper bound on retryCount for queuing retry message 4 from onProcessSendFail; retryCount is
     * reset only after a successful packet.
     */
    protected static final int MAX_RETRY = 30;
    // how long we should wait for retry
    protected static final long RETRY_DELAY = 10 * 1000;
    /**
     * Used instead of RETRY_DELAY when the client error is resumable.
     */
    public static final int FAST_RETRY_DELAY = 1 * 1000;
    protected String localTag;
    protected CloudTopItem topItem;
    protected List<CloudTransItem> sendItems;
    protected List<CloudTransItem> pendingItems;
    /**
     * Index into sendItems of the item in transfer; -1 means none, and getCurrentItem then returns
     * null.
     */
    protected int runIndex = -1;
    protected long transStartTime;
    /**
     * Values held in uploadState. startTrans compares them numerically, so every value below
     * STATE_WAITING (5) not handled earlier takes the timed-transfer path.
     */
    protected static final int STATE_NO_CLIENT = 0;
    protected static final int STATE_INIT_CLIENT = 1;
    protected static final int STATE_CLIENT_INITIALIZED = 2;
    protected static final int STATE_TRANS_INIT = 3;
    protected static final int STATE_TRANING = 4;
    protected static final int STATE_WAITING = 5;

    protected static final int STATE_WAIT_NETWORK = 7;
    protected static final int STATE_WAIT_NEXT_PACKET = 8;
    protected static final int STATE_ALL_FINISH = 9;
    protected static final int STATE_TRY_COMPLETE = 10;
    protected static final int STATE_TRANSF_TRY_COMPLETE_FAILED = 11;
    protected static final int STATE_TRANS_COMPLETED = 12;

    protected int uploadState = STATE_NO_CLIENT;
    protected Context context;

    protected OSS ossClient;
    /**
     * Set when a start or a send was blocked by the network; onNetworkConnected restarts only
     * while it is set.
     */
    protected boolean waitForNetwork = false;

    /**
     * Set while a start waits for the client; setState ignores STATE_CLIENT_INITIALIZED unless
     * this is set.
     */
    protected boolean waitForClientInit = false;
    protected OSSAsyncTask uploadTask;
    protected String token;
    protected boolean canceled = false;
    protected boolean hasTransStarted = false;
    protected int errorCount = 0;
    protected boolean autoMode = false;
    protected int retryCount = 0;
    protected NetworkRecerver networkReceiver;

    protected CloudBackupConst.NETWORK_TYPE allowedNetwork = CloudBackupConst.NETWORK_TYPE.WIFI;

    public BaseOssEngine(Context context) {
        this.context = context;
    }
    /**
     * Bound to the main looper, so success, idle check, retry and timeout handling run on the main
     * thread whichever thread posted them. Message 1 is success, 3 is idle check, 4 is retry and 5
     * is timeout.
     */
    protected Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            ASlog.debugTagged("BaseOssEngine", "handleMessage:" + what);
            switch (what) {
                case 1:
                    onProcessSendSuccess();
                    break;
                case 3:
                    onIdleCheck();
                    break;
                case 4:
                    boolean transing = isFileTransing();
                    ASlog.debugTagged("BaseOssEngine", "MSG_RETRY_TRANS_FILE-retryCount:" + retryCount + "--network:"
                            + isNetworkOk(context)
                            + "--transing:" + transing);
                    // Every retry message counts toward MAX_RETRY, even when no transfer restarts;
                    // a restart needs a non-empty token and no active transfer.
                    retryCount++;
                    if (!TextUtils.isEmpty(token) && !transing) {
                        startTrans();
                    }
                    break;
                case 5:
                    onTransferTimeout();
                    break;
            }
        }
    };

    protected void onTransferTimeout() {
    }


    /**
     * Does nothing until the subclass reports every item finished. It then posts EvtComplete and
     * destroys the engine, which sets canceled so later startTrans calls return early.
     */
    private void completeBackup() {
        if (!isAllFinished()) {
            return;
        }
        EventBus.getDefault().post(new EvtComplete());
        destroy();
        ASlog.debugTagged("BaseOssEngine", "backup finish");
    }

    private void initOssClient(String endPoint) {
        // Credentials come from the STS server URL with the token appended as a query parameter,
        // so the token must be set before the client is built.
        OSSAuthCredentialsProvider credentialProvider = new OSSAuthCredentialsProvider
           (OssConfig.getBackupConfig().getStsServerUrl() + "?token=" + token);
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        // Allows at most 5 concurrent requests and one SDK-level retry; longer recovery comes from
        // this class's delayed retry messages.
        conf.setMaxConcurrentRequest(5);
        conf.setMaxErrorRetry(1);
        ossClient = new OSSClient(context.getApplicationContext(), endPoint, credentialProvider, conf);
        ASlog.debugTagged("BaseOssEngine", "initOSS oss:" + ossClient+"--token:"+(TextUtils.isEmpty(token) ? "empty" : "***"));
    }

    /**
     * Registers once per engine; unregisterNetworkReceiver nulls the field so the receiver can be
     * registered again later.
     */
    protected void registerNetworkReceiver(){
        if (networkReceiver == null) {
            networkReceiver = new NetworkRecerver();
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(networkReceiver, filter);
        }
    }

    /**
     * Drops the item lists but not the client; cancel therefore keeps ossClient, while destroy
     * clears it separately.
     */
    protected void releaseResources(){
        ASlog.debugTagged("BaseOssEngine", "releaseResources");
        unregisterNetworkReceiver();
        pendingItems = null;
        sendItems = null;
    }

    /**
     * Called from setSendItems so each new batch starts uncanceled, with zero retries and no
     * current item. uploadState and the client are left as they are.
     */
    protected void resetParams(){
        retryCount = 0;
        errorCount = 0;
        runIndex = -1;
        canceled = false;
        ASlog.debugTagged("BaseOssEngine", "resetParams canceled false");
        waitForNetwork = false;
        waitForClientInit = false;
        autoMode = false;
        hasTransStarted = false;
    }

    /**
     * Restarts only when the engine is not canceled and has a token; startTrans then applies its
     * own checks for an active transfer and the network.
     */
    public void resumeIfAllowed(){
        if (canceled) {
            return;
        }
        if (TextUtils.isEmpty(token)) {
            return;
        }
        startTrans();
    }


    public void setSendItems(List<CloudTransItem> pend,List<CloudTransItem> sendItems, CloudTopItem topItem) {
        ASlog.debugTagged("BaseOssEngine", "setSendItems resetParams");
        resetParams();
        pendingItems = pend;
        this.sendItems = sendItems;
        this.topItem = topItem;

    }

    /**
     * STATE_CLIENT_INITIALIZED is stored only while waitForClientInit is set, and onClientInit
     * then resumes the work. Otherwise that state is dropped and uploadState keeps its old value,
     * such as STATE_INIT_CLIENT. Every other state is stored directly.
     */
    protected void setState(int state) {
        ASlog.debugTagged("BaseOssEngine", "setState() state:" + state + ",uploadState:" + uploadState + "--waitForClientInit:"+waitForClientInit);
        if (state == STATE_CLIENT_INITIALIZED) {
            if (waitForClientInit) {
                uploadState = state;
                waitForClientInit = false;
                onClientInit();
            }
        } else
            uploadState = state;

    }

    public void setToken(String token) {
        ASlog.debugTagged("BaseOssEngine", "setToken:" + (TextUtils.isEmpty(token) ? "empty" : "***"));
        this.token = token;
    }

    /**
     * Checks run in order: return if a file is in transfer or the engine is canceled, then
     * register the receiver and wait if the network is not allowed. Example: with uploadState 3,
     * below STATE_WAITING, and a client present, startTimedTrans runs.
     */
    public void startTrans() {
        if (isFileTransing()) {
            ASlog.errorTagged("BaseOssEngine", "startTrans isFileTransing:");
            return;
        }
        if (canceled) {
            ASlog.errorTagged("BaseOssEngine", "startTrans canceled");
            return;
        }
        registerNetworkReceiver();
        if(!isNetworkOk(context)){
            waitForNetwork = true;
            return;
        }
        hasTransStarted = true;
        ASlog.debugTagged("BaseOssEngine", "startTrans uploadState:"+uploadState);
        // With no client yet, initClient builds one in the background, and onClientInit calls
        // startTrans again once it reports back.
        if (uploadState == STATE_NO_CLIENT) {
            waitForClientInit = true;
            initClient();
        } else if (uploadState == STATE_INIT_CLIENT) {
            // A build is already running; setting the flag makes its completion resume the
            // transfer.
            waitForClientInit = true;
        } else if (uploadState < STATE_WAITING) {
            // If the client is missing, ensureOssClient starts building it, and the transfer
            // resumes from onClientInit.
            if (ensureOssClient())
                startTimedTrans(System.currentTimeMillis());
        } else if (uploadState == STATE_ALL_FINISH) {
            // Every file has been reported done; completion waits until the subclass has no
            // unfinished files.
            if(!hasUnfinishedFiles()) {
                completeBackup();
            }
        } else if (uploadState == STATE_TRANS_COMPLETED) {
            completeBackup();
        } else {
            // Other states, such as STATE_WAITING, STATE_WAIT_NETWORK and STATE_WAIT_NEXT_PACKET,
            // go on with the next file.
            if (ensureOssClient())
                startTransFile();
        }
    }

    protected abstract boolean hasUnfinishedFiles();

    protected void startTransFile() {
        if (canceled) {
            ASlog.errorTagged("BaseOssEngine", "startTransFile canceld return");
            return;

        }
        ASlog.debugTagged("BaseOssEngine", "startTransFile canceled:" + canceled);
        // A null pair means nothing can be sent right now. The engine either stays idle while a
        // subclass backup step runs or, once every file is transferred, moves to STATE_ALL_FINISH
        // and calls startTrans again to complete.
        Pair<String, SubFile> pair = nextFileToTransfer();
        if(null == pair) {
            if (isWaitingForBackup()) {
                ASlog.debugTagged("BaseOssEngine", "isWaitForBackup");
            } else {
                if (allFilesTransferred()) {
                    setState(STATE_ALL_FINISH);
                    startTrans();
                    ASlog.debugTagged("BaseOssEngine", "startTransFile finish");
                }
            }
        } else {
            transferFile(pair.first, pair.second);
        }
    }
    /**
     * A subclass returns true to keep the engine idle while no file is ready but more may come.
     */
    protected boolean isWaitingForBackup() {
        return false;
    }
    protected abstract Pair<String, SubFile> nextFileToTransfer();

    protected abstract boolean allFilesTransferred();

    protected abstract boolean isAllFinished();

    /**
     * A second call finds the field null and skips unregistering.
     */
    protected void unregisterNetworkReceiver() {
        if (null != networkReceiver) {
            context.unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
        ASlog.debugTagged("BaseOssEngine", "unregisterReceiver");
    }

    protected void onItemStateChanged(CloudTransItem item, boolean continueTrans) {
    }

    /**
     * Maps an outcome to the next state. On success, 3 becomes 5, 10 becomes 12, and any other
     * state becomes 8 with retryCount reset. On failure, 3 becomes 4 and 10 becomes 11; states 1
     * and 4 keep their value after nextFileToTransfer is called; any other state becomes 7.
     */
    protected void updateUploadState(boolean sucess, boolean continute) {
        if (sucess) {
            if (uploadState == STATE_TRANS_INIT) {
                uploadState = STATE_WAITING;
            } else if(uploadState == STATE_TRY_COMPLETE) {
                uploadState = STATE_TRANS_COMPLETED;
            } else {
                uploadState = STATE_WAIT_NEXT_PACKET;
                resetRetryIfSucceeded(true, continute);
            }
        } else {
            if (uploadState == STATE_TRANS_INIT) {
                uploadState = STATE_TRANING;
            } else if(uploadState == STATE_TRY_COMPLETE){
                uploadState = STATE_TRANSF_TRY_COMPLETE_FAILED;
            } else if (uploadState == STATE_INIT_CLIENT || uploadState == STATE_TRANING) {
                nextFileToTransfer();
                resetRetryIfSucceeded(false, continute);
            } else {
                uploadState = STATE_WAIT_NETWORK;
                resetRetryIfSucceeded(false, continute);
            }
        }

        ASlog.debugTagged("BaseOssEngine", "uploadState:" +uploadState);
    }

    /**
     * Marks the top item 2000, stops an unfinished upload task, drops queued handler messages and
     * unregisters the receiver. Unlike destroy, it keeps uploadState and the client. canceled
     * stays true until setSendItems resets it.
     */
    public void cancel() {
        if(null != topItem)
            topItem.setState(2000);

        canceled = true;
        ASlog.debugTagged("BaseOssEngine", "cancel canceled true");
        if (uploadTask != null && !uploadTask.isCompleted()) {
            uploadTask.cancel();
        }
        messageHandler.removeCallbacksAndMessages(null);
        releaseResources();
    }

    /**
     * Cancels the upload only if the network is down at that moment, then reports a network
     * failure so the error code and the wait flag are set.
     */
    protected void cancelForNetworkDisconnect() {
        ASlog.debugTagged("BaseOssEngine", "cancelForNetworkDisconnect");
        if (uploadTask != null && !uploadTask.isCompleted() && !isNetworkOk(context)) {
            uploadTask.cancel();
        }
        onProcessSendFail(null, null, null, true);

    }
    /**
     * Returns to STATE_NO_CLIENT and drops the client, so the next startTrans after setSendItems
     * builds a new one.
     */
    public void destroy() {
        ASlog.debugTagged("BaseOssEngine", "destroy-oss");
        canceled = true;
        if (uploadTask != null && !uploadTask.isCompleted()) {
            uploadTask.cancel();
        }
        uploadState = STATE_NO_CLIENT;
        ossClient = null;
        messageHandler.removeCallbacksAndMessages(null);
        releaseResources();
    }

    /**
     * Returns null when runIndex is -1, when the list is gone or when the index is past its end.
     */
    protected CloudTransItem getCurrentItem() {
        if (runIndex > -1 && sendItems != null && sendItems.size() > runIndex) {
            return sendItems.get(runIndex);
        }
        return null;
    }

    /**
     * Sets STATE_INIT_CLIENT first, so startTrans calls made meanwhile only set the wait flag. The
     * client is built on the thread pool and onPostExecute reports back on the main thread. If no
     * backup config exists, no client is built, but STATE_CLIENT_INITIALIZED is still reported.
     */
    protected synchronized void initClient() {
        setState(STATE_INIT_CLIENT);
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                if (OssConfig.getBackupConfig() == null) {
                    ASlog.errorTagged("BaseOssEngine", "getBackupConfig() == null");
                    return null;
                }
                initOssClient(OssConfig.getBackupConfig().getOssEndpoint());
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                ASlog.debugTagged("BaseOssEngine", "initClient onPostExecute oss:" + ossClient);
                setState(STATE_CLIENT_INITIALIZED);

            }


        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A transfer counts as active when the current item is in state 301 or 200 and the top item is
     * in neither 220 nor 320, or when uploadState is STATE_TRANS_INIT. topItem must be non-null
     * whenever a current item exists.
     */
    protected boolean isFileTransing() {
        CpItem item = getCurrentItem();
        if (item != null) {
            ASlog.debugTagged("BaseOssEngine", "isFileTransing item.getSt:" + item.getState());
            if (item.getState() == 301 || item.getState() == 200) {
                ASlog.debugTagged("BaseOssEngine", "isFileTransing cpTopItem.getCpTopStateType():" + topItem.getState());
                if (topItem.getState() != 220 &&
                        topItem.getState() != 320)
                    return true;
            }
        }
        ASlog.debugTagged("BaseOssEngine", "isFileTransing uploadState:" + uploadState);
        if (uploadState == STATE_TRANS_INIT)
            return true;
        return false;
    }

    /**
     * The default sends nothing and reports completion at once; a subclass overrides this to do
     * the actual transfer.
     */
    protected void transferFile(String path, SubFile sf) {
        onFileTransferDone();
    }

    protected abstract void onFileTransferDone();

    /**
     * True on unmetered wifi, on metered wifi only when the allowed network is not WIFI, and on
     * any connection when DATA is allowed. Example: allowedNetwork WIFI with a metered wifi gives
     * false.
     */
    public boolean isNetworkOk(Context c) {
        boolean isWifi = WifiMangerUtil.isWifiConnected(c);
        boolean isMeteredWifi = WifiMangerUtil.isWifiMetered(c);
        boolean isNetworkConnected = CloudBackupUtils.isNetworkConnected(c);
        ASlog.debugTagged("BaseOssEngine",
                "isNetworkOk --isWifi:" + isWifi + ",isMeteredWifi:" + isMeteredWifi + ",isNetworkConnected:" + isNetworkConnected + ",allowedNetwork:" + allowedNetwork);
        if ((isWifi && !isMeteredWifi) || (isWifi && isMeteredWifi && !CloudBackupConst.NETWORK_TYPE.WIFI.equals(allowedNetwork))
                || (isNetworkConnected && CloudBackupConst.NETWORK_TYPE.DATA.equals(allowedNetwork))) {
            return true;
        }
        return false;
    }

    // returns true if only mobile data is connected while data is not the allowed network,
    // or if a metered wifi is connected while only wifi is allowed.
    protected boolean isWifiToDataNetwork(Context c) {
        boolean isWifi = WifiMangerUtil.isWifiConnected(c);
        boolean isMeteredWifi = WifiMangerUtil.isWifiMetered(c);
        boolean isNetworkConnected = CloudBackupUtils.isNetworkConnected(c);
        ASlog.debugTagged("BaseOssEngine",
                "isNetworkWifiToData --isWifi:" + isWifi + ",isMeteredWifi:" + isMeteredWifi + ",isNetworkConnected:" + isNetworkConnected + ",allowedNetwork:" + allowedNetwork);
        if (CloudBackupConst.NETWORK_TYPE.DATA.equals(allowedNetwork)) {
            return false;
        } else {
            if (!isWifi && isNetworkConnected) { //没有wifi但是移动网络有可用
                return true;
            } else {
                if (CloudBackupConst.NETWORK_TYPE.WIFI.equals(allowedNetwork)) {//只允许wifi上后，网络是否计费
                    if (isWifi && isMeteredWifi) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * A missing client starts a rebuild and returns false; the caller stops, and onClientInit
     * resumes after the build.
     */
    protected boolean ensureOssClient() {
        if (ossClient == null) {
            ASlog.errorTagged("BaseOssEngine", "makeSureOssClientIsOk oss null");
            initClient();
            waitForClientInit = true;
            return false;
        }
        return true;
    }
    /**
     * Appends "cloudbackup" or "restore" to the meta path with no separator, so the result depends
     * on getMetaPath ending with one. The directory is created if it is absent.
     */
    public String getMetaDirPath(boolean backup) {
        String path;
        if(backup)
            path = CloudBackupUtils.getMetaPath(context)+"cloudbackup";
        else
            path = CloudBackupUtils.getMetaPath(context)+"restore";
        File fo = new File(path);
        if (!fo.exists()) {
            fo.mkdirs();
        }
        return path;
    }

    /**
     * Resumes only if a start was already requested and a token exists; a client built with no
     * pending start stays idle.
     */
    protected void onClientInit() {
        ASlog.debugTagged("BaseOssEngine", "onClientInit-hasTransStarted:" + hasTransStarted+"--token:"+(TextUtils.isEmpty(token) ? "empty" : "***"));
        if (hasTransStarted && !TextUtils.isEmpty(token))
            startTrans();
    }

    /**
     * Resumes only a start that the network blocked. The flag is cleared first, so repeated
     * broadcasts restart once.
     */
    protected void onNetworkConnected() {
        ASlog.debugTagged("BaseOssEngine", "onNetworkConnected waitForNetworkConnect:" + waitForNetwork
                + "--canceled:" + canceled + "--uploadState:" + uploadState);
        if (waitForNetwork) {
            waitForNetwork = false;
            if (canceled) {
                return;
            }
            if (TextUtils.isEmpty(token)) {
                return;
            }
            startTrans();
        }
    }

    /**
     * Turns the failure into an error code and decides whether to retry. A network error gives
     * 2001, or 2002 or 2003 by metering when only a disallowed network is up. A resumable client
     * error with an allowed network and retries left gives 0 and a fast retry. With no client
     * exception, the app bucket on a good network gives 2008, otherwise 2000. Other client errors
     * give 2001, 2004, 2002 or 2003.
     */
    protected void onProcessSendFail(String bucketType, ClientException clientException, ServiceException serviceException, boolean networkDisconnected) {
        ASlog.errorTagged("BaseOssEngine", "onProcessSendFail canceled:" + canceled);
        if (canceled) {
            ASlog.errorTagged("BaseOssEngine", "onProcessSendFail canceled network:" + networkDisconnected);
            return;
        }
        registerNetworkReceiver();
        // Set before the error is classified, so a later connectivity broadcast restarts the
        // transfer even when no retry is queued.
        waitForNetwork = true;
        boolean noNet = networkDisconnected || OssClientException.isNetworkError(bucketType);
        boolean canContinue = clientException != null && OssClientException.isResumableException(clientException.getMessage());
        // Network-type bucket errors retry after RETRY_DELAY until retryCount reaches MAX_RETRY.
        boolean sendMsg = OssClientException.isNetworkError(bucketType) && retryCount < MAX_RETRY;
        ASlog.debugTagged("BaseOssEngine", "onProcessSendFail network:" + isNetworkOk(context) +",retryCount:"+retryCount+
                ",networkProblem:"+noNet+",clientCanResume:"+canContinue);
        int errCode = 2000;
        if (noNet) {
            if (!isWifiToDataNetwork(context)) {
                errCode = 2001;
            } else {
                boolean isMeteredWifi = WifiMangerUtil.isWifiMetered(context);
                errCode = isMeteredWifi ? 2003 : 2002;
            }
        } else if (canContinue) {
            if (isNetworkOk(context) && retryCount < MAX_RETRY) {
                sendMsg = true;
                errCode = 0;
            }
        }else if (clientException == null) {
            if(isNetworkOk(context) && "app".equals(bucketType)){
                errCode = 2008;
            }
        } else{
            if (!isWifiToDataNetwork(context)) {
                if(!isNetworkOk(context))
                    errCode = 2001;
                else{
                    errCode = 2004;
                }
            } else {
                boolean isMeteredWifi = WifiMangerUtil.isWifiMetered(context);
                errCode = isMeteredWifi ? 2003 : 2002;
            }
        }

        ASlog.debugTagged("BaseOssEngine", "onProcessSendFail() --shouldRetry:false,canContinute:" + sendMsg + ",errCode:" + errCode);
        // Code 0 leaves the top item's previous error code in place, but EvtError is still posted
        // with 0.
        if (errCode > 0) {
            topItem.setErrorCode(errCode);
        }

        // Runs before the retry is queued, so the handler's later startTrans sees the failure
        // state.
        updateUploadState(false, false);
        if (sendMsg) {
            long delay = canContinue ? FAST_RETRY_DELAY : RETRY_DELAY;
            if(canContinue)
                onItemStateChanged(getCurrentItem(), true);
            ASlog.debugTagged("BaseOssEngine", "onProcessSendFail() send MSG_RETRY_TRANS_FILE");
            messageHandler.sendEmptyMessageDelayed(4, delay);
        }

        ASlog.debugTagged("BaseOssEngine", "onProcessSendFail: isAuto:" + autoMode + ",canContinute:" + sendMsg);
        EventBus.getDefault().post(new EvtError(errCode));
    }

    /**
     * Ignored after cancel; otherwise it advances the state and at once starts the next step.
     */
    protected void onProcessSendSuccess() {
        ASlog.debugTagged("BaseOssEngine", "onProcessSendSucess:" + uploadState + "--runIndexImmediate:" + runIndex
                + "--size:" + (sendItems != null ? sendItems.size() : 0) + "--canceled:" + canceled);
        if (canceled) {
            return;
        }
        updateUploadState(true, false);
        startTrans();
    }

    /**
     * Marks the top item 320 and raises codes below 2000 to 2000 before posting EvtError; for
     * example 5 becomes 2000.
     */
    protected void processInternalError(int errorCode){
        ASlog.debugTagged("BaseOssEngine", "processInternalError");
        topItem.setState(320);
        if (errorCode < 2000) {
            errorCode = 2000;
        }
        topItem.setErrorCode(errorCode);
        //error event
        EventBus.getDefault().post(new EvtError(errorCode));
    }

    /**
     * Subclass entry point for states below STATE_WAITING; startTime is the current wall-clock
     * time in milliseconds.
     */
    protected abstract void startTimedTrans(long startTime);

    public void setLocalTag(String localTag) {
        this.localTag = localTag;
    }

    public void setAllowedNetwork(CloudBackupConst.NETWORK_TYPE allowedNetwork) {
        this.allowedNetwork = allowedNetwork;
    }


    /**
     * 子类实现
     */
    protected void onIdleCheck() {

    }

    /**
     * Inner receiver bound to this engine; on each connectivity broadcast it resumes or fails the
     * transfer using the allowed-network rules of isNetworkOk.
     */
    protected class NetworkRecerver extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, Intent intent) {
            ASlog.debugTagged("BaseOssEngine", "NetworkRecerver:" + intent.getAction());
            if (isNetworkOk(c)) {
                onNetworkConnected();
            } else {
                cancelForNetworkDisconnect();
            }
        }

    }

    /**
     * Only a success resets retryCount; failures keep counting toward MAX_RETRY.
     */
    protected void resetRetryIfSucceeded(boolean succeeded,boolean continute) {
        if (succeeded){
            retryCount = 0;
        }
    }

}
