/*
 * Wraps a list of ScanResult objects, storing and returning the same list reference it was given.
 */
package com.braranor.share.sdk.wifi.evt;

import android.net.wifi.ScanResult;

import java.util.List;

public class EvtWifiScanResults {

    private List<ScanResult> results;

    public EvtWifiScanResults(List<ScanResult> results) {
        this.results = results;
    }

    public List<ScanResult> getResults() {
        return results;
    }
}
