/*
 * Static helpers that the cloud backup code uses for bookkeeping around transfers. Integer type
 * codes are resolved to local scratch folders, display names, icons and expected file counts.
 * Cloud file records are converted between SDK file-info objects, selection items and transfer
 * items. Local cache and metadata directories on external storage are located and created on
 * demand. Several helpers build on each other: getAppInfoSavePath extends getCloudCachePath, both
 * app-list counters download through getApkOnAppStoreJsonArray, and saveAppOnStoreToSD writes
 * through writeUTFToFile. No instance state is kept; shared state lives in preferences, files and
 * the objects passed in, which the conversion methods change in place.
 */
package com.talletia.cloud.utils;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.braranor.backup.common.CommonFunctions;
import com.braranor.backup.composer.DataType;
import com.braranor.log.ASlog;
import com.braranor.share.sdk.platform.ASlocalInfo;
import com.braranor.share.sdk.platform.SubASTSFileInfo;
import com.braranor.util.ActivityManagerHelper;
import com.braranor.util.ApplicationHelper;
import com.braranor.weshare.activity.permmgr.ApplicationUtil;
import com.braranor.weshare.activity.select.CPFileItem;
import com.braranor.weshare.cpnew.CpItem;
import com.braranor.weshare.cpnew.SubFile;
import com.talletia.cloud.autoBackup.AutoBackupUtils;
import com.talletia.cloud.backup.R;
import com.talletia.cloud.backup.module.aliOss.OssService;
import com.talletia.cloud.backup.module.aliOss.utils.OssConfig;
import com.talletia.cloud.backup.module.entity.CloudTransItem;
import com.talletia.cloud.backup.ui.activity.BaseCloudBackupActivity;
import com.talletia.cloud.backup.ui.entity.CloudBackupHistoryList;
import com.talletia.cloud.backup.ui.entity.CloudSelectType;
import com.talletia.settings.backup.SettingsBackupService;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;

/**
 * Every member is static, and the class holds no fields beyond constants.
 */
public class CloudBackupUtils {
    /**
     * Log tag for most messages here; checkAutoCloudBackupReady logs under its own tag, and the
     * synchronized path helpers log untagged through debugMsg and errorMsg.
     */
    private static final String TAG = "CloudBackupUtils";
    /**
     * Minimum version code of the helper update package that checkAutoCloudBackupReady accepts;
     * any installed version below this makes that check return false.
     */
    public final static long SHOW_AUTO_BACKUP_VERSION = 5200000;
    public static final long SERVER_SPACE_MARGIN = 1024L;

    /**
     * Maps a type code to its scratch folder and deletes that folder. Most codes resolve under the
     * cloudBackup folder in the app's Android/data tree, while 70, 80 and 152 resolve under the
     * separate top-level root that getExternalCloudCachePath returns. For example, cpType 20 gives
     * <external>/Android/data/<app>/cloudBackup/Sms. The folder names match
     * getFolderNameByDataType, plus Note for 96.
     */
    public static void deleteTmpData(int cpType) {
        String filePath;
        switch (cpType) {
            case 30:
                filePath = ASlocalInfo.getExternalPath() + File.separator
                        + "Android/data/com.talletia.cloud/cloudBackup" + File.separator + "CallHistory";
                break;
            case 10:
                filePath = ASlocalInfo.getExternalPath() + File.separator
                        + "Android/data/com.talletia.cloud/cloudBackup" + File.separator + "Contact";
                break;
            case 20:
                filePath = ASlocalInfo.getExternalPath() + File.separator
                        + "Android/data/com.talletia.cloud/cloudBackup" + File.separator + "Sms";
                break;
            case 21:
                filePath = ASlocalInfo.getExternalPath() + File.separator
                        + "Android/data/com.talletia.cloud/cloudBackup" + File.separator + "Mms";
                break;
            case 40:
                filePath = ASlocalInfo.getExternalPath() + File.separator
                        + "Android/data/com.talletia.cloud/cloudBackup" + File.separator + "Calendar";
                break;
            case 96:
                filePath = ASlocalInfo.getExternalPath() + File.separator
                        + "Android/data/com.talletia.cloud/cloudBackup" + File.separator + "Note";
                break;
            case 50:
                filePath = ASlocalInfo.getExternalPath() + File.separator
                        + "Android/data/com.talletia.cloud/cloudBackup" + File.separator + "Alarm";
                break;
            case 60:
                filePath = ASlocalInfo.getExternalPath() + File.separator
                        + "Android/data/com.talletia.cloud/cloudBackup" + File.separator + "wifi";
                break;
            case 70:
                filePath = ASlocalInfo.getExternalPath() + File.separator
                        + "ZTECloud/cloudBackup" + File.separator + "DeskTopLayout";
                break;
            case 80:
                filePath = ASlocalInfo.getExternalPath() + File.separator
                        + "ZTECloud/cloudBackup" + File.separator + "Setting";
                break;
            case 152:
                filePath = ASlocalInfo.getExternalPath() + File.separator
                        + "ZTECloud/cloudBackup" + File.separator + "Block";
                break;
            default:
                filePath = "";
                break;
        }
        // The default branch sets the empty string for an unmapped code, so no delete is attempted
        // for it.
        if (!filePath.equals("")) {
            CommonFunctions.deleteFileSafely(filePath);
        }
    }

