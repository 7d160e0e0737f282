package com.braranor.rootmgr.file;

import java.io.File;

/**
 * Operations on one file or directory. Each returns true on success.
 */
public interface IRootFile {
	boolean copyTo(File newFile);

	boolean moveContentsTo(File newDir);

	boolean createFile();

	boolean moveTo(File newFile);

	boolean delete();

	boolean mkdirs();

	boolean copyFile(File src, File dst);
}
