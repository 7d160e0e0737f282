/*
 * Shared account logic that caches the account info in memory and keeps the cloud token, its
 * expiry and its encryption values in the "cloud_account" preferences. Subclasses supply the user
 * token, the account query and the first-start check, and the constructor starts a background
 * refresh of the account. requestCloudToken serves the stored token until its expiry, kept in
 * epoch seconds, has passed; it then fetches a new one using the current account's token id and
 * SSO info and saves it. isLoggedIn compares the live user token with the stored one and wipes the
 * preferences when the user changes.
 */
package cn.dradaria.cloud.accounts;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.TextUtils;

import cn.dradaria.cloud.common.ErrorCode;
import cn.dradaria.cloud.common.NBHttpClient;
import cn.dradaria.cloud.common.RequestException;
import cn.dradaria.cloud.common.dev.CloudConfigCtrl;
import cn.dradaria.cloud.common.dev.ServerType;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.SharedPreferencesCtrl;

public abstract class BaseAccountEntry implements AccountEntry {
    /**
     * Static, so every instance shares one lock around the account-info cache and the user-token
     * reads.
     */
    private static Object lock = new Object();
    protected final Context appContext;
    protected final SharedPreferencesCtrl prefs;
    /**
     * The cached account. Null means it has not been queried yet or was cleared, so the next
     * access queries again.
     */
    private NBAccountInfo accountInfo;


    public BaseAccountEntry(Context context) {
        this(context, CloudConfigCtrl.getServerType(context));
    }

    private String getValidCloudToken() {
        // fetchCloudToken stores this as absolute epoch seconds. It is 0 when absent or cleared,
        // so the check below fails and a fetch follows.
        int expiresIn = prefs.getInt("expires_in", 0);
        long currentTime = System.currentTimeMillis() / 1000L;

        // 本地保存的cloudToken未过期时直接使用
        if (expiresIn > currentTime) {
            return prefs.getString("cloud_token", null);
        }
        return null;
    }

    private CloudTokenResponse fetchCloudToken(boolean saveToken)
            throws RequestException {
        // Throws on the main thread or when no account exists, so fetching a token must run off
        // the main thread.
        NBAccountInfo tempInfo = getCurrentAccount();
        if (LogUtil.DEBUG) {
            LogUtil.d("tokenKey present:" + !TextUtils.isEmpty(tempInfo.tokenKey));
        }
        String ssoInfo = SsoInfoCtrl.getSsoInfo(tempInfo.tokenId,
                tempInfo.tokenKey);
        if (TextUtils.isEmpty(ssoInfo)) {
            throw new RequestException(ErrorCode.UNKNOWN_ERROR.getCode(), "loginCloud error, ssoInfo is null");
        }
        CloudTokenRequest checkTokenRquest = CloudTokenRequest
                .createTokenRequest(appContext, tempInfo.tokenId, ssoInfo,
                        DeviceInfo.Builder.createPartial(appContext, true, true, true));
        CloudTokenResponse response = NBHttpClient.getInstance(appContext).execute(checkTokenRquest);
        // A failed or null response is returned unchanged, and requestCloudToken turns it into a
        // RequestException.
        if (response != null && response.isOK()) {
            String cloudToken = response.getCloudToken();

            LogUtil.d_tag("CloudAccount_net", "net cloudtoken received");
            if (saveToken) {
                int expiresIn = response.getExpiresIn();
                // Converts the relative lifetime into an absolute expiry. For example, expires_in
                // 7200 at 1,000,000 s stores 1,007,200.
                int expires = (int) (expiresIn + System.currentTimeMillis() / 1000L);
                prefs.put("cloud_token", cloudToken);
                prefs.put("expires_in", expires);

                String encryptType = response.getEncryptType();
                String secretKey = response.getSecretKey();
                String iv = response.getIv();

                prefs.put("secret_key",secretKey);
                prefs.put("type",encryptType);
                prefs.put("iv",iv);
            }
        }
        return response;
    }

    /**
     * @param deleteOld 先清除缓存的账号信息再重新查询
     */
    private void refreshAccountInfo(boolean deleteOld) throws AccountNotFountException {
        // The cache is cleared outside the lock, so a concurrent reader may still see the old
        // value until the query below runs.
        if (deleteOld) {
            this.accountInfo = null;
        }
        synchronized (lock) {
            if (this.accountInfo == null) {
                // A null result leaves the cache empty without throwing; callers such as
                // getCurrentAccount check for that afterwards.
                NBAccountInfo tempInfo = queryAccountInfo();
                if (tempInfo != null) {
                    if (TextUtils.isEmpty(tempInfo.userName)) {
                        throw new AccountNotFountException(
                                "cloud account user name is null");
                    }
                    // Registers the default account and an account named after the user before
                    // caching the info.
                    AccountCreator.addDefaultAccount(appContext);
                    AccountCreator.addAccount(appContext, tempInfo.userName);
                    this.accountInfo = tempInfo;
                }
            }
        }
    }


