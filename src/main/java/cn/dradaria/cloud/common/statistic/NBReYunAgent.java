/*
 * Wraps the ReYunSDK singleton for this app's analytics. initReYun reads a user id from the first
 * account of one fixed account type and passes it, along with a key and channel pair chosen by the
 * test flag, to the SDK's init. The other methods forward page and lifecycle names to the SDK's
 * session start and end tracking. countEvent records a custom event with a fixed count of one.
 * Every tracking call goes through the same SDK instance that initReYun configures.
 */
package cn.dradaria.cloud.common.statistic;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import cn.dradaria.cloud.utils.LogUtil;

import com.dradaria.reyun.sdk.ReYunSDK;

import java.util.HashMap;
import java.util.Map;

public class NBReYunAgent {
    /**
     * Returns the user data stored under key for the first account of the fixed type. It returns
     * null when no such account exists or when any lookup throws. If there are several accounts,
     * only index 0 is read.
     */
    public static String getAccountUserData(Context ctx, String key) {
        try {
            AccountManager amr = AccountManager.get(ctx);
            Account[] accounts = amr.getAccountsByType("com.ztemt");
            if (accounts != null && accounts.length > 0) {
                LogUtil.d("ReYun get userId");
                return amr.getUserData(accounts[0], key);
            }
        } catch (Exception e) {

        }
        return null;
    }

    public static void initReYun(Context context, boolean isTestEnv) {
        try {
            LogUtil.d("ReYun Init");
            String userId = getAccountUserData(context, "userId");
            LogUtil.d("ReYun Init userId is11 " + userId);
            // A missing account or missing user data yields an empty id rather than null, so init
            // always receives a string.
            if (userId == null) {
                userId = "";
            }
            LogUtil.d("ReYun Init userId is " + userId);
            // Both branches pass the same third channel string; only the app key, the numeric
            // channel id and the SDK environment differ.
            if (isTestEnv) {
                String reyun_test_app_key_v7 = "YOUR_REYUN_TEST_APP_KEY";
                String reyun_test_channel_id_v7 = "1310141";
                String mChannelId = "nubia_rom";
                ReYunSDK.setEnvironment(ReYunSDK.Environment.Test);
                ReYunSDK.getInstance().init(context, reyun_test_app_key_v7, reyun_test_channel_id_v7, mChannelId, userId);
            } else {
                String reyun_app_key_v7 = "YOUR_REYUN_APP_KEY";
                String reyun_channel_id_v7 = "944650";
                String mChannelId = "nubia_rom";
                ReYunSDK.setEnvironment(ReYunSDK.Environment.Release);
                ReYunSDK.getInstance().init(context, reyun_app_key_v7, reyun_channel_id_v7, mChannelId, userId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The type and value are passed both as direct arguments and inside the extension map, so each
     * call records one occurrence of eventName.
     */
    public static void countEvent(String eventName) {
        Map<String, Object> extensionMap = new HashMap<>();
        String type = "count";
        String value = "1";
        extensionMap.put("type", type);
        extensionMap.put("value", value);
        ReYunSDK.getInstance().trackCustomEvent(eventName, type, value, extensionMap);
    }

    public static void endPage(String pageName) {
        ReYunSDK.getInstance().trackSessionEnd(pageName);
    }

    public static void startPage(String pageName) {
        ReYunSDK.getInstance().trackSessionStart(pageName);
    }

    /**
     * The context is unused. Pause ends the session named by className and onResume starts it, the
     * same pairing endPage and startPage use for page names.
     */
    public static void onPause(Context context, String className) {
        ReYunSDK.getInstance().trackSessionEnd(className);
    }

    public static void onResume(Context context, String className) {
        ReYunSDK.getInstance().trackSessionStart(className);
    }
}
