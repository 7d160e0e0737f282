/*
 * Restores per-user folders for one package from a backup area under the storage path onto the
 * root path reported by RootPathInfo. restoreWeixin first checks the package name. It then finds
 * the child folders of the backup folder whose names are 32 letters or digits, and copies each to
 * a folder with the same name under the root. When a second backup folder exists,
 * restoreTencentSecondary restores it the same way. copyDirectory copies top-level files with
 * FileHelper and passes each sub-folder to copyDirectoryRoot, which recurses with root file
 * access. Both report each file name to the Composer before copying it and stop at the first
 * failure.
 */
package com.braranor.backup.application;

import android.text.TextUtils;

import cn.dradaria.cloud.utils.CommonUtil;

import com.braranor.backup.cloudbackup.utils.FileHelper;
import com.braranor.backup.common.CommonFunctions;
import com.braranor.backup.common.PathInfo;
import com.braranor.backup.common.RootPathInfo;
import com.braranor.backup.composer.Composer;
import com.braranor.log.ASlog;
import com.braranor.rootmgr.file.RootFileWrapper;
import com.braranor.util.ApplicationHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class AppDataInnerSdcard {

    private static final String TAG = "AppDataInnerSdcard";

    /**
     * Read once when the class loads; every backup folder path is built by appending a relative
     * path to this value.
     */
    private static String basePath = PathInfo.getStoragePath();
    /**
     * Matches only non-empty runs of ASCII letters and digits; isHashName adds the length check.
     */
    private static final Pattern alnumPattern = Pattern.compile("^[A-Za-z0-9]+$");

    /**
     * Copies the files directly inside sourcePath with FileHelper and hands each sub-folder to
     * copyDirectoryRoot, so only the top level uses plain file access. Returns false when the
     * source is not a directory, the destination cannot be created, or any copy fails; entries
     * copied before a failure stay in place.
     */
    private static boolean copyDirectory(String sourcePath, String destPath,
                                         Composer composer) {
        File sourceDir = new File(sourcePath);
        if (!sourceDir.exists() || !sourceDir.isDirectory()) {
            return false;
        }

        String path = destPath + File.separator;
        if (!CommonFunctions.ensureDirectory(path)) {
            return false;
        }
        for (File one : sourceDir.listFiles()) {
            // Mirrors the entry name, e.g. child a.db copied into destPath /x/u becomes /x/u/a.db.
            String curDstPath = destPath + File.separator + one.getName();
            if (one.isDirectory()) {
                // The sub-folder is created here, and copyDirectoryRoot then finds it already
                // present and skips its own mkdirs for it.
                if (!CommonFunctions.ensureDirectory(curDstPath)) {
                    return false;
                }
                if (!copyDirectoryRoot(one.getAbsolutePath(), curDstPath,
                        composer)) {
                    return false;
                }
            } else if (one.isFile()) {
                // The composer receives each file's name through reportError before the copy
                // starts; a null composer skips this step.
                if (composer != null) {
                    composer.reportError(one.getName());
                }
                if (!FileHelper.copyFile(one.getAbsolutePath(), curDstPath)) {
                    return false;
                }
            }
        }
        return true;
    }

    // Copies a directory's contents using root file access; a failed sub-directory copy ends it with false.
    private static boolean copyDirectoryRoot(String sourcePath, String destPath,
                                             Composer composer) {

        // Stops before touching the source when CommonUtil.isSafePath returns false, and that
        // false also ends every caller's recursion.
        if (!CommonUtil.isSafePath(sourcePath)) {
            return false;
        }

        File sourceDir = new File(sourcePath);
        if (!sourceDir.exists() || !sourceDir.isDirectory()) {
            return false;
        }

        String path = destPath + File.separator;
        if (TextUtils.isEmpty(path)) {
            ASlog.errorTagged(TAG, "folderPath:\"" + path + "\" exception");
            return false;
        }
        File desFolder = new File(path);
        // mkdirs returns false when the folder already exists, so it is only called when the
        // destination folder is missing.
        if (!desFolder.isDirectory()
                && !RootFileWrapper.createRootFile(ApplicationHelper.getContext(), desFolder).mkdirs()) {
            return false;
        }

        // Sub-folders are copied depth first, so a false from any level returns up through every
        // parent call.
        for (File one : sourceDir.listFiles()) {
            String curDstPath = destPath + File.separator + one.getName();
            if (TextUtils.isEmpty(curDstPath)) {
                ASlog.errorTagged(TAG, "curDstPath:\"" + curDstPath + "\" exception");
                continue;
            }
            File curDesFolder = new File(curDstPath);
            if (one.isDirectory()) {
                // Sub-folders are created through RootFileWrapper, and a false from its mkdirs
                // ends the whole copy with false.
                if (!RootFileWrapper.createRootFile(ApplicationHelper.getContext(), curDesFolder).mkdirs()) {
                    return false;
                }
                if (!copyDirectoryRoot(one.getAbsolutePath(), curDstPath,
                        composer)) {
                    return false;
                }
            } else if (one.isFile()) {
                if (composer != null) {
                    composer.reportError(one.getName());
                }
                File curSrcFile = new File(one.getAbsolutePath());
                // An empty destPath only logs and skips the file, and the loop goes on with the
                // next entry.
                if (TextUtils.isEmpty(destPath)) {
                    ASlog.errorTagged(TAG, "dstPath:\"" + destPath + "\" exception");
                } else {
                    File curDestFile = new File(curDstPath);
                    // Files here are copied by the root wrapper's copyTo instead of FileHelper; a
                    // false result ends the whole copy.
                    if (!RootFileWrapper.createRootFile(ApplicationHelper.getContext(), curSrcFile)
                            .copyTo(curDestFile)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Wraps the single folder basePath + relativePath in a list for listHashedChildren; the folder
     * does not need to exist.
     */
    private List<File> getBackupDirList(String relativePath) {
        List<File> rd = new ArrayList<>();
        rd.add(new File(basePath + relativePath));
        return rd;
    }

    /**
     * Collects the direct children of all parents that pass isHashName. A parent that is not a
     * directory, or whose listing returns null, adds nothing, so a missing backup folder yields an
     * empty list.
     */
    private static List<File> listHashedChildren(List<File> parents) {
        List<File> children = new ArrayList<>();
        for (File parent : parents) {
            if (!parent.isDirectory()) {
                continue;
            }
            File[] parentChildren = parent.listFiles();
            if (parentChildren == null) {
                continue;
            }
            for (File child : parentChildren) {
                if (isHashName(child)) {
                    children.add(child);
                }
            }
        }
        return children;
    }

    private static boolean isHashName(File file) {
        final String filename = file.getName();
        // A name qualifies only with exactly 32 ASCII letters or digits: 32 such characters match,
        // but 31 characters, or 32 that include a dash, do not.
        return filename.length() == 32 && alnumPattern.matcher(filename).matches();
    }

    /**
     * Copies each qualifying child of the secondary backup folder to a folder of the same name
     * under the root's 1 sub-path. The result is that of the last copy, and false when the root
     * path is null or no child qualifies.
     */
    private boolean restoreTencentSecondary(Composer composer) {
        boolean rd = false;
        String sdcard = getSdcardRoot();
        if (sdcard == null) {
            return rd;
        }

        List<File> priDir = getBackupDirList("/WeShare/Backup/tecent1");
        for (File file : listHashedChildren(priDir)) {
            String srcPath = file.getAbsolutePath();

            String userName = file.getName();
            String destPath = sdcard + File.separator + "/1/tencent/MicroMsg" + File.separator + userName;

            rd = copyDirectory(srcPath, destPath, composer);
            ASlog.debugMsg("tecentTwo restore copy from: " + srcPath + "to:" + destPath + "ret:" + rd);
        }
        return rd;
    }

    private String getSdcardRoot() {
        return RootPathInfo.getInstance().getRootPath();
    }

    private boolean isWeixinPackage(String packageName) {
        return packageName.equals("com.tencent.mm");
    }

    /**
     * Returns false at once for any other package name or a null root path. rd holds only the most
     * recent copy's result, and the secondary restore's result replaces it when that folder
     * exists.
     */
    public boolean restoreWeixin(String packageName, Composer composer) {
        boolean rd = false;

        if (!isWeixinPackage(packageName)) {
            ASlog.debugMsg("not weixin" + packageName);
            return rd;
        }

        ASlog.debugMsg("restore Mirco");

        String sdcard = getSdcardRoot();
        if (sdcard == null) {
            return rd;
        }

        List<File> priDir = getBackupDirList("/WeShare/Backup/tecent");
        for (File file : listHashedChildren(priDir)) {
            String srcPath = file.getAbsolutePath();
            String userName = file.getName();
            String destPath = sdcard + "/tencent/MicroMsg" + File.separator + userName;

            rd = copyDirectory(srcPath, destPath, composer);
            ASlog.debugMsg("restore copy from: " + srcPath + "to:" + destPath + "ret:" + rd);
        }

        // tencent2
        if (new File(basePath + "/WeShare/Backup/tecent1").exists()) {
            // Runs only when the secondary backup folder exists, and its result becomes the return
            // value.
            rd = restoreTencentSecondary(composer);
        }

        return rd;
    }
}
