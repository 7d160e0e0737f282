/*
 * Security categories that BaseWifiAdmin.getSecurityMode assigns to scan results.
 */
package com.braranor.share.sdk.wifi;

public enum SecurityModeEnum {
    OPEN,
    WEP,
    WPA,
    WPA2,
}
