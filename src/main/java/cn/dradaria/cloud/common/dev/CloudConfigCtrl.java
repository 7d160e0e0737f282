/*
 * Keeps the chosen server type in the cloud_service_config preferences under the key checked,
 * through a lazily built singleton. The stored display name is resolved to a ServerType on
 * construction and on each setServerType. getServerAddress then passes the chosen address through
 * pointAt.
 */
package cn.dradaria.cloud.common.dev;

import android.content.Context;

import cn.dradaria.cloud.utils.SharedPreferencesCtrl;

public class CloudConfigCtrl {
    private static CloudConfigCtrl instance;
    private final SharedPreferencesCtrl prefs;
    private ServerType serverType;

    private CloudConfigCtrl(Context context) {
        prefs = new SharedPreferencesCtrl(context, "cloud_service_config");
        loadChecked();
    }

    public static synchronized CloudConfigCtrl getInstance(Context context) {
        if (instance == null) {
            instance = new CloudConfigCtrl(context);
        }
        return instance;
    }

    private void loadChecked() {
        serverType = ServerType.selectByDisplayName(prefs.getString("checked", ""));
    }

    /**
     * The raw name is stored even when it matches no type. In that case the business server is
     * returned and kept, and the next load falls back the same way.
     */
    public ServerType setServerType(String displayName) {
        ServerType serverType = ServerType.selectByDisplayName(displayName);
        this.serverType = serverType;
        prefs.put("checked", displayName);
        return serverType;
    }

    public static String getServerAddress(Context context) {
        return pointAt(getInstance(context).serverType.address);
    }

    /**
     * The one setting that moves every server of the app: the system property "cloud.server" (e.g.
     * http://127.0.0.1:8080) takes the place of an address's scheme and host, its path stays. Unset, the address stays.
     */
    public static String pointAt(String address) {
        String server = System.getProperty("cloud.server");
        if (server == null || server.isEmpty() || address == null) {
            return address;
        }
        int path = address.indexOf('/', address.indexOf("//") + 2);
        return server + (path < 0 ? "" : address.substring(path));
    }

    public static ServerType getServerType(Context context) {
        return getInstance(context).serverType;
    }

    public ServerType[] getServerTypes() {
        return ServerType.values();
    }
}
