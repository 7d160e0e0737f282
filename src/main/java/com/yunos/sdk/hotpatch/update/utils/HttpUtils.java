package com.yunos.sdk.hotpatch.update.utils;

import android.content.Context;

import cn.dradaria.cloud.common.dev.CloudConfigCtrl;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * GET requests of the update server (addresses go through the app's server setting).
 */
public class HttpUtils {
    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(CloudConfigCtrl.pointAt(url)).openConnection();
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        return connection;
    }

    /** The body of a GET with the parameters as query; null when it fails. */
    public static String doGet(String url, Map<String, String> params) {
        StringBuilder full = new StringBuilder(url);
        char separator = url.contains("?") ? '&' : '?';
        for (Map.Entry<String, String> param : params.entrySet()) {
            full.append(separator).append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), StandardCharsets.UTF_8));
            separator = '&';
        }
        HttpURLConnection connection = null;
        try {
            connection = open(full.toString());
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogHelper.e("doGet " + url + ": HTTP " + connection.getResponseCode());
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            LogHelper.e("doGet " + url, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Downloads the URL into the app's file of that name; false when it fails. */
    public static boolean download(Context context, String url, String fileName) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        HttpURLConnection connection = null;
        try {
            connection = open(url);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(context.getFileStreamPath(fileName))) {
                in.transferTo(out);
            }
            return true;
        } catch (IOException e) {
            LogHelper.e("download " + url, e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
