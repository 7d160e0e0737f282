/*
 * Moves files between devices in a multi-file stream format, both unpacking a received stream to
 * disk and packing a list of SubFile items into an outgoing one. extractFromZipStream reads
 * entries one at a time, picks a target folder for each, checks that the target stays inside an
 * allowed folder, copies the data and reports through ZipProg. compressFiles walks each SubFile
 * through writePath, which recurses via writeDirectoryEntry and writeFileEntry. Both sides add one
 * to TransRecord.index and the file size to offset for each file entry but not for directories, so
 * sender and receiver counts stay in step. Files the peer already holds travel as data-less
 * entries flagged overwrite.
 */
package com.braranor.weshare.cpnew.util;

import android.text.TextUtils;

import com.braranor.backup.application.BackupAppInfo;
import com.braranor.backup.common.CommonFunctions;
import com.braranor.log.ASlog;
import com.braranor.share.sdk.platform.ASlinkNodeInfo;
import com.braranor.share.sdk.platform.ASlocalInfo;
import com.braranor.weshare.cpnew.CpItem;
import com.braranor.weshare.cpnew.SubFile;
import com.braranor.weshare.cpnew.recv.RecvException;
import com.util.StringReplaceUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class ZipUtil2 {
  private static String baseDir = ASlocalInfo.getWeShareDir();
  private static String storageRoot = ASlocalInfo.getExternalPath();
  static int transferCount = 0;


  /**
   * Entries come in stream order. strPath starts as strBasePath and is not reset between entries,
   * so a folder chosen for one entry stays the base for later entries that do not choose their
   * own. A fresh curRecord counts from zero for this stream.
   */
  public static void extractFromZipStream(CpItem recvItem, InputStream in, boolean isDirect, String strBasePath,
      ZipUtil.TransRecord recvedRecord, ZipUtil.ZipProg prog) throws RecvException, IOException {

    ZipUtil.TransRecord curRecord = new ZipUtil.TransRecord(); //new recv
    MultiFileInputStream multiFileInputStream = new MultiFileInputStream(in);


    int readSize = 0;
    BufferedInputStream bis = new BufferedInputStream(multiFileInputStream);
    String strPath = strBasePath;
    String strEntryName = "";
    MultiFileEntry entry;
    while ((entry = multiFileInputStream.readEntry()) != null) {
      strEntryName = entry.getName();
      long size = entry.getSize();

      boolean hasPath = true;
      // Overwrite entries carry no data, so the receiver only reports progress and counts them.
      // Only file entries move the record, matching how the sender counts.
      if (entry.isOverwrite()) {
        if (prog != null) {
          prog.onProgress(null, size, true, curRecord, true);
        }
        if (!entry.isDirectory()) {
          curRecord.index += 1;
          curRecord.offset += size;
        }
        continue;
      }
      SubFile subFile1 = null;
      String orgPath = "";
      if (!TextUtils.isEmpty(entry.getPath())) {
        orgPath = entry.getPath();
        //replace跟实际发送的文件路径对比返回SubFile对象
        String newName = entry.isDirectory() && strEntryName.endsWith("/") ? strEntryName.substring(0, strEntryName.length() - 1) : strEntryName;
        subFile1 = recvItem.replacePath(orgPath, strPath, newName, false);
        if (subFile1 == null) {
          ASlog.warn("ZipUtil2", "abc fromZipInputStream subFile=" + subFile1);
        }
      } else {
        hasPath = false;
      }

      boolean newBaseDir = false;// 创建新的基础目录，若原来路径不存在
      //以下生成保存目标文件的完整路径(路径+文件名)
      if (subFile1 != null && subFile1.isSaveOrgPath()) { //以原始路径备份
        if (recvItem.getItemType() == 91) {
          strPath = orgPath.replace("systemTrd/backup","systemTrd/restore");
          if (!isInsideDir(ASlocalInfo.getWeSharePath("systemTrd/restore"), strPath)) {
            throw new IOException("Invalid entry path: " + orgPath);
          }
        } else {
          if (!orgPath.startsWith(storageRoot)) {
            // For example, "/data/app/x" splits into four parts, so the target becomes recvNew +
            // "/x". A path with two parts or fewer goes straight into recvNew.
            String[] paths = orgPath.split("/");
            if (paths != null && paths.length > 2) {
              strPath = ASlocalInfo.getWeSharePath("WeShare/recvNew") + "/" + paths[paths.length - 1];
            } else {
              strPath = ASlocalInfo.getWeSharePath("WeShare/recvNew");
            }
            if (!isInsideDir(ASlocalInfo.getWeSharePath("WeShare/recvNew"), strPath)) {
              throw new IOException("Invalid entry path: " + orgPath);
            }
            newBaseDir = true;
          } else {
            if (!isInsideDir(storageRoot, orgPath)) {
              throw new IOException("Invalid entry path: " + orgPath);
            }
            strPath = orgPath;
          }
        }
      }

      if (entry.isDirectory()) { // entry is a dir
        // The check uses canonical paths, so a name containing ".." that climbs out of strPath is
        // refused before any folder is made.
        File dir = new File(strPath + "/" + strEntryName);
        if (!isInsideDir(strPath, dir.getPath())) {
          throw new IOException("Invalid entry name: " + strEntryName);
        }
        if (!dir.exists()) {
          boolean ret = dir.mkdirs();
          ASlog.log("xyz recv mkdir " + (dir.getAbsolutePath() + " ; ret=" + ret));
        }
        continue;
      }

      int index = strEntryName.lastIndexOf("//");
      // The length field carries the entry's time, which the sender fills from lastModified.
      curRecord.length = entry.getTime();
      String fileName = index > 0? strEntryName.substring(index, strEntryName.length() - (index -2)) : strEntryName;
      String framePath = strPath + "/" + fileName;
      if (!isInsideDir(strPath, framePath)) {
        throw new IOException("Invalid entry name: " + strEntryName);
      }
      ASlog.log("xyz fromZipInputStream filePath=" + (framePath));
      // 如果是APk，设置获得的版本号
      if (recvItem.getItemType() == 92) {
        String versionName = entry.getVersion();
        if (recvItem.getAppInfo() == null) {
          recvItem.setAppInfo(new BackupAppInfo());
        }
        recvItem.getAppInfo().setVersionName(versionName);
      }

      // On a direct transfer, a file already on disk is counted as received and reported as done
      // without being written.
      if (isDirect && fileExists(framePath)) {
        curRecord.index += 1;
        curRecord.offset += size;
        ASlog.warn("ZipUtil2", "abc retry filePath =" + framePath + ",curIndex = " + curRecord.index);
        if (prog != null) {
          prog.onProgress(framePath, size, true, curRecord, true);
        }
        continue;
      }

      //生成目标文件的保存目录
      createParentDirs(framePath);

      if (prog != null) {
        prog.onProgress(framePath, 0, false, curRecord, false);
      }

      // A failed close fails the item too; after a failed copy it is only attempted.
      try (BufferedOutputStream bos = openBufferedOutput(framePath)) {
      byte[] buffer = new byte[16384];
      // The copy ends when read returns -1, and then the loop goes on to readEntry for the next
      // entry.
      while ((readSize = bis.read(buffer, 0, 16384)) != -1) {
        if (readSize > 0) {
          try {
            bos.write(buffer, 0, readSize);
          } catch (IOException e) {
            e.printStackTrace();
            if (!recvItem.isSupportedType()) {
              throw new RecvException(10, e.getMessage());
            } else {
              ASlog.warn("ZipUtil2", "abc fromZipInputStream type is media error");
            }
          }
          if (prog != null) {
            prog.onProgress(framePath, readSize, false, curRecord, false);
          }
        }
        // ZipUtil.cancelled is a shared static flag. It is cleared as soon as it is seen, so one
        // cancel request affects only one check.
        if (ZipUtil.cancelled) {
          ZipUtil.cancelled = false;
          if (!recvItem.isSupportedType()) {
            throw new RecvException(1, "error for test");
          } else {
            ASlog.warn("ZipUtil2", "abc fromZipInputStream type is media error");
          }
        }
      } // while
      }
      if (prog != null) {
        prog.onProgress(framePath, 0, true, curRecord, false);
      }
      // The first replacePath call always passed false. This call records the final location along
      // with whether a new base folder was used.
      if (hasPath) {
        recvItem.replacePath(orgPath, strPath, strEntryName, newBaseDir);
      }

      curRecord.index += 1;
      curRecord.offset += size;
    }
    bis.close();
  }

  /**
   * Tab, CR and LF are removed from the path before opening. There are three attempts: the path as
   * given (rewritten first if it lies under androidDataDir), then the path from
   * resolveWeShareFile, then a timestamp-named .tmp file under the external WeShare/recvNew
   * folder. Only a failure of that last attempt reaches the caller, as FileNotFoundException.
   */
  public static BufferedOutputStream openBufferedOutput(String path) throws FileNotFoundException {
    path = path.replace("\t", "").replace("\r", "").replace("\n", "");

    if (path.startsWith(CommonFunctions.androidDataDir)) {
      path = CommonFunctions.resolveDownloadPath(path, true);
    }
    BufferedOutputStream bufferedOutputStream = null;
    try {
      bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(path));
    } catch (Exception e) {
      ASlog.error("ZipUtil2", "getBufferOutputStream original path error ", e);

      try {
        String fixPath = CommonFunctions.resolveWeShareFile(path);
        bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(fixPath));
      } catch (Exception e2) {
        ASlog.error("ZipUtil2", "getBufferOutputStream  fix path error ", e2);
        String fixPathNew = ASlocalInfo.getExternalPath() + "/WeShare/recvNew/";
        File fileNew = new File(fixPathNew);
        fileNew.mkdirs();
        File fileFix = new File(fileNew, System.currentTimeMillis() + ".tmp");

        bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(fileFix));
      }
    }

    return bufferedOutputStream;
  }

  /**
   * The device model string decides whether the V900 variant of the output stream is used.
   */
  private static MultiFileOutputStream createZipOutputStream(OutputStream out) {
    if (TextUtils.equals("ZTE V0900", ASlinkNodeInfo.getInstance().getModel())) {
      return new MultiFileOutputStreamV900(out);
    } else {
      return new MultiFileOutputStream(out);
    }
  }

  /**
   * Both sides are made canonical, so ".." and symbolic links are resolved before comparing, and
   * an empty dir means the root. For example, with dir "/sdcard/a", "/sdcard/a/../b" resolves
   * outside and "/sdcard/ab" fails because the prefix is "/sdcard/a/".
   */
  private static boolean isInsideDir(String dir, String path) throws IOException {
    String base = new File(TextUtils.isEmpty(dir) ? "/" : dir).getCanonicalPath();
    String target = new File(path).getCanonicalPath();
    String prefix = base.endsWith(File.separator) ? base : base + File.separator;
    return target.equals(base) || target.startsWith(prefix);
  }

  private static boolean fileExists(String path) {
    File file = new File(path);
    if (file.exists()) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Paths under androidDataDir are skipped because openBufferedOutput rewrites them. Otherwise the
   * method keeps everything up to the last slash, so "/sdcard/x/y.txt" creates "/sdcard/x/". A
   * path with no slash, or only a leading one, creates nothing.
   */
  private static void createParentDirs(String strPath) {
    if (strPath.startsWith(CommonFunctions.androidDataDir)) {
      return;
    }

    int index = strPath.lastIndexOf("/");
    if (index <= 0) {
      return;
    }
    strPath = strPath.substring(0, index + 1);
    File parent1 = new File(strPath);
    if (!parent1.exists()) {
      parent1.mkdirs();
    }
  }

  /**
   * The display path, when present, decides which file is read and checked for existence, while
   * getPath decides the entry name. Missing files and empty folders are skipped. A single
   * curRecord counts across the whole list.
   */
  public static void compressFiles(List<SubFile> list, OutputStream out, ZipUtil.TransRecord recStart, ZipUtil.ZipProg progress) throws IOException {

    ZipUtil.TransRecord curRecord = new ZipUtil.TransRecord();

    MultiFileOutputStream zipOut = createZipOutputStream(out);
    ASlog.info("ZipUtil2", "toZipOutputStream out=" + zipOut);
    try {
      for (int index = 0; index < list.size(); index++) {
        SubFile subFile = list.get(index);
        String strSrcString = subFile.hasDisplayPath() ? subFile.getDisplayPath() : subFile.getPath();// 打包显示名，按此名去打包。
        File file = new File(strSrcString);
        // 过滤不存在的文件和空目录
        if (file.exists() && !(file.isDirectory() && (file.list() == null || file.list().length == 0))) {

          ASlog.info("ZipUtil2", "strSrcString=" + strSrcString + ",fixpath=" + subFile.getPath());
          String srcPath = subFile.getPath().replaceAll("////", "/").replaceAll("//", "/");
          String name = "";
          if (file.isFile()) { // single File
            int pos = srcPath.lastIndexOf("/");
            name = srcPath.substring(0, pos + 1);
          } else { // dir
            // frontPath is the parent of the item's own folder, so entry names keep one folder
            // level. For "/sdcard/DCIM/a.jpg", name starts as "/sdcard/DCIM/", the last segment is
            // dropped to give "/sdcard/", and the entry becomes "DCIM/a.jpg".
            name = srcPath.replaceAll("/$", "") + "/";
          }
          String frontPath = "";
          // 除非只有一级目录，否则去掉最后一级目录
          if (name.indexOf("/") != name.length() - 1) {
            name = name.replaceAll("[^/]+/$", "");
          }
          frontPath = name;
          writePath(true, subFile, zipOut, file, frontPath, curRecord, recStart, progress);
        }
      }
    } catch (Exception e) {
      ASlog.warn("ZipUtil2", "abc error:" + e.getMessage());
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * The entry name is the path with curPath removed. Data is sent only when isAtOrAfter is true
   * for the running record against recvedRecord. Otherwise a header flagged overwrite goes out and
   * the receiver counts it without reading data.
   */
  private static void writeFileEntry(boolean isFirstPath, MultiFileOutputStream out, File file, String curPath, ZipUtil.TransRecord curRecord,
      ZipUtil.TransRecord recvedRecord, ZipUtil.ZipProg progress, SubFile subFile) throws IOException {
    String name = subFile.hasDisplayPath() ? subFile.getPath() : file.getPath(); //Path 打包路径使用这个。

    name = name.replaceAll("\\\\", "/").replaceAll("////", "/").replaceAll("//", "/");

    name = name.replace(curPath, "").replaceAll("/$", "");
    curRecord.fileName = file.getAbsolutePath();
    MultiFileEntry entry = new MultiFileEntry();
    entry.setName(name);
    entry.setVersion(String.valueOf(subFile.getFileId()));
    entry.setTime(file.lastModified());
    long length = file.length();
    entry.setSize(length);

    String filePath = file.getAbsolutePath();

    boolean bIsRecved = curRecord.isAtOrAfter(recvedRecord);

    // Only the top-level item of each SubFile carries a path. Children reached through
    // writeDirectoryEntry pass false, so the receiver sees no path for them and skips replacePath.
    if (isFirstPath) {
      entry.setPath(curPath.replaceAll("/$", ""));
    }

    entry.setDirectory(false);
    if (bIsRecved) {
      entry.setOverwrite(false);
      out.writeEntry(entry);

      if (length > 0) {
        BufferedInputStream fileInput = new BufferedInputStream(new FileInputStream(file));
        try {
          int readSize = 0;
          byte[] buffer = new byte[16384];
          while ((readSize = fileInput.read(buffer)) != -1) {
            out.write(buffer, 0, readSize);
            if (progress != null) {
              progress.onProgress(filePath, readSize, false, curRecord, false);
            }
          }
        } finally {
          fileInput.close();
        }
      }

      curRecord.index += 1;
      curRecord.offset += length;

      if (progress != null) {
        progress.onProgress(filePath, 0, true, curRecord, false);
      }
    } else {
      entry.setOverwrite(true);
      out.writeEntry(entry);

      curRecord.index += 1;
      curRecord.offset += length;

      if (progress != null) {
        progress.onProgress(filePath, length, true, curRecord, true);
      }
    }
    // The stream is flushed after every file entry, whether or not data was sent.
    out.flush();
  }

  /**
   * A folder equal to curPath gives an empty name and gets no entry of its own. The folder's
   * contents are still walked, with the same SubFile passed down. If listFiles returns null, the
   * walk stops at this folder.
   */
  private static void writeDirectoryEntry(boolean isFirstPath, SubFile subFile1, MultiFileOutputStream out, File file, String curPath,
      ZipUtil.TransRecord curRecord, ZipUtil.TransRecord recvedRecord, ZipUtil.ZipProg progress) throws IOException {
    String strEntryName = file.getPath().replaceAll("\\\\", "/").replaceAll("////", "/").replaceAll("//", "/");
    strEntryName = strEntryName.replaceAll("/$", "") + "/";

    strEntryName = strEntryName.replace(curPath, "").replaceAll("/$", "");
    if (!"".equals(strEntryName)) {
      MultiFileEntry entry = new MultiFileEntry();
      entry.setName(strEntryName + "/");
      entry.setDirectory(true);
      if (isFirstPath) {
        entry.setPath(curPath.replaceAll("/$", ""));
      }
      out.writeEntry(entry);

    }
    File[] files = file.listFiles();
    if (files == null) {
      return;
    }
    for (File f : files) {
      writePath(false, subFile1, out, f, curPath, curRecord, recvedRecord, progress);
    }
  }

  private static void writePath(boolean isFirstPath, SubFile subFile, MultiFileOutputStream out, File file, String curPath, ZipUtil.TransRecord curRecord,
      ZipUtil.TransRecord recvedRecord, ZipUtil.ZipProg progress) throws IOException {

    if (file.isDirectory()) {
      writeDirectoryEntry(isFirstPath, subFile, out, file, curPath, curRecord, recvedRecord, progress);
    } else if (file.isFile()) {
      writeFileEntry(isFirstPath, out, file, curPath, curRecord, recvedRecord, progress, subFile);
    } else {
      // An item that is neither a file nor a folder is only logged, with its name masked.
      ASlog.warn("ZipUtil2", "abc path is unknown:" + StringReplaceUtil.maskFileName(file.getPath()));
    }
  }


}
