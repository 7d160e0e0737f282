/*
 * Chooses and builds the Composer that backs up or restores one DataType, returning null for any
 * type a method has no case for. The path- and parameter-based backup entry points fall back to
 * createBackupComposer. Restore by parameter first probes the backup location on disk: a
 * TD-compatible XML file, a regular .zip file, PIM paths and temporary backup paths. When none of
 * these applies, it falls back to createRestoreComposer with a null name. Several choices also
 * depend on runtime state: the cpNew flag, the Android SDK level, whether SettingsBackupService is
 * connected and whether LauncherInstance reports it is handled. The class's only field is the
 * static sendCount, touched by both createRestoreComposer and createBackupComposer.
 */
package com.braranor.backup.composer;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.braranor.backup.common.TDCompatibleTools;
import com.braranor.backup.composer.alarm.AlarmBackupComposer;
import com.braranor.backup.composer.alarm.AlarmRestoreComposer;
import com.braranor.backup.composer.alarm.AlarmXmlRestoreComposer;
import com.braranor.backup.composer.alarm.NubiaAlarmRestoreComposer;
import com.braranor.backup.composer.app.AppBackupComposer;
import com.braranor.backup.composer.app.AppRestoreComposer;
import com.braranor.backup.composer.audio.AudioBackupComposer;
import com.braranor.backup.composer.audio.AudioRestoreComposer;
import com.braranor.backup.composer.audio.NubiaAudioRestoreComposer;
import com.braranor.backup.composer.block.BlockBackupComposer;
import com.braranor.backup.composer.block.BlockRestoreComposer;
import com.braranor.backup.composer.browser.BrowserBackupComposer;
import com.braranor.backup.composer.browser.BrowserRestoreComposer;
import com.braranor.backup.composer.browser.ZTEBrowserBackupComposer;
import com.braranor.backup.composer.browser.ZTEBrowserRestoreComposer;
import com.braranor.backup.composer.calendar.CalendarBackupComposer;
import com.braranor.backup.composer.calendar.CalendarCpBackupComposer;
import com.braranor.backup.composer.calendar.CalendarCpRestoreComposer;
import com.braranor.backup.composer.calendar.CalendarRestoreComposer;
import com.braranor.backup.composer.calendar.CalendarU960S3RestoreCpmposer;
import com.braranor.backup.composer.calendar.CalendarXmlRestoreComposer;
import com.braranor.backup.composer.calendar.NubiaCalendarImportRestoreComposer;
import com.braranor.backup.composer.calendar.NubiaCalendarRestoreComposer;
import com.braranor.backup.composer.callhistory.CallHistoryBackupComposer;
import com.braranor.backup.composer.callhistory.CallHistoryRestoreComposer;
import com.braranor.backup.composer.callhistory.CallHistoryXmlRestoreComposer;
import com.braranor.backup.composer.callhistory.NubiaCallHistoryRestoreComposer;
import com.braranor.backup.composer.camera.CameraBackupComposer;
import com.braranor.backup.composer.camera.CameraRestoreComposer;
import com.braranor.backup.composer.contact.ContactBakcupComposer;
import com.braranor.backup.composer.contact.ContactCompatibleTDRestoreComposer;
import com.braranor.backup.composer.contact.ContactCpBackupComposer;
import com.braranor.backup.composer.contact.ContactCpRestoreComposer;
import com.braranor.backup.composer.contact.ContactRestoreComposer;
import com.braranor.backup.composer.contact.ContactU960S3RestoreComposer;
import com.braranor.backup.composer.contact.NubiaContactImportRestoreComposer;
import com.braranor.backup.composer.contact.NubiaContactRestoreComposer;
import com.braranor.backup.composer.document.DocumentBackupComposer;
import com.braranor.backup.composer.document.DocumentRestoreComposer;
import com.braranor.backup.composer.favorites.FavoritesBackupComposer;
import com.braranor.backup.composer.favorites.FavoritesRestoreComposer;
import com.braranor.backup.composer.launcher.DeskTopBackupComposer;
import com.braranor.backup.composer.launcher.DeskTopRestoreComposer;
import com.braranor.backup.composer.launcher.LauncherBackupComposer;
import com.braranor.backup.composer.launcher.LauncherInstance;
import com.braranor.backup.composer.launcher.LauncherRestoreComposer;
import com.braranor.backup.composer.miassitant.MiAssitantBackupComposer;
import com.braranor.backup.composer.miboard.MiboardBackupComposer;
import com.braranor.backup.composer.mms.MmsBackupComposer;
import com.braranor.backup.composer.mms.MmsRestoreComposer;
import com.braranor.backup.composer.mms.MmsXmlRestoreComposer;
import com.braranor.backup.composer.mmspdu.MmsPduRestoreComposer;
import com.braranor.backup.composer.notepad.NotepadBackupComposer;
import com.braranor.backup.composer.notepad.NotepadBackupProComposer;
import com.braranor.backup.composer.notepad.NotepadRestoreComposer;
import com.braranor.backup.composer.notepad.NotepadRestoreProComposer;
import com.braranor.backup.composer.notepad.NotepadXmlRestoreComposer;
import com.braranor.backup.composer.notepad.NubiaNoteRestoreComposer;
import com.braranor.backup.composer.notepad.ZteNoteBackupComposer;
import com.braranor.backup.composer.notepad.ZteNoteRestoreComposer;
import com.braranor.backup.composer.passwordbook.PasswordBookBackupComposer;
import com.braranor.backup.composer.passwordbook.PasswordBookRestoreComposer;
import com.braranor.backup.composer.picture.ImageBackupComposer;
import com.braranor.backup.composer.picture.ImageRestoreComposer;
import com.braranor.backup.composer.picture.NubiaImageRestoreComposer;
import com.braranor.backup.composer.settings.SettingsBackupComposer;
import com.braranor.backup.composer.settings.SettingsBackupExComposer;
import com.braranor.backup.composer.settings.SettingsRestoreComposer;
import com.braranor.backup.composer.settings.SettingsRestoreExComposer;
import com.braranor.backup.composer.sms.NubiaSmsImportRestoreComposer;
import com.braranor.backup.composer.sms.NubiaSmsRestoreComposer;
import com.braranor.backup.composer.sms.SmsBackupComposer;
import com.braranor.backup.composer.sms.SmsRestoreComposer;
import com.braranor.backup.composer.sms.SmsU960S3RestoreComposer;
import com.braranor.backup.composer.sms.SmsXmlRestoreComposer;
import com.braranor.backup.composer.video.NubiaVideoRestoreComposer;
import com.braranor.backup.composer.video.VideoBackupCompser;
import com.braranor.backup.composer.video.VideoRestoreComposer;
import com.braranor.backup.composer.wifi.WifiBackupComposer;
import com.braranor.backup.composer.wifi.WifiRestoreComposer;
import com.braranor.backup.ui.engine.BackupParameter;
import com.braranor.backup.utils.ManifestInfo;
import com.braranor.backup.utils.VersionInfo;
import com.braranor.log.ASlog;
import com.braranor.share.constant.ASconstant;
import com.util.Utils;
import com.talletia.settings.backup.SettingsBackupService;

