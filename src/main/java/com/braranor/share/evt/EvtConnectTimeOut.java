/*
 * Event carrying a single IP string that is set at construction.
 */
package com.braranor.share.evt;


public class EvtConnectTimeOut {
    public String ip = null;
    public EvtConnectTimeOut(String ip){
        this.ip = ip;
    }
}
