/*
 * Stand-in for the cloud's data-sync server: /sync/pull, /sync/push, /sync/attachment, /recycle_bin/* and /switch/*.
 * One account's records per data type, with a version counter per type, kept in memory: what is pushed comes back on
 * a pull, deleted records sit in the recycle bin until restored, deleted or emptied. Cloud tokens are checked with the
 * account endpoints (AccountApi); an expired or unknown one gets code 1003.
 */
package com.talletia.stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipInputStream;

public class SyncApi {
    static final int CLOUD_TOKEN_INVALID = 1003;
    static final int CLOUD_SESSION_INVALID = 1007;

    /** One data type's records by server id, and its version counter. */
    static class Store {
        final TreeMap<Long, JSONObject> records = new TreeMap<>();
        long version;
        long lastSyncTime;
    }

    static final Map<Integer, Store> stores = new ConcurrentHashMap<>();
    static final Map<String, Integer> sessions = new ConcurrentHashMap<>();
    static final Map<String, Integer> switches = new ConcurrentHashMap<>();
    static long nextServerId = 1000;
    static boolean sessionsRefused;

    public static void register(StubServer server) {
        server.route("/sync/", SyncApi::sync);
        server.route("/recycle_bin/", SyncApi::recycleBin);
        server.route("/switch/", SyncApi::switches);
    }

    /** Makes the recycle bin refuse every cloud session from now on, as it does expired ones. */
    public static synchronized void refuseSessions() {
        sessionsRefused = true;
    }

    /** Drops every record, session and switch. */
    public static synchronized void reset() {
        sessionsRefused = false;
        stores.clear();
        sessions.clear();
        switches.clear();
    }

    static Store store(int type) {
        return stores.computeIfAbsent(type, t -> new Store());
    }

    static StubServer.Reply ok(JSONObject json) throws JSONException {
        json.put("code", 0);
        json.put("message", "ok");
        return StubServer.Reply.json(json.toString());
    }

    static StubServer.Reply error(int code, String message) throws JSONException {
        return StubServer.Reply.json(new JSONObject().put("code", code).put("message", message).toString());
    }

    /** A cloud token the account endpoints did not issue, or one that expired. */
    static boolean badToken(String token) {
        return !AccountApi.isValid(token);
    }

    static synchronized StubServer.Reply sync(StubServer.Request request) throws Exception {
        Map<String, String> form = fields(request);
        String path = request.path;
        if (path.startsWith("/sync/push")) {
            Integer type = sessions.get(String.valueOf(form.get("session_id")));
            if (type == null) {
                return error(CLOUD_SESSION_INVALID, "session invalid");
            }
            return push(store(type), records(form));
        }
        if (badToken(form.get("cloud_token"))) {
            return error(CLOUD_TOKEN_INVALID, "token invalid");
        }
        Store store = store(Integer.parseInt(form.get("data_type")));
        if (path.startsWith("/sync/pull")) {
            long since = Long.parseLong(form.getOrDefault("sync_version", "0"));
            JSONArray data = new JSONArray();
            for (JSONObject record : store.records.values()) {
                if (record.getLong("version") > since && (since > 0 || record.optInt("deleted") == 0)) {
                    data.put(wire(record));
                }
            }
            String session = UUID.randomUUID().toString();
            sessions.put(session, Integer.parseInt(form.get("data_type")));
            store.lastSyncTime = System.currentTimeMillis() / 1000;
            return ok(new JSONObject().put("sync_version", store.version).put("session_id", session)
                    .put("data_option", 0).put("data", data));
        }
        if (path.startsWith("/sync/attachment")) {
            JSONArray data = records(form);
            store.version++;
            for (int i = 0; i < data.length(); i++) {
                JSONObject info = data.getJSONObject(i);
                JSONObject record = store.records.get(info.getLong("server_id"));
                if (record != null) {
                    record.put("attachments", info.getJSONArray("attachments"));
                    record.put("is_attachment", 1);
                    record.put("version", store.version);
                }
            }
            return ok(new JSONObject().put("sync_version", store.version));
        }
        return StubServer.Reply.bytes(404, "text/plain", path.getBytes());
    }

