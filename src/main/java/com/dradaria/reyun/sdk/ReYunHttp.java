/*
 * Sends a form-encoded POST on the calling thread and reports the result through
 * IReYunHttpListener. post writes the body and reads the reply as one JSON object. It calls
 * onSuccess only when the HTTP status is 200 and the JSON code field is 0, and sends every other
 * outcome to onFailure with a text naming a response code. A socket timeout with retries left sets
 * a flag, and once finally has closed the connection, post calls itself with maxNum reduced by
 * one.
 */
package com.dradaria.reyun.sdk;

import android.content.Context;

import com.dradaria.reyun.utils.CommonUtil;
import com.dradaria.reyun.utils.ReYunConst;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe: 网络HTTP服务类
 */
public class ReYunHttp {

    /**
     * Only static members are used, so no instance is ever created.
     */
    private ReYunHttp() {
    }

    /**
     * httpURLConnection 请求后台接口
     *
     * @param url       地址
     * @param data      数据
     * @param listener  http回调
     * @param maxNum    超时后的重试次数
     */
    public static void post(Context ctx, String url, String data, IReYunHttpListener listener, int maxNum) {
        HttpURLConnection conn = null;
        BufferedReader bufferedReader = null;
        boolean retry = false;
        try {
            CommonUtil.log(ReYunConst.TAG, "========== Request Begin ==========");
            CommonUtil.log(ReYunConst.TAG, "Request url:" + url);
            //连接URL
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.addRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.addRequestProperty("Accept-Charset", "UTF-8");
            // Both limits are 30000 ms. Going over either one throws SocketTimeoutException, the
            // only failure that leads to a retry.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            //设置发送数据
            if (data != null) {
                CommonUtil.log(ReYunConst.TAG, "Request data:" + "\n" + data);
                conn.setDoOutput(true);
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                // writeBytes keeps only the low eight bits of each char, so data is expected to be
                // URL-encoded ASCII already.
                dos.writeBytes(data);
                dos.flush();
                dos.close();
            }

            //获取请求结果
            bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            int responseCode = conn.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                StringBuilder response = new StringBuilder();
                String line = "";
                // Lines are joined with no separator, which is harmless for a JSON reply.
                while ((line = bufferedReader.readLine()) != null) {
                    response.append(line);
                }
                //得到响云服务器响应数据
                JSONObject dataJson = new JSONObject(response.toString());
                // A missing code reads as -1 and counts as failure. For example, {"code":0} gives
                // onSuccess(200, json), while {"code":5,"message":"x"} gives onFailure with "x".
                int resCode = dataJson.optInt("code", -1);
                if (0 == resCode) {
                    listener.onSuccess(responseCode, dataJson);
                } else {
                    //回调响云后台响应错误
                    listener.onFailure(new Exception("Request nubia server failed! response Code=" + resCode), dataJson.optString("message"));
                }
            } else {
                //回调HTTP请求错误
                listener.onFailure(new Exception("Request http server failed!"), "response Code=" + responseCode);
            }
        } catch (SocketTimeoutException ste) {
            if (ReYunSDKManager.isDebugEnabled(64)) {
                ste.printStackTrace();
            }
            // maxNum counts the retries left. Starting at 2 gives up to three attempts, and a
            // third timeout reports -2.
            if (0 == maxNum) {
                listener.onFailure(ste, "response Code=-2");
            } else {
                retry = true;
            }
        } catch (MalformedURLException me) {
            if (ReYunSDKManager.isDebugEnabled(64)) {
                me.printStackTrace();
            }
            // SocketTimeoutException and MalformedURLException are both IOException subclasses, so
            // they must be caught ahead of the IOException branch or they would report -3.
            listener.onFailure(me, "response Code=-2");
        } catch (IOException e) {
            if (ReYunSDKManager.isDebugEnabled(64)) {
                e.printStackTrace();
            }
            listener.onFailure(e, "response Code=-3");
        } catch (JSONException je) {
            if (ReYunSDKManager.isDebugEnabled(64)) {
                je.printStackTrace();
            }
            listener.onFailure(je, "response Code=-6");
        } catch (Exception e) {
            if (ReYunSDKManager.isDebugEnabled(64)) {
                e.printStackTrace();
            }
            listener.onFailure(e, "response Code=-7");
        } finally {
            // Closing the reader and disconnecting here, before any retry, means each attempt
            // opens a fresh connection.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (retry) {
            post(ctx,url, data, listener, maxNum - 1);
        }
        // Every nested retry logs its own end line, so this message appears once per attempt.
        CommonUtil.log(ReYunConst.TAG, "********** Request End **********");
    }

    /**
     * http回调接口
     */
    public interface IReYunHttpListener {
        /**
         * 请求成功回调
         *
         * @param code 响应码
         * @param data 返回数据
         */
        public void onSuccess(int code, JSONObject data);

        /**
         * 请求失败回调
         *
         * @param err  请求失败异常
         * @param data 失败返回text
         */
        public void onFailure(Throwable err, String data);
    }


}
