/*
 * Connects to an external account service through an Android bound service and turns the account
 * JSON it returns into events for the app. bindShareService binds with one reused
 * ServiceConnection. When the binder arrives, or is already held, initAccount queries the account
 * and delivers it in one of three ways, chosen by isCallbackMode and by whether an AccountCallback
 * is set: an EventBus post, a direct callback, or an EventBus post that carries requestCode. In
 * EventBus mode, a missing account starts the service's own account screen for a result. The
 * binder field is shared by every call and is cleared on disconnect and on unbind.
 */
package com.talletia.zcloud.account;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.dradaria.cloud.utils.LogUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.zx.AuthComp.IMyService;

/**
 * 登录帐号的进程内单元函数
 *
 */
public class AccountPresenter {

    private static final String TAG = "AccountPresenter";

    /**
     * Binder proxy, null until onServiceConnected and null again after a disconnect or unbind.
     */
    private IMyService service = null;
    private Context context;
    /**
     * Used only to tag the EvtBackAccountID posted when callback mode has no callback set.
     */
    public int requestCode;
    /**
     * Picks the delivery path in initAccount: false posts EvtGetAccout or opens the account
     * screen, true uses the callback or EvtBackAccountID.
     */
    public boolean isCallbackMode;
    private ServiceConnection serviceConnection = null;
    private AccountCallback callback;

    public AccountPresenter(Context context, boolean isCallbackMode, int requestCode) {
        this.context = context;
        this.isCallbackMode = isCallbackMode;
        this.requestCode = requestCode;
    }

    /**
     * 初始化ServiceConnection，
     * 注意已经初始化了，就不要再初始化了，此举可保证全局有唯一变量
     */
    private void initServiceConnection() {
        // One instance is kept because unbindService must receive the same ServiceConnection
        // object that was passed to bindService.
        if (serviceConnection != null) {
            return;
        }
        serviceConnection = new ServiceConnection() {
            @Override//连接成功
            public void onServiceConnected(ComponentName name, IBinder ibinder) {
                // Once the binder arrives, the account result is delivered at once through
                // initAccount.
                service = IMyService.Stub.asInterface(ibinder);
                LogUtil.d(TAG, "onServiceConnected");
                initAccount();
            }

            @Override//失去连接
            public void onServiceDisconnected(ComponentName name) {
                LogUtil.e(TAG, "onServiceDisconnected");
                // queryAccount then returns null until a new binding delivers a binder.
                service = null;
            }
        };
    }

