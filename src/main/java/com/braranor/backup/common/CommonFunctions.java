/*
 * Static helpers for the backup feature. They decide which data types can be backed up and whether
 * a backup root holds data for a type. They read and convert SIM identifiers for SMS and MMS, and
 * handle files: unique names, zip extraction, charset guessing, renaming before deletion and
 * folder sizes. They also map a DataType to its folder name, icon and stored item count.
 * hasBackupData builds on isTypeSupported and getTypeFolderName, and resolveSimId and convertSimId
 * translate the SIM value in opposite directions. The shared state is the set of storage paths,
 * computed once in the static initializer and read by the path-resolving methods.
 */
package com.braranor.backup.common;

import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;

import androidx.annotation.RequiresApi;

import cn.dradaria.cloud.utils.CommonUtil;
import cn.dradaria.databackup.newsolution.engine.BackupClient;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braranor.backup.application.MyPackageInfo;
import com.braranor.backup.cloudbackup.utils.FileHelper;
import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.format.db.AlarmDBBackup;
import com.braranor.backup.format.db.NotepadDBBackup;
import com.braranor.backup.format.vxx.vmsg.MessageMmsInterface;
import com.braranor.backup.format.vxx.vmsg.MessageSmsInterface;
import com.braranor.backup.ui.BackupProxy;
import com.braranor.backup.ui.ThirdPartyBackupController;
import com.braranor.backup.utils.ApplicationConfig;
import com.braranor.backup.utils.VersionInfo3G;
import com.braranor.base.R;
import com.braranor.log.ASlog;
import com.braranor.rootmgr.RootWraper;
import com.braranor.share.sdk.platform.ASlocalInfo;
import com.braranor.util.ApplicationHelper;
import com.braranor.util.BuildConfigHelper;
import com.braranor.weshare.activity.select.MyPackagesData;
import com.talletia.settings.backup.SettingsBackupService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Every member is static, so the class is used through its name; implementing BaseColumns only
 * brings in that interface's column-name constants.
 */
public class CommonFunctions implements BaseColumns {
    /**
     * Download and picture folders under the external storage path, assigned in the static
     * initializer; resolveWeShareFile and resolveDownloadPath use them as target folders when
     * resolving a file's new location.
     */
    public static String weShareDownloadDir;
    public static String weixinPicturesDir;
    public static String androidDataDir;
    public static String wechatDownloadDir;
    public static String pendingPath = null;
    private static int primaryState = 0;
    private static int secondaryState = 0;
    /**
     * Device models for which FAVORITES data is only accepted when the backup's recorded device
     * type matches the current model; filled in the static initializer.
     */
    private static String[] excludedModels;
    /**
     * Telephony SIM table that getSlotFromSubId and getSubIdFromSlot query to translate between
     * subscription ids and slot numbers.
     */
    private static final Uri SIM_INFO_URI;

