/*
 * Process-wide singleton that puts the cloud-account API in front of an AccountEntry chosen by
 * AccountEntryFactory. Token and account-info calls first check that they are not on the main
 * thread and that an account is signed in. Token requests are gated by the agreedPolicy flag.
 * getCloudTokenEx can open a policy screen and block on processLock until the policy broadcast
 * arrives or five minutes pass. Cloud sessions are returned with "@" plus the account name
 * appended, and parseCloudSession checks and strips that suffix.
 */
package cn.dradaria.cloud.accounts;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import cn.dradaria.cloud.common.ErrorCode;
import cn.dradaria.cloud.common.NBHttpClient;
import cn.dradaria.cloud.common.RequestException;
import cn.dradaria.cloud.utils.Helper;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.NBResponse;

import org.json.JSONException;

/**
 * 努比亚云账户管理类. 单例模式, 拒绝使用其他方式获取实例.
 *
 * @see NubiaAccountManager#getInstance(Context)
 */
public class NubiaAccountManager {
    /**
     * Set under instanceLock. release clears it, so the next getInstance builds a fresh manager.
     */
    private static volatile NubiaAccountManager instance;
    private static Object instanceLock = new Object();
    private final Context context; // 应用实例
    /**
     * Starts true. It changes only through setAgreedPolicy or the policy broadcast, and the
     * broadcast sets false when the extra is missing.
     */
    private boolean agreedPolicy = true; // 是否同意用户协议
    private String curProcessName;
    private boolean ctaSupport;
    public AccountEntry accountEntry; // 帐号管理实例

