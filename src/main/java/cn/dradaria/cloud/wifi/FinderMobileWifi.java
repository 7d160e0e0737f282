/*
 * Drives a Wi-Fi picker screen. A WifiWorker thread with its own Looper does scans and connects
 * through FinderMobileWiFiAdmin and posts results to messageHandler, which updates the list, the
 * connected-network banner and the password dialog. The worker is queued 0x01 to rescan, 0x02 to
 * connect with a typed password and 0x03 to connect to a saved network; GET_WIFI_LIST,
 * NEED_REFRESH and NEED_PASSWORD come back to the UI thread. Tapping a row first tries a saved
 * configuration. If none exists, the dialog asks for a password and its OK button queues a new
 * connection for pendingSsid.
 */
package cn.dradaria.cloud.wifi;

import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.cloud.finder.FinderMobileUtil;
import cn.dradaria.cloud.finder.wifi.R;
import cn.dradaria.cloud.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi calls run on the WifiWorker thread, and screen updates are posted to messageHandler. Both
 * threads read and write wifiItems and password.
 */
public class FinderMobileWifi extends WifiBaseView implements AdapterView.OnItemClickListener {
    
    private ListView listView;
    private View backView;
    private TextView scanButton;
    private LinearLayout connectLayout;
    private FinderWifiAdapter wifiAdapter;
    /**
     * Rebuilt as a new list on each refreshWifiList; the network currently connected is kept out
     * of it.
     */
    private List<WifiListItem> wifiItems;
    /**
     * SSID the password dialog was opened for; set on NEED_PASSWORD and read when OK is pressed.
     */
    private String pendingSsid = null;
    /**
     * Text taken from the dialog on OK; the next 0x02 connect reads it on the worker.
     */
    private String password="";
    private WifiInfo wifiInfo;
    /**
     * Scan result for the current connection, or null. It is shown in the banner, not in the list.
     */
    private ScanResult connectedResult;
    /**
     * Created by the first refreshWifiList on the worker thread; the 0x02 and 0x03 handlers rely
     * on a refresh having run first.
     */
    private FinderMobileWiFiAdmin wifiAdmin;
    private Handler messageHandler;
    private WifiPasswordView passwordView;
    private PasswordClickListener passwordClickListener;
    private WifiWorker worker;
    /**
     * The list the current adapter was built from. Read and written on the UI thread only.
     */
    private List<WifiListItem> shownItems;
    /**
     * OK copies the typed text into password before queueing the 0x02 connect, so the worker sees
     * it when that message runs. Cancel only hides the dialog.
     */
    private class PasswordClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_finder_wifi_password_ok) {
                // Must be read before hide(), which empties the input field.
                password = passwordView.getPassword();
                worker.requestConnectNew(pendingSsid);
                passwordView.hide();
                
            } else if (id == R.id.btn_finder_wifi_password_cancel) {
                passwordView.hide();
                
            }

        }

    }
    /**
     * The button stays disabled until the GET_WIFI_LIST reply re-enables it, so repeated taps
     * cannot stack scans.
     */
    private void initScanButton() {
        
        View.OnClickListener onScanClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestScan();
                scanButton.setEnabled(false);
            }
            
        };
        
        scanButton.setOnClickListener(onScanClick);
        
    }
    /**
     * Fills the banner above the list with the connected SSID and shows its status text; the
     * caller sets the signal icon.
     */
    private void showConnectedWifi(String ssid) {

        connectLayout.setVisibility(View.VISIBLE);
        ((TextView) connectLayout.findViewById(R.id.tvWifiName)).setText(ssid);
        ((TextView) connectLayout.findViewById(R.id.tvWifStatus)).setVisibility(View.VISIBLE);

    }
    
    /**
     * Reloads the saved-network snapshot and looks the name up in quoted form, so Home is searched
     * as "Home" with quotes; -1 means nothing saved. refreshWifiList calls it once per scan
     * result, so each call re-reads the saved list.
     */
    private int findNetworkId(String ssid) {
        wifiAdmin.loadConfiguredNetworks();
        int wifiItemId = wifiAdmin.getNetworkIdBySsid("\""+ssid+"\"");
        
        return wifiItemId;
    }
    
    /**
     * Compares against the unquoted scan SSID in the current wifiItems. Returns null when the list
     * is not built yet, ssid is null or nothing matches.
     */
    private WifiListItem findItemBySsid(String ssid) {
        if (wifiItems == null || ssid == null) {
            return null;
        }
        for (WifiListItem item : wifiItems) {
            if (ssid.equals(item.scanResult.SSID)) {
                return item;
            }
        }
        return null;
    }
    
    /**
     * Runs on the worker thread. On first use it creates the admin and turns Wi-Fi on. It then
     * scans, reads the current connection and splits the results between the banner and the list,
     * marking a list item saved when a saved network has the same SSID. The built list goes to the
     * UI thread in a GET_WIFI_LIST message.
     */
    private void refreshWifiList() {
        
        if (wifiAdmin == null) {
            wifiAdmin = new FinderMobileWiFiAdmin(context);
            wifiAdmin.enableWifi();
        }
        
        connectedResult = null;
        // A new list object each time, so the adapter built from an earlier message keeps its own
        // list while this one is filled.
        wifiItems = new ArrayList<WifiListItem>();
        wifiAdmin.startScan();
        List<ScanResult> mWifiList = wifiAdmin.getScanResults();
        int wipSize = mWifiList.size();
        
        FinderMobileUtil.isConnectWifi(context);
        LogUtil.e("nubiaCloudWifi", " isConnectWifi is " + true);
        wifiInfo = wifiAdmin.refreshConnectionInfo();
        LogUtil.e("nubiaCloudWifi", " wifiInfo 11 is " + wifiInfo + " ssdidd is " + wifiInfo.getSSID());
        String currentConnectSsid = wifiInfo.getSSID();
        // getSSID wraps the name in quotes, so "Home" becomes Home; the length check keeps an
        // empty string out of substring, which would throw.
        if(currentConnectSsid.length() != 0) { // strip the surrounding quotes
            currentConnectSsid = currentConnectSsid.substring(1, currentConnectSsid.length() - 1);
        }
        LogUtil.e("nubiaCloudWifi", " wifi size is " + wipSize);
        boolean hasSetConnect = false;
        for (int i = 0; i < wipSize; i++) {
            ScanResult w = mWifiList.get(i);
            // hasSetConnect lets only the first result with the connected SSID go to the banner.
            // Other access points with the same name stay in the list.
            if (!hasSetConnect && w.SSID.equals(currentConnectSsid)) {
                hasSetConnect = true;
                LogUtil.e("nubiaCloudWifi", " scanResult 11 is " + currentConnectSsid);
                connectedResult = w;
            } else {
                WifiListItem item = new WifiListItem();
                item.scanResult = w;
                if(findNetworkId(w.SSID)!=-1) {
                    item.saved = true;
                }
                wifiItems.add(item);
            }
        }
        // The built list travels with this message, and the UI thread reads connectedResult
        // when it handles it.
        messageHandler.obtainMessage(GET_WIFI_LIST, wifiItems).sendToTarget();
    }
    /**
     * Checks only the GPS provider; a null context counts as disabled.
     */
    private boolean isGpsEnabled(Context context){
        if (context == null) {
            return false;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
    }
    /**
     * When GPS is off, writes sensors-only location mode straight into secure settings. This needs
     * WRITE_SECURE_SETTINGS; any exception, such as a SecurityException when it is not held, is
     * printed and ignored.
     */
    private void enableGps(Context context){
        if (context == null) {
            return;
        }
        
        try {
            LogUtil.d("nubiaCloud","SDK_INT="+Build.VERSION.SDK_INT);           
            if (!isGpsEnabled(context)) {
                boolean isOpenGps = false;
                isOpenGps = Settings.Secure.putInt(context.getContentResolver(),
                        Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_SENSORS_ONLY);
                LogUtil.d("nubiaCloud","isOpenGps="+isOpenGps);     
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Codes for messageHandler. The worker's 0x01 to 0x03 belong to a different Handler, so the
     * shared value 0x01 does not clash.
     */
    private static final int GET_WIFI_LIST = 0x01;
    private static final int NEED_PASSWORD = 4;
    private static final int NEED_REFRESH = 5;

    
    
    
    
    /**
     * messageHandler is created first, bound to the calling thread's Looper, so the worker can
     * post to it once started. Because the worker starts before the views are looked up, its first
     * GET_WIFI_LIST may already be queued. It is handled on this same thread only after the
     * constructor returns.
     */
    public FinderMobileWifi(Context context, View view) {
        super(context,view);
        WifiFinderPermission.checkPermissions(context);
        initHandler();
        worker = new WifiWorker(context);
        worker.start();
        listView = (ListView) view.findViewById(R.id.listFinderWifi);
        backView = view.findViewById(R.id.lin_finderWifiBack);
        connectLayout = (LinearLayout) view.findViewById(R.id.lin_finder_wifi_connect);
        scanButton = (TextView) view.findViewById(R.id.tv_FinderWifiScan);
        initScanButton();
        passwordView = new WifiPasswordView(context,view);
        passwordClickListener = new PasswordClickListener();
        listView.setOnItemClickListener(this);
        listView.setEmptyView(view.findViewById(R.id.layout_list_empty));
    }
    /**
     * Queues a rescan on the worker; the scan button calls this too.
     */
    public void requestScan() {
        if (worker != null) {
            worker.requestRefresh();
        }
    }

    /**
     * Indexes shownItems, the list behind the current adapter, rather than wifiItems, which the
     * worker may already have replaced. position is range-checked against that list. A tap always
     * queues the saved-network path (0x03) first.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (shownItems != null && position < shownItems.size()) {
            WifiListItem item = shownItems.get(position);
            worker.requestConnectSaved(item.scanResult.SSID);
        }

    }
    /**
     * quitSafely lets messages already due finish, so a connect in progress completes before the
     * loop ends.
     */
    public void stopWorker() {
        if (worker != null) {
            worker.quitLooper();
        }
    }
    /**
     * Gives the Wi-Fi calls, including their 2 s sleeps, a Looper of their own off the UI thread.
     * Its messages are handled one at a time, in order.
     */
    private class WifiWorker extends Thread {
        private Handler workerHandler;
        /**
         * Set in run(); null until the thread has prepared its Looper.
         */
        private Looper looper;
        private Context context;
        public WifiWorker(Context context) {
            this.context = context;           
        }
        
        /**
         * Queues 0x03, a connect using a saved configuration. The request is dropped if run() has
         * not created the handler yet.
         */
        public void requestConnectSaved(String ssid) {

            if (workerHandler != null) {
                Message msg = workerHandler.obtainMessage();
                msg.obj = ssid;
                msg.what = 0x03;
                workerHandler.sendMessage(msg);
            }
        }
        
        /**
         * Queues 0x02, a connect with the password typed in the dialog. It is dropped if the
         * handler is not ready.
         */
        public void requestConnectNew(String ssid) {

            if (workerHandler != null) {
                Message msg = workerHandler.obtainMessage();
                msg.obj = ssid;
                msg.what = 0x02;
                workerHandler.sendMessage(msg);
            }
        }

        public void quitLooper() {
            if (looper != null) {  
                looper.quitSafely();
            }
        }
        /**
         * Queues 0x01, a rescan; dropped if the handler is not ready.
         */
        public void requestRefresh() {
            if (workerHandler != null) {
                workerHandler.sendEmptyMessage(0x01);
            }
        }

        @Override
        public void run(){
            // The thread was built without a Runnable, so Thread.run does nothing here; the work
            // is the Looper below.
            super.run();
            // Sets the location mode on this thread before the Looper starts, so it happens ahead
            // of the first scan.
            enableGps(context);
            Looper.prepare();
            looper = Looper.myLooper();                
                
            // The handler needs this looper, and the first refresh is queued before loop() starts,
            // so it is normally the first message handled.
            initWorkerHandler();
            requestRefresh();
            // Blocks until quitLooper ends the loop.
            Looper.loop();
        }
        private void initWorkerHandler() {
            workerHandler = new Handler(looper) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 0x01:
                            refreshWifiList();

                            break;
                        // The row is marked connecting and redrawn, then the configuration is
                        // rebuilt and enabled. On success the worker waits 2 s and rescans so the
                        // list shows the new state; on failure the mark is cleared and the row
                        // redrawn.
                        case 0x02:
                            String ssid = (String)msg.obj;
                            WifiConfiguration conf = wifiAdmin.findConfiguredNetwork(ssid);
                            if (conf != null) {
                                // The row is looked up by SSID in the current wifiItems list.
                                WifiListItem pendingItem = findItemBySsid(ssid);
                                if (pendingItem != null) {
                                    pendingItem.connecting = true;
                                }
                                messageHandler.sendEmptyMessage(NEED_REFRESH);
                                // The security comes from the row's scan capabilities, e.g.
                                // [WEP] or [ESS] for an open network; WPA when they are unknown.
                                String security = pendingItem != null ? pendingItem.scanResult.capabilities : null;
                                // WPA or RSN is checked first, then WEP, then open. For example,
                                // [WPA2-PSK-CCMP][ESS] gives WPA and [ESS] gives OPEN.
                                boolean bConnected = wifiAdmin.connectToNetwork(ssid, password,
                                        security == null || security.contains("WPA") || security.contains("RSN")
                                                ? WifiCipherType.WPA : security.contains("WEP") ? WifiCipherType.WEP
                                                : WifiCipherType.OPEN);
                                LogUtil.e("nubiaCloudWifi", "WifiConfiguration is  " + bConnected);
                                if(bConnected) { 
                                    try {
                                        // Blocks only the worker; it gives the connection time to
                                        // come up before the rescan.
                                        Thread.sleep(2000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    refreshWifiList();
                                }else {
                                    if (pendingItem != null) {
                                        pendingItem.connecting = false;
                                    }
                                    messageHandler.sendEmptyMessage(NEED_REFRESH);
                                }
                            }
                            break;
                        case 0x03:
                            ssid = (String) msg.obj;
                            // -1 means no saved network has this SSID, so the else branch asks the
                            // UI for a password instead.
                            int wifiItemId =  findNetworkId(ssid);
                            LogUtil.e("nubiaCloudWifi", " wifiItemId is " + wifiItemId);
                            if(wifiItemId != -1) {
                                boolean isConnect = wifiAdmin.connectNetwork(wifiItemId);
                                // The row is marked connecting only when enableNetwork accepted
                                // the request. Otherwise nothing is posted and the row stays as it
                                // was.
                                if (isConnect) {
                                    WifiListItem savedItem = findItemBySsid(ssid);
                                    if (savedItem != null) {
                                        savedItem.connecting = true;
                                    }
                                    messageHandler.sendEmptyMessage(NEED_REFRESH);
                                    try {
                                        Thread.sleep(2000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    refreshWifiList();
                                }
                            }else {
                                Message message;
                                message = messageHandler.obtainMessage();
                                message.what = NEED_PASSWORD;
                                message.obj = ssid;
                                messageHandler.sendMessage(message);
                            }
                            
                            break;
                        default:
                            break;
                    }
                }
            };
        }
        
    }

    private void initHandler() {
        // new Handler() binds to the Looper of the thread running the constructor, so these cases
        // run on that thread, the one owning the views.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case GET_WIFI_LIST:
                        // Re-enables the button that the scan click disabled.
                        scanButton.setEnabled(true);
                        LogUtil.d_tag("nubiaCloudWifi", "GET_WIFI_LIST mScanResult 11 is " + connectedResult);
                        if (connectedResult != null) {
                            showConnectedWifi(connectedResult.SSID);
                            ImageView statusImg = (ImageView) view.findViewById(R.id.imgWifiStatus);
                            // level is a negative dBm value, so Math.abs turns -65 into 65 for
                            // getSignalIcon's thresholds.
                            statusImg.setImageResource(FinderWifiAdapter.getSignalIcon(Math
                                    .abs(connectedResult.level)));
                        } else {
                            connectLayout.setVisibility(View.GONE);
                        }

                        // The adapter is rebuilt from the list carried by this message. shownItems
                        // is set alongside it so that taps index the same list.
                        shownItems = (List<WifiListItem>) msg.obj;
                        wifiAdapter = new FinderWifiAdapter(context, shownItems);
                        listView.setAdapter(wifiAdapter);
                        break;
                    case NEED_REFRESH:
                        // Items are shared objects, so a connecting flag changed on the worker
                        // appears once the adapter redraws its rows.
                        wifiAdapter.notifyDataSetChanged();
                        break;
                    // show() must come first. It binds the buttons and input on first use, and
                    // before that setOnClickLinster and setSsidHint do nothing.
                    case NEED_PASSWORD: {
                        String ssid = (String) msg.obj;
                        passwordView.show();
                        passwordView.setOnClickLinster(passwordClickListener);
                        passwordView.setSsidHint(ssid);
                        pendingSsid = ssid;
                        break;
                    }
                    default:
                        break;
                }
            }

        };
    }

    @Override
    public void setOnClickLinster(View.OnClickListener listener) {
        // The back control is the only click target taken from outside.
        backView.setOnClickListener(listener);

    }
  
}
