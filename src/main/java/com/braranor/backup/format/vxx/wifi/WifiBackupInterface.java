/*
 * Backs up and restores the device's saved Wi-Fi networks and its hotspot settings. Each
 * constructor copies the system Wi-Fi config file with root into an app-specific external folder,
 * parses it, deletes the copy and keeps the filtered entries in apList. backupWifi copies the raw
 * config file into the Composer's output folder and writes every apList entry as VWIFI text to
 * wifi.vwifi. restoreWifi reads that file back on an RxJava io thread and adds each network
 * through WifiManager, skipping SSIDs already in apList. Hotspot SSID, password and security type
 * go to WifiApInfo.json and come back through BindPlatService; progress and cancellation are
 * shared through the Composer.
 */
package com.braranor.backup.format.vxx.wifi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.braranor.backup.cloudbackup.utils.FileHelper;
import com.braranor.backup.common.CommonFunctions;
import com.braranor.backup.common.PathInfo;
import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.wifi.wifiXmlUtil;
import com.braranor.httpd.common.utils.WifiMangerUtil;
import com.braranor.httpd.utils.JsonUtils;
import com.braranor.log.ASlog;
import com.braranor.rootmgr.IRoot;
import com.braranor.rootmgr.RootWraper;
import com.braranor.rootmgr.file.RootFileWrapper;
import com.braranor.util.ApplicationHelper;
import com.talletia.zbackup.BindPlatService;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Results are int codes: 8193 when a step succeeds, 8194 on failure, 8195 when the Composer
 * reports cancellation, and 8197 when the restore file cannot be opened.
 */
public class WifiBackupInterface {
    /**
     * Key-management values accepted by isSecurityType; an entry whose value is not in this set is
     * never backed up.
     */
    private static final String[] SECURITY_TYPES = new String[] {"0", "1", "2", "4", "6", "8"};

