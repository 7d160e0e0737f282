/*
 * Counts how many items of each data type a backup folder holds and returns those counts by type.
 * load takes a backup root and resets the counts. It counts picture, audio and video items by
 * walking their subfolders, and reads the other types from the amount element in each subfolder's
 * descript.xml. getItemCount then reads the counts from the shared singleton, so it returns zero
 * for every type until load has run. Static helpers also parse descript.xml for a media path and
 * test path strings for fixed segments.
 */
package com.braranor.backup.utils;

import android.text.TextUtils;
import android.util.Xml;

import com.braranor.backup.composer.DataType;
import com.braranor.log.ASlog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class ManifestInfo {
    private static ManifestInfo instance = null;
    private int alarmCount;
    private int alarmTotal;
    private int audioCount;
    private int calendarCount;
    private int callLogCount;
    private int contactCount;
    private int noteCount;
    private int pictureCount;
    private int smsCount;
    private int spare;
    private int videoCount;

    public static class Item {}

    private ManifestInfo() {
        this.spare = 0;
        this.alarmCount = 0;
        this.pictureCount = 0;
        this.audioCount = 0;
        this.videoCount = 0;
        this.contactCount = 0;
        this.smsCount = 0;
        this.calendarCount = 0;
        this.callLogCount = 0;
        this.alarmTotal = 0;
        this.noteCount = 0;
    }

    /**
     * Looks for descript.xml directly inside dir. A null dir or a missing file gives 0 without
     * parsing.
     */
    public static int getDescriptCount(File dir) {
        if (dir == null) {
            return 0;
        }
        dir = new File(dir.getPath() + "/descript.xml");
        if (!dir.exists()) {
            return 0;
        }
        return parseAmount(dir);
    }

    /**
     * Expects the root element backup_descript and returns the integer text of the first non-empty
     * amount element after it. For example,
     * "<backup_descript><amount>42</amount></backup_descript>" gives 42. A missing root tag, a
     * wrong root tag, a missing amount element or any error gives 0.
     */
    public static int parseAmount(File file) {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            XmlPullParser pullParser = Xml.newPullParser();
            pullParser.setInput(inputStream, "UTF-8");
            int event = pullParser.getEventType();
            // In XmlPullParser, event 1 is END_DOCUMENT and event 2 is START_TAG. This loop skips
            // the prolog until it reaches the root tag or the end of the document.
            while (event != 1 && event != 2) {
                event = pullParser.next();
            }
            if (event == 1) {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    }
                    catch (IOException e1) {
                        ASlog.errorTagged("ManifestInfo", e1.getMessage());
                    }
                }
                return 0;
            }
            if (!"backup_descript".equals(pullParser.getName())) {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    }
                    catch (IOException e2) {
                        ASlog.errorTagged("ManifestInfo", e2.getMessage());
                    }
                }
                return 0;
            }
            // nextText reads an element's text and moves the parser to its end tag. If the element
            // contains child elements, nextText throws, and the catch below turns that into 0.
            event = pullParser.next();
            while (event != 1) {
                switch (event) {
                    case XmlPullParser.START_TAG: {
                        String startTag = pullParser.getName();
                        String content = pullParser.nextText();
                        if (startTag.equals("amount") && !TextUtils.isEmpty(content)) {
                            // A non-numeric amount throws NumberFormatException, which the catch
                            // below logs before the method returns 0. An empty amount is skipped,
                            // and the scan goes on.
                            int result =  Integer.parseInt(content);
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                }
                                catch (IOException e4) {
                                    ASlog.errorTagged("ManifestInfo", e4.getMessage());
                                }
                            }
                            return result;
                        }
                        break;
                    }
                }
                event = pullParser.next();
            }
        }
        catch (Exception ex) {
            ASlog.errorTagged("ManifestInfo", ex.getMessage());
        }
        finally {
            // Closes the stream on every path out of the method, including the early returns
            // above.
            if (inputStream != null) {
                try {
                    inputStream.close();
                }
                catch (IOException e6) {
                    ASlog.errorTagged("ManifestInfo", e6.getMessage());
                }
            }
        }
        return 0;
    }

    /**
     * Creates the shared instance the first time it is requested, while holding the class lock.
     */
    public static synchronized ManifestInfo getInstance() {
        ManifestInfo iManifestInfo;
        synchronized (ManifestInfo.class) {
            if (instance == null) {
                instance = new ManifestInfo();
            }
            iManifestInfo = instance;
        }
        return iManifestInfo;
    }

    /**
     * A null type throws at dataType.name() before the switch. Types without a case here give 0,
     * and ALARM reads alarmTotal, which is the field load fills.
     */
    public static int getItemCount(DataType dataType) {
        ASlog.debugTagged("ManifestInfo", "getItemCountFromInfo:" + dataType.name());
        int result = 0;
        switch (dataType) {
            case PICS: {
                result = getInstance().getPictureCount();
                break;
            }
            case AUDIO: {
                result = getInstance().getAudioCount();
                break;
            }
            case VIDEO: {
                result = getInstance().getVideoCount();
                break;
            }
            case PHONEBOOK: {
                result = getInstance().getContactCount();
                break;
            }
            case SMS: {
                result = getInstance().getSmsCount();
                break;
            }
            case CALENDAR: {
                result = getInstance().getCalendarCount();
                break;
            }
            case CALLHISTORY: {
                result = getInstance().getCallLogCount();
                break;
            }
            case ALARM: {
                result = getInstance().getAlarmCount();
                break;
            }
            case NOTES: {
                result = getInstance().getNoteCount();
                break;
            }
        }
        return result;
    }

    /**
     * Recursively counts files and skips any whose name ends with descript.xml. For example, a
     * folder holding a.jpg, b.jpg, descript.xml and sub/c.jpg gives 3. A null, missing or
     * unlistable directory gives 0.
     */
    public static int countFiles(File dir) {
        int count = 0;
        File[] files = dir != null && dir.exists() ? dir.listFiles() : null;
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    count += countFiles(file);
                }
                else if (!file.getName().endsWith("descript.xml")) {
                    count++;
                }
            }
            return count;
        }
        return 0;
    }

    /**
     * Returns true when the path contains a fixed folder segment; a null path returns false.
     */
    public static boolean isPimPath(String path) {
        return path != null && path.contains("/nubia/PIM/");
    }

    /**
     * Returns true when the path contains a fixed app-data folder segment; a null path returns
     * false.
     */
    public static boolean isTmpBackupPath(String path) {
        return path != null && path.contains("Android/data/com.talletia.cloud/tmpBackupData/");
    }

    /**
     * Scans the file the same way parseAmount does, but returns the text of the first non-empty
     * media_file_path element. It returns an empty string when the root tag is wrong, the element
     * is absent, or an error occurs.
     */
    public static String parseMediaPath(File file) {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            XmlPullParser pullParser = Xml.newPullParser();
            pullParser.setInput(inputStream, "UTF-8");
            int event = pullParser.getEventType();
            while (event != 1 && event != 2) {
                event = pullParser.next();
            }
            if (event == 1) {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    }
                    catch (IOException e1) {
                        ASlog.errorTagged("ManifestInfo", e1.getMessage());
                    }
                }
                return "";
            }
            if (!"backup_descript".equals(pullParser.getName())) {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    }
                    catch (IOException e2) {
                        ASlog.errorTagged("ManifestInfo", e2.getMessage());
                    }
                }
                return "";
            }
            event = pullParser.next();
            while (event != 1) {
                switch (event) {
                    case XmlPullParser.START_TAG: {
                        String startTag = pullParser.getName();
                        String content = pullParser.nextText();
                        if (startTag.equals("media_file_path") && !TextUtils.isEmpty(content)) {
                            String path = content;
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                }
                                catch (IOException e4) {
                                    ASlog.errorTagged("ManifestInfo", e4.getMessage());
                                }
                            }
                            return path;
                        }
                        break;
                    }
                }
                event = pullParser.next();
            }
        }
        catch (Exception ex) {
            ASlog.errorTagged("ManifestInfo", ex.getMessage());
        }
        finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                }
                catch (IOException e6) {
                    ASlog.errorTagged("ManifestInfo", e6.getMessage());
                }
            }
        }
        return "";
    }

    /**
     * Clears every count that load fills, so a later load starts from zero.
     */
    public void reset() {
        this.pictureCount = 0;
        this.audioCount = 0;
        this.videoCount = 0;
        this.contactCount = 0;
        this.smsCount = 0;
        this.calendarCount = 0;
        this.callLogCount = 0;
        this.alarmTotal = 0;
        this.noteCount = 0;
    }

    /**
     * Joins backupFilePath directly to each folder name, so the path must end with a separator.
     * For example, "/x/backup/" gives "/x/backup/picture", while "/x/backup" would look for
     * "/x/backuppicture" and count 0. Media types count their files, and the other types use the
     * manifest's amount.
     */
    public void load(String backupFilePath) {
        reset();
        this.pictureCount = countFiles(new File(backupFilePath + getFolderName(DataType.PICS)));
        this.audioCount = countFiles(new File(backupFilePath + getFolderName(DataType.AUDIO)));
        this.videoCount = countFiles(new File(backupFilePath + getFolderName(DataType.VIDEO)));
        this.contactCount = getDescriptCount(new File(backupFilePath + getFolderName(DataType.PHONEBOOK)));
        this.smsCount = getDescriptCount(new File(backupFilePath + getFolderName(DataType.SMS)));
        this.calendarCount = getDescriptCount(new File(backupFilePath + getFolderName(DataType.CALENDAR)));
        this.callLogCount = getDescriptCount(new File(backupFilePath + getFolderName(DataType.CALLHISTORY)));
        this.alarmTotal = getDescriptCount(new File(backupFilePath + getFolderName(DataType.ALARM)));
        this.noteCount = getDescriptCount(new File(backupFilePath + getFolderName(DataType.NOTES)));
    }

    private int getAlarmCount() {
        return this.alarmTotal;
    }

    private int getAudioCount() {
        return this.audioCount;
    }

    private int getCalendarCount() {
        return this.calendarCount;
    }

    private int getCallLogCount() {
        return this.callLogCount;
    }

    private int getContactCount() {
        return this.contactCount;
    }

    /**
     * Maps each counted type to its subfolder name and returns null for any other type. load
     * passes only types that have a case here.
     */
    public static String getFolderName(DataType dataType) {
        switch (dataType) {
            case PICS: {
                return "picture";
            }
            case AUDIO: {
                return "audio";
            }
            case VIDEO: {
                return "video";
            }
            case PHONEBOOK: {
                return "contacts";
            }
            case SMS: {
                return "sms";
            }
            case CALENDAR: {
                return "calendar";
            }
            case CALLHISTORY: {
                return "calllogs";
            }
            case ALARM: {
                return "alarm";
            }
            case NOTES: {
                return "note";
            }
            default: {
                return null;
            }
        }
    }

    private int getNoteCount() {
        return this.noteCount;
    }

    private int getPictureCount() {
        return this.pictureCount;
    }

    private int getSmsCount() {
        return this.smsCount;
    }

    private int getVideoCount() {
        return this.videoCount;
    }
}
