/*
 * Static helpers for storage paths, date and file-size text, video detection by file extension,
 * and the cloud path of an upload task. The only shared state is sLocalCacheDir. The first call to
 * getLocalCacheDir fills it through initCacheDir, and that method may fall back to a path built
 * from getSdDirectory. getVolumePaths looks up the storage manager's volume list by reflection and
 * falls back to getSDPath when that method does not exist. The other helpers work only on their
 * arguments or on the current external storage state.
 */
package cn.dradaria.cloud.ali.util;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;

import cn.dradaria.cloud.storage.common.utils.FileUtil;

import com.dranotec.sdk.photoods.TobPhotoOdsManager;
import com.dranotec.sdk.transfer.TobUploadTask;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Objects;

public class CommonUtils {

    /**
     * Absolute cache path. It stays null until the first getLocalCacheDir call, and after that the
     * stored value is returned whatever Context is passed.
     */
    private static String sLocalCacheDir;

    public static boolean DEBUG = true;
    public static boolean DEBUG_NATIVE = true;
    public static String THUMB_TYPE_1280_960 = "1280x960";
    public static String THUMB_TYPE_128_128 = "128x128";
    public static String THUMB_TYPE_256_256 = "256x256";
    public static String THUMB_TYPE_512_512 = "512x512";
    /**
     * These patterns are SimpleDateFormat patterns, meant for the formatType argument of
     * formatDate.
     */
    public static final String DATEFORMAT_TYPE_1 = "yyyy-MM-dd HH:mm:ss";
    public static final String DATEFORMAT_TYPE_2 = "yyyy-MM-dd HH:mm";
    public static final String DATEFORMAT_TYPE_3 = "yyyy年MM月dd HH:mm";
    public static final String DATEFORMAT_TYPE_4 = "HH:mm";
    public static final String DATEFORMAT_TYPE_5 = "yyyy年MM月dd日";
    public static final String DATEFORMAT_TYPE_6 = "yyyy-MM-dd";
    public static final String DATEFORMAT_TYPE_7 = "MM月dd日";

    /**
     * The path is computed once. A later call with a different Context still gets the first
     * result.
     */
    public static String getLocalCacheDir(Context context) {
        if (null == sLocalCacheDir) {
            initCacheDir(context);
        }
        return sLocalCacheDir;
    }

    public static String formatDate(long time, String formatType){
        Objects.requireNonNull(formatType, "formatType is null!");
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
        // threads. It uses the default locale and time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formatType);
        // The long is boxed to a Long, which SimpleDateFormat reads as milliseconds since the
        // epoch. For example, 0 gives the epoch instant shown in the device's time zone.
        return simpleDateFormat.format(time);
    }

