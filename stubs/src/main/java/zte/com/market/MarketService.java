/*
 * Stand-in for the app store's download service (action "zte.com.market.service.IMyMarketService" in package
 * zte.com.market). It knows the apps of the store catalogue (BackupApi.addStoreApp) and walks each requested
 * download through the store's states: 1 waiting, 2 downloading, 6 downloaded, 8 installed; an app the store does
 * not have fails with 5. cancelDownload forgets it (state 0). Nothing is really downloaded or installed.
 */
package zte.com.market;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.talletia.stubs.server.BackupApi;

import java.util.HashMap;
import java.util.Map;

public class MarketService extends Service {
    public static final String ACTION = "zte.com.market.service.IMyMarketService";
    private static final int[] STEPS = {1, 2, 6, 8};

    public static class Store extends IMyMarketService.Stub {
        private final Map<String, Integer> downloads = new HashMap<>();

        @Override
        public synchronized void startDownload(String packageName, String caller) {
            downloads.put(packageName, BackupApi.hasStoreApp(packageName) ? 0 : -1);
        }

        @Override
        public synchronized void cancelDownload(String packageName) {
            downloads.remove(packageName);
        }

        @Override
        public synchronized int getDownloadState(String packageName) {
            Integer step = downloads.get(packageName);
            if (step == null) {
                return 0;
            }
            if (step < 0) {
                return 5;
            }
            downloads.put(packageName, Math.min(step + 1, STEPS.length - 1));
            return STEPS[step];
        }
    }

    private final Store store = new Store();

    @Override
    public IBinder onBind(Intent intent) {
        return store;
    }
}