    /**
     * Resets the stored item count and the next-backup timestamp to 0 under fixed preference keys
     * for seven types: phonebook, call history, SMS, MMS, calendar, Wi-Fi and block. No keys for
     * alarm, note, launcher or settings are touched here.
     */
    public static void clearSysDataCount(Context context) {
        PreferenceUtils.setIntPreference(context, "phonebook_count", 0);
        PreferenceUtils.setLongPreference(context, "phonebook_next_backup_time", 0);
        PreferenceUtils.setIntPreference(context, "callhistory_count", 0);
        PreferenceUtils.setLongPreference(context, "callhistory_next_backup_time", 0);
        PreferenceUtils.setIntPreference(context, "sms_count", 0);
        PreferenceUtils.setLongPreference(context, "sms_next_backup_time", 0);
        PreferenceUtils.setIntPreference(context, "mms_count", 0);
        PreferenceUtils.setLongPreference(context, "mms_next_backup_time", 0);
        PreferenceUtils.setIntPreference(context, "calendar_count", 0);
        PreferenceUtils.setLongPreference(context, "calendar_next_backup_time", 0);
        PreferenceUtils.setIntPreference(context, "wifi_count", 0);
        PreferenceUtils.setLongPreference(context, "wifi_next_backup_time", 0);
        PreferenceUtils.setIntPreference(context, "block_count", 0);
        PreferenceUtils.setLongPreference(context, "block_next_backup_time", 0);
    }

    /**
     * Returns a constant false, so addToCpItem(CpItem, String) skips the desktop_data_all_mode
     * file whenever the item type is 70.
     */
    public static boolean isSupportLauncherAllMode() {
        return false;
    }

    /**
     * Stamps the transfer item's timing with the given time, then appends one SubFile per
     * selection entry. Fields are mapped across rather than by name: path becomes the sub-file
     * path, name the thumb path, thumbnailPath the backup path, note the icon path and
     * modifiedTime the file id.
     */
    public static void addToCpItem(CloudTransItem cpItem, List<CPFileItem> backupOnCloudItems, long currentTimeMillis) {
        cpItem.updateTiming(false, currentTimeMillis);
        JSONArray extra;
        for (CPFileItem item : backupOnCloudItems) {
            SubFile subFile = new SubFile(item.path, false, true);
            extra = item.tags;
            // A null or empty tags array leaves the sub-file without extra JSON.
            if (extra != null && extra.length() > 0) {
                subFile.setExtraJson(extra);
            }
            subFile.setThumbPath(item.name);
            subFile.setBackupPath(item.thumbnailPath);
            subFile.setIconPath(item.note);
            subFile.setFileId(item.modifiedTime);
            cpItem.addSubFile(subFile);
        }
    }