    private final Object processLock = new Object();
    /**
     * Handles one policy confirmation: it records the answer, wakes any thread in waitProcess and
     * unregisters itself. A later getCloudTokenEx registers it again.
     */
    private BroadcastReceiver policyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d("NubiaAccountManager", "myReceiver()" + intent.getAction());
            if ("com.talletia.cloud.action.policy_confirmed".equals(intent.getAction())) {
                agreedPolicy = intent.getBooleanExtra("isAgreedPolicy", false);
                LogUtil.d("NubiaAccountManager", "myReceiver() isAgreedPolicy=" + agreedPolicy);
                notifyProcess();
                unregisterPolicyReceiver();
            }
        }
    };


    /**
     * 禁止外部构造. 该对象实例通过getInstance获取
     *
     * @param context Context上下文
     */
    private NubiaAccountManager(Context context) {
        // Falls back to the passed context only when it has no application context, so the
        // singleton normally keeps the application context.
        Context appContext = context.getApplicationContext();
        if (null != appContext) {
            context = appContext;
        }
        this.context = context;
        LogUtil.d("NubiaAccountManager", "new() appContext:" + appContext);
        accountEntry = AccountEntryFactory.getAccountEntry(context);
        curProcessName = Helper.getCurProcessName(context);
        ctaSupport = Helper.isCtaSupport();
    }

    private void waitProcess() {
        synchronized (processLock) {
            try {
                // Waits at most 300000 ms, which is five minutes. A timeout returns silently with
                // agreedPolicy unchanged, so the caller then decides from the flag alone.
                processLock.wait(300000);
            } catch (Exception e) {
                LogUtil.d("NubiaAccountManager", "waitProcess failed" + e.getMessage());
            }
        }
    }

    private void ensureAccountExists() throws AccountNotFountException {
        // The wait in getCloudTokenEx depends on this check, because the policy broadcast is
        // delivered on the main thread and could never arrive if the main thread were the one
        // waiting.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("can not be called from main thread");
        }
        if (!isAccountExist()) {
            throw new AccountNotFountException("nubia account not exist");
        }
    }

    private void notifyProcess() {
        synchronized (processLock) {
            try {
                processLock.notifyAll();
            } catch (Exception e) {
                LogUtil.d("NubiaAccountManager", "waitProcess failed" + e.getMessage());
            }
        }
    }

    /**
     * 获取本类单例.
     * 第一次获取实例时, AccountInfo可能为空，则调用login登录.
     *
     * @param context Context上下文环境
     * @return NubiaAccountManager
     * @see NubiaAccountManager#login(Activity, int)
     */
    public static NubiaAccountManager getInstance(Context context) {
        // Only the first caller's context is used. Later calls return the existing instance and
        // ignore their argument.
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new NubiaAccountManager(context);
                LogUtil.d("NubiaAccountManager", "get() context:" + context + ",mInstance="
                        + instance + ", mAccountCtrl=" + instance.accountEntry);
            }
        }

        return instance;
    }

    private void registerPolicyReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.talletia.cloud.action.policy_confirmed");
        context.registerReceiver(policyReceiver, filter);
    }

    private void unregisterPolicyReceiver() {
        try {
            context.unregisterReceiver(policyReceiver);
        } catch (IllegalArgumentException ex) {
            LogUtil.d("NubiaAccountManager", "unregisterReceiver failed" + ex.getMessage());
        }
    }

    /**
     * 解析cloudSession. cloudSession末尾会接"@帐号", 此方法校验帐号后返回原始的cloudSession
     *
     * @param sessionID 带帐号标签的cloudSession
     * @return 原始的cloudSession, 未拼接帐号标签
     * @throws RequestException cloudSession非法或帐号不匹配
     */
    public String parseCloudSession(String sessionID) throws RequestException {
        if (null != sessionID) {
            // The limit of 2 splits only at the first "@", so the account part may itself contain
            // "@". For example, "s1@alice" with current userName "alice" returns "s1". A missing
            // "@", a mismatched name or no signed-in account all end in CLOUD_SESSION_INVALID.
            String[] strings = sessionID.split("@", 2);
            if (null != strings && 2 == strings.length) {
                try {
                    String accountName = getCurrentAccountInfo().userName;
                    if (strings[1].equals(accountName)) {
                        return strings[0];
                    }
                } catch (AccountNotFountException e) {
                }
            }
        }

        throw new RequestException(ErrorCode.CLOUD_SESSION_INVALID);
    }

    /**
     * 有本地的帐号数据, 返回不为空
     *
     * @return nubia cloud account
     */
    public synchronized NBAccountInfo getCurrentAccountInfo() throws AccountNotFountException {
        // Throws IllegalStateException on the main thread and AccountNotFountException when no
        // account is signed in.
        ensureAccountExists();

        return accountEntry.getCurrentAccount();
    }

    /**
     * 清除帐号缓存并释放单例.
     */
    public void release() {
        LogUtil.d("NubiaAccountManager", "release() mInstance=" + instance);
        // The cache is cleared under instanceLock, but this object keeps working for callers still
        // holding it. Only new getInstance calls see a fresh manager.
        synchronized (instanceLock) {
            if (null != accountEntry) {
                accountEntry.clearAccountCache();
            }
            instance = null;
        }
    }

    /**
     * 账户信息封装为CloudSessionRequest这个类, 请求cloud_session给服务器
     *
     * @param operationType 传入的operationType类型
     * @return 服务器的回复, 成功时cloud_session末尾接"@帐号"
     */
    public NBResponse requestCloudSession(String operationType) {
        try {
            // Builds a token ID from the login name and operation type, posts it, and on success
            // rewrites cloud_session to "session@userName" so parseCloudSession can later check
            // it. A failed response is returned without that suffix.
            NBAccountInfo ai = getCurrentAccountInfo();
            String tSessionID = buildSessionRequest(ai.getLoginName(), operationType);

            CloudSessionRequest cloudSessionRequest = CloudSessionRequest.createSessionRequest(this.context, tSessionID);
            NBResponse response = NBHttpClient.getInstance(this.context).execute(cloudSessionRequest);

            if (response.isOK()) {
                String originalSession = response.getString("cloud_session");
                response.put("cloud_session", originalSession + "@" + ai.userName);
            }
            return response;

        } catch (JSONException | AccountNotFountException e) {
            // A missing account and a JSON failure both map to ACCOUNT_NOT_EXISTS. A
            // RequestException keeps its own error code.
            return new NBResponse(ErrorCode.ACCOUNT_NOT_EXISTS.getCode(), ErrorCode.ACCOUNT_NOT_EXISTS.getMessage(this.context));
        } catch (RequestException e) {
            return new NBResponse(e.getErrorCode().getCode(), e.getErrorCode().getMessage(this.context));
        }
    }

    /**
     * 云端帐号登录的凭证.服务器授权分配的Token. 同步方法.
     * 检查用户协议，如果未同意，在com.zte.cloud进程中或CTA设备上则阻断
     *
     * @return String token
     * @throws RequestException if get cloud token failed.
     */
    public synchronized String getCloudToken() throws RequestException {
        ensureAccountExists();

        if (!agreedPolicy) {
            // Without agreement, the request is refused in the process named "com.talletia.cloud"
            // and in any process when CTA support is on. Other processes on non-CTA devices still
            // get a token.
            if ("com.talletia.cloud".equals(curProcessName) || (!"com.talletia.cloud".equals(curProcessName) && ctaSupport)) {
                throw new RequestException(new Exception("don't agree policy"));
            }
        }

        return accountEntry.requestCloudToken();
    }

    /**
     * 云端帐号登录的凭证.服务器授权分配的Token. 同步方法
     * 检查用户协议，如果未同意且不在com.zte.cloud进程中，则弹出协议界面并等待用户确认
     */
    public synchronized String getCloudTokenEx() throws RequestException {

        ensureAccountExists();

        LogUtil.d("NubiaAccountManager", "requestCloudTokenEx() isAgreedPolicy=" + agreedPolicy
                + ",mCurProcessName=" + curProcessName);

        // Outside the "com.talletia.cloud" process, a missing agreement opens the policy screen
        // and blocks. The receiver is registered while processLock is held and before the wait, so
        // a confirmation cannot be delivered before this thread is waiting. The call still holds
        // this manager's monitor, so other synchronized methods wait as well.
        if (!agreedPolicy && !"com.talletia.cloud".equals(curProcessName)) {
            // 弹出协议界面并注册广播
            Intent intent = new Intent("com.talletia.cloud.action.show_policy");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            synchronized (processLock) {
                registerPolicyReceiver();
                context.startActivity(intent);
                //等待弹框监听
                waitProcess();
            }
        }

        // Checked again after the wait. A timeout, a refusal, or a missing agreement inside the
        // "com.talletia.cloud" process all end here with an exception.
        if (!agreedPolicy) {
            throw new RequestException(new Exception("don't agree policy"));
        }

        return accountEntry.requestCloudToken();
    }

    /**
     * 登出帐号
     */
    public static void logout(Context context) {
        NubiaAccountManager accountMgr = NubiaAccountManager.getInstance(context);
        accountMgr.accountEntry.logoutAccount(context);
    }

    public static void clearLocalData(Context context) {
        NubiaAccountManager accountMgr = NubiaAccountManager.getInstance(context);
        // Resets the entry through initialize instead of logging out.
        accountMgr.accountEntry.initialize(context);
    }

    /**
     * 启动登录界面
     *
     * @param context     Context
     * @param requestCode 请求码
     * @throws ActivityNotFoundException 启动的Activity不存在
     */
    public static void login(Activity context, int requestCode) throws ActivityNotFoundException {
        NubiaAccountManager accountMgr = NubiaAccountManager.getInstance(context);
        accountMgr.accountEntry.startLoginActivity(context, requestCode);
    }

    public String getIv() {
        return accountEntry.getIv();
    }

    /**
     * @return NBAccountInfo
     * @throws AccountNotFountException 未找到帐号信息
     */
    public NBAccountInfo getAccountInfo() throws AccountNotFountException {
        return accountEntry.getAccountInfo();
    }

    public String getSecretKey() {
        return accountEntry.getSecretKey();
    }

    public String getUserToken() {
        return accountEntry.getUserToken();
    }

    public boolean isAccountExist() {
        return accountEntry.isLoggedIn();
    }

    /**
     * Only the cached cloud token is cleared, so the next token call gets a new one from the
     * entry.
     */
    public void refreshAccount() {
        accountEntry.clearCloudToken();
    }

    /**
     * 获取请求云端session所需的Token ID
     *
     * @param loginName  登录名
     * @param opInfo     业务参数字符串
     * @return Token ID
     * @throws RequestException 异常
     */
    public String buildSessionRequest(String loginName, String opInfo)
            throws RequestException {
        return accountEntry.getTokenId(loginName, opInfo);
    }

    public void setAgreedPolicy(boolean agreedPolicy) {
        this.agreedPolicy = agreedPolicy;
    }
}
