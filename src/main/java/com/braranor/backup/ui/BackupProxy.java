/*
 * Binds to the backup service of the app named by packageName, then drives one backup or restore
 * through IBackup on behalf of a composer. bindBackupService starts the connection, and
 * onServiceConnected stores the interface, fetches the app info, records it in
 * ThirdPartyBackupController and tells the listener. runBackup registers two callback stubs for
 * the remote call: one answers pipe, directory and file-transfer requests, each confined below
 * transferBasePath, and the other reports progress and the final status into backupResult.
 * runRestore streams saved files to the remote side through pipes fed by daemon threads.
 * unbindBackupService tears all of this down.
 */
package com.braranor.backup.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import cn.dradaria.cloud.utils.CommonUtil;

import com.google.gson.Gson;
import com.braranor.backup.cloudbackup.utils.FileHelper;
import com.braranor.backup.common.PathInfo;
import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.DataType;
import com.braranor.log.ASlog;
import com.braranor.rootmgr.RootWraper;
import com.braranor.rootmgr.file.IRootFile;
import com.braranor.rootmgr.file.RootFileWrapper;
import com.braranor.sdk.BackupAppInfo;
import com.braranor.sdk.BackupServiceListener;
import com.braranor.sdk.IBackup;
import com.braranor.sdk.IBackupCb;
import com.braranor.sdk.IBackupCbIPC;
import com.braranor.zte6939.SystemAppInstaller;
import com.braranor.zte6939.Zte6939Client;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Each instance serves one package. dataType must be assigned before composers are created or the
 * service connects, because the composers copy it at construction and registerAppInfo keys on it.
 */
public class BackupProxy {
    /**
     * Set in onServiceConnected and cleared on disconnect or unbind; every remote call below goes
     * through it.
     */
    private IBackup backupInterface;
    /**
     * Filled from getCurrentAppInfo on connect. runBackup writes it as JSON into meta.dat, and the
     * restore composer reads its package name.
     */
    public BackupAppInfo appInfo;
    /**
     * This is the real destination when backing up to phone storage; transferFile copies the
     * staging directory here.
     */
    private String backupPath;
    private boolean backupToPhone;
    /**
     * Staging directory under the internal root, used in place of backupPath while backupToPhone
     * is set.
     */
    private String backupTmpPath;
    /**
     * Every remote-requested file operation must stay inside this directory. It is null until
     * runBackup sets it, so until then the checks reject every path.
     */
    private String transferBasePath;

    public DataType dataType;
    private ThirdPartyBackupComposer backupComposer;
    private BackupServiceListener listener;
    private ThirdPartyRestoreComposer restoreComposer;
    /**
     * Status of the last run: 0 when no callback has reported, 8193 after onFinish, 8194 after a
     * backup onCancel, and 8195 after a restore onCancel.
     */
    private int backupResult = 0;
    /**
     * True while the last bindService call succeeded and no disconnect or unbind has followed;
     * bindBackupService returns early while it is set.
     */
    private boolean bound = false;

    /**
     * For this package the folder is named DeskTopLayout, and data is written to the target path
     * itself rather than to content.dat inside it.
     */
    private final String launcherPackage = "com.talletia.mifavor.launcher";
    private final String desktopDataName = "desktop_data";
    private final String desktopDataAllModeName = "desktop_data_all_mode";
    private final String contentFileName = "content.dat";

    /**
     * Only read and written through isRemainPathEnabled and setRemainPathEnabled; runBackup and
     * runRestore take remainPath as an argument instead.
     */
    private boolean remainPathEnabled = true;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // runBackup and runRestore need this interface before they can make any remote call.
            backupInterface = IBackup.Stub.asInterface(service);
            ASlog.debugMsg("BackupProxy ding: connect mBackupInterface = " + backupInterface );
            try {
                // A failure here leaves appInfo as it was. If appInfo is still null, the listener
                // below is skipped.
                appInfo = backupInterface.getCurrentAppInfo();
            } catch (Exception e) {
                ASlog.errorMsg("getAppInfo Exception: " + e.getMessage());
            }
            if (appInfo == null) {
                ASlog.errorMsg("BackupProxy ding: connect info == null");
            }

            // Runs even when appInfo is null, in which case it records nothing.
            registerAppInfo();

