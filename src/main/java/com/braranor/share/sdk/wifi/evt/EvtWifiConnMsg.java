/*
 * Holds one integer code, fixed when the object is constructed.
 */
package com.braranor.share.sdk.wifi.evt;

public class EvtWifiConnMsg {

    private int code;

    public EvtWifiConnMsg(int code) {
        this.code = code;
    }
}
