/*
 * Defines the integer message codes carried by Wi-Fi events such as EvtWifiConnect and EvtAp, and
 * turns a code into a readable name for logs.
 */
package com.braranor.share.sdk.wifi;

public class WifiState {
    /**
     * Returns the constant's name followed by its decimal value in parentheses; for example,
     * describe(0x0103) gives "MSG_WIFI_CONNECTED(259)".
     */
    public static String describe(int msg) {
        String name;
        switch (msg) {
            case MSG_WIFI_ENABLED:
                name = "MSG_WIFI_ENABLED";
                break;
            case MSG_WIFI_DISABLED:
                name = "MSG_WIFI_DISABLED";
                break;
            case MSG_WIFI_CONNECTED:
                name = "MSG_WIFI_CONNECTED";
                break;
            case MSG_WIFI_DISCONNECTED:
                name = "MSG_WIFI_DISCONNECTED";
                break;
            case MSG_WIFI_CONNECTING:
                name = "MSG_WIFI_CONNECTING";
                break;
            case MSG_WIFI_AP_ESTABLISHED:
                name = "MSG_WIFI_AP_ESTABLISHED";
                break;
            case MSG_WIFI_AP_ESTABLISHING:
                name = "MSG_WIFI_AP_ESTABLISHING";
                break;
            case MSG_WIFI_CONNECT_LOG:
                name = "MSG_WIFI_CONNECT_LOG";
                break;
            case MSG_WIFI_CONNECT_FAILED:
                name = "MSG_WIFI_CONNECT_FAILED";
                break;
            case MSG_WIFI_ERROR_AP_CONNECTED:
                name = "MSG_WIFI_ERROR_AP_CONNECTED";
                break;
            case MSG_WIFI_AP_DISCONNCETED:
                name = "MSG_WIFI_AP_DISCONNCETED";
                break;
            case MSG_WIFI_AP_DISCONNCETING:
                name = "MSG_WIFI_AP_DISCONNCETING";
                break;
            default:
                // Codes without a constant are shown as at least four hex digits, so
                // describe(0x0108) gives "0x0108(264)".
                name = String.format("0x%04x", msg);
                break;
        }
        return name + "(" + msg + ")";
    }

    /**
     * Each value must stay unique, because describe uses them as case labels and two equal
     * constants would not compile.
     */
    public static final int MSG_WIFI_ENABLED = 0x0101;

    public static final int MSG_WIFI_DISABLED = 0x0102;

    public static final int MSG_WIFI_CONNECTED = 0x0103;

    public static final int MSG_WIFI_DISCONNECTED = 0x0104;

    public static final int MSG_WIFI_CONNECTING = 0x0105;

    public static final int MSG_WIFI_CONNECT_LOG = 0x0107;

    public static final int MSG_WIFI_CONNECT_FAILED = 0x0106;

    public static final int MSG_WIFI_ERROR_AP_CONNECTED = 0x010A;

    public static final int MSG_WIFI_AP_ESTABLISHED = 0x0114;

    public static final int MSG_WIFI_AP_DISCONNCETED = 0x0115;

    public static final int MSG_WIFI_AP_ESTABLISHING = 0x0116;

    public static final int MSG_WIFI_AP_DISCONNCETING = 0x0117;

}
