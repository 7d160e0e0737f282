package com.braranor.backup.format.vxx.wifi;

/**
 * One saved Wi-Fi network as backed up: SSID, key, key management, hidden-SSID scan flag and the
 * auto-join flag.
 */
public class AP {
    public String ssid;
    private String psk;
    private String keyMgmt;
    private String scanSsid;
    private String allowAutoJoin;

    public AP() {
    }

    public AP(String ssid, String psk, String keyMgmt, String scanSsid) {
        this.ssid = ssid;
        this.psk = psk;
        this.keyMgmt = keyMgmt;
        this.scanSsid = scanSsid;
    }

    public String getSsid() { return ssid; }

    public void setSsid(String ssid) { this.ssid = ssid; }

    public String getPsk() { return psk; }

    public void setPsk(String psk) { this.psk = psk; }

    public String getKeyMgmt() { return keyMgmt; }

    public void setKeyMgmt(String keyMgmt) { this.keyMgmt = keyMgmt; }

    public String getScanSsid() { return scanSsid; }

    public void setScanSsid(String scanSsid) { this.scanSsid = scanSsid; }

    public String getAllowAutoJoin() { return allowAutoJoin; }

    public void setAllowAutoJoin(String allowAutoJoin) { this.allowAutoJoin = allowAutoJoin; }

}
