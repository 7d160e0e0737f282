/*
 * Queries an app store web service with a list of package names and returns the matching app
 * records. queryOnAppStore wraps each name as a JSON object under "identifier", signs the request
 * parameters and posts them as a form body with OkHttp. It then reads StateCode and Data from the
 * JSON reply. The Pair's Boolean is true when the request could not be completed or the service
 * answered with an unaccepted code, and the JSONArray is set only when records came back.
 */
package com.talletia.cloud.backup.presenter;

import cn.dradaria.cloud.common.dev.CloudConfigCtrl;
import android.util.Pair;

import com.braranor.log.ASlog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppStoreAccesser {
    private static final String APP_DEV__APP_ID = "YOUR_APP_ID";

    private static final String queryAppUrl = "https://api.appstore.example/backup/QueryApps";

    public static Pair<Boolean, JSONArray> queryOnAppStore(ArrayList<String> pkgNames) {
        Response res = null;
        try {
            // An empty list returns (false, null) without any network call.
            if (pkgNames.size() == 0)
                return new Pair<>(false, null);

            JSONArray appJsArrays = new JSONArray();
            for (String name : pkgNames) {
                JSONObject appJs = new JSONObject();
                appJs.put("identifier", name);
                appJsArrays.put(appJs);
            }
            ASlog.debugTagged("AppStoreAccesser", "queryOnAppStoreServer-length:" + appJsArrays.length());
            Map<String, String> reqParams = new HashMap<>();
            reqParams.put("AppId", APP_DEV__APP_ID);
            reqParams.put("Identifiers", appJsArrays.toString());
            // Signing runs on the map before the body is built, so whatever it places in reqParams
            // is sent. HashMap gives no fixed parameter order.
            NubiaAppStoreApiSignUtil.signParams(reqParams);

            StringBuffer sbReqBody = new StringBuffer();
            for (String key : reqParams.keySet()) {
                sbReqBody.append(key).append("=").append(reqParams.get(key)).append("&");
            }
            // Removes the trailing ampersand. The map always holds at least AppId and Identifiers,
            // so the buffer is never empty here.
            sbReqBody.delete(sbReqBody.length() - 1, sbReqBody.length());
            String reqBody = sbReqBody.toString();
            ASlog.debugTagged("AppStoreAccesser", "queryOnAppStoreServer-reqBody:" + reqBody);

            OkHttpClient httpClient = new OkHttpClient.Builder().build();
            MediaType mediaType = MediaType.get("application/x-www-form-urlencoded;charset=UTF-8");
            RequestBody body = RequestBody.create(mediaType, reqBody);

            Request request = new Request.Builder()
                    .url(CloudConfigCtrl.pointAt(queryAppUrl))
                    .post(body)
                    .build();


            res = httpClient.newCall(request).execute();
            if (res.isSuccessful()) {
                String resBody = res.body().string();
                ASlog.debugTagged("AppStoreAccesser", "queryOnAppStoreServer-resbody:" + resBody);
                JSONObject resJs = new JSONObject(resBody);
                int code = resJs.getInt("StateCode");
                ASlog.debugTagged("AppStoreAccesser", "queryOnAppStoreServer-code:" + code);
                // Only StateCode 1 and 101 are accepted; any other code returns (true, null).
                if (code != 1 && code != 101)
                    return new Pair<>(true, null);

                // getJSONArray throws when Data is absent or not an array, and the catch below
                // turns that into (true, null).
                JSONArray resArrays = resJs.getJSONArray("Data");
                if (resArrays == null || resArrays.length() == 0) {
                    return new Pair<>(false, null);
                }
                ASlog.debugTagged("AppStoreAccesser", "queryOnAppStoreServer data on app store:" + resArrays);
                return new Pair<>(false, resArrays);
            } else {
                ASlog.errorTagged("AppStoreAccesser", "queryOnAppStoreServer response not Successful:" + res.code());
            }
            return new Pair<>(true, null);
        } catch (Exception e) {
            e.printStackTrace();
            ASlog.errorTagged("AppStoreAccesser", "queryOnAppStoreServer Exception");
        } finally {
            // Closes the response on every return path, including the early returns inside the
            // success branch.
            if (res != null) {
                res.close();
                res = null;
            }
        }
        return new Pair<>(true, null);
    }
}