    /**
     * 添加一些字段到subFile
     */
    public static void addToCpItem(CpItem cpItem, List<SubASTSFileInfo> backupOnCloudItems, long currentTimeMillis) {
        // Does the same for a CpItem built from SDK file-info records. Title becomes the sub-file
        // path, size the file id, file path the thumb path and file id the backup path. A
        // CPFileItem passed through addFileInfoList and then here still ends with its name in the
        // thumb path and its thumbnailPath in the backup path.
        cpItem.updateTiming(false, currentTimeMillis);
        JSONArray extra;
        for (SubASTSFileInfo item : backupOnCloudItems) {
            SubFile subFile = new SubFile(item.getTitle(), false, true).setFileId(item.getSize());
            extra = item.getEntries();
            // As in the other overload, entries are attached only when the array is non-null and
            // non-empty.
            if (extra != null && extra.length() > 0) {
                subFile.setExtraJson(extra);
            }

            subFile.setThumbPath(item.getFilePath());
            subFile.setBackupPath(item.getFileId());
            cpItem.addSubFile(subFile);
        }
    }

    /**
     * 添加一些字段到subFile
     */
    public static void addFileInfoList(List<SubASTSFileInfo> backupOnCloudItems, List<CPFileItem> cpFileItems) {
        // Appends one new SubASTSFileInfo per CPFileItem to the caller's list. Path maps to title,
        // size to last-modified, name to file path and thumbnailPath to file id. The file type
        // field carries a count: the tag count when a tags array exists, otherwise 1. For example,
        // three tags give file type 3, and no array gives 1.
        SubASTSFileInfo fileInfo = null;
        for (CPFileItem cpFileItem : cpFileItems) {
            fileInfo = new SubASTSFileInfo();
            fileInfo.setTitle(cpFileItem.path);
            fileInfo.setLastModified(cpFileItem.size);
            fileInfo.setFilePath(cpFileItem.name);
            fileInfo.setFileId(cpFileItem.thumbnailPath);
            JSONArray extra = cpFileItem.tags;
            // Unlike the addToCpItem overloads, an empty array still counts as present here, so it
            // is stored and gives file type 0.
            if (extra != null) {
                fileInfo.setEntries(extra);
                fileInfo.setFileType(cpFileItem.tags.length());
            } else {
                fileInfo.setFileType(1);
            }
            backupOnCloudItems.add(fileInfo);
        }
    }

    /**
     * 根据类型返回对应的图标资源
     */
    public static int getShowIconFromCpType(Context context, int cpType) {
        // Returns the drawable resource id for a type code, or 0 when the switch has no case for
        // it, which includes 96. Codes 20 and 21 share the same icon. The context must be non-null
        // for any listed code.
        int iconValue = 0;
        String showName = "";
        switch (cpType) {
            case 10:
                showName = context.getString(R.string.zas_contacts);
                iconValue = R.drawable.contact;
                break;
            case 30:
                showName = context.getString(R.string.zas_call);
                iconValue = R.drawable.call;
                break;
            case 20:
                showName = context.getString(R.string.zas_sms);
                iconValue = R.drawable.sms;
                break;
            case 152:
                showName = context.getString(R.string.Sel_Block);
                iconValue = R.drawable.blacklist;
                break;
            case 21:
                showName = context.getString(R.string.zas_mms);
                iconValue = R.drawable.sms;
                break;
            case 40:
                showName = context.getString(R.string.zas_calendar);
                iconValue = R.drawable.almanac;
                break;
            case 50:
                showName = context.getString(R.string.zas_alarm);
                iconValue = R.drawable.alarm;
                break;
            case 60:
                showName = context.getString(R.string.wifi_and_hotspot);
                iconValue = R.drawable.wifi;
                break;
            case 70:
                showName = context.getString(R.string.desk_layout);
                iconValue = R.drawable.launcher;
                break;
            case 80:
                showName = context.getString(R.string.zas_settings);
                iconValue = R.drawable.settings;
                break;
            default:
                break;
        }
        return iconValue;
    }

