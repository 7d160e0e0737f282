/*
 * Runs every call made through a dynamic proxy over a StorageEngine as a background task on a
 * shared long-running pool, and returns null to the caller at once. Before it forwards a call, the
 * task makes sure the account is logged in to the engine. To do that it builds an auth request
 * from a freshly fetched cloud code, logs in through the engine, applies the returned config and
 * records the login state. loginPCS and getUserInfo skip this check, and the task-list, pause and
 * restart calls log in only once the user is known to exist. Any failure pauses all engine tasks
 * and reports the error code to a listener found among the call's arguments.
 */
package cn.dradaria.cloud.storage.framework;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.dradaria.cloud.accounts.NubiaAccountManager;
import cn.dradaria.cloud.accounts.ccp.ALiCodeRequest;
import cn.dradaria.cloud.accounts.ccp.ALiCodeResponse;
import cn.dradaria.cloud.ali.framework.ALiStorageEngine;
import cn.dradaria.cloud.common.ErrorCode;
import cn.dradaria.cloud.common.NBHttpClient;
import cn.dradaria.cloud.common.RequestException;
import cn.dradaria.cloud.storage.common.FileTaskType;
import cn.dradaria.cloud.storage.common.StorageEngine;
import cn.dradaria.cloud.storage.common.StorageEngineType;
import cn.dradaria.cloud.storage.common.account.AuthReq;
import cn.dradaria.cloud.storage.common.account.PCSAccountInfo;
import cn.dradaria.cloud.utils.Helper;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.ProgressListener;
import cn.dradaria.cloud.utils.SimpleListener;
import cn.dradaria.cloud.utils.task.NBExecutor;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

class StorageEngineProxyHandler implements InvocationHandler {
    private static final String TAG = "StorageEngineProxyHandler";
    private final Context context;
    private final StorageEngine engine;
    /**
     * Selects the auth and login-check path; only ALI_PCS does any work in buildAuthReq and
     * isLoggedIn.
     */
    private StorageEngineType engineType;

    /**
     * Once true it stays true for the life of this handler, so later checks skip the user-info
     * query.
     */
    private boolean userExists;
    private final NBExecutor executor = NBExecutor.getLongPool();

    public StorageEngineProxyHandler(Context context, StorageEngine storageEngine, StorageEngineType storageEngineType) {
        this.context = context;
        this.engine = storageEngine;
        this.engineType = storageEngineType;
    }

    /**
     * Asks the server for a third-party code using the current cloud token, and copies each
     * non-empty field of a successful response into req, leaving empty fields unset. A failure is
     * thrown as a RequestException, except a first CLOUD_TOKEN_INVALID, which refreshes the
     * account and repeats the request once.
     */
    private void fetchALiCode(AuthReq req) throws RequestException {
        Context applicationContext = context.getApplicationContext();
        ALiCodeRequest aLiCodeRequest = ALiCodeRequest.createRequestFromToken(applicationContext, NubiaAccountManager.getInstance(applicationContext).getCloudToken());
        ALiCodeResponse aLiCodeResponse = NBHttpClient.getInstance(applicationContext).execute(aLiCodeRequest);

        LogUtil.d_tag(TAG, "getALiCode code is response:" + (aLiCodeResponse != null ? aLiCodeResponse.isOK() : false));
        if (aLiCodeResponse != null && aLiCodeResponse.isOK()) {
            LogUtil.d_tag(TAG, "getALiCode code is " + aLiCodeResponse.toString());
            String domainId = aLiCodeResponse.getDomainId();
            String accessToken = aLiCodeResponse.getAccessToken();
            String defaultDriveId = aLiCodeResponse.getDefaultDriveId();
            String expireTime = aLiCodeResponse.getExpireTime();

            if (!TextUtils.isEmpty(domainId)) {
                req.setDomainId(aLiCodeResponse.getDomainId());
            }
            if (!TextUtils.isEmpty(accessToken)) {
                req.setThirdAccessToken(accessToken);
            }

            if (!TextUtils.isEmpty(defaultDriveId)) {
                req.setDevId(aLiCodeResponse.getDefaultDriveId());
            }

            if (!TextUtils.isEmpty(expireTime)) {
                req.setExpireIn(expireTime);
            }
        } else if (aLiCodeResponse == null || tokenRetryCount > 0 || ErrorCode.CLOUD_TOKEN_INVALID != ErrorCode.fromCode(aLiCodeResponse.getCode())) {
            // A null response carries no error code, so UNKNOWN_ERROR is used instead.
            throw aLiCodeResponse == null ? new RequestException(ErrorCode.UNKNOWN_ERROR) : new RequestException(aLiCodeResponse);
        } else {
            LogUtil.d_tag(TAG, "getALiCode code is CLOUD_TOKEN_INVALID=1003,retry one time");
            // Counting before the recursive call means a second CLOUD_TOKEN_INVALID lands in the
            // throw branch above instead of looping.
            tokenRetryCount++;
            NubiaAccountManager.getInstance(context.getApplicationContext()).refreshAccount();
            fetchALiCode(req);
        }
    }

