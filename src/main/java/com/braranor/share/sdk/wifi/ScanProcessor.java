/*
 * Declares only an empty nested interface, IWifiScanResult, with no methods.
 */
package com.braranor.share.sdk.wifi;

public class ScanProcessor {
    public interface IWifiScanResult {
    }
}
