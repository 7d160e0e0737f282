/*
 * Gets the signed-in account from an external account presenter and answers a registration check
 * over HTTP. queryAccountInfo calls bindAccountService, which either takes an account the
 * presenter already holds or registers MyAccountCallback and binds the shared service.
 * waitForAccountInfo then blocks up to two seconds until onAccountResult stores the account.
 * readUserToken caches the result, and clearAccountCache unbinds the presenter and drops it.
 */
package cn.dradaria.cloud.accounts.zteaccount;

import android.accounts.Account;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.text.TextUtils;

import cn.dradaria.cloud.accounts.AccountNotFountException;
import cn.dradaria.cloud.accounts.BaseAccountEntry;
import cn.dradaria.cloud.accounts.NBAccountInfo;
import cn.dradaria.cloud.common.dev.CloudConfigCtrl;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.SharedPreferencesCtrl;

import com.talletia.zcloud.account.AccountPresenter;
import com.talletia.zcloud.account.EvtGetAccout;

import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class ZteAccountEntry extends BaseAccountEntry {

    /**
     * Created lazily by bindAccountService and set back to null by releasePresenter, so the next
     * bind builds a new one.
     */
    protected AccountPresenter accountPresenter;

    /**
     * Filled by queryAccountInfo; readUserToken queries only while it is null.
     */
    private NBAccountInfo cachedAccountInfo;
    /**
     * Created once and reused across binds, with its ready flag reset each time.
     */
    private MyAccountCallback accountCallback;

    /**
     * Only the presence of the key is tested, so a stored false answer counts the same as true;
     * any exception gives false.
     */
    private boolean hasNubiaUserFlag(String username) {
        try {
            SharedPreferencesCtrl sp = new SharedPreferencesCtrl(appContext, "space_sp");
            return sp.contains(username + "is_a_nubia_user");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void saveNubiaUserFlag(String username, boolean flag) {
        try {
            SharedPreferencesCtrl sp = new SharedPreferencesCtrl(appContext, "space_sp");
            sp.put(username + "is_a_nubia_user", flag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void startLoginActivity(Activity activity, int reqCode) throws ActivityNotFoundException {

        try{
            // Any failure from the presenter is logged and rethrown as ActivityNotFoundException.
            accountPresenter.startIntentForResult(activity, reqCode);
        }
        catch (Exception ex){
            LogUtil.w("ZteAccountEntry", "switchToLoginPage failed", ex);
            throw new ActivityNotFoundException("startLoginActivity failed");
        }
    }

    @Override
    public void initialize(Context context) {
    }

    @Override
    public void logoutAccount(Context context) {
    }

    @Override
    public void clearAccountCache() {
        super.clearAccountCache();
        releasePresenter();
    }

    // Asks the server whether the name is registered and caches the answer.
    @Override
    public boolean checkFirstStart(String accountName) {
        if(TextUtils.isEmpty(accountName)) {
            return false;
        }

        // Any cached answer, true or false, returns false, so only the first successful check of a
        // name can return true.
        if (hasNubiaUserFlag(accountName)) {
            return false;
        }
        String cid = "YOUR_CLIENT_ID";
        Response response = null;
        try {
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(10L, TimeUnit.SECONDS)
                    .build();

            RequestBody udidBody = RequestBody.create(
                    MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8"),
                    "client_id=" + cid + "&username=" + URLEncoder.encode(accountName, "UTF-8"));

            Request request = new Request.Builder()
                    .url(CloudConfigCtrl.pointAt("https://account.example/oauth2/check_username"))
                    .post(udidBody).build();

            // execute blocks, so this must run off the Android main thread, which rejects network
            // calls.
            response = okHttpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                String strResponse = response.body().string();
                JSONObject jsonObject = new JSONObject(strResponse);
                int status = jsonObject.getInt("code");
                // Only code 0 is read; other codes, HTTP failures and exceptions cache nothing, so
                // the next call asks again.
                if (status == 0) {
                    JSONObject result = jsonObject.getJSONObject("response");
                    int value = result.getInt("is_reg");
                    // An is_reg of 1 is cached as true and returns true; any other value is cached
                    // as false.
                    if (1 == value) {
                        saveNubiaUserFlag(accountName, true);
                        return true;
                    }
                    saveNubiaUserFlag(accountName, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit that got a response, including the early return of true, so that
            // response is closed.
            if (response != null) {
                response.close();
            }
        }
        return false;
    }

    @Override
    protected NBAccountInfo queryAccountInfo() throws AccountNotFountException {
        boolean ret = bindAccountService();
        // A bind that cannot start is reported as a missing account.
        if(!ret){
            throw new AccountNotFountException("bind account service failed");
        }
        // After a timeout this is null, or the account from an earlier bind, since the callback
        // keeps its last value.
        cachedAccountInfo = accountCallback.waitForAccountInfo();
        return cachedAccountInfo;
    }

    @Override
    protected String readUserToken() {
        Account account = null;
        try {
            // Queries only once; later calls reuse the cached info even if it is stale.
            if (cachedAccountInfo == null) {
                cachedAccountInfo = queryAccountInfo();
            }
            if (cachedAccountInfo != null) {
                // The user id becomes the account name with a fixed type, and the result is
                // Account.toString of that pair.
                account = new Account(String.valueOf(cachedAccountInfo.userId), "zte");
            }
        } catch (Exception e) {
            // Any failure, including a failed bind, leads to a null return.
            LogUtil.w("ZteAccountEntry", "readUserToken failed", e);
        }
        return account != null ? account.toString() : null;
    }


    public void releasePresenter() {
        if (accountPresenter != null) {
            accountPresenter.unbindShareService();
            accountPresenter = null;
        }
    }

    public boolean bindAccountService() {
        if (accountPresenter == null) {
            accountPresenter = new AccountPresenter(appContext, true, 0);
        }
        if (accountCallback == null) {
            accountCallback = new MyAccountCallback(appContext);
        } else {
            // A reused callback must forget its last result, or waitForAccountInfo would return at
            // once with old data.
            accountCallback.setReady(false);
        }

        // Fast path: an account that already has a token in the presenter is stored and marked
        // ready, so no binding happens.
        if (accountCallback != null && accountPresenter.queryAccount() != null
                && accountPresenter.queryAccount().getToken() != null) {
            accountCallback.setReady(true);
            accountCallback.saveAccountInfo(accountPresenter.queryAccount());
            return true;
        }

        // The callback is registered before binding, and the bind result becomes the return value.
        accountPresenter.setAccountCallback(accountCallback);
        return accountPresenter.bindShareService();
    }

    public ZteAccountEntry(Context context) {
        super(context);
    }

    public static class MyAccountCallback implements AccountPresenter.AccountCallback {

        private final Object lock = new Object();
        private boolean ready;
        private NBAccountInfo accountInfo;

        private final Context context;

        public MyAccountCallback(Context c) {
            context = c;
            ready = false;
        }

        @Override
        public void onAccountResult(com.talletia.zcloud.account.EvtGetAccout accountEvt) {
            LogUtil.d("ZteAccountEntry", "onAccountObtain:" + accountEvt);

            // The info is stored before ready is set, so a woken waiter finds it.
            saveAccountInfo(accountEvt);

            synchronized (lock) {

                ready = true;

                lock.notifyAll();

            }
        }

        public NBAccountInfo waitForAccountInfo() {
            synchronized (lock) {
                // Waits once, for at most 2000 ms; after a timeout or an interrupt it returns
                // whatever is stored.
                if (!ready) {
                    try {
                        lock.wait(2 * 1000);
                    } catch (InterruptedException e) {
                        LogUtil.d("ZteAccountEntry", "getaccount wait interrupt :" + e);
                    }
                }
            }
            return accountInfo;
        };

        public void saveAccountInfo(EvtGetAccout accountEvt) {
            if(accountEvt != null){
                // The token fills both the second and third arguments; the name is the login id,
                // or the mobile number when the login id is empty.
                NBAccountInfo acInfo = new NBAccountInfo(accountEvt.getUserId(),accountEvt.getToken() , accountEvt.getToken(),
                        TextUtils.isEmpty(accountEvt.getLoginId()) ? accountEvt.getMobile() : accountEvt.getLoginId() ,
                        accountEvt.getAssociated());
                this.accountInfo = acInfo;
                this.accountInfo.mobile = accountEvt.getMobile();
            }
        }

        public void setReady(boolean flag) {
            synchronized (lock) {
                ready = flag;
            }
        }
    }


}
