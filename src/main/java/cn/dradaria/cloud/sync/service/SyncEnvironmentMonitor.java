package cn.dradaria.cloud.sync.service;

import cn.dradaria.cloud.service.common.SyncType;

/**
 * The environment events the sync service hands to its sync manager.
 */
public interface SyncEnvironmentMonitor {

    void onConnectivityChanged();

    void onBatteryChanged();

    void onJobScheduled();

    void onPowerConnected();

    void onSyncTrigger();

    void setSyncEnabled(SyncType syncType, boolean enable);
}
