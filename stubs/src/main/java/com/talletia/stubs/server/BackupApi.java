/*
 * Stand-in for the cloud backup and cloud space servers: the backup REST API (/backup/config/query, /backup/sts),
 * the space REST API (/space/auth, capacity/query, my/capacity/query, up/list, up/order, my/order/list,
 * my/order/query, my/renew/query, my/renew/cancel) and a small OSS-compatible object store (path-style
 * /<bucket>/<key>: put, get, head, list with prefix and marker, delete, delete multiple; served by OssServer) that
 * config/query points
 * the OSS SDK at, the app store's QueryApps lookup and the push secret key (/user/cloud_secret_key.zte). Everything is kept in memory: stored objects come back, paid orders are listed, a cancelled renew is gone.
 */
package com.talletia.stubs.server;

import com.alibaba.sdk.android.oss.common.utils.CRC64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackupApi {
    public static final String BUCKET = "cloudbackup";
    static final int TOKEN_INVALID = 101;

    static class StoredObject {
        byte[] data;
        long lastModified;
        Map<String, String> meta = new HashMap<>();
    }

    static class Account {
        int freeSize = 5;
        int paymentSize;
        long paymentExpiredAt;
        JSONObject autoRenew;
        JSONObject autoRenewPlan;
        final List<JSONObject> orders = new ArrayList<>();
        final Set<String> paidOrders = new HashSet<>();
    }

    static final TreeMap<String, StoredObject> objects = new TreeMap<>();
    static final Map<String, String> sessions = new HashMap<>();
    static final Map<String, Account> accounts = new HashMap<>();
    static final Set<String> revoked = new HashSet<>();
    static final List<JSONObject> plans = new ArrayList<>();
    static final Map<String, String[]> storeApps = new HashMap<>();
    static final Map<String, String> secretKeys = new HashMap<>();
    static String address;
    static String ossAddress;

    public static void register(StubServer server) {
        address = server.address();
        try {
            ossAddress = OssServer.start();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        server.route("/backup/", BackupApi::backup);
        server.route("/space/", BackupApi::space);
        server.route("/user/cloud_secret_key.zte", BackupApi::secretKey);
    }

    /** Puts an app (package name, app name, size as the store writes it, e.g. "12.5MB") in the catalogue that QueryApps searches. */
    public static synchronized void addStoreApp(String packageName, String appName, String size) {
        storeApps.put(packageName, new String[]{appName, size});
    }

    public static synchronized boolean hasStoreApp(String packageName) {
        return storeApps.containsKey(packageName);
    }

    /** The free space (GB) the space server grants this user token. */
    public static synchronized void setFreeSize(String token, int gb) {
        account(token).freeSize = gb;
    }

    /** Stores an object in the store as a put would (what another phone backed up). */
    public static synchronized void store(String key, byte[] data) {
        StoredObject object = new StoredObject();
        object.data = data;
        object.lastModified = System.currentTimeMillis();
        objects.put(key, object);
    }

    /** The keys stored under a prefix, in order. */
    public static synchronized java.util.List<String> keys(String prefix) {
        java.util.List<String> keys = new ArrayList<>();
        for (String key : objects.tailMap(prefix, true).keySet()) {
            if (key.startsWith(prefix)) {
                keys.add(key);
            }
        }
        return keys;
    }

    /** Makes the servers refuse this user token from now on, as they do an expired one. */
    public static synchronized void revoke(String token) {
        revoked.add(token);
    }

    /** Adds an upgrade plan to the catalogue up/list serves. */
    public static synchronized void addPlan(long id, int capacityGb, float orderPrice, float originalPrice,
                                            String orderType, String billingCycle) throws JSONException {
        plans.add(new JSONObject().put("id", id).put("capacity", capacityGb).put("orderPrice", orderPrice)
                .put("originalPrice", originalPrice).put("orderType", orderType).put("billingCycle", billingCycle)
                .put("renewPriceType", "ORDER_PRICE").put("wxTemplateId", "tpl" + id));
    }

    /** What the payment provider tells the space server once an order is paid: the space grows, a renew is signed. */
    public static synchronized void paid(String orderNo) throws JSONException {
        for (Account account : accounts.values()) {
            for (JSONObject order : account.orders) {
                JSONObject info = order.getJSONObject("orderInfo");
                if (orderNo.equals(info.getString("orderNo"))) {
                    account.paidOrders.add(orderNo);
                    JSONObject plan = order.getJSONObject("upgradePlan");
                    account.paymentSize = plan.getInt("capacity");
                    account.paymentExpiredAt = System.currentTimeMillis() + 30L * 24 * 3600 * 1000;
                    if ("AUTO_RENEW".equals(plan.getString("orderType"))) {
                        JSONObject renew = order.getJSONObject("autoRenewInfo");
                        renew.put("signedTime", System.currentTimeMillis()).put("paymentWay", "ALIPAY")
                                .put("nextExcuteTime", account.paymentExpiredAt);
                        account.autoRenew = renew;
                        account.autoRenewPlan = plan;
                    }
                }
            }
        }
    }

    /** Drops every object, session, account, plan and revoked token. */
    public static synchronized void reset() {
        objects.clear();
        sessions.clear();
        accounts.clear();
        revoked.clear();
        plans.clear();
        storeApps.clear();
        secretKeys.clear();
    }

    private static StubServer.Reply envelope(int errCode, String desc, Object data) throws JSONException {
        JSONObject json = new JSONObject().put("errCode", errCode).put("desc", desc);
        if (data != null) {
            json.put("data", data);
        }
        return StubServer.Reply.json(json.toString());
    }

    private static boolean valid(String token) {
        return token != null && !token.isEmpty() && !revoked.contains(token);
    }

    private static Account account(String token) {
        Account account = accounts.get(token);
        if (account == null) {
            account = new Account();
            accounts.put(token, account);
        }
        return account;
    }

    private static JSONObject capacity(Account account) throws JSONException {
        return new JSONObject().put("freeSize", account.freeSize).put("paymentSize", account.paymentSize)
                .put("paymentExpiredAt", account.paymentExpiredAt);
    }

    /** The push secret key of a live cloud token (one per token, kept); a dead token gets code 1003. */
    static synchronized StubServer.Reply secretKey(StubServer.Request request) throws JSONException {
        String cloudToken = request.param("cloud_token");
        if (!AccountApi.isValid(cloudToken)) {
            return AccountApi.error(AccountApi.CLOUD_TOKEN_INVALID, "cloud token invalid");
        }
        secretKeys.computeIfAbsent(cloudToken, t -> UUID.randomUUID().toString().replace("-", ""));
        return StubServer.Reply.json(new JSONObject().put("code", 0).put("message", "").put("data", secretKeys.get(cloudToken)).toString());
    }

    static synchronized StubServer.Reply backup(StubServer.Request request) throws Exception {
        String token = request.param("token");
        if (request.path.endsWith("/sts")) {
            if (!valid(token)) {
                return StubServer.Reply.json(new JSONObject().put("StatusCode", 403).toString());
            }
            return StubServer.Reply.json(new JSONObject().put("StatusCode", 200).put("AccessKeyId", "STS.loopback")
                    .put("AccessKeySecret", UUID.randomUUID().toString()).put("SecurityToken", token)
                    .put("Expiration", "2099-01-01T00:00:00Z").toString());
        }
        if (request.path.endsWith("/QueryApps")) {
            JSONArray found = new JSONArray();
            JSONArray asked = new JSONArray(request.param("Identifiers"));
            for (int i = 0; i < asked.length(); i++) {
                String identifier = asked.getJSONObject(i).getString("identifier");
                String[] app = storeApps.get(identifier);
                if (app != null) {
                    found.put(new JSONObject().put("Identifier", identifier).put("Appname", app[0]).put("Size", app[1]));
                }
            }
            return StubServer.Reply.json(new JSONObject().put("StateCode", 1).put("Data", found).toString());
        }
        if (request.path.endsWith("/config/query")) {
            if (!valid(token)) {
                return envelope(TOKEN_INVALID, "token invalid", null);
            }
            return envelope(0, "", new JSONObject().put("bucketName", BUCKET).put("ossEndpoint", ossAddress)
                    .put("stsServerUrl", address + "/backup/sts"));
        }
        return StubServer.Reply.bytes(404, "text/plain", new byte[0]);
    }

    static synchronized StubServer.Reply space(StubServer.Request request) throws Exception {
        String path = request.path.substring("/space/".length());
        if ("auth".equals(path) || "capacity/query".equals(path)) {
            String token = request.headers.get("token");
            if (!valid(token)) {
                return envelope(TOKEN_INVALID, "token invalid", null);
            }
            if ("capacity/query".equals(path)) {
                return envelope(0, "", capacity(account(token)));
            }
            String session = UUID.randomUUID().toString();
            sessions.put(session, token);
            return envelope(0, "", session);
        }
        String token = sessions.get(request.headers.get("authorization"));
        if (!valid(token)) {
            return envelope(TOKEN_INVALID, "token invalid", null);
        }
        Account account = account(token);
        switch (path) {
            case "my/capacity/query":
                return envelope(0, "", capacity(account));
            case "up/list":
                return envelope(0, "", new JSONArray(plans));
            case "up/order": {
                JSONObject plan = null;
                for (JSONObject candidate : plans) {
                    if (String.valueOf(candidate.getLong("id")).equals(request.param("id"))) {
                        plan = candidate;
                    }
                }
                if (plan == null) {
                    return envelope(404, "no such plan", null);
                }
                String orderNo = "NO" + System.nanoTime();
                boolean renew = "AUTO_RENEW".equals(plan.getString("orderType"));
                JSONObject order = new JSONObject().put("upgradePlan", plan).put("orderInfo", new JSONObject()
                        .put("zteUid", "uid-" + Integer.toHexString(token.hashCode())).put("orderNo", orderNo)
                        .put("subject", plan.getInt("capacity") + "GB").put("paymentAmount", plan.getDouble("orderPrice"))
                        .put("autoRenewId", renew ? account.orders.size() + 1 : 0).put("autoRenewTime", renew ? 1 : 0)
                        .put("createTime", System.currentTimeMillis()));
                if (renew) {
                    order.put("autoRenewInfo", new JSONObject().put("autoRenewNo", "AR" + orderNo)
                            .put("nextExcuteTime", System.currentTimeMillis()).put("signedTime", 0));
                }
                account.orders.add(order);
                return envelope(0, "", order);
            }
            case "my/order/list": {
                // a payment server lists an order once it is paid, the newest first
                List<JSONObject> paid = new ArrayList<>();
                for (JSONObject order : account.orders) {
                    if (account.paidOrders.contains(order.getJSONObject("orderInfo").getString("orderNo"))) {
                        paid.add(0, order);
                    }
                }
                int pageNum = Integer.parseInt(request.param("pageNum"));
                int pageSize = Integer.parseInt(request.param("pageSize"));
                JSONArray page = new JSONArray();
                for (int i = pageNum * pageSize; i < Math.min(paid.size(), (pageNum + 1) * pageSize); i++) {
                    page.put(paid.get(i));
                }
                return envelope(0, "", page);
            }
            case "my/order/query":
                for (JSONObject order : account.orders) {
                    if (order.getJSONObject("orderInfo").getString("orderNo").equals(request.param("orderNo"))) {
                        return envelope(0, "", order);
                    }
                }
                return envelope(404, "no such order", null);
            case "my/renew/query":
                return envelope(0, "", account.autoRenew == null ? null
                        : new JSONObject().put("autoRenewInfo", account.autoRenew).put("upgradePlan", account.autoRenewPlan));
            case "my/renew/cancel":
                if (account.autoRenew == null) {
                    return envelope(404, "no auto renew", null);
                }
                account.autoRenew = null;
                account.autoRenewPlan = null;
                return envelope(0, "", "ok");
            default:
                return StubServer.Reply.bytes(404, "text/plain", new byte[0]);
        }
    }

    private static String iso(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    private static String rfc822(long time) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(time));
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static StubServer.Reply ossError(int status, String code) {
        String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>" + code
                + "</Message><RequestId>loopback</RequestId><HostId>127.0.0.1</HostId></Error>";
        StubServer.Reply reply = StubServer.Reply.bytes(status, "application/xml", body.getBytes(StandardCharsets.UTF_8));
        reply.headers.put("x-oss-request-id", "loopback");
        return reply;
    }

    private static String crc(byte[] data) {
        CRC64 crc64 = new CRC64();
        crc64.update(data, 0, data.length);
        return Long.toUnsignedString(crc64.getValue());
    }

    static synchronized StubServer.Reply oss(StubServer.Request request) throws Exception {
        String key = request.path.length() > BUCKET.length() + 2
                ? java.net.URLDecoder.decode(request.path.substring(BUCKET.length() + 2).replace("+", "%2B"), "UTF-8") : "";
        if (request.headers.get("authorization") == null) {
            return ossError(403, "AccessDenied");
        }
        StubServer.Reply reply;
        if (key.isEmpty() && "POST".equals(request.method) && request.params.containsKey("delete")) {
            StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><DeleteResult>");
            Matcher matcher = Pattern.compile("<Key>(.*?)</Key>", Pattern.DOTALL).matcher(request.text());
            while (matcher.find()) {
                String name = matcher.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
                objects.remove(name);
                out.append("<Deleted><Key>").append(xml(name)).append("</Key></Deleted>");
            }
            reply = StubServer.Reply.bytes(200, "application/xml", out.append("</DeleteResult>").toString().getBytes(StandardCharsets.UTF_8));
        } else if (key.isEmpty() && "GET".equals(request.method)) {
            String prefix = request.params.getOrDefault("prefix", "");
            String marker = request.params.getOrDefault("marker", "");
            int max = Integer.parseInt(request.params.getOrDefault("max-keys", "100"));
            StringBuilder contents = new StringBuilder();
            String last = null;
            boolean truncated = false;
            int count = 0;
            for (Map.Entry<String, StoredObject> entry : objects.tailMap(marker, false).entrySet()) {
                if (!entry.getKey().startsWith(prefix)) {
                    continue;
                }
                if (count == max) {
                    truncated = true;
                    break;
                }
                count++;
                last = entry.getKey();
                contents.append("<Contents><Key>").append(xml(last)).append("</Key><LastModified>")
                        .append(iso(entry.getValue().lastModified)).append("</LastModified><ETag>\"")
                        .append(crc(entry.getValue().data)).append("\"</ETag><Type>Normal</Type><Size>")
                        .append(entry.getValue().data.length).append("</Size><StorageClass>Standard</StorageClass>")
                        .append("<Owner><ID>0</ID><DisplayName>0</DisplayName></Owner></Contents>");
            }
            String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ListBucketResult><Name>" + BUCKET + "</Name><Prefix>"
                    + xml(prefix) + "</Prefix><Marker>" + xml(marker) + "</Marker><MaxKeys>" + max
                    + "</MaxKeys><Delimiter></Delimiter><IsTruncated>" + truncated + "</IsTruncated>"
                    + (truncated ? "<NextMarker>" + xml(last) + "</NextMarker>" : "") + contents + "</ListBucketResult>";
            reply = StubServer.Reply.bytes(200, "application/xml", body.getBytes(StandardCharsets.UTF_8));
        } else if ("PUT".equals(request.method)) {
            StoredObject object = new StoredObject();
            object.data = request.body;
            object.lastModified = System.currentTimeMillis();
            request.headers.forEach((name, value) -> {
                if (name.startsWith("x-oss-meta-")) {
                    object.meta.put(name, value);
                }
            });
            objects.put(key, object);
            reply = StubServer.Reply.bytes(200, "text/plain", new byte[0]);
            reply.headers.put("ETag", "\"" + crc(object.data) + "\"");
            reply.headers.put("x-oss-hash-crc64ecma", crc(object.data));
        } else if ("DELETE".equals(request.method)) {
            objects.remove(key);
            reply = StubServer.Reply.bytes(204, "text/plain", new byte[0]);
        } else {
            StoredObject object = objects.get(key);
            if (object == null) {
                return ossError(404, "NoSuchKey");
            }
            reply = StubServer.Reply.bytes(200, "application/octet-stream", object.data);
            reply.headers.putAll(object.meta);
            reply.headers.put("Last-Modified", rfc822(object.lastModified));
            reply.headers.put("ETag", "\"" + crc(object.data) + "\"");
            reply.headers.put("x-oss-hash-crc64ecma", crc(object.data));
            reply.headers.put("x-oss-object-type", "Normal");
        }
        reply.headers.put("x-oss-request-id", "loopback");
        return reply;
    }
}
