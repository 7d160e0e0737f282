/*
 * Runs one cloud synchronisation of a module in the background: doSync checks that sync is
 * enabled, holds a performance lock, picks the attachment or the normal flow, then records the
 * sync time and reports the module switch. Both flows load the cloud token, read the last synced
 * version over IPC, pull server changes and apply them, optionally push local dirty rows, and
 * finish with syncComplete over IPC. The fields lastVersion, cloudToken and syncToken carry state
 * between these steps: each server reply advances lastVersion, and the pull's session id is what
 * the pushes send. Attachment files are downloaded and uploaded around these steps, and cache
 * directories are deleted at the end.
 */
package cn.dradaria.cloud.sync.framework;

import android.content.Context;
import android.os.Build;
import android.os.RemoteException;

import cn.dradaria.cloud.accounts.DeviceInfo;
import cn.dradaria.cloud.accounts.NBAccountInfo;
import cn.dradaria.cloud.accounts.NubiaAccountManager;
import cn.dradaria.cloud.accounts.SwitchReportRequest;
import cn.dradaria.cloud.accounts.SwitchReportResponse;
import cn.dradaria.cloud.common.ErrorCode;
import cn.dradaria.cloud.common.NBHttpClient;
import cn.dradaria.cloud.common.RequestException;
import cn.dradaria.cloud.net.NetCtrl;
import cn.dradaria.cloud.remote.finder.FinderDeviceStatusRequest;
import cn.dradaria.cloud.service.common.SyncModule;
import cn.dradaria.cloud.settings.common.CloudSettings;
import cn.dradaria.cloud.sync.attachment.AttachServerOper;
import cn.dradaria.cloud.sync.attachment.AttachmentCtrl;
import cn.dradaria.cloud.sync.attachment.AttachmentDataUtil;
import cn.dradaria.cloud.sync.attachment.AttachmentItem;
import cn.dradaria.cloud.sync.attachment.FileUtils;
import cn.dradaria.cloud.sync.attachment.PushAttachRequest;
import cn.dradaria.cloud.sync.attachment.PushAttachResponse;
import cn.dradaria.cloud.sync.common.ClosableEnumeration;
import cn.dradaria.cloud.sync.common.SyncModuleIPCClient;
import cn.dradaria.cloud.sync.common.SyncStatus;
import cn.dradaria.cloud.sync.common.SyncUtils;
import cn.dradaria.cloud.sync.service.SyncBatteryManager;
import cn.dradaria.cloud.sync.task.SyncAsyncTask;
import cn.dradaria.cloud.utils.Helper;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.NBResponse;
import cn.dradaria.cloud.utils.ParcelableJson;
import cn.dradaria.cloud.utils.SharedPreferencesCtrl;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncTaskEngine extends SyncAsyncTask {
    /**
     * Passed unchanged into the pull request; distinct from module.getSyncType().
     */
    private int syncType;
    /**
     * PUSH needs changed data before any work; SYNC and PUSH both push dirty rows, and any other
     * option skips that push.
     */
    private SyncOption syncOption;
    /**
     * Version cursor: set from IPC, then replaced by the pull reply, each push reply and the
     * attachment-info reply; its final value goes to syncComplete.
     */
    private long lastVersion;
    /**
     * Loaded at the start of each flow; the pull and the attachment-info push send it.
     */
    private String cloudToken;
    /**
     * Session id from the pull reply; the dirty-row pushes send it, so the pull must run first.
     */
    private String syncToken;
    private final SyncModuleIPCClient ipcClient;
    private final NubiaAccountManager accountManager;
    private final NBHttpClient httpClient;

    public SyncTaskEngine(Context context, SyncModule module, int syncType, SyncOption syncOption) {
        super(context, module);
        this.syncType = syncType;
        this.syncOption = syncOption;
        // moduleCtrl comes from the superclass; this client is closed at the end of doSync.
        ipcClient = moduleCtrl.getIPCClient();
        httpClient = NBHttpClient.getInstance(this.context);
        accountManager = NubiaAccountManager.getInstance(this.context);
    }

    @Override
    protected SyncStatus doSync() throws SyncException {
        // Lets finally release only a lock actually taken; the disabled-sync exception is thrown
        // before locking.
        boolean locked = false;
        try {
            LogUtil.i("SyncTaskEngine", "lixin:onBackgroundJob=" + module.getToken());
            if ( !moduleCtrl.isSyncEnable()) {
                throw new SyncException(ErrorCode.SYNC_DISABLE.getMessage(null));
            }
            Helper.acquirePerformanceLock(); // 增加同步时的锁设置
            locked = true;
            // In PUSH mode nothing runs unless the module reports changed data; otherwise the wait
            // flag is cleared and the run ends with SYNC_DATA_NOT_CHANGED.
            if (syncOption == SyncOption.PUSH) {
                if (moduleCtrl.hasDataChanged()) {
                    // A module whose getTrentType() equals "attachment" takes the attachment flow;
                    // all others take the normal flow.
                    if(module.getTrentType().equals("attachment")) {
                        syncAttachment();
                    }else {
                        syncNormal();
                    }
                } else {
                    moduleCtrl.setIsWaitSync(false);
                    throw new SyncException(ErrorCode.SYNC_DATA_NOT_CHANGED.getMessage(null));
                }
            } else {
                if(module.getTrentType().equals("attachment")) {
                    syncAttachment();
                }else {
                    syncNormal();
                }
            }
            // Stored in seconds: a clock of 12345678 ms is saved as 12345.
            long syncTime = System.currentTimeMillis() / 1000;
            moduleCtrl.saveLastSyncTime(syncTime);
            moduleCtrl.setIsWaitSync(false);
            // Runs only after a successful sync; it returns quietly on its own failures, so it
            // cannot fail the run.
            reportSwitch(); // 上报模块同步开启
            return new SyncStatus().putLong(SyncStatus.KEY_LAST_SYNC_TIME, syncTime);
        }finally {
            if (locked) {
                Helper.releasePerformanceLock();
            }
            // Closed on every exit, success or failure, so every IPC call of a run must happen
            // before this point.
            ipcClient.close();
        }
    }

    /**
     * Reads the locally stored attachment download records for this sync type and, if any exist,
     * hands them over IPC and returns the enumeration that comes back; with no records it returns
     * null without an IPC call.
     */
    private ClosableEnumeration fetchAttachData() throws SyncException {
        ServerData serverData = new ServerData(AttachmentDataUtil.queryDownloadInfoJson(this.context, module.getIntSyncType()));
        LogUtil.d("下载完成，开始附件信息下发--"+serverData.getCount());
        if (serverData.hasNext()) {
            return openUpdatedAttachData(serverData);
        } else {
            return null;
        }
    }

    /**
     * 查询用户是否是兼容模式
     */
    private void checkCompatibleApi(){
        SharedPreferencesCtrl ctrl = new SharedPreferencesCtrl(context, "cloud_account");
        int compatible_api = ctrl.getInt("compatible_api", -1);
        boolean checked = ctrl.getBoolean("checked", false);
        // -1 means never recorded; a successful query stores 0 so later syncs skip this, while a
        // failed query leaves -1 and it is queried again next time.
        if (compatible_api == -1) {//只需要查询一次
            // Only queried when the stored checked flag is true and a cloud token has been loaded;
            // otherwise nothing happens.
            if (checked) {
                NBResponse response = null;
                String token = cloudToken;
                if (token != null) {
                    FinderDeviceStatusRequest request = FinderDeviceStatusRequest.create(context, token,
                            "1", DeviceInfo.Builder.createPartial(context, false, true, true).toString());
                    try {
                        response = NBHttpClient.getInstance(context).execute(request);
                    } catch (RequestException e) {
                        // 查询失败时 response 为空
                    }
                    LogUtil.d_tag("SyncTaskEngine", "finder " + " response is " + response);
                    LogUtil.d("SyncTaskEngine", "finder compatible " + " response is " + response);
                    if (response != null && response.isOK()) {
                        ctrl.put("compatible_api",0);
                    }
                }
            }
        }
    }

    /**
     * A missing account, a failure in the attachment-owner check, or a failed IPC lookup aborts
     * with SyncException.
     */
    private long fetchLastSyncVersion() throws SyncException {
        long lastVersion = -1;
        try {
            final NBAccountInfo info = accountManager.getCurrentAccountInfo();
            LogUtil.d_tag("getLastSyncVersion()", " info:" + (info != null ? info.toJSON() : null));
            if (info == null)
                throw new SyncException("get accountName error");
            String attachName = CloudSettings.App.getString(context.getContentResolver(), "UserName_Attach");
            // Attachment rows belong to one user: when the stored owner is absent or differs from
            // the current user id, all rows are deleted and the new id stored, so another
            // account's attachments are never reused.
            if (attachName == null|| !attachName.equals(String.valueOf(info.userId))) {//清空附件信息
                LogUtil.d("清空附件信息");
                AttachmentDataUtil.deleteAll(context);
                CloudSettings.App.putString(context.getContentResolver(), "UserName_Attach", String.valueOf(info.userId));
            }
            String username = info.toJSON();
            // From Android 13 (API 33) the IPC lookup receives the account JSON; below it, only
            // the user id.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU){
                username = String.valueOf(info.userId);
            }
            lastVersion = ipcClient.getLastSyncVersion(username);
            LogUtil.d_tag("getLastSyncVersion()", "lastVersion:"+lastVersion);
            // Inside the try, so any exception it raises also becomes the get last sync version
            // error.
            checkCompatibleApi();
        } catch (Exception e) {
            throw new SyncException("get last sync version error", e);
        }
        return lastVersion;
    }

    /**
     * Passes the final version and the data to apply over IPC; both flows always pass a non-null
     * enumeration, using an empty ServerData when nothing was pushed.
     */
    private void completeSync(long syncVersion, ClosableEnumeration enumeration) throws SyncException {
        try {
            ipcClient.syncComplete(syncVersion, enumeration);
        } catch (Exception e) {
            throw new SyncException("syncComplete execute error", e);
        }
    }

    /**
     * Asks for changes since lastSyncVersion; a thrown error, a null reply or a non-OK reply all
     * become SyncException carrying the reply's message when there is one. initServerData then
     * unpacks the reply under the module cache path, which the flows delete at the end.
     */
    private PullResponse pullData(long lastSyncVersion) throws SyncException {
        PullRequest request = PullRequest.create(context, cloudToken, module.getSyncType(),
                lastSyncVersion, syncType);
        PullResponse response = null;
        try {
            response = httpClient.execute(request);
        } catch (Exception e) {
            throw new SyncException("pull request error", e);
        }
        if (response == null || !response.isOK()) {
            throw new SyncException(errorMessageOf(response));
        }
        response.initServerData(context, module.getModuleCachePath(context), module.getSyncType());
        return response;
    }

    private void pullAndApply() throws SyncException {
        PullResponse pullResponse = pullData(lastVersion);
        ServerData serverData = pullResponse.serverData;
        // Version and session id are taken even when the reply has no rows, so the push and
        // syncComplete use the server's latest version.
        lastVersion = pullResponse.syncVersion;
        syncToken = pullResponse.sessionId;

        // The IPC update only runs when there is something to apply.
        if (serverData.hasNext()) {
            updateData(lastVersion, serverData);
        }
    }

    private ClosableEnumeration queryDirtyEnumeration() throws SyncException {
        try {
            return ipcClient.queryDirtyData();
        } catch (Exception e) {
            throw new SyncException("query dirty data error", e);
        }
    }

    /**
     * Streams the dirty rows into one push request; on success lastVersion moves to the reply's
     * version, the returned ids go to AttachmentCtrl.updateServerIds, and the reply's server data
     * is returned for syncComplete.
     */
    private ServerData pushData(ClosableEnumeration enumeration) throws SyncException {
        PushRequest request = PushRequest.newFromEnumeration(context, syncToken, lastVersion, enumeration,
                module.getModuleCachePath(context), module.getSyncType());
        PushResponse response = null;
        try {
            response = httpClient.execute(request);
        } catch (Exception e) {
            // Only the message is kept here; the cause is not attached.
            throw new SyncException("push1 request error, " + e.getMessage());
        }
        if (response == null || !response.isOK()) {
            throw new SyncException(errorMessageOf(response));
        }

        lastVersion = response.syncVersion;
        AttachmentCtrl.updateServerIds(context, response.dataArray, module.getSyncType());
        return response.serverData;
    }

    /**
     * Pushes an attachment module's dirty rows in two phases: reads every row and uploads pending
     * attachment files, then sends one push holding only rows whose attachments are ready,
     * returning the server ids plus failed rows marked with server_id -1.
     */
    private ServerData pushAttachments(ClosableEnumeration enumeration) throws SyncException {
        final int ATTACHMENT_CHUNK = 10;
        Map<Long, ParcelableJson> attachmentMap = new HashMap<>();
        JSONArray jsonArray = new JSONArray();
        try {
            while (enumeration.hasNext()) {
                // Rows are read ten at a time until the enumeration is exhausted.
                for (ParcelableJson attachJson : enumeration.getNext(ATTACHMENT_CHUNK)) {
                    JSONArray attachmentList = attachJson.getJSONArray("attachments");
                    long local_id = 0;
                    long server_id = 0;
                    int deleted = 0;
                    // A missing key leaves its value at 0; a missing local_id then fails the check
                    // below.
                    try {
                        local_id = attachJson.getLong("local_id");
                        server_id = attachJson.getLong("server_id");
                        deleted = attachJson.getInt("deleted");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // This exception is caught by the outer catch and becomes a read dirty data
                    // error.
                    if (local_id == 0) {
                        throw new IllegalArgumentException("localId can not be 0");
                    }

                    if (deleted == 0) {//本次操作并非删除操作
                        // Rows with attachments wait in attachmentMap until their files are
                        // uploaded; rows without attachments go straight into the push.
                        if (attachmentList != null) {
                            attachmentMap.put(local_id, attachJson);
                            AttachmentCtrl.recordPushedAttachments(context, local_id, server_id,attachmentList, module.getIntSyncType());
                        } else {
                            //不存在附件的直接放到JSONArray中
                            jsonArray.put(attachJson);
                        }
                    } else {//此记录被删除，则本地本表，节省RPC的传递消耗
                        // Deleted rows are pushed as they are, and their local attachment rows are
                        // removed by server id.
                        jsonArray.put(attachJson);
                        AttachmentDataUtil.deleteByServerId(context.getContentResolver(), server_id, module.getIntSyncType());
                    }
                }
            }
            enumeration.close();
        } catch (Exception e) {
            throw new SyncException("read dirty data error", e);
        }

        //获取并上传需要上传的附件
        final List<AttachmentItem> itemList = AttachmentCtrl.getAttachmentsToUpload(context, module.getSyncType());
        // All pending files are uploaded before the rows are assembled, so the lookups below
        // reflect the upload outcome.
        AttachServerOper.uploadLocalAttachments(itemList, context, 2);

        //附件信息同步到服务器
        final ArrayList<Long> idList = new ArrayList<Long>();
        for (Map.Entry<Long, ParcelableJson> entry : attachmentMap.entrySet()) {
            // A null result marks a row whose upload failed: its local id is kept for the result
            // and the row is left out of this push; otherwise its attachments field is replaced by
            // the fresh records.
            JSONArray array = AttachmentDataUtil.queryJsonByLocalId(context, entry.getKey(), module.getIntSyncType());
            if (array == null) {//附件上传失败的项
                idList.add(entry.getKey());
                LogUtil.d("上传失败项--LogcalId->" + entry.getKey() + ",json->" + entry.getValue().toString());
            } else {
                ParcelableJson json = entry.getValue();
                try {
                    LogUtil.d("上传成功项--array->" + array.toString());
                    json.put("attachments", array);
                    jsonArray.put(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Sends the pull's syncToken and the current lastVersion; lastVersion is replaced by the
        // reply below.
        final PushRequest request2 = PushRequest.newFromJsonArray(context, syncToken, lastVersion, jsonArray,
                module.getModuleCachePath(context), module.getSyncType());
        PushResponse pushResponse2;
        try {
            pushResponse2 = httpClient.execute(request2);
        } catch (RequestException e) {
            throw new SyncException("push2 request error, " + e.getMessage());
        }
        LogUtil.i("SyncTaskEngine", "push2() response is OK? " + (pushResponse2 != null && pushResponse2.isOK()));
        if (pushResponse2 == null || !pushResponse2.isOK()) {
            throw new SyncException(errorMessageOf(pushResponse2));
        }
        lastVersion = pushResponse2.syncVersion;
        AttachmentCtrl.updateServerIds(context, pushResponse2.dataArray, module.getSyncType());

        //把附件上传失败的项加入到返回的serverdata中带回去
        JSONArray idArray = pushResponse2.dataArray;
        // The reply's id list may be absent; a fresh array still lets failed rows be reported.
        if (idArray == null) {
            idArray = new JSONArray();
        }
        JSONObject json = null;
        // Example: row 5 has attachments whose upload failed and row 7 has none; the push carried
        // only row 7, so the result holds the server's entry for 7 plus {local_id: 5, server_id:
        // -1}.
        for (long localId : idList) {
            try {
                json = new JSONObject();
                json.put("local_id", localId);
                json.put("server_id", -1);
                idArray.put(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Wrapped as ServerData so completeSync can deliver it over IPC.
        return new ServerData(idArray);
    }

    /**
     * Returns null when IPC gives no enumeration or it has no rows; callers replace null with an
     * empty ServerData. The enumeration is closed on every path, and a close failure is only
     * logged.
     */
    private ServerData pushDirtyData() throws SyncException {
        ClosableEnumeration enumeration = queryDirtyEnumeration();
        if (enumeration == null) {
            return null;
        }

        try {
            if (enumeration.hasNext()) {
                return module.getTrentType().equals("attachment") ? pushAttachments(enumeration) : pushData(enumeration);
            }
        } catch (Exception e) {
            throw new SyncException("query dirty data error", e);
        } finally {
            try {
                enumeration.close();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * A RequestException from loadCloudToken aborts this method with SyncException.
     */
    private void syncNormal() throws SyncException {
        /**
         *
         * 1. 从服务器下拉数据并应用到本地
         * 2. 将本地变化的数据上传到服务器再次应用到本地.
         */
        LogUtil.i("SyncTaskEngine", "sync1 begin!");

        try {
            loadCloudToken();
        } catch (RequestException e) {
            // Any token failure is reported as ACCOUNT_TOKEN_INVALID, whatever the request's own
            // error code.
            ErrorCode errorCode = ErrorCode.ACCOUNT_TOKEN_INVALID;
            e.getErrorCode();
            throw new SyncException(errorCode.getMessage(null), e);
        }
        // Order matters: the version must be known before the pull, and the pull sets the
        // syncToken the push sends.
        lastVersion = fetchLastSyncVersion();

        /*************下载服务器所有数据到本地**************/
        pullAndApply();
        /*****************上传本地变化数据到服务器.*************************/
        ServerData serverData = null;
        // Other options skip the push; syncComplete still runs below with an empty ServerData.
        if (syncOption == SyncOption.SYNC || syncOption == SyncOption.PUSH) {
            serverData = pushDirtyData();
        }

        if (serverData == null) {
            serverData = new ServerData();
        }
        completeSync(lastVersion, serverData);

        //获取需要额外下载的附件
        if (module.isAttachNoCondition() || (NetCtrl.isWifiConnected(context) && SyncBatteryManager.isCharging(context))) {
            // Reached only when the module allows attachment transfer unconditionally or the
            // device is on Wi-Fi and charging.
            LogUtil.i("SyncTaskEngine", "开始文件下载......................");
            final List<AttachmentItem> itemList = AttachmentCtrl.getAttachmentsToDownload(context, module.getSyncType());
            String path = SyncUtils.getAttachmentCachePath(module.getToken(), SyncUtils.DOWNLOAD);
            final boolean downloaded = AttachServerOper.downloadServerAttachments(context, path, itemList,
                    1);

            // The download outcome is published as progress and does not fail the sync.
            publishProgress(new SyncStatus().putInt(SyncStatus.KEY_SYNC_PROGRESS_INFO, downloaded ? SyncStatus.ATTACH_DOWNLOAD_SUCCESS : SyncStatus.ATTACH_DOWNLOAD_FAIL));
            //下载完成后通过数据下发给Provider更新
            ClosableEnumeration closableEnumeration = fetchAttachData();
            // null means there were no download records, so nothing is written back.
            if (closableEnumeration != null) {
                AttachmentCtrl.updateDatabaseFromEnumeration(context, module.getSyncType(), closableEnumeration);
            }
            //上传必须在下载完成之后进行
            FileUtils.deleteRecursively(new File(SyncUtils.getAttachmentCachePath(module.getToken(), SyncUtils.DOWNLOAD)));

            /*****************获取需要上传的附件**************************/
            LogUtil.i("SyncTaskEngine", "开始文件上传.......................");
            final boolean uploaded = AttachServerOper.uploadLocalAttachments(AttachmentCtrl.getAttachmentsToUpload(context, module.getSyncType()),
                    context, 1);
            // The upload cache is cleared only after a successful upload, leaving files in place
            // when it fails.
            if(uploaded) {
                FileUtils.deleteRecursively(new File(SyncUtils.getAttachmentCachePath(module.getToken(), SyncUtils.UPLOAD)));
            }
            // After publishing, pushAttachmentFiles sends the attachment records to the server and
            // can fail the sync.
            publishProgress(new SyncStatus().putInt(SyncStatus.KEY_SYNC_PROGRESS_INFO, uploaded ? SyncStatus.ATTACH_UPLAOD_SUCCESS : SyncStatus.ATTACH_UPLAOD_FAIL));
            /*****************上传附件**************************/
            pushAttachmentFiles();
        }
        // The module cache used by the pull and push requests is deleted whether or not
        // attachments were handled.
        FileUtils.deleteRecursively(new File(module.getModuleCachePath(context)));

        LogUtil.i("SyncTaskEngine", "sync1 finish!");
    }

    /**
     * Same token, version and pull steps as syncNormal, but files are always downloaded, with no
     * Wi-Fi or charging condition, and written back before dirty rows are pushed; the download
     * result is not published.
     */
    private void syncAttachment() throws SyncException {
        /**
         *
         * 1. 从服务器下拉数据并应用到本地
         * 2. 将本地变化的数据上传到服务器再次应用到本地.
         */
        LogUtil.i("SyncTaskEngine", "sync2 begin!");
        try {
            loadCloudToken();
        } catch (RequestException e) {
            e.printStackTrace();
            ErrorCode errorCode = ErrorCode.ACCOUNT_TOKEN_INVALID;
            e.getErrorCode();
            throw new SyncException(errorCode.getMessage(null), e);
        }
        lastVersion = fetchLastSyncVersion();
        // Both 0 and -1 count here, so all attachment rows of this
        // sync type are dropped before the pull.
        if (lastVersion <= 0) {//本地删除掉记录的状态
            AttachmentDataUtil.deleteBySyncType(context.getContentResolver(), module.getIntSyncType());
        }

        //下载服务器所有数据到本地
        pullAndApply();

        //获取需要额外下载的附件
        final List<AttachmentItem> itemList = AttachmentCtrl.getAttachmentsToDownload(context, module.getSyncType());
        String path = SyncUtils.getAttachmentCachePath(module.getToken(), SyncUtils.DOWNLOAD);
        AttachServerOper.downloadServerAttachments(context, path,itemList, 2);
        //下载完成后通过数据下发给Provider更新
        ClosableEnumeration closableEnumeration = fetchAttachData();
        if(closableEnumeration != null){
            AttachmentCtrl.updateDatabaseFromEnumeration(context, module.getSyncType(), closableEnumeration);
        }
        //上传必须在下载完成之后进行
        FileUtils.deleteRecursively(new File(SyncUtils.getAttachmentCachePath(module.getToken(), SyncUtils.DOWNLOAD)));

        //上传本地变化数据到服务器
        ServerData serverData = null;
        // As in syncNormal, only SYNC and PUSH push dirty rows.
        if (syncOption == SyncOption.SYNC || syncOption == SyncOption.PUSH) {
            serverData = pushDirtyData();
        }

        if (serverData == null) {
            serverData = new ServerData();
        }
        completeSync(lastVersion, serverData);
        // Both caches are removed after syncComplete whatever the upload outcome, unlike
        // syncNormal, which keeps the upload cache after a failed upload.
        FileUtils.deleteRecursively(new File(SyncUtils.getAttachmentCachePath(module.getToken(), SyncUtils.UPLOAD)));
        FileUtils.deleteRecursively(new File(module.getModuleCachePath(context)));

        LogUtil.i("SyncTaskEngine", "sync2 finish!");
    }

    /**
     * Applies server rows over IPC up to toVersion, wrapping any failure in SyncException.
     */
    public void updateData(long toVersion, ClosableEnumeration serverData)
            throws SyncException {
        try {
            ipcClient.updateData(toVersion, serverData);
        } catch (Exception e) {
            throw new SyncException("update data error", e);
        }
    }

    /**
     * Shares the update data error message with updateData, so the two failures read the same.
     */
    private ClosableEnumeration openUpdatedAttachData(ClosableEnumeration serverData)
            throws SyncException {
        try {
            return ipcClient.updateAttachData(serverData);
        } catch (Exception e) {
            throw new SyncException("update data error", e);
        }
    }

    /**
     * A null reply yields the fixed text null pointer exception instead of a server message.
     */
    private String errorMessageOf(NBResponse response) {
        return response != null ? response.getMessage() : "null pointer exception";
    }

    private void loadCloudToken() throws RequestException {
        cloudToken = accountManager.getCloudToken();
    }

    //上传附件信息到服务器
    private void pushAttachmentFiles() throws SyncException {
        // Shadows the syncType field with the module's int type. With no records marked for upload
        // nothing happens; otherwise the records are sent, lastVersion advanced, syncComplete run
        // with empty data, and only then are the upload flags cleared, so a failure at any step
        // leaves them set.
        int syncType = module.getIntSyncType();
        // 获取本地需要上传的附件信息
        JSONArray array = AttachmentDataUtil.queryUploadInfoJson(context, syncType);
        LogUtil.d("SyncTaskEngine","需要上传的附件信息--" + array.toString());
        if (array.length() > 0) {
            final PushAttachRequest request = PushAttachRequest.create(context, cloudToken, lastVersion, array,
                    module.getModuleCachePath(context), syncType);
            // A null request aborts the sync before any network call.
            if (request == null)
                throw new SyncException("push request error, zip failed");
            PushAttachResponse response = null;
            try {
                response = NBHttpClient.getInstance(context).execute(request);
            } catch (Exception e) {
                throw new SyncException("push request error, " + e.getMessage());
            }
            if (response == null || !response.isOK()) {
                throw new SyncException(errorMessageOf(response));
            }
            lastVersion = response.syncVersion;
            LogUtil.d("成功上传，再清除数据库上传标志位--version="+lastVersion);
            completeSync(lastVersion, new ServerData());
            //清空上传标志位
            AttachmentDataUtil.resetUploadInfo(context, syncType);
        }
    }

    /**
     * Tells the server this module's sync is on; it fetches its own token and returns quietly on
     * any failure. After an OK reply a preference keyed by the module token is set to 0 if still
     * unset (-1), and later reports leave it unchanged.
     */
    private void reportSwitch() {
        String cloudToken = null;
        try {
            cloudToken = NubiaAccountManager.getInstance(context).getCloudToken();
        } catch (RequestException e) {
            e.printStackTrace();
            e.getErrorCode();
            return;
        }
        int type = module.getIntSyncType();
        LogUtil.d_tag("SyncTaskEngine", "switchReport type is " + type);
        SwitchReportRequest request = SwitchReportRequest.create(context, cloudToken, String.valueOf(type), 1);
        SwitchReportResponse response = null;
        try {
            response = NBHttpClient.getInstance(context).execute(request);
        } catch (RequestException e) {
            // 上报失败时 response 为空
        }
        LogUtil.d_tag("SyncTaskEngine", "switchReport response is " + response);
        if (response == null || !response.isOK()) {
            return;
        } else {
            SharedPreferencesCtrl ctrl = new SharedPreferencesCtrl(context, "cloud_account");
            int init = ctrl.getInt(module.getToken(), -1);
            if (init == -1) {
                ctrl.put(module.getToken(), 0);
            }
        }
    }
}
