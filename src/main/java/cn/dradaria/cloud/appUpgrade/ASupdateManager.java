/*
 * Asks the upgrade server whether a newer build exists and reports the outcome to a Handler as
 * message codes. Code 6 carries a Bundle of download details, 7 means the server's resultCode is
 * not 1, and 5 covers no network, a failed or non-200 request, missing fields or unparsable JSON.
 * checkUpdate is the entry point and blocks on network I/O, so it must run off the main thread. It
 * POSTs a one-element JSON array of version info with signed headers, then parses the reply.
 * detach clears the handler so a running check stops reporting.
 */
package cn.dradaria.cloud.appUpgrade;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.dradaria.cloud.common.dev.CloudConfigCtrl;
import cn.dradaria.cloud.utils.LogUtil;

import com.braranor.share.sdk.platform.ASlocalInfo;
import com.util.AesUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ASupdateManager {

    private Context  context = null;
    private Handler  handler = null;
    /**
     * Only values above 0 replace the installed versionCode in the request body. Because the field
     * is static, it affects every instance and every later check.
     */
    public  static int overrideVersionCode = 0; // override application versionCode

    // version update server endpoint
    private static final String UPDATE_SERVER = "https://upgrade.example/AppUpgradeServer/api/singleUpdate";

    public ASupdateManager(Context context, Handler handler) {
      this.context = context;
      this.handler = handler;
    }

    /**
     * Adds a newline after each line, including the last. An IOException mid-read returns the text
     * read so far, and the stream is closed either way.
     */
    private String readStream(InputStream inputStream) {
      BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
      String line = "";
      StringBuilder result = new StringBuilder();
      try{
        while(((line = bufferedReader.readLine()) != null)){
             result.append(line + "\n");
        }
      }catch(IOException e){
        e.printStackTrace();
      }finally{
        try{
            inputStream.close();
        }catch (IOException e){
            e.printStackTrace();
        }
      }
      return result.toString();
    }
    
    /**
     * get the versionCode from current installation package
     * @param context Context Instance
     * @return versionCode 
     */
    private int getVersionCode(Context context) {
        // Stays 0 when the package lookup fails, so the server sees versionCode 0 unless
        // overrideVersionCode is set.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * get the versionName from current installation package
     * @param context Context Instance
     * @return versionName
     */
    private String getVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
    
    /**
     * check out if network is connected now
     * @param context Context Instance
     * @return true: NW is connected
     */
    private boolean isNetworkConnected(Context context) {
        boolean ret = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connectivityManager == null)
            return false;
        
        try {
            // Returns true as soon as any network reports CONNECTED. A null ConnectivityManager, a
            // null array or any exception gives false, which checkUpdate turns into code 5.
            NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();  
            if(networkInfo != null) {
                for(int i = 0; i < networkInfo.length; i++) {
                    if(networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        ret = true;
                        break;
                    }
                }
                return ret;
            }
        } catch (Exception exception) {
            return ret;
        }
        return ret;
    }
    
    /**
     * get the POST request body for version update server
     * @param device device type of current device
     * @return POST request body
     */
    private String buildRequestBody(String device) {
        // The server receives an array holding only this object. On JSONException the method
        // returns null; data.getBytes then throws inside requestUpdateInfo's catch, and the result
        // is null.
        JSONObject json = new JSONObject();
        JSONArray resultJson = new JSONArray();
        try {
            int versionCode = getVersionCode(context);
            if(overrideVersionCode > 0) {
                versionCode = overrideVersionCode;
            }
            
            json.put("appName", "WeShare");
            json.put("pkgName", "com.talletia.cloud");
            json.put("version", getVersionName(context));
            json.put("versionCode", versionCode);
            json.put("country", "CN");
            json.put("operator", "");
            json.put("device", device);
            json.put("aliveUpdateChannel", "default");
            json.put("extraAttributes", "appType=CloudService");

            resultJson.put(json);
            return resultJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * POST request with the REST interface of version update server
     * @return return the request response
     */
    private String requestUpdateInfo() {
        HttpURLConnection urlConnection = null;
        OutputStream outputStream = null;
        String  path = CloudConfigCtrl.pointAt(UPDATE_SERVER);
        String data = null;
        String result = null;

        try {
            URL url = new URL(path);
            String imei_meid = ASlocalInfo.getDeviceId();
            String deviceType = ASlocalInfo.getProduct();
            String systemVersion =  ASlocalInfo.getOsVersion();
            data = buildRequestBody(deviceType);
            // Content-Length below comes from this UTF-8 byte array, the same bytes written to the
            // output stream, so the two match.
            byte[] b = data.getBytes("utf-8");

            urlConnection = (HttpURLConnection) url
                    .openConnection();
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestProperty("Content-type", "application/json;charset=UTF-8");
            urlConnection.setRequestProperty("Content-Length", String.valueOf(b.length));
            urlConnection.setRequestMethod("POST");
            // Connect and read each time out after 30 000 ms. A timeout lands in the catch and
            // leaves the result null.
            urlConnection.setConnectTimeout(30*1000);
            urlConnection.setReadTimeout(30*1000);


            urlConnection.setRequestProperty("version", "0.0.0");
            urlConnection.setRequestProperty("versioncode", "0");
            urlConnection.setRequestProperty("imsi", "xxxxxxxxxxxxxxxxxxxxx");
            // The device id is sent encrypted by AesUtils under this header, while the token below
            // hashes the unencrypted id.
            urlConnection.setRequestProperty("seriano", AesUtils.encrypt(imei_meid,context));
            urlConnection.setRequestProperty("systemVersion", systemVersion);
            urlConnection.setRequestProperty("device", deviceType);
            urlConnection.setRequestProperty("externalDevice", "unkown");
            urlConnection.setRequestProperty("dpi", "1280*720");
            urlConnection.setRequestProperty("clientLocale", "zh");

            // The timestamp has seventeen digits, down to milliseconds. The same string goes out
            // as a header and into the token, so both must use this one value.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            String timestamp = format.format(new Date());
            urlConnection.setRequestProperty("timestamp", timestamp);
            // The version arguments repeat the fixed "0.0.0" and "0" header values above, not the
            // package's real version.
            String tokenValue = RequestTokenGen.generateToken(deviceType,imei_meid,"0.0.0","0",timestamp);
            urlConnection.setRequestProperty("token", tokenValue);

            urlConnection.connect();

            outputStream = urlConnection.getOutputStream();
            outputStream.write(b);

            // The body is written after connect(), and getResponseCode completes the exchange.
            // Only a 200 reply is read, so any other status leaves the result null.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = urlConnection.getInputStream();
                result = readStream(inputStream);
            }
            outputStream.close();
        } catch (Exception e) {
          LogUtil.e("ASupdateManager", "http connection" + e.toString());           
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }
    
    /**
     * Check out the version update server for update package info
     */
    public void checkUpdate() {
        // No request is attempted without a connected network, and code 5 reports this case like
        // the other failures below.
        if(!isNetworkConnected(context)) {
            sendToHandler(5);
            return;
        }
        
        String result = requestUpdateInfo();
        LogUtil.i("ASupdateManager", "return result-->" + result);
        if (result == null) {
            sendToHandler(5);
            return;
        } 
            
        try {
            JSONObject json = new JSONObject(result);
            // A reply without a "result" object counts as a server error (5). A resultCode other
            // than 1 means no update (7), and a missing resultCode makes getInt throw, which ends
            // as 5.
            JSONObject jsonRsl = (JSONObject)json.opt("result");
            if (jsonRsl == null) {
                sendToHandler(5);
                return;
            }
            if(jsonRsl.getInt("resultCode") != 1) {
                sendToHandler(7);
                return;
            }
            
            JSONArray jsonData = (JSONArray)json.opt("data");
            if (jsonData == null) {
                sendToHandler(5);
              return;
            }
            
            // Only the first entry of "data" is used. An empty array throws JSONException and ends
            // as code 5.
            JSONObject jsonValue = jsonData.getJSONObject(0);
            Bundle bundle = new Bundle();
            bundle.putString("apkDownloadUrl", jsonValue.getString("downloadURL"));
            bundle.putString("versionName", jsonValue.getString("version"));
            bundle.putInt("versionCode", jsonValue.getInt("versionCode"));
            // Converts bytes to megabytes. For example, apkSize 1234567 gives 1.1773…, which
            // formats as "1.18" and becomes 1.18f; 5767168 gives exactly 5.5, which formats as
            // "5.50" and becomes 5.5f.
            float fileSize = jsonValue.getLong("apkSize") / (float)1024 / (float)1024;
            /* Format the number of file size ,only keep 2 digits */
            DecimalFormat form = new DecimalFormat("#.00");
            try {
                // Float.valueOf expects a dot separator. If the default locale formats with a
                // comma it throws, and the unrounded size is kept.
                fileSize = Float.valueOf(form.format(fileSize));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            bundle.putFloat("sizeFloat", fileSize);
            bundle.putString("summary", jsonValue.getString("releaseNotes"));
            bundle.putString("md5", jsonValue.getString("apkMD5"));
            // The field is read once into a local for the same reason as in sendToHandler.
            Handler h = handler;
            if(h != null) {
                Message message = Message.obtain();
                message.what    = 6;
                message.setData(bundle);
                h.sendMessage(message);
            }
        } catch (JSONException e) {
            LogUtil.e("ASupdateManager", "check update" + e.toString());
            e.printStackTrace();
            sendToHandler(5);
        }
    }
    
    /**
     * detach() can clear the handler while the check runs, so it is read once before the send.
     */
    private void sendToHandler(int what) {
        Handler h = handler;
        if (h != null) {
            h.sendEmptyMessage(what);
        }
    }

    /**
     * detach local handler
     */
    public void detach() {
        // Only the reference is cleared. A request already running still finishes, but the null
        // checks before each send drop its outcome.
        handler = null;
    }
}
