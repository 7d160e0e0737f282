/*
 * A single wrapper over one private SharedPreferences file that holds the environment string, the
 * login name, a proxy value and a proxy-enabled flag. getInstance builds the only instance from
 * the first Context it receives. The public getters and savers pass fixed keys to private typed
 * helpers, which return the default or false when the key is null.
 */
package cn.dradaria.cloud.ali.util;

import android.content.Context;
import android.content.SharedPreferences;

public class UserPreferences {
    private static final String USER_PREFERENCE = "user_preference";
    private static final String KEY_ENV_STR = "env_str";
    private static final String KEY_LOGIN_NAME = "user_login_name";
    private static final String KEY_PROXY_VALUE = "proxy_value";
    private static final String KEY_PROXY_ENABLE = "proxy_enable";
    private static UserPreferences sInstance;

    /**
     * The Context from the first getInstance call stays referenced by the static instance.
     */
    private Context mContext;
    /**
     * One Editor is created once and reused by every save. Each put is followed by commit, which
     * writes synchronously and reports success.
     */
    private SharedPreferences.Editor mEditor;
    private SharedPreferences mSharedPreferences;

    private UserPreferences(Context context) {
        mContext = context;
        mSharedPreferences = mContext.getSharedPreferences(USER_PREFERENCE,
                Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
    }

    private boolean _setBooleanPreferences(String key, boolean value) {
        if (key == null)
            return false;
        mEditor.putBoolean(key, value);
        return mEditor.commit();
    }

    private boolean _setStringPreferences(String key, String value) {
        if (key == null)
            return false;
        mEditor.putString(key, value);
        return mEditor.commit();
    }

    /**
     * The method is synchronized, so concurrent first calls build only one instance. Later calls
     * ignore their Context argument.
     */
    public static synchronized UserPreferences getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UserPreferences(context);
        }
        return sInstance;
    }

    private boolean _getBooleanPreferences(String key, boolean defValue) {
        if (key == null)
            return defValue;
        return mSharedPreferences.getBoolean(key, defValue);
    }

    private String _getStringPreferences(String key, String defValue) {
        if (key == null)
            return defValue;
        return mSharedPreferences.getString(key, defValue);
    }

    public String getEnvStr() {
        // Returns "release" when no environment string has been saved.
        return _getStringPreferences(KEY_ENV_STR, "release");
    }

    public String getLoginName() {
        return _getStringPreferences(KEY_LOGIN_NAME, "");
    }

    public String getProxy() {
        return _getStringPreferences(KEY_PROXY_VALUE, "");
    }

    public boolean getProxyState(boolean defValue) {
        return _getBooleanPreferences(KEY_PROXY_ENABLE, defValue);
    }

    /**
     * The commit result is dropped, so callers are not told when a write fails.
     */
    public void saveEnvStr(String envStr) {
        _setStringPreferences(KEY_ENV_STR, envStr);
    }

    public void saveLoginName(String loginName) {
        _setStringPreferences(KEY_LOGIN_NAME, loginName);
    }

    public void saveProxyState(boolean enable) {
        _setBooleanPreferences(KEY_PROXY_ENABLE, enable);
    }

    public void setProxy(String proxyValue) {
        _setStringPreferences(KEY_PROXY_VALUE, proxyValue);
    }

}
