/*
 * Bound service that takes a snapshot of the Wi-Fi and hotspot state when start is called and
 * later puts that state back when setMode is called. A restore is carried out by realRestore. Some
 * restores finish at once, and others switch a radio and record in wifiApState which broadcast
 * they wait for. The broadcast receiver, which only acts while needListen is set, matches the
 * incoming Wi-Fi or hotspot state change against that value and either takes the next step or
 * finishes. Clients call start first, then setState to name the shared network to remove, then
 * setMode to restore.
 */
package com.braranor.share.sdk.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.braranor.httpd.common.utils.WifiMangerUtil;
import com.braranor.log.ASlog;
import com.braranor.share.sdk.wifi.ASWifiAPAdmin;
import com.braranor.share.sdk.wifi.ASWifiAdmin;
import com.braranor.share.sdk.wifi.IRestoreAidlInterface;
import com.braranor.share.sdk.wifi.IRestoreCallBackInterface;

public class AsSaveRestoreNetStat extends Service {
	private final String tag = "ASApSerive";

	private Context context;

	private ASWifiAdmin wifiAdmin = null;
	
	public ASWifiAPAdmin wifiApAdmin = null;
	
	/**
	 * A value of 0 means no step is waiting. The other values name what the receiver waits for: 1
	 * hotspot off then rejoin Wi-Fi, 2 Wi-Fi off then start old hotspot, 3 hotspot off then
	 * restart old hotspot, 4 hotspot on then finish, 5 hotspot on then restore, 6 Wi-Fi on then
	 * restore, 7 Wi-Fi off then restore.
	 */
	private int wifiApState;

	/**
	 * Snapshot fields, written only by start and read by realRestore and the receiver.
	 */
	private boolean oldWifiEnabled = false;
    private String oldWifiName = null;
    private int oldWifiNetworkId = -1;
    private boolean oldWifiApEnabled = false;
    private WifiConfiguration oldWifiApConfig = null;
    
    private WifiManager wifiManager;
    
    /**
     * Written by setMode and reset to 0 by realRestore. While it is non-zero, a stop request is
     * deferred.
     */
    private int restoreMode;
	/**
	 * Gates the receiver, and in realRestore gates turning Wi-Fi on and rejoining the old network.
	 */
	private boolean needListen;
	/**
	 * Set by setMode(1) while a restore is in progress, so that restoreFinish stops the service
	 * later.
	 */
	private boolean pendingFinish;
	/**
	 * Saved network id of the shared network, set through setState. A value of -1 means there is
	 * nothing to remove.
	 */
	private int shareWifiId = -1;
	
	/**
	 * Returns to idle and stops listening, and performs a stop that was deferred while the restore
	 * ran.
	 */
	private void restoreFinish(){
		ASlog.info(tag,"restoreFinish");
		this.wifiApState = 0;
		needListen = false;
		if(pendingFinish){
			pendingFinish = false;
			stopSelf();
		}
	}

	//消息通知者管理列表
	final RemoteCallbackList<IRestoreCallBackInterface> callbacks = new RemoteCallbackList<IRestoreCallBackInterface>();

	@Override
	public void onCreate() {
		super.onCreate();
		ASlog.info(tag, "onCreate");
		context = this.getApplicationContext();
		wifiApState = 0;
		wifiManager = (WifiManager) getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		wifiApAdmin = new ASWifiAPAdmin(context);
		wifiAdmin = new ASWifiAdmin(context);
		IntentFilter apFilter = new IntentFilter();
		// The hotspot action is given as a string literal, so the receiver gets both hotspot and
		// Wi-Fi state changes.
		apFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
		apFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		context.registerReceiver(receiver, apFilter);
	}

