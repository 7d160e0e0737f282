/*
 * Extracts a zip archive into a directory, and packs a file or directory tree into a new zip
 * archive, using java.util.zip. unzip walks the archive's entries in order, creating directories
 * and streaming each file entry to disk. Any I/O failure is logged and wrapped in a new
 * IOException. zip opens one ZipOutputStream on the destination and hands each top-level item to
 * zipFileOrDirectory, which recurses into subdirectories and builds entry names from a
 * slash-joined prefix.
 */
package com.talletia.cloud.utils;

import com.braranor.log.ASlog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * 压缩工具类
 * 
 * 
 */
public class ZipUtil {
	/**
	 * Tag passed to every ASlog call in this class.
	 */
	private static final String TAG = "ZipUtil";

	/**
	 * 解压
	 * 
	 * @param zipFile
	 * @param targetDir
	 * @throws IOException
	 *            解压失败
	 */
	public static void unzip(String zipFile, String targetDir) throws IOException {

		ZipFile zFile = null;
		try {
			// A missing or unreadable archive fails here, and the outer catch logs and rethrows
			// it.
			zFile = new ZipFile(zipFile);
			Enumeration<?> entries = zFile.entries();
			ZipEntry zipEntry = null;

			File fpath = new File(targetDir);
			// The boolean result of mkdirs is ignored, so a target directory that already exists
			// is fine.
			fpath.mkdirs();
			// 目标目录的规范路径，用于拒绝跳出目标目录的条目
			String targetRoot = new File(targetDir).getCanonicalPath();
			// The trailing separator keeps a sibling such as "/data/out2" from passing the prefix
			// test for "/data/out".
			if (!targetRoot.endsWith(File.separator)) {
				targetRoot = targetRoot + File.separator;
			}
			while (entries.hasMoreElements()) {
				zipEntry = (ZipEntry) entries.nextElement();
				String name = zipEntry.getName();
				InputStream inputStream = null;
				FileOutputStream outputStream = null;
				try {
					if (zipEntry.isDirectory()) {
						name = zipEntry.getName();
						// Directory entry names end in "/", and the last character is stripped,
						// e.g. "docs/img/" becomes "docs/img".
						name = name.substring(0, name.length() - 1);

						fpath = new File(targetDir + File.separator + name);
						fpath.mkdirs();
					} else {
						File outFile = new File(targetDir + File.separator + name);
						// The canonical path resolves "..". For example, with targetDir "/tmp/x",
						// the entry "../e.txt" resolves to "/tmp/e.txt", which lacks the prefix
						// "/tmp/x/", so the whole unzip stops.
						if (!outFile.getCanonicalPath().startsWith(targetRoot)) {
							throw new IOException("entry outside target dir: " + name);
						}
						// Both separators are checked so that parent folders are created for names
						// written with either one, e.g. "a/b/c.txt" creates targetDir/a/b.
						if (name.lastIndexOf("\\") != -1) { // 路径中包含"\\",创建其父目录
							fpath = new File(targetDir + File.separator + name.substring(0, name.lastIndexOf("\\")));
							fpath.mkdirs();
						}
						if (name.lastIndexOf("/") != -1) { // 路径中包含"/",创建其父目录
							fpath = new File(targetDir + File.separator + name.substring(0, name.lastIndexOf("/")));
							fpath.mkdirs();
						}

						fpath = new File(targetDir + File.separator + zipEntry.getName());
						inputStream = zFile.getInputStream(zipEntry);
						outputStream = new FileOutputStream(fpath);
						byte[] buffer = new byte[1024];

						int count = -1;
						// read returns -1 at the end of this entry's data, not at the end of the
						// archive.
						while ((count = inputStream.read(buffer)) != -1) {
							outputStream.write(buffer, 0, count);
						}
						outputStream.flush();

					}
				} catch (IOException e) {
					ASlog.errorWithThrowable(TAG, "unzip file failed,", e);
					// One failed entry ends the whole extraction, and files already written stay
					// on disk. The original exception is logged with its stack trace, and only its
					// text is carried in the new one.
					throw new IOException("unzip failed:" + e.toString());
				} finally {
					// Streams are closed per entry, and close errors are only logged, so they
					// never replace the exception being thrown.
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							ASlog.debugTagged(TAG, "unzip file finally block exception");
						}
					}
					if (outputStream != null) {
						try {
							outputStream.close();
						} catch (IOException e) {
							ASlog.debugTagged(TAG, "unzip file finally block exception");
						}
					}
				}
			}
		} catch (IOException e) {
			ASlog.errorWithThrowable(TAG, "unzip file failed,", e);
			// This also catches the IOException rethrown by the inner catch, so that failure is
			// logged twice and its message is wrapped twice.
			throw new IOException("unzip failed:" + e.toString());
		} finally {
			try {
				if (zFile != null) {
					zFile.close();
				}
			} catch (IOException e) {
				ASlog.debugTagged(TAG, "unzip file finally block exception");
			}
		}
	}

	/**
	 * 
	 * 方法描述：压缩方法：输入一个目录或者文件，将压缩到另外一个目录的文件 操作流程说明：1、若源文件夹为目录，获取所有文件 2、若源文件夹为目录，执行目录压缩
	 * 3、若源文件夹为文件，执行文件压缩 4、创建目标zip文件，打开zip流 参数及返回值说明：
	 * 
	 * @param oriPath
	 *            源文件夹或者源文件路径
	 * @param destPath
	 *            目标文件路径
	 */
	public static void zip(String oriPath, String destPath) throws IOException {
		/** zip目标文件 */
		File zipFile = null;
		/** zip输出流 */
		ZipOutputStream outZip = null;
		try {
			// FileOutputStream creates or truncates destPath, and its parent directory must
			// already exist.
			zipFile = new File(destPath);
			File srcFile = new File(oriPath);
			outZip = new ZipOutputStream(new FileOutputStream(zipFile));
			// A single file becomes one entry named by its bare name. For a directory, its
			// children go to the archive root, e.g. "/logs" holding "a.txt" and "sub/b.txt" yields
			// the entries "a.txt" and "sub/b.txt".
			if (srcFile.isFile()) { // 若源文件夹为文件，执行文件压缩
				zipFileOrDirectory(outZip, srcFile, "");
			} else { // 若源文件夹为目录，执行目录压缩
				// listFiles returns null for a missing path, which produces an archive with no
				// entries.
				File fileList[] = srcFile.listFiles();
				/** 若源文件夹为目录，获取所有文件 */
				for (int i = 0; (fileList != null) && (i < fileList.length); i++) {
					zipFileOrDirectory(outZip, fileList[i], "");
				}
			}
		} catch (IOException e) {
			// Errors are logged, the partial archive is deleted and the error is rethrown.
			ASlog.errorWithThrowable(TAG, "zip file failed,", e);
			zipFile.delete();
			throw e;
		} finally {
			try {
				if (outZip != null) {
					// close writes the zip central directory, so the archive is only complete
					// after this call.
					outZip.close();
				}
			} catch (IOException e) {
				ASlog.debugTagged(TAG, "zip file finally block exception");
			}
		}
	}

	/**
	 * 
	 * 方法描述：判断是文件或者目录，取其文件流，或者递归获取其文件流
	 * 操作流程说明：1、若源文件夹为文件（一般进入该方法的都是文件），执行文件压缩 2、若源文件夹为目录，获取所有文件
	 * 3、若源文件夹为目录，执行目录压缩 参数及返回值说明：
	 * 
	 * @param outZip
	 * @param oriFile
	 * @param parent
	 */
	private static void zipFileOrDirectory(ZipOutputStream outZip, File oriFile, String parent) throws IOException {
		// 源文件输入流
		FileInputStream fInput = null;
		try {
			// Anything that is not a directory is read as a file.
			if (!oriFile.isDirectory()) { // 若源文件夹为文件，执行文件压缩
				byte[] bufferByte = new byte[4096];

				fInput = new FileInputStream(oriFile);
				// Entry names are the prefix plus the file name, always joined with "/", e.g.
				// "sub/" and "b.txt" give "sub/b.txt".
				outZip.putNextEntry(new ZipEntry(parent + oriFile.getName()));
				int len;
				while ((len = fInput.read(bufferByte)) != -1) {
					outZip.write(bufferByte, 0, len);
				}
				// Each entry must be closed before the next putNextEntry.
				outZip.closeEntry();
			} else { // 若源文件夹为目录，执行目录压缩

				// Empty directories add no entry, so they do not exist after extraction.
				File fileList[] = oriFile.listFiles();
				/** 若源文件夹为目录，获取所有文件 */
				for (int i = 0; (fileList != null) && (i < fileList.length); i++) {
					// The prefix grows by one folder level per recursion.
					zipFileOrDirectory(outZip, fileList[i], parent + oriFile.getName() + "/");
				}
			}
		} finally {
			// The input file is closed even if writing fails, and that IOException still
			// propagates to zip, which deletes the archive.
			if (fInput != null) {
				try {
					fInput.close();
				} catch (IOException e) {
					ASlog.debugTagged(TAG, "zip file finally block exception");
				}
			}
		}

	}
}
