/*
 * Restores MMS messages listed in a backup XML index, read either from a folder or from a .zip
 * archive. setOutPath picks the mode: an existing file ending in .zip is kept as is and sets
 * zipMode, and any other path gets "/Mms/" appended. isRemote has to run first, because it parses
 * the index into restoreHandler. prepareOutputDir then restores messages by index. In zip mode it
 * extracts each message's file next to the archive and deletes it after restoring.
 */
package com.braranor.backup.composer.mmspdu;

import android.content.Context;

import com.braranor.backup.common.CommonFunctions;
import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.format.mmsPdu.MmsRestoreHandler;
import com.braranor.backup.ui.engine.BackupParameter;
import com.braranor.backup.utils.ApplicationConfig;
import com.braranor.backup.utils.VersionInfo3G;
import com.braranor.log.ASlog;

import java.io.File;
import java.io.IOException;

/**
 * mms恢复线程
 *
 */
public class MmsPduRestoreComposer extends Composer {
    private MmsRestoreHandler restoreHandler;

    private boolean zipMode = false;

    public MmsPduRestoreComposer(Context c, BackupParameter bp) {
        super(c);

        context = c;
        restoreHandler = new MmsRestoreHandler(c);
        dataType = DataType.MMS;
        logTag = "Mms";
        // This starting count is replaced in prepareOutputDir by the number of messages in the
        // parsed index.
        errorCount = VersionInfo3G.getInstance2().getMmsNumber();
        progress = 0;
    }

    private boolean restoreFromZip()
    {
        // In zip mode, getOutPath holds the archive itself. The checks repeat the ones in
        // setOutPath, so calling it again leaves outPath and zipMode unchanged.
        String zipfile = getOutPath();
        File zf = new File(zipfile);
        if (!(zf.exists() && zf.isFile() && zipfile.endsWith(".zip")))
            return false;

        setOutPath(zipfile);

        // The index entry mms/msg_box.xml is written as mms_backup.xml in the archive's folder,
        // and that folder is handed to parseBackupXml. The extracted file is deleted whatever the
        // parse returns, and the delete result is only logged.
        String target_path = zf.getParent() + "/";
        String target = target_path + "mms_backup.xml";
        if (!CommonFunctions.extractZipEntry(zipfile, "mms/msg_box.xml", target))
            return false;

        boolean ret = restoreHandler.parseBackupXml(target_path);

        File tmp = new File(target);
        boolean bDel = tmp.delete();
        ASlog.infoMsg("bDel:" + bDel);

        return ret;
    }

    @Override
    public void setOutPath(String path)
    {
        File zf = new File(path);
        // Example: an existing file "bk/a.zip" stays "bk/a.zip". A folder "bk" becomes "bk/Mms/"
        // and zipMode keeps its earlier value.
        if (zf.exists() && zf.isFile() && path.endsWith(".zip"))
        {
            outPath = path;
            zipMode = true;
        }
        else
            outPath = path + "/" + getSubFolder() + "/";
    }

    @Override
    public int prepareOutputDir() {
        int stat = 8193;

        // The count comes from the index parsed in isRemote. With fewer than 1 message, the method
        // returns 8197 and restores nothing.
        errorCount = restoreHandler.getMessageCount();
        if (errorCount < 1) {
            return 8197;
        }

        progress = 0;

        while (progress < errorCount) {

            // A progress report goes out before each message, including the first and before the
            // cancel check, so the reporter sees progress before it is incremented.
            progressReporter.notifySuccess(this);

            if (isCancelled()) {
                stat = 8195;
                break;
            }

            try {
                // Restore a mms and save to phone one by one from xml
                if (zipMode)
                {
                    String zipfile = getOutPath();
                    File zf = new File(zipfile);
                    String target_path = zf.getParent() + "/";

                    // The file name comes from the index. The canonical-path check rejects names
                    // such as "../x" that would land outside the archive's folder. A rejection or
                    // a failed extraction ends the loop with 8195.
                    String name = restoreHandler.getMessageFileName(progress);
                    String remote = "mms/" + name;
                    String target = target_path + name;
                    if (!isWithinDirectory(new File(target_path), new File(target))
                            || !CommonFunctions.extractZipEntry(zipfile, remote, target))
                    {
                        stat = 8195;
                        break;
                    }

                    // stat is overwritten for every message, and a result other than 8193 does not
                    // stop the loop. Only the last message's result decides the final report and
                    // the return value.
                    stat = restoreHandler.restoreMessage(progress, target_path);

                    File tmp = new File(target);
                    boolean bDel = tmp.delete();
                    ASlog.infoMsg("bDel:" + bDel);
                }
                else
                {
                    stat = restoreHandler.restoreMessage(progress, getOutPath());
                }
            } catch (IOException e) {
                ASlog.errorMsg(e.getMessage());
                stat = 8194;
                break;
            }

            progress++;
        }

        if (stat == 8193) {
            progressReporter.notifySuccess(this);
        }

        return stat;
    }

    /**
     * The appended separator stops a sibling from matching by prefix. With base "a/b/", the file
     * "a/bc/f" is rejected and "a/b/f" is accepted.
     */
    private static boolean isWithinDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    @Override
    public boolean isRemote() {
        CommonFunctions.saveMmsSimConfig(context);
        ApplicationConfig.getInstance().refreshMsimMarvell();
        ApplicationConfig.getInstance().refreshMsimByProperty();
        ApplicationConfig.getInstance().refreshVersionFlag();
        // The parse result is the return value, so a missing or unreadable index makes
        // initialisation report false.
        if (zipMode)
            return restoreFromZip();
        else
        {
            final String path = getOutPath();
            return restoreHandler.parseBackupXml(path);
        }
    }

    @Override
    public String getSubFolder() {
        return "Mms";
    }
}