    /**
     * 连接share进程，返回true表示绑定成功
     * @return
     */
    public boolean bindShareService() {
        // Stays false when bindService returns false or throws, for example with a null context.
        boolean ret = false;
        Intent intent = new Intent("org.zx.AuthComp.IMyService");
        intent.setPackage("org.zx.AuthComp");
        initServiceConnection();
        try {
            ret = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (NullPointerException e) {
            LogUtil.w(TAG, "bindService failed", e);
        }
        // bindService only starts the binding, and the result normally comes later through
        // onServiceConnected; a binder kept from an earlier connection lets the account be handled
        // right away.
        if (ret && service != null) {//已连接，直接处理帐号信息
            initAccount();
        }
        LogUtil.w(TAG, "bindService:" + ret + ",serviceConnection:" + serviceConnection);
        return ret;
    }

    /**
     * 断开链接
     */
    public void unbindShareService() {
        LogUtil.w(TAG, "unBindShareService:" + this + serviceConnection);
        if (serviceConnection != null) {
            try {
                context.unbindService(serviceConnection);
            } catch (Exception e) {
                LogUtil.w(TAG, "unBindShareService failed. " + e.getMessage());
            }
            // Cleared so the next bindShareService builds a fresh connection.
            serviceConnection = null;
        }
        service = null;
    }

    /**
     * Returns the string at key, or "" for malformed JSON, a missing key or a non-String value
     * that fails the cast, so {"uid":42} gives "" for uid.
     */
    public String getJsonString(String key, String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            return (String) jsonObject.get(key);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 从帐号服务获取帐户信息，没有帐号时返回null
     *
     * @return
     */
    public EvtGetAccout queryAccount() {
        try {
            if (null == service) {
                return null;
            }
            String accountJson = service.getVersion();
            String keyNameId = "uid";
            String keyLoginName = "nickname";
            String keyInputName = "username";
            String keyMobile = "mobile";
            String keyToken = "token";
            String id = getJsonString(keyNameId, accountJson);
            String loginName = getJsonString(keyLoginName, accountJson);
            String inputName = getJsonString(keyInputName, accountJson);
            String mobile = getJsonString(keyMobile, accountJson);
            String token = getJsonString(keyToken, accountJson);
            // Only uid decides whether an account exists. {"uid":"7"} yields an event with id "7"
            // and every other field "", while {"nickname":"a"} yields null.
            if (null != id && id.length() > 0) {
                return new EvtGetAccout(id, inputName, loginName, mobile,token);
            }
        } catch (Exception e) {
            // Remote errors from the service are printed and treated as no account.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据模式通过EventBus或回调返回帐号信息，无帐号时跳转到帐号界面
     */
    public void initAccount() {
        EvtGetAccout evtGetAccout = queryAccount();
        if (!isCallbackMode) {
            if (evtGetAccout != null) {
                LogUtil.e(TAG, "initAccount() has account");
                EventBus.getDefault().post(evtGetAccout);
            } else {
                startAccountActivity();
            }
        } else {
            // The callback receives null when there is no account.
            if (callback != null) {
                callback.onAccountResult(evtGetAccout);
                LogUtil.w(TAG, "initAccount() evtGetAccout:" + evtGetAccout);
            } else {
                // Without a callback, a missing account is replaced by a placeholder built with
                // "NO ACCOUNT", so an EvtBackAccountID with requestCode is posted in every case.
                if (evtGetAccout == null) {
                    evtGetAccout = new EvtGetAccout("NO ACCOUNT", "", "");
                }
                LogUtil.e(TAG, ".post(new EvtBackAccountID_id= " + evtGetAccout.getId());
                EventBus.getDefault().post(new EvtBackAccountID(evtGetAccout.getId(), requestCode, evtGetAccout.getLoginName()));
            }
        }
    }

    /**
     * Launches the Intent stored under "intent" in the getState bundle with request code 112.
     * context must be an Activity; any failure, including a ClassCastException or a null service,
     * is only printed.
     */
    public void startAccountActivityNewTask() {
        try {
            Intent newtaskintent = (Intent) service.getState().getParcelable("intent");
            newtaskintent.putExtra("invoker", "ztecloud");
            ((Activity) context).startActivityForResult(newtaskintent, 112);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转到帐号界面
     */
    public void startAccountActivity() {
        // Same pattern, but reads getAccessState and uses request code 111; failures are dropped
        // without logging.
        try {
            Intent accountIntent = (Intent) service.getAccessState().getParcelable("intent");
            accountIntent.putExtra("invoker", "ztecloud");
            ((Activity) context).startActivityForResult(accountIntent, 111);
        } catch (Exception e) {
            // 忽略跳转失败
        }
    }

    /**
     * 打开帐号服务提供的界面，并等待结果返回
     * @throws Exception
     */
    public void startIntentForResult(Activity activity, int requestCode) throws Exception {
        // Nothing is caught here: a null service, or a bundle without "intent", throws to the
        // caller.
        IMyService service = this.service;
        Intent accountIntent = (Intent) service.getSessionInfo().getParcelable("intent");
        accountIntent.putExtra("invoker", "ztecloud");

        activity.startActivityForResult(accountIntent, requestCode);
    }

    /**
     * 帐号查询结果回调
     */
    public interface AccountCallback {
        /**
         * Called from initAccount only in callback mode, with null when no account exists.
         */
        void onAccountResult(EvtGetAccout evtGetAccout);
    }
    /**
     * Must be set before the connection fires; while it is null, callback mode falls back to
     * posting EvtBackAccountID.
     */
    public void setAccountCallback(AccountCallback callback) {
        this.callback = callback;
    }
}
