/*
 * Answers the PC client's check request. It refreshes the connected Wi-Fi SSID stored on the
 * server's service, calls resetInterceptor, and replies with a JSON description of this device.
 * The JSON is sent as text/plain and goes through the inherited CORS helper with a wildcard
 * origin.
 */
package com.braranor.httpd.pc.route;

import android.content.Context;
import android.os.Build;

import com.braranor.httpd.common.utils.WifiMangerUtil;
import com.braranor.httpd.pc.http.PcShareServer;
import com.braranor.util.ApplicationHelper;
import com.braranor.weshare.activity.permmgr.ApplicationUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.nanohttpd.protocols.http.IHTTPSession;
import org.nanohttpd.protocols.http.response.Response;
import org.nanohttpd.protocols.http.response.Status;
import org.nanohttpd.router.RouterNanoHTTPD;

public class PcShareCheckHandler extends PcShareBaseHandler {
    /**
     * Builds the device JSON from the type, model, version code of this package, SDK level and
     * current SSID. If any put throws, it returns null, and that null then becomes the response
     * body.
     */
    private String buildDeviceInfo() {
        JSONObject json = new JSONObject();
        Context context = ApplicationHelper.getContext();
        try {
            json.put("type", "android");
            json.put("phone_model", android.os.Build.MODEL);
            json.put("client_version", ApplicationUtil.getVersionCode(context,
                    context.getPackageName()));
            json.put("android_version", Build.VERSION.SDK_INT);
            json.put("wifi_ssid", WifiMangerUtil.getConnectedWifiSsid(context));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return json.toString();
    }

    @Override
    public Response get(RouterNanoHTTPD.UriResource uriResource, Map<String, String> map, IHTTPSession iHttpSession) {
        // The server instance is the init parameter registered at index 1 for this route.
        PcShareServer shareServer = uriResource.initParameter(1, PcShareServer.class);
        iHttpSession.getMethod();
        iHttpSession.getUri();
        Context context = ApplicationHelper.getContext();
        String wifiSsid = WifiMangerUtil.getConnectedWifiSsid(context);
        // The SSID is refreshed on every check, so the service holds the network that was current
        // when the client last checked.
        shareServer.service.setWifiSsid(wifiSsid);
        shareServer.resetInterceptor();

        Response response = Response.newFixedLengthResponse(Status.OK, "text/plain", buildDeviceInfo());
        return addCorsHeaders(iHttpSession.getHeaders(), response, "*");
    }
}
