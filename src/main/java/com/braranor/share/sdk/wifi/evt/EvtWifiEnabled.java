/*
 * Carries one boolean enabled flag, set only through the constructor.
 */
package com.braranor.share.sdk.wifi.evt;

public class EvtWifiEnabled {

    private boolean enabled;

    public EvtWifiEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return this.enabled;
    }
}