    static StubServer.Reply push(Store store, JSONArray data) throws JSONException {
        JSONArray ids = new JSONArray();
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.getJSONObject(i);
            long serverId = item.optLong("server_id");
            JSONObject record = store.records.get(serverId);
            store.version++;
            if (record == null) {
                serverId = ++nextServerId;
                record = new JSONObject().put("server_id", serverId);
                store.records.put(serverId, record);
            }
            record.put("version", store.version);
            record.put("deleted", item.optInt("deleted"));
            if (item.optInt("deleted") == 1) {
                record.put("delete_time", System.currentTimeMillis() / 1000);
            } else {
                record.put("content", item.getString("content"));
                record.put("is_attachment", item.optInt("is_attachment"));
                if (item.has("attachments")) {
                    record.put("attachments", item.getJSONArray("attachments"));
                }
            }
            ids.put(new JSONObject().put("local_id", item.optLong("local_id")).put("server_id", serverId));
        }
        store.lastSyncTime = System.currentTimeMillis() / 1000;
        return ok(new JSONObject().put("sync_version", store.version).put("data", ids));
    }

    /** A record as the server sends it, without its bookkeeping. */
    static JSONObject wire(JSONObject record) throws JSONException {
        JSONObject json = new JSONObject(record.toString());
        json.remove("version");
        return json;
    }

    static synchronized StubServer.Reply recycleBin(StubServer.Request request) throws Exception {
        Map<String, String> form = fields(request);
        String session = form.get("cloud_session");
        if (session == null || session.isEmpty() || sessionsRefused) {
            return error(CLOUD_SESSION_INVALID, "session invalid");
        }
        String path = request.path;
        if (path.startsWith("/recycle_bin/list_summary")) {
            JSONArray data = new JSONArray();
            for (Map.Entry<Integer, Store> entry : new TreeMap<>(stores).entrySet()) {
                data.put(new JSONObject().put("data_type", entry.getKey()).put("sync_version", entry.getValue().version)
                        .put("total", deleted(entry.getValue()).size()));
            }
            return ok(new JSONObject().put("data", data));
        }
        Store store = store(Integer.parseInt(form.get("data_type")));
        if (path.startsWith("/recycle_bin/list")) {
            List<JSONObject> deleted = deleted(store);
            int size = Integer.parseInt(form.getOrDefault("page_size", "20"));
            int from = Math.max(Integer.parseInt(form.getOrDefault("page_index", "1")) - 1, 0) * size;
            JSONArray data = new JSONArray();
            for (int i = from; i < deleted.size() && i < from + size; i++) {
                data.put(wire(deleted.get(i)));
            }
            return ok(new JSONObject().put("data", data).put("total", deleted.size()).put("sync_version", store.version));
        }
        if (path.startsWith("/recycle_bin/empty")) {
            for (JSONObject record : deleted(store)) {
                store.records.remove(record.getLong("server_id"));
            }
            return ok(new JSONObject().put("sync_version", store.version));
        }
        JSONArray serverIds = new JSONArray(form.get("server_ids"));
        if (path.startsWith("/recycle_bin/delete")) {
            for (int i = 0; i < serverIds.length(); i++) {
                JSONObject record = store.records.get(serverIds.getLong(i));
                if (record != null && record.optInt("deleted") == 1) {
                    store.records.remove(serverIds.getLong(i));
                }
            }
            return ok(new JSONObject().put("sync_version", store.version));
        }
        if (path.startsWith("/recycle_bin/recovery")) {
            store.version++;
            JSONArray data = new JSONArray();
            for (int i = 0; i < serverIds.length(); i++) {
                JSONObject record = store.records.get(serverIds.getLong(i));
                if (record != null && record.optInt("deleted") == 1 && record.has("content")) {
                    record.put("deleted", 0).put("version", store.version);
                    record.remove("delete_time");
                    data.put(wire(record));
                }
            }
            return ok(new JSONObject().put("sync_version", store.version).put("session_id", UUID.randomUUID().toString())
                    .put("data_option", 0).put("data", data));
        }
        return StubServer.Reply.bytes(404, "text/plain", path.getBytes());
    }

    static List<JSONObject> deleted(Store store) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject record : store.records.values()) {
            if (record.optInt("deleted") == 1) {
                list.add(record);
            }
        }
        return list;
    }

    static synchronized StubServer.Reply switches(StubServer.Request request) throws Exception {
        Map<String, String> form = fields(request);
        if (badToken(form.get("cloud_token"))) {
            return error(CLOUD_TOKEN_INVALID, "token invalid");
        }
        String path = request.path;
        if (path.startsWith("/switch/report")) {
            switches.put(form.get("switch_type"), "1".equals(form.get("option")) ? 1 : 0);
            return ok(new JSONObject());
        }
        String types = form.getOrDefault("switch_types", "");
        if (path.startsWith("/switch/batch_report")) {
            JSONArray list = new JSONArray(form.get("switch_list"));
            StringBuilder reported = new StringBuilder();
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                switches.put(String.valueOf(item.getInt("type")), item.optInt("switch_on"));
                reported.append(i > 0 ? "," : "").append(item.getInt("type"));
            }
            // the reply carries the reported switches' state, as /switch/status does
            types = reported.toString();
        }
        if (path.startsWith("/switch/status") || path.startsWith("/switch/batch_report")) {
            JSONObject data = new JSONObject();
            for (Map.Entry<String, Integer> entry : switches.entrySet()) {
                if (types.isEmpty() || ("," + types + ",").contains("," + entry.getKey() + ",")) {
                    Store store = stores.get(Integer.parseInt(entry.getKey()));
                    data.put(entry.getKey(), new JSONObject().put("switch_on", entry.getValue())
                            .put("last_sync_time", store != null ? store.lastSyncTime : 0));
                }
            }
            return ok(new JSONObject().put("data", data));
        }
        return StubServer.Reply.bytes(404, "text/plain", path.getBytes());
    }

    /** The records of a push: inline under "data" (data_option 0) or one JSON per line in the zipped "file". */
    static JSONArray records(Map<String, String> form) throws Exception {
        if (!"1".equals(form.get("data_option"))) {
            return new JSONArray(form.get("data"));
        }
        JSONArray data = new JSONArray();
        byte[] zip = form.get("file").getBytes(StandardCharsets.ISO_8859_1);
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            if (in.getNextEntry() != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                for (String line; (line = reader.readLine()) != null; ) {
                    if (!line.trim().isEmpty()) {
                        data.put(new JSONObject(line.trim()));
                    }
                }
            }
        }
        return data;
    }

    /** Form fields, with a multipart body's parts added (file contents as ISO-8859-1 text). */
    static Map<String, String> fields(StubServer.Request request) {
        Map<String, String> form = new java.util.HashMap<>(request.params);
        String type = request.headers.get("content-type");
        if (type == null || !type.startsWith("multipart/")) {
            return form;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String body = new String(request.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (split < 0 || name < 0 || name > split) {
                continue;
            }
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            String value = part.substring(split + 4);
            form.put(key, value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
        }
        return form;
    }
}
