/*
 * Backs up or restores settings through a composer chosen once in the constructor. The backup flag
 * picks a backup or a restore composer, and CommonFunctions.isSettingsServiceReady picks the Ex
 * variant when it returns true. Both directions work on the settings subfolder of the output path
 * and treat a prepareOutputDir result of 8193 as success. Backup also registers that folder as a
 * sub-file.
 */
package com.braranor.weshare.cpnew.itemwrap;

import android.content.Context;

import com.braranor.backup.common.CommonFunctions;
import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.settings.SettingsBackupComposer;
import com.braranor.backup.composer.settings.SettingsBackupExComposer;
import com.braranor.backup.composer.settings.SettingsRestoreComposer;
import com.braranor.backup.composer.settings.SettingsRestoreExComposer;
import com.braranor.backup.ui.BackupProxy;
import com.braranor.weshare.cpnew.CpItem;
import com.braranor.weshare.cpnew.SubFile;

import java.io.File;

public class CpItemSettingsWrap extends CpItemWrap {
    String basePath;
    String settingsDir;

    boolean active = false;
    boolean paused = false;
    boolean failed = false;
    boolean finished = false;

    String backupTag = "ZBackup";
    Context context;
    Composer composer;

    /**
     * The composer kind is fixed here. Calling backup on an instance built with backup false, or
     * restore on one built with true, runs the other kind of composer.
     */
    public CpItemSettingsWrap(Context context, final CpItem item, final String outPath,
            boolean backup) {
        super(item);
        this.context = context;
        this.basePath = outPath;
        settingsDir = this.basePath + "/settings/";
        if (backup) {
            composer = this.createBackupComposer(context, settingsDir);
        } else {
            composer = this.createRestoreComposer(context, settingsDir);
        }
    }

    public Composer createBackupComposer(Context context, String outputDir) {
        boolean exservice = CommonFunctions.isSettingsServiceReady();
        if (exservice) {
            return new SettingsBackupExComposer(context, outputDir);
        }
        return new SettingsBackupComposer(context, outputDir);
    }

    public Composer createRestoreComposer(Context context, String inputDir) {
        boolean exservice = CommonFunctions.isSettingsServiceReady();
        if (exservice) {
            return new SettingsRestoreExComposer(context, inputDir);
        }
        return new SettingsRestoreComposer(context, inputDir);
    }

    @Override
    public boolean backup(ProgCb pcb, BackupProxy backupProxy) {
        boolean ok = false;
        File dirFile = new File(settingsDir);
        // Makes the settings directory before the composer runs; the mkdirs result is ignored.
        dirFile.mkdirs();
        int hr = composer.prepareOutputDir();
        ok = (hr == 8193);
        // The folder is registered even when the composer failed.
        SubFile sf = new SubFile(settingsDir, true, false);
        this.item.addSubFile(sf);
        // Progress jumps straight to complete only on success; on failure the callback is never
        // called.
        if (ok && pcb != null) {
            pcb.onProgress(1, 1); // unknown, set to complete
        }
        return ok;
    }

    @Override
    public boolean restore(ProgCb pcb, BackupProxy backupProxy) {
        boolean ok = false;
        // Restore does no file work of its own; all of it is the composer's prepareOutputDir
        // running against settingsDir.
        int hr = composer.prepareOutputDir();
        ok = (hr == 8193);
        if (ok && pcb != null) {
            pcb.onProgress(1, 1); // unknown, set to complete
        }
        return ok;
    }

}
