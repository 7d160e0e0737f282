/*
 * Describes one category of phone data offered for backup or transfer: an icon, a title and the
 * Composer that does the work for its DataType. The constructor maps the type to a drawable and a
 * title, then uses the given composer or builds one from the module and a save path. estimateSize
 * and getItemCount give per-type figures from fixed averages and from the composer. The static
 * helpers read an installed app's label and test root access to the Wi-Fi config.
 */
package com.braranor.weshare.cpnew.basedata;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.braranor.backup.common.CommDefine;
import com.braranor.backup.common.CommonFunctions;
import com.braranor.backup.common.PathInfo;
import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.ComposerFactory;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.composer.settings.SettingsBackupComposer;
import com.braranor.base.R;
import com.braranor.log.ASlog;
import com.braranor.rootmgr.IRoot;
import com.braranor.rootmgr.RootWraper;
import com.braranor.share.constant.ASconstant;
import com.braranor.share.sdk.platform.ASlocalInfo;

import java.io.File;
import java.util.ArrayList;

public class SelFileItem {
    public int iconRes;
    public String title;
    public DataType dataType;
    private Modules module = Modules.BACKUP;
    public Composer composer;
    /**
     * Shared registry that findByType scans in list order; the first item with a matching type
     * wins, or null if none matches.
     */
    public static final ArrayList<SelFileItem> allItems = new ArrayList<>();

    /**
     * For the record-style types listed, this calls isRemote and then returns the composer's error
     * count. APPS, SYSDATA, APPS_WX and other types yield 0 without touching the composer, which
     * initComposer leaves null for SYSDATA and APPS_WX.
     */
    public int getItemCount() {
        int rst = 0;
        switch (dataType) {
            case PHONEBOOK:
            case CALLHISTORY:
            case SMS:
            case MMS:
            case NOTES:
            case CALENDAR:
            case ALARM:
            case WIFI:
            case ZTENOTE:
            case LAUNCHER:
            case MIASSISTANT:
            case MIBOARD:
            case SETTINGS:
            case BLOCK:
            case PASSWORD_BOOK:
                composer.isRemote();
                rst = composer.getErrorCount();
                break;
            default:
                break;

        }
        return rst;
    }

    /**
     * Multiplies the count by a fixed per-item byte average: 100 SMS give 100 * 1024 = 102,400
     * bytes, and 10 MMS give 10 * 512,000 = 5,120,000 bytes. ZTENOTE instead adds 512 bytes per
     * item to the current size of its note folder. Types without an average, such as APPS, return
     * 0.
     */
    public long estimateSize(int itemCount) {
        int avSize = 0;
        switch (dataType) {
            case PHONEBOOK:
            case CALLHISTORY:
                avSize = 512;
                break;
            case SMS:
                avSize = 1024;
                break;
            case MMS:
                avSize = 500 * 1024;
                break;
            case NOTES:
            case ALARM:
            case LAUNCHER:
                avSize = 160000;
                break;
            case CALENDAR:
                avSize = 3 * 1024;
                break;
            case WIFI:
                avSize = 2048;
                break;
            case ZTENOTE:
                return itemCount * 512 + CommonFunctions.folderSize(new File(CommDefine.ZTE_NOTE_DIR));
            case SETTINGS:
                avSize = 8192;
                break;
            case BLOCK:
                avSize = 128;
                break;
            case PASSWORD_BOOK:
                avSize = 10 * 1024;
                break;
            default:
                break;
        }
        // The cast to long comes before the multiply, so the product is computed in 64 bits.
        return (long) itemCount * avSize;
    }

    public static SelFileItem findByType(DataType type) {
        for (SelFileItem item : allItems) {
            if (item.dataType == type) {
                return item;
            }
        }
        return null;
    }

    /**
     * true selects CLOUD_BACKUP and false selects BACKUP; CHANGE_PHONE is reachable only through
     * the Modules constructor.
     */
    public SelFileItem(Context context, DataType type, Composer composer, String savePath, boolean isCloud) {
        this(context, type, composer, savePath, isCloud ? Modules.CLOUD_BACKUP : Modules.BACKUP);
    }

