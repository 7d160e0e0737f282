/*
 * Stand-in for the cloud's account endpoints: /user/check_token.zte trades the account app's token (token_id, with
 * the same token inside sso_info) for a cloud token that lasts `lifetime` seconds, with its encryption values;
 * /user/check_session_code.zte trades an account token (unique_code) for a cloud session. A refused
 * account token gets code 1002. isValid tells the other endpoints whether a cloud token is live.
 */
package com.talletia.stubs.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class AccountApi {
    static final int ACCOUNT_TOKEN_INVALID = 1002;
    static final int CLOUD_TOKEN_INVALID = 1003;
    private static final Map<String, Long> cloudTokens = new HashMap<>();
    private static final Map<String, String> tokenOwners = new HashMap<>();
    private static final Set<String> refused = new HashSet<>();
    private static int lifetime = 7200;
    private static int tokenRequests;

    public static void register(StubServer server) {
        server.route("/user/check_token.zte", AccountApi::checkToken);
        server.route("/user/check_session_code.zte", AccountApi::checkSession);
    }

    /** The account app's token the server refuses from now on. */
    public static synchronized void refuse(String accountToken) {
        refused.add(accountToken);
    }

    /** Seconds the next cloud tokens last. */
    public static synchronized void setLifetime(int seconds) {
        lifetime = seconds;
    }

    public static synchronized int tokenRequests() {
        return tokenRequests;
    }

    public static synchronized boolean isValid(String cloudToken) {
        Long expiry = cloudToken == null ? null : cloudTokens.get(cloudToken);
        return expiry != null && expiry > System.currentTimeMillis() / 1000;
    }

    /** The account token a live cloud token was issued for, else null. */
    public static synchronized String ownerOf(String cloudToken) {
        return isValid(cloudToken) ? tokenOwners.get(cloudToken) : null;
    }

    public static synchronized void reset() {
        cloudTokens.clear();
        tokenOwners.clear();
        refused.clear();
        lifetime = 7200;
        tokenRequests = 0;
    }

    static StubServer.Reply error(int code, String message) throws JSONException {
        return StubServer.Reply.json(new JSONObject().put("code", code).put("message", message).toString());
    }

    private static synchronized StubServer.Reply checkToken(StubServer.Request request) throws JSONException {
        tokenRequests++;
        String tokenId = request.param("token_id");
        String ssoInfo = request.param("sso_info");
        String ssoToken = ssoInfo == null ? null : new JSONObject(ssoInfo).optString("token_id", null);
        if (tokenId == null || tokenId.isEmpty() || !tokenId.equals(ssoToken) || refused.contains(tokenId)
                || request.param("device") == null) {
            return error(ACCOUNT_TOKEN_INVALID, "account token invalid");
        }
        String cloudToken = UUID.randomUUID().toString();
        cloudTokens.put(cloudToken, System.currentTimeMillis() / 1000 + lifetime);
        tokenOwners.put(cloudToken, tokenId);
        JSONObject encrypt = new JSONObject().put("type", "aes").put("secret_key", UUID.randomUUID().toString().substring(0, 16))
                .put("iv", UUID.randomUUID().toString().substring(0, 16));
        return StubServer.Reply.json(new JSONObject().put("code", 0).put("message", "ok").put("cloud_token", cloudToken)
                .put("expires_in", lifetime).put("encrypt", encrypt.toString()).toString());
    }

    private static synchronized StubServer.Reply checkSession(StubServer.Request request) throws JSONException {
        String uniqueCode = request.param("unique_code");
        if (uniqueCode == null || uniqueCode.isEmpty() || refused.contains(uniqueCode)) {
            return error(ACCOUNT_TOKEN_INVALID, "account token invalid");
        }
        return StubServer.Reply.json(new JSONObject().put("code", 0).put("message", "ok")
                .put("cloud_session", UUID.randomUUID().toString()).toString());
    }
}
