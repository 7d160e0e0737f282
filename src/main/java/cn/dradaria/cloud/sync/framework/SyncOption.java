/*
 * Lists two sync modes, SYNC and PUSH, with no fields or behaviour of their own.
 */
package cn.dradaria.cloud.sync.framework;

public enum SyncOption {
    SYNC,
    PUSH
}