    @Override
    public String getUserToken() {
        synchronized (lock) {
            return readUserToken();
        }
    }

    @Override
    public String requestCloudToken() throws RequestException {
        String cloudToken = getValidCloudToken();
        LogUtil.d_tag("BaseAccountEntry", "requestCloudToken cached= " + !TextUtils.isEmpty(cloudToken));
        if (TextUtils.isEmpty(cloudToken)) {
            CloudTokenResponse response = fetchCloudToken(true);
            // A failed fetch surfaces as a RequestException built from the response.
            if (response == null || !response.isOK()) {
                throw new RequestException(response);
            }
            cloudToken = response.getCloudToken();
            LogUtil.d_tag("BaseAccountEntry", "requestCloudToken refreshed");
        }
        return cloudToken;
    }


    @Override
    public NBAccountInfo getAccountInfo()
            throws AccountNotFountException {
        NBAccountInfo info;
        synchronized (lock) {
            if (this.accountInfo == null) {
                // Unlike refreshAccountInfo, this path neither checks the user name nor registers
                // accounts.
                this.accountInfo = queryAccountInfo();
            }
            info = this.accountInfo;
        }
        if (info == null) {
            throw new AccountNotFountException("cloud account not exist");
        }
        // Recomputed on every call from the subclass check, outside the lock.
        info.isANubiaUserFirstStart = checkFirstStart(info.mobile);
        return info;
    }


    @Override
    public String getTokenId(String account, String tokenType)
            throws RequestException {
        try {
            NBAccountInfo info;
            synchronized (lock) {
                if (this.accountInfo == null) {
                    this.accountInfo = queryAccountInfo();
                }
                info = this.accountInfo;
            }
            if (info == null) {
                throw new RequestException(ErrorCode.UNKNOWN_ERROR);
            }
            return info.tokenId;
        } catch (AccountNotFountException ex) {
            throw new RequestException(ErrorCode.UNKNOWN_ERROR);
        }
    }


    @Override
    public NBAccountInfo getCurrentAccount() throws AccountNotFountException {
        // This guard keeps the account query below off the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("can not be called from main thread");
        }

        refreshAccountInfo(false);
        if (accountInfo == null) {
            throw new AccountNotFountException("cloud account not exist");
        }
        return this.accountInfo;
    }

    @Override
    public boolean isLoggedIn() {
        String currentUserToken = getUserToken();
        String preUserToken = prefs.getString("user_token", "");


        // On the first call nothing is stored, so the current token is simply recorded.
        if (TextUtils.isEmpty(preUserToken)) {
            prefs.put("user_token", currentUserToken);
        } else if (!TextUtils.isEmpty(currentUserToken)
                && !TextUtils.isEmpty(preUserToken)
                && !preUserToken.equals(currentUserToken)) {
            // A different non-empty token means another user. The cached account is dropped, every
            // stored value is wiped (including the cloud token, key and IV), and then the new
            // token is stored.
            synchronized (lock) {
                this.accountInfo = null;
            }
            this.prefs.clear();
            this.prefs.put("user_token", currentUserToken);

            onAccountChanged();
        }

        // An empty current token reports logged out but keeps the stored token, so a later login
        // by a different user still triggers the wipe.
        return !TextUtils.isEmpty(currentUserToken);
    }

    @Override
    public void clearCloudToken() {
        this.accountInfo = null;
        // A zero expiry makes getValidCloudToken return null, which forces the next
        // requestCloudToken to fetch; the secret key and IV stay stored.
        prefs.put("expires_in", 0);
        prefs.put("cloud_token", null);
    }

    protected abstract boolean checkFirstStart(String mobile);

    protected abstract String readUserToken();

    protected abstract NBAccountInfo queryAccountInfo()
            throws AccountNotFountException;


    public BaseAccountEntry(Context context,
                            ServerType serverType) {
        this.appContext = context.getApplicationContext();
        // Every instance uses this same preference file name, so a token saved by one instance is
        // read by the others.
        this.prefs = new SharedPreferencesCtrl(this.appContext, "cloud_account");
        preloadAccount();
    }

    private void preloadAccount() {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // deleteOld is true, so the account is queried again on a pool thread; a
                    // missing account is only logged.
                    refreshAccountInfo(true);
                } catch (AccountNotFountException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void onAccountChanged() {
    }

    @Override
    public String getSecretKey() {

        // Returns an empty string until a token fetch has saved a key.
        return prefs.getString("secret_key", "");
    }

    @Override
    public void clearAccountCache() {
        this.accountInfo = null;
    }

    @Override
    public String getIv() {
        return prefs.getString("iv", "");
    }
}
