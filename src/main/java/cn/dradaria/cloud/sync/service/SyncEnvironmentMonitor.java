package cn.dradaria.cloud.sync.service;

/**
 * Has no members, so implementing it adds no behaviour.
 */
public interface SyncEnvironmentMonitor {

}
