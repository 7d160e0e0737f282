/*
 * Declares no members, so implementing it adds only the type itself.
 */
package cn.dradaria.cloud.sync.framework;

public interface SyncEnvironmentMonitor {
}
