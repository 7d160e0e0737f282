package com.braranor.rootmgr.file;

import android.content.Context;

import com.braranor.backup.common.CommonFunctions;
import com.braranor.rootmgr.RootWraper;
import com.braranor.util.ApplicationHelper;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Picks the file implementation by root type and stages writes in a cache directory.
 */
public class RootFileWrapper {
    public interface OnWriteCb {
        /**
         * @param tmpPath tmp directory for write files to
         * @param fileName file name written by client
         * @return while the onWrite ok, the wrapper will go on else the wrapper will go away
         */
        boolean onWrite(String tmpPath, String fileName);
    }

	public static IRootFile createRootFile(Context context) {
		// Types 2 and 3 need shell commands through IRoot. Every other type uses plain java.io.
		if (RootWraper.isRoot2925Type(RootWraper.getRootType())) {
			return new RootFile2925(context);
		} else
			return new RootFileNormal(context);
	}

	public static IRootFile createRootFile(Context context, File file) {
		if (RootWraper.isRoot2925Type(RootWraper.getRootType())) {
			return new RootFile2925(context, file);
		} else
			return new RootFileNormal(context, file);
	}

    // first write files to cache path
    // then 'mv' or 'cp' files to dest path
    public static boolean writeFileViaTmp(String destPath, String destFileName, OnWriteCb onWriteCb) {
        Context context = ApplicationHelper.getContext();
        // One tmp directory under the external cache is shared by both methods and reused across
        // calls.
        String tmpPath = context.getExternalCacheDir().getAbsolutePath() + "/backupTmp/";

        if (!CommonFunctions.ensureDirectory(tmpPath)) {
            // cache dir create failed
            return false;
        }

        // A null callback or a false from onWrite stops before the move, leaving any written tmp
        // file in place.
        return onWriteCb != null && onWriteCb.onWrite(tmpPath, destFileName) &&
                createRootFile(context, new File(tmpPath, destFileName)).moveTo(new File(destPath, destFileName));
    }

    public static boolean writeDirViaTmp(String destPath, String destFileName, OnWriteCb onWriteCb) {
        Context context = ApplicationHelper.getContext();
        String tmpPath = context.getExternalCacheDir().getAbsolutePath() + "/backupTmp/";

        if (!CommonFunctions.ensureDirectory(tmpPath)) {
            // cache dir create failed
            return false;
        }

        try {
            FileUtils.cleanDirectory(new File(tmpPath));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Moves the whole tmp directory's contents, not only destFileName; the directory is
        // emptied first so leftovers from earlier calls are not carried along.
        return onWriteCb != null && onWriteCb.onWrite(tmpPath, destFileName) &&
                createRootFile(context, new File(tmpPath)).moveContentsTo(new File(destPath));
    }
}
