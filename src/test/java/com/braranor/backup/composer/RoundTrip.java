package com.braranor.backup.composer;

import com.braranor.backup.ui.engine.BackupParameter;
import com.braranor.backup.utils.VersionInfo3G;

import org.robolectric.RuntimeEnvironment;

/** A data type's backup and restore composers from ComposerFactory, set up as the backup engine sets them up. */
final class RoundTrip {
    private RoundTrip() {
    }

    /** The type's backup composer writing into root; the test runs it (prepareOutputDir). */
    static Composer backUp(DataType type, String root) {
        Composer backup = ComposerFactory.createBackupComposerByParameter(new BackupParameter(type, null),
                RuntimeEnvironment.getApplication());
        backup.setOutPathAndCreate(root);
        return backup;
    }

    /** The engine records each type's count in backup.xml under root, which the restore reads back. */
    static void recordCount(Composer backup, String root) {
        VersionInfo3G.getInstance2().updateCount(backup);
        VersionInfo3G.getInstance2().writeBackupXml(root + "/");
        VersionInfo3G.getInstance2().resetData();
        VersionInfo3G.getInstance2().load(root + "/");
    }

    /** The type's restore composer reading the backup under root; the test runs it (prepareOutputDir). */
    static Composer restorer(DataType type, String root, String outPath) {
        BackupParameter param = new BackupParameter(type, null);
        param.setName(root);
        Composer restore = ComposerFactory.createRestoreComposerByParameter(param, RuntimeEnvironment.getApplication(), root);
        restore.isRemote();
        restore.setOutPath(outPath);
        return restore;
    }
}
