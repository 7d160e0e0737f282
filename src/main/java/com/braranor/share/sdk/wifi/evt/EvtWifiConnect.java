/*
 * Carries a network id and, optionally, an SSID string; the network id can still be changed after
 * construction with setNetId.
 */
package com.braranor.share.sdk.wifi.evt;

public class EvtWifiConnect {

    private int netId;
    private String ssid;

    /**
     * With this constructor the SSID stays null, so callers of getSsid must handle null.
     */
    public EvtWifiConnect(int netId) {
        this.netId = netId;
    }

    public EvtWifiConnect(int netId, String ssid) {
        this.netId = netId;
        this.ssid = ssid;
    }

    public String getSsid() {
        return ssid;
    }

    public int getNetId() {
        return netId;
    }

    public void setNetId(int netId) {
        this.netId = netId;
    }
}
