/*
 * Stand-in for the cloud's drive-quota endpoints: /space/query/quota.zte answers the drive's total and used bytes
 * (the loopback PDS drive of the cloud token's account), /space/expand/cloud_size.zte sets its total
 * (total_cloud_size). A dead cloud token gets code 1003.
 */
package com.talletia.stubs.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

public class SpaceApi {
    public static void register(StubServer server) {
        server.route("/space/query/quota.zte", SpaceApi::quota);
        server.route("/space/expand/cloud_size.zte", SpaceApi::expand);
    }

    /** The account's drive, as the PDS endpoints keep it. */
    private static PdsApi.Drive drive(String cloudToken) throws Exception {
        Method driveOfUser = PdsApi.class.getDeclaredMethod("driveOfUser", String.class);
        driveOfUser.setAccessible(true);
        return (PdsApi.Drive) driveOfUser.invoke(null, cloudToken);
    }

    private static StubServer.Reply quota(StubServer.Request request) throws Exception {
        PdsApi.Drive drive = drive(request.param("cloud_token"));
        if (drive == null) {
            return AccountApi.error(AccountApi.CLOUD_TOKEN_INVALID, "cloud token invalid");
        }
        synchronized (PdsApi.class) {
            return ok(new JSONObject().put("total", drive.totalSize).put("used", drive.usedSize()));
        }
    }

    private static StubServer.Reply expand(StubServer.Request request) throws Exception {
        PdsApi.Drive drive = drive(request.param("cloud_token"));
        if (drive == null) {
            return AccountApi.error(AccountApi.CLOUD_TOKEN_INVALID, "cloud token invalid");
        }
        long size;
        try {
            size = Long.parseLong(request.param("total_cloud_size"));
        } catch (RuntimeException e) {
            return AccountApi.error(1001, "total_cloud_size invalid");
        }
        synchronized (PdsApi.class) {
            drive.totalSize = size;
            return ok(new JSONObject().put("total", drive.totalSize).put("used", drive.usedSize()));
        }
    }

    private static StubServer.Reply ok(JSONObject data) throws JSONException {
        return StubServer.Reply.json(new JSONObject().put("code", 0).put("message", "ok").put("data", data).toString());
    }
}
