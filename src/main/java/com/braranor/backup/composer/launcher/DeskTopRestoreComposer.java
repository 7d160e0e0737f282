/*
 * Restores the launcher's desktop layout through the same BackupProxy service used for backup. The
 * constructor sets outPath without creating it, binds the proxy and lets its listener set
 * proxyReady. prepareOutputDir waits up to about three seconds for readiness, then calls
 * runRestore with outPath, false and remainPath. releaseProxy unbinds and nulls the proxy, so it
 * has to come after prepareOutputDir. This class has no setCancelled override, and setProxy
 * ignores its argument.
 */
package com.braranor.backup.composer.launcher;

import android.content.Context;

import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.ui.BackupProxy;
import com.braranor.log.ASlog;
import com.braranor.sdk.BackupServiceListener;

public class DeskTopRestoreComposer extends Composer {

    /**
     * Package-private; prepareOutputDir calls it directly, so it must still be set when that runs.
     */
    BackupProxy backupProxy;
    /**
     * Set from the listener callback and read by the wait loop; volatile makes the write visible
     * across threads.
     */
    private volatile boolean proxyReady = false;
    private final String logTag5 = "DeskTopRestoreComposer";

    public DeskTopRestoreComposer(Context context, String outPutDir) {
        super(context);
        ASlog.errorTagged(this.logTag5, "drl DeskTopRestoreComposer");
        this.errorCount = 1;
        this.dataType = DataType.LAUNCHER;
        this.logTag = "DeskTopLayout";
        setOutPath(outPutDir);
        this.backupProxy = new BackupProxy("com.talletia.mifavor.launcher", context);
        this.backupProxy.setRemainPathEnabled(true);
        this.backupProxy.setListener(new BackupServiceListener() {
            @Override
            public void onProxyUpdate(BackupProxy proxy, String status) {
                ASlog.errorTagged(DeskTopRestoreComposer.this.logTag5, "drl proxy onServiceStarted");
                DeskTopRestoreComposer.this.proxyReady = true;
            }
        });
        if (this.backupProxy.bindBackupService()) {
            ASlog.errorTagged(this.logTag5, "drl proxy.start():" + outPutDir);
        }
    }

    public void releaseProxy() {
        if (this.backupProxy != null) {
            this.backupProxy.unbindBackupService();
        }
        this.backupProxy = null;
    }

    @Override
    public int prepareOutputDir() {
        int i = 0;
        ASlog.infoTagged(this.logTag5, "DeskTopRestoreComposer compose");
        boolean ready = this.proxyReady;
        // Same three-round, one-second poll as the backup side; after the third failed check it
        // gives up with 8194.
        while (!ready && i < 3) {
            ASlog.infoTagged(this.logTag5, "DeskTopRestoreComposer compose i = " + i);
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            i++;
            ready = this.proxyReady;
        }
        if (!ready) {
            return 8194;
        }
        ASlog.infoTagged(this.logTag5, "DeskTopRestoreComposer compose runBackupServiceIPC:" + this.outPath);
        // The false flag and remainPath go straight to the service; this class never assigns
        // remainPath itself.
        return this.backupProxy.runRestore(this.outPath, false, this.remainPath);
    }

    @Override
    public void setProxy(BackupProxy proxy) {
    }

    @Override
    public String getSubFolder() {
        return "DeskTopLayout";
    }

    @Override
    public boolean isRemote() {
        return true;
    }

}