    /**
     * Reports whether the table behind uri exposes a column named columnName, matched with exact,
     * case-sensitive equality.
     */
    public static boolean hasColumn(Context context, String columnName, String uri) {
        Cursor cursor = null;
        try {
            boolean bHas = false;
            Uri smsUri = Uri.parse(uri);
            // A null projection returns every column, so the column names can be read without
            // knowing the table layout; the rows themselves are never read.
            cursor = context.getContentResolver().query(smsUri, null, null, null, null);
            if (cursor != null) {
                String[] columns = cursor.getColumnNames();
                if (columns != null) {
                    for (String column : columns) {
                        if (columnName.equals(column)) {
                            bHas = true;
                            break;
                        }
                    }
                }
            }
            return bHas;
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The intercept provider counts as present when a query on its authority root returns any
     * cursor; a null cursor or an exception counts as absent, and the finally block closes a
     * returned cursor.
     */
    public static boolean hasInterceptProvider() {
        Cursor cursor = null;
        try {
            cursor = ApplicationHelper.getContext().getContentResolver().query(Uri.parse(String.format("content://%s", new Object[]{"com.talletia.heartyservice.intercept"})), null, null, null, null);
            if (cursor != null) {
                return true;
            }
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Decides whether backupRootPath holds usable data for type: support checks come first, then
     * path checks, then a look inside the type's folder.
     */
    public static boolean hasBackupData(DataType type, String backupRootPath) {
        File dirFlie;
        File dirNewMIFile;
        // Only WIFI on a restricted build, BLOCK, and BROWSER are rejected here when unsupported;
        // other unsupported types still go on to the folder check.
        if (!isTypeSupported(type, ApplicationHelper.getContext())) {
            if (type.equals(DataType.WIFI) && BuildConfigHelper.isRestrictedBuild()) {
                return false;
            }
            // isTypeSupported returns false for both BROWSER and ZTEBROWSER, so a BROWSER request
            // always ends here with false.
            if (type.equals(DataType.BROWSER) && !isTypeSupported(DataType.ZTEBROWSER, ApplicationHelper.getContext())) {
                return false;
            }
            if (type.equals(DataType.BLOCK)) {
                return false;
            }
        }
        if (!CommonUtil.isSafePath(backupRootPath)) {
            return false;
        }
        String newPath = getTypeFolderName(type);
        // backupRootPath must already end with a separator: a root of "/sdcard/backup/" and SMS
        // give "/sdcard/backup/Sms/".
        String dataPath = backupRootPath + newPath + "/";
        // isZipBackupSupported returns false for every type, so a root ending in ".zip/" always
        // yields false; the trailing slash is cut off before the call.
        if (backupRootPath.endsWith(".zip/")) {
            return isZipBackupSupported(type, backupRootPath.substring(0, backupRootPath.length() - 1));
        }
        // On an excluded model, FAVORITES data only counts when VersionInfo3G's device type is
        // null or equals Build.MODEL.
        if (type.equals(DataType.FAVORITES) && isExcludedModel()) {
            String brand = VersionInfo3G.getInstance().getDeviceType();
            if (brand != null && !brand.equals(Build.MODEL)) {
                return false;
            }
        }
        dirFlie = new File(dataPath);
        // When the type folder is missing, TDCompatibleTools.hasCompatibleData makes the decision,
        // so data kept in another layout can still count.
        if (!dirFlie.exists()) {
            return TDCompatibleTools.hasCompatibleData(type, backupRootPath);
        }
        // From API 31 on, notes data counts only when both descript.xml and backup.zip are in the
        // folder; other files do not matter.
        if (Build.VERSION.SDK_INT >= 31 && type == DataType.NOTES) {
            File dirZipFileNew = new File(dataPath + "descript.xml");
            dirNewMIFile = new File(dataPath + "backup.zip");
            return dirZipFileNew.exists() && dirNewMIFile.exists();
        }
        File[] files = dirFlie.listFiles();
        if (files == null) {
            return false;
        }
        // Files ending in .json or .nomedia do not count: a folder with a.vcf, info.json and
        // .nomedia gives 3 - 2 = 1, so true; a folder holding only info.json gives 0, so false.
        int count = files.length;
        for (File f : files) {
            if (f.getName().endsWith(".json")) {
                count--;
            } else if (f.getName().endsWith(".nomedia")) {
                count--;
            }
        }
        return count > 0;
    }

    /**
     * Compares Build.MODEL with each entry of excludedModels using exact equality.
     */
    private static boolean isExcludedModel() {
        for (String mode : excludedModels) {
            if (mode.equals(android.os.Build.MODEL)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports whether type can be backed up on this device; several cases query installed apps or
     * providers, and WIFI performs a copy, so the result is not a pure lookup.
     */
    public static boolean isTypeSupported(DataType type, Context context) {
        switch (type) {
            case NOTES:
                // From API 31 on, notes support depends on BackupClient holding a record for the
                // notepad package instead of the local notepad database check.
                if (Build.VERSION.SDK_INT >= 31) {
                    return BackupClient.getInstance().hasRecord("cn.dradaria.notepad.preset");
                }
                return NotepadDBBackup.isNotepadAvailable(context);
            case ALARM:
                // The anonymous Composer only implements the abstract members with inert values so
                // that an AlarmDBBackup can be built just to call isSupported.
                if (!new AlarmDBBackup(new Composer(context) {
                    @Override
                    public int prepareOutputDir() {
                        return 0;
                    }

                    @Override
                    public String getSubFolder() {
                        return null;
                    }

                    @Override
                    public boolean isRemote() {
                        return false;
                    }
                }).isSupported(context)) {
                    return false;
                }
                break;
            case SETTINGS:
                // SETTINGS is supported only when ASlocalInfo's device check passes.
                if (!ASlocalInfo.isZte()) {
                    return false;
                }
                break;
            case BLOCK:
                // BLOCK needs both a recent enough service version (above 51) and a reachable
                // intercept provider; otherwise it falls through to the GALLERY case and returns
                // false.
                if (isHeartyServiceVersionOk() && hasInterceptProvider()) {
                    break;
                }
                // without the intercept provider, blocking data is unsupported
            case GALLERY:
                return false;
            case BROWSER:
            case ZTEBROWSER:
                return false;
            // For WIFI the answer comes from actually copying the configuration via
            // exportWifiConfig, so every call on a non-restricted build runs a root copy as a side
            // effect.
            case WIFI:
                // The build check runs first, so restricted builds never start the root export.
                return !BuildConfigHelper.isRestrictedBuild() && exportWifiConfig(context);
            case ZTENOTE:
            case LAUNCHER:
                return false;
            case MIASSISTANT:
                return hasMiAssistantBackup(context);
            case MIBOARD:
                return isMiBoardAvailable(context);
            // Types with no case here, such as PHONEBOOK, SMS or CALENDAR, are reported as
            // supported.
            default:
                break;
        }
        return true;
    }

    public static boolean isSettingsServiceReady() {
        // Ready only when MyPackagesData reports more than one result and the settings backup
        // service is connected; a count of 0 or 1 gives false without checking the connection.
        return MyPackagesData.getInstance().getResultCount() <= 1 ? false : SettingsBackupService.getInstance().isConnected();
    }

    /**
     * Requires the service app to be installed and a folder named after its package under the root
     * path's "/systemTrd/backup" directory.
     */
    private static boolean hasMiAssistantBackup(Context context) {
        if (!isHeartyServiceInstalled(context)) {
            return false;
        }
        if (new File(new StringBuilder(String.valueOf(PathInfo.getRootPath(context) + "/systemTrd/backup")).append("/com.talletia.heartyservice").toString()).exists()) {
            return true;
        }
        return false;
    }

    /**
     * Both sides must qualify: the local app needs version code 90000 or higher, and the remote
     * device's app list must contain the same package with a version code above 120000.
     */
    private static boolean isMiBoardAvailable(Context context) {
        boolean flagRemote = false;
        boolean flagLocal = false;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo("com.talletia.mifavor.miboard", 0);
            // A missing local package throws NameNotFoundException, so flagLocal stays false and
            // the method ends up returning false.
            flagLocal = info != null && info.versionCode >= 90000;
            ASlog.logMessage("dbgmb local miboard ver=" + info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String tmp = MyPackagesData.getInstance().getRemoteAppsResult();
        ASlog.logMessage("dbgmb remoteAppsResult=" + tmp);
        List<MyPackageInfo> appsList = null;
        if (tmp != null) {
            // The remote result is a JSON array parsed by Gson into MyPackageInfo entries; Gson
            // throws on malformed JSON, and nothing here catches it.
            appsList = (ArrayList<MyPackageInfo>) new Gson().fromJson(tmp, new TypeToken<List<MyPackageInfo>>() {
            }.getType());
        }
        if (appsList != null && appsList.size() > 0) {
            for (MyPackageInfo info2 : appsList) {
                // Remote entries are matched on getPath() against the package name; only the first
                // match is checked.
                if (info2.getPath().equals("com.talletia.mifavor.miboard")) {
                    ASlog.logMessage("dbgmb remote miboard ver=" + info2.getVersionCode());
                    flagRemote = info2.getVersionCode() > 120000;
                    break;
                }
            }
        }
        return flagLocal && flagRemote;
    }

    private static boolean isZipBackupSupported(DataType type, String backupPath) {
        return false;
    }

    static {
        // These paths are computed once, when the class loads, from ASlocalInfo.getExternalPath()
        // at that moment.
        weShareDownloadDir = ASlocalInfo.getExternalPath() + "/WeShare/download";
        weixinPicturesDir = ASlocalInfo.getExternalPath() + "/Pictures/WeiXin";
        androidDataDir = ASlocalInfo.getExternalPath() + "/Android/data";
        // wechatDownloadDir is built from androidDataDir, so androidDataDir must be assigned
        // first.
        wechatDownloadDir = androidDataDir + "/com.tencent.mm/MicroMsg/Download";
        excludedModels = new String[]{"ZTE G720T"};
        SIM_INFO_URI = Uri.parse("content://telephony/siminfo");
    }

    /**
     * Copies the system wifi configuration file into the root path's WeShare folder as "wifi.bat"
     * through RootWraper; success means the copy returned 0.
     */
    private static boolean exportWifiConfig(Context context) {
        String wifiExportPath = PathInfo.getRootPath(context) + "/WeShare/";
        File wesharePath = new File(wifiExportPath);
        if (!wesharePath.exists()) {
            // The folder is created first so the copy has a destination; a failed mkdirs is only
            // logged, and the copy is still attempted.
            ASlog.logTagged("CommonFunctions", "mkdirs path=\"" + wifiExportPath + "\" result=" + wesharePath.mkdirs());
        }
        // From API 30 on, the configuration file is read from the apexdata location; older
        // releases use /data/misc/wifi.
        String srcPath = Build.VERSION.SDK_INT >= 30 ? "/data/misc/apexdata/com.android.wifi/WifiConfigStore.xml" : "/data/misc/wifi/WifiConfigStore.xml";
        String destPath = PathInfo.getRootPath(context) + "/WeShare/" + "wifi.bat";
        return RootWraper.getRoot(context).copyPath(srcPath, destPath) == 0;
    }

    /**
     * An existing path counts as success even if it is a plain file; otherwise the result of
     * mkdirs is returned.
     */
    public static boolean ensureDirectory(String dir) {
        File file = new File(dir);
        if (file.exists()) {
            return true;
        }
        return file.mkdirs();
    }

    /**
     * Judges OTG writability by creating and then deleting text.txt in the OTG root; a null OTG
     * path gives false at once.
     */
    @RequiresApi
    public static boolean isOtgWritable() {
        boolean otg_result = false;
        String otgPath = PathInfo.getOtgPath();
        ASlog.logTagged("CommonFunctions", "otgJudge path=" + otgPath);
        if (otgPath == null) {
            return false;
        }
        File otg_file_test = null;
        try {
            otg_file_test = new File(otgPath + "/text.txt");
            // The return values of createNewFile and delete are not checked, so only a thrown
            // exception marks the storage as unwritable.
            otg_file_test.createNewFile();
            otg_file_test.delete();
            otg_result = true;
        } catch (Exception e) {
            e.printStackTrace();
            otg_result = false;
        }
        ASlog.logTagged("CommonFunctions", "otgJudge Write Result: " + otg_result);
        return otg_result;
    }

    /**
     * Same probe as isOtgWritable, applied to the external SD card path: a null path gives false,
     * and only an exception while creating or deleting text.txt counts as failure.
     */
    public static boolean isSdCardExtWritable() {
        boolean sdcard_result = false;
        String sdcardPath = PathInfo.getSdCardExtPath();
        ASlog.logTagged("CommonFunctions", "sdCardExtJudge path=" + sdcardPath);
        if (sdcardPath == null) {
            return false;
        }
        File sdcard_file_test = null;
        try {
            sdcard_file_test = new File(sdcardPath + "/text.txt");
            sdcard_file_test.createNewFile();
            sdcard_file_test.delete();
            sdcard_result = true;
        } catch (Exception e) {
            e.printStackTrace();
            sdcard_result = false;
        }
        ASlog.logTagged("CommonFunctions", "sdCardExtJudge Write: " + sdcard_result);
        return sdcard_result;
    }

    /**
     * A NameNotFoundException leaves info null, which reports the service as not installed.
     */
    private static boolean isHeartyServiceInstalled(Context context) {
        boolean installed = false;
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo("com.talletia.heartyservice", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (info != null) {
            installed = true;
        }
        return installed;
    }

    /**
     * Records in ApplicationConfig which SIM-related columns (sub_id, sim_id, sim_index, phone_id)
     * the MMS table exposes; each probe is a separate full query through hasColumn.
     */
    public static void saveMmsSimConfig(Context context) {
        boolean flagSubId = hasColumn(context, "sub_id", "content://mms/");
        boolean flagSimId = hasColumn(context, "sim_id", "content://mms/");
        boolean flagSimIndex = hasColumn(context, "sim_index", "content://mms/");
        boolean flagPhoneId = hasColumn(context, "phone_id", "content://mms/");
        ApplicationConfig.getInstance().setMmsHasSubId(flagSubId);
        ApplicationConfig.getInstance().setMmsHasSimId(flagSimId);
        ApplicationConfig.getInstance().setMmsHasSimIndex(flagSimIndex);
        ApplicationConfig.getInstance().setMmsHasPhoneId(flagPhoneId);
    }

    /**
     * SMS counterpart of saveMmsSimConfig, also probing service_date; synchronized on the class,
     * so two callers never interleave their probe-and-store sequences.
     */
    public static synchronized void saveSmsSimConfig(Context context) {
        boolean flagSubId = hasColumn(context, "sub_id", "content://sms/");
        boolean flagSimId = hasColumn(context, "sim_id", "content://sms/");
        boolean flagSimIndex = hasColumn(context, "sim_index", "content://sms/");
        boolean flagPhoneId = hasColumn(context, "phone_id", "content://sms/");
        boolean flagServiceDate = hasColumn(context, "service_date", "content://sms/");
        ApplicationConfig.getInstance().setSmsHasSubId(flagSubId);
        ApplicationConfig.getInstance().setSmsHasSimId(flagSimId);
        ApplicationConfig.getInstance().setSmsHasSimIndex(flagSimIndex);
        ApplicationConfig.getInstance().setSmsHasPhoneId(flagPhoneId);
        ApplicationConfig.getInstance().setSmsHasServiceDate(flagServiceDate);
    }

    public static boolean isPrimaryOptionOn() {
        return CommDefine.primaryOption;
    }

    public static boolean isSecondaryOptionOn() {
        return CommDefine.secondaryOption;
    }

    /**
     * Doubles each single quote, as SQL string literals require: "O'Neil" becomes "O''Neil"; a
     * string without quotes is returned unchanged.
     */
    public static String escapeQuote(String srcStr) {
        if (srcStr.contains("'")) {
            return srcStr.replace("'", "''");
        }
        return srcStr;
    }

    /**
     * Copies one entry of a zip archive to outputFilePath and returns true only when the entry
     * exists, is not a directory and the copy finished; any exception gives false.
     */
    public static boolean extractZipEntry(String zipFilePath, String zipEntryName, String outputFilePath) {
        boolean result = false;
        try {
            ZipFile zipFile = new ZipFile(zipFilePath);
            ZipEntry zipEntryFile = zipFile.getEntry(zipEntryName);
            if (zipEntryFile != null && !zipEntryFile.isDirectory()) {
                File file = new File(outputFilePath);
                // createNewFile returns false for an existing file, but the FileOutputStream below
                // overwrites it anyway, so the result is only logged.
                boolean bCreat = file.createNewFile();
                ASlog.logMessage("bCreat:" + bCreat);
                InputStream is = zipFile.getInputStream(zipEntryFile);
                FileOutputStream fos = new FileOutputStream(file);
                // Copies in 1024-byte chunks until read returns -1; only count bytes are written,
                // so a short final read does not write stale buffer bytes.
                byte[] buffer = new byte[1024];
                while (true) {
                    int count = is.read(buffer);
                    if (count == -1) {
                        break;
                    }
                    fos.write(buffer, 0, count);
                }
                fos.close();
                is.close();
                result = true;
            }
            zipFile.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // True when the chosen storage (1 = external SD card, 2 = OTG) cannot be written.
    public static boolean isPathOneWritable() {
        // Storage types other than 1 and 2 give false, as does a type whose card passes the write
        // probe.
        if (1 == PathInfo.getStorageType() && !isSdCardExtWritable()) {
            return true;
        }
        if (2 != PathInfo.getStorageType() || isOtgWritable()) {
            return false;
        }
        return true;
    }

    // True when the chosen target storage (1 = external SD card, 2 = OTG) cannot be written.
    public static boolean isPathTwoWritable() {
        // Target-side twin of isPathOneWritable: it applies the same probes to
        // PathInfo.getTargetStorageType() instead of the source storage type.
        if (1 == PathInfo.getTargetStorageType() && !isSdCardExtWritable()) {
            return true;
        }
        if (2 != PathInfo.getTargetStorageType() || isOtgWritable()) {
            return false;
        }
        return true;
    }

    /**
     * Builds a free path in root for the last segment of currentPath; when isCreat is true, root
     * is created first if missing.
     */
    public static String resolvePath(String root, String currentPath, boolean isCreat) {
        if (isCreat) {
            File updatefile = new File(root);
            if (!updatefile.exists()) {
                updatefile.mkdirs();
            }
        }
        // The substring keeps the leading slash: "/a/b/photo.jpg" gives "/photo.jpg", which
        // File(root, child) joins onto root; a currentPath with no "/" makes substring(-1) throw
        // StringIndexOutOfBoundsException.
        return CommonFunctions.uniqueFileName(root, currentPath.substring(currentPath.lastIndexOf("/")));
    }

    /**
     * Swallows close failures so that detectEncoding's finally block cannot replace its result
     * with an IOException.
     */
    private static void closeQuietly(BufferedInputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds several spellings of a number as a quoted, comma-separated SQL fragment. The result
     * has no opening quote and ends with "')", so the caller supplies the opening part.
     */
    public static String formatPhoneNumber(String phoneNumber) {
        phoneNumber = phoneNumber.replace(" ", "");
        String noChina = phoneNumber;
        // Only the last 11 characters are kept: "+86 138 1234 5678" loses its spaces, then shrinks
        // to "13812345678".
        if (phoneNumber.length() > 11) {
            noChina = phoneNumber.substring(phoneNumber.length() - 11);
        }
        String peName0 = "";
        // An 11-character number is split 3-4-4 into "138 1234 5678"; shorter numbers leave
        // peName0 empty, so "12345" yields "12345','+8612345','+86 ','')".
        if (noChina.length() == 11) {
            peName0 = noChina.substring(0, 3);
            peName0 = new StringBuffer().append(peName0).append(" ").toString();
            peName0 = peName0 + noChina.substring(3, 7);
            peName0 = new StringBuffer().append(peName0).append(" ").toString();
            peName0 = peName0 + noChina.substring(7, 11);
        }
        return noChina + "','+86" + phoneNumber + "','+86 " + peName0 + "','" + peName0 + "')";
    }

    /**
     * Resolves a free path in the WeShare download folder for currentPath's file name, creating
     * the folder if needed.
     */
    public static String resolveWeShareFile(String currentPath) {
        return CommonFunctions.resolvePath(weShareDownloadDir, currentPath, true);
    }

    /**
     * Null, empty and nonexistent paths count as already deleted and return true.
     */
    public static boolean deleteFileSafely(String file) {
        if (file == null || file.isEmpty()) {
            return true;
        }
        File fileToDelete = new File(file);
        if (!fileToDelete.exists()) {
            return true;
        }
        FileHelper helper = new FileHelper();
        // Renaming to the path plus a 14-digit timestamp frees the original name at once, so a new
        // file can be created there while the renamed copy is deleted; if the rename fails, the
        // original path is deleted in place.
        File destinationFile = new File(file + CommonFunctions.getTimestamp());
        if (fileToDelete.renameTo(destinationFile)) {
            return helper.deleteDir(destinationFile.getAbsolutePath());
        }
        return helper.deleteDir(file);
    }

    /**
     * Adds file lengths recursively through subfolders; a directory whose listing fails (listFiles
     * returns null) contributes 0.
     */
    public static long folderSize(File directory) {
        long length = 0;
        File[] fileList = directory.listFiles();
        if (fileList == null) {
            return 0;
        }
        int i = 0;
        while (i < fileList.length) {
            length += fileList[i].isDirectory() ? folderSize(fileList[i]) : fileList[i].length();
            i++;
        }
        return length;
    }

    /**
     * Strips newlines, carriage returns and tabs from filePath, then maps the file into a target
     * folder; removeSpace is passed on as resolvePath's isCreat flag.
     */
    public static String resolveDownloadPath(String filePath, boolean removeSpace) {
        String removeSpacePath = null;
        if (filePath.contains("\n") || filePath.contains("\r") || filePath.contains("\t")) {
            filePath = filePath.replace("\n", "").replace("\r", "").replace("\t", "");
            removeSpacePath = filePath;
        }
        // The WeChat download folder lies under androidDataDir, so it must be tested first or its
        // files would go to the WeShare folder instead of the pictures folder.
        if (filePath.startsWith(wechatDownloadDir)) {
            return CommonFunctions.resolvePath(weixinPicturesDir, filePath, removeSpace);
        }
        if (filePath.startsWith(androidDataDir)) {
            return CommonFunctions.resolvePath(weShareDownloadDir, filePath, removeSpace);
        }
        // Paths outside both folders give the cleaned path when characters were stripped, and null
        // otherwise.
        return removeSpacePath;
    }

    /**
     * Reads a message row's SIM value as a 1-based number string; the column used depends on the
     * SMS and MMS interface flags.
     */
    public static String resolveSimId(Cursor cursor, Context context) {
        if (cursor == null) {
            return null;
        }
        MessageSmsInterface smsInterface = new MessageSmsInterface(context);
        MessageMmsInterface mmsInterface = new MessageMmsInterface(context);
        long newSimId = 0;
        if ((smsInterface.useSubId || mmsInterface.useSubId) && (ApplicationConfig.getInstance().isMsimByProperty() || ApplicationConfig.getInstance().isMsimMarvell())) {
            // The checks run in order and later matches overwrite earlier ones, so sim_index beats
            // sim_id, which beats phone_id, which beats sub_id; for example, a phone_id of 0 gives
            // "1".
            newSimId = cursor.getLong(cursor.getColumnIndex("sub_id")) + 1;
        }
        if (smsInterface.usePhoneId || mmsInterface.usePhoneId) {
            newSimId = cursor.getLong(cursor.getColumnIndex("phone_id")) + 1;
        }
        if (smsInterface.useSimId || mmsInterface.useSimId) {
            long simId = cursor.getLong(cursor.getColumnIndex("sim_id"));
            if (simId > 0) {
                // A positive sim_id is translated to its slot, then shifted by one; an unknown id
                // gives slot -1 and so 0.
                newSimId = CommonFunctions.getSlotFromSubId(context, simId) + 1;
            }
        }
        if (smsInterface.useSimIndex || mmsInterface.useSimIndex) {
            newSimId = cursor.getLong(cursor.getColumnIndex("sim_index")) + 1;
        }
        // With the version flag set, an unresolved value of 0 is reported as SIM 1.
        if (ApplicationConfig.getInstance().isVersionFlag() && newSimId == 0) {
            newSimId = 1;
        }
        // convertSimId performs the reverse conversion when restoring.
        return String.valueOf(newSimId);
    }

    // Guesses the charset from the byte order mark, then from UTF-8 byte sequences; GBK otherwise.
    public static String detectEncoding(String filePath) {
        File file = new File(filePath);
        String code = "GBK";
        byte[] first3Bytes = new byte[3];
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(file));
            // mark and reset return the stream to the first byte, so the UTF-8 scan below rereads
            // the file from its start.
            bis.mark(3);
            int read = bis.read(first3Bytes, 0, 3);
            bis.reset();
            if (read == -1) {
                return code;
            } else if (first3Bytes[0] == (byte) -1 && first3Bytes[1] == (byte) -2) {
                return "UTF-16LE";
            } else if (first3Bytes[0] == (byte) -2 && first3Bytes[1] == (byte) -1) {
                return "UTF-16BE";
            } else if (first3Bytes[0] == (byte) -17 && first3Bytes[1] == (byte) -69 && first3Bytes[2] == (byte) -65) {
                return "UTF-8";
            } else {
                boolean loop = true;
                // Follows UTF-8 rules: ASCII bytes keep scanning; a stray continuation byte
                // (128–191) or a byte of 240 or more stops the scan and leaves GBK.
                while (loop && (read = bis.read()) != -1) {
                    if (read >= 240 || (128 <= read && read <= 191)) {
                        loop = false;
                    } else if (192 <= read && read <= 223) {
                        read = bis.read();
                        if (128 > read || read > 191) {
                            loop = false;
                        }
                    } else if (224 <= read && read <= 239) {
                        read = bis.read();
                        if (128 <= read && read <= 191) {
                            read = bis.read();
                            if (128 <= read && read <= 191) {
                                code = "UTF-8";
                            }
                        }
                        loop = false;
                    }
                }
                return code;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return code;
        } finally {
            CommonFunctions.closeQuietly(bis);
        }
    }

    /**
     * Types without a case, such as PICS, VIDEO, DOC and APPS, get -1 instead of a drawable
     * resource, so callers must check before using the result.
     */
    public static int getIconResource(DataType type) {
        switch (type) {
            case NOTES:
                return R.drawable.backup_ic_note;
            case ALARM:
                return R.drawable.cp_main_alarm;
            case SETTINGS:
                return R.drawable.cp_main_settings;
            case GALLERY:
                return R.drawable.zas_icon_notebook;
            case BLOCK:
                return R.drawable.backup_ic_block;
            case BROWSER:
            case ZTEBROWSER:
                return R.drawable.backup_ic_mark;
            case WIFI:
                return R.drawable.backup_ic_wifisetting;
            case ZTENOTE:
                return R.drawable.backup_ic_note;
            case LAUNCHER:
                return R.drawable.cp_main_launcher;
            case PHONEBOOK:
                return R.drawable.cp_main_contact;
            case SMS:
                return R.drawable.backup_ic_sms;
            case MMS:
                return R.drawable.backup_ic_mms;
            case CALENDAR:
                return R.drawable.backup_ic_calendar;
            case CALLHISTORY:
                return R.drawable.backup_ic_record;
            case CAMERA:
                return R.drawable.zas_icon_notebook;
            case AUDIO:
                return R.drawable.cp_main_music;
            case FAVORITES:
                return R.drawable.backup_ic_wallpaper;
            default:
                return -1;
        }
    }

    /**
     * Local time as 14 digits in yyyyMMddHHmmss order, used as the rename suffix in
     * deleteFileSafely.
     */
    public static String getTimestamp() {
        Date timeNow = Calendar.getInstance().getTime();
        return new StringBuffer().append(new SimpleDateFormat("yyyyMMddHHmmss").format(timeNow)).toString();
    }

    /**
     * A package that is not installed gives 0.
     */
    public static int getAppVersionCode(String packageName) {
        try {
            return ApplicationHelper.getContext().getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns the text after the last "/" or "\": "a/b\c.txt" gives "c.txt"; a path ending in a
     * separator gives "".
     */
    public static String getLastPathSegment(String path) {
        path = path.trim();
        if (path.endsWith("/") || path.endsWith("\\")) {
            return "";
        }
        int cut = 0;
        int i = path.length() - 1;
        // The scan stops before index 0, so a separator in the first position is kept: "/file" is
        // returned unchanged.
        while (i > 0) {
            if (path.charAt(i) == '/' || path.charAt(i) == '\\') {
                cut = i + 1;
                break;
            }
            i--;
        }
        return path.substring(cut, path.length());
    }

    /**
     * Folder name of each built-in type under a backup root; hasBackupData appends it to the root
     * path.
     */
    public static String getTypeFolderName(DataType type) {
        switch (type) {
            case NOTES:
                return "Note";
            case ALARM:
                return "Alarm";
            case SETTINGS:
                return "Setting";
            case GALLERY:
                return "Pictures";
            case BLOCK:
                return "Block";
            case BROWSER:
                return "Browser";
            case ZTEBROWSER:
                return "ZTEBrowser";
            case WIFI:
                return "wifi";
            case ZTENOTE:
                return "ZteNote";
            case LAUNCHER:
                return "Launcher";
            case PHONEBOOK:
                return "Contact";
            case SMS:
                return "Sms";
            case MMS:
                return "Mms";
            case CALENDAR:
                return "Calendar";
            case CALLHISTORY:
                return "CallHistory";
            case CAMERA:
                return "Camera";
            case AUDIO:
                return "Audio";
            case PICS:
                return "Image";
            case VIDEO:
                return "Video";
            case DOC:
                return "Document";
            case FAVORITES:
                return "Desktop";
            default:
                // Other types are resolved through ThirdPartyBackupController: a proxy for the
                // launcher package gets "DeskTopLayout", other proxies give their package name (or
                // "" if that is null), and a type with no proxy gives null.
                String ret;
                String fullClassName = ThirdPartyBackupController.getInstance().getDataTypePath(type);
                if (fullClassName != null && ThirdPartyBackupController.getInstance().getProxies().get(fullClassName) != null && ThirdPartyBackupController.getInstance().getProxies().get(fullClassName).getPackageName().equals("com.talletia.mifavor.launcher")) {
                    return "DeskTopLayout";
                }
                BackupProxy proxy = ThirdPartyBackupController.getInstance().getProxies().get(fullClassName);
                if (proxy == null) {
                    ret = null;
                } else {
                    ret = proxy.getPackageName();
                    if (ret == null) {
                        ret = "";
                    }
                }
                return ret;
        }
    }

    /**
     * Formats with the default locale and time zone; an invalid pattern makes SimpleDateFormat
     * throw IllegalArgumentException.
     */
    public static String formatDate(String formatString, long time) {
        return new SimpleDateFormat(formatString).format(new Date(time));
    }

    /**
     * Joins the fields with ";"; Java string concatenation turns a null argument into the text
     * "null".
     */
    public static String joinFields(String contact, String telephone, String phonetic_name, String sortString) {
        return contact + ";" + telephone + ";" + phonetic_name + ";" + sortString;
    }

    /**
     * Reads the item count for type from the parsed VersionInfo3G record; types without a case
     * give 0.
     */
    public static int getBackupItemCount(DataType type) {
        ASlog.logTagged("CommonFunctions", "getItemCountFromBackupXml:" + type.name());
        switch (type) {
            case NOTES:
                return VersionInfo3G.getInstance().getNotesNum();
            case ALARM:
                return VersionInfo3G.getInstance().getAlarmsNum();
            case SETTINGS:
                return VersionInfo3G.getInstance().getSettingsNum();
            case GALLERY:
                return VersionInfo3G.getInstance().getPictureNum();
            case BLOCK:
                return VersionInfo3G.getInstance().getBlockNum();
            case BROWSER:
                return VersionInfo3G.getInstance().getBrowserNum();
            case ZTEBROWSER:
                return VersionInfo3G.getInstance().getZteBrowserNum();
            case WIFI:
                return VersionInfo3G.getInstance().getWifiNum();
            case ZTENOTE:
                return VersionInfo3G.getInstance().getZteNoteNum();
            case LAUNCHER:
                return VersionInfo3G.getInstance().getLauncherNum();
            case PHONEBOOK:
                return VersionInfo3G.getInstance().getContactsNum();
            case SMS:
                return VersionInfo3G.getInstance().getSmsNumber();
            case MMS:
                return VersionInfo3G.getInstance().getMmsNumber();
            case CALENDAR:
                return VersionInfo3G.getInstance().getCalendarNum();
            case CALLHISTORY:
                return VersionInfo3G.getInstance().getCallHistoryNum();
            case CAMERA:
                return VersionInfo3G.getInstance().getCameraNum();
            case AUDIO:
                return VersionInfo3G.getInstance().getAudioNum();
            case PICS:
                return VersionInfo3G.getInstance().getImageNum();
            case VIDEO:
                return VersionInfo3G.getInstance().getVideoNum();
            case DOC:
                return VersionInfo3G.getInstance().getDocumentNum();
            case FAVORITES:
                return VersionInfo3G.getInstance().getDesktopNum();
            case APPS:
                return VersionInfo3G.getInstance().getAppNum();
            default:
                return 0;
        }
    }

    /**
     * Looks up the slot column of the siminfo row whose id is subId; a non-positive id, a null
     * cursor or no matching row gives -1.
     */
    public static int getSlotFromSubId(Context context, long subId) {
        int i = -1;
        if (subId <= 0) {
            return -1;
        }
        Cursor sourceCursor = context.getContentResolver().query(ContentUris.withAppendedId(SIM_INFO_URI, subId), new String[]{"slot"}, null, null, null);
        if (sourceCursor != null) {
            try {
                if (sourceCursor.moveToFirst()) {
                    i = sourceCursor.getInt(0);
                }
            } finally {
                sourceCursor.close();
            }
        }
        return i;
    }

    /**
     * Finds the _id of the siminfo row for slotId, falling back to 1 for a negative slot, a null
     * cursor or no matching row; getColumnIndexOrThrow throws if the row has no _id column.
     */
    public static Long getSubIdFromSlot(Context context, long slotId) {
        Long subId = Long.valueOf(1);
        if (slotId < 0) {
            return subId;
        }
        Cursor sourceCursor = context.getContentResolver().query(SIM_INFO_URI, null, "slot=?", new String[]{String.valueOf(slotId)}, null);
        if (sourceCursor == null) {
            return subId;
        }
        try {
            Long valueOf;
            if (sourceCursor.moveToFirst()) {
                valueOf = Long.valueOf(sourceCursor.getLong(sourceCursor.getColumnIndexOrThrow("_id")));
            } else {
                valueOf = subId;
            }
            return valueOf;
        } finally {
            sourceCursor.close();
        }
    }

    /**
     * Converts a stored SIM number back to the value this device's message tables use; it is the
     * inverse of resolveSimId.
     */
    public static String convertSimId(String sourceSimId, Context context) {
        long subId;
        MessageSmsInterface smsInterface = new MessageSmsInterface(context);
        MessageMmsInterface mmsInterface = new MessageMmsInterface(context);
        if (sourceSimId == null) {
            subId = 0;
        } else {
            // A non-numeric sourceSimId makes parseLong throw NumberFormatException; null is
            // treated as 0.
            subId = Long.parseLong(sourceSimId);
        }
        // Only one mode adjusts the value, with sub_id first: sub_id mode lowers 1–3 by one,
        // sim_index and phone_id lower 1–2; for example, "2" in phone_id mode gives 1. In sim_id
        // mode the value is not changed here.
        if ((smsInterface.useSubId || mmsInterface.useSubId) && (ApplicationConfig.getInstance().isMsimByProperty() || ApplicationConfig.getInstance().isMsimMarvell())) {
            if (subId == 1 || subId == 2 || subId == 3) {
                subId--;
            }
        } else if (smsInterface.useSimIndex || mmsInterface.useSimIndex) {
            if (subId == 1 || subId == 2) {
                subId--;
            }
        } else if ((smsInterface.usePhoneId || mmsInterface.usePhoneId) && (subId == 1 || subId == 2)) {
            subId--;
        }
        // With an index offset, the value is treated as a 1-based slot: 0 becomes -1, and with the
        // version flag a slot of 0 or more is looked up, so 2 becomes getSubIdFromSlot(1) and 0
        // becomes 1.
        if (VersionInfo3G.getInstance().hasIndexOffset()) {
            long slotIndex = subId - 1;
            if (slotIndex < 0) {
                subId = -1;
            }
            if (ApplicationConfig.getInstance().isVersionFlag()) {
                if (slotIndex >= 0) {
                    subId = getSubIdFromSlot(context, slotIndex).longValue();
                } else {
                    subId = 1;
                }
            }
        }
        return String.valueOf(subId);
    }

    /**
     * Returns the backup app's version code as text, or "1.0.1" when that package is not
     * installed.
     */
    public static String getBackupMmiVersion() {
        String mmiVersionName = "1.0.1";
        try {
            return "" + ApplicationHelper.getContext().getPackageManager().getPackageInfo("com.talletia.backup.mmi", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return mmiVersionName;
        }
    }

    /**
     * Maps the listed status codes to their drawables; every other status gives null.
     */
    public static Drawable getStatusDrawable(Context context, int status) {
        switch (status) {
            case 8193:
                return context.getResources().getDrawable(R.drawable.backup_succeed);
            case 8194:
                return context.getResources().getDrawable(R.drawable.backup_failed);
            case 8196:
            case 8199:
                return context.getResources().getDrawable(R.drawable.backup_failed);
            case 8197:
            case 8198:
                return context.getResources().getDrawable(R.drawable.backup_bg_0);
            default:
                return null;
        }
    }

    private static boolean fileExists(String uniqueName) {
        return new File(uniqueName).exists();
    }

    /**
     * Returns the path of the first free name in directory, appending _1, _2 and so on before the
     * extension: when "photo.jpg" and "photo_1.jpg" exist, it returns "photo_2.jpg".
     */
    public static String uniqueFileName(String directory, String fileName) {
        String baseName;
        String extension;
        // The split is at the last dot, so "a.tar.gz" gets "a.tar_1.gz", "notes" gets "notes_1",
        // and ".nomedia" gets "_1.nomedia".
        if (fileName.lastIndexOf(".") > -1) {
            baseName = fileName.substring(0, fileName.lastIndexOf("."));
            extension = fileName.substring(fileName.lastIndexOf("."));
        } else {
            baseName = fileName;
            extension = "";
        }
        int count = 0;
        while (true) {
            // The first pass tries the name unchanged; the loop only ends when a free name is
            // found.
            if (count > 0) {
                fileName = baseName + "_" + Integer.toString(count) + extension;
            }
            File uniqueFile = new File(directory, fileName);
            if (!CommonFunctions.fileExists(uniqueFile.getPath())) {
                return uniqueFile.getPath();
            }
            count++;
        }
    }

    /**
     * True only when the service package is installed with a version code above 51; a missing
     * package gives false.
     */
    public static boolean isHeartyServiceVersionOk() {
        PackageInfo info;
        try {
            info = ApplicationHelper.getContext().getPackageManager().getPackageInfo("com.talletia.heartyservice", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return info.versionCode > 51;
    }
}