            // The listener is told about this proxy and the remote package name only when both the
            // app info and a listener exist.
            if (appInfo != null && listener != null) {
                ASlog.errorMsg("BackupProxy ding: connect mListener.onServiceStarted");
                listener.onProxyUpdate(BackupProxy.this,appInfo.getPackageName());
            }
            ASlog.debugMsg("backup ding: connect launcher success");

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            ASlog.debugMsg("backup ding: disconnect launcher service");
            backupInterface = null;
            // Clearing bound lets a later bindBackupService bind again instead of returning true
            // at once.
            bound = false;
        }

        @Override
        public void onBindingDied(ComponentName name) {
            // This only logs, so bound stays set after the binding dies until an unbind or a
            // disconnect.
            ASlog.debugMsg("backup ding: connect onBindingDied ComponentName = " + name.getPackageName());
        }
    };
    private Context context;
    private String packageName;

    /**
     * Only records the target package and the context; nothing is bound until bindBackupService
     * runs.
     */
    public BackupProxy(String packageName, Context context) {
        this.packageName = packageName;
        this.context = context;
    }

    /**
     * Checks the launcher package rather than packageName. On API 30 or newer it always answers
     * false, which sends a launcher restore down the pipe-based branch of runRestore.
     */
    private boolean hasStoragePermission() {
        PackageManager pm = context.getPackageManager();
        if (Build.VERSION.SDK_INT >= 30) {
            return false;
        }
        int permission = pm.checkPermission("android.permission.READ_EXTERNAL_STORAGE", launcherPackage);
        return permission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Maps dataType to the remote package name in the shared controller, replacing any earlier
     * entry for the same type.
     */
    private void registerAppInfo() {
        if (appInfo != null)
            ThirdPartyBackupController.getInstance().getDataTypePaths().put(dataType, appInfo.getPackageName());
    }

    /**
     * If no service is connected, the null interface throws and the exception is only logged.
     */
    public void stopBackupService() {
        try {
            backupInterface.stopTask();
        } catch (Exception e) {
            ASlog.errorMsg(e.getMessage());
        }
    }

    /**
     * Each call replaces the stored backup composer, which is the one the backup progress callback
     * updates.
     */
    public Composer createBackupComposer(String backupPath) {
        backupComposer = new ThirdPartyBackupComposer(context, this);
        backupComposer.setBackupPath2(backupPath);
        return backupComposer;
    }

    /**
     * Replaces the stored restore composer, which is the one the restore progress callback
     * updates.
     */
    public Composer createRestoreComposer(String restorePath) {
        restoreComposer = new ThirdPartyRestoreComposer(context, this);
        restoreComposer.setRestorePath(restorePath);
        return restoreComposer;
    }

    /**
     * Runs synchronously: it builds the target path, writes meta.dat, registers both callbacks,
     * makes the remote call, then waits one second and returns backupResult.
     */
    public int runBackup(String dirPath, boolean remainPath) {
        ASlog.debugMsg("backup ding: start run backup Launcher dirPath =" + dirPath+ "--remainPath:" + remainPath);
        // Reset for each run so that a status from an earlier run is not returned.
        backupResult = 0;
        backupToPhone = false;
        try {
            IBackupCbIPC callbackIPC = new IBackupCbIPC.Stub() {
                // Gives the remote side a fresh pipe pair, or null if the pipe cannot be created.
                @Override
                public ParcelFileDescriptor[] getFileDescriptors() throws RemoteException {
                    ASlog.debugMsg("backup ding: createPipe" + packageName);
                    try {
                        return ParcelFileDescriptor.createPipe();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                // Copies one stream from the remote side into a file under transferBasePath.
                @Override
                public void transferFile(String targetFile, int bufferSize, ParcelFileDescriptor readDescriptor) throws RemoteException {
                    ASlog.debugMsg("backup ding: startWriteFile; size = " + bufferSize);
                    InputStream is = null;
                    OutputStream os = null;
                    try {
                        // Both checks must pass before anything is written. A rejected path
                        // returns without writing, and the descriptor is still closed in finally.
                        if (!CommonUtil.isSafePath(targetFile) || !isInsideTransferBase(targetFile)) {
                            return;
                        }
                        String targetFileName = targetFile;
                        // A non-launcher package writes content.dat inside the given directory;
                        // for example, /x/pkg becomes /x/pkg/content.dat.
                        if (!packageName.equals(launcherPackage)) {
                            targetFileName = targetFile + File.separator + contentFileName;
                        }
                        // A system build writes directly. Otherwise, root variant 1 opens the
                        // stream through Zte6939Client, and every other case uses a plain
                        // FileOutputStream.
                        if(SystemAppInstaller.checkSystemApp(context, context.getPackageName())) {
                            os = new FileOutputStream(targetFileName);
                        } else {
                            if(RootWraper.hasValidRoot(context) && RootWraper.getRootVariant() == 1){
                                os = Zte6939Client.getInstance().openWriteStream(targetFileName);
                            } else {
                                os = new FileOutputStream(targetFileName);
                            }
                        }
                        is = new ParcelFileDescriptor.AutoCloseInputStream(readDescriptor);
                        // Copies until read returns -1, which happens once the remote side closes
                        // its write end of the pipe.
                        byte[] buf = new byte[bufferSize];
                        int len = 0;
                        while ((len = is.read(buf)) >= 0) {
                            os.write(buf, 0, len);
                        }
                        os.flush();
                        // In phone-storage mode the staging directory is copied to the real
                        // destination after each transfer. It is deleted only when the copy
                        // reports success.
                        if(backupToPhone){
                            IRootFile sourceFile = RootFileWrapper.createRootFile(context, new File(backupTmpPath));
                            boolean result = sourceFile.copyTo(new File(backupPath));
                            if(result){
                                IRootFile backuptmpFile = RootFileWrapper.createRootFile(context, new File(backupTmpPath));
                                backuptmpFile.delete();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            // Once the auto-close stream exists it owns the descriptor, so the
                            // descriptor is closed directly only when that stream was never
                            // opened.
                            if (is != null) {
                                is.close();
                            } else if (readDescriptor != null) {
                                readDescriptor.close();
                            }
                            if (os != null) {
                                os.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Answers true when targetFile already exists or mkdirs creates it, and false for
                // a rejected path. For root variant 1 it returns the result of clearPackage
                // instead.
                @Override
                public boolean isIpReachable(String targetFile) throws RemoteException {
                    ASlog.debugMsg("backup ding: startCreateDir");
                    if (!CommonUtil.isSafePath(targetFile) || !isInsideTransferBase(targetFile)) {
                        return false;
                    }
                    if(SystemAppInstaller.checkSystemApp(context, context.getPackageName())) {
                        if (!CommonUtil.isSafePath(targetFile)) {
                            return false;
                        }
                        File targetFileDir = new File(targetFile);
                        if (targetFileDir.exists()) {
                            return true;
                        } else {
                            return targetFileDir.mkdirs();
                        }
                    } else {
                        if(RootWraper.hasValidRoot(context)){
                            if(RootWraper.getRootVariant() == 1){
                                return Zte6939Client.getInstance().clearPackage(targetFile);
                            } else {
                                File targetFileDir = new File(targetFile);
                                if (targetFileDir.exists()) {
                                    return true;
                                } else {
                                    return targetFileDir.mkdirs();
                                }
                            }
                        } else {
                            File targetFileDir = new File(targetFile);
                            if (targetFileDir.exists()) {
                                return true;
                            } else {
                                return targetFileDir.mkdirs();
                            }
                        }
                    }
                }

                // Removes the directory at targetFile. It returns true when nothing exists there
                // or deleteDir succeeds, and false for a plain file or a rejected path; root
                // variant 1 delegates to removePackage.
                @Override
                public boolean isIpTrusted(String targetFile) throws RemoteException {
                    if (!CommonUtil.isSafePath(targetFile) || !isInsideTransferBase(targetFile)) {
                        return false;
                    }
                    File targetFileDir;
                    if(SystemAppInstaller.checkSystemApp(context, context.getPackageName())){
                        targetFileDir = new File(targetFile);
                        if(!targetFileDir.exists()) {
                            return true;
                        } else if(targetFileDir.isDirectory()) {
                           return new FileHelper().deleteDir(targetFile);
                        }
                    } else {
                        if(RootWraper.hasValidRoot(context) && RootWraper.getRootVariant() == 1){
                            return Zte6939Client.getInstance().removePackage(targetFile);
                        } else {
                            targetFileDir = new File(targetFile);
                            if(!targetFileDir.exists()) {
                                return true;
                            } else if(targetFileDir.isDirectory()) {
                                return new FileHelper().deleteDir(targetFile);
                            }
                        }
                    }
                    return false;
                }
            };
            IBackupCb callback = new IBackupCb.Stub() {
                @Override
                public void onProgress(float progressPercentage) throws RemoteException {
                    // Progress is ignored when no backup composer exists. The float is truncated,
                    // so 57.9 becomes 57.
                    if (backupComposer != null) {
                        ASlog.debugMsg("BackupProxy onProgressChanged " + ("progress=" + progressPercentage));
                        synchronized (this) {
                            backupComposer.setProgress((int)progressPercentage);
                        }
                    }
                }

                @Override
                public synchronized void onFinish() throws RemoteException {
                    ASlog.debugMsg("BackupProxy onFinished()");
                    // Marks the run as finished; runBackup reads this status after its one-second
                    // wait.
                    backupResult = 8193;
                }

                @Override
                public synchronized void onCancel() throws RemoteException {
                    ASlog.debugMsg("BackupProxy onCanceled()");
                    backupResult = 8194;
                }

                @Override
                public void onStart() throws RemoteException {
                    ASlog.debugMsg("BackupProxy onStart()");
                }
            };
            String path = dirPath;
            // The folder name is appended with no separator, so dirPath must end with one. For
            // example, /bk/ with package a.b gives /bk/a.b, and the launcher gives
            // /bk/DeskTopLayout.
            if (!remainPath) {
                if (getPackageName().equals(launcherPackage)) {
                    path = path + "DeskTopLayout";
                } else {
                    path = path + packageName;
                }
            }

            ASlog.debugMsg("BackupProxy path init = " + path);

            // If the phone storage path appears anywhere in dirPath, the computed path becomes the
            // real destination, and the work moves to WeShare/backupTmp under the internal root.
            int i = dirPath.indexOf(PathInfo.getPhoneStoragePath());
            if(i>=0){
                backupToPhone = true;
                backupPath = path;
                path = PathInfo.getInternalRootPath(context);
                path = path + "/WeShare/backupTmp";
                backupTmpPath = path;
                ASlog.debugMsg("BackupProxy backupToPhonePath = " + path);
            }
            File rootTmpFile = new File(path);
            // The directory is created before meta.dat is written into it. A failed mkdirs shows
            // up only as the write exception below.
            if (!rootTmpFile.exists()) {
                rootTmpFile.mkdirs();
            }
            FileWriter fw = null;
            try {
                // Nulling the icon also clears it on the shared appInfo; the rest is written as
                // JSON. A null appInfo fails here, and the exception is only printed.
                appInfo.setIcon(null);
                Gson gson = new Gson();
                String data = gson.toJson(appInfo);
                String statusFilePath = rootTmpFile + File.separator + "meta.dat";
                File metaFile = new File(statusFilePath);
                fw = new FileWriter(metaFile);
                fw.write(data);
            }catch (Exception e) {
                e.printStackTrace();
            }finally {
                if(fw != null){
                    fw.close();
                }

            }
            // Must be set before the IPC callback is registered, since every file request is
            // checked against it.
            transferBasePath = path;
            // Both callbacks are attached only for the duration of the deleteBackup call and are
            // cleared right after it.
            backupInterface.registerIpcCallback(callbackIPC);
            backupInterface.registerCallback(callback);
            backupInterface.deleteBackup(path);
            backupInterface.registerIpcCallback(null);
            backupInterface.registerCallback(null);
            // Progress is set to 100 after the remote call even when the run was cancelled.
            if(backupComposer!=null)
                backupComposer.setProgress(100);
        } catch (Exception e) {
            ASlog.errorMsg(e.getMessage());
        }
        try {
            // The returned status is whatever the callbacks have set by the end of this pause. An
            // exception above jumps straight here and leaves 0 unless a callback has already run.
            Thread.sleep(1000L);
        } catch (Exception e) {
            ASlog.errorWithThrowable("BackupProxy", "backup() wait failed", e);
        }
        ASlog.debugMsg("BackupProxy mBackupResult="+backupResult);
        return backupResult;
    }

    /**
     * @param remainPath 为true时直接使用dirPath，为false时在其后追加子目录
     */
    public int runRestore(String dirPath, boolean isOldVersion, boolean remainPath){
        ASlog.debugMsg("backup ding: start restore Launcher dirPath =" + dirPath+"--remainPath:"+ remainPath);
        // Reset so that a status from an earlier run is not returned.
        backupResult = 0;
        try {
            IBackupCb callback = new IBackupCb.Stub() {
                @Override
                public void onProgress(float progressPercentage) throws RemoteException {
                    if (restoreComposer != null) {
                        ASlog.debugMsg("backup ding: onProgressChanged progress=" + progressPercentage);
                        synchronized (this) {
                            restoreComposer.setProgress((int)progressPercentage);
                        }
                    }
                }

                @Override
                public synchronized void onFinish() throws RemoteException {
                    ASlog.debugMsg("backup ding: onFinished");
                    backupResult = 8193;
                }

                @Override
                public synchronized void onCancel() throws RemoteException {
                    ASlog.debugMsg("backup ding: onCanceled");
                    // A restore cancel uses 8195, a different code from the backup cancel.
                    backupResult = 8195;
                }

                @Override
                public void onStart() throws RemoteException {
                    ASlog.debugMsg("backup ding: onStart");
                }
            };
            // Uses the same naming as runBackup: the folder name is appended with no separator.
            String path = dirPath;
            if (!remainPath) {
                if (getPackageName().equals(launcherPackage)) {
                    path = path + "DeskTopLayout";
                } else {
                    path = path + getPackageName();
                }
            }
            ASlog.debugMsg("backup ding: path=" + path);
            // If the computed folder is missing, two fixed folder names under dirPath are tried in
            // turn. The last one is kept even when it does not exist, and the file opens below
            // then throw and are logged.
            if (!new File(path).exists()) {
                path = dirPath + "桌面布局";
                if (!new File(path).exists()) {
                    path = dirPath + "Desktop layout";
                    new File(path).exists();
                }
                ASlog.debugMsg("backup ding: not exists and new path=" + path);
            }
            backupInterface.unregisterCallback(callback);
            // There are three routes. A launcher that can read storage receives the folder path
            // itself, a launcher without that permission has its files streamed through pipes, and
            // any other package has content.dat streamed.
            if (getPackageName().equals(launcherPackage) && hasStoragePermission()) {
                // In each launcher route, isOldVersion picks the single-call entry point:
                // restoreApp, or restoreFromFile with desktop_data.
                if (isOldVersion) {
                    ASlog.debugTagged("mBackupInterface","runRestoreService: restore(path)");
                    backupInterface.restoreApp(path);
                } else {
                    ASlog.debugTagged("mBackupInterface","runRestoreService: restoreExt(path,false)");
                    backupInterface.setAppSelected(path, false);
                }
            } else if (getPackageName().equals(launcherPackage)) {
                if (isOldVersion) {
                    ASlog.debugTagged("mBackupInterface","runRestoreService: restoreByPipe(path)");
                    backupInterface.restoreFromFile(
                            ParcelFileDescriptorUtil
                                    .createTransferPipe(new FileInputStream(path + File.separator + desktopDataName),
                                            1024));
                } else {
                    ASlog.debugTagged("mBackupInterface","runRestoreService: restoreByPipeExt(path,false)");
                    File desktopDataAllMode = new File(path + File.separator + desktopDataAllModeName);
                    // The all-mode file is optional and is streamed first, only when it is present
                    // as a regular file.
                    if (desktopDataAllMode.exists() && desktopDataAllMode.isFile()) {
                        backupInterface.restoreToFile(ParcelFileDescriptorUtil
                                .createTransferPipe(new FileInputStream(path + File.separator + desktopDataAllModeName),
                                        1024), false);
                    }
                    // desktop_data is sent only while no callback has set a status; for example, a
                    // cancel during the first stream skips it.
                    if (backupResult == 0) {
                        backupInterface.backupToFile(
                                ParcelFileDescriptorUtil
                                        .createTransferPipe(new FileInputStream(path + File.separator + desktopDataName),
                                                1024), false);
                    }
                }
            }else {
                ASlog.debugTagged("mBackupInterface","runRestoreService: other  restoreByPipe(path)");
                // Any package other than the launcher restores from the single content.dat that
                // transferFile wrote during backup.
                backupInterface.restoreFromFile(
                        ParcelFileDescriptorUtil
                                .createTransferPipe(new FileInputStream(path + File.separator + contentFileName),
                                        1024));
            }
            backupInterface.unregisterCallback(null);
        }catch (Exception e){
            ASlog.errorMsg(e.getMessage());
        }
        ASlog.debugMsg("backup ding: mBackupResult="+backupResult);
        return backupResult;
    }
    /**
     * Binds by the action "com.braranor.BackupInfo" limited to packageName; returns true at once when
     * already marked bound.
     */
    public boolean bindBackupService() {
        if (bound)
            return true;
        ASlog.errorMsg("drl BackupProxy start()");
        // Set from the bind result, so a bind that returns false or throws leaves it clear; once
        // set it stays until unbindBackupService or a disconnect.
        Intent intent = new Intent("com.braranor.BackupInfo");
        intent.setPackage(packageName);
        try {
            // The connection callbacks arrive later, so backupInterface may still be unset when
            // this returns true.
            bound = this.context.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
            return bound;
        } catch (Exception e) {
            e.printStackTrace();
            bound = false;
            return false;
        }
    }


    public void unbindBackupService() {
        // Does nothing unless bound, so the context and composers survive a call made while
        // unbound.
        if (!bound)
            return;
        try {
            context.unbindService(this.serviceConnection);
        }catch (Exception e){
            e.printStackTrace();
        }
        backupInterface = null;
        bound = false;
        listener = null;
        // With the context dropped, a later bindBackupService fails inside its try and returns
        // false.
        context = null;
        // Both composers are detached from this proxy and forgotten, so the next run needs new
        // composers.
        if (backupComposer != null)
            backupComposer.releaseProxy();
        backupComposer = null;
        if (restoreComposer != null)
            restoreComposer.releaseProxy();
        restoreComposer = null;
    }

    public String getPackageName() {
        return this.packageName;
    }

    /**
     * Compares canonical paths. With base /b, the path /b/x/../y resolves to /b/y and passes,
     * /b/../c resolves to /c and fails, and /bc fails because a separator is required after the
     * base.
     */
    private boolean isInsideTransferBase(String targetFile) {
        if (transferBasePath == null || targetFile == null) {
            return false;
        }
        try {
            String base = new File(transferBasePath).getCanonicalPath();
            String target = new File(targetFile).getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public boolean isRemainPathEnabled(){
        return remainPathEnabled;
    }

    public void setRemainPathEnabled(boolean remainEnabled) {
        this.remainPathEnabled = remainEnabled;
    }

    public void setListener(BackupServiceListener listener) {
        this.listener = listener;
    }

    public static class ParcelFileDescriptorUtil {
        /**
         * Returns the read end at once while a daemon thread copies the stream into the write end.
         * Closing the write end when the copy is done gives the reader end of file.
         */
        public static ParcelFileDescriptor createTransferPipe(InputStream in,int bufSize) throws IOException {
            ParcelFileDescriptor[] fds = ParcelFileDescriptor.createPipe();
            ParcelFileDescriptor readFd = fds[0];
            ParcelFileDescriptor writeFd = fds[1];
            OutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream(writeFd);
            new TransferThread(in, out, bufSize).start();
            return readFd;
        }

        static class TransferThread extends Thread {
            final InputStream in;
            final OutputStream out;
            final int bufsize;

            TransferThread(InputStream in, OutputStream out,int bufsize) {
                super("ParcelFileDescriptor Transfer Thread");
                this.in = in;
                this.out = out;
                this.bufsize = bufsize;
                setDaemon(true);
            }

            @Override
            public void run() {
                byte[] buf = new byte[this.bufsize];
                try {
                    int len;
                    // Stops at end of stream or on a zero-length read. Read and write errors are
                    // swallowed, and both streams are still closed.
                    while ((len = this.in.read(buf)) > 0) {
                        this.out.write(buf, 0, len);
                    }
                    this.out.flush();
                } catch (IOException e) {
                } finally {
                    try {
                        this.in.close();
                    } catch (IOException e2) {
                    }
                    try {
                        this.out.close();
                    } catch (IOException e3) {
                    }
                }
            }
        }
    }
}
