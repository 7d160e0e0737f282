/*
 * Callbacks that report whether work is in progress; IntentSyncService stops itself on onIdle.
 */
package cn.dradaria.cloud.sync.task;

public interface StatusListener {

    void onIdle();

    void onBusy();
}
