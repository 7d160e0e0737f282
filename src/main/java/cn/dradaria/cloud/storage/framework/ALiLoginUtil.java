/*
 * Persists a login flag under the key "ali_login" in the "ali_code" preferences store. setInLogin
 * writes the flag and copies it into NBStorageManager.initialized, while logout resets the stored
 * state and the in-memory code.
 */
package cn.dradaria.cloud.storage.framework;

import android.content.Context;

import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.SharedPreferencesCtrl;

public class ALiLoginUtil {
    private static int loginCode = -1;

    public static volatile boolean inLogin = false;

    public static void logout(Context mContext){
        SharedPreferencesCtrl sharedPreferencesCtrl = new SharedPreferencesCtrl(mContext, "ali_code");
        sharedPreferencesCtrl.put("ali_login", false);
        sharedPreferencesCtrl.clear();
        loginCode = -1;
    }

    public static void setInLogin(Context mContext,boolean in){
        LogUtil.d_tag("cloudALiLogin"," setInLogin is "+in);
        // The manager's initialized flag follows the login flag, so ending a login also marks it
        // as not initialized.
        NBStorageManager.initialized =in;
        SharedPreferencesCtrl sharedPreferencesCtrl = new SharedPreferencesCtrl(mContext, "ali_code");
        sharedPreferencesCtrl.put("ali_login", in);
    }

}