    /**
     * 根据类型返回对应的显示名称
     */
    public static String getShowNameFromCpType(Context context, int cpType) {
        // Returns the localized display name for a type code. The result is an empty string for 96
        // and for any code not listed, so display code sees an empty label rather than null.
        String showName = "";
        switch (cpType) {

            case 10:
                showName = context.getString(R.string.zas_contacts);
                break;
            case 30:
                showName = context.getString(R.string.zas_call);
                break;
            case 20:
                showName = context.getString(R.string.zas_sms);
                break;
            case 152:
                showName = context.getString(R.string.Sel_Block);
                break;
            case 21:
                showName = context.getString(R.string.zas_mms);
                break;
            case 40:
                showName = context.getString(R.string.zas_calendar);
                break;
            case 50:
                showName = context.getString(R.string.zas_alarm);
                break;
            case 60:
                showName = context.getString(R.string.wifi_and_hotspot);
                break;
            case 70:
                showName = context.getString(R.string.desk_layout);
                break;
            case 80:
                showName = context.getString(R.string.zas_settings);
                break;
            case 96:
                break;
            default:
                break;
        }
        return showName;
    }

    /**
     * Picks the type list source by the auto-backup switch: getBackupTypes when it is on,
     * getAutoBackupType when it is off.
     */
    public static ArrayList<CloudSelectType> getAutoBackupSettings(Context context) {
        String typesString;
        if (AutoBackupUtils.isSwitchState(context)) {
            typesString = AutoBackupUtils.getBackupTypes(context);
        } else {
            typesString = AutoBackupUtils.getAutoBackupType(context);
        }
        ArrayList<CloudSelectType> list = null;
        // A null or empty string returns null, not an empty list. Otherwise each comma-separated
        // token becomes one CloudSelectType, in order. For example, "a,b" yields two entries,
        // while "a,b," also yields two, because String.split drops trailing empty tokens.
        if (TextUtils.isEmpty(typesString)) {
            return null;
        } else {
            String[] types = typesString.split(",");
            list = new ArrayList<CloudSelectType>(types.length);
            ASlog.debugTagged(TAG, "getAutoBackupSettings:" + types.length);
            for (int i = 0; i < types.length; i++) {
                list.add(new CloudSelectType(types[i], null));
            }
        }
        return list;

    }

    /**
     * Wraps each array element in a CloudSelectType, keeping array order. A null array throws
     * NullPointerException at typesString.length.
     */
    public static ArrayList<CloudSelectType> getListFromStringArray(String[] typesString, Context context) {
        ArrayList<CloudSelectType> list = new ArrayList<CloudSelectType>(typesString.length);
        for (int i = 0; i < typesString.length; i++) {
            list.add(new CloudSelectType(typesString[i], null));
        }
        return list;
    }

    /**
     * The list follows the set's iteration order, so entry order is only stable if the caller's
     * Set implementation keeps one.
     */
    public static ArrayList<CloudSelectType> getStringArrayFromSet(Set<String> typesString) {
        ArrayList<CloudSelectType> list = new ArrayList<CloudSelectType>(typesString.size());
        for (String str : typesString) {
            list.add(new CloudSelectType(str, null));
        }
        return list;
    }

    /**
     * Returns true only when a non-null context yields an active network that reports both
     * available and connected. A null context, or no active network, gives false.
     * ConnectivityManager is fetched through the application context.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {
                ASlog.debugTagged(TAG, "isNetworkConnected--info.getType():" + info.getType() +
                        "--info.isAvailable():" + info.isAvailable() + "--info.isConnected():" + info.isConnected());
                return info.isAvailable() && info.isConnected();
            } else {
                ASlog.debugTagged(TAG, "isNetworkConnected--info = null");
            }
        }
        return false;
    }

    /**
     * Reports whether the keyguard is locked now. A null context or a missing KeyguardManager
     * gives false, the same answer as unlocked.
     */
    public static boolean isScreenLocked(Context context) {
        if (context != null) {
            KeyguardManager manager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            if (manager != null) {

                ASlog.debugTagged(TAG, "isScreenLocked:" + manager.isKeyguardLocked());
                return manager.isKeyguardLocked();
            }
        }

        return false;
    }

    /**
     * True when the activity currently tracked by ActivityManagerHelper is a
     * BaseCloudBackupActivity or a subclass. When no activity is tracked the result is false,
     * because instanceof is false for null.
     */
    public static boolean isForeground() {
        return ActivityManagerHelper.getInstance().getCurrentActivity() instanceof BaseCloudBackupActivity;
    }

