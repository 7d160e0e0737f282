/*
 * Binds to engine services that answer the "cn.dradaria.backup.action.Engine" action, keeping only
 * those from the preset notepad package, and stores each connected controller in a static map
 * keyed by package name. When the map size reaches the expected service count, a background task
 * asks every controller for its backup entries and wraps each one in a ServiceRecord that carries
 * a fresh token. startBackup and startRestore find the record whose package name equals the
 * composer's remark, call the remote controller with that token and a status listener, then poll
 * the shared volatile finished flag for about five seconds and return the success flag. On backup
 * completion the listener copies the remote zip into the composer's output folder, unpacks it,
 * copies descript.xml out, and asks the remote side to clear its copy. Call init first, run
 * operations once connected, and call destroy to unbind and clear all state.
 */
package cn.dradaria.databackup.newsolution.engine;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import cn.dradaria.databackup.newsolution.aidl.IBackupController;
import cn.dradaria.databackup.newsolution.aidl.bean.BackupEntry;

import com.braranor.backup.cloudbackup.utils.FileHelper;
import com.braranor.backup.composer.Composer;
import com.braranor.httpd.common.utils.ZipUtils;
import com.braranor.log.ASlog;
import com.braranor.util.ApplicationHelper;
import com.util.UriHelper;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackupClient {

    private final String tag = "BackupClient";
    private boolean allConnected;
    /**
     * Static, so it is shared by every instance; connect, disconnect and refresh synchronize on
     * it. Keys are package names, so two services from one package occupy a single entry and the
     * size counts distinct packages.
     */
    private static HashMap<String, IBackupController> controllers = new HashMap<>();
    private Context context;
    private static BackupClient instance;
    /**
     * Set by initBackupEngineService to the number of services left after filtering; destroy skips
     * unbindService while it is zero.
     */
    private static int expectedServiceCount;
    /**
     * A CopyOnWriteArrayList, so the find methods can iterate on binder threads while
     * refreshServiceRecords clears and refills it on a worker thread.
     */
    private List<ServiceRecord> serviceRecords;
    private HashSet<String> packageNames;
    private List<IBackupClientConnectedListener> connectedListeners = new ArrayList<>();
    /**
     * Shared by backup and restore. Listener callbacks write it on binder threads while the
     * calling thread polls it, which is why it is volatile; only one operation at a time can be
     * tracked.
     */
    private volatile boolean backupSucceeded;
    /**
     * Set to false before each remote call and set to true by any completion or failure callback;
     * the polling loops stop as soon as it is true.
     */
    private volatile boolean backupFinished;

    /**
     * One connection object is used for every bind, so a single unbindService in destroy releases
     * all of them.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            String packageName = name.getPackageName();
            ASlog.debugTagged(tag, "BackupClient: " + packageName + " ServiceDisconnected ---");

            handleServiceDisconnected(name);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            String packageName = name.getPackageName();
            ASlog.debugTagged(tag, "BackupClient: " + packageName + " ServiceConnected");

            boolean allConnectFlag = false;
            IBackupController controller = IBackupController.Stub.asInterface(service);

            synchronized (controllers) {
                // The controller is stored before the count check so that the last service to
                // connect makes the sizes match; for example, with expectedServiceCount 1, the
                // first connection brings size to 1 and starts the refresh.
                controllers.put(name.getPackageName(), controller);

                if (controllers.size() == expectedServiceCount) {
                    allConnectFlag = true;
                }
            }

            if (allConnectFlag) {

                allConnected = true;

                // refreshServiceRecords makes remote getBackupEntries calls, so it runs on the
                // thread pool rather than on the main thread that delivers onServiceConnected.
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        refreshServiceRecords();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }

        }
    };

    public BackupClient() {
        context = ApplicationHelper.getContext();
        serviceRecords = new CopyOnWriteArrayList<ServiceRecord>();
        packageNames = new HashSet<String>();
    }

    /**
     * Also clears the static controller map, so the next initBackupEngineService starts from an
     * empty map.
     */
    private void reset() {
        controllers.clear();
        packageNames.clear();
        serviceRecords.clear();
        connectedListeners.clear();
    }

    /**
     * Adds one record per entry and gives each a new token, so a refresh invalidates tokens handed
     * out earlier. On RemoteException, records already added are kept and the remaining entries
     * are skipped.
     */
    private void collectServiceRecords(IBackupController controller) {
        try {
            List<BackupEntry> entrys = controller.getBackupEntries();
            for (BackupEntry entry : entrys) {
                // The entry path becomes the record's package name, and findRecord and hasRecord
                // match against that value.
                String packageName = entry.getPath();
                ASlog.debugTagged(tag, "collectServiceRecord entry packageName=" + packageName);
                ServiceRecord record = new ServiceRecord(controller, packageName);
                serviceRecords.add(record);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            ASlog.errorTagged(tag, "collectServiceRecord " + e.getMessage());
        }
    }

    public static synchronized BackupClient getInstance() {
        if (instance == null) {
            instance = new BackupClient();
        }
        return instance;
    }

    /**
     * Drops the controller, the package name and the first record for that package, then clears
     * allConnected if the map no longer matches the expected count, so init will bind again.
     */
    private void handleServiceDisconnected(ComponentName componentName) {
        if (componentName == null)
            return;
        String packageName = componentName.getPackageName();

        synchronized (controllers) {
            if (controllers.containsKey(packageName)) {
                controllers.remove(componentName.getPackageName());
            }
        }

        if (packageNames != null) {
            // The loop breaks right after remove, so the set iterator is not advanced after the
            // set has changed.
            for (String pkg : packageNames) {
                if (pkg == null)
                    continue;

                if (pkg.equals(packageName)) {
                    packageNames.remove(pkg);
                    break;
                }
            }
        }

        if (serviceRecords != null) {
            // Only the first matching record is removed; any other records for the same package
            // stay in the list.
            for (ServiceRecord serviceRecord : serviceRecords) {
                if (serviceRecord == null)
                    continue;

                String pkg = serviceRecord.getPackageName();
                if (pkg == null)
                    continue;

                if (pkg.equals(packageName)) {
                    serviceRecords.remove(serviceRecord);
                    break;
                }
            }
        }

        synchronized (controllers) {
            if (controllers.size() != expectedServiceCount) {
                allConnected = false;
            }
        }
    }

    // Only the notepad engine service is kept in the list.
    private void removeNonPresetServices(List<ResolveInfo> services) {
        if (services == null)
            return;

        // Matches are collected first and removed afterwards, because removing from the list while
        // a for-each loop is walking it would throw ConcurrentModificationException.
        List<ResolveInfo> otherServices = new ArrayList<ResolveInfo>();
        for (ResolveInfo resolveInfo : services) {
            if (!"cn.dradaria.notepad.preset".equals(resolveInfo.serviceInfo.packageName)) {
                otherServices.add(resolveInfo);
            }
        }

        for (ResolveInfo other : otherServices) {
            services.remove(other);
        }
    }

    /**
     * The list is cleared before the connected check, so it ends up empty whenever not all
     * services are connected.
     */
    public void refreshServiceRecords() {
        serviceRecords.clear();

        if (!allConnected)
            return;

        Set<Map.Entry<String, IBackupController>> entrys;

        synchronized (controllers) {
            // The map is copied under the lock, and the remote calls then run on the copy without
            // holding the lock.
            HashMap<String, IBackupController> snapshot = new HashMap<String, IBackupController>(
                    controllers);
            entrys = snapshot.entrySet();
        }

        for (Map.Entry<String, IBackupController> entry : entrys) {
            IBackupController controller = entry.getValue();
            collectServiceRecords(controller);
        }
    }

    public void destroy() {
        ASlog.debugTagged(tag, "BackupClient destroy");

        // A zero count means initBackupEngineService never ran, or that destroy has already run,
        // so there is nothing to unbind.
        if (context != null && expectedServiceCount > 0) {
            context.unbindService(serviceConnection);
            ASlog.debugTagged(tag, "BackupClient: destroy, --- unbindService");
        }

        expectedServiceCount = 0;
        reset();

        allConnected = false;
    }

    /**
     * Returns the first record whose package name equals composer.getRemark(), or null when no
     * record matches.
     */
    public ServiceRecord findRecord(Composer composer) {
        if (serviceRecords != null) {
            for (ServiceRecord record : serviceRecords) {
                if (composer.getRemark().equals(record.getPackageName())) {
                    return record;
                }
            }
        }

        return null;
    }

    /**
     * Matches the token that ServiceRecord assigned; callbacks use this to map a remote token back
     * to its record.
     */
    public ServiceRecord findRecordByToken(int token) {
        if (serviceRecords != null) {
            for (ServiceRecord record : serviceRecords) {
                if (token == record.getToken())
                    return record;
            }
        }

        return null;
    }

    /**
     * When already connected, only the records are refetched in the background. Otherwise services
     * are bound, and the records fill in later when the last connection arrives.
     */
    public void init() {
        ASlog.debugTagged(tag, "init");

        if (isConnected()) {

            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    refreshServiceRecords();
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {
            initBackupEngineService();
        }
    }

    public void initBackupEngineService() {
        ASlog.debugTagged(tag, "initBackupEngineService");

        if (allConnected) {
            ASlog.debugTagged(tag, "mAllBackupEngineConnected=" + allConnected);
            return;
        }

        Intent intent = new Intent("cn.dradaria.backup.action.Engine");

        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentServices(intent, 0);

        // Filtering happens before the count is taken, so expectedServiceCount matches the number
        // of bindService calls below.
        removeNonPresetServices(resolveInfos);

        expectedServiceCount = resolveInfos.size();

        for (ResolveInfo resolveInfo : resolveInfos) {

            ServiceInfo serviceInfo = resolveInfo.serviceInfo;
            String className = serviceInfo.name;
            String packageName = serviceInfo.packageName;

            packageNames.add(packageName);

            // The same Intent is reused, and only its component changes for each service.
            intent.setComponent(new ComponentName(packageName, className));

            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Blocks the caller. It returns false when no record matches, when the remote call returns
     * false or throws, or when no success callback arrives within the polling window.
     */
    public boolean startBackup(Composer composer) {
        ASlog.debugTagged(tag, composer.getLogTag() + "startBackup");

        backupSucceeded = false;

        ServiceRecord record = findRecord(composer);
        if (record == null)
            return backupSucceeded;

        BackupStatusListener backupStatusListener = new BackupStatusListener(composer);

        try {
            backupFinished = false;
            int token = record.getToken();
            ASlog.debugTagged(tag, composer.getLogTag() + " backup start token=" + token);
            boolean result = record.getController().startBackup(token,
                    context.getPackageName(), backupStatusListener);
            ASlog.debugTagged(tag, composer.getLogTag() + " backup result=" + result);

            if (result) {
                // The loop runs five times. The values 5 down to 1 each pass the count-- > 0 test.
                // Each pass sleeps one second unless the operation has finished, so the wait lasts
                // at most about five seconds.
                int count = 5;
                while (count-- > 0) {
                    ASlog.debugTagged(tag, composer.getLogTag() + " backup hasFinished="
                            + backupFinished);

                    if (backupFinished)
                        break;
                    try {
                        Thread.sleep(1 * 1000);
                    } catch (Exception e) {
                        ASlog.errorTagged(tag, composer.getLogTag() + " backup wait failed " + e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            ASlog.errorTagged(tag, composer.getLogTag() + " backup exception " + e.getMessage());
        }

        ASlog.debugTagged(tag, composer.getLogTag() + " backup bResult=" + backupSucceeded);
        return backupSucceeded;
    }

    /**
     * Looks for backup.zip under path and falls back to note.zip; it returns false when neither
     * file exists.
     */
    public boolean startRestore(String path, Composer composer) {
        ASlog.debugTagged(tag, composer.getLogTag() + " startRestore");

        backupSucceeded = false;

        ServiceRecord record = findRecord(composer);
        if (record == null) {
            ASlog.debugTagged(tag, "record is null");
            return backupSucceeded;
        }

        RestoreRecordsStatusListener restoreRecordsStatusListener = new RestoreRecordsStatusListener(
                composer);

        try {
            File srcFile = new File(path, "backup.zip");
            if (!srcFile.exists()) {
                srcFile = new File(path, "note.zip");
            }
            if (!srcFile.exists()) {
                ASlog.debugTagged(tag, "Restoring file doesn't exist");
                return backupSucceeded;
            } else {
                ASlog.debugTagged(tag, "srcFile:" + srcFile);
            }
            // The file is shared as a content URI, with read and write access granted to the
            // preset package so that the remote engine can open it.
            final Uri restoreFileUri = UriHelper.getUriForFile(context, srcFile);
            ASlog.debugTagged(tag, "restoreFileUri:" + restoreFileUri.toString());
            context.grantUriPermission("cn.dradaria.notepad.preset", restoreFileUri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

            backupFinished = false;
            ASlog.debugTagged(tag, composer.getLogTag() + " restore start");
            boolean result = record.getController().startRestore(record.getToken(), context.getPackageName(),
                    restoreFileUri.toString(), restoreRecordsStatusListener);
            ASlog.debugTagged(tag, composer.getLogTag() + " restore result:" + result);

            // Uses the same five-iteration, one-second polling window as startBackup.
            if (result) {
                int count = 5;
                while (count-- > 0) {
                    if (backupFinished)
                        break;
                    try {
                        Thread.sleep(1 * 1000);
                    } catch (Exception e) {
                        ASlog.errorTagged(tag, composer.getLogTag() + " restore wait failed " + e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            ASlog.errorTagged(tag, composer.getLogTag() + " restore exception " + e.getMessage());
        }

        return backupSucceeded;
    }

    public boolean hasRecord(String packageName) {

        if (serviceRecords != null) {
            for (ServiceRecord record : serviceRecords) {
                if (packageName.equals(record.getPackageName())) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean isConnected() {
        return allConnected;
    }

    public List<ServiceRecord> getServiceRecords() {
        return serviceRecords;
    }

    public int getServiceRecordCount() {
        return serviceRecords.size();
    }

    /**
     * Tracks one backup for one composer; every callback ignores tokens whose record does not
     * belong to this composer's remark.
     */
    private class BackupStatusListener extends ClientBackupStatusListener {
        private Composer composer;
        private final int bufferSize = 16 * 1024;

        public BackupStatusListener(Composer composer) {
            this.composer = composer;
        }

        /**
         * Creates the output folder and an empty backup.zip when they are missing. The file is
         * returned even if creation failed, and the copy step then decides the outcome.
         */
        private File getBackupFile() {
            String outputPath = composer.getOutPath();
            File folder = new File(outputPath);
            if (!folder.exists()) {
                boolean result = folder.mkdirs();
                ASlog.debugTagged("BackupRecordsStatusListener",
                        "createBackupEmptyFile root mkdirs result=" + result);
            }

            File file = new File(outputPath, "backup.zip");
            if (!file.exists()) {
                try {
                    boolean createFileResult = file.createNewFile();
                    ASlog.debugTagged("BackupRecordsStatusListener", "create backupFile result = " + createFileResult);
                } catch (IOException e) {
                    ASlog.errorTagged("BackupRecordsStatusListener", "create backupFile exception " + e.getMessage());
                }
            }

            return file;
        }

        private boolean deleteRemoteDataFile(String remoteDataUri, ServiceRecord serviceRecord) {
            boolean result = true;
            try {
                serviceRecord.getController().clearBackup(remoteDataUri);
            } catch (Exception e) {
                ASlog.errorWithThrowable("BackupRecordsStatusListener", "deleteRemoteDataFile", e);
                result = false;
            }
            return result;
        }

        /**
         * Opens the remote URI in "rw" mode through the content resolver and copies it to distPath
         * in 16 KB chunks until read returns 0 or -1. It returns true only after the whole copy
         * succeeds, and it closes the streams and the descriptor in finally.
         */
        private boolean copyUriToFile(Uri uri, String distPath) {
            boolean result = false;
            FileInputStream in = null;
            FileOutputStream os = null;

            ParcelFileDescriptor pfd = null;
            try {
                pfd = context.getContentResolver().openFileDescriptor(uri, "rw");
                if (pfd != null) {
                    // Get a regular file descriptor for the file
                    FileDescriptor fd = pfd.getFileDescriptor();
                    if (fd != null) {

                        in = new FileInputStream(fd);
                        os = new FileOutputStream(distPath);

                        byte[] buffer = new byte[bufferSize];
                        int length = -1;

                        while ((length = in.read(buffer)) > 0) {
                            os.write(buffer, 0, length);
                        }
                        result = true;
                    }
                }
            } catch (Exception e) {
                ASlog.errorTagged("BackupRecordsStatusListener", e.getMessage());
            } finally {
                try {
                    if (in != null)
                        in.close();
                    if (os != null)
                        os.close();
                    if (pfd != null)
                        pfd.close();
                } catch (IOException e) {
                    ASlog.errorTagged("BackupRecordsStatusListener", e.getMessage());
                }
            }
            return result;
        }

        /**
         * Unzips outPath/backup.zip into the directory named by the composer label, then copies
         * descript.xml from there to the output path. The destination is built by plain
         * concatenation, so outPath needs a trailing separator: "/a/b/" gives "/a/b/descript.xml".
         */
        private boolean packBackupFiles() {

            boolean result;
            String root = composer.getLabel();
            String outputPath = composer.getOutPath();

            result = ZipUtils.unzipFile(new File(outputPath, "backup.zip"),
                    root);
            if (result) {
                String descriptSource = root + File.separator
                        + "descript.xml";
                String descriptDest = outputPath + "descript.xml";
                result = FileHelper.copyFile(descriptSource, descriptDest);
            }

            return result;
        }

        /**
         * Runs the copy, then the unpacking, and asks the remote side to clear its data only after
         * both succeed. A failed delete is only logged and does not change the result.
         */
        private boolean handleBackupFile(String remoteDataUri, ServiceRecord serviceRecord) {
            boolean result = false;

            Uri uri = Uri.parse(remoteDataUri);
            // A string without a scheme, such as a bare file path, yields false without touching
            // any files.
            if (uri != null && uri.getScheme() != null) {
                File backupFile = getBackupFile();

                if (backupFile != null) {
                    result = copyUriToFile(uri, backupFile.getPath());
                    ASlog.debugTagged("BackupRecordsStatusListener", "onBackupCompleted, save zip file "
                            + (result ? "success" : "failed"));

                    if (result) {
                        result = packBackupFiles();
                    }
                    if (result) {
                        boolean deleted = deleteRemoteDataFile(remoteDataUri, serviceRecord);
                        ASlog.debugTagged("BackupRecordsStatusListener", "deleteRemoteRestoreFile "
                                + (deleted ? "success" : "failed"));
                    }

                }
            }

            return result;
        }

        @Override
        public void onBackupCompleted(int token, String remoteDataUri) {
            ASlog.debugTagged("BackupRecordsStatusListener", "onBackupCompleted token=" + token);

            // Only a token that maps to a record for this composer's package counts; any other
            // token is ignored.
            ServiceRecord serviceRecord = findRecordByToken(token);
            if (serviceRecord != null) {
                if (composer.getRemark().equals(serviceRecord.getPackageName())) {

                    // The finished check under the lock makes a repeated completion callback do
                    // the file work only once. When handling fails, the flags are left unset, so
                    // the caller keeps polling until the timeout and gets false.
                    synchronized (BackupStatusListener.this) {
                        if (!backupFinished) {
                            boolean result = handleBackupFile(remoteDataUri, serviceRecord);

                            if (!result) {
                                return;
                            }

                            backupSucceeded = true;
                            backupFinished = true;
                        }
                    }
                }

            }
        }

        @Override
        public void onProgressChanged(int token, int current, int total, String desc) {
            // Only the final step, where current equals total, is logged.
            if (current == total) {
                ASlog.debugTagged("BackupRecordsStatusListener", "onProgressChanged token=" + token
                        + ", current= " + current + ", total=" + total + ", desc=" + desc);
            }

            ServiceRecord serviceRecord = findRecordByToken(token);
            if (serviceRecord != null) {
                // Progress advances only for current values from 4 to total. For example,
                // callbacks with current 1 through 10 and total 10 produce seven increments.
                if (composer.getRemark().equals(serviceRecord.getPackageName())
                        && current > 3 && current <= total) {
                    composer.incrementProgress();
                }
            }
        }

        /**
         * Sets finished but leaves succeeded false, so the caller's poll ends early and returns
         * false.
         */
        @Override
        public void onBackupFailed(int token, String message) {
            ASlog.debugTagged("BackupRecordsStatusListener", "onBackupFailed token=" + token
                    + ", message = " + message);

            ServiceRecord serviceRecord = findRecordByToken(token);

            if (serviceRecord != null) {

                if (composer.getRemark().equals(serviceRecord.getPackageName())) {

                    synchronized (BackupStatusListener.this) {
                        backupFinished = true;
                    }
                }
            }
        }

    }

    /**
     * Restore needs no file work on completion; it only sets the shared flags for startRestore's
     * polling loop.
     */
    public class RestoreRecordsStatusListener extends ClientBackupStatusListener {

        private Composer composer;

        public RestoreRecordsStatusListener(Composer composer) {
            this.composer = composer;
        }

        @Override
        public void onRestoreCompleted(int token) {
            ASlog.debugTagged("RestoreRecordsStatusListener", "onRestoreCompleted token=" + token);

            ServiceRecord serviceRecord = findRecordByToken(token);
            if (serviceRecord != null && composer.getRemark().equals(serviceRecord.getPackageName())) {
                synchronized (RestoreRecordsStatusListener.this) {
                    // Guarded like the backup path, so a late callback after a failure or an
                    // earlier completion does not flip the result.
                    if (!backupFinished) {
                        backupSucceeded = true;
                        backupFinished = true;
                    }
                }
            }
        }

        @Override
        public void onRestoreFailed(int token, String message) {
            ASlog.debugTagged("RestoreRecordsStatusListener", "onRestoreFailed token=" + token
                    + ", message = " + message);

            ServiceRecord serviceRecord = findRecordByToken(token);
            // Ends the caller's wait early with backupSucceeded still false.
            if (serviceRecord != null && composer.getRemark().equals(serviceRecord.getPackageName())) {
                synchronized (RestoreRecordsStatusListener.this) {
                    backupFinished = true;
                }
            }
        }

        @Override
        public void onProgressChanged(int token, int current, int total, String desc) {

            ASlog.debugTagged("RestoreRecordsStatusListener", "onProgressChanged token=" + token
                    + ", current= " + current + ", total=" + total + ", desc=" + desc);

            ServiceRecord serviceRecord = findRecordByToken(token);
            if (serviceRecord != null && composer.getRemark().equals(serviceRecord.getPackageName()) && current > 3
                    && current <= total) {
                composer.incrementProgress();
            }
        }

    }
}
