package com.talletia.cloud.push;

import android.content.Context;
import android.text.TextUtils;

import cn.dradaria.cloud.accounts.NubiaAccountManager;
import cn.dradaria.cloud.accounts.secret.CryptoManage;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.SharedPreferencesCtrl;

/**
 * 设置和获取推送密钥
 */
public class CloudPushUtil {

    /**
     * 只记录别名，始终返回0
     */
    public static int setAlias(Context context, String alias) {

        // Only logs; alias is not stored and the result is always 0.
        LogUtil.d("setAlias=" + alias);
        return 0;
    }
    /**
     * 获取服务器密钥
     */
    public static void fetchSecretKey(Context context) {

        // "device_tag" holds the secret key; an empty value means no key is cached.
        SharedPreferencesCtrl pushPreferences = new SharedPreferencesCtrl(context, "cloud_push");
        String secretKey = pushPreferences.getString("device_tag", "");
        LogUtil.d("ztecloud_push", "getSecretKey empty=" + TextUtils.isEmpty(secretKey));
        // With no cached key, a background request fetches one; otherwise the cached key goes
        // straight into CryptoManage.key.
        if (TextUtils.isEmpty(secretKey)) {
            CloudSecretKeyRequestTask cloudSecretKeyRequestTask = new CloudSecretKeyRequestTask(context);
            cloudSecretKeyRequestTask.start();
        } else {
            CryptoManage.key = secretKey;
        }
    }

    /**
     * 清除密钥
     */
    public static void clearSecretKey(Context context) {

        LogUtil.d("ztecloud_push",  "clearSecretKey");

        // Clears both the in-memory and the stored copy, so the next fetchSecretKey asks the
        // server again.
        CryptoManage.key = "";
        SharedPreferencesCtrl pushPreferences = new SharedPreferencesCtrl(context, "cloud_push");

        pushPreferences.put("device_tag", "");
    }




    /**
     * 检查用户
     */
    public static void checkPushRegistration(Context context) {
        // Starts an alias upload only when a logged-in account's type differs from the saved one
        // (saved once an upload succeeded); after that, calls for the same account do nothing.
        SharedPreferencesCtrl pushPreferences = new SharedPreferencesCtrl(context, "cloud_push");
        SharedPreferencesCtrl accoutPreferences = new SharedPreferencesCtrl(context, "cloud_account");
        String oldUserToken = pushPreferences.getString("user_token", "");
        String newUserToken = NubiaAccountManager.getInstance(context).getUserToken();
        //需要判断当前用户是否已经登录并上传了token
        boolean isAccountLoginPush = NubiaAccountManager.getInstance(context).isAccountExist();
        LogUtil.d_tag("ztecloud_push",  "checkPushRegist isAccountLoginPush = " +isAccountLoginPush);
        LogUtil.d_tag("ztecloud_push", "checkPushRegist newUserToken = " + newUserToken + ",oldUserToken:" + oldUserToken);
        //当前用户是注册用户，且当前用户和旧用户得token不一致或没有token
        if (isAccountLoginPush && !TextUtils.isEmpty(newUserToken) && !newUserToken.equals(oldUserToken)) {
            //设置标签前，需要将原来保存的别名删除
            accoutPreferences.put("alias","");
            // Resetting the flag makes CloudAliasRequestTask upload device info again for the new
            // account.
            accoutPreferences.put("PushAlias", false);
            //用户登录了，做别名上传操作
            // The task saves the new type once its upload succeeds, so a later check retries a
            // failed upload for the same account.
            CloudAliasRequestTask cloudAliasRequestTask = new CloudAliasRequestTask(context);
            cloudAliasRequestTask.start();
            LogUtil.d_tag("ztecloud_push", "checkPushRegist setAlias");
        }
    }
}
