/*
 * Handles SMS_DELIVER broadcasts by rebuilding the message from its PDU parts and forwarding the
 * joined text, sender and timestamp to a service named by explicit class. DefaultSmsUtil enables
 * and disables this receiver together with the other SMS components.
 */
package com.braranor.weshare.activity.cp.service;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

public class Android44SmsReceiver extends BroadcastReceiver {

    private ContentValues contentValues = null;

    /* (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d("SmsReceiver", "action: " + action);

        // Every other action is only logged.
        if ("android.provider.Telephony.SMS_DELIVER".equals(action)) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Each array entry is one raw PDU, and a long message arrives as several entries
                // in order, so the parts are decoded one by one.
                Object[] pdus = (Object[]) bundle.get("pdus");
                SmsMessage[] messages = new SmsMessage[pdus.length];
                for (int i = 0; i < pdus.length; i++) {
                    messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                }
                // The parts are joined into one message and handed to WeShareService, which stores it
                // in the SMS store.
                StringBuilder body = new StringBuilder();
                for (SmsMessage part : messages) {
                    body.append(part.getMessageBody());
                }
                // Sender and timestamp come from the first part only, and an empty PDU array
                // starts no service.
                if (messages.length > 0) {
                    SmsMessage message = messages[0];
                    // The extras carry the joined body, the first part's originating address and
                    // its timestamp in milliseconds, under a custom action string.
                    context.startService(new Intent("android.provider.Telephony.SMS_DELIVER_INERN")
                            .setClassName(context, "cn.dradaria.cloud.usercenter.importData.activity.WeShareService")
                            .putExtra("mms_send_content", body.toString())
                            .putExtra("mms_send_person", message.getOriginatingAddress())
                            .putExtra("mms_send_time", message.getTimestampMillis()));
                }
            }
        }
    }

}
