package com.yunos.sdk.hotpatch.update.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtils {
    /**
     * Unzips the archive into the directory; with keepDirs false every entry lands directly in it.
     * Entries that would leave the directory are refused. False when it fails.
     */
    public static boolean unZipFilesEx(File zip, String destDir, boolean keepDirs) {
        File dest = new File(destDir);
        if (!dest.isDirectory() && !dest.mkdirs()) {
            return false;
        }
        try (ZipFile zipFile = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = keepDirs ? entry.getName() : new File(entry.getName()).getName();
                File target = new File(dest, name);
                if (!target.getCanonicalPath().startsWith(dest.getCanonicalPath() + File.separator)) {
                    LogHelper.e("unzip refuses " + entry.getName());
                    return false;
                }
                if (entry.isDirectory()) {
                    if (keepDirs) {
                        target.mkdirs();
                    }
                    continue;
                }
                target.getParentFile().mkdirs();
                try (InputStream in = zipFile.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                    in.transferTo(out);
                }
            }
            return true;
        } catch (IOException e) {
            LogHelper.e("unzip " + zip, e);
            return false;
        }
    }

    /** The file's text, null when it cannot be read. */
    public static String readString(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            LogHelper.e("read " + file, e);
            return null;
        }
    }

    /** Moves a file, replacing the target. */
    public static boolean move(String from, String to) {
        try {
            Files.move(new File(from).toPath(), new File(to).toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            LogHelper.e("move " + from, e);
            return false;
        }
    }
}
