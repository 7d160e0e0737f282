/*
 * Event object holding one device name, fixed by the constructor.
 */
package com.braranor.httpd.evt;

/**
 * 连接event...
 */
public class EvtPcConnect {
    private String deviceName;

    public EvtPcConnect(String deviceName) {
        this.deviceName = deviceName;
    }
}
