/*
 * Stand-in for the notepad app's backup engine (package cn.dradaria.notepad.preset, action
 * cn.dradaria.backup.action.Engine, interface IBackupController). It keeps the notes (texts) and answers the calls
 * as the app's BackupClient makes them: getBackupEntries gives one entry (path = the package, type = the note count);
 * startBackup (token, package, listener) backs the notes up into a zip (descript.xml + notes.json) and reports its
 * file URI through the listener's onBackupCompleted, or onBackupFailed on failure; startRestore (token, package,
 * uri, listener) restores the notes from the zip at the URI and reports through
 * onRestoreCompleted, or onRestoreFailed on failure; clearBackup deletes the zip it made. Tests hand getBinder() to
 * Robolectric's bindService.
 */
package cn.dradaria.notepad.preset;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import cn.dradaria.databackup.newsolution.aidl.IBackupController;
import cn.dradaria.databackup.newsolution.aidl.IBackupStatusListener;
import cn.dradaria.databackup.newsolution.aidl.bean.BackupEntry;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class NoteBackupService extends Service {
    public static final String PACKAGE = "cn.dradaria.notepad.preset";
    public static final String ACTION = "cn.dradaria.backup.action.Engine";
    public static final List<String> notes = Collections.synchronizedList(new ArrayList<String>());
    private static Context context;

    private static final IBackupController.Stub BINDER = new IBackupController.Stub() {
        @Override
        public List<BackupEntry> getBackupEntries() {
            Parcel parcel = Parcel.obtain();
            try {
                parcel.writeString("notes");
                parcel.writeString(PACKAGE);
                parcel.writeString(null);
                parcel.writeInt(notes.size());
                parcel.writeInt(notes.size());
                parcel.setDataPosition(0);
                return Collections.singletonList(BackupEntry.CREATOR.createFromParcel(parcel));
            } finally {
                parcel.recycle();
            }
        }

        @Override
        public boolean startBackup(int token, String path, IBackupStatusListener callback) throws RemoteException {
            try {
                File zip = new File(context.getCacheDir(), "note_backup_" + token + ".zip");
                try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
                    out.putNextEntry(new ZipEntry("descript.xml"));
                    out.write(("<?xml version=\"1.0\" encoding=\"utf-8\"?><notes count=\"" + notes.size() + "\"/>")
                            .getBytes(StandardCharsets.UTF_8));
                    out.putNextEntry(new ZipEntry("notes.json"));
                    out.write(new JSONArray(new ArrayList<>(notes)).toString().getBytes(StandardCharsets.UTF_8));
                }
                callback.onProgressChanged(token, notes.size(), notes.size(), "notes");
                callback.onBackupCompleted(token, Uri.fromFile(zip).toString());
            } catch (Exception e) {
                callback.onBackupFailed(token, String.valueOf(e));
            }
            return true;
        }

        @Override
        public boolean startRestore(int token, String path, String code, IBackupStatusListener callback) throws RemoteException {
            try (ZipInputStream in = new ZipInputStream(context.getContentResolver().openInputStream(Uri.parse(code)))) {
                List<String> restored = null;
                for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                    if ("notes.json".equals(entry.getName())) {
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        in.transferTo(bytes);
                        JSONArray array = new JSONArray(bytes.toString(StandardCharsets.UTF_8.name()));
                        restored = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            restored.add(array.getString(i));
                        }
                    }
                }
                if (restored == null) {
                    callback.onRestoreFailed(token, "no notes in the backup");
                    return true;
                }
                notes.clear();
                notes.addAll(restored);
                callback.onRestoreCompleted(token);
            } catch (Exception e) {
                callback.onRestoreFailed(token, String.valueOf(e));
            }
            return true;
        }

        @Override
        public void setAutoBackup(boolean auto, String path) {
        }

        @Override
        public void cancelTask(String type) {
        }

        @Override
        public void clearBackup(String code) {
            File made = new File(Uri.parse(code).getPath());
            if (made.getParentFile() != null && made.getParentFile().equals(context.getCacheDir())) {
                made.delete();
            }
        }

        @Override
        public void deleteBackup(String code) {
            clearBackup(code);
        }

        @Override
        public void setEncrypted(boolean encrypt, String code) {
        }
    };

    /** The binder, working in the given context (the device's files). */
    public static IBinder getBinder(Context appContext) {
        context = appContext.getApplicationContext();
        return BINDER;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return getBinder(this);
    }
}
