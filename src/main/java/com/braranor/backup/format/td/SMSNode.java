package com.braranor.backup.format.td;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

/**
 * One message of a legacy SMS.xml backup, written into the SMS provider.
 */
public class SMSNode {
    private final Context context;
    private final ContentValues values = new ContentValues();

    public SMSNode(Context context) {
        this.context = context;
    }

    private void put(String column, String value) {
        if (!TextUtils.isEmpty(value)) {
            values.put(column, value);
        }
    }

    public void setAddress(String v) { put("address", v); }

    public void setBody(String v) { put("body", v); }

    public void setDate(String v) { put("date", v); }

    public void setErrorCode(String v) { put("error_code", v); }

    public void setLocked(String v) { put("locked", v); }

    public void setProtocol(String v) { put("protocol", v); }

    public void setRead(String v) { put("read", v); }

    public void setReplyPathPresent(String v) { put("reply_path_present", v); }

    public void setSeen(String v) { put("seen", v); }

    public void setServiceCenter(String v) { put("service_center", v); }

    public void setStatus(String v) { put("status", v); }

    public void setType(String v) { put("type", v); }

    /** Port, security and service date are no columns of the platform's sms table. */
    public void setDestPort(String v) { }

    public void setSecurity(String v) { }

    public void setServiceDate(String v) { }

    /** 8193 when inserted, 8194 otherwise. */
    public int restore() {
        try {
            Uri uri = context.getContentResolver().insert(Uri.parse("content://sms"), values);
            return uri != null ? 8193 : 8194;
        } catch (Exception e) {
            return 8194;
        }
    }
}
