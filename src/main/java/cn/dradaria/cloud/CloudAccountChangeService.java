/*
 * Takes account-change intents off the IntentService queue one at a time and hands each to the
 * storage handler, then to the finder receiver.
 */
package cn.dradaria.cloud;

import android.app.IntentService;
import android.content.Intent;

import cn.dradaria.cloud.finder.CloudFinderAccountChangerReceiver;
import cn.dradaria.cloud.storage.ui.utils.AccountChangeReceiver;

public class CloudAccountChangeService extends IntentService {
    @Override // android.app.IntentService
    protected void onHandleIntent(Intent intent) {
        new AccountChangeReceiver().handleAccountChange(this, intent);
        new CloudFinderAccountChangerReceiver().onReceive(this, intent);
    }

    public CloudAccountChangeService() {
        super("CloudAccountChangeService");
    }
}
