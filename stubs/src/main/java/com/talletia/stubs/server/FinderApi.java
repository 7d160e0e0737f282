/*
 * Stand-in for the cloud's phone-finder endpoints (/finder/*.zte): the finder switch and device status a phone
 * uploads, the commands waiting for a phone (sent back AES/CBC encrypted, hex, with the key and IV the phone holds),
 * the reports of executed commands and the unlock requests. Every call needs a live cloud token.
 */
package com.talletia.stubs.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class FinderApi {
    /** Last value of each uploaded field: "switch" (option), "device", "device_status", "unlocked". */
    private static final Map<String, String> state = new HashMap<>();
    private static final Map<String, String[]> commands = new HashMap<>();
    private static final List<Map<String, String>> reports = new ArrayList<>();

    public static void register(StubServer server) {
        server.route("/finder/", FinderApi::finder);
    }

    /** A command the phone fetches with command_code, encrypted with the phone's key and IV. */
    public static synchronized void putCommand(String commandCode, JSONObject command, String key, String iv) {
        commands.put(commandCode, new String[]{command.toString(), key, iv});
    }

    public static synchronized String state(String name) {
        return state.get(name);
    }

    /** The form fields of each /finder/report.zte call so far. */
    public static synchronized List<Map<String, String>> reports() {
        return new ArrayList<>(reports);
    }

    public static synchronized void reset() {
        state.clear();
        commands.clear();
        reports.clear();
    }

    private static synchronized StubServer.Reply finder(StubServer.Request request) throws Exception {
        Map<String, String> form = SyncApi.fields(request);
        if (!AccountApi.isValid(form.get("cloud_token"))) {
            return AccountApi.error(AccountApi.CLOUD_TOKEN_INVALID, "token invalid");
        }
        String path = request.path;
        if (path.startsWith("/finder/switch")) {
            state.put("switch", form.get("option"));
            state.put("device", form.get("device"));
            return ok(new JSONObject().put("cloud_token", form.get("cloud_token")).put("expires_in", 0));
        }
        if (path.startsWith("/finder/upload_device")) {
            state.put("device_status", form.get("option"));
            state.put("device", form.get("device"));
            return ok(new JSONObject());
        }
        if (path.startsWith("/finder/report")) {
            reports.add(form);
            return ok(new JSONObject());
        }
        if (path.startsWith("/finder/unlock")) {
            if (form.get("unique_code") == null || form.get("unique_code").isEmpty()) {
                return AccountApi.error(AccountApi.ACCOUNT_TOKEN_INVALID, "account token invalid");
            }
            state.put("unlocked", form.get("device"));
            return ok(new JSONObject());
        }
        if (path.startsWith("/finder/getcommand")) {
            String[] command = commands.remove(form.get("command_code"));
            if (command == null) {
                return AccountApi.error(404, "no command");
            }
            return ok(new JSONObject().put("data", encrypt(command[0], command[1], command[2])));
        }
        return StubServer.Reply.bytes(404, "text/plain", path.getBytes());
    }

    private static StubServer.Reply ok(JSONObject json) throws JSONException {
        return StubServer.Reply.json(json.put("code", 0).put("message", "ok").toString());
    }

    private static String encrypt(String text, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
