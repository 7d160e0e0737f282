/*
 * Extracts a zip archive into a freshly recreated target directory, using delete and mkdirs
 * helpers that retry through RootFileWrapper when the plain java.io.File call fails. unzipFile
 * deletes any existing target, recreates it, and then streams each entry out in 1 MiB chunks,
 * rejecting any entry whose canonical path falls outside the target. Failures are logged and
 * reported as false rather than thrown.
 */
package com.braranor.httpd.common.utils;

import com.braranor.log.ASlog;
import com.braranor.rootmgr.file.RootFileWrapper;
import com.braranor.util.ApplicationHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class ZipUtils {
    /**
     * Deletes children depth-first and then the directory itself. It returns false only when dir
     * is null, missing or a plain file; once it recurses, the outcome of each delete is only
     * logged and the method returns true.
     */
    public static boolean deleteDirectory(File dir) {
        if(dir == null || !dir.exists() || dir.isFile()) {
            return false;
        }
        File[] files = dir.listFiles();
        if(files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    deleteFile(file);
                } else if(file.isDirectory()) {
                    deleteDirectory(file);
                }
            }
        }
        boolean rtn = deleteFile(dir);
        ASlog.debugTagged("ZipUtils", "dir.delete result="+rtn);
        return true;
    }

    /**
     * When File.delete fails, the delete is retried through RootFileWrapper and that second result
     * is returned.
     */
    public static boolean deleteFile(File file) {
        boolean rtn = file.delete();
        if(!rtn) {
            rtn = RootFileWrapper.createRootFile(ApplicationHelper.getContext(), file).delete();
        }
        return rtn;
    }

    /**
     * File.mkdirs also returns false when the directory already exists, so the RootFileWrapper
     * retry runs in that case too.
     */
    public static boolean makeDirectories(File file) {
        boolean rtn = file.mkdirs();
        if(!rtn) {
            rtn = RootFileWrapper.createRootFile(ApplicationHelper.getContext(), file).mkdirs();
            ASlog.debugTagged("ZipUtils", "mkdirs result="+rtn);
        }
        return rtn;
    }

    /**
     * Returns false if the archive is missing, the target cannot be deleted or created, or any zip
     * or I/O error occurs; entries extracted before the failure stay on disk.
     */
    public static boolean unzipFile(File srcZipFile, String desDir) {
        try {
            if(!srcZipFile.exists()) {
                ASlog.errorTagged("ZipUtils", "srcZipFile is not exist");
                return false;
            }

            File desDirFile = new File(desDir);

            if(desDirFile.exists()) {
                if(!deleteDirectory(desDirFile)) {
                    ASlog.errorTagged("ZipUtils", "desDir delete failed");
                    return false;
                }
            }

            if(!makeDirectories(desDirFile)) {
                ASlog.errorTagged("ZipUtils", "desDir create failed");
                return false;
            }

            // Each entry must start with this canonical prefix. The trailing separator stops a
            // sibling directory such as target2 from passing as target.
            String desDirPath = desDirFile.getCanonicalPath() + File.separator;
            // Names flagged as UTF-8 are read as UTF-8, all others as GB2312.
            ZipFile zf = new ZipFile(srcZipFile, Charset.forName("GB2312"));
            try {
            Enumeration<?> entries = zf.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                InputStream in = zf.getInputStream(entry);
                String str = desDir + File.separator + entry.getName();
                File desFile = new File(str);
                // An entry named ../a.txt resolves outside desDirPath, and the ZipException then
                // aborts the whole extraction through the catch below.
                if (!desFile.getCanonicalPath().startsWith(desDirPath)) {
                    in.close();
                    throw new ZipException("Entry is outside of the target dir: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    desFile.mkdirs();
                    in.close();
                    continue;
                }
                // Missing parent directories are created here, because a directory entry may be
                // absent from the archive or may come after the files it contains.
                if (!desFile.exists()) {
                    File fileParentDir = desFile.getParentFile();
                    if (fileParentDir != null && !fileParentDir.exists()) {
                        fileParentDir.mkdirs();
                    }
                    desFile.createNewFile();
                }
                OutputStream out = new FileOutputStream(desFile);
                try {
                // A 1 MiB buffer is allocated for each entry. Reading stops when read returns a
                // count of 0 or less, and the finally block closes the output even if a write
                // fails.
                byte buffer[] = new byte[1024*1024];
                int realLength;
                while ((realLength = in.read(buffer)) > 0) {
                    out.write(buffer, 0, realLength);
                }
                } finally {
                    out.close();
                }
                in.close();
            }
            } finally {
                zf.close();
            }

            return true;
        } catch (ZipException e) {
            ASlog.errorWithThrowable("ZipUtils", "ZipException", e);
            return false;
        } catch (IOException e) {
            ASlog.errorWithThrowable("ZipUtils", "IOException", e);
            return false;
        }
    }
}