    /**
     * Set up for the context-only path: both lists start empty and are filled by
     * parseRemoveWifiConf from the live system config. No Composer is stored by this constructor.
     */
    @SuppressLint("WifiManagerLeak")
    public WifiBackupInterface(Context context) {
        apList = null;
        removedApList = null;
        this.context = context;
        wifiManager = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE));
        apList = new ArrayList<>();
        removedApList = new ArrayList<>();

        parseRemoveWifiConf(context);
    }

    /**
     * Reflection is used because the field is set directly on the object; the value is only
     * applied on API 31 and above and only when the backup carried one. A value other than "true"
     * (case-insensitive) parses to false, and any reflection failure is logged and the
     * configuration is left unchanged.
     */
    private void setAllowAutojoin(WifiConfiguration wifiConfiguration, AP accessPoint) {
        if (Build.VERSION.SDK_INT >= 31 && !TextUtils.isEmpty(accessPoint.getAllowAutoJoin())) {
            try {
                boolean bAllowAutojoin = Boolean.parseBoolean(accessPoint.getAllowAutoJoin());
                Field field = wifiConfiguration.getClass().getDeclaredField("allowAutojoin");
                field.set(wifiConfiguration, bAllowAutojoin);
            } catch (Exception ex) {
                ASlog.errorWithThrowable("WifiBackupInterface", "setAllowAutojoin error :", ex);
            }
        }
    }

    // Hex-encoded SSIDs are decoded; the result is always quoted
    private String toSsid(String data) {
        // An empty or null input returns an empty string, which the caller then wraps in quotes.
        if (TextUtils.isEmpty(data)) {
            return "";
        }

        if (data.startsWith("\"")) {
            return data;
        }

        // A hex form always has an even length, so an odd-length name is taken as plain text and
        // only quoted.
        if (data.length() % 2 != 0) {
            return  "\"" + data + "\"";
        }

        // An even-length plain name such as "Home" is also parsed as hex and throws
        // NumberFormatException; restoreWifi catches that and falls back to the raw SSID. A real
        // hex name like "4142" becomes bytes 0x41 0x42, then "AB", then "\"AB\"".
        byte[] bytes = hexToBytes(data);
        // Bytes are decoded with the platform default charset.
        String strSsid = new String(bytes);
        if (!strSsid.startsWith("\"")) {
            strSsid = "\"" + strSsid + "\"";
        }
        return strSsid;
    }

    /**
     * Serialises one entry with VWifi and writes it; a null serialisation or an IOException both
     * return false, which makes processWifiBackup stop with 8194.
     */
    private boolean writeApConfig(AP accessPoint, Writer writer) {
        String vWifiItem = VWifi.toVWifiText(accessPoint);
        if (null == vWifiItem) {
            ASlog.debugTagged("WifiBackupInterface", "backup1WifiConfiguration vWifiItem is null");
            return false;
        }

        try {
            writer.write(vWifiItem);
        } catch (IOException e) {
            ASlog.errorWithThrowable("WifiBackupInterface", "backup1WifiConfiguration", e);
            return false;
        }

        return true;
    }

    /**
     * Converts each two-character pair to one byte, so "4142" yields two bytes. A trailing odd
     * character would be ignored, but toSsid never passes an odd length.
     */
    private byte[] hexToBytes(String hexString) {
        byte[] bytes = new byte[hexString.length() / 2];
        for (int i = 0; i < hexString.length() / 2; i++) {
            int value = Integer.parseInt(hexString.substring(i * 2, (i * 2) + 2), 16);
            bytes[i] = (byte) (value & 0xFF);
        }
        return bytes;
    }

    // Copies the wifi config file with root and, for app-private destinations, gives it to this app's uid
    private int copyConfigFile(Context context, String wifiFile, String copyToFile) {
        // Both root calls run inside synchronized(this) so copies and owner changes made through
        // one instance do not overlap.
        IRoot root = RootWraper.getRoot(context);
        synchronized (this) {
            final int errorCode = root.copyPath(wifiFile, copyToFile);
            if (errorCode != 0) {
                ASlog.debugTagged("WifiBackupInterface", "Failed to copy to " + copyToFile);
                return 8194;
            }
        }
        // Destinations under /data/ or inside the app-specific external folder are handed to this
        // app's uid so the app can read and later delete the copy; any other destination keeps the
        // owner the root copy gave it.
        if (copyToFile.startsWith("/data/")) {
            String uid = "0";
            try {
                String packageName = context.getPackageName();
                // The uid is read from this app's own package info; a lookup failure aborts with
                // 8194 even though the copy already exists.
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_ACTIVITIES);
                uid = Integer.toString(info.uid);
            } catch (Exception e) {
                ASlog.debugTagged("WifiBackupInterface", "Failed to get uid");
                return 8194;
            }
            synchronized (this) {
                final int mapNum = root.changeOwner(uid, copyToFile);
                if (mapNum != 0) {
                    ASlog.debugTagged("WifiBackupInterface", "Failed to remove file attributes");
                    return 8194;
                }
            }
        } else if (copyToFile.contains("Android/data/com.talletia.cloud/")) {
            String uid = "0";
            try {
                String packageName = context.getPackageName();
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_ACTIVITIES);
                uid = Integer.toString(info.uid);
            } catch (Exception e) {
                ASlog.debugTagged("WifiBackupInterface", "Failed to get uid");
                return 8194;
            }
            synchronized (this) {
                final int mapNum = root.changeOwner(uid, copyToFile);
                if (mapNum != 0) {
                    ASlog.debugTagged("WifiBackupInterface", "Failed to remove file attributes");
                    return 8194;
                }
            }
        }
        // Only reached when the copy and any needed owner change both succeeded.
        return 8193;
    }

    /**
     * Reads the hotspot JSON file and maps it onto WifiApInfo. Returns null when the file cannot
     * be read, the JSON maps to nothing, or parsing throws, because the exception is caught before
     * any assignment.
     */
    private WifiApInfo parseApInfo(String fileName) {
        WifiApInfo wifiApInfo = null;
        try {
            String jsonString = JsonUtils.readFileByPath(fileName);
            ASlog.debugTagged("WifiBackupInterface", "parseDstPath length:" + (null == jsonString ? -1 : jsonString.length()));
            if (null == jsonString) {
                return null;
            }

            Gson gson = new Gson();
            wifiApInfo = gson.fromJson(jsonString, WifiApInfo.class);
            if (wifiApInfo == null) {
                ASlog.errorTagged("WifiBackupInterface", "wifiApInfo == null");
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ASlog.errorTagged("WifiBackupInterface", "parseDstPath exception");
        }

        return wifiApInfo;
    }

    /**
     * API 30 and above always read the apex data store. Below that the choice depends on
     * isLegacyMode, which returns true, so the WifiConfigStore.xml path is used.
     */
    private String getWifiConfigPath() {
        if (Build.VERSION.SDK_INT >= 30) {
            return apexWifiConfigStorePath;
        } else {
            if (isLegacyMode()) {
                return wifiConfigStorePath;
            } else {
                return wpaSupplicantPath;
            }
        }
    }

    /**
     * Creates the target file through FileHelper and wraps it in a UTF-8 writer. An IOException is
     * logged and null is returned, which processWifiBackup treats as failure.
     */
    private Writer createWriter(String basePath, String vwifiFileName) {
        FileHelper fileHelperInstance = null;
        File file = null;
        Writer writer = null;

        try {
            fileHelperInstance = new FileHelper(composer.getContext());
            file = fileHelperInstance.createFile(basePath + vwifiFileName);

            writer = new OutputStreamWriter(new FileOutputStream(file), "utf-8");
        } catch (IOException e) {
            ASlog.errorMsg(e.getMessage());
        }

        return writer;
    }

    /**
     * Plain linear search over SECURITY_TYPES; a null keyMgmt simply returns false.
     */
    private boolean isSecurityType(String keyMgmt) {
        for (String type : SECURITY_TYPES) {
            if (type.equals(keyMgmt)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when the entry is the currently connected network and its SSID also matches the
     * percent-and-four-digits pattern. parseBackupWifiConf uses it to leave that one entry out of
     * a backup.
     */
    private boolean isConnectedSsid(String connnectedSsid, ParseWifiConf.WifiConfInfo wifiConfInfo) {
        String ssid = wifiConfInfo.getSsid();
        return TextUtils.equals(connnectedSsid, ssid) && isWeshareSsid(ssid);
    }

    /**
     * Receives the SSID with quotes already stripped. Rejects null or empty names, names starting
     * with a fixed percent-suffixed prefix, and one exact fixed name.
     */
    private boolean isValidSsid(String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return false;
        }

        if (ssid.startsWith("WeShare%") || ssid.equals("weshare%12345")) {
            return false;
        }
        return true;
    }

    /**
     * Matches names that end in a percent sign followed by exactly four digits, with or without
     * surrounding quotes; "\"Room%1234\"" and "Room%1234" match, "Room%123" does not.
     */
    public static boolean isWeshareSsid(String ssid) {
        return ssid.matches("\"(.*?)%\\d{4}\"") || ssid.matches("(.*?)%\\d{4}");
    }

    /**
     * Below API 30 Wi-Fi is switched on through WifiManager; from API 30 it goes through
     * BindPlatService. The method waits one second, then polls every 200 units of sleep until
     * Wi-Fi reports enabled or 80000 ms have passed. An interrupt just ends the wait, and the
     * returned value is the state read afterwards, not the result of the enable call.
     */
    private boolean openWifi() {
        if (!wifiManager.isWifiEnabled()) {
            ASlog.debugMsg("!wifiManager.isWifiEnabled");
            if (Build.VERSION.SDK_INT < 30) {
                wifiManager.setWifiEnabled(true);
            } else {
                BindPlatService.getInstance().setWifiEnabled(true);
            }

            try {
                long beginWaitTime = System.currentTimeMillis();
                Thread.sleep(1000);
                while (!wifiManager.isWifiEnabled()) {
                    if (System.currentTimeMillis() - beginWaitTime > 80000) {
                        ASlog.debugMsg("break waiting for time out(10000)");
                        break;
                    }
                    Thread.sleep(200);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                ASlog.debugMsg("openWifi InterruptedException");
            }
        }

        boolean bEnabled = wifiManager.isWifiEnabled();

        ASlog.debugMsg("openWifi wifiStatusOpen:" + bEnabled);
        return bEnabled;
    }

    /**
     * Always true, so parsing uses wifiXmlUtil and the XML store path throughout.
     */
    private boolean isLegacyMode() {
        return true;
    }

    /**
     * Builds apList for a backup. The system file is copied to the app-specific folder, parsed,
     * and the copy is deleted before the null check, so it is removed even when parsing yields
     * nothing.
     */
    private void parseBackupWifiConf(Context context) {
        // Read once before the loop; isConnectedSsid compares each entry against this value, which
        // is in the quoted form WifiManager returns.
        String connneted_ssid = wifiManager.getConnectionInfo().getSSID();
        ASlog.debugMsg("abc parseWifiConf_fromBackup connneted_ssid1=" + connneted_ssid);
        String dstFileName = PathInfo.getExternalStoragePath(context) + "/Android/data/com.talletia.cloud/" + backupFileName;
        String wifiSrcFile = getWifiConfigPath();
        int result = copyConfigFile(context, wifiSrcFile, dstFileName);
        if (result == 8193) {
            List<ParseWifiConf.WifiConfInfo> wifiConfInfos = null;
            if (isLegacyMode()) {
                wifiConfInfos = wifiXmlUtil.parseWifiConfFile(dstFileName);
            } else {
                ParseWifiConf parseWifiConf = new ParseWifiConf();
                wifiConfInfos = parseWifiConf.parseNetworks(dstFileName);
            }
            File bedongltbfile = new File(dstFileName);
            bedongltbfile.delete();
            if (wifiConfInfos == null)
                return;
            int size = wifiConfInfos.size();
            for (int index = 0; index < size; index++) {
                ParseWifiConf.WifiConfInfo wifiConfInfo = wifiConfInfos.get(index);
                // Entries are skipped when they match the connected pattern network, carry
                // placeholderPsk, use a key management outside SECURITY_TYPES, or fail
                // isValidSsid. Only the remaining entries reach apList.
                if (!isConnectedSsid(connneted_ssid, wifiConfInfo)) {
                    if (!TextUtils.isEmpty(wifiConfInfo.getPsk())) {
                        if (wifiConfInfo.getPsk().equals(placeholderPsk)) {
                            continue;
                        }
                    }
                    AP accessPoint;
                    String is_ssid;
                    //Only backup wifi configure with the following security methods
                    String keyMgmt = wifiConfInfo.getKeyMgmt();
                    boolean isSecurity = isSecurityType(keyMgmt);
                    if (isSecurity) {
                        accessPoint = new AP(wifiConfInfo.getSsid(),
                                wifiConfInfo.getPsk(),
                                wifiConfInfo.getKeyMgmt(),
                                wifiConfInfo.getScanSsid());
                        // Only the backup path records the auto-join flag, and only on API 31 and
                        // above, matching the version check in setAllowAutojoin.
                        if (Build.VERSION.SDK_INT >= 31) {
                            accessPoint.setAllowAutoJoin(wifiConfInfo.getAllowAutoJoin());
                        }
                        is_ssid = null;

                        if (accessPoint.getSsid() != null)
                            is_ssid = accessPoint.getSsid().replaceAll("\"", "");
                        if (isValidSsid(is_ssid)) {
                            apList.add(accessPoint);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same copy, parse and delete sequence as parseBackupWifiConf, but it keeps the connected
     * network and records no auto-join flag. Its accepted key-management values are listed inline
     * and do not include "8", unlike SECURITY_TYPES. Results go into apList.
     */
    private void parseRemoveWifiConf(Context context) {
        ASlog.debugMsg("WifiBackupInterface wowo parseWifiConf_fromRemove");

        String dstFileName = PathInfo.getExternalStoragePath(context) + "/Android/data/com.talletia.cloud/" + removeFileName;
        String wifiSrcFile = getWifiConfigPath();

        int result = copyConfigFile(context, wifiSrcFile, dstFileName);
        if (result == 8193) {
            List<ParseWifiConf.WifiConfInfo> wifiConfInfos = null;
            if (isLegacyMode()) {
                wifiConfInfos = wifiXmlUtil.parseWifiConfFile(dstFileName);
            } else {
                ParseWifiConf parseWifiConf = new ParseWifiConf();
                wifiConfInfos = parseWifiConf.parseNetworks(dstFileName);
            }
            File bedongltbfile = new File(dstFileName);
            bedongltbfile.delete();
            if (wifiConfInfos == null)
                return;
            int size = wifiConfInfos.size();
            for (int index = 0; index < size; index++) {
                ParseWifiConf.WifiConfInfo wifiConfInfo = wifiConfInfos.get(index);
                if (!TextUtils.isEmpty(wifiConfInfo.getPsk())) {
                    if (wifiConfInfo.getPsk().equals(placeholderPsk)) {
                        continue;
                    }
                }
                AP accessPoint;
                String is_ssid;
                //Only backup wifi configure with the following security methods
                String keyMgmt = wifiConfInfo.getKeyMgmt();
                // A null key-management value would throw here, because equals is called on the
                // value itself.
                if (keyMgmt.equals("0") || keyMgmt.equals("1") || keyMgmt.equals("2") || keyMgmt.equals("4") || keyMgmt.equals("6")) {
                    accessPoint = new AP(wifiConfInfo.getSsid(),
                            wifiConfInfo.getPsk(),
                            wifiConfInfo.getKeyMgmt(),
                            wifiConfInfo.getScanSsid());
                    is_ssid = null;

                    if (accessPoint.getSsid() != null)
                        is_ssid = accessPoint.getSsid().replaceAll("\"", "");
                    if (isValidSsid(is_ssid)) {
                        apList.add(accessPoint);
                    }
                }
            }
        }
        ASlog.debugMsg("WifiBackupInterface wowo parseWifiConf_fromRemove wifiAPList size = " + apList.size());
    }

    /**
     * Fills apList with the networks already configured on the device before a restore.
     * restoreWifi then skips any restored SSID that matches one of these entries.
     */
    private void loadWifiConfFromFile(Context context) {
        String dstFileName = PathInfo.getExternalStoragePath(context) + "/Android/data/com.talletia.cloud/" + backupFileName;
        String wifiSrcFile = getWifiConfigPath();

        int result = copyConfigFile(context, wifiSrcFile, dstFileName);
        if (result == 8193) {

            List<ParseWifiConf.WifiConfInfo> wifiConfInfos = null;
            if (isLegacyMode()) {
                wifiConfInfos = wifiXmlUtil.parseWifiConfFile(dstFileName);
            } else {
                ParseWifiConf parseWifiConf = new ParseWifiConf();
                wifiConfInfos = parseWifiConf.parseNetworks(dstFileName);
            }
            File bedongltbfile = new File(dstFileName);
            bedongltbfile.delete();
            if (wifiConfInfos == null)
                return;
            int size = wifiConfInfos.size();

            for (int index = 0; index < size; index++) {
                ParseWifiConf.WifiConfInfo wifiConfInfo = wifiConfInfos.get(index);

                // Entries whose PSK equals placeholderPsk are skipped in all three loaders.
                if (!TextUtils.isEmpty(wifiConfInfo.getPsk())) {
                    if (wifiConfInfo.getPsk().equals(placeholderPsk)) {
                        continue;
                    }
                }

                //Only backup wifi configure with the following security methods
                String keyMgmt = wifiConfInfo.getKeyMgmt();
                if (isSecurityType(keyMgmt)) {
                    AP accessPoint = new AP(wifiConfInfo.getSsid(),
                            wifiConfInfo.getPsk(),
                            wifiConfInfo.getKeyMgmt(),
                            wifiConfInfo.getScanSsid());

                    String is_ssid = null;
                    if (accessPoint.getSsid() != null)
                        is_ssid = accessPoint.getSsid().replaceAll("\"", "");
                    if (isValidSsid(is_ssid)) {
                        apList.add(accessPoint);
                    }
                }
            }
        }
    }


    /**
     * Writes every apList entry to one file. Cancellation is checked before each entry and returns
     * 8195, and the first failed write returns 8194. The finally block closes the writer on every
     * exit path, including those early returns.
     */
    private int processWifiBackup(String basePath, String vwifiFileName) {
        ASlog.debugTagged("WifiBackupInterface", "processWIFIBackup");
        Writer writer = null;
        int iRet = 8193;

        try {
            writer = createWriter(basePath, vwifiFileName);
            if (null == writer) {
                ASlog.debugTagged("WifiBackupInterface", "processWIFIBackup writer is null");
                iRet = 8194;
                return iRet;
            } else {
                int size = apList.size();
                for (int index = 0; index < size; index++) {
                    if (composer.isCancelled()) {
                        ASlog.debugTagged("WifiBackupInterface", "processWIFIBackup is canceled i=" + index);
                        return 8195;
                    }
                    AP accessPoint = apList.get(index);
                    if (writeApConfig(accessPoint, writer)) {
                        // Each written entry advances the Composer's progress, which is checked
                        // against the expected count below.
                        composer.incrementProgress();
                    } else {
                        return 8194;
                    }
                }
            }
        } finally {
            if (null != writer) {
                try {
                    writer.close();
                } catch (IOException e) {
                    // This change only counts when the try block finished normally; a return
                    // already taken inside the try keeps its own value.
                    iRet = 8194;
                    ASlog.errorWithThrowable("WifiBackupInterface", "processWIFIBackup writer close", e);
                }
            }
        }

        // getErrorCount is used as the expected total here. With 3 entries written, progress must
        // equal 3, otherwise the backup is reported as 8194.
        if (composer.getProgress() != composer.getErrorCount()) {
            iRet = 8194;
            ASlog.debugTagged("WifiBackupInterface", "processWIFIBackup num is not right");
        }
        return iRet;
    }

    /**
     * Saves the hotspot settings as JSON. The security type is only queried on API 30 and above
     * and stays -1 below that. Nothing is written when the SSID is empty, or on API 30 and above
     * when the type is still -1.
     */
    public void backupWifiApInfo() {
        ASlog.debugTagged("WifiBackupInterface", "startWifiAPInfoBackup");
        try {
            if (null == context) {
                context = ApplicationHelper.getAppContext();
            }

            int sdkInt = Build.VERSION.SDK_INT;
            String wifiApSsid = BindPlatService.getInstance().getWifiApSsid();
            String wifiApPassword = BindPlatService.getInstance().getWifiApPassword();
            int wifiAPSecurityType = -1;
            if (sdkInt >= 30) {
                wifiAPSecurityType = BindPlatService.getInstance().getWifiApSecurityType();
            }
            // The password is masked in the log and only shown as present or absent.
            ASlog.debugTagged("WifiBackupInterface", "wifiAPInfoBackup ssid=" + wifiApSsid + " password=" + (TextUtils.isEmpty(wifiApPassword) ? "" : "***") + " securityType=" + wifiAPSecurityType);

            if (TextUtils.isEmpty(wifiApSsid)) {
                return;
            }
            if (sdkInt >= 30 && wifiAPSecurityType == -1) {
                return;
            }

            WifiApInfo wifiApInfo = new WifiApInfo(wifiApSsid,
                    wifiApPassword,
                    wifiAPSecurityType);
            Gson gson = new Gson();
            // Gson writes the WifiApInfo fields a, b and c as the JSON keys, so restoreWifiApInfo
            // depends on those field names staying the same.
            String json = gson.toJson(wifiApInfo);

            ASlog.debugTagged("WifiBackupInterface", "backup wifi ap, json length=" + json.length());

            String jsonPath = RootWraper.ensureNonEmpty(composer.getOutPath());
            File jsonFile = new File(jsonPath);
            if (!jsonFile.exists()) {
                // mkdir creates only the last folder level, unlike mkdirs in backupWifi.
                jsonFile.mkdir();
            }

            JsonUtils.writeFileByPath(composer.getOutPath() + "WifiApInfo.json", json);
            // Progress advances once for the single hotspot entry, matching the count of 1 from
            // getApCountForBackup.
            composer.incrementProgress();
        } catch (Exception e) {
            ASlog.errorWithThrowable("WifiBackupInterface", "wifiAPInfoBackup", e);
        }
    }

    /**
     * Restores hotspot settings from the JSON written by backupWifiApInfo. Any exception,
     * including one from a null parse result, is caught and logged.
     */
    public void restoreWifiApInfo(String apFilePath) {
        ASlog.debugTagged("WifiBackupInterface", "startWifiAPInfoRestore path=\"" + apFilePath + "\"");
        try {
            WifiApInfo wifiApInfo = parseApInfo(apFilePath);
            String wifiApSsid = wifiApInfo.a;
            String wifiApPassword = wifiApInfo.b;
            int securityType = wifiApInfo.c;

            if (TextUtils.isEmpty(wifiApSsid)) {
                return;
            }
            // API 30 and above set SSID, password and security type in one call. Below that the
            // SSID and password are set separately, the stored security type is not used, and
            // progress only advances when both calls succeed.
            if (Build.VERSION.SDK_INT >= 30) {
                if (BindPlatService.getInstance().setWifiApConfiguration(wifiApSsid, wifiApPassword, securityType)) {
                    composer.incrementProgress();
                }
            } else {
                if (BindPlatService.getInstance().setWifiApSsid(wifiApSsid)) {
                    if (BindPlatService.getInstance().setWifiApPassword(wifiApPassword)) {
                        composer.incrementProgress();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            ASlog.errorWithThrowable("WifiBackupInterface", "wifiAPInfoRestore failed,", e);
        }
    }

    /**
     * The raw system config is first copied into the backup folder under backupFileName. Only when
     * that copy returns 8193 is the VWIFI text file written; otherwise the copy's failure code is
     * returned unchanged.
     */
    public int backupWifi() {
        ASlog.debugTagged("WifiBackupInterface", "startWifiInfoBackup");
        int result = 8194;
        String backupRootPath = RootWraper.ensureNonEmpty(composer.getOutPath());

        File file = new File(backupRootPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        String backupFile = backupRootPath + backupFileName;
        String wifiSrcFile = getWifiConfigPath();
        // Copy the wifi config file to the backup folder
        result = copyConfigFile(composer.getContext(), wifiSrcFile, backupFile);
        ASlog.debugTagged("WifiBackupInterface", "copy wifi config file iRet=" + result);

        if (8193 == result) {

            // When this check passes, the text is written through a temporary file by
            // RootFileWrapper. The callback's own 8193 check decides success, and the outer result
            // is set from writeFileViaTmp's boolean. Otherwise processWifiBackup writes straight
            // into the output folder.
            if (CommonFunctions.isPathTwoWritable()) {
                if (RootFileWrapper.writeFileViaTmp(composer.getOutPath(), "wifi.vwifi", new RootFileWrapper.OnWriteCb() {
                    @Override
                    public boolean onWrite(String tmpDir, String tmpFileName) {
                        int result = processWifiBackup(tmpDir, tmpFileName);
                        return result == 8193;
                    }
                })) {
                    result = 8193;
                } else {
                    result = 8194;
                }
            } else {
                result = processWifiBackup(composer.getOutPath(), "wifi.vwifi");
            }
        }

        return result;
    }

    /**
     * Re-adds networks from wifi.vwifi. An open hotspot is stopped and Wi-Fi is switched on first,
     * and Wi-Fi is switched back off at the end if it was off before. The reader is closed on
     * every path: here when Wi-Fi cannot be enabled, otherwise in the subscriber's finally block.
     */
    public int restoreWifi() {
        ASlog.debugTagged("WifiBackupInterface", "startWifiInfoRestore");
        final BufferedReader reader = FileHelper.openReader(composer.getOutPath() + "wifi.vwifi");
        if (reader == null) {
            ASlog.errorTagged("WifiBackupInterface", "startWifiInfoRestore reader == null");
            return 8197;
        }

        if (WifiMangerUtil.isWifiApEnabled(composer.getContext())) {
            ASlog.errorTagged("WifiBackupInterface", "startWifiInfoRestore stopWifiAp");
            WifiMangerUtil.stopTethering(composer.getContext());
        }

        // A one-element array so the anonymous error consumer can change the result; it stays 8193
        // unless an error, cancellation or count mismatch changes it.
        final int[] result = new int[]{8193};
        boolean wasOpen = wifiManager.isWifiEnabled();
        if (!openWifi()) {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return 8194;
        }

        Observable<Integer> observable = Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Integer> emitter) throws Exception {
                try {
                    String line = reader.readLine();
                    int nEnd = 0;
                    int nFail = 0;
                    // Lines outside a BEGIN:VWIFI ... END:VWIFI block are ignored. Each block's
                    // inner lines are collected and handled as one entry, and cancellation is
                    // checked between lines.
                    while (null != line && !composer.isCancelled()) {
                        if (!"BEGIN:VWIFI".equals(line)) {
                            line = reader.readLine();
                            continue;
                        }

                        // Collect the lines of one VWIFI entry
                        List<String> vWifiLines = new LinkedList<String>();
                        line = reader.readLine();
                        while ((null != line && !composer.isCancelled() && !"END:VWIFI".equals(line))) {
                            vWifiLines.add(line);
                            line = reader.readLine();
                        }
                        nEnd++;
                        ASlog.errorTagged("WifiBackupInterface", "wowo count=" + nEnd);
                        //Check WIFI status
                        boolean isWifiEnabled = wifiManager.isWifiEnabled();
                        // If Wi-Fi turns off mid-restore, the stream ends with an error and the
                        // remaining entries are not read.
                        if (isWifiEnabled) {
                            if (!composer.isCancelled()) {
                                AP accessPoint = VWifi.fromVWifiLines(vWifiLines);
                                // Entries whose SSID starts with this fixed prefix are not
                                // restored; reading the next line here moves past END:VWIFI, just
                                // as the normal path does at the bottom of the loop.
                                if (accessPoint.getSsid().startsWith("weshare_")) {
                                    line = reader.readLine();
                                    continue;
                                }
                                WifiConfiguration wifiConfig = new WifiConfiguration();
                                try {
                                    wifiConfig.SSID = toSsid(accessPoint.getSsid());
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                    wifiConfig.SSID = accessPoint.getSsid();
                                }
                                // A fallback SSID can still be unquoted, so quotes are added here.
                                // WifiConfiguration expects plain-text SSIDs in quotes, and the
                                // duplicate check compares against this quoted form.
                                if (wifiConfig.SSID != null && !wifiConfig.SSID.startsWith("\"")) {
                                    wifiConfig.SSID = "\"" + wifiConfig.SSID + "\"";
                                }
                                wifiConfig.preSharedKey = accessPoint.getPsk();
                                // The stored value is used directly as the KeyMgmt bit index. A
                                // non-numeric value throws NumberFormatException, which ends the
                                // whole restore through the outer catch.
                                int nKeyMgr = Integer.parseInt(accessPoint.getKeyMgmt());
                                wifiConfig.allowedKeyManagement.set(nKeyMgr);
                                // On API levels above 30, value 2 is replaced with WPA_PSK only.
                                if (nKeyMgr == 2 && Build.VERSION.SDK_INT > 30) {
                                    wifiConfig.allowedKeyManagement.clear();
                                    wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                                }
                                // The code maps value 8 to SECURITY_TYPE_SAE on API 30 and above,
                                // and falls back to WPA_PSK below that.
                                if (nKeyMgr == 8) {
                                    if (Build.VERSION.SDK_INT >= 30) {
                                        wifiConfig.setSecurityParams(WifiConfiguration.SECURITY_TYPE_SAE);
                                    } else {
                                        wifiConfig.allowedKeyManagement.clear();
                                        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                                    }
                                }

                                if (accessPoint.getScanSsid() != null && accessPoint.getScanSsid().equals("1")) {
                                    wifiConfig.hiddenSSID = true;
                                }

                                // A stored PSK of just two quotes means no key, so any secured
                                // entry with it is restored as an open network with KeyMgmt NONE.
                                if (TextUtils.equals("\"\"", wifiConfig.preSharedKey) && nKeyMgr != 0) {
                                    wifiConfig.preSharedKey = null;
                                    wifiConfig.allowedKeyManagement.clear();
                                    wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                                }

                                // setAllowAutojoin
                                setAllowAutojoin(wifiConfig, accessPoint);

                                ASlog.debugTagged("WifiBackupInterface", "wowo ssid:"
                                        + wifiConfig.SSID + ", key:"
                                        + (null == wifiConfig.preSharedKey ? null : "***") + ", keyMgs:"
                                        + wifiConfig.allowedKeyManagement + ", scan_ssid:"
                                        + wifiConfig.hiddenSSID);
                                // apList holds the device's current networks, loaded by the
                                // restore constructor. Its raw ssid field is compared with the
                                // quoted SSID, so only entries stored in quoted form can match.
                                boolean exist = false;
                                int size = apList.size();
                                for (int i = 0; i < size; i++) {
                                    AP targetAcesspoint = apList.get(i);
                                    if (targetAcesspoint.ssid.equals(wifiConfig.SSID)) {
                                        exist = true;
                                        break;
                                    }
                                }
                                if (!exist) {
                                    int netWorkId = wifiManager.addNetwork(wifiConfig);
                                    ASlog.debugTagged("WifiBackupInterface", "wowo add netword result:" + netWorkId);
                                    // A failed enableNetwork aborts the stream with an error. A
                                    // failed addNetwork emits -1 and is counted in nFail, so the
                                    // loop continues and the error is raised after the last entry.
                                    if (netWorkId != -1) {
                                        if (!wifiManager.enableNetwork(netWorkId, false)) {
                                            ASlog.errorTagged("WifiBackupInterface", "wifi enableNetwork failed");
                                            emitter.onError(new Throwable("wifi enableNetwork networkId=" + netWorkId + " failed"));
                                            break;
                                        }
                                        emitter.onNext(netWorkId);
                                    } else {
                                        ASlog.errorTagged("WifiBackupInterface", "addNetwork failed");
                                        emitter.onNext(netWorkId);
                                        nFail++;
                                    }
                                } else {
                                    ASlog.debugTagged("WifiBackupInterface", wifiConfig.SSID + " exists");
                                    // Already present networks emit -2; the subscriber counts any
                                    // id other than INVALID_NETWORK_ID as progress, so these still
                                    // advance the count.
                                    emitter.onNext(-2);
                                }
                            }
                        } else {
                            ASlog.errorTagged("WifiBackupInterface", "wowo wifi is closed, waiting");
                            emitter.onError(new Throwable("Wifi is Closed"));
                            break;
                        }
                        line = reader.readLine();
                    }
                    // After onError the following onComplete has no effect, so any failed add
                    // turns the overall result into 8194.
                    if (nFail > 0) {
                        emitter.onError(new Throwable("restore wifi failed count=" + nFail));
                    }
                    ASlog.debugTagged("WifiBackupInterface", "wowo startWifiInfoRestore exit");
                    emitter.onComplete();
                } catch (Exception e) {
                    ASlog.errorWithThrowable("WifiBackupInterface", "wowo startWifiInfoRestore failed", e);

                    emitter.onError(e);
                } finally {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // The reading runs on the io scheduler while this thread blocks until the stream ends. The
        // timeout errors out when 10000 ms pass without a new emission, including before the first
        // one.
        observable.subscribeOn(Schedulers.io()).timeout(10000L, TimeUnit.MILLISECONDS).blockingSubscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                ASlog.debugTagged("WifiBackupInterface", "success networkId=" + integer);
                if (integer != WifiConfiguration.INVALID_NETWORK_ID) {
                    ASlog.debugTagged("WifiBackupInterface", "success networkId=" + integer);
                    composer.incrementProgress();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                ASlog.errorWithThrowable("WifiBackupInterface", "failed", throwable);
                result[0] = 8194;
            }
        });
        // Wi-Fi is switched off again only if it was off before; this runs even when the restore
        // failed.
        if (!wasOpen) {
            if (Build.VERSION.SDK_INT < 30) {
                wifiManager.setWifiEnabled(false);
            } else {
                BindPlatService.getInstance().setWifiEnabled(false);
            }
        }
        if (composer.isCancelled()) {
            result[0] = 8195;
        }

        ASlog.debugTagged("WifiBackupInterface", "wowo startWifiInfoRestore curNum=" + composer.getProgress() + ",totalNum=" + composer.getErrorCount());
        // An expected total of zero skips this check. With 4 entries expected and only 3 counted,
        // the result becomes 8194 even if the stream itself finished without error.
        if (composer.getErrorCount() > 0 && composer.getProgress() != composer.getErrorCount()){
            result[0] = 8194;
        }
        ASlog.debugTagged("WifiBackupInterface", "wowo startWifiInfoRestore result = " + result[0]);
        return result[0];
    }

    /**
     * Networks read from the device's system config; their meaning (current device state or backup
     * source) depends on which constructor ran.
     */
    private List<AP> apList;
    /**
     * Filled only by removeWifiAp; the two Composer constructors leave it null.
     */
    private List<AP> removedApList;
    private WifiManager wifiManager;
    private Composer composer;
    private Context context;

    /**
     * A PSK equal to this marker makes all three loaders skip the entry.
     */
    private final String placeholderPsk = "\"Mjkd86jEMGn79KhKll298Uu7-deleted\"";
    private String wpaSupplicantPath = "/data/misc/wifi/wpa_supplicant.conf";
    private String wifiConfigStorePath = "/data/misc/wifi/WifiConfigStore.xml";
    private String apexWifiConfigStorePath = "/data/misc/apexdata/com.android.wifi/WifiConfigStore.xml";
    /**
     * Name used for the temporary parsed copy in the app-specific folder and for the raw config
     * copy placed in the backup folder.
     */
    private String backupFileName = "wifi.bat";
    private String removeFileName = "removewifi.bat";

    @SuppressLint("WifiManagerLeak")
    public WifiBackupInterface(Composer composer) {
        apList = null;
        removedApList = null;
        this.composer = composer;
        wifiManager = ((WifiManager) this.composer.getContext().getSystemService(Context.WIFI_SERVICE));
        apList = new ArrayList<>();
        parseBackupWifiConf(this.composer.getContext());
    }

    @SuppressLint("WifiManagerLeak")
    public WifiBackupInterface(Composer composer, boolean isRestore) {
        apList = null;
        removedApList = null;
        this.composer = composer;
        apList = new ArrayList<>();
        wifiManager = ((WifiManager) this.composer.getContext().getSystemService(Context.WIFI_SERVICE));
        loadWifiConfFromFile(this.composer.getContext());
    }

    /**
     * A fixed 200 per network; 5 networks give 1000.
     */
    public long getEstimatedTime() {
        return getApCount() * 200;
    }

    public int getApCount() {
        return apList.size();
    }

    /**
     * Counts the hotspot as one item when an SSID is configured. Both an empty SSID and an
     * exception give 0.
     */
    public int getApCountForBackup() {
        int apCount = 0;
        try {
            String wifiApSsid = BindPlatService.getInstance().getWifiApSsid();
            if (!TextUtils.isEmpty(wifiApSsid)) {
                apCount = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ASlog.errorWithThrowable("WifiBackupInterface", "getAPCountForBackup failed,", e);
        }
        return apCount;
    }

    /**
     * Matches SSIDs exactly as stored, quotes included. Matching entries are copied into
     * removedApList and stay in apList; calling twice with the same SSID adds them twice.
     */
    public void removeWifiAp(String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return;
        }

        if (apList.size() == 0) {
            ASlog.warnMsg("XYZ wifiAPList is not init, will not restore ssid:" + ssid);
            return;
        }
        Iterator iterator = apList.iterator();
        while (iterator.hasNext()) {
            AP removeAccessPoint = (AP) iterator.next();
            if (ssid.equals(removeAccessPoint.getSsid())) {
                ASlog.debugMsg("WifiBackupInterface wowo removeWifiAp ssid:" + ssid);
                removedApList.add(removeAccessPoint);
            }
        }
    }

    /**
     * Hotspot settings carried between backupWifiApInfo and restoreWifiApInfo through Gson.
     */
    public class WifiApInfo {
        public WifiApInfo(String wifiApSsid, String wifiApPassword, int wifiAPSecurityType) {
            a = wifiApSsid;
            b = wifiApPassword;
            c = wifiAPSecurityType;
        }

        // Field names are the keys of the backed-up JSON: ssid, password, security type
        public String a;
        public String b;
        public int c;
    }
}