    /**
     * Expected number of files per type code: 3 for 60 and 70, 2 for 96 and 50, and 1 for any
     * other code.
     */
    public static int getFileCountForCpType(int cpType) {
        int fileCount;
        switch (cpType) {
            case 60:
            case 70:
                fileCount = 3;
                break;
            case 96:
            case 50:
                fileCount = 2;
                break;
            case 80:
                // For code 80 the answer is read at call time from SettingsBackupService: 2 while
                // it reports connected, otherwise 1. The result for 80 can therefore change
                // between calls.
                if (SettingsBackupService.getInstance().isConnected()) {
                    fileCount = 2;
                } else {
                    fileCount = 1;
                }
                break;
            default:
                fileCount = 1;
                break;
        }
        return fileCount;
    }

    /**
     * Maps a DataType to the same folder names deleteTmpData builds. Null input and any constant
     * without a case return null.
     */
    public static String getFolderNameByDataType(DataType dataType) {
        String folderName = null;
        if (dataType == null) {
            return null;
        }
        switch (dataType) {
            case PHONEBOOK:
                folderName = "Contact";
                break;
            case SMS:
                folderName = "Sms";
                break;
            case MMS:
                folderName = "Mms";
                break;
            case CALLHISTORY:
                folderName = "CallHistory";
                break;
            case CALENDAR:
                folderName = "Calendar";
                break;
            case ALARM:
                folderName = "Alarm";
                break;
            case LAUNCHER:
                folderName = "DeskTopLayout";
                break;
            case WIFI:
                folderName = "wifi";
                break;
            case BLOCK:
                folderName = "Block";
                break;
            case SETTINGS:
                folderName = "Setting";
                break;
            default:
                break;
        }
        return folderName;
    }

    public static boolean isSupportBreakpointResume() {
        return false;
    }

    //get folder... 获取可能的文件夹名称
    public static String getFolderTypeFromKey(String key) {
        // A key with fewer than two segments gives null. For example, "x/Sms/a.db" gives "Sms".
        // File.separator is used as a regex, which
        // works for "/".
        String folderType = null;
        // Null and empty keys return null without splitting. Because split drops trailing empty
        // strings, "x/Sms/" becomes ["x", "Sms"] and yields "x", not "Sms".
        if (key != null && key.length() > 0) {
            String[] split = key.split(File.separator);
            if (split.length >= 2) {
                folderType = split[split.length - 2];
            }
        }
        return folderType;
    }

    /**
     * Logs an error and returns false for a missing path. A null path throws NullPointerException
     * from the File constructor.
     */
    public static boolean isFileExsit(String absolutePath) {

        File file = new File(absolutePath);
        if (!file.exists()) {
            ASlog.errorTagged(TAG, "isFileExsit not:" + absolutePath);
            return false;
        } else {
            return true;
        }
    }

    // get last... 最后一段文字
    public static String getLastStringByKey(String key) {
        // Returns the text after the last slash, or the whole key when it has no slash. Trailing
        // slashes are dropped by split, so "a/b/" gives "b". A key made only of slashes, such as
        // "/", splits to an empty array and returns null, and an empty key returns the empty
        // string.
        if (key == null) return null;
        String[] split = key.split("/");
        String lastString = null;
        if (split.length > 0) lastString = split[split.length - 1];
        return lastString;
    }

    /**
     * Works like getFolderTypeFromKey but always splits on "/". It returns an empty string, not
     * null, for a null or empty key or one with fewer than two segments; for example, "x/Sms/a.db"
     * gives "Sms".
     */
    public static String getSystemFileNameByKey(String key) {
        // 取/前倒数第二个
        String name = "";
        if (key != null && key.length() > 0) {
            String[] split = key.split("/");
            if (split.length >= 2) {
                name = split[split.length - 2];
            }
        }
        return name;
    }

    /**
     * File.length() returns 0 for a path that does not exist, so a missing file also counts as
     * zero-size here.
     */
    public static boolean isFileSizeIsZero(String filePath) {
        return new File(filePath).length() <= 0L;
    }

    /**
     * True only when both strings are non-null and non-empty.
     */
    public static boolean hasAccountInfo(String account, String yyBaoId) {
        boolean hasAccountInfo = false;

        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(yyBaoId)) hasAccountInfo = true;

