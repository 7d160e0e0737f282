package cn.dradaria.cloud.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.cloud.accounts.SignedIn;
import cn.dradaria.cloud.finder.FinderMobileMain;
import cn.dradaria.cloud.finder.wifi.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** The WLAN screen of the finder lock screen lists networks and joins one with its password. */
@RunWith(RobolectricTestRunner.class)
public class FinderMobileWifiTest {
    private final Application app = SignedIn.signIn("1001", "alice");

    @After
    public void tearDown() {
        SignedIn.release(app);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static ScanResult network(String ssid, int level, String capabilities) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.level = level;
        result.capabilities = capabilities;
        return result;
    }

    /** The unlock screen's Wi-Fi list, once it shows the scanned networks Home and Cafe (of the given security). */
    private View unlockWifiListOfHomeAndCafe(WifiManager wifi, String cafe) throws InterruptedException {
        shadowOf(wifi).setScanResults(Arrays.asList(network("Home", -50, "[WPA2-PSK-CCMP]"), network("Cafe", -70, cafe)));

        View root = LayoutInflater.from(app).inflate(R.layout.finder_mobile_main, null);
        new FinderMobileMain(app, root).showLock();
        root.findViewById(R.id.tvUnlock).performClick();
        root.findViewById(R.id.tv_finderUnlockWlan).performClick();

        ListView list = root.findViewById(R.id.listFinderWifi);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        return root;
    }

    /** Taps Cafe, the list's second row, and returns its password panel once it shows. */
    private static View tapCafe(View root) throws InterruptedException {
        ListView list = root.findViewById(R.id.listFinderWifi);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        View passwordPanel = root.findViewById(R.id.stub_WifiPassowrd);
        waitFor(() -> passwordPanel.getVisibility() == View.VISIBLE);
        return passwordPanel;
    }

    @Test
    public void listsNetworksAndJoinsOneWithItsPassword() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        View root = unlockWifiListOfHomeAndCafe(wifi, "[WPA2-PSK-CCMP]");
        ListView list = root.findViewById(R.id.listFinderWifi);
        assertTrue(wifi.isWifiEnabled());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Cafe", ((TextView) row.findViewById(R.id.tvWifiName)).getText().toString());

        list.performItemClick(row, 1, 1);
        View passwordPanel = root.findViewById(R.id.stub_WifiPassowrd);
        waitFor(() -> passwordPanel.getVisibility() == View.VISIBLE);
        ((EditText) root.findViewById(R.id.et_finder_wifi_password)).setText("cafe-pass");
        root.findViewById(R.id.btn_finder_wifi_password_ok).performClick();

        waitFor(() -> wifi.getConfiguredNetworks().stream().anyMatch(c -> "\"Cafe\"".equals(c.SSID)));
        WifiConfiguration joined = wifi.getConfiguredNetworks().stream().filter(c -> "\"Cafe\"".equals(c.SSID)).findFirst().get();
        assertEquals("\"cafe-pass\"", joined.preSharedKey);
        assertEquals(View.GONE, passwordPanel.getVisibility());
    }

    @Test
    public void joinsAnOpenNetworkWithoutAKey() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        View root = unlockWifiListOfHomeAndCafe(wifi, "[ESS]");
        tapCafe(root);
        root.findViewById(R.id.btn_finder_wifi_password_ok).performClick();

        waitFor(() -> wifi.getConfiguredNetworks().stream().anyMatch(c -> "\"Cafe\"".equals(c.SSID)));
        WifiConfiguration joined = wifi.getConfiguredNetworks().stream().filter(c -> "\"Cafe\"".equals(c.SSID)).findFirst().get();
        assertTrue(joined.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
    }

    @Test
    public void joinsTheTappedNetworkAfterARescanShortenedTheList() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        View root = unlockWifiListOfHomeAndCafe(wifi, "[WPA2-PSK-CCMP]");
        ListView list = root.findViewById(R.id.listFinderWifi);
        tapCafe(root);

        shadowOf(wifi).setScanResults(Arrays.asList(network("Cafe", -70, "[WPA2-PSK-CCMP]")));
        root.findViewById(R.id.tv_FinderWifiScan).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        ((EditText) root.findViewById(R.id.et_finder_wifi_password)).setText("cafe-pass");
        root.findViewById(R.id.btn_finder_wifi_password_ok).performClick();

        waitFor(() -> wifi.getConfiguredNetworks().stream().anyMatch(c -> "\"Cafe\"".equals(c.SSID)));
    }

    /** A WifiManager whose enableNetwork keeps failing, as while Wi-Fi is off. */
    @Implements(WifiManager.class)
    public static class RefusingWifiManager extends ShadowWifiManager {
        @Implementation
        protected boolean enableNetwork(int netId, boolean attemptConnect) {
            return false;
        }
    }

    @Test
    @Config(shadows = RefusingWifiManager.class)
    public void aSavedNetworkThatWillNotEnableIsGivenUp() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"Home\"";
        int id = wifi.addNetwork(home);
        FinderMobileWiFiAdmin admin = new FinderMobileWiFiAdmin(app);
        admin.loadConfiguredNetworks();
        boolean[] connected = {true};
        Thread connect = new Thread(() -> connected[0] = admin.connectNetwork(id));
        connect.setDaemon(true);
        connect.start();
        connect.join(5000);
        assertFalse(connect.isAlive());
        assertFalse(connected[0]);
    }
}