    /**
     * Field rather than local, so the count persists across calls on this handler and a nonzero
     * value blocks further retries.
     */
    private int tokenRetryCount = 0;

    /**
     * Returns an empty AuthReq for engine types other than ALI_PCS. For ALI_PCS it returns null
     * when the device lacks support or the code fetch fails with an unmapped error, and otherwise
     * the filled request. A null result makes loginIfNeeded report failure without throwing.
     */
    private AuthReq buildAuthReq() throws RequestException {
        AuthReq req = new AuthReq();

        //NOTE: default login pds,AuthReq driver id may be null
        switch (this.engineType) {
            case ALI_PCS: {

                // Step1 only support nubia brand cloud driver
                if (!Helper.isSupportPds()) {
                    LogUtil.d_tag(TAG, "Not Nubia Brand, do not support pds");
                    return null;
                }

                // fetch ali cloud code for login cloud pds
                try {
                    fetchALiCode(req);
                } catch (RequestException e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "getALiCode =" + e.getErrorCode());
                    // Account-token, cloud-token and session errors all become
                    // CLOUD_SESSION_INVALID, so callers see a single re-login signal; the two
                    // network errors pass through, and any other code yields null.
                    if (ErrorCode.ACCOUNT_TOKEN_INVALID == e.getErrorCode() || ErrorCode.CLOUD_TOKEN_INVALID == e.getErrorCode() || ErrorCode.CLOUD_SESSION_INVALID == e.getErrorCode()) {
                        throw new RequestException(ErrorCode.CLOUD_SESSION_INVALID);
                    }
                    if (ErrorCode.NETWORK_UNAVAILABLE == e.getErrorCode()) {
                        throw new RequestException(ErrorCode.NETWORK_UNAVAILABLE);
                    }
                    if (ErrorCode.NETWORK_ERROR == e.getErrorCode()) {
                        throw new RequestException(ErrorCode.NETWORK_ERROR);
                    }

                    return null;
                }

                break;
            }
            default:
                break;
        }
        return req;

    }

    /**
     * Static, so the one-second pause in invoke runs only for the first task the process starts
     * through any handler.
     */
    public static boolean startupDelayDone = false;

    /**
     * An interrupt is swallowed, so the pause may end early but the task still continues.
     */
    private static void sleepOneSecond() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports true only for ALI_PCS, and only when the storage manager says its engine is ready
     * and the engine's own login check agrees; every other type reports false.
     */
    public boolean isLoggedIn() {
        boolean isLogin = false;
        switch (this.engineType) {
            case ALI_PCS: {
                isLogin = NBStorageManager.isEngineReady();
                if (isLogin && !ALiStorageEngine.checkIsLogin()) {
                    isLogin = false;
                }
                break;
            }
        }
        LogUtil.d(TAG, " cloud isLogin is " + isLogin);
        return isLogin;
    }

    /**
     * The first SimpleListener argument takes priority and, once told, no ProgressListener is
     * notified; otherwise the first ProgressListener gets the code and message. Null args notify
     * nobody.
     */
    private void notifyListenersOfError(Method method, Object[] args, RequestException e) {
        if (args != null) {
            int length = args.length;
            boolean notified = false;
            int i = 0;
            while (true) {
                if (i >= length) {
                    break;
                }
                Object obj = args[i];
                if (obj instanceof SimpleListener) {
                    ((SimpleListener) obj).onException(e.getErrorCode().getCode(), e.getErrorCode().getMessage(null));
                    LogUtil.d_tag(TAG, "e.getErrorCode().getCode() is " + e.getErrorCode().getCode() + " e.getErrorCode().getMessage(null) is " + e.getErrorCode().getMessage(null));
                    notified = true;
                    break;
                }
                i++;
            }
            if (!notified) {
                int j = 0;
                while (true) {
                    if (j >= length) {
                        break;
                    }
                    Object obj = args[j];
                    if (obj instanceof ProgressListener) {
                        ((ProgressListener) obj).onException(e.getErrorCode().getCode(), e.getErrorCode().getMessage(null));
                        LogUtil.d_tag(TAG, "e.getErrorCode().getCode11() is " + e.getErrorCode().getCode() + " e.getErrorCode().getMessage(null) is " + e.getMessage());
                        break;
                    }
                    j++;
                }
            }
        }
    }

    /**
     * check is user exists
     *
     * @return true if account exist on server side ,otherwise false
     */
    private synchronized boolean checkUserExist() throws RequestException {
        // isLogin feeds only the log line below; the result depends on userExists alone.
        boolean isLogin = isLoggedIn();
        if (!userExists) {
            if (NubiaAccountManager.getInstance(context).isAccountExist()) {
                UserInfoListener listener = new UserInfoListener();
                engine.getUserInfo(listener);
                // The user counts as existing only when the listener yields a result with a
                // non-empty user id; otherwise userExists stays false and the next call queries
                // again.
                if (listener.waitForResult() != null && !TextUtils.isEmpty(listener.waitForResult().getUserId())) {
                    userExists = true;
                }
            }
        }
        LogUtil.d(TAG, "checkIsUserExist cloud ali is onLogin " + isLogin + ",isUserExist:" + userExists);
        return userExists;
    }


    /**
     * Synchronized with checkUserExist on this handler, so pool tasks running at once cannot log
     * in twice; a waiting task then finds the login done. Throws ACCOUNT_NOT_EXISTS when no local
     * account exists, returns false when no auth request could be built, and otherwise returns
     * true.
     */
    private synchronized boolean loginIfNeeded() throws RequestException {
        boolean isLogin = isLoggedIn();
        if (NubiaAccountManager.getInstance(context).isAccountExist() && !isLogin) {
            AuthReq authReq = buildAuthReq();
            if (authReq == null) {
                return false;
            }
            // Step1 start fetch account info ,get ali config
            AccountInfoListener listener = new AccountInfoListener();
            engine.loginPCS(authReq, listener);
            // The account info may come back null; setupWithConfig still receives it, and only a
            // non-null value marks the login state and user existence and triggers the size
            // broadcast.
            PCSAccountInfo pcsAccountInfo = listener.getAccountInfo();

            //  step2 init ali config
            engine.setupWithConfig(pcsAccountInfo, null);
            LogUtil.d(TAG, "onLogin() info: " + pcsAccountInfo);
            if (pcsAccountInfo != null) {
                setLoggedIn(true);
                userExists = true;
                // step3 check is change to pds data
                sendPdsTotalSizeUpdate();
            }

            // True even when no account info came back, so the proxied call still goes ahead.
            return true;

        } else if (NubiaAccountManager.getInstance(context).isAccountExist() && isLogin) {
            return true;
        } else if (!NubiaAccountManager.getInstance(context).isAccountExist()) {
            throw new RequestException(ErrorCode.ACCOUNT_NOT_EXISTS);
        }
        return false;
    }

    /**
     * Sends an explicit broadcast to one fixed receiver component so it refreshes the stored total
     * size; it is sent after each login that returns account info.
     */
    public void sendPdsTotalSizeUpdate() {
        Intent intent = new Intent("com.talletia.cloud.UPDATE_PDS_TOTAL_SIZE");
        intent.setComponent(new ComponentName("com.talletia.cloud", "cn.dradaria.cloud.space.SpaceInfoReceiver"));
        context.sendBroadcast(intent);
        LogUtil.d(TAG, "updatePdsTotalSize sendBroadcast UPDATE_PDS_TOTAL_SIZE");
    }

    /**
     * Stores the flag through ALiLoginUtil with this handler's context.
     */
    public void setLoggedIn(boolean loggedIn) {
        ALiLoginUtil.setInLogin(context, loggedIn);
    }

    /**
     * Whatever the proxied method's return type, this returns null immediately, so callers get
     * results only through listener arguments passed to the call.
     */
    @Override
    public Object invoke(final Object obj, final Method method, final Object[] args) throws Throwable {
        LogUtil.d(TAG, "invoke method:" + method.getName() + " class:" + engine.getClass().getSimpleName());
        executeAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    // Checked and set without locking; its only job is to delay the first task by
                    // one second.
                    if (!startupDelayDone) {
                        startupDelayDone = true;
                        StorageEngineProxyHandler.sleepOneSecond();
                    }
                    boolean isSuccessful = true;

                    // For the task-list, pause and restart calls, an unknown user leaves
                    // isSuccessful true, so the call runs without a login; for example,
                    // pauseAllTask before any account is set up still reaches the engine.
                    if ("loginPCS".equals(method.getName()) || "getUserInfo".equals(method.getName())) {
                        isSuccessful = true;
                    } else if ("getFileTaskList".equals(method.getName()) || "pauseAllTask".equals(method.getName())
                            || "restartAllTask".equals(method.getName())) {
                        if (checkUserExist()) {
                            isSuccessful = loginIfNeeded();
                        }
                    } else {
                        isSuccessful = loginIfNeeded();
                    }

                    if (isSuccessful) {
                        // Exceptions thrown by the engine method arrive wrapped in
                        // InvocationTargetException and are caught by the generic handler below.
                        method.invoke(engine, args);
                    }
                } catch (RequestException e) {
                    e.printStackTrace();
                    LogUtil.i(TAG, TAG + "  invoke RequestException " + method.getName());
                    if (engine != null) {
                        // Every failure pauses all file tasks before the listeners are told, so no
                        // transfers keep running after an error is reported.
                        engine.pauseAllTask(FileTaskType.ALL, null);
                    }
                    notifyListenersOfError(method, args, e);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.i(TAG, TAG + "  invoke Exception " + method.getName());
                    if (engine != null) {
                        engine.pauseAllTask(FileTaskType.ALL, null);
                    }
                    // Wrapping the exception lets listeners receive an error code the same way as
                    // for RequestException.
                    notifyListenersOfError(method, args, new RequestException(e));
                }
            }
        });
        return null;
    }

    /**
     * Tasks run on the shared long pool, so proxied calls may run concurrently and out of
     * submission order.
     */
    private void executeAsync(Runnable runnable) {
        this.executor.execute(runnable);
    }

}