	@Override
	public void onDestroy() {
		ASlog.info(tag, "onDestroy");
		wifiApState = 0;
		System.exit(0);
		context.unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	public class RestoreBinder extends IRestoreAidlInterface.Stub {
		@Override
		public int getState() throws RemoteException {
			return wifiApState;
		}
		
		/**
		 * Errors are logged and swallowed, so a failed removal never stops the restore that called
		 * it.
		 */
		public void clearWifiInfo() {
			try { 
				ASlog.debug(tag,"clearWifiInfo mAliveShareWifiId=" + shareWifiId);
				if (shareWifiId != -1) {
					wifiManager.removeNetwork(shareWifiId);
				}
			} catch (Exception e) {
				e.printStackTrace();
				ASlog.error(tag,"clearWifiInfo exception",e);
			}
		}
		
		/**
		 * Picks a branch from the snapshot: hotspot was on, Wi-Fi was on, or neither was on. For
		 * example, if the hotspot was on and Wi-Fi is now on, it removes the shared network,
		 * disables Wi-Fi and sets state 2. The Wi-Fi disabled broadcast then starts the old
		 * hotspot, and the hotspot enabled broadcast with state 2 calls restoreFinish.
		 */
		public final synchronized void realRestore(){
			restoreMode = 0;
			ASlog.info(tag,"realRestore");
			if(oldWifiApEnabled){
	        	ASlog.info(tag,"1");
	        	if(ASWifiAPAdmin.isWifiApEnabled()){
	        		ASlog.info(tag,"2");
	        		WifiConfiguration con = wifiApAdmin.getWifiApConfiguration();
		        	// If the running hotspot already has the old SSID, the state stays 0 and the
		        	// restore finishes below.
		        	if(oldWifiApConfig != null 
		           			&& !con.SSID.equals(oldWifiApConfig.SSID)){
		        		ASlog.info(tag,"3");
		        		wifiApAdmin.stopHotspot();
		        		wifiApState = 3;
		    		}
	        	}else{
	        		ASlog.info(tag,"4");
	        		if(wifiManager.isWifiEnabled()){
	        			ASlog.info(tag,"9");
	        			clearWifiInfo();
			        	WifiMangerUtil.disableWifi(context);
			        	wifiApState = 2;
	        		}else{
	        			ASlog.info(tag,"11");
	        			// The waiting state is set before the hotspot is enabled.
	        			wifiApState = 4;
		        		wifiApAdmin.enableWifiAp(oldWifiApConfig);
		        	}
	        	}
	        }else if(oldWifiEnabled){
	        	// The hotspot is running where Wi-Fi was before, so it is stopped and the rejoin
	        	// is left to the hotspot disabled broadcast (state 1).
	        	if(ASWifiAPAdmin.isWifiApEnabled()){
	        		ASlog.info(tag,"111");
	        		wifiApAdmin.stopHotspot();
	        		if(oldWifiApConfig != null){
		        		wifiApAdmin.setWifiApConfiguration(oldWifiApConfig);
		        	}
	        		wifiApState = 1;
	        		ASlog.info(tag,"_____");
	        	}else{
	        		// No radio change needs to be awaited here, so this branch completes without
	        		// setting a waiting state.
	        		if(oldWifiApConfig != null){
		        		wifiApAdmin.setWifiApConfiguration(oldWifiApConfig);
		        	}
	        		if(!wifiManager.isWifiEnabled()){
	        			if (needListen) {
		        			ASlog.info(tag,"21");
		        			WifiMangerUtil.enableWifi(context);
						}
		        	}
		        	ASlog.info(tag,"22: mAliveShareWifiId=" + shareWifiId
		        			+ " oldWifiNetworkIDForTotal=" + oldWifiNetworkId);
		    		clearWifiInfo();
		    		if (oldWifiNetworkId != -1 && needListen) {
		        		wifiAdmin.joinNetwork(oldWifiNetworkId);
		    		}
	        	}
	        	
	        }else{
	        	// Neither radio was on, so both are turned off and the old hotspot config is
	        	// written back. This branch finishes right away.
	        	if(wifiManager.isWifiEnabled()){
	        		ASlog.info(tag,"7");
	        		clearWifiInfo();
		        	WifiMangerUtil.disableWifi(context);
	        	}
	        	if(ASWifiAPAdmin.isWifiApEnabled()){
	        		ASlog.info(tag,"8");
	        		wifiApAdmin.stopHotspot();
	        		
	        	}
	        	if(oldWifiApConfig != null){
	        		wifiApAdmin.setWifiApConfiguration(oldWifiApConfig);
	        	}
	        }
	        
	        // Only the branches that set no waiting state finish here. The others finish from the
	        // receiver.
	        if(wifiApState == 0)
	        {
	        	restoreFinish();
	        }
	        
		}
		
		@Override
		public synchronized void setState(int id){
			shareWifiId = id;
		}
		
		@Override
		public synchronized void setMode(int flag){
			ASlog.info(tag,"restoreWifiApState flag = " + flag 
			+ " wifiApState =" + wifiApState + " needListen =" + needListen);
			if(flag == 1){
				if(wifiApState != 0 
						|| restoreMode != 0){
					pendingFinish = true;
				}else{
					ASlog.info(tag, "just kill timely");
					stopSelf();
				}
			}else if (flag == 2) {
				wifiApState = 0;
				needListen = false;
			} else if(wifiApState == 0){
				restoreMode = flag;
				needListen = true;
				ASlog.info(tag,"2222flag = " + flag 
				+ " wifiApState =" + wifiApState + " needListen =" + needListen);
				switch(restoreMode){
				case 0:
					ASlog.info(tag,"START_NORMAL_RESTORE");
					realRestore();
					break;
				case 3:
					if(ASWifiAPAdmin.isWifiApEnabled()){
						ASlog.info(tag,"ap_al_open");
						realRestore();
					}else{
						ASlog.info(tag,"ap_not_open");
						wifiApState = 5;
					}
					break;
				case 4:
					if(wifiManager.isWifiEnabled()){
						ASlog.info(tag,"START_DELAY_RESTORE_FOR_WIFI_FIN");
						realRestore();
					}else{
						wifiApState = 6;
					}
					break;
				case 5:
					if(!wifiManager.isWifiEnabled()){
						ASlog.info(tag,"START_DELAY_RESTORE_FOR_WIFI_CLOSE_FIN");
						realRestore();
					}else{
						wifiAdmin.setWifiState(false);
						wifiApState = 7;
					}
					break;
				default:
					break;
				}
			}
		}
		
		@Override
        public synchronized void start() {
			if(wifiApState != 0){
				restoreMode = 0;
				wifiApState = 0;
				needListen = false;
				return;
			}
			//============== save some cur state info =============
	        oldWifiEnabled = ASWifiAdmin.isWifiEnabled();
			ASlog.info(tag, "isOldWifiEnableForTotal = " + oldWifiEnabled);
			oldWifiApEnabled = ASWifiAPAdmin.isWifiApEnabled();
			ASlog.info(tag, "isOldWifiApEnableForTotal = " + oldWifiApEnabled);
			oldWifiApConfig = wifiApAdmin.getWifiApConfiguration();
			// The network id and SSID are refreshed only when Wi-Fi is on. Otherwise the values
			// from an earlier snapshot remain.
			if(oldWifiEnabled){
	        	oldWifiNetworkId = wifiAdmin.getConnectedNetworkId();
	        	oldWifiName = wifiAdmin.getSsid();
			}
		}
		
		@Override
		public void unregisterCallback(IRestoreCallBackInterface cb) {
		    if (cb != null) {
		    	callbacks.unregister(cb);
		     }
		}

		@Override
		public void registerCallback(IRestoreCallBackInterface cb) {
		    if (cb != null) {
		    	callbacks.register(cb);
		    }
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		ASlog.info(tag, "onStartCommand");
		// The system does not recreate this service after killing it.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return binder;
	}

	@Override
	public boolean onUnbind(Intent arg0) {
		// Returning true makes the system call onRebind for later binds.
		return true;
	}

	protected BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts outside a restore are ignored, including any sticky broadcast delivered
			// when the receiver is registered.
			if(!needListen){
				return;
			}
			String action = intent.getAction();
			ASlog.info(tag, action);
			ASlog.info(tag, "wifiApState = " + wifiApState);
			if("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)){
                // A missing extra reads as 0 and falls to the default branch.
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                ASlog.info(tag,"state = " + state);
                switch(state){
                case 13: // hidden WifiManager.WIFI_AP_STATE_ENABLED
                	if(wifiApState == 5){
        				// The state is reset first because realRestore finishes only when the
        				// state is still 0 after its branch.
        				wifiApState = 0;
        				binder.realRestore();
        			} else if (wifiApState == 3
        					|| wifiApState == 2
        					|| wifiApState == 4) {
            			restoreFinish();
            		} 
                    break;
                case 11: // hidden WifiManager.WIFI_AP_STATE_DISABLED
                    if(wifiApState == 1){
                    	if (!wifiManager.isWifiEnabled()) {
                    		ASlog.info(tag,"wifiManager.isWifiEnabled");
                    		wifiManager.setWifiEnabled(true);
						}
                    	ASlog.info(tag,"joinNetwork");
                    	if (-1 != oldWifiNetworkId) {
                    		wifiAdmin.joinNetwork(oldWifiNetworkId);
						}
                    	restoreFinish();
                    }else if(wifiApState == 3){
                    	ASlog.info(tag,"RESTORE_OLD_AP_TO_NEW_AP");
                    	if(oldWifiApConfig != null){
                    		wifiApAdmin.enableWifiAp(oldWifiApConfig);
                    	}
                    }
                    break;
                default:
                	ASlog.info(tag,"wifiApState =======");
                    break;
                }
                    
            }else if(WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())){
            	int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            	ASlog.info(tag,"wifiState = " + state );
            	
                switch(state){
                case WifiManager.WIFI_STATE_ENABLED:
                    if(wifiApState == 6){
                    	wifiApState = 0;
        				binder.realRestore();
                    }
                    break;
                case WifiManager.WIFI_STATE_DISABLED:
                	if(wifiApState == 2){
                		ASlog.info(tag,"openWifiAp");
                		// The state stays 2 until the hotspot enabled broadcast finishes the
                		// restore.
                		if(oldWifiApConfig != null){
                    		wifiApAdmin.enableWifiAp(oldWifiApConfig);
                    	}
                	}else if(wifiApState == 7){
                		wifiApState = 0;
        				binder.realRestore();
					}
                    break;
                default:
                	ASlog.info(tag,"wifiApState ++++++++");
                    break;
                }
            }
		}
	};

	/**
	 * A single binder serves every client and is also used by the receiver to run realRestore.
	 */
	private RestoreBinder binder = new RestoreBinder();

}
