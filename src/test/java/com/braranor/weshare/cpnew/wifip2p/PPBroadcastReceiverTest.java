package com.braranor.weshare.cpnew.wifip2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PPBroadcastReceiverTest {

    @Test
    public void aFormedGroupReachesTheEngine() {
        Application app = RuntimeEnvironment.getApplication();
        WifiP2pManager manager = app.getSystemService(WifiP2pManager.class);
        WifiP2pManager.Channel channel = manager.initialize(app, Looper.getMainLooper(), null);
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        shadowOf(manager).setConnectionInfo(channel, info);
        PPEngine engine = new PPEngine();
        Intent intent = new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        intent.putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI_P2P, 0, true, NetworkInfo.State.CONNECTED));
        new PPBroadcastReceiver(manager, channel, engine).onReceive(app, intent);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(info, engine.connectionInfo);
    }

    @Test
    public void theEngineKeepsTheListedPeers() {
        WifiP2pDevice phone = new WifiP2pDevice();
        phone.deviceAddress = "02:00:00:00:00:01";
        PPEngine engine = new PPEngine();
        engine.updatePeers(new WifiP2pDeviceList(new ArrayList<>(List.of(phone))));
        assertEquals(List.of(phone), engine.peers);
    }
}
