package com.braranor.backup.common;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.braranor.backup.cloudbackup.BackupInfoXmlCodecHelper;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.format.td.Alarm;
import com.braranor.backup.format.td.CallLog;
import com.braranor.backup.format.td.Notepad;
import com.braranor.backup.format.td.SuperNode;
import com.braranor.base.R;
import com.braranor.log.ASlog;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Maps legacy backup files to data types. One data type can have several file names; any one of
 * them is enough to count as compatible data.
 */
public class TDCompatibleTools {
    private static class CompatibleEntry {
        String fileName;
        DataType dataType;
        int minLength;
        String label;
        int nameResId;

        public CompatibleEntry(DataType dataType, String fileName,
                int minLength, int nameId) {
            this.fileName = fileName;
            this.dataType = dataType;
            this.minLength = minLength;
            nameResId = nameId;
            label = null;
        }
    }

    /**
     * Shared by every filterValues call. The returned object is cleared and refilled on the next
     * call, so callers must copy what they need first.
     */
    private static ContentValues cv = new ContentValues();
    private static final List<CompatibleEntry> entries;
    static {
        entries = new LinkedList<TDCompatibleTools.CompatibleEntry>();
        entries.add(new CompatibleEntry(DataType.ALARM, "Alarm", 73, R.string.zas_alarm));
        entries.add(new CompatibleEntry(DataType.CALENDAR, "Calendar", 73, R.string.zas_calendar));
        entries.add(new CompatibleEntry(DataType.CALLHISTORY, "CallHistory", 73, R.string.zas_call));
        entries.add(new CompatibleEntry(DataType.PHONEBOOK, "Contact", 30, R.string.zas_contacts));
        entries.add(new CompatibleEntry(DataType.SMS, "Sms", 30, R.string.zas_sms));
        entries.add(new CompatibleEntry(DataType.MMS, "Mms", 73, R.string.zas_mms));
        entries.add(new CompatibleEntry(DataType.NOTES, "Note", 73, R.string.zas_notes));
        entries.add(new CompatibleEntry(DataType.BROWSER, "Browser", 73, R.string.zas_browser));
        entries.add(new CompatibleEntry(DataType.SETTINGS, "Setting", 73, R.string.zas_settings));
        entries.add(new CompatibleEntry(DataType.FAVORITES, "Desktop", 73, R.string.Sel_Favorites));
        entries.add(new CompatibleEntry(DataType.BLOCK, "Block", 73, R.string.Sel_Block));
        entries.add(new CompatibleEntry(DataType.GALLERY, "Pictures", 73, R.string.Sel_Gallery));
        entries.add(new CompatibleEntry(DataType.CAMERA, "Camera", 73, R.string.Sel_Gallery));
        entries.add(new CompatibleEntry(DataType.WIFI, "wifi", 73, R.string.wifi_and_hotspot));
        entries.add(new CompatibleEntry(DataType.APPS, "App", 73, R.string.BackupRestore_app));

        // These are alternative file names for types already listed above. hasCompatibleData tries
        // them in list order.
        entries.add(new CompatibleEntry(DataType.CALLHISTORY, "calllog", 73, R.string.zas_call));
        entries.add(new CompatibleEntry(DataType.PHONEBOOK, "contacts", 30, R.string.zas_contacts)); // vcard
        entries.add(new CompatibleEntry(DataType.SMS, "message", 73, R.string.zas_sms));
        entries.add(new CompatibleEntry(DataType.NOTES, "notepad", 73, R.string.zas_notes));
        entries.add(new CompatibleEntry(DataType.LAUNCHER, "Launcher", 73, R.string.zas_launcher));

        // THIRD_PARTY has two alternative file names. Either file passes if it reaches 30 bytes.
        entries.add(new CompatibleEntry(DataType.THIRD_PARTY, "桌面布局", 30, R.string.zas_launcher));
        entries.add(new CompatibleEntry(DataType.THIRD_PARTY, "Desktop layout", 30, R.string.zas_launcher));
    }

    /**
     * Returns true on the first entry for this type whose file under tmpPath exists and is at
     * least minLength bytes long. Shorter files are treated as holding no data, and the remaining
     * entries are still tried. Types with no entry always return false.
     */
    public static boolean hasCompatibleData(final DataType backup, final String tmpPath) {
        for (CompatibleEntry ce : entries) {
            if (ce.dataType == backup) {
                File f = new File(tmpPath, ce.fileName);
                ASlog.debugTagged("TDCompatibleTools", "checkCompatibleData path=" + tmpPath + ", dataType=" +
                        backup + ", fileExist=" + f.exists());
                if (f.exists()) {
                    ASlog.debugTagged("TDCompatibleTools", "fileLength=" + f.length());
                    if (f.length() >= ce.minLength) {
                        return true;
                    } else {
                        continue;
                    }
                }
            }
        }
        return false;
    }

