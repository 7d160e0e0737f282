/*
 * Stand-in for the app update server: POST /AppUpgradeServer/api/singleUpdate with the JSON array of installed
 * apps (pkgName, versionCode) and the signed headers (timestamp, token). When a newer release of the package was
 * published (publish), it answers resultCode 1 with that release; otherwise resultCode 0. The release's download
 * address is on this server, which serves the published apk bytes there (GET /AppUpgradeServer/apk/<pkgName>.apk).
 */
package com.talletia.stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class UpdateApi {
    private static final Map<String, JSONObject> releases = new HashMap<>();
    private static final Map<String, byte[]> apks = new HashMap<>();

    public static void register(StubServer server) {
        server.route("/AppUpgradeServer/api/singleUpdate", UpdateApi::singleUpdate);
        server.route("/AppUpgradeServer/apk/", UpdateApi::apk);
    }

    /** Publishes a release of the package: its apk bytes and the MD5 the server announces for them. */
    public static synchronized void publish(String pkgName, int versionCode, String version, byte[] apk,
            String releaseNotes, String apkMd5) throws Exception {
        String path = "/AppUpgradeServer/apk/" + pkgName + ".apk";
        releases.put(pkgName, new JSONObject().put("versionCode", versionCode).put("version", version)
                .put("downloadURL", StubServer.start().address() + path).put("apkSize", apk.length)
                .put("releaseNotes", releaseNotes).put("apkMD5", apkMd5));
        apks.put(path, apk);
    }

    public static synchronized void reset() {
        releases.clear();
        apks.clear();
    }

    private static synchronized StubServer.Reply apk(StubServer.Request request) {
        byte[] apk = apks.get(request.path);
        return apk == null ? StubServer.Reply.bytes(404, "text/plain", ("no apk " + request.path).getBytes())
                : StubServer.Reply.bytes(200, "application/vnd.android.package-archive", apk);
    }

    private static synchronized StubServer.Reply singleUpdate(StubServer.Request request) throws Exception {
        if (!"POST".equals(request.method) || request.headers.get("token") == null || request.headers.get("timestamp") == null) {
            return StubServer.Reply.json(new JSONObject().put("result", new JSONObject().put("resultCode", -1)
                    .put("resultMsg", "unsigned request")).toString());
        }
        JSONObject app = new JSONArray(request.text()).getJSONObject(0);
        JSONObject release = releases.get(app.optString("pkgName"));
        if (release == null || release.getInt("versionCode") <= app.optInt("versionCode")) {
            return StubServer.Reply.json(new JSONObject().put("result", new JSONObject().put("resultCode", 0)).toString());
        }
        return StubServer.Reply.json(new JSONObject().put("result", new JSONObject().put("resultCode", 1))
                .put("data", new JSONArray().put(release)).toString());
    }
}
