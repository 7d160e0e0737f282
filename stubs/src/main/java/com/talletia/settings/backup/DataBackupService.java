/*
 * Stand-in for the Settings app's backup service (com.android.settings/com.talletia.settings.backup.DataBackupService,
 * action cn.dradaria.settings.action.DATABACKUP). Backup writes the device's system settings it covers (screen
 * timeout, brightness and its mode, sound effects, haptics) as settings.xml plus a descript.xml into a directory of
 * its own and reports that directory through onBackupCompleted; restore reads settings.xml from the directory the
 * caller passes (the third argument, as the app's helper passes it) and writes the values back, then reports
 * onRestoreCompleted, or onRestoreFailed. Tests hand getBinder() to Robolectric's bindService.
 */
package com.talletia.settings.backup;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class DataBackupService extends Service {
    public static final String PACKAGE = "com.android.settings";
    public static final String[] KEYS = {Settings.System.SCREEN_OFF_TIMEOUT, Settings.System.SCREEN_BRIGHTNESS,
            Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SOUND_EFFECTS_ENABLED,
            Settings.System.HAPTIC_FEEDBACK_ENABLED};
    private static Context context;

    private static final IBackupController.Stub BINDER = new IBackupController.Stub() {
        @Override
        public SettingsEntry getSettingsEntry() {
            return null;
        }

        @Override
        public boolean startBackup(int type, String backupPath, IBackupStatusListener listener) throws RemoteException {
            File dir = new File(context.getCacheDir(), "settings_backup");
            dir.mkdirs();
            ContentResolver resolver = context.getContentResolver();
            try (OutputStream out = new FileOutputStream(new File(dir, "settings.xml"))) {
                XmlSerializer xml = Xml.newSerializer();
                xml.setOutput(out, "UTF-8");
                xml.startDocument("UTF-8", true);
                xml.startTag(null, "settings");
                for (String key : KEYS) {
                    String value = Settings.System.getString(resolver, key);
                    if (value != null) {
                        xml.startTag(null, "setting").attribute(null, "name", key).attribute(null, "value", value)
                                .endTag(null, "setting");
                    }
                }
                xml.endTag(null, "settings");
                xml.endDocument();
                try (OutputStream descript = new FileOutputStream(new File(dir, "descript.xml"))) {
                    descript.write("<?xml version=\"1.0\" encoding=\"utf-8\"?><descript type=\"settings\"/>"
                            .getBytes(StandardCharsets.UTF_8));
                }
            } catch (Exception e) {
                listener.onBackupFailed(type, String.valueOf(e));
                return true;
            }
            listener.onProgressChanged(type, 1, 1, "settings.xml");
            listener.onBackupCompleted(type, dir.getAbsolutePath());
            return true;
        }

        @Override
        public boolean startRestore(int type, String backupPath, String dataPath, IBackupStatusListener listener)
                throws RemoteException {
            ContentResolver resolver = context.getContentResolver();
            try (InputStream in = new FileInputStream(new File(dataPath, "settings.xml"))) {
                XmlPullParser xml = Xml.newPullParser();
                xml.setInput(in, "UTF-8");
                for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                    if (event == XmlPullParser.START_TAG && "setting".equals(xml.getName())) {
                        Settings.System.putString(resolver, xml.getAttributeValue(null, "name"), xml.getAttributeValue(null, "value"));
                    }
                }
            } catch (Exception e) {
                listener.onRestoreFailed(type, String.valueOf(e));
                return true;
            }
            listener.onRestoreCompleted(type);
            return true;
        }

        @Override
        public void deleteBackup(String backupPath) {
        }

        @Override
        public void setBackupEnabled(boolean isEnabled, String appId) {
        }

        @Override
        public void cancelBackup(String appId) {
        }

        @Override
        public void setRestoreEnabled(boolean isEnabled, String appId) {
        }

        @Override
        public void prepareRestore(String backupPath) {
        }
    };

    /** The binder, working on the given context's settings. */
    public static IBinder getBinder(Context appContext) {
        context = appContext.getApplicationContext();
        return BINDER;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return getBinder(this);
    }
}
