/*
 * One row of the Wi-Fi list: a scan result plus the saved and connecting flags the adapter draws.
 */
package cn.dradaria.cloud.wifi;

import android.net.wifi.ScanResult;

class WifiListItem {
    
    ScanResult scanResult;
    /**
     * Set when a saved network has the same SSID at the time the list was built.
     */
    boolean saved=false;
    /**
     * Set and cleared on the worker thread during a connect attempt.
     */
    boolean connecting=false;
    
}
