/*
 * Client variant that joins the peer's Wi-Fi through the bound platform service instead of
 * scanning: it builds a WPA2 configuration and passes its network id to BindPlatService. Its Wi-Fi
 * enable, scan, connect and speak-timeout handlers do nothing, so the parent's event-driven state
 * machine does not advance here. The command server starts without the connection timer or
 * greeting, and release only leaves the event bus.
 */
package com.braranor.weshare.cpnew.conn.control;

import android.content.Context;

import com.braranor.httpd.common.utils.WifiMangerUtil;
import com.braranor.log.ASlog;
import com.braranor.share.evt.EvtUserConnMsg;
import com.braranor.share.sdk.handler.ASuserConnectionObserver;
import com.braranor.share.sdk.platform.ASlinkNodeInfo;
import com.braranor.share.sdk.wifi.evt.EvtWifiConnect;
import com.braranor.share.sdk.wifi.evt.EvtWifiEnabled;
import com.braranor.share.sdk.wifi.evt.EvtWifiScanResults;
import com.braranor.weshare.WeShareEngine;
import com.talletia.zbackup.BindPlatService;
import com.talletia.zbackup.platservice.IZBackupPlatServiceListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConnClientS extends ConnClient{
	private static final String TAG = "ConnClientS";
	private IZBackupPlatServiceListener platServiceListener;

	public ConnClientS(Context context, WeShareEngine engine) {
		super(context, engine);
	}
	@Override
	public boolean startAutoConnect(String SSID, String password, String ip, int port) {
		ASlog.debug(TAG,"startAutoConnect.........");
		// No enable or scan step comes before the join; the state is reported as CLIENT_ST_SEARCH.
		connectState = CLIENT_ST_SEARCH;
		notifyConnectState(CLIENT_ST_SEARCH);
		int networkId = wifiAdmin.setWpa2Network(SSID,password);
		BindPlatService.getInstance().connectWifi(networkId,platServiceListener);
		return true;
	}
	@Override
	protected void startCmdServer() {
		connectState = CLIENT_ST_START_CMD_SERVER;
		getServiceAgent().setLoading(true);
		startCmdServer(200L);

	}
	@Override
	public void startAutoConnect5GDelay(String SSID, String password, String ip, int port) {
		ASlog.debug(TAG,"startAutoConnect5GDelay.........");
		if(wifiAdmin.isWifiApEnabled()){
			WifiMangerUtil.stopTethering(context);
		}
		int networkId = wifiAdmin.setWpa2Network(SSID,password);
		BindPlatService.getInstance().connectWifi(networkId,platServiceListener);
	}

	@Override
	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onEvtUserConnMsg(EvtUserConnMsg e) {
		ASlog.debug(TAG, "drl onEvtUserConnMsg");
		e.dispatch(new ASuserConnectionObserver(){
			@Override
			public void onConnectionState(final ASlinkNodeInfo peerInfo,int state)
			{
				resetEngine();
				ASlog.info(TAG, "onUserOffline ");
				connectState = CLIENT_ST_OFF_LINE;
				notifyConnectState(CLIENT_ST_OFF_LINE);
			}

			@Override
			public void onUserConnected(final ASlinkNodeInfo peerInfo)
			{
				getServiceAgent().setLoading(false);//停止wizard正在加载的数据
				getEngine().setLinkNodeInfo( peerInfo);
				stopUdpMonitor();
				clearBroadcast();
				connectState = CLIENT_ST_ON_LINE;
				notifyConnectState(CLIENT_ST_ON_LINE);
				notifyUserConnected(peerInfo);

			}
		});
	}
	@Override
	public void preEnableNetwork(String SSID,String passsword){
	}

	@Override
	public void release() {
		EventBus.getDefault().unregister(this);
	}
	@Override
	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onEvtSpeakTimeOut(EvtSpeakTimeOut e) {

	}
	@Override
	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onEvtWifiConnect(final EvtWifiConnect e) {
	}
	@Override
	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onEvtWifiEnabled(EvtWifiEnabled e) {
		
	}
	@Override
	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onEvtWifiScanResults(EvtWifiScanResults e) {

		
	}
}
