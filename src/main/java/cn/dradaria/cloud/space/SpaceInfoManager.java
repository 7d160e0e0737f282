/*
 * Gathers an account's total cloud capacity, the space used by backups and the PDS space info from
 * three asynchronous sources, merges them into one shared TotalSpaceInfo on a main-thread handler,
 * and pushes the result to listeners, a broadcast and a per-account cache. getAllSpaceInfo starts
 * a round: AccountInfoTask first replays the cached value (message 0), then loads the account,
 * whose token drives the capacity request (message 1). Alongside it, the backup service task
 * (message 2) and the PDS task (message 3) report back. runningTaskCount, guarded by lock, counts
 * the backup and PDS queries still in flight. The full update (PDS resize, broadcast, cache save,
 * listener call) runs only when that count is zero, a positive total is known and at least a
 * second has passed since the last update.
 */
package cn.dradaria.cloud.space;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.dradaria.cloud.PreferenceUtils;
import cn.dradaria.cloud.accounts.AccountNotFountException;
import cn.dradaria.cloud.accounts.NBAccountInfo;
import cn.dradaria.cloud.accounts.NubiaAccountManager;
import cn.dradaria.cloud.common.ErrorCode;
import cn.dradaria.cloud.net.NetCtrl;
import cn.dradaria.cloud.storage.space.SpaceCtrl;
import cn.dradaria.cloud.usercenter.R;
import cn.dradaria.cloud.usercenter.Utils;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.SharedPreferencesCtrl;
import cn.dradaria.cloud.utils.task.NBExecutor;

import com.google.gson.Gson;
import com.talletia.cloud.backup.IGetCloudBackupService;
import com.talletia.zcloud.sdk.IGeneralListener;
import com.talletia.zcloud.sdk.ZCloudSpaceAPI;
import com.talletia.zcloud.sdk.space.entity.Capacity;

import java.util.ArrayList;
import java.util.List;

public class SpaceInfoManager {

    private static final String TAG = "SpaceInfoManager";

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static SpaceInfoManager instance;

    private Context context;

    /**
     * Each task reference is kept so that starting a new task of the same kind can cancel the
     * previous one first.
     */
    private AccountInfoTask accountTask;
    private CloudBackupSpaceTask cloudBackupTask;
    private GetPdsSpaceTask pdsTask;
    private UpdatePdsSpaceTask pdsUpdateTask;
    /**
     * Bound to the main looper in initHandler; every result is merged into totalSpaceInfo inside
     * its handleMessage.
     */
    private Handler handler;

    /**
     * Replaced as a whole by the cached copy on message 0, otherwise changed field by field; the
     * same object is handed to listeners and written to preferences.
     */
    private TotalSpaceInfo totalSpaceInfo = new TotalSpaceInfo();

    /**
     * Set in AccountInfoTask.onPostExecute; null means no account was found, so requestCapacity
     * sends a total message with no value.
     */
    private NBAccountInfo accountInfo;
    /**
     * Set once the service binds; while it is non-null, later rounds start the backup task
     * directly instead of binding again.
     */
    private IGetCloudBackupService backupService;

    // 锁对象,同步处理taskcount，设置总空间
    private Object lock = new Object();
    // 耗时任务数量，0代表任务均已完成
    private int runningTaskCount = 0;
    // 多处监听使用空间界面的变化
    private List<OnGetSpaceInfoLisenter> listeners = new ArrayList<OnGetSpaceInfoLisenter>();

    /**
     * When false, cached values arriving as message 0 are ignored.
     */
    private boolean notifyEnabled = true;
    /**
     * Start time of the last round, used for the 10 second throttle in getAllSpaceInfo.
     */
    private long lastQueryTime = 0;
    /**
     * Time of the last full update, used for the 1 second throttle in the handler.
     */
    private long lastUpdateTime = 0;

    private SpaceInfoManager(Context context) {
        this.context = context;
        initHandler();
    }

    /**
     * 获取空间管理对象
     *
     * @param context context
     * @return SpaceInfoManager
     */
    public static SpaceInfoManager getInstance(Context context) {
        // Locking on the class makes concurrent first calls create a single instance; only the
        // application context is kept, so no Activity is held by the singleton.
        synchronized (SpaceInfoManager.class) {
            if (instance == null) {
                instance = new SpaceInfoManager(context.getApplicationContext());
            }
        }
        return instance;
    }

