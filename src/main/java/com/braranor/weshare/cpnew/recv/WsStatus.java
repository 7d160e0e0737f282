/*
 * Four link connection states: disconnected, connecting, connected or failed.
 */
package com.braranor.weshare.cpnew.recv;

public enum WsStatus {
    DISCONNECTED,
    CONNECT_SUCCESS,
    CONNECT_FAIL,
    CONNECTING
}
