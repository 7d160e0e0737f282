/*
 * Stand-in for the Aliyun PDS drive service behind com.aliyun.pds20220301.Client and its pre-signed OSS URLs, and for
 * the own server's PDS account endpoints (/user/ali_oauth_token.zte, /user/get/alipds_user.zte): one drive per
 * account (AccountApi's cloud token owner), its tree in memory, its file bytes in a local folder, transfers through loopback URLs of StubServer.
 * Also the own server's attachment store: /attachment/upload.zte takes a file in multipart pieces (Content-Range),
 * /attachment/file/{id}/{name} hands it back with Range.
 */
package com.talletia.stubs.server;

import com.aliyun.tea.TeaException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

public class PdsApi {

    public static final String DOMAIN_ID = "loopback";
    public static final String ROOT = "root";
    private static final long DEFAULT_TOTAL = 10L * 1024 * 1024 * 1024;
    private static final Map<String, Drive> DRIVES = new HashMap<>();   // by account
    private static final Map<String, Drive> TOKENS = new HashMap<>();   // by access token
    private static final Map<String, Drive> BY_ID = new HashMap<>();
    private static File sFolder;
    private static volatile long sDelayMillis;

    public static class Node {
        public String id, parentId, name, type, uploadId, trashedAt;
        public long size;
        public String createdAt, updatedAt;
        public boolean uploading;
        public final TreeMap<Integer, String> parts = new TreeMap<>(); // part number -> etag
    }

    public static class Drive {
        public final String id, userId;
        public final long createdAt = System.currentTimeMillis() / 1000;
        public long totalSize = DEFAULT_TOTAL;
        public final Map<String, Node> nodes = new LinkedHashMap<>();
        public final File folder;

        Drive(String id, String userId) {
            this.id = id;
            this.userId = userId;
            folder = new File(sFolder, id);
            folder.mkdirs();
        }

        public long usedSize() {
            long used = 0;
            for (Node n : nodes.values()) {
                used += "file".equals(n.type) && !n.uploading ? n.size : 0;
            }
            return used;
        }

        public File data(Node n) {
            return new File(folder, n.id);
        }

        public File part(Node n, int number) {
            return new File(folder, n.id + "." + n.uploadId + "." + number);
        }
    }

