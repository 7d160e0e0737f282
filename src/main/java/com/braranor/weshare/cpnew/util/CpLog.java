/*
 * Collects a JSON summary of finished copy items in one shared instance. App items go into an
 * "apps" array alongside an "app_count" total, and every other item becomes a property named by
 * its title that holds its byte size. addDoneItem does nothing while logObject is null.
 */
package com.braranor.weshare.cpnew.util;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.braranor.log.ASlog;
import com.braranor.share.sdk.platform.ASlocalInfo;
import com.braranor.weshare.cpnew.CpItem;
import com.braranor.weshare.cpnew.CpType;

public class CpLog {
    JsonObject logObject;
    private static final String logDir = ASlocalInfo.getExternalPath() + "/WeShare/cp_logs/";

    public void addApp(String name, String vc) {
        JsonArray apps = new JsonArray();

        // Reuses the existing array so that each call appends instead of replacing earlier apps.
        // app_count is rewritten from the array size each time, so a third app sets it to 3.
        JsonElement e = logObject.get("apps");
        if (e != null) {
            apps = e.getAsJsonArray();
        }

        if (!TextUtils.isEmpty(vc)) {
            name = name + "_" + vc;
        }
        apps.add(name);

        logObject.addProperty("app_count", apps.size());
        logObject.add("apps", apps);
    }

    public void addDoneItem(CpItem item) {
        try {
            if (logObject == null) {
                return;
            }
            // app items are logged together with their version
            if (item.getItemType() == CpType.APPS) {
                String vc = String.valueOf(item.getAppInfo().getVersionCode());
                addApp(item.getTitle(), vc);
            } else {
                addEntry(item.getTitle(), item.getTotalBytes());
            }
        } catch (Exception e) {
            ASlog.errorWithThrowable("CpLog", "addDoneItem error:", e);
        }
    }

    private CpLog() {
    }

    static CpLog instance = new CpLog();

    public static CpLog getInstance() {
        return instance;
    }

    /**
     * A second entry with the same title overwrites the earlier size instead of adding to it.
     */
    public void addEntry(String name, long size) {
        logObject.addProperty(name, size);
    }

}
