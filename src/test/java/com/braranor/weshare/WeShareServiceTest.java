package com.braranor.weshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.braranor.util.ApplicationHelper;
import com.braranor.weshare.activity.cp.service.Android44SmsReceiver;
import com.braranor.weshare.activity.cp.service.DefaultSmsUtil;
import com.braranor.weshare.activity.cp.service.ForDefaultSmsActivity;

import cn.dradaria.cloud.usercenter.importData.activity.WeShareService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * WeShareService's notification control actions and SMS delivery action, and the default-SMS
 * switch they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class WeShareServiceTest {
    /** The platform's SMS store, as far as the service writes to it. */
    public static class SmsStore extends ContentProvider {
        static final List<ContentValues> rows = new ArrayList<>();
        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            rows.add(new ContentValues(values));
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private Application app;
    private ServiceController<WeShareService> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ApplicationHelper.init(app);
        SmsStore.rows.clear();
        Robolectric.setupContentProvider(SmsStore.class, "sms");
        controller = Robolectric.buildService(WeShareService.class).create();
    }

    private Intent control(String cmd, int percent) {
        return new Intent("action_notification_control").putExtra("cmd_key", cmd)
                .putExtra("pencent", percent).putExtra("processType", 1).putExtra("start_service_class", 7);
    }

    @Test
    public void notificationControlShowsUpdatesAndRemovesTheProgress() {
        WeShareService service = controller.get();
        service.onStartCommand(control("show_notification", 30), 0, 1);
        Notification running = shadowOf(service).getLastForegroundNotification();
        assertNotNull(running);
        assertEquals("10", running.getChannelId());
        assertEquals(app.getString(cn.dradaria.cloud.usercenter.R.string.backup_runing),
                shadowOf(running).getContentText().toString());
        assertTrue((running.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertTrue(service.isForeground);

        // 100 % ends the foreground state and leaves a dismissable "complete" notice
        service.onStartCommand(control("update_notification", 100), 0, 2);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        int doneId = cn.dradaria.cloud.usercenter.R.mipmap.ic_launcher + 5;
        Notification done = shadowOf(nm).getNotification(doneId);
        assertEquals(app.getString(cn.dradaria.cloud.usercenter.R.string.Background_restore_complete),
                shadowOf(done).getContentText().toString());
        assertTrue(shadowOf(service).isForegroundStopped());

        service.onStartCommand(control("remove_notification", 100), 0, 3);
        assertNull(shadowOf(nm).getNotification(doneId));
        assertFalse(service.isForeground);
    }

    @Test
    public void deliveredSmsIsStoredAndTheDefaultSmsRoleIsHandedBack() {
        // becoming the default SMS app first enables this app's SMS components and asks the platform
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        assertTrue(DefaultSmsUtil.requestDefaultSms(activity));
        PackageManager pm = app.getPackageManager();
        ComponentName smsActivity = new ComponentName(app, ForDefaultSmsActivity.class);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(smsActivity));
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.provider.Telephony.ACTION_CHANGE_DEFAULT", asked.getAction());
        assertEquals(app.getPackageName(), asked.getStringExtra("package"));

        // an SMS arrives (GSM deliver PDU from 27838890001: "hellohello") and is handed to the service
        byte[] pdu = new java.math.BigInteger("07917283010010F5040BC87238880900F10000993092516195800AE8329BFD4697D9EC37", 16)
                .toByteArray();
        new Android44SmsReceiver().onReceive(app, new Intent("android.provider.Telephony.SMS_DELIVER")
                .putExtra("pdus", new Object[]{pdu}).putExtra("format", "3gpp"));
        Intent delivered = shadowOf(app).getNextStartedService();
        assertEquals("android.provider.Telephony.SMS_DELIVER_INERN", delivered.getAction());
        WeShareService service = controller.get();
        service.onStartCommand(delivered, 0, 1);
        assertEquals(1, SmsStore.rows.size());
        ContentValues row = SmsStore.rows.get(0);
        assertEquals("27838890001", row.getAsString("address"));
        assertEquals("hellohello", row.getAsString("body"));
        assertEquals(delivered.getLongExtra("mms_send_time", 0), (long) row.getAsLong("date"));
        assertTrue(row.getAsLong("date") > 0);
        assertEquals(0, (int) row.getAsInteger("read"));
        // no transfer is running, so the SMS components are switched off again
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(smsActivity));
    }

    @Test
    public void aLongSmsInTwoPartsIsStoredAsOneMessage() {
        // a concatenated UCS-2 SMS (reference 42, two parts) arrives as one broadcast
        String head = "07917283010010F5440BC87238880900F1000899309251619580";
        byte[] first = new java.math.BigInteger(head + "120500032A020100680065006C006C006F0020", 16).toByteArray();
        byte[] second = new java.math.BigInteger(head + "100500032A02020077006F0072006C0064", 16).toByteArray();
        new Android44SmsReceiver().onReceive(app, new Intent("android.provider.Telephony.SMS_DELIVER")
                .putExtra("pdus", new Object[]{first, second}).putExtra("format", "3gpp"));
        List<Intent> delivered = new ArrayList<>();
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            if ("android.provider.Telephony.SMS_DELIVER_INERN".equals(started.getAction())) {
                delivered.add(started);
            }
        }
        assertEquals(1, delivered.size());
        controller.get().onStartCommand(delivered.get(0), 0, 1);
        assertEquals(1, SmsStore.rows.size());
        assertEquals("hello world", SmsStore.rows.get(0).getAsString("body"));
    }
}
