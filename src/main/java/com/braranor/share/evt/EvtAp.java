/*
 * Access point event holding an id, plus SSID and password when built with them.
 */
package com.braranor.share.evt;

public class EvtAp {

    private int apId;
    private String ssid;
    private String password;
    private boolean secured;

    public EvtAp(int apId){
        this.apId = apId;
    }

    /**
     * Only this constructor sets secured to true; the id-only one leaves ssid and password null
     * and secured false.
     */
    public EvtAp(String ssid,String password,int apId){
        this.apId = apId;
        this.ssid = ssid;
        this.password = password;
        secured = true;
    }

    public String getSsid(){
        return this.ssid;
    }

    public String getPassword(){
        return this.password;
    }

    public int getApId(){
        return this.apId;
    }

    public boolean isSecured(){
        return this.secured;
    }
}