    public static void register(StubServer server) {
        server.route("/user/ali_oauth_token.zte", r -> {
            Drive d = driveOfUser(r.param("cloud_token"));
            if (d == null) {
                return StubServer.Reply.json("{\"code\":" + AccountApi.CLOUD_TOKEN_INVALID + ",\"message\":\"cloud_token invalid\"}");
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            synchronized (PdsApi.class) {
                TOKENS.put(token, d);
            }
            long expire = System.currentTimeMillis() / 1000 + 7200;
            return StubServer.Reply.json("{\"code\":0,\"message\":\"ok\",\"data\":{\"access_token\":\"" + token + "\",\"domain_id\":\""
                    + DOMAIN_ID + "\",\"default_drive_id\":\"" + d.id + "\",\"expire_time\":\"" + expire + "\"}}");
        });
        server.route("/user/get/alipds_user.zte", r -> {
            Drive d = driveOfUser(r.param("cloud_token"));
            if (d == null) {
                return StubServer.Reply.json("{\"code\":" + AccountApi.CLOUD_TOKEN_INVALID + ",\"message\":\"cloud_token invalid\"}");
            }
            return StubServer.Reply.json("{\"code\":0,\"message\":\"ok\",\"data\":{\"user_id\":\"" + d.userId + "\",\"user_name\":\""
                    + d.userId + "\",\"default_drive_id\":\"" + d.id + "\",\"creator\":\"" + DOMAIN_ID + "\",\"created_at\":" + d.createdAt + "}}");
        });
        // pre-signed part upload: PUT /pds/upload/{drive}/{file}/{uploadId}/{part}
        server.route("/pds/upload/", r -> {
            slowLink();
            String[] p = r.path.split("/");
            Drive d = BY_ID.get(p[3]);
            synchronized (PdsApi.class) {
                Node n = d == null ? null : d.nodes.get(p[4]);
                if (n == null || !n.uploading || !p[5].equals(n.uploadId)) {
                    return StubServer.Reply.bytes(404, "text/plain", "NoSuchUpload".getBytes());
                }
                int number = Integer.parseInt(p[6]);
                Files.write(d.part(n, number).toPath(), r.body);
                String etag = hex(MessageDigest.getInstance("MD5").digest(r.body));
                n.parts.put(number, etag);
                StubServer.Reply reply = StubServer.Reply.bytes(200, "text/plain", new byte[0]);
                reply.headers.put("ETag", "\"" + etag + "\"");
                return reply;
            }
        });
        // pre-signed download, with Range: GET /pds/download/{drive}/{file}
        server.route("/pds/download/", r -> {
            slowLink();
            byte[] bytes = content(r.path);
            return bytes == null ? StubServer.Reply.bytes(404, "text/plain", "NoSuchKey".getBytes()) : ranged(bytes, r.headers.get("range"));
        });
        server.route("/attachment/upload.zte", PdsApi::uploadAttachment);
        server.route("/attachment/file/", PdsApi::downloadAttachment);
        // image thumbnail, longest side at most 256: GET /pds/thumbnail/{drive}/{file}
        server.route("/pds/thumbnail/", r -> {
            byte[] bytes = content(r.path);
            if (bytes == null) {
                return StubServer.Reply.bytes(404, "text/plain", "NoSuchKey".getBytes());
            }
            java.awt.image.BufferedImage src = javax.imageio.ImageIO.read(new ByteArrayInputStream(bytes));
            if (src == null) {
                return StubServer.Reply.bytes(400, "text/plain", "not an image".getBytes());
            }
            double scale = Math.min(1.0, 256.0 / Math.max(src.getWidth(), src.getHeight()));
            int w = Math.max(1, (int) (src.getWidth() * scale)), h = Math.max(1, (int) (src.getHeight() * scale));
            java.awt.image.BufferedImage dst = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
            dst.getGraphics().drawImage(src.getScaledInstance(w, h, java.awt.Image.SCALE_SMOOTH), 0, 0, null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(dst, "png", out);
            return StubServer.Reply.bytes(200, "image/png", out.toByteArray());
        });
    }

    private static final Map<String, File> ATTACHMENTS = new HashMap<>();   // by attachment id
    private static final Map<String, File> PARTIAL = new HashMap<>();       // by the client's fid

    private static StubServer.Reply uploadAttachment(StubServer.Request r) throws Exception {
        if (!AccountApi.isValid(r.headers.get("cloud-token"))) {
            return StubServer.Reply.json("{\"code\":" + AccountApi.CLOUD_TOKEN_INVALID + ",\"message\":\"cloud_token invalid\"}");
        }
        Map<String, byte[]> parts = multipart(r);
        org.json.JSONObject attachment = new org.json.JSONObject(new String(parts.get("attachment"), "UTF-8"));
        String name = new String(parts.get("Filedata"), "UTF-8");
        String[] range = r.headers.get("content-range").replace("bytes ", "").split("[-/]");
        long start = Long.parseLong(range[0]), end = Long.parseLong(range[1]), total = Long.parseLong(range[2]);
        synchronized (PdsApi.class) {
            driveOfUser(r.headers.get("cloud-token"));
            File file = PARTIAL.get(attachment.optString("fid"));
            if (file == null || start == 0) {
                file = new File(sFolder, "attachment-" + UUID.randomUUID());
                PARTIAL.put(attachment.optString("fid"), file);
            }
            if (start != (file.exists() ? file.length() : 0)) {
                return StubServer.Reply.json("{\"code\":416,\"message\":\"piece out of order\"}");
            }
            Files.write(file.toPath(), parts.get("file"), java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
            if (end + 1 < total) {
                return StubServer.Reply.json("{\"code\":0,\"message\":\"ok\",\"data\":{}}");
            }
            PARTIAL.remove(attachment.optString("fid"));
            String id = String.valueOf(ATTACHMENTS.size() + 1);
            ATTACHMENTS.put(id, file);
            return StubServer.Reply.json(new org.json.JSONObject().put("code", 0).put("message", "ok").put("data",
                    new org.json.JSONObject().put("attachment_id", id).put("cloud_path", "/attachment/file/" + id + "/" + name)).toString());
        }
    }

    private static StubServer.Reply downloadAttachment(StubServer.Request r) throws IOException {
        if (!AccountApi.isValid(r.headers.get("cloud-token"))) {
            return StubServer.Reply.bytes(401, "text/plain", "cloud_token invalid".getBytes());
        }
        File file;
        synchronized (PdsApi.class) {
            file = ATTACHMENTS.get(r.path.split("/")[3]);
        }
        return file == null ? StubServer.Reply.bytes(404, "text/plain", "no attachment".getBytes())
                : ranged(Files.readAllBytes(file.toPath()), r.headers.get("range"));
    }

    /** Fields of a multipart/form-data body by name. */
    private static Map<String, byte[]> multipart(StubServer.Request r) throws IOException {
        String type = r.headers.get("content-type");
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")).getBytes("ISO-8859-1");
        Map<String, byte[]> fields = new HashMap<>();
        int at = indexOf(r.body, boundary, 0);
        while (at >= 0) {
            int headStart = at + boundary.length + 2;
            int headEnd = indexOf(r.body, "\r\n\r\n".getBytes("ISO-8859-1"), headStart);
            int next = indexOf(r.body, boundary, headStart);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(r.body, headStart, headEnd - headStart, "UTF-8");
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (m.find()) {
                fields.put(m.group(1), java.util.Arrays.copyOfRange(r.body, headEnd + 4, next - 2));
            }
            at = next;
        }
        return fields;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static StubServer.Reply ranged(byte[] bytes, String range) {
        if (range != null && range.startsWith("bytes=")) {
            String[] se = range.substring(6).split("-", -1);
            int start = Integer.parseInt(se[0]);
            int end = se.length > 1 && !se[1].isEmpty() ? Math.min(Integer.parseInt(se[1]), bytes.length - 1) : bytes.length - 1;
            if (start >= bytes.length) {
                return StubServer.Reply.bytes(416, "text/plain", new byte[0]);
            }
            StubServer.Reply reply = StubServer.Reply.bytes(206, "application/octet-stream", java.util.Arrays.copyOfRange(bytes, start, end + 1));
            reply.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + bytes.length);
            return reply;
        }
        return StubServer.Reply.bytes(200, "application/octet-stream", bytes);
    }

    private static byte[] content(String path) throws IOException {
        String[] p = path.split("/");
        synchronized (PdsApi.class) {
            Drive d = p.length > 4 ? BY_ID.get(p[3]) : null;
            Node n = d == null ? null : d.nodes.get(p[4]);
            return n == null || n.uploading || !d.data(n).exists() ? null : Files.readAllBytes(d.data(n).toPath());
        }
    }

    /** The drive of the account a live cloud token belongs to (AccountApi), null for a dead token. */
    private static synchronized Drive driveOfUser(String cloudToken) {
        String owner = AccountApi.ownerOf(cloudToken);
        if (owner == null) {
            return null;
        }
        if (sFolder == null) {
            try {
                sFolder = Files.createTempDirectory("pds-drive").toFile();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        Drive d = DRIVES.get(owner);
        if (d == null) {
            d = new Drive(String.valueOf(1000 + DRIVES.size()), "pds_user_" + (DRIVES.size() + 1));
            DRIVES.put(owner, d);
            BY_ID.put(d.id, d);
        }
        return d;
    }

    /** The drive an access token opens; TeaException AccessTokenInvalid when none. */
    public static synchronized Drive drive(String accessToken, String driveId) {
        Drive d = accessToken == null ? null : TOKENS.get(accessToken);
        if (d == null) {
            throw error("AccessTokenInvalid", "AccessToken is invalid", 401);
        }
        if (driveId != null && !driveId.equals(d.id)) {
            throw error("Forbidden.Drive", "no access to drive " + driveId, 403);
        }
        return d;
    }

    /** Holds each part upload and download this long before answering (0: none), as a slow link would. */
    public static void setTransferDelay(long millis) {
        sDelayMillis = millis;
    }

    private static void slowLink() throws InterruptedException {
        if (sDelayMillis > 0) {
            Thread.sleep(sDelayMillis);
        }
    }

    /** Forgets every drive, token and attachment. */
    public static synchronized void reset() {
        sDelayMillis = 0;
        DRIVES.clear();
        TOKENS.clear();
        BY_ID.clear();
        ATTACHMENTS.clear();
        PARTIAL.clear();
    }

    public static TeaException error(String code, String message, int status) {
        Map<String, Object> map = new HashMap<>();
        map.put("code", code);
        map.put("message", message);
        map.put("statusCode", status);
        return new TeaException(map);
    }

    public static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    public static String url(String kind, Drive d, Node n) {
        return System.getProperty("cloud.server", "http://127.0.0.1") + "/pds/" + kind + "/" + d.id + "/" + n.id;
    }

    public static String partUrl(Drive d, Node n, int number) {
        return url("upload", d, n) + "/" + n.uploadId + "/" + number;
    }

    public static List<Node> children(Drive d, String parentId) {
        List<Node> list = new ArrayList<>();
        for (Node n : d.nodes.values()) {
            if (parentId.equals(n.parentId) && n.trashedAt == null && !n.uploading) {
                list.add(n);
            }
        }
        list.sort((a, b) -> a.name.compareTo(b.name));
        return list;
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }
}
