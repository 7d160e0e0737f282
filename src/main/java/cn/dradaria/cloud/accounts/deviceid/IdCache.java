/*
 * Holds three private settings with defaults: enabled true, refreshing false, expireMillis 5000.
 */
package cn.dradaria.cloud.accounts.deviceid;

public class IdCache {
    private boolean enabled = true;
    private boolean refreshing = false;
    private long expireMillis = 5000L;
}
