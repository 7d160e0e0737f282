/*
 * A receiver that ignores every broadcast; DefaultSmsUtil toggles its enabled state along with the
 * other SMS components.
 */
package com.braranor.weshare.activity.cp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Android44WapPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
