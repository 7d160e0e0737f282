/*
 * Event carrying an integer state; ASserviceAgent posts 0 and refusal reasons.
 */
package com.braranor.share.evt;


public class EvtCpWifi {
    int state;
    public EvtCpWifi(int state) {
        this.state = state;
    }
    public int getState() {
        return state;
    }
}