    /**
     * 获取 PDS 已使用空间
     *
     * @return 返回 PDS 已使用空间
     */
    public long getPdsUsedSize() {
        // Blocks the calling thread until the PDS query calls back. The caller holds waitLock
        // while it starts the query, so a callback on another thread can only notify after wait()
        // has released the lock; the notification therefore can't be lost.
        Object waitLock = new Object();
        // A one-element array lets the anonymous callback set the flag, because a captured local
        // must be effectively final.
        final boolean[] done = new boolean[1];
        long size = 0;
        synchronized (waitLock) {
            GetPdsSpaceInfo.getSpace(context, new GetPdsSpaceInfo.SpaceInfoListener() {

                @Override
                public void onSpaceInfo(SpaceCtrl.SpaceInfo spaceInfo) {
                    if (spaceInfo != null) {
                        // A null result leaves the PDS info stored earlier in the shared
                        // totalSpaceInfo unchanged.
                        totalSpaceInfo.setPdsSpaceInfo(spaceInfo);
                    }
                    done[0] = true;
                    notifyThread(waitLock);
                }

                @Override
                public void onException(int errorCode, String errorMsg) {
                    LogUtil.d(TAG, "getPdsUsedSize failed onException errorCode=" + errorCode
                            + ",errorMsg=" + errorMsg);
                    done[0] = true;
                    notifyThread(waitLock);
                }
            });
            // The loop re-checks done, so a spurious wakeup doesn't end the wait early.
            while (!done[0]) {
                try {
                    waitLock.wait();
                } catch (InterruptedException e) {
                    // The interrupt flag is restored for the caller, and the method returns
                    // whatever PDS info is stored at that moment.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        // Reads the shared object, so after a failed query this returns the used size from an
        // earlier query, or 0 if there was none.
        if (totalSpaceInfo.getPdsSpaceInfo() != null) {
            size = totalSpaceInfo.getPdsSpaceInfo().spaceUsed;
        }
        LogUtil.d(TAG, "getPdsUsedSize " + size);
        return size;
    }

    /**
     * 打开扩容界面
     *
     * @param activity activity
     */
    public void openExtendSpace(Activity activity) {
        // The intent is limited to this app's package. It carries the used bytes (backup plus PDS)
        // and the account token, or 0 and "" if these are not loaded yet.
        Intent intent = new Intent("com.talletia.cloud.action_extend_space");
        intent.setPackage(context.getPackageName());
        intent.putExtra("key_used_space",
                totalSpaceInfo != null ? totalSpaceInfo.getUsed() : 0L);
        intent.putExtra("key_zte_auth_token",
                accountInfo != null ? accountInfo.tokenId : "");
        activity.startActivity(intent);
    }

    /**
     * 广播通知网盘空间信息变化
     */
    public void notifyZteAccount() {
        // Sends raw byte counts to one named package; the formatted strings are only written to
        // the log.
        Intent intent = new Intent();
        intent.setAction("com.talletia.cloud.USER_SPACE");
        intent.setPackage("org.zx.AuthComp");
        String usedStr = Utils.formatSize(context, totalSpaceInfo.getUsed(), false);
        String totalStr = Utils.formatSize(context, totalSpaceInfo.getTotal(), true);
        intent.putExtra("used", totalSpaceInfo.getUsed());
        intent.putExtra("total", totalSpaceInfo.getTotal());
        // Lets a receiver in a package that is in the stopped state still get the broadcast.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        LogUtil.d(TAG, "notifyZteAccount total:" + totalStr + ",used:" + usedStr);
        context.sendBroadcast(intent);
    }

    /**
     * 取消所有任务
     */
    public void cancelAllTasks() {
        // Cancels the account, backup and PDS query tasks, then unbinds; if the service isn't
        // bound, unbindBackupService catches and logs the failure.
        if (accountTask != null) {
            accountTask.cancel(true);
        }
        if (cloudBackupTask != null) {
            cloudBackupTask.cancel(true);
        }
        if (pdsTask != null) {
            pdsTask.cancel(true);
        }
        unbindBackupService();
    }

    // 以下为使用空间信息使用方法
    public void getAllSpaceInfo() {

        // No query runs while the "show_policy" preference is true, and that is also its default.
        if(PreferenceUtils.getEncryptedBoolean(context, "show_policy", true)){
            LogUtil.d(TAG, "getAllSpaceInfo failed need agree policy ");
            return;
        }
        // The account task restarts on every call, before the throttle, so the cached replay and
        // the capacity request still happen when the rest of the round is skipped.
        if (accountTask != null) {
            accountTask.cancel(true);
        }
        accountTask = new AccountInfoTask();
        synchronized (this) {
            accountTask.executeOnExecutor(NBExecutor.getLongPool());
        }
        synchronized (lock) {
            // 如果当前有任务在执行且距上次查询不到10s，不再执行
            if (runningTaskCount > 0 && System.currentTimeMillis() - lastQueryTime < 10000L) {
                return;
            }
            // 重新开始一轮新的查询 所以设置正在执行任务为零个
            runningTaskCount = 0;
            // 设置最近一次查询时间
            lastQueryTime = System.currentTimeMillis();
            // When the service is bound, the backup task starts and is counted now; otherwise it
            // starts and is counted in onServiceConnected, after the bind completes.
            if (backupService != null) {
                startCloudBackupTask();
            } else {
                bindBackupService();
            }
            if (pdsTask != null) {
                pdsTask.cancel(true);
            }
            // 启动查询PDS 空间任务
            pdsTask = new GetPdsSpaceTask();
            pdsTask.executeOnExecutor(NBExecutor.getShortPool());
            // Only the backup and PDS queries are counted; the capacity request never changes the
            // count.
            incrementTaskCount();
        }
    }

    /**
     * 增加空间查询任务
     */
    private void incrementTaskCount() {
        synchronized (lock) {
            runningTaskCount++;
        }
    }

    /**
     * 减少空间查询任务
     */
    private void decrementTaskCount() {
        synchronized (lock) {
            runningTaskCount--;
        }
    }

    /**
     * 读取本地保存的空间并查询账户信息
     */
    private class AccountInfoTask extends AsyncTask<Void, Void, NBAccountInfo> {

        @Override
        protected NBAccountInfo doInBackground(Void... params) {
            try {
                TotalSpaceInfo spaceinfo = loadTotalSpaceInfo(context);
                if (spaceinfo != null) {
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    msg.obj = spaceinfo;
                    handler.sendMessage(msg);
                }

                return NubiaAccountManager.getInstance(context).getCurrentAccountInfo();
            } catch (AccountNotFountException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(NBAccountInfo info) {
            accountInfo = info;
            requestCapacity();
        }
    }

    /**
     * 查询空间到服务器
     */
    private void requestCapacity() {
        // With no account, a message 1 without a value still reaches the handler; the total keeps
        // its old value, and listeners are still notified.
        if (accountInfo == null) {
            Message msg = handler.obtainMessage();
            msg.what = 1;
            handler.sendMessage(msg);
            return;
        }
        // 根据tokenid查询空间信息
        ZCloudSpaceAPI.getInstance().getCapacity(context, accountInfo.tokenId, Build.MODEL,
                new IGeneralListener<Capacity>() {

                    @Override
                    public void onError(int code, String message) {
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        handler.sendMessage(msg);
                        if (code == 101) {
                            LogUtil.d(TAG, "updateTotalStorage");
                        } else if ("Chain validation failed".equals(message)) {
                            LogUtil.d(TAG, "updateTotalStorage");// 证书认证失败
                        } else {
                            LogUtil.d(TAG, "updateTotalStorage");
                        }
                    }

                    @Override
                    public void onSuccess(Capacity capacity) {
                        // Example: free 5 plus paid 50 gives 55, and 55 * 1024^3 = 59055800320
                        // bytes. The cast to long comes before the multiplication, because even 2
                        // * 1024^3 overflows an int.
                        int totalSize = capacity.getFreeSize() + capacity.getPaymentSize();
                        // 总空间采用可用空间加已经获得的付费空间
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        msg.obj = ((long) totalSize * 1024 * 1024 * 1024l);
                        handler.sendMessage(msg);
                    }
                });
    }

    /**
     * 获取备份空间线程
     */
    private class CloudBackupSpaceTask extends AsyncTask<Void, Void, Long> {

        @Override
        protected Long doInBackground(Void... params) {
            // A failed remote call reports no value, so the round can still finish.
            long usedSize = 0;
            try {
                usedSize = backupService.getCloudBackupUsedSpace();
                LogUtil.d(TAG, "GetCloudBackupSpaceTask usedSize:" + usedSize);

            } catch (Exception e) {
                LogUtil.w(TAG, "GetCloudBackupSpaceTask doInBackground()", e);
                return null;
            }

            return usedSize;
        }

        @Override
        protected void onPostExecute(Long usedSize) {
            // The count is lowered before the message is posted, so by the time message 2 is
            // handled, this task no longer counts as running.
            decrementTaskCount();
            Message msg = handler.obtainMessage();
            msg.what = 2;
            msg.obj = usedSize;
            handler.sendMessage(msg);
        }
    }

    /**
     * pds 空间耗时任务
     */
    private class GetPdsSpaceTask extends AsyncTask<Void, SpaceCtrl.SpaceInfo, Void>
            implements GetPdsSpaceInfo.SpaceInfoListener {

        @Override
        protected Void doInBackground(Void... params) {
            if (!NubiaAccountManager.getInstance(context).isAccountExist())
                return null;
            if (isCancelled())
                return null;
            LogUtil.d_tag(TAG, "GetPdsSpaceInfoTask");
            GetPdsSpaceInfo.getSpace(context, this);
            return null;
        }

        @Override
        public void onSpaceInfo(SpaceCtrl.SpaceInfo spaceInfo) {
            decrementTaskCount();
            // An empty message 3 still lets the handler run its completion check, while the stored
            // PDS info stays as it was.
            if (spaceInfo == null) {
                LogUtil.d_tag("GetPdsSpaceInfoTask", "spaceInfo is " + spaceInfo);
                handler.sendEmptyMessage(3);
                return;
            }
            LogUtil.d_tag("GetPdsSpaceInfoTask", "spaceInfo total=" + spaceInfo.spaceTotal + ",used=" + spaceInfo.spaceUsed);
            Message msg = handler.obtainMessage();
            msg.what = 3;
            msg.obj = spaceInfo;
            handler.sendMessage(msg);
        }

        @Override
        public void onException(int errorCode, String errorMsg) {
            decrementTaskCount();
            Message msg = handler.obtainMessage();
            msg.what = 3;
            handler.sendMessage(msg);
            LogUtil.d_tag("SpaceInfoManager", "GetPdsSpaceInfoTask onException errorCode:" + errorCode + "," +
                    "errorMsg:" + errorMsg);
            // Only some error codes show a toast; see showNetworkError.
            showNetworkError(errorCode);
        }

    }

    /**
     * 启动更新PDS空间任务
     */
    private void startPdsUpdateTask() {

        // An older resize request still running is cancelled, so only the latest sizing goes
        // ahead.
        if (pdsUpdateTask != null) {
            pdsUpdateTask.cancel(true);
        }
        pdsUpdateTask = new UpdatePdsSpaceTask();
        pdsUpdateTask.executeOnExecutor(NBExecutor.getLongPool());
    }

    /**
     * 更新 pds 空间耗时任务
     */
    private class UpdatePdsSpaceTask extends AsyncTask<Void, SpaceCtrl.SpaceInfo, Void>
            implements GetPdsSpaceInfo.SpaceInfoListener {

        @Override
        protected Void doInBackground(Void... params) {
            if (isCancelled())
                return null;
            long rightsize = (totalSpaceInfo.getTotal() - totalSpaceInfo.getCloudBackupUsed());
            long nowsize = 0;
            if (totalSpaceInfo.getPdsSpaceInfo() != null) {
                nowsize = totalSpaceInfo.getPdsSpaceInfo().spaceTotal;
            }
            LogUtil.d(TAG, "UpdatePdsSpaceInfoTask getspace rightsize:" + rightsize + ",nowsize:" +
                    nowsize);
            if (rightsize != nowsize) {
                GetPdsSpaceInfo.updateSpaceSize(context, this, rightsize > 0 ? rightsize : 1);
            }
            return null;
        }

        @Override
        public void onSpaceInfo(SpaceCtrl.SpaceInfo spaceInfo) {
            LogUtil.d(TAG, "UpdatePdsSpaceInfoTask onComplete");
            if (spaceInfo != null)
                LogUtil.d(TAG, "UpdatePdsSpaceInfoTask " + new Gson().toJson(spaceInfo));
        }

        @Override
        public void onException(int errorCode, String errorMsg) {
            LogUtil.d(TAG, "UpdatePdsSpaceInfoTask onException:" + errorCode + "," + errorMsg);
        }

    }

    private ServiceConnection backupConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            decrementTaskCount();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Storing the interface makes later rounds skip binding. startCloudBackupTask counts
            // the task it starts.
            backupService = IGetCloudBackupService.Stub.asInterface(service);
            startCloudBackupTask();
        }
    };

    /**
     * 关联服务
     */
    private void bindBackupService() {
        // An explicit component in this app's package; BIND_AUTO_CREATE starts the service if it
        // isn't running.
        ComponentName component = new ComponentName(context.getPackageName(), "com.talletia.cloud.backup.GetCloudBackupService");
        Intent intent = new Intent().setComponent(component);
        context.bindService(intent, backupConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 解绑服务
     */
    private void unbindBackupService() {
        try {
            // unbindService throws IllegalArgumentException when the connection isn't bound; that
            // case is caught and logged here.
            context.unbindService(backupConnection);
        } catch (Exception e) {
            LogUtil.d(TAG, "unbindCloudBackupService failed" + e.getMessage());
        }
    }

    /**
     * 启动备份空间任务
     */
    private void startCloudBackupTask() {

        // The lock is reentrant, so this also works when called from getAllSpaceInfo, which
        // already holds it.
        synchronized (lock) {
            if (cloudBackupTask != null) {
                cloudBackupTask.cancel(true);
            }
            cloudBackupTask = new CloudBackupSpaceTask();
            cloudBackupTask.executeOnExecutor(NBExecutor.getLongPool());
            incrementTaskCount();
        }
    }

    /**
     * 所有界面或通知共用一个监听器
     */
    public interface OnGetSpaceInfoLisenter {

        /**
         * Called on the main thread with the shared TotalSpaceInfo object itself.
         */
        void onSpaceInfo(TotalSpaceInfo spaceInfo);
    }

    /**
     * An implementation that does nothing on each callback.
     */
    public class onGetSpaceInfoLisenterStub implements OnGetSpaceInfoLisenter {

        @Override
        public void onSpaceInfo(TotalSpaceInfo spaceInfo) {

        }
    }

    /**
     * 使用空间业务的handler
     */
    private void initHandler() {
        // The main looper puts listener calls and toasts on the UI thread. Message codes: 0 is the
        // cached value, 1 the total, 2 the backup used size, 3 the PDS info.
        handler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                LogUtil.d_tag(TAG, "handleMessage msg:" + msg.what + ",runingTask:" + runningTaskCount);
                // Merging under lock keeps totalSpaceInfo and the count consistent with the
                // increments and decrements made on worker threads.
                synchronized (lock) {
                    TotalSpaceInfo xspaceInfo = null;
                    // The cached value replaces the object and is announced at once, with no
                    // completion check.
                    if (msg.what == 0) {//本地保存的空间
                        if (notifyEnabled) {
                            if (null != (xspaceInfo = (TotalSpaceInfo) msg.obj)) {
                                totalSpaceInfo = xspaceInfo;
                                notifyListeners((TotalSpaceInfo) msg.obj);
                                notifyZteAccount();
                            }
                        }
                        return;
                    } else if (msg.what == 1) { // 总空间线程
                        if (msg.obj != null)
                            totalSpaceInfo.setTotal((Long) msg.obj);
                        notifyListeners(totalSpaceInfo);
                    } else if (msg.what == 2) {// 备份空间线程
                        if (msg.obj != null)
                            totalSpaceInfo.setCloudBackupUsed((Long) msg.obj);
                    } else if (msg.what == 3) {// pds线程
                        if (msg.obj != null)
                            totalSpaceInfo.setPdsSpaceInfo((SpaceCtrl.SpaceInfo) msg.obj);
                    }
                    // 判断是否三个任务全部完成,如果存在运行的任务说明没有完成，跳过此次更新
                    if (runningTaskCount > 0)
                        return;
                    // 没有总空间或距上次更新不到1s时跳过
                    if (totalSpaceInfo.getTotal() <= 0 || System.currentTimeMillis() -
                            lastUpdateTime <= 1000) {
                        return;
                    }
                    lastUpdateTime = System.currentTimeMillis();

                    // 应该更新网盘内部空间
                    startPdsUpdateTask();

                    // 显示空间界面的更新
                    notifyZteAccount();
                    saveTotalSpaceInfo(context);
                    notifyListeners(totalSpaceInfo);
                }
            }
        };
    }

    private void showNetworkError(final int errorCode) {
        // Posted to the handler because onException can arrive on a worker thread and a toast must
        // be shown on the main thread. Codes other than the three groups below show nothing.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (errorCode == ErrorCode.NETWORK_UNAVAILABLE.getCode()) {
                    Toast.makeText(context, ErrorCode.NETWORK_UNAVAILABLE.getMessage(context), Toast.LENGTH_SHORT).show();
                } else if (errorCode == ErrorCode.ACCOUNT_NETWORK_ERROR.getCode() ||
                        errorCode == ErrorCode.NETWORK_ERROR.getCode()) {

                    // For account or network errors, the toast tells a missing connection apart
                    // from a failed request.
                    if (!NetCtrl.isNetworkAvailable(context)) {
                        Toast.makeText(context, R.string.usercenterConnectNet, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, ErrorCode.NETWORK_ERROR.getMessage(context), Toast.LENGTH_SHORT).show();
                    }
                } else if (errorCode == ErrorCode.CLOUD_SESSION_INVALID.getCode()) {
                    Toast.makeText(context, ErrorCode.CLOUD_SESSION_INVALID.getMessage(context), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 保存空间到偏好设置
     *
     * @param context 上下文
     * @return SpaceInfo
     */
    private SpaceCtrl.SpaceInfo saveTotalSpaceInfo(Context context) {
        // Serializes the whole object with Gson into the "space_sp" preferences. Failures are only
        // printed, and the method always returns null.
        try {
            SharedPreferencesCtrl spc = new SharedPreferencesCtrl(context, SP_NAME);
            NubiaAccountManager accountMgr = NubiaAccountManager.getInstance(context);
            // The key is the user token followed by "total", so each account keeps its own
            // cached entry.
            spc.put(accountMgr.getUserToken() + KEY_TOTAL, new Gson().toJson(totalSpaceInfo));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the same per-token key written by saveTotalSpaceInfo. A missing or empty entry, or an
     * exception while parsing, yields null, and then AccountInfoTask posts no message 0.
     */
    private TotalSpaceInfo loadTotalSpaceInfo(Context context) {
        TotalSpaceInfo spaceInfo = null;
        try {
            SharedPreferencesCtrl spc = new SharedPreferencesCtrl(context, SP_NAME);
            NubiaAccountManager accountMgr = NubiaAccountManager.getInstance(context);
            String userToken = accountMgr.getUserToken();
            String spaceInfoStr = spc.getString(userToken + KEY_TOTAL, "");
            LogUtil.d(TAG, "getTotalSpaceInfoWithSp userToken:" + userToken + ",spaceStr:" + spaceInfoStr);
            if (!TextUtils.isEmpty(spaceInfoStr))
                spaceInfo = new Gson().fromJson(spaceInfoStr, TotalSpaceInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spaceInfo;
    }

    private void notifyListeners(final TotalSpaceInfo spaceInfo) {
        // Runs on the main thread from handleMessage. A listener that adds or removes a listener
        // inside onSpaceInfo changes the list during this for-each loop and raises
        // ConcurrentModificationException.
        for (final OnGetSpaceInfoLisenter l : listeners)
            l.onSpaceInfo(spaceInfo);
    }

    public void removeListener(OnGetSpaceInfoLisenter l) {
        // Removes one occurrence; null is ignored.
        if (l == null) return;
        listeners.remove(l);
    }

    public void addListener(OnGetSpaceInfoLisenter l) {
        // Null is ignored, and duplicates are kept, so a listener added twice is called twice per
        // notification.
        if (l == null) return;
        listeners.add(l);
    }

    /**
     * 通知并唤醒等待的线程
     */
    private void notifyThread(Object waithObj) {
        try {
            // notify() requires holding the monitor. Waking one thread is enough because each
            // waitLock is local to a single getPdsUsedSize call.
            synchronized (waithObj) {
                waithObj.notify();
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "notifyThread failed " + e.getMessage());
        }
    }

    private final static String SP_NAME = "space_sp";
    /**
     * Appended to the user token to form the cache key.
     */
    private final static String KEY_TOTAL = "total";
}