import java.io.File;

public class ComposerFactory {
    /**
     * Static counter shared by createRestoreComposer and createBackupComposer; each bumps it only
     * when it is a multiple of 20, and createBackupComposer writes it to the debug log.
     */
    static int sendCount = 0;

    /**
     * Builds a restore composer from the type and backup name alone, probing the disk only for
     * Contact, Calendar and settings data; the parameter-based helpers call it with a null name as
     * their fallback. Types without a case here, such as AUDIO, DOC, MIASSISTANT and MIBOARD,
     * return null.
     */
    public static Composer createRestoreComposer(DataType type, Context context, String name) {
        Composer c = null;
        if (sendCount % 20 == 0) sendCount++;
        switch (type) {
            case PHONEBOOK:
                // A non-empty name whose Contact folder holds a matching entry selects the Cp
                // variant; a null or empty name always gives ContactRestoreComposer, which is what
                // the parameter-based helpers get when they pass null.
                if (isContactCpData(name)) {
                    c = new ContactCpRestoreComposer(context, name);
                } else {
                    c = new ContactRestoreComposer(context, name);
                }
                break;
            case SMS:
                c = new SmsRestoreComposer(context, name);
                break;
            case MMS:
                c = new MmsRestoreComposer(context, name);
                break;
            case APPS:
                c = new AppRestoreComposer(context, name);
                break;
            case CALLHISTORY:
                c = new CallHistoryRestoreComposer(context, name);
                break;
            case WIFI:
                c = new WifiRestoreComposer(context, name);
                break;
            case BLOCK:
                c = new BlockRestoreComposer(context, name);
                break;
            case BROWSER:
                c = new BrowserRestoreComposer(context, name);
                break;
            case CALENDAR:
                // Same rule as PHONEBOOK, applied to the Calendar folder: name "/sdcard/bk" with a
                // file /sdcard/bk/Calendar/calendar picks CalendarCpRestoreComposer, while a null
                // name picks CalendarRestoreComposer.
                if (isCalendarCpData(name)) {
                    c = new CalendarCpRestoreComposer(context, name);
                } else {
                    c = new CalendarRestoreComposer(context, name);
                }
                break;
            case ALARM:
                c = new AlarmRestoreComposer(context, name);
                break;
            case NOTES:
                // Build.VERSION_CODES.S is API level 31 (Android 12); from that level the Pro
                // composer is used with no check on which notepad package is installed, unlike the
                // backup side.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    c = new NotepadRestoreProComposer(context, name);
                } else {
                    c = new NotepadRestoreComposer(context, name);
                }
                break;
            case SETTINGS:
                c = new SettingsRestoreComposer(context, name);
                // The plain composer is built first so that its output path can be probed for
                // settings.xml. It is replaced by the Ex composer only when the settings service
                // is connected and that file exists, so a disconnected service or a missing file
                // both keep SettingsRestoreComposer.
                boolean flag = true;
                if (SettingsBackupService.getInstance().isConnected()) {
                    if (ComposerFactory.lacksSettingsXml(c)) {
                        flag = false;
                    }
                    if (flag) {
                        c = new SettingsRestoreExComposer(context, name);
                    }
                }
                break;
            case FAVORITES:
                c = new FavoritesRestoreComposer(context, name);
                break;
            case ZTEBROWSER:
                c = new ZTEBrowserRestoreComposer(context, name);
                break;
            case ZTENOTE:
                c = new ZteNoteRestoreComposer(context, name);
                break;
            case LAUNCHER:
                // Uses the same LauncherInstance handled test as createBackupComposer, so backup
                // and restore pick matching desktop or launcher composers while that flag stays
                // unchanged.
                if (LauncherInstance.getInstance().isHandled()) {
                    c = new DeskTopRestoreComposer(context, name);
                } else {
                    c = new LauncherRestoreComposer(context, name);
                }
                break;
            case CAMERA:
                c = new CameraRestoreComposer(context, name);
                break;
            case PICS:
                // The PICS and VIDEO composers take only the context, so the name argument has no
                // effect for them.
                c = new ImageRestoreComposer(context);
                break;
            case VIDEO:
                c = new VideoRestoreComposer(context);
                break;
            case PASSWORD_BOOK:
                c = new PasswordBookRestoreComposer(context, name);
                break;
            // Any type without a case, for instance AUDIO, DOC, GALLERY or THIRD_PARTY, leaves c
            // null and the caller receives null.
            default:
                break;
        }
        return c;
    }

    /**
     * Appends "settings.xml" to getOutPath() with no separator, so the name points inside that
     * folder only when the out path already ends with one. Returns true when nothing exists at the
     * resulting path.
     */
    public static boolean lacksSettingsXml(Composer composer) {
        String xmlFile = composer.getOutPath() + "settings.xml";
        return (!new File(xmlFile).exists());
    }

    /**
     * WIFI gets the three-argument constructor with the given path and true. Every other type goes
     * to createBackupComposer, where ASconstant.isSpecialUser() sets cpNew and so decides whether
     * PHONEBOOK and CALENDAR use their Cp variants.
     */
    public static Composer createBackupComposerWithPath(DataType type, Context context, String path) {
        Composer c = null;
        switch (type) {
            case WIFI:
                c = new WifiBackupComposer(context, path, true);
                break;
            default:
                c = createBackupComposer(type, context, path, ASconstant.isSpecialUser());
                break;
        }
        return c;
    }

    // Creates the backup composer for the parameter's type and prepares it if needed
    public static Composer createBackupComposerByParameter(BackupParameter param, Context context) {
        Composer c = null;
        switch (param.getDataType()) {
            case PHONEBOOK:
                // Contacts always use ContactBakcupComposer here, whatever isSpecialUser()
                // returns, so this method never yields the Cp contact backup; CALENDAR below can
                // still get its Cp variant. PHONEBOOK, MMS, SMS, APPS and CALLHISTORY receive the
                // whole BackupParameter, while WIFI and BLOCK are built without it.
                c = new ContactBakcupComposer(context, param);
                // isRemote() runs once and is skipped when the composer reports it is
                // already initialised.
                if (!c.paused) {
                    c.isRemote();
                }
                break;
            case MMS:
                c = new MmsBackupComposer(context, param);
                if (!c.paused) {
                    c.isRemote();
                }
                break;
            case SMS:
                c = new SmsBackupComposer(context, param);
                if (!c.paused) {
                    c.isRemote();
                }
                break;
            case APPS:
                c = new AppBackupComposer(context, param);
                if (!c.paused) {
                    c.isRemote();
                }
                break;
            case CALLHISTORY:
                c = new CallHistoryBackupComposer(context, param);
                if (!c.paused) {
                    c.isRemote();
                }
                break;
            case WIFI:
                // WIFI gets an empty path with the true flag, whereas createBackupComposerWithPath
                // passes the caller's path.
                c = new WifiBackupComposer(context, "", true);
                if (!c.paused) {
                    c.isRemote();
                }
                break;
            case BLOCK:
                c = new BlockBackupComposer(context);
                if (!c.paused) {
                    c.isRemote();
                }
                break;
            // This group goes through createBackupComposer with a null name, so these composers
            // receive no path; isSpecialUser() still decides the Cp calendar variant.
            case BROWSER:
            case CALENDAR:
            case ALARM:
            case NOTES:
            case SETTINGS:
            case FAVORITES:
            case ZTEBROWSER:
            case ZTENOTE:
            case LAUNCHER:
            case CAMERA:
            case AUDIO:
            case PICS:
            case VIDEO:
            case DOC:
            case PASSWORD_BOOK:
                c = createBackupComposer(param.getDataType(), context, null, ASconstant.isSpecialUser());
                if (c != null && !c.paused) {
                    c.isRemote();
                }
                break;
            // Unlike the other factory methods, the default case returns null at once. MIASSISTANT
            // and MIBOARD, which only createBackupComposer builds, therefore cannot be obtained
            // through this entry point.
            default:
                return null;
        }
        return c;
    }

    /**
     * Maps each type to its backup composer; cpNew is consulted only for PHONEBOOK and CALENDAR.
     * Other runtime checks pick the notes, settings and launcher variants. Types without a case,
     * such as GALLERY, SYSDATA or the THIRD_PARTY values, yield null.
     */
    public static Composer createBackupComposer(DataType type, Context context, String name, boolean cpNew) {
        Composer c = null;
        ASlog.debugMsg("createBackupComposerEntity-cpNew:" + cpNew);

        ASlog.debugMsg("AudioBackupComposer--dev0413--cpNew="+cpNew+",sendCount="+sendCount+",type="+type);
        if (sendCount % 20 == 0) sendCount++;
        switch (type) {
            case PHONEBOOK:
                if (cpNew) {
                    c = new ContactCpBackupComposer(context, name);

                } else {
                    c = new ContactBakcupComposer(context, name);

                }
                break;
            case SMS:
                c = new SmsBackupComposer(context, name);
                break;
            case MMS:
                c = new MmsBackupComposer(context, name);
                break;
            case APPS:
                c = new AppBackupComposer(context, name);
                break;
            case CALLHISTORY:
                c = new CallHistoryBackupComposer(context, name);
                break;
            case WIFI:
                c = new WifiBackupComposer(context, name);
                break;
            case BLOCK:
                c = new BlockBackupComposer(context, name);
                break;
            case BROWSER:
                c = new BrowserBackupComposer(context, name);
                break;
            case CALENDAR:
                if (cpNew) {
                    ASlog.debugMsg("create  CalendarCpBackupComposer......");
                    c = new CalendarCpBackupComposer(context, name);
                } else {
                    ASlog.debugMsg("create  CalendarBackupComposer......");
                    c = new CalendarBackupComposer(context, name);
                }
                break;
            case ALARM:
                c = new AlarmBackupComposer(context, name);
                break;
            case NOTES:
                // The Pro composer needs both API level 31 or higher and the package checked by
                // Utils.isPackageInstalled. Failing either test, for example on API 31 without
                // that package, gives NotepadBackupComposer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && Utils.isPackageInstalled(context, "cn.dradaria.notepad.preset")) {
                    c = new NotepadBackupProComposer(context, name);
                } else {
                    c = new NotepadBackupComposer(context, name);
                }
                break;
            case SETTINGS:
                // The Ex composer is chosen whenever the settings service is connected; the
                // restore side also requires settings.xml to exist before it switches to its Ex
                // counterpart.
                if (SettingsBackupService.getInstance().isConnected()) {
                    c = new SettingsBackupExComposer(context, name);
                } else {
                    c = new SettingsBackupComposer(context, name);
                }
                break;
            case FAVORITES:
                c = new FavoritesBackupComposer(context, name);
                break;
            case ZTEBROWSER:
                c = new ZTEBrowserBackupComposer(context, name);
                break;
            case ZTENOTE:
                c = new ZteNoteBackupComposer(context, name);
                break;
            case LAUNCHER:
                if (LauncherInstance.getInstance().isHandled()) {
                    c = new DeskTopBackupComposer(context, name);
                } else {
                    c = new LauncherBackupComposer(context, name);
                }
                break;
            case CAMERA:
                c = new CameraBackupComposer(context, name);
                break;
            case AUDIO:
                c = new AudioBackupComposer(context, name);
                break;
            case PICS:
                c = new ImageBackupComposer(context, name);
                break;
            case VIDEO:
                c = new VideoBackupCompser(context, name);
                break;
            case DOC:
                c = new DocumentBackupComposer(context, name);
                break;
            case PASSWORD_BOOK:
                c = new PasswordBookBackupComposer(context, name);
                break;
            // MIASSISTANT and MIBOARD have cases only in this method; no restore method handles
            // them, so they are backup-only.
            case MIASSISTANT:
                c = new MiAssitantBackupComposer(context, name);
                break;
            case MIBOARD:
                c = new MiboardBackupComposer(context, name);
                break;
            default:
                break;
        }

        return c;
    }

    /**
     * Builds a restore composer by probing the backup location named by param.getName(); the path
     * argument is used only by the SETTINGS case. Types without a case, such as MIASSISTANT,
     * MIBOARD or GALLERY, return null.
     */
    public static Composer createRestoreComposerByParameter(BackupParameter param, Context context, String path) {
        DataType type = param.getDataType();
        Composer c = null;
        switch (type) {
            case PHONEBOOK:
                c = createContactRestoreComposer(param, context);
                break;
            case SMS:
                c = createSmsRestoreComposer(param, context);
                break;
            case MMS:
                c = createMmsRestoreComposer(param, context);
                break;
            case APPS:
                c = new AppRestoreComposer(context, param);
                break;
            case CALLHISTORY:
                c = createCallHistoryRestoreComposer(param, context);
                break;
            case WIFI:
                c = new WifiRestoreComposer(context);
                break;
            case BLOCK:
                c = new BlockRestoreComposer(context);
                break;
            case BROWSER:
                c = new BrowserRestoreComposer(context);
                break;
            case CALENDAR:
                c = createCalendarRestoreComposer(param, context);
                break;
            case ALARM:
                c = createAlarmRestoreComposer(param, context);
                break;
            case NOTES:
                c = createNotesRestoreComposer(param, context);
                break;
            case SETTINGS:
                // SETTINGS takes the caller's path rather than param.getName(). The swap to
                // SettingsRestoreExComposer follows the same connected-and-file-exists rule as
                // createRestoreComposer, except that the Ex composer here receives no path.
                c = new SettingsRestoreComposer(context, path);
                boolean flag = true;
                if (SettingsBackupService.getInstance().isConnected()) {
                    if (ComposerFactory.lacksSettingsXml(c)) {
                        flag = false;
                    }
                    if (flag) {
                        c = new SettingsRestoreExComposer(context);
                    }
                }
                break;
            case FAVORITES:
                c = new FavoritesRestoreComposer(context);
                break;
            case ZTEBROWSER:
                c = new ZTEBrowserRestoreComposer(context);
                break;
            case ZTENOTE:
                // ZTENOTE, and DOC further down, are constructed with an explicit null name.
                c = new ZteNoteRestoreComposer(context, null);
                break;
            case LAUNCHER:
                c = createLauncherRestoreComposer(param, context);
                break;
            case CAMERA:
                c = createCameraRestoreComposer(param, context);
                break;
            case AUDIO:
                c = createAudioRestoreComposer(param, context);
                break;
            case PICS:
                c = createImageRestoreComposer(param, context);
                break;
            case VIDEO:
                c = createVideoRestoreComposer(param, context);
                break;
            case DOC:
                c = new DocumentRestoreComposer(context, null);
                break;
            case PASSWORD_BOOK:
                c = new PasswordBookRestoreComposer(context);
                break;
            default:
                break;
        }
        return c;
    }

    /**
     * Probes the location in a fixed order and returns the first match: the TD-compatible XML
     * under path/<folder>/<xml name>, then a regular .zip file, then a PIM path, then a temporary
     * backup path, and finally the generic factory. Because the XML test comes first, a location
     * holding that file is treated as TD-compatible even if it is also a PIM path.
     */
    private static Composer createContactRestoreComposer(BackupParameter param, Context context) {
        Composer content;
        Composer composer;
        VersionInfo versionInfo = VersionInfo.getInstance();
        versionInfo.isLegacyFormat();
        String path = param.getName();
        File zipFile = new File(path + "/" + TDCompatibleTools.getFolderName(param.getDataType()) + "/" + TDCompatibleTools.getXmlFileName(param.getDataType()));
        if (zipFile.exists()) {
            content = new ContactCompatibleTDRestoreComposer(context);
        } else {
            File file = new File(path);
            // The zip branch needs an existing regular file whose name ends in lowercase ".zip"; a
            // directory named "x.zip" or a file ending ".ZIP" skips it.
            if (file.exists() && file.isFile() && path.endsWith(".zip")) {
                content = new ContactU960S3RestoreComposer(context);
            } else if (ManifestInfo.isPimPath(path)) {
                content = new NubiaContactRestoreComposer(context);
            } else {
                // The generic fallback passes a null name, so isContactCpData returns false and
                // createRestoreComposer yields ContactRestoreComposer with a null name.
                if (ManifestInfo.isTmpBackupPath(path))
                    composer = new NubiaContactImportRestoreComposer(context);
                else
                    composer = createRestoreComposer(param.getDataType(), context, null);
                return composer;
            }
        }
        return content;
    }

    /**
     * Alarm restore has no zip or temporary-path branch. The TD-compatible XML wins, then a PIM
     * path; otherwise createRestoreComposer with a null name gives AlarmRestoreComposer.
     */
    private static Composer createAlarmRestoreComposer(BackupParameter param, Context context) {
        Composer content;
        String path = param.getName();
        File zipFile = new File(path + "/" + TDCompatibleTools.getFolderName(param.getDataType()) + "/" + TDCompatibleTools.getXmlFileName(param.getDataType()));
        if (zipFile.exists()) {
            content = new AlarmXmlRestoreComposer(context);
        } else if (ManifestInfo.isPimPath(path)) {
            content = new NubiaAlarmRestoreComposer(context);
        } else
            content = createRestoreComposer(param.getDataType(), context, null);
        return content;
    }


    /**
     * Uses the same four-step order as the contact helper: TD-compatible XML, regular .zip file,
     * PIM path, temporary backup path.
     */
    private static Composer createCalendarRestoreComposer(BackupParameter param, Context context) {
        Composer content;
        String path = param.getName();
        File zipFile = new File(path + "/" + TDCompatibleTools.getFolderName(param.getDataType()) + "/" + TDCompatibleTools.getXmlFileName(param.getDataType()));
        if (zipFile.exists()) {
            content = new CalendarXmlRestoreComposer(context);
        } else {
            File file = new File(path);
            if (file.exists() && file.isFile() && path.endsWith(".zip")) {
                content = new CalendarU960S3RestoreCpmposer(context);
            } else if (ManifestInfo.isPimPath(path)) {
                content = new NubiaCalendarRestoreComposer(context);
            } else {
                if (ManifestInfo.isTmpBackupPath(path)) {
                    content = new NubiaCalendarImportRestoreComposer(context);
                } else {
                    // With a null name isCalendarCpData returns false, so this fallback is always
                    // CalendarRestoreComposer, never the Cp variant.
                    content = createRestoreComposer(param.getDataType(), context, null);
                }
            }
        }
        return content;
    }

    /**
     * Same order as alarms: the TD-compatible XML, then a PIM path; otherwise
     * createRestoreComposer with null yields CallHistoryRestoreComposer.
     */
    private static Composer createCallHistoryRestoreComposer(BackupParameter param, Context context) {
        Composer content;
        String path = param.getName();
        File zipFile = new File(path + "/" + TDCompatibleTools.getFolderName(param.getDataType()) + "/" + TDCompatibleTools.getXmlFileName(param.getDataType()));
        if (zipFile.exists()) {
            content = new CallHistoryXmlRestoreComposer(context);
        } else if (ManifestInfo.isPimPath(path)) {
            content = new NubiaCallHistoryRestoreComposer(context);
        } else
            content = createRestoreComposer(param.getDataType(), context, null);
        return content;
    }

    /**
     * Called only for CAMERA, so it always resolves to CameraRestoreComposer with a null name.
     */
    private static Composer createCameraRestoreComposer(BackupParameter param, Context context) {
        // An older Camera.xml beside the photos changes nothing: the camera composer restores them.
        return createRestoreComposer(param.getDataType(), context, null);
    }

    /**
     * Same probe order as contacts, but the zip composer and the final fallback receive the
     * BackupParameter. The fallback builds SmsRestoreComposer directly instead of going through
     * createRestoreComposer.
     */
    private static Composer createSmsRestoreComposer(BackupParameter param, Context context) {
        Composer sms;
        String path = param.getName();
        File zipFile = new File(path + "/" + TDCompatibleTools.getFolderName(param.getDataType()) + "/" + TDCompatibleTools.getXmlFileName(param.getDataType()));
        if (zipFile.exists()) {
            sms = new SmsXmlRestoreComposer(context);
        } else {
            File file = new File(path);
            if (file.exists() && file.isFile() && path.endsWith(".zip")) {
                sms = new SmsU960S3RestoreComposer(context, param);
            } else if (ManifestInfo.isPimPath(path)) {
                sms = new NubiaSmsRestoreComposer(context);
            } else if (ManifestInfo.isTmpBackupPath(path)) {
                sms = new NubiaSmsImportRestoreComposer(context);
            } else {
                sms = new SmsRestoreComposer(context, param);
            }
        }
        return sms;
    }

    /**
     * MMS probes differ from the other types, and there is no PIM or temporary-path branch. A
     * fixed mms_backup.xml under the path, or a regular .zip file, selects MmsPduRestoreComposer,
     * and only after those is the TD-compatible XML checked.
     */
    private static Composer createMmsRestoreComposer(BackupParameter param, Context context) {
        Composer mms;
        String path = param.getName();
        // Joined as path + "/Mms/mms_backup.xml", so for path "/sdcard/bk" the file checked is
        // /sdcard/bk/Mms/mms_backup.xml.
        String xmlFile = "/Mms/mms_backup.xml";
        File zipFile = new File(path + xmlFile);
        if (zipFile.exists()) {
            mms = new MmsPduRestoreComposer(context, param);
        } else {
            File file = new File(path);
            if (file.exists() && file.isFile() && path.endsWith(".zip")) {
                mms = new MmsPduRestoreComposer(context, param);
            } else if (new File(path + "/" + TDCompatibleTools.getFolderName(param.getDataType()) + "/" + TDCompatibleTools.getXmlFileName(param.getDataType())).exists()) {
                mms = new MmsXmlRestoreComposer(context);
            } else {
                // This fallback receives the BackupParameter, unlike the MMS case of
                // createRestoreComposer, which takes a name.
                mms = new MmsRestoreComposer(context, param);
            }
        }
        return mms;
    }

    /**
     * Guards the folder scan so that a null or empty name, as passed by the parameter-based
     * fallbacks, never selects the Cp restore composer.
     */
    private static boolean isContactCpData(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return hasContactData(path);
    }

    // True if the Contact folder holds a "contact" entry that is not a vcf file
    private static boolean hasContactData(String path) {
        String pathContact;
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        String fileSeperator = File.separator;
        // Adds the separator only when it is missing: "/sdcard/bk" and "/sdcard/bk/" both become
        // "/sdcard/bk/Contact/".
        if (path.endsWith(fileSeperator)) {
            pathContact = path + "Contact" + fileSeperator;
        } else {
            pathContact = path + fileSeperator + "Contact" + fileSeperator;
        }
        File file = new File(pathContact);
        // listFiles() returns null when the Contact folder is missing, is not a directory or
        // cannot be read, and that counts as no Cp data.
        File tmp[] = file.listFiles();
        if (null == tmp) return false;
        File temp = null;
        if (tmp.length > 0) {
            // Scans from the last entry back to the first and stops at the first match; since any
            // match returns true, the direction does not change the result.
            for (int i = tmp.length; i > 0; i--) {
                temp = tmp[i - 1];

                String pathTmp = temp.getPath();
                // getPath() is the full path, so the entry must end in lowercase "contact" (e.g.
                // /sdcard/bk/Contact/contact) and no part of the path may contain ".vcf". A file
                // named contact.vcf already fails the suffix test.
                if (pathTmp.endsWith("contact") && !pathTmp.contains(".vcf")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Called only for LAUNCHER with a null name, so the result rests on LauncherInstance's handled
     * flag inside createRestoreComposer.
     */
    private static Composer createLauncherRestoreComposer(BackupParameter param, Context context) {
        // No composer reads the older Launcher.xml, so the launcher's own layout is restored.
        return createRestoreComposer(param.getDataType(), context, null);
    }

    private static Composer createVideoRestoreComposer(BackupParameter param, Context context) {

        // A PIM path selects the Nubia video composer; any name for which isPimPath is false,
        // including a temporary backup path, gets VideoRestoreComposer.
        return ManifestInfo.isPimPath(param.getName()) ? new NubiaVideoRestoreComposer(context) : new VideoRestoreComposer(context);
    }

    private static Composer createImageRestoreComposer(BackupParameter param, Context context) {

        // Same PIM test as for video, choosing between the Nubia and default image composers.
        return ManifestInfo.isPimPath(param.getName()) ? new NubiaImageRestoreComposer(context) : new ImageRestoreComposer(context);
    }

    private static Composer createAudioRestoreComposer(BackupParameter param, Context context) {

        // Same PIM test again, choosing between the Nubia and default audio composers.
        return ManifestInfo.isPimPath(param.getName()) ? new NubiaAudioRestoreComposer(context) : new AudioRestoreComposer(context);
    }


    /**
     * The TD-compatible XML wins. Otherwise PIM and temporary backup paths share
     * NubiaNoteRestoreComposer, and on API level 31 or higher NotepadRestoreProComposer is used;
     * both receive the path.
     */
    private static Composer createNotesRestoreComposer(BackupParameter param, Context context) {
        Composer content;
        String path = param.getName();
        String fileZip = path + "/" + TDCompatibleTools.getFolderName(param.getDataType()) + "/" + TDCompatibleTools.getXmlFileName(param.getDataType());
        File zipFile = new File(fileZip);
        if (zipFile.exists()) {
            content = new NotepadXmlRestoreComposer(context);
        } else {
            if (ManifestInfo.isPimPath(path) || ManifestInfo.isTmpBackupPath(path)) {
                content = new NubiaNoteRestoreComposer(context, path);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    content = new NotepadRestoreProComposer(context, path);
                } else {
                    // Reached only below API level 31, so the SDK test in createRestoreComposer
                    // also fails and this yields NotepadRestoreComposer with a null name.
                    content = createRestoreComposer(param.getDataType(), context, null);
                }
            }
        }
        return content;
    }

    // True if the Calendar folder holds a "calendar" entry that is not a vcs file
    private static boolean hasCalendarData(String path) {
        String pathCalendar;
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        String fileSeperator = File.separator;
        // Same separator handling as hasContactData: "/sdcard/bk" becomes "/sdcard/bk/Calendar/".
        if (path.endsWith(fileSeperator)) {
            pathCalendar = path + "Calendar" + fileSeperator;
        } else {
            pathCalendar = path + fileSeperator + "Calendar" + fileSeperator;
        }
        File file = new File(pathCalendar);
        // A missing or unreadable Calendar folder gives null from listFiles() and so false.
        File tmp[] = file.listFiles();
        if (null == tmp) return false;
        File temp = null;
        if (tmp.length > 0) {
            for (int i = tmp.length; i > 0; i--) {
                temp = tmp[i - 1];
                String pathTmp = temp.getPath();
                // Matches an entry whose path ends in lowercase "calendar" and contains no ".vcs"
                // anywhere; calendar.vcs fails on its suffix.
                if (pathTmp.endsWith("calendar") && !pathTmp.contains(".vcs")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns false for a null or empty name before any folder scan, so the Cp calendar restore
     * composer is chosen only for a real backup name.
     */
    private static boolean isCalendarCpData(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return hasCalendarData(path);
    }
}
