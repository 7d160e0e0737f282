/*
 * Picks the AccountEntry implementation for the configured server type. getAccountEntry reads the
 * type from CloudConfigCtrl and logs it. Every branch of its switch, test and dev included, ends
 * in createDefaultAccountEntry, which builds a new ZteAccountEntry on each call.
 */
package cn.dradaria.cloud.accounts;

import android.content.Context;

import cn.dradaria.cloud.accounts.zteaccount.ZteAccountEntry;
import cn.dradaria.cloud.common.dev.CloudConfigCtrl;
import cn.dradaria.cloud.common.dev.ServerType;
import cn.dradaria.cloud.utils.LogUtil;

public class AccountEntryFactory {
    public static String TAG = "AccountEntryFactory";
    public static boolean enabled = false;

    public AccountEntryFactory() {
        super();
    }

    /**
     * 根据服务器类型获取对应Entry
     */
    public static AccountEntry getAccountEntry(Context context) {
        AccountEntry cloudAccountSystem;
        ServerType serverType = CloudConfigCtrl.getServerType(context);
        LogUtil.d(TAG, "AccountEntryFactory type=" + serverType + " context=" + context);
        // The TEST and DEV cases fall through to default, so the server type does not change which
        // entry is returned.
        switch (serverType) {
            case TEST_SERVER_ADDRESS:
            case DEV_SERVER_ADDRESS:

            default:
                cloudAccountSystem = createDefaultAccountEntry(context);
                break;
        }
        return cloudAccountSystem;
    }

    private static AccountEntry createDefaultAccountEntry(Context context) {
        return new ZteAccountEntry(context);
    }
}
