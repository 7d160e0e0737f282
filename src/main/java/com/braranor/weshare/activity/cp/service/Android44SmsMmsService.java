/*
 * A service with no behaviour that refuses binding by returning null from onBind; DefaultSmsUtil
 * enables and disables it.
 */
package com.braranor.weshare.activity.cp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class Android44SmsMmsService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
