package com.braranor.rootmgr.file;

import android.content.Context;

import com.braranor.backup.common.CommonFunctions;
import com.braranor.log.ASlog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Plain java.io version for paths the app can reach itself.
 */
public class RootFileNormal implements IRootFile {	

	private Context context;
	private File file;

	public RootFileNormal(Context context, File file) {
		super();

		this.file = file;
		this.context = context;
	}
	
	/**
	 * Leaves file null, so only copyFile and copyFileBuffered can be used on this instance.
	 */
	public RootFileNormal(Context context) {
		super();
		this.context = context;
	}
	
	/**
	 * Deletes children before their parent, because File.delete fails on a non-empty directory.
	 * Stops at the first failure and leaves the rest. A null list() is treated as empty.
	 */
	private static boolean deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			String[] deleteFileName = fileOrDirectory.list();
			for (int i = 0; deleteFileName != null && i < deleteFileName.length; i++) {
				if (!deleteRecursive(new File(fileOrDirectory, deleteFileName[i]))) {
					return false;
				}
			}
		}
		if (!fileOrDirectory.delete()) {
			ASlog.errorTagged("RootFileNormal", "delete fail:" + fileOrDirectory);
			return false;
		} else {
			ASlog.errorTagged("RootFileNormal", "delete success:" + fileOrDirectory);
			return true;
		}
	}
	
	@Override
	public boolean delete() {
		return deleteRecursive(file);
	}

	@Override
	public boolean mkdirs() {
		return CommonFunctions.ensureDirectory(file.getPath());
	}

	/**
	 * Returns false if the copy throws or if any close throws. Closing a buffered stream also
	 * closes the stream under it, so the later closes repeat.
	 */
	public boolean copyFileBuffered(File fromFile, File toFile) {
		boolean closed = true;
		FileInputStream from = null;
		BufferedInputStream bis = null;
		FileOutputStream to = null;
		BufferedOutputStream bos = null;
		try {

			from = new FileInputStream(fromFile);
			bis = new BufferedInputStream(from);
			to = new FileOutputStream(toFile);
			bos = new BufferedOutputStream(to);
			// 5120-byte buffer.
			byte[] buffer = new byte[1024 * 5];

			int len;
			while ((len = bis.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			bos.flush();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (bis != null)
					bis.close();
				if (bos != null)
					bos.close();
				if (to != null)
					to.close();
				if (from != null)
					from.close();
			} catch (IOException e1) {
				closed = false;
			}
		}

		return closed;
	}

	@Override
	public boolean copyTo(File newFile) {
		return copyFile(file, newFile);
	}

	@Override
	public boolean moveContentsTo(File newDir) {
		File[] files = file.listFiles();
		if (files == null) {
			return false;
		}
		boolean allCopied = true;
		// Only top-level regular files are copied. Subdirectories are skipped and the sources stay
		// in place.
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				File destFile = new File(newDir, files[i].getName());
				if (!copyFileBuffered(files[i], destFile)) {
					allCopied = false;
				}
			}
		}
		return allCopied;
	}

	@Override
	public boolean createFile() {
		boolean status;
		try {
			// Returns false when the file already exists.
			status = file.createNewFile();
		} catch (IOException ioex) {
			ioex.printStackTrace();
			status = false;
		}
		return status;
	}

	@Override
	public boolean moveTo(File newFile) {
		boolean status = copyTo(newFile);
		if (status) {
			delete();
		}
		return status;
	}

	/**
	 * FileOutputStream creates or truncates dst. Each stream is closed in its own try so that one
	 * failing close still lets the other close. Any failing close turns the result to false.
	 */
	@Override
	public boolean copyFile(File src, File dst) {
		boolean ret = false;
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(src);
			fos = new FileOutputStream(dst);
			byte []buff = new byte[1024*5];
			int r = -1;
			while((r=fis.read(buff)) > -1){
				fos.write(buff,0,r);
			}
			fos.flush();
			ret= true;
		} catch (Exception e) {				
			e.printStackTrace();
		}finally{
			try {
				if(fis!=null)fis.close();
			} catch (IOException e) {
				ret = false;
			}
			try {
				if(fos!=null)fos.close();
			} catch (IOException e) {
				ret = false;
			}			
		}
		return ret;
	}
}
