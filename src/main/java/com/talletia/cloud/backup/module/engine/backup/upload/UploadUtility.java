/*
 * Builds the JSON payload of the backup "config" object. It holds the given time, Build.MODEL and
 * the brand name from Helper, encoded as UTF-8 bytes. Any exception is logged and yields null,
 * which startTimedTrans passes on as the upload's data.
 */
package com.talletia.cloud.backup.module.engine.backup.upload;

import android.os.Build;

import com.braranor.base.Helper;
import com.braranor.log.ASlog;
import com.braranor.util.ApplicationHelper;

import org.json.JSONObject;

public class UploadUtility {

    /**
     * Convert <ul> <li>time to byte[] <li>deviceName <li>deviceBrandName </ul>
     */
    public static byte[] getConfigBytes(long time) {
        byte[] bytes = null;
        try {
            JSONObject json = new JSONObject();
            json.put("time", time);
            json.put("device_name", getDeviceName());
            json.put("device_brand_name", Helper.getDeviceName(ApplicationHelper.getAppContext()));
            bytes = json.toString().getBytes("UTF-8");
            return bytes;
        } catch (Exception e) {
            ASlog.errorTagged("UploadUtility", "getConfigBytes" + e.getMessage());
            return null;
        }
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }
}
