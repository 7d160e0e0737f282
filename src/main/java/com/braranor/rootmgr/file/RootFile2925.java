package com.braranor.rootmgr.file;

import android.content.Context;

import com.braranor.rootmgr.IRoot;
import com.braranor.rootmgr.RootWraper;

import java.io.File;

/**
 * Does file work through IRoot commands. Success means the root call returned 0.
 */
public class RootFile2925 implements IRootFile {

	private File file;
	private Context context;
	private IRoot root;

	public RootFile2925(Context context, File file) {
		super();
		this.file = file;
		this.context = context;
		root = RootWraper.getRoot(context);
	}
	
	/**
	 * Leaves file null, so only copyFile can be used on this instance.
	 */
	public RootFile2925(Context context) {
		super();
		this.context = context;
		root = RootWraper.getRoot(context);
	}

	@Override
	public boolean copyTo(File newFile) {
		int ret = root.copyPath(file.getPath(), newFile.getPath());
		return ret == 0;
	}

	@Override
	public boolean moveContentsTo(File newDir) {
		// The glob stays outside the quotes so the shell still expands it.
		String command = RootWraper.ensureNonEmpty("mv " + quoteArg(file.getPath()) + "/* " + quoteArg(newDir.getPath()));
		int ret = root.execute(command);
		return ret == 0;
	}

	@Override
	public boolean createFile() {
		String command = RootWraper.ensureNonEmpty("touch " + quoteArg(file.getPath()));
		int ret = root.execute(command);
		return ret == 0;
	}

	@Override
	public boolean moveTo(File newFile) {
		String command = RootWraper.ensureNonEmpty("mv " + quoteArg(file.getPath()) + " " + quoteArg(newFile.getPath()));
		int ret = root.execute(command);
		return ret == 0;
	}

	@Override
	public boolean delete() {
		int ret = root.removeDir(file.getPath());
		return ret == 0;
	}

	@Override
	public boolean mkdirs() {
		String command = RootWraper.ensureNonEmpty("mkdir -p " + quoteArg(file.getPath()));
		int ret = root.execute(command);
		return ret == 0;
	}

	@Override
	public boolean copyFile(File src, File dst) {
		int ret = root.copyPath(src.getPath(), dst.getPath());
		return  ret == 0;
	}

	/**
	 * Wraps the path in single quotes and turns each ' into '\'' so the shell sees one word.
	 * Example: it's becomes 'it'\''s'.
	 */
	private static String quoteArg(String arg) {
		return "'" + arg.replace("'", "'\\''") + "'";
	}

}
