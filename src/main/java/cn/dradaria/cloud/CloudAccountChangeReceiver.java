/*
 * Listens for the logout broadcast, releases the account manager, and passes a package-scoped
 * account-change intent with change=logout to the storage handler and then the finder handler. The
 * receiver is a lazily created shared instance, so the object that registers is the same one that
 * is later unregistered. The main application process registers it at startup and unregisters it
 * on terminate.
 */
package cn.dradaria.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.dradaria.cloud.accounts.NubiaAccountManager;
import cn.dradaria.cloud.finder.CloudFinderAccountChangerReceiver;
import cn.dradaria.cloud.storage.ui.utils.AccountChangeReceiver;
import cn.dradaria.cloud.utils.LogUtil;

import com.talletia.cloud.push.CloudPushUtil;

public class CloudAccountChangeReceiver extends BroadcastReceiver {
    public static CloudAccountChangeReceiver instance;

    public static CloudAccountChangeReceiver getInstance() {
        if (instance == null) {
            instance = new CloudAccountChangeReceiver();
        }
        return instance;
    }

    public void dispatchAccountChange(Context context, Intent intent) {
        // Clears the push secret key first, then runs the storage handler and the finder handler
        // in that order on the calling thread.
        CloudPushUtil.clearSecretKey(context);
        new AccountChangeReceiver().handleAccountChange(context, intent);
        new CloudFinderAccountChangerReceiver().onReceive(context, intent);
    }

    public void registerLogoutReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("org_zx_AuthComp_zte_account_logout");
        // Flags value 2 is Context.RECEIVER_EXPORTED, so other apps may deliver the logout action.
        context.registerReceiver(this, filter, 2);
    }

    public void unregisterLogoutReceiver(Context context) {
        try {
            // This throws if this instance was never registered; that case is only logged.
            context.unregisterReceiver(this);
        } catch (Exception e) {
            LogUtil.d("nubiaCloud_Acc", "unregister failed! " + e.getMessage());
        }
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        if (LogUtil.DEBUG) {
            LogUtil.d("nubiaCloud_Acc", "CloudAccountChangeReceiver onReceive action is " + intent.getAction());
        }
        if (!intent.getAction().equals("org_zx_AuthComp_zte_account_logout")) {
            return;
        }
        // Only the logout action reaches here, and the account manager is released before the
        // handlers are told.
        NubiaAccountManager.getInstance(context.getApplicationContext()).release();
        Intent intentAccountChange = new Intent("cn.dradaria.cloud.account.change");
        if (LogUtil.DEBUG) {
            LogUtil.d("nubiaCloud_Acc", "accountChange extra is " + "logout");
        }
        intentAccountChange.putExtra("change", "logout");
        intentAccountChange.setPackage(context.getPackageName());
        dispatchAccountChange(context, intentAccountChange);
    }
}
