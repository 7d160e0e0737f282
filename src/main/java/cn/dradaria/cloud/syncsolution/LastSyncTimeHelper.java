/*
 * Keeps a counter for each sync type in the sync_adapter_config preferences, under the type name
 * followed by client_last_sync_time, and caches one entry statically. Both methods are
 * synchronized on the class, so the cache and the store change together.
 */
package cn.dradaria.cloud.syncsolution;

import android.content.Context;

import cn.dradaria.cloud.utils.SharedPreferencesCtrl;

public class LastSyncTimeHelper {

    /**
     * -2 means not read yet, and -1 is returned when nothing is stored. One static value holds
     * the time of the sync type named in cachedSyncTypeName.
     */
    private static long cachedLastSyncTime = -2L;
    private static String cachedSyncTypeName = null;

    public static synchronized long getLastSyncTime(Context context, SyncDataConfig config) {
        // Reads again when nothing is cached yet or the cache belongs to another type: a value
        // cached for type A is replaced when type B is asked for.
        if (cachedLastSyncTime < -1 || !config.syncType.name().equals(cachedSyncTypeName)) {
            SharedPreferencesCtrl preferences = new SharedPreferencesCtrl(context, "sync_adapter_config");
            cachedLastSyncTime = preferences.getLong(config.syncType.name() + "client_last_sync_time", -1L);
            cachedSyncTypeName = config.syncType.name();
        }
        return cachedLastSyncTime;
    }

    public static synchronized void advanceLastSyncTime(Context context, SyncDataConfig config) {
        SharedPreferencesCtrl preferences = new SharedPreferencesCtrl(context, "sync_adapter_config");
        // Counts up from the stored value and ignores the cache; a missing value counts as 0, so
        // the first advance stores 1.
        cachedLastSyncTime = preferences.getLong(config.syncType.name() + "client_last_sync_time", 0L) + 1L;
        cachedSyncTypeName = config.syncType.name();
        preferences.put(config.syncType.name() + "client_last_sync_time", cachedLastSyncTime);
    }

}