        return hasAccountInfo;
    }

    /**
     * Writes the text to a file named appOnStore in the app's external cache directory, replacing
     * any earlier copy through writeUTFToFile.
     */
    public static void saveAppOnStoreToSD(String data, Context context) {
        String saveApkPath = context.getExternalCacheDir().getAbsolutePath() + File.separator + "appOnStore";
        writeUTFToFile(data, saveApkPath);
    }

    /**
     * Adds each entry of the directory at path as a SubFile, skipping .db-journal files and, for
     * item type 70, the desktop_data_all_mode file. Returns 0 when path cannot be listed;
     * otherwise it returns the number of entries listed, skipped ones included. For example, a
     * folder holding data.db and data.db-journal adds one sub-file but returns 2.
     */
    public static int addToCpItem(CpItem cpItem, String path) {
        File f = new File(path);
        File[] list = f.listFiles();
        if (list == null) return 0;
        for (File item : list) {
            if (item.getAbsolutePath() != null && item.getAbsolutePath().endsWith(".db-journal")) {
                //.db-journal文件不需要备份， 去掉
            } else if (!isSupportLauncherAllMode() && cpItem.getItemType() == 70
                    && item.getName() != null && item.getName().equals("desktop_data_all_mode")) {
                //不支持launcher的全部模式时，不进行all mode的备份和恢复
            } else {
                ASlog.debugTagged(TAG, "addToCpItem:" + item.getAbsolutePath() + ",file.length:" + item.length());
                SubFile subFile = new SubFile(item.getAbsolutePath(), false, true);
                // Each sub-file takes its own currentTimeMillis reading as its file id, so entries
                // added within the same millisecond share an id.
                subFile.setFileId(System.currentTimeMillis());
                cpItem.addSubFile(subFile);
            }
        }
        return list.length;
    }

    //获取云中安装的应用列表
    public static JSONArray getApkOnAppStoreJsonArray(Context context, String fileKey, String bucketName) {
        // Creates an OssService from the backup config's endpoint and bucket name plus the
        // bucketName argument. It fetches the content stored under fileKey and parses it as a JSON
        // array. A null download or a parse failure is logged and returns the empty array created
        // here, so the result is never null.
        JSONArray jsonArray = new JSONArray();
        OssService mService = OssService.create(context, OssConfig.getBackupConfig().getOssEndpoint(), OssConfig.getBackupConfig().getBucketName(), bucketName);
        String jsonString = mService.getFileContent(fileKey, false);
        if (jsonString != null) {
            try {
                jsonArray = new JSONArray(jsonString);
            } catch (Exception e) {
                e.printStackTrace();
                ASlog.errorTagged(TAG, "compareDataForApp ");
            }
        } else {
            ASlog.errorTagged(TAG, "compareDataForApp get Json array null");

        }
        return jsonArray;
    }

    /**
     * Returns the length of the downloaded list. A failed download or unparseable content also
     * gives 0, because the helper returns an empty array in those cases.
     */
    public static int getApkOnAppStoreCount(Context context, String fileKey, String bucketName) {
        ASlog.debugTagged(TAG, "getApkOnAppStoreCount Start");
        int count = 0;
        JSONArray jsonArray = getApkOnAppStoreJsonArray(context, fileKey, bucketName);
        if (jsonArray != null) count = jsonArray.length();
        ASlog.debugTagged(TAG, "getApkOnAppStoreCount end AppCount:" + count);
        return count;
    }

    public static CloudBackupHistoryList updateApkOnAppStoreCount(Context context, CloudBackupHistoryList cloudBackupHistoryList, String bucketName) {
        // Replaces the history's app list with a fresh download and adjusts its "app" count by the
        // change in list length. The history's current array must be non-null, since its length is
        // read first. An empty old list counts as 1, not 0.
        int lastCount = 1;
        if (cloudBackupHistoryList.getApkOnStoreFilejsonArray().length() > 0) {
            lastCount = cloudBackupHistoryList.getApkOnStoreFilejsonArray().length();
        }
        int count = 0;
        ASlog.debugTagged(TAG, "getApkOnAppStoreCount Start lastCount:" + lastCount);
        JSONArray jsonArray = getApkOnAppStoreJsonArray(context, cloudBackupHistoryList.getApkOnStoreFileKey(), bucketName);
        if (jsonArray != null) {
            cloudBackupHistoryList.setJsonArray(jsonArray);
            count = jsonArray.length();
        }
        ASlog.debugTagged(TAG, "getApkOnAppStoreCount end AppCount:" + count);
        // Worked example: an old list of 4, a new list of 6 and a stored app count of 10 give 10 +
        // 6 - 4 = 12. With an empty old list and a new list of 6, the count rises by 5. A new list
        // of length 0 still replaces the array but leaves the count unchanged.
        if (count > 0) {
            cloudBackupHistoryList.historyTypeCountMap.put("app",
                    cloudBackupHistoryList.getTypeCount("app") + count - lastCount);
        }
        return cloudBackupHistoryList;
    }


    /**
     * True only when the running package name equals the cloud app's own package exactly; any
     * other package gives false.
     */
    public static boolean isZteCloud(Context context) {
        return "com.talletia.cloud".equals(context.getPackageName());
    }

    /**
     * Only the three names systemData, app and notes return true. The comparison is
     * case-sensitive, and null gives false.
     */
    public static boolean isTypeNeedBackup(String typeName) {
        return "systemData".equals(typeName) ||
                "app".equals(typeName) ||
                "notes".equals(typeName);
    }

    /**
     * Overwrite file
     */
    public static void writeUTFToFile(String fileContent, String filePath) {
        // Deletes any existing file before checking the content, so null or empty content leaves
        // no file at all rather than an empty one. Otherwise the text is encoded as UTF-8 and
        // written in one call. On failure the stream is closed and the error is logged, and
        // nothing is thrown to the caller.
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream fOut = null;
        if (TextUtils.isEmpty(fileContent)) {
            return;
        }
        try {
            byte[] bytes = fileContent.getBytes("UTF-8");
            fOut = new FileOutputStream(filePath);
            fOut.write(bytes, 0, bytes.length);
            fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (Exception e2) {
                    e.printStackTrace();
                }
            }
            ASlog.debugTagged(TAG, "writeUTFToFile Exception");
        }
    }

    /**
     * Requires the helper update package to be installed with a version code of at least
     * SHOW_AUTO_BACKUP_VERSION. A missing package or a lower version logs which check failed and
     * returns false.
     */
    public static boolean checkAutoCloudBackupReady(Activity activity) {
        if (!ASlocalInfo.isPackageInstalled("com.talletia.aliveupdate")) {
            ASlog.debugTagged("checkAutoBackupReady", "checkPackage FAIL");
            return false;
        }
        int versionCode = ApplicationUtil.getVersionCode(activity,
                "com.talletia.aliveupdate");
        if (versionCode < SHOW_AUTO_BACKUP_VERSION) {
            ASlog.debugTagged("checkAutoBackupReady",
                    "aliveupdate versionCode check FAIL:" + versionCode);
            return false;
        }

        return true;
    }

    /**
     * 获取云备份文件在SDCard里的存储位置
     */
    public static synchronized String getCloudCachePath(Context mContext) {
        // Returns the cloudBackup root in the app's Android/data folder on external storage, with
        // a trailing separator, creating it if needed. It returns null when the directory can't be
        // created. Like the other synchronized statics here, it locks on the class, so calls to
        // any of them run one at a time.
        String path = ASlocalInfo.getExternalPath() + File.separator
                + "Android/data/com.talletia.cloud/cloudBackup" + File.separator;
        ASlog.debugMsg("getCloudCachePath:" + path);
        File pathFile = new File(path);
        if (!pathFile.exists()) {
            if (!pathFile.mkdirs()) {
                ASlog.errorMsg("getCloudCachePath mkdirs fail");
                return null;
            }
        }
        return path;
    }

    /**
     * Follows the same pattern for the separate top-level cloudBackup root that deleteTmpData uses
     * for codes 70, 80 and 152. Its log lines carry the same getCloudCachePath text, so they look
     * identical to that method's logs.
     */
    public static synchronized String getExternalCloudCachePath(Context mContext) {
        String path = ASlocalInfo.getExternalPath() + File.separator
                + "ZTECloud/cloudBackup" + File.separator;
        ASlog.debugMsg("getCloudCachePath:" + path);
        File pathFile = new File(path);
        if (!pathFile.exists()) {
            if (!pathFile.mkdirs()) {
                ASlog.errorMsg("getCloudCachePath mkdirs fail");
                return null;
            }
        }
        return path;
    }

    /**
     * Builds a cloudBackup path under the app's external cache directory without checking for it
     * or creating it.
     */
    public static String getOldCloudCachePath(Context context) {

        return context.getExternalCacheDir() + File.separator + "cloudBackup" + File.separator;

    }

    /**
     * 加密串号，打印时使用
     */
    public static String encryptDeviceId(String deviceId) {
        if (deviceId == null || deviceId.isEmpty()) {
            return deviceId;
        }
        return deviceId.replaceAll("/\\d{15}/", "/********/");
    }

    /**
     * 获取应用信息文件的保存路径
     */
    public static String getAppInfoSavePath(Context mContext) {
        // Builds <cache root>/app/apkOnAppStore, creating the app folder when missing. It returns
        // null if either the cache root or the app folder cannot be created.
        String path = getCloudCachePath(mContext);
        if (TextUtils.isEmpty(path)) {
            ASlog.errorTagged(TAG, "getAppInfoSavePath getCloudCachePath null");
            return null;
        }

        path += "app" + File.separator;
        File pathDirFile = new File(path);
        if (!pathDirFile.exists()) {

            // 这里是刚创建的app目录
            boolean isSuccess = pathDirFile.mkdirs();
            ASlog.errorTagged(TAG, "getAppInfoSavePath dirFile.mkdirs:" + isSuccess);
            if (!isSuccess) {
                return null;
            }
        }
        path += "apkOnAppStore";

        // 删除已存在的Check文件
        File file = new File(path);
        // A failed delete is only logged, so a stale apkOnAppStore file can still be present when
        // the path is returned.
        if (file.exists()) {
            boolean deleteSuccess = file.delete();
            ASlog.debugTagged(TAG, "getAppInfoSavePath-delete:" + deleteSuccess);
        }
        return path;
    }

    /**
     * 获取云备份元数据目录
     */
    public static synchronized String getMetaPath(Context mContext) {
        // Returns the metadata folder beside cloudBackup in the app's Android/data tree, created
        // on demand. It returns null when the folder can't be created, and it logs the same text
        // as getCloudCachePath.
        String path = ASlocalInfo.getExternalPath() + File.separator
                + "Android/data/com.talletia.cloud/metadata" + File.separator;
        ASlog.debugMsg("getCloudCachePath:" + path);
        File pathFile = new File(path);
        if (!pathFile.exists()) {
            if (!pathFile.mkdirs()) {
                ASlog.errorMsg("getCloudCachePath mkdirs fail");
                return null;
            }
        }
        return path;
    }

    /**
     * Formats a date with the 24-hour resource pattern in the default locale when the system uses
     * 24-hour time. Otherwise it uses the 12-hour resource pattern with the locale from the
     * resource configuration. A new SimpleDateFormat is built on each call, so no formatter is
     * shared between threads.
     */
    public static synchronized String timeToStr(Date date) {
        String formatDate;
        boolean is24HourFormat = DateFormat.is24HourFormat(ApplicationHelper.getContext());
        SimpleDateFormat dateFormat = new SimpleDateFormat(ApplicationHelper.getContext().getString(R.string.date_time_format_24));
        if (!is24HourFormat) {
            Locale locale = ApplicationHelper.getContext().getResources().getConfiguration().locale;
            dateFormat = new SimpleDateFormat(ApplicationHelper.getContext().getString(R.string.date_time_format_12), locale);
        }
        formatDate = dateFormat.format(date);
        return formatDate;
    }

    public static synchronized String timeToDateStr(Date date) {
        // Formats only the date part, using the date_format resource pattern in the default
        // locale, with a new formatter on each call.
        SimpleDateFormat dateFormat = new SimpleDateFormat(ApplicationHelper.getContext().getString(R.string.date_format));
        Locale locale = ApplicationHelper.getContext().getResources().getConfiguration().locale;
        return dateFormat.format(date);
    }

}