    private static SuperNode createSuperNode(final Node node) {
        String str = node.getNodeName();
        SuperNode sn = null;
        if (str.equals("Alarm")) {
            sn = (new Alarm()).parse(node.getChildNodes());
        } else if (str.equals("CallLog")) {
            sn = (new CallLog()).parse(node.getChildNodes());
        } else if (str.equals("Notepad")) {
            sn = (new Notepad()).parse(node.getChildNodes());
        }
        return sn;
    }

    /**
     * Returns null when the file is unreadable, unparsable or has no data nodes. The list can
     * contain null for element names other than Alarm, CallLog and Notepad, because
     * createSuperNode returns null for them.
     */
    public static List<SuperNode> loadSuperNodes(final String path, final DataType dataType) {
        NodeList nl = parseDataDocument(path, dataType);
        if (nl == null) {
            return null;
        }
        List<SuperNode> snl = new ArrayList<SuperNode>();
        final int size = nl.getLength();
        Node node = null;
        for (int i = 0; i < size; i++) {
            node = nl.item(i);
            if (CommonFunctionsFile.isElementNode(node)) {
                SuperNode cmp = createSuperNode(node);
                snl.add(cmp);
            }
        }
        return snl;
    }

    /**
     * Only keys whose value is non-null are copied. Each value must be a String, otherwise the
     * cast throws.
     */
    public static ContentValues filterValues(final String[] keys,
            final  ContentValues values) {
        cv.clear();
        for (int i = 0; i < keys.length; i++) {
            String value = (String)values.get(keys[i]);
            if (value != null) {
                cv.put(keys[i], value);
            }
        }
        return cv;
    }

    /**
     * With flag B or C the search starts at the document's own children; otherwise it starts at
     * NewDataSet elements. Only the first match is used, and its children are returned. Null means
     * either level was empty.
     */
    public static NodeList extractDataNodes(final Document doc) {
        NodeList nl;
        if (CommonFunctions.isPrimaryOptionOn() || CommonFunctions.isSecondaryOptionOn()) {
            nl = doc.getChildNodes();
        } else {
            nl = CommonFunctionsFile.getNodesByName(doc, "NewDataSet");
        }
        if (nl.getLength() == 0) {
            return null;
        }

        final Node firstNode = nl.item(0);

        nl = firstNode.getChildNodes();

        if (nl.getLength() == 0) {
            return null;
        }

        return nl;
    }

    /**
     * path is joined to the file name with no separator added, so it must already end with one.
     * Parse errors are logged and give null.
     */
    public static NodeList parseDataDocument(final String path, final DataType dataType) {
        String xml = CommonFunctionsFile.readFile(path + getXmlFileName(dataType));
        NodeList nl;
        if (xml != null) {
            Document doc = null;
            try {
                doc = BackupInfoXmlCodecHelper.parseXml(xml);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            nl = extractDataNodes(doc);
            return nl;
        } else {
            return null;
        }
    }

    /**
     * A null query result gives an empty array. Names are read before the cursor is closed.
     */
    public static String[] queryColumnNames(final Context context, final String uri) {
        ContentResolver resolver = context.getContentResolver();
        Cursor c = resolver.query(Uri.parse(uri), null, null, null, null);
        if (c == null) {
            return new String[0];
        }
        String[] ret = c.getColumnNames();
        c.close();
        return ret;
    }

    /**
     * Types not listed get an empty name, so parseDataDocument then reads path alone.
     */
    public static String getXmlFileName(DataType dataType) {
        String fileName = "";
        switch (dataType) {
        case PHONEBOOK:
            fileName = "contact.vcf";
            break;
        case SMS:
            fileName = "SMS.xml";
            break;
        case MMS:
            fileName = "MMS.xml";
            break;
        case CALENDAR:
            fileName = "Calendar.xml";
            break;
        case CALLHISTORY:
            fileName = "CallLog.xml";
            break;
        case ALARM:
            fileName = "Alarm.xml";
            break;
        case NOTES:
            fileName = "Notepad.xml";
            break;
        case LAUNCHER:
            fileName = "Launcher.xml";
            break;
        case CAMERA:
            fileName = "Camera.xml";
            break;
        }
        return fileName;
    }

    /**
     * Types not listed get an empty folder name.
     */
    public static String getFolderName(DataType dataType) {
        String folderName = "";
        switch (dataType) {
            case PHONEBOOK:
                folderName = "contacts";
                break;
            case SMS:
                folderName = "message";
                break;
            case MMS:
                folderName = "mms";
                break;
            case CALENDAR:
                folderName = "calendar";
                break;
            case CALLHISTORY:
                folderName = "calllog";
                break;
            case ALARM:
                folderName = "alarm";
                break;
            case NOTES:
                folderName = "notepad";
                break;
            case LAUNCHER:
                folderName = "launcher";
                break;
            case CAMERA:
                folderName = "camera";
                break;
        }
        return folderName;
    }
}
