/*
 * Disconnect event holding a device name and whether the disconnect was forced, both fixed at
 * construction.
 */
package com.braranor.httpd.evt;

/**
 * 断开连接event...
 */
public class EvtPcDisConnect {
    private String deviceName;
    private boolean forced;

    public EvtPcDisConnect(String deviceName,boolean isForced) {
        this.deviceName = deviceName;
        this.forced=isForced;
    }
}
