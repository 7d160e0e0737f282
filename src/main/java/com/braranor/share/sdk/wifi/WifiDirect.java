/*
 * Brings up a Wi-Fi Direct group with this device as owner and tracks whether that group is
 * active. start registers a receiver for p2p state and connection broadcasts, then calls
 * tryNextChannel. tryNextChannel walks the 2.4 GHz channel list, requesting each channel and
 * creating a group until one creation succeeds. Once the list is exhausted, it posts a retry to
 * the main-thread handler after 3000 ms. When a connection drops while the group is active, an
 * EvtAp disconnect event is posted. stop unregisters the receiver, cancels the pending retry,
 * clears local services and removes the group.
 */
package com.braranor.share.sdk.wifi;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.braranor.log.ASlog;
import com.braranor.share.evt.EvtAp;

import org.greenrobot.eventbus.EventBus;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class WifiDirect {

    /**
     * Channels tried in order by tryNextChannel.
     */
    private static final int[] CHANNELS_24GHZ = {1, 6, 11};
    private static final int[] CHANNELS_5GHZ = {149, 153, 157, 161, 165};

    private WifiP2pManager p2pManager;
    private WifiP2pManager.Channel channel;

    /**
     * Index into CHANNELS_24GHZ of the channel last tried; -1 means the next attempt starts at the
     * first channel.
     */
    private int channelIndex = -1;
    Context context;

    private boolean started;

    private String groupOwnerAddress;

    private String groupSsid;

    private String groupPassphrase;

    /**
     * True from a successful createGroup until a disconnect broadcast or stop. It gates the
     * disconnect event, so that event is posted once per active group.
     */
    private boolean groupActive;

    private Handler handler;

    private BroadcastReceiver receiver;

    /**
     * Set when a delayed retry is posted and cleared only by stop. After the first exhausted pass,
     * later exhausted passes post no further retries until stop runs.
     */
    private boolean retryScheduled;

    private Runnable retryTask;
    private WifiP2pManager.ConnectionInfoListener connectionInfoListener;

    /**
     * Uses the device's Wi-Fi Direct manager; on a device without one, start reports unsupported.
     */
    public WifiDirect(Context context) {
        this.context = context;
        p2pManager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
        if (p2pManager != null) {
            // The channel uses the main looper, so p2p callbacks, and with them changes to
            // channelIndex and groupActive, run on the same thread as the retry handler.
            channel = p2pManager.initialize(context, Looper.getMainLooper(), null);
        }
        handler = new Handler(Looper.getMainLooper());
        retryTask = this::tryNextChannel;
    }

    /**
     * Invokes setWifiP2pChannels by reflection with 0 and the requested channel number. The int
     * parameter shadows the Channel field, hence this.channel. Returns false when p2p is
     * unavailable or the call throws; true only means the request was sent.
     */
    private boolean setP2pChannels(int channel, WifiP2pManager.ActionListener listener) {
        if (p2pManager == null || this.channel == null) {
            // Not supported or not initialized
            return false;
        }
        log("setWifiP2pChannels channelid = " + channel);

        try {
            p2pManager.getClass().getMethod("setWifiP2pChannels", WifiP2pManager.Channel.class, int.class, int.class, WifiP2pManager.ActionListener.class)
                    .invoke(p2pManager, this.channel, 0, channel, listener);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean tryNextChannel() {
        // Trace: from index -1 the first call tries channel 1, and each createGroup failure moves
        // on to 6, then 11. The fourth call sees index 3, resets to -1, possibly schedules the
        // retry, and returns false.
        if (++channelIndex >= CHANNELS_24GHZ.length) {
            channelIndex = -1;  // Reset index in case we try again

            if (!retryScheduled) {
                retryScheduled = true;
                handler.postDelayed(retryTask, 3000);
            }
            return false;
        }
        // Configure the specific channel
        setP2pChannels(CHANNELS_24GHZ[channelIndex], new WifiP2pManager.ActionListener() {
            @Override
            public void onFailure(int reason) {
                log("setWifiP2pChannels onFailure , error code =" + reason);
            }

            @Override
            public void onSuccess() {
                log("setWifiP2pChannels onSuccess");
            }
        });
        // Create group
        p2pManager.createGroup(channel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                log("createGroup Local Group ");
                // Resetting the index on success makes any later pass start again at channel 1.
                channelIndex = -1;
                groupActive = true;
            }

            @Override
            public void onFailure(int reason) {
                String text = "";
                switch (reason) {
                    case WifiP2pManager.ERROR:
                        text = "error";
                        break;
                    case WifiP2pManager.P2P_UNSUPPORTED:
                        text = "p2p_unSupported";
                        break;
                    case WifiP2pManager.BUSY:
                    default:
                        text = "p2p_busy";
                        break;
                }
                // Every failure reason moves on to the next channel.
                tryNextChannel();
                log("createGroup Group failed, error code " + text);
            }
        });
        return true;
    }

    private void stopLocalServices() {
        groupSsid = "";
        groupPassphrase = "";
        log("drl stopLocalServices");

        p2pManager.clearLocalServices(channel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                log("Cleared local services");
            }

            @Override
            public void onFailure(int reason) {
                log("Clearing local services failed, error code " + reason);
            }
        });
    }


    public void start() {
        if (p2pManager == null) {
            log("This device does not support Wi-Fi Direct");
            return;
        }

        // Register a receiver for p2p state and connection changes
        receiver = new P2pStateReceiver();
        IntentFilter filters = new IntentFilter();
        filters.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        filters.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        context.registerReceiver(receiver, filters);
        started = true;

        // Start group creation
        tryNextChannel();
    }

    /**
     * Unregisters only if start registered the receiver; with no p2p manager it returns before
     * touching handler or group.
     */
    public void stop() {
        if (started) {
            started = false;
            context.unregisterReceiver(receiver);
        }
        if (p2pManager == null) {
            return;
        }
        handler.removeCallbacks(retryTask);
        retryScheduled = false;
        stopLocalServices();
        removeGroup();
        groupActive = false;
    }

    private void log(String text) {
        ASlog.debugTagged("WifiDirect", "drl wifi direct " + text);
    }


    private class P2pStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
                // The state is read but ignored
                intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
            } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
                // A new connection triggers a request for group details, delivered to
                // connectionInfoListener.
                if (networkInfo.isConnected()) {
                    log("We are connected, will check info now");
                    p2pManager.requestConnectionInfo(channel, connectionInfoListener);
                } else {
                    log("We are DIS-connected");
                    if (groupActive) {
                        EventBus.getDefault().post(new EvtAp(WifiState.MSG_WIFI_AP_DISCONNCETED));
                    }
                    groupActive = false;
                }
            }
        }
    }

    public String getGroupOwnerAddress() {
        return groupOwnerAddress;
    }

    public String getGroupSsid() {
        return groupSsid;
    }

    public String getGroupPassphrase() {
        return groupPassphrase;
    }

    public void removeGroup() {
        p2pManager.removeGroup(channel, new WifiP2pManager.ActionListener() {

            @Override
            public void onSuccess() {
                log("removeGroup Local Group ");
            }

            @Override
            public void onFailure(int reason) {
                log("removeGroup Local Group failed, error code " + reason);
            }
        });
    }

}