    public SelFileItem(Context context, DataType type, Composer composer, String savePath, Modules module) {
        this.module = module;
        // From here on the application context is used, both for strings and for any composer
        // built below, rather than the caller's context.
        context = context.getApplicationContext();
        dataType = type;
        switch (dataType) {
            case PHONEBOOK:
                iconRes = R.drawable.cp_main_contact;
                title = context.getString(R.string.zas_contacts);
                break;
            case CALLHISTORY:
                iconRes = R.drawable.cp_main_call;
                title = context.getString(R.string.zas_call);
                break;
            case SMS:
                iconRes = R.drawable.cp_main_sms;
                title = context.getString(R.string.zas_sms);
                break;
            case MMS:
                iconRes = R.drawable.cp_main_image;
                title = context.getString(R.string.zas_mms);
                break;
            case NOTES:
                iconRes = R.drawable.cp_main_note;
                title = context.getString(R.string.zas_notebook);
                break;
            case CALENDAR:
                iconRes = R.drawable.cp_main_calendar;
                title = context.getString(R.string.zas_calendar);
                break;
            case ALARM:
                iconRes = R.drawable.cp_main_alarm;
                title = context.getString(R.string.zas_alarm);
                break;
            case WIFI:
                iconRes = R.drawable.cp_main_wifi;
                title = context.getString(R.string.zas_wifi);
                break;
            case ZTENOTE:
                iconRes = R.drawable.cp_main_note;
                title = context.getString(R.string.zas_ztenote);
                break;
            case APPS:
                iconRes = R.drawable.cp_main_apps;
                title = context.getString(R.string.zas_app);
                break;
            case LAUNCHER:
                iconRes = R.drawable.cp_main_launcher;
                title = context.getString(R.string.zas_launcher);
                break;
            case SYSDATA:
                iconRes = R.drawable.cp_main_system_data;
                // A fixed literal title instead of a string resource.
                title = "系统数据";
                break;
            case MIASSISTANT:
                iconRes = R.drawable.cp_main_miassistant;
                title = getAppLabel(context, "com.talletia.heartyservice");
                break;
            case MIBOARD:
                iconRes = R.drawable.cp_main_miboard;
                title = getAppLabel(context, "com.talletia.mifavor.miboard");
                break;
            case APPS_WX:
                iconRes = R.drawable.cp_main_wechat;
                title = context.getString(R.string.zas_wx_msg_history);
                break;
            case SETTINGS:
                iconRes = R.drawable.cp_main_settings;
                title = context.getString(R.string.zas_settings);
                break;
            // BLOCK shares its icon and app label with MIASSISTANT.
            case BLOCK:
                iconRes = R.drawable.cp_main_miassistant;
                title = getAppLabel(context, "com.talletia.heartyservice");
                break;
            case PASSWORD_BOOK:
                iconRes = R.drawable.cp_main_miassistant;
                title = context.getString(R.string.password_book);
                break;
            // Unknown types get an empty title and keep iconRes at 0.
            default:
                title = "";
        }
        // A caller-supplied composer is kept as is, and savePath is then ignored.
        if (composer == null) {
            initComposer(context, savePath);
        } else {
            this.composer = composer;
        }
    }

    /**
     * Without a savePath, LAUNCHER uses getWeShareDir, MIASSISTANT uses getBackupPath, and any
     * other type uses getWeShareDir with change_back appended directly, with no separator added
     * here. SYSDATA, APPS_WX and unlisted types get no composer.
     */
    private void initComposer(Context context, String savePath) {
        if (savePath==null){
            if (dataType==DataType.LAUNCHER){
                savePath= ASlocalInfo.getWeShareDir() ;
            }else if (dataType==DataType.MIASSISTANT){
                savePath= ASlocalInfo.getBackupPath();
            }else {
                savePath= ASlocalInfo.getWeShareDir() +"change_back";
            }
        }

        switch (this.dataType) {
            case PHONEBOOK:
            case CALLHISTORY:
            case SMS:
            case MMS:
            case NOTES:
            case CALENDAR:
            case ALARM:
            case WIFI:
            case ZTENOTE:
            case APPS:
            case LAUNCHER:
            case MIASSISTANT:
            case MIBOARD:
            case BLOCK:
            case PASSWORD_BOOK:
                // Cloud backups use the factory method that takes a boolean, passed as false;
                // every other module uses the path-based factory.
                if (this.module == Modules.CLOUD_BACKUP) {
                    this.composer = ComposerFactory.createBackupComposer(dataType, context, savePath, false);
                } else {
                    this.composer = ComposerFactory.createBackupComposerWithPath(this.dataType, context, savePath);
                }
                break;
            case SETTINGS:
                // During a phone change with the settings service not ready,
                // SettingsBackupComposer is built directly instead of through the factory.
                if (this.module == Modules.CHANGE_PHONE && !CommonFunctions.isSettingsServiceReady()) {
                    this.composer = new SettingsBackupComposer(context, savePath);
                } else {
                    this.composer = ComposerFactory.createBackupComposerWithPath(this.dataType, context, savePath);
                }
                break;
            default:
                break;

        }
    }

    /**
     * Returns the package name itself when the package is not installed.
     */
    public static String getAppLabel(Context context, String packageName) {
        String result = packageName;
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
            result = applicationInfo.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reports whether root can copy the platform's Wi-Fi config store, which lives in a different
     * folder from Android R (API 30) on, into a wifi.bat file under an app data folder on storage.
     * It creates that folder first. Success means copyPath returned 0.
     */
    public static boolean isWifiSupported(Context context) {
        String configData = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            configData = "/data/misc/apexdata/com.android.wifi/WifiConfigStore.xml";
        }else {
            configData = "/data/misc/wifi/WifiConfigStore.xml";
        }
        String storePath = PathInfo.getStoragePath(context);
        String save_path = storePath + "/Android/data/com.talletia.cloud/";
        File fileDir = new File(save_path);
        if (!fileDir.exists()){
            boolean mkdirOK = fileDir.mkdirs();
            ASlog.info("SelFileItem","fileDir.mkdirs result:"+mkdirOK);
        }
        String copyForm = configData;
        String copyAt = save_path + "wifi.bat";
        IRoot iRoot = RootWraper.getRoot(context);
        ASlog.info("SelFileItem","isSupportWifi:"+(iRoot.copyPath(copyForm,copyAt) == 0));
        // copyPath runs a second time here, so the returned result comes from this call, not from
        // the one logged above.
        return iRoot.copyPath(copyForm,copyAt) == 0;
    }
}
