/*
 * Wraps WifiManager to enable Wi-Fi, scan, read the current connection, list saved networks and
 * build a network configuration from an SSID, password and cipher code. Saved networks are cached
 * in fields. loadConfiguredNetworks fills networkList, which getNetworkIdBySsid and connectNetwork
 * then search, so it must run before either of them. SSIDs are compared in the quoted form the
 * platform stores, so Home is matched as "Home" with its quotes. createConfiguration deletes any
 * saved entry with the same SSID before connectToNetwork adds the new one, enables it and saves.
 */
package cn.dradaria.cloud.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import cn.dradaria.cloud.utils.LogUtil;

import java.util.List;

/**
 * the wifi class to add, connect, enable and search configuration and networks
 *
 */
public class FinderMobileWiFiAdmin {
    private WifiManager wifiManager;  
    private WifiInfo connectionInfo; 
    /**
     * Filled by startScan and handed out unchanged by getScanResults until the next scan.
     */
    private List<ScanResult> scanResults;
    /**
     * Snapshot taken by loadConfiguredNetworks; null until that has run once.
     */
    private List<WifiConfiguration> networkList;
    /**
     * Overwritten by both findConfiguredNetwork and startScan.
     */
    private List<WifiConfiguration> configuredNetworks;
    public FinderMobileWiFiAdmin(Context context) {  
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);  
        connectionInfo = wifiManager.getConnectionInfo();  
    }  
      
    /**
     * Linear search of the networkList snapshot that returns the networkId of the first entry
     * whose SSID equals ssid exactly, or -1 when none does. The caller must pass the quoted form:
     * "Home" with quotes matches, bare Home does not. Each entry's SSID and id are logged as it is
     * checked.
     */
    public int getNetworkIdBySsid(String ssid){
        int i=0;
        for (i=0; i < this.networkList.size();i++) {
            LogUtil.i(this.networkList.get(i).SSID,String.valueOf(this.networkList.get(i).networkId));
            if( this.networkList.get(i).SSID.equals(ssid)){
                return networkList.get(i).networkId;
            }
        }
        return -1;
    }
    
    /**
     * Returns false if id is not in networkList. Otherwise it tries enableNetwork(id, true) up to
     * 3 times and returns whether it succeeded.
     */
    public boolean connectNetwork(int id){
        int i=0;
            for (i=0; i < this.networkList.size();i++) {
                if(this.networkList.get(i).networkId == id){
                    boolean enable;
                        enable = false;
                        // retry until the network is enabled, at most 3 tries
                        for (int tries = 0; !enable && tries < 3; tries++) {
                            // With attemptConnect true, the platform is asked to connect to this
                            // network and disable the others. A true result means the request was
                            // accepted, not that a link is up.
                            enable = wifiManager.enableNetwork(id, true);
                        }
                    return enable;
                }

            }
        return false;
        
    }

    
    public boolean connectToNetwork(String strSSID, String strPassword, int enmCipherType) {

        // Polls every 100 ms while the radio is still turning on, so the configuration is added
        // only after that phase ends. The loop has no time limit, and an interrupt is swallowed
        // and polling continues.
        while(wifiManager.getWifiState() == android.net.wifi.WifiManager.WIFI_STATE_ENABLING) {
            try
            {
                Thread.currentThread();
                
                Thread.sleep(100L);
            } catch(InterruptedException ie) {};
        }
        // Building the configuration also removes any saved network whose stored SSID equals
        // the quoted strSSID.
        WifiConfiguration conf = createConfiguration(strSSID, strPassword, enmCipherType);
        //define network id  
        int networkId = wifiManager.addNetwork(conf);    
        
        //enable network and expect connect  
        boolean isConnect = wifiManager.enableNetwork(networkId, true);  
        
        //save  
        wifiManager.saveConfiguration();

        // Reports only whether enableNetwork accepted the request; the result of saveConfiguration
        // is not checked.
        return isConnect;
    }
    
    /**
     * Starts from a fresh configuration with every allowed-set cleared and sets the quoted SSID.
     * For the three known cipher codes it also fills in keys and allowed algorithms; any other
     * code yields a configuration with only the SSID set. As a side effect it deletes a saved
     * network whose SSID matches.
     */
    public WifiConfiguration createConfiguration(String strSSID, String strPassword,int enmCipherType) {
        WifiConfiguration conf = new WifiConfiguration(); 
        conf.allowedAuthAlgorithms.clear();  
        conf.allowedGroupCiphers.clear();  
        conf.allowedKeyManagement.clear();  
        conf.allowedPairwiseCiphers.clear();  
        conf.allowedProtocols.clear();
        // Home becomes "Home" with quotes, the form in which saved networks hold their SSID and
        // the form findConfiguredNetwork compares against.
        conf.SSID = "\"" + strSSID + "\"";  

        // findConfiguredNetwork never returns null, so removeNetwork runs only when the returned
        // configuration carries a saved network's id.
        WifiConfiguration tempConfig = findConfiguredNetwork(conf.SSID);  
        if (tempConfig != null && tempConfig.networkId != -1) {  
            wifiManager.removeNetwork(tempConfig.networkId);  
        }
        
        // Open network: no key management, an empty first WEP key and key index 0.
        if(enmCipherType == WifiCipherType.OPEN) {
            conf.wepKeys[0] = "";  
            conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            conf.wepTxKeyIndex = 0;  
        } 
        
        // WEP: the quoted password is taken as ASCII text rather than hex. Shared-key auth and all
        // four group ciphers are allowed. hiddenSSID makes the platform probe for the SSID
        // directly.
        if(enmCipherType == WifiCipherType.WEP) {  
            conf.hiddenSSID = true;  
            conf.wepKeys[0] = "\"" + strPassword + "\"";   
            conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);    
            conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);    
            conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);   
            conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);   
            conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);   
            conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);   
            conf.wepTxKeyIndex = 0;                
        } 
        
        // WPA: the quoted preSharedKey is taken as an ASCII passphrase. TKIP and CCMP are allowed
        // both as pairwise and as group ciphers, with WPA_PSK key management.
        if(enmCipherType == WifiCipherType.WPA) {  
            conf.preSharedKey = "\"" + strPassword + "\"";  
            conf.hiddenSSID = true;  
            conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);   
            conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);   
            conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);   
            conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);   
            conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);   
            conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);   
            conf.status = WifiConfiguration.Status.ENABLED;    
        } 
        return conf;
    }
    /**
     * Replaces networkList with the platform's current saved networks and logs each SSID and id.
     * getNetworkIdBySsid and connectNetwork read this snapshot, not live data.
     */
    public void loadConfiguredNetworks(){
        //load up all of the configured networks
        networkList = wifiManager.getConfiguredNetworks();
        int i;
        for (i=0; i < networkList.size();i++) {
            LogUtil.i("getConfiguration",networkList.get(i).SSID);
            LogUtil.i("getConfiguration",String.valueOf(networkList.get(i).networkId));
        }
       
    }
    /**
     * Refreshes configuredNetworks and scans the whole list, overwriting conf on each match, so
     * the last entry with an equal SSID wins. With no match, or a null or empty list, it returns a
     * new blank configuration whose networkId is -1.
     */
    public WifiConfiguration findConfiguredNetwork(String strSSID) {
        configuredNetworks = wifiManager.getConfiguredNetworks();
        WifiConfiguration conf = new WifiConfiguration();
        if(configuredNetworks != null && configuredNetworks.size() > 0)  
        {  
            for(int i=0 ; i<configuredNetworks.size();i++) {  
                if(configuredNetworks.get(i).SSID.equals(strSSID))  
                {   
                    conf = configuredNetworks.get(i);  
                }  
            }
        }
        return conf;
    }
    
    /**
     * Only requests that Wi-Fi be turned on and returns at once; connectToNetwork waits out the
     * enabling state itself.
     */
    public void enableWifi() {
        if ( ! wifiManager.isWifiEnabled())  {
            wifiManager.setWifiEnabled(true);          
        }
        
    }
    /**
     * Results are read right after the scan is requested, so they hold what the platform last
     * cached rather than the outcome of this request.
     */
    public void startScan() {
        wifiManager.startScan();
        scanResults = wifiManager.getScanResults();
        configuredNetworks =wifiManager.getConfiguredNetworks();
    }
    public WifiInfo refreshConnectionInfo() {
        connectionInfo = wifiManager.getConnectionInfo();
        return connectionInfo;
    }

    /**
     * Null until startScan has run.
     */
    public List<ScanResult> getScanResults() {
        return scanResults;
    }
  
}