    /**
     * Returns the external storage root only when its state is MEDIA_MOUNTED. In any other case it
     * returns an empty string.
     */
    private static String getSDPath(){
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);//判断sd卡是否存在
        if(sdCardExist)
        {
            sdDir = Environment.getExternalStorageDirectory();//获取根目录
        }
        if(sdDir == null){
            return "";
        }
        return sdDir.toString();
    }

    /**
     * A path is built only when the task's server path parses as a decimal integer id. The result
     * is the photo path for that id, then "/", then the file name of the local path.
     */
    public static String getUploadCloudFilePath(TobUploadTask uploadTask){
        String serverPath = uploadTask.getServerPath();
        int serverParam = -1;
        try{
            serverParam = Integer.parseInt(serverPath);
        } catch(NumberFormatException e){}
        if(serverParam != -1){
            return TobPhotoOdsManager.getPhotoOdsPathById(serverParam) + "/" + FileUtil.getName(uploadTask.getLocalPath());
        }
        return "";
    }

    /**
     * Returns whatever array the storage manager's getVolumePaths method gives. If that method
     * does not exist, it returns a one-element array holding getSDPath, which may be "". Any other
     * reflection failure prints the stack trace and returns null, so callers must handle null.
     */
    public static String[] getVolumePaths(Context context) {
        StorageManager manager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        String[] volumePaths ;
        try {
            // hidden API, looked up by reflection
            Method methodGetVolumePaths = manager.getClass().getMethod("getVolumePaths");
            volumePaths = (String[]) methodGetVolumePaths.invoke(manager);
            return volumePaths;
        } catch (NoSuchMethodException e) {
            volumePaths = new String[]{getSDPath()};
            return volumePaths;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * First tries the app's external cache directory and creates it when absent. Any exception
     * there switches to a path under the external storage root, including the one exists() throws
     * when the directory is null. The result of mkdirs is not checked, so the stored path may not
     * exist.
     */
    private static void initCacheDir(Context context) {
        File cacheDir = null;
        try{
            cacheDir = context.getExternalCacheDir();
            if(!cacheDir.exists()){
                cacheDir.mkdirs();
            }
        } catch(Exception e){
            // For a package named "a.b", this builds "<root>/Android/data/a.b/.cache".
            String parentDir = getSdDirectory() + "/Android/data/" + context.getPackageName() + "/.cache";
            cacheDir = new File(parentDir);
            if(!cacheDir.exists()){
                cacheDir.mkdirs();
            }
        }
        sLocalCacheDir = cacheDir.getAbsolutePath();
    }

    public static boolean isVideo(String filePath) {

        if (null == filePath) {
            return false;
        }

        // equals is case-sensitive, so whether "MP4" matches depends on the exact case that
        // getExtensionName returns.
        String extName = FileUtils.getExtensionName(filePath);
        if (extName.equals("avi"))
            return true;
        else if (extName.equals("rmvb"))
            return true;
        else if (extName.equals("rm"))
            return true;
        else if (extName.equals("asf"))
            return true;
        else if (extName.equals("divx"))
            return true;
        else if (extName.equals("mpg"))
            return true;
        else if (extName.equals("mpeg"))
            return true;
        else if (extName.equals("mpe"))
            return true;
        else if (extName.equals("wmv"))
            return true;
        else if (extName.equals("mp4"))
            return true;
        else if (extName.equals("mkv"))
            return true;
        else if (extName.equals("vob"))
            return true;

        return false;
    }

    /**
     * 格式化文件大小
     */
    public static String parseFileSizeWithDecimal(final long fileSize) {
        // Sizes use 1024-based units, and each unit has its own branch.
        String sizeStr = "";
        // Negative sizes show as "0B".
        if (fileSize < 0) {
            sizeStr = "0B";
        } else if (fileSize < 1024) {// < 1K
            sizeStr = String.valueOf(fileSize) + "B";
        } else if (1024 <= fileSize && fileSize < 1024 * 1024) {
            // Kilobytes are shown as a truncated whole number, so 1536 gives "1K".
            sizeStr = String.valueOf(fileSize / 1024) + "K";
        } else if (1024 * 1024 <= fileSize && fileSize < 1024 * 1024 * 1024) {
            long high = fileSize / (1024 * 1024);
            // The two-digit fraction is the remainder in the next smaller unit, scaled to
            // hundredths and truncated. For example, 1572864 bytes gives high 1 and a remainder of
            // 512 K, so low is 512*100/1024 = 50 and the result is "1.50M".
            long low = (fileSize / 1024 % 1024) * 100 / 1024;
            sizeStr = String.valueOf(high) + "."
                    + String.format("%02d", low) + "M";
        } else if (1024 * 1024 * 1024 <= fileSize
                && fileSize < 1024L * 1024L * 1024L * 1024L) {
            // The G and T branches use the same scheme one unit higher. The long literals keep
            // 1024^4 and 1024^5 from overflowing int.
            long high = fileSize / (1024 * 1024 * 1024);
            long low = (fileSize / (1024 * 1024) % 1024) * 100 / 1024;
            sizeStr = String.valueOf(high) + "."
                    + String.format("%02d", low) + "G";
        } else if (1024L * 1024L * 1024L * 1024L <= fileSize
                && fileSize < 1024L * 1024L * 1024L * 1024L * 1024L) {
            long high = fileSize / (1024L * 1024L * 1024L * 1024L);
            long low = (fileSize / (1024L * 1024L * 1024L) % 1024) * 100 / 1024;
            sizeStr = String.valueOf(high) + "."
                    + String.format("%02d", low) + "T";
        } else {
            // Sizes of 1024^5 bytes or more give an empty string.
            sizeStr = "";
        }
        return sizeStr;
    }

    /**
     * Unlike getSDPath, this does not check the mount state first.
     */
    public static String getSdDirectory() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static boolean isSDCardReady() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }
}
