/*
 * Backs up the launcher's desktop layout (LAUNCHER data type) by delegating to a separate backup
 * service through BackupProxy. The constructor creates the output folder, builds the proxy for the
 * launcher package and installs a listener that sets proxyReady, then starts binding.
 * prepareOutputDir waits up to about three seconds for that flag before calling runBackup with
 * outPath and remainPath. Cancelling stops the service. After releaseProxy, prepareOutputDir
 * returns 8194. setProxy ignores its argument, so the proxy built here is the one used.
 */
package com.braranor.backup.composer.launcher;

import android.content.Context;

import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.ui.BackupProxy;
import com.braranor.log.ASlog;
import com.braranor.sdk.BackupServiceListener;

public class DeskTopBackupComposer extends Composer {

    private BackupProxy backupProxy;
    /**
     * Written by the listener callback and read by the wait loop; volatile makes the callback's
     * write visible to the waiting thread.
     */
    private volatile boolean proxyReady = false;
    private String logTag4 = "DeskTopBackupComposer";

    public DeskTopBackupComposer(Context context, String outPath) {
        super(context);
        ASlog.infoTagged(logTag4, "DeskTopBackupComposer");
        // Starts at one error item; nothing in this class lowers it.
        this.errorCount = 1;
        this.dataType = DataType.LAUNCHER;
        this.logTag = "DeskTopLayout";
        setOutPathAndCreate(outPath);
        this.backupProxy = new BackupProxy("com.talletia.mifavor.launcher", context);
        this.backupProxy.setRemainPathEnabled(true);
        this.backupProxy.setListener(new BackupServiceListener() {
            @Override
            public void onProxyUpdate(BackupProxy proxy, String status) {
                ASlog.errorTagged(DeskTopBackupComposer.this.logTag4, "drl backupEngine proxy onServiceStarted");
                DeskTopBackupComposer.this.proxyReady = true;
            }
        });
        // A true result only triggers a log line; readiness is tracked solely through the
        // listener.
        if (this.backupProxy.bindBackupService()) {
            ASlog.errorTagged(this.logTag4, "drl backupEngine proxy.start()");
        }
    }

    @Override
    public synchronized void setCancelled(boolean flag) {
        super.setCancelled(flag);
        if (flag && this.backupProxy != null) {
            this.backupProxy.stopBackupService();
        }
    }

    public void releaseProxy() {
        if (this.backupProxy != null) {
            this.backupProxy.unbindBackupService();
        }
        // With the reference cleared, prepareOutputDir returns 8194 and setCancelled skips the
        // stop call.
        this.backupProxy = null;
    }

    @Override
    public int prepareOutputDir() {
        int i = 0;
        ASlog.infoTagged(this.logTag4, "DeskTopBackupComposer compose");
        // 等3秒。
        boolean ready = this.proxyReady;
        // Polls at most three times, one second apart, re-reading the flag each round; if the
        // service answers after 1.5 s, the second check sees it and the loop ends after about 2 s.
        while (!ready && i < 3) {
            ASlog.infoTagged(this.logTag4, "DeskTopBackupComposer compose i = " + i);
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            i++;
            ready = this.proxyReady;
        }
        // backupProxy每次新建启动。
        if (this.backupProxy == null || !ready) {
            // Returns 8194 when the proxy was released or did not become ready within the wait.
            return 8194;
        }
        ASlog.infoTagged(this.logTag4, "DeskTopBackupComposer compose runBackupServiceIPC");
        return this.backupProxy.runBackup(this.outPath, this.remainPath);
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
