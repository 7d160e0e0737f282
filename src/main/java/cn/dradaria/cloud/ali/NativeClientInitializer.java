/*
 * Starts the native TobInitializer client and copies bundled assets onto disk. A single
 * process-wide instance holds the Context given on the first getInstance call. Each init builds a
 * command-line-style argument array, with or without logging flags and with the caller's url as
 * the net-env value, and passes it to TobInitializer.initTob. The two-argument init sets the debug
 * flag after initialization. The three-argument init installs a delegate first and leaves the
 * debug flag unchanged. The static copy helpers walk an asset folder recursively and never
 * overwrite a file that already exists.
 */
package cn.dradaria.cloud.ali;

import android.content.Context;
import android.util.Log;

import cn.dradaria.cloud.ali.util.CommonUtils;
import cn.dradaria.cloud.ali.util.FileUtils;

import com.dranotec.sdk.TobInitDelegate;
import com.dranotec.sdk.TobInitializer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class NativeClientInitializer {

    /**
     * Created on the first getInstance call and never replaced, so the Context from that first
     * call is the one every later init uses.
     */
    private static NativeClientInitializer sInstance;
    private Context mContext;

    private NativeClientInitializer(Context context) {
            this.mContext = context;
    }

    /**
     * Returns false without copying when destPath already exists. For that reason, a false result
     * can mean the file was skipped rather than that the copy failed.
     */
    public static boolean copyAsset(Context context, String srcPath, String destPath) {
            File outFile = new File(destPath);
            if (outFile.exists()) {
                    return false;
            }

            boolean copyResult = false;
            try {
                    // The output file is created before the asset is opened. If opening or copying
                    // fails afterwards, an empty file would remain, which is why the finally block
                    // removes it.
                    outFile.createNewFile();
                    InputStream inputStream = context.getAssets().open(srcPath);
                    copyResult = FileUtils.copyToFile(inputStream, outFile);
                    if (CommonUtils.DEBUG) {
                            Log.d("test", "initDictionary: copy " + destPath + ", " + copyResult);
                    }
                    inputStream.close();
            } catch (IOException e) {
                    e.printStackTrace();
            } finally {
                    // Deleting on any failure, whether an IOException or copyToFile returning
                    // false, keeps a broken file from tripping the exists check above and blocking
                    // a retry.
                    if (!copyResult) {
                            outFile.delete();
                    }
            }
            return copyResult;
    }

    /**
     * Copies an asset folder recursively. An existing destPath directory is walked again, so only
     * the files missing from it are copied. It returns true only if every entry copied.
     */
    public static boolean copyAssetFolder(Context context, String srcPath, String destPath) {
            try {
                    String[] list = context.getAssets().list(srcPath);
                    File destFile = new File(destPath);
                    if (!destFile.exists() || !destFile.isDirectory()) {
                            // mkdir creates only the last path segment. Nested folders still work
                            // because each recursive call creates its own directory before
                            // descending into it.
                            destFile.mkdir();
                    }
                    // The result is AND-ed across entries, so one false entry makes the whole
                    // result false while the loop still goes on copying the rest. An entry already
                    // present on disk also counts as false.
                    boolean res = true;
                    for (String name : list) {
                            // names with a dot are treated as files, others as sub-folders
                            if (name.contains(".")) {
                                    res &= copyAsset(context, srcPath + "/" + name, destPath + "/" + name);
                            } else {
                                    res &= copyAssetFolder(context, srcPath + "/" + name, destPath + "/" + name);
                            }
                    }
                    return res;
            } catch (Exception e) {
                    e.printStackTrace();
                    return false;
            }
    }

    public static NativeClientInitializer getInstance(Context context) {
            if (sInstance == null) {
                    sInstance = new NativeClientInitializer(context);
            }

            return sInstance;
    }

    /**
     * openLog chooses between the two argument sets. The same flag is then handed to setDebug
     * after initTob has returned.
     */
    public void init(String url, boolean openLog) {
            if (openLog) {
                    initByLog(url);
            } else {
                    initNoLog(url);
            }
            TobInitializer.setDebug(openLog);
    }

    public void init(String url, boolean openLog, TobInitDelegate tobInitDelegate) {
            // The delegate is registered before initTob runs, so it is already in place during
            // initialization.
            TobInitializer.setDelegate(tobInitDelegate);
            if (openLog) {
                    initByLog(url);
            } else {
                    initNoLog(url);
            }
    }

    private void initByLog(String url) {
            // These two flags set logging to all at level 0. The other three flags match
            // initNoLog. For example, url "x" becomes "--net-env=x".
            String[] args = new String[] {
                            "--enable-logging=all",
                            "--log-level=0",
                            "--product-agent=40001",
                            "--load-lib-name=tob_vendor_sdk",
                            "--net-env=" + url
            };
            TobInitializer.initTob("files", args, mContext);
    }

    private void initNoLog(String url) {
            String[] args = new String[] {
                            "--product-agent=40001",
                            "--load-lib-name=tob_vendor_sdk",
                            "--net-env=" + url
            };
            TobInitializer.initTob("files", args, mContext);
    }
}
