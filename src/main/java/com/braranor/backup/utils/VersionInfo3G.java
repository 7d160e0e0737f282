/*
 * Keeps per-component item counts for one backup folder and moves them between memory and disk.
 * load fills the shared Counts in one of two ways: from backup.xml, parsed with android.sax
 * listeners that route each component count through currentComponent, or, when that file is
 * absent, from the superclass plus the key-value lines of okbConfig.txt. updateCount sets counts
 * from finished Composer runs. writeBackupXml serializes the header, the positive counts and the
 * third-party entries back into backup.xml. One lazily created instance holds all state, so every
 * caller reads and writes the same counts, and load clears them through resetData before filling
 * them.
 */
package com.braranor.backup.utils;

import android.os.Build;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import cn.dradaria.cloud.utils.CommonUtil;

import com.braranor.backup.cloudbackup.utils.FileHelper;
import com.braranor.backup.common.CommonFunctions;
import com.braranor.backup.composer.Composer;
import com.braranor.backup.ui.BackupProxy;
import com.braranor.backup.ui.ThirdPartyBackupController;
import com.braranor.log.ASlog;
import com.braranor.rootmgr.file.RootFileWrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlSerializer;

public class VersionInfo3G extends VersionInfo {

    /**
     * Assigned once in the constructor and afterwards only changed field by field, so resetData
     * has to zero each member in place.
     */
    private Counts data;

    /**
     * Holds the name attribute of the component element being parsed. The start listener sets it
     * and setComponentNum reads it when the following count text ends, so each count is credited
     * to whichever component element encloses it.
     */
    private String currentComponent;

    private static VersionInfo3G instance = null;

    private VersionInfo3G() {
        data = new Counts();
        currentComponent = "";
    }

    /**
     * Formats the current default-time-zone time with pattern yyyyMMddHHmmss, giving a 14-digit
     * string from year down to second for the backupdate tag; the StringBuffer only wraps the
     * formatted text.
     */
    private String createTimestamp() {
        Calendar c = Calendar.getInstance();
        Date curdate = c.getTime();
        return new StringBuffer().append(new SimpleDateFormat("yyyyMMddHHmmss").format(curdate)).toString();
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call;
     * getInstance simply delegates here.
     */
    public static VersionInfo3G getInstance2() {
        if (instance == null) {
            instance = new VersionInfo3G();
        }
        return instance;
    }

    public static VersionInfo3G getInstance() {
        return getInstance2();
    }

    /** Set for a backup read from the legacy version.xml. */
    public boolean isVersionFlag() {
        return isLegacyFormat();
    }

    /**
     * Answers the same isLegacyFormat flag as isVersionFlag, so the two are always true or false
     * together.
     */
    public boolean hasIndexOffset() {
        return isLegacyFormat();
    }

    /**
     * Returns the integer after the first line that starts with pre, or 0 when no line matches or
     * the rest isn't a plain integer. For pre "SmsNum = ", the line "SmsNum = 12" gives 12.
     * "SmsNum =12" matches nothing, and "SmsNum = 12 " fails valueOf on the trailing space; both
     * give 0.
     */
    private int parseCount(List<String> lines, String pre) {
        for (String line : lines) {
            if (line.startsWith(pre)) {
                try {
                    return Integer.valueOf(line.substring(pre.length()));
                } catch (Exception e) {
                    e.printStackTrace();
                    return 0;
                }
            }
        }
        return 0;
    }

    /**
     * Reads okbConfig.txt under path fully into memory, then pulls fifteen counts from it by line
     * prefix. Returns false if the file can't be opened or a read fails, and in those cases no
     * count is touched. A key missing from the file sets its field to 0 rather than keeping an
     * earlier value.
     */
    private boolean readOkbConfig(String path) {
        String okbFile = path + "/okbConfig.txt";
        BufferedReader reader = FileHelper.openReader(okbFile);
        if (reader == null) {
            return false;
        }

        List<String> lines = new LinkedList<String>();
        try {
            String line = reader.readLine();
            while (line != null) {
                lines.add(line);
                line = reader.readLine();
            }

            // The file's keys differ from the XML component names: CallHistory feeds
            // callHistoryNum, NotePad feeds notesNum and Favorite feeds desktopNum. Fields with no
            // key here, such as audio, picture or document, stay at the 0 that resetData set in
            // load.
            data.contactsNum = parseCount(lines, "ContactNum = ");
            data.smsNum = parseCount(lines, "SmsNum = ");
            data.mmsNum = parseCount(lines, "MmsNum = ");
            data.calendarNum = parseCount(lines, "CalendarNum = ");
            data.callHistoryNum = parseCount(lines, "CallHistory = ");
            data.browserNum = parseCount(lines, "Browser = ");
            data.settingsNum = parseCount(lines, "Settings = ");
            data.alarmsNum = parseCount(lines, "Alarms = ");
            data.notesNum = parseCount(lines, "NotePad = ");
            data.desktopNum = parseCount(lines, "Favorite = ");
            data.launcherNum = parseCount(lines, "Launcher = ");
            data.cameraNum = parseCount(lines, "Camera = ");
            data.appNum = parseCount(lines, "App = ");
            data.imageNum = parseCount(lines, "Image = ");
            data.videoNum = parseCount(lines, "Video = ");

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Emits one component element per category in a fixed order, and that is the order they appear
     * in component_list; each writer skips a zero or negative count. Third-party entries follow
     * only after updateCount has recorded a positive THIRD_PARTY count. Then each proxy whose
     * isRemainPathEnabled is true gets an element named after its app, carrying its own count.
     */
    private void writeComponents(XmlSerializer serializer) throws IOException {
        writeApp(serializer);
        writeCamera(serializer);
        writeImage(serializer);
        writeAudio(serializer);
        writeVideo(serializer);
        writeDocument(serializer);
        writeContacts(serializer);
        writeSms(serializer);
        writeMms(serializer);
        writeCalendar(serializer);
        writeCallHistory(serializer);
        writeBrowser(serializer);
        writeSettings(serializer);
        writeAlarms(serializer);
        writeNotes(serializer);
        writeDesktop(serializer);
        writePicture(serializer);
        writeBlock(serializer);
        writeZteBrowser(serializer);
        writeWifi(serializer);
        writeZteNote(serializer);
        writeLauncher(serializer);

        if (data.thirdPartyNum > 0) {
            Map<String, BackupProxy> entries = ThirdPartyBackupController.getInstance().getProxies();
            for (Map.Entry<String, BackupProxy> proxy : entries.entrySet()) {
                BackupProxy p = proxy.getValue();
                if (p.isRemainPathEnabled()) {
                    // The proxy count is cast to int and passes the same num <= 0 check, so an app
                    // with no items is left out; its name doubles as the name, id and folder
                    // values.
                    writeComponent(serializer, p.appInfo.getName(), (int) p.appInfo.getCount());
                }
            }
        }
    }

    /**
     * Builds the listener tree that parseFile hands to the SAX reader. Only root/reMark,
     * root/devicetype and root/component_list/component/count are matched, so backupdate and
     * system, which serializeXml writes, are ignored on read. Each listener writes straight into
     * data, so a value lands as soon as its element closes.
     */
    private RootElement buildRootElement() {
        RootElement root = new RootElement("root");

        Element remark = root.getChild("reMark");
        remark.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                data.remark = body;
                ASlog.debugTagged("VersionCMCC", "VersionCMCC " + " contacts: " + body);
            }
        });
        Element devicetype = root.getChild("devicetype");
        devicetype.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                data.deviceType = body;
                ASlog.debugTagged("VersionCMCC", "VersionCMCC " + " contacts: " + body);
            }
        });

        Element comList = root.getChild("component_list");
        Element component = comList.getChild("component");
        component.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                currentComponent = attributes.getValue("name");
                ASlog.debugMsg("type:" + currentComponent);
            }
        });

        // Relies on the enclosing component start tag having set currentComponent before this
        // count closes. A count that isn't a plain integer makes parseInt throw, which ends the
        // parse so parseFile returns false, while counts already stored stay set.
        Element comcount = component.getChild("count");
        comcount.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                setComponentNum(Integer.parseInt(body));
                ASlog.debugTagged("VersionCMCC", "VersionCMCC " + currentComponent + ": " + body);
            }
        });

        return root;
    }

    /**
     * Writes nothing for num <= 0, so zero counts never appear in backup.xml and read back as the
     * 0 left by resetData. For ele "sms" and num 5 it writes a component with name and id both
     * "sms", then folder "sms" and count "5" through writeTag.
     */
    private void writeComponent(XmlSerializer serializer, String ele, int num) throws IllegalArgumentException, IllegalStateException, IOException {
        ASlog.debugTagged("VersionCMCC", "ayy0015--setElement-serializer=" + serializer + ",ele=" + ele + ",num=" + num);
        if (num <= 0) {
            return;
        }

        serializer.startTag(null, "component");
        serializer.attribute(null, "name", ele);
        serializer.attribute(null, "id", ele);
        writeTag(serializer, "folder", ele);
        writeTag(serializer, "count", "" + num);
        serializer.endTag(null, "component");
    }

    /**
     * Streams the file through a namespace-aware SAX reader using the android.sax handler from
     * buildRootElement. Returns true only when the whole document parsed. Any exception, whether
     * from opening the file, the parser or a listener, is printed and yields false, and counts
     * stored before it are kept. The stream is closed in every case.
     */
    private boolean parseFile(File file) {
        boolean rst = false;
        InputStream istream = null;
        try {

            istream = new FileInputStream(file);

            SAXParserFactory factory = SAXParserFactory.newInstance();

            // android.sax elements match local names, which only a namespace-aware parser reports

            factory.setNamespaceAware(true);
            SAXParser parser = factory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            try {
                // Switches off external general and parameter entities so references inside the
                // file don't pull in outside content.
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
                // the parser may not support these features
            }
            RootElement root = buildRootElement();
            reader.setContentHandler(root.getContentHandler());
            InputSource inputSource = new InputSource(istream);
            reader.parse(inputSource);
            rst = true;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (istream != null) {
                try {
                    istream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return rst;
    }

    /**
     * Builds the whole backup.xml text in memory: root holds backupdate, devicetype from
     * Build.MODEL, system from Build.VERSION.RELEASE and reMark, then component_list from
     * writeComponents. Any exception yields null, which writeBackupXml turns into false, so a
     * half-built document is never written.
     */
    private String serializeXml() {
        String xmlstring = null;
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);

            serializer.startDocument("UTF-8", true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

            serializer.startTag(null, "root");

            writeTag(serializer, "backupdate", createTimestamp());
            writeTag(serializer, "devicetype", android.os.Build.MODEL);
            writeTag(serializer, "system", android.os.Build.VERSION.RELEASE);
            writeTag(serializer, "reMark", data.remark);

            serializer.startTag(null, "component_list");
            writeComponents(serializer);
            serializer.endTag(null, "component_list");

            serializer.endTag(null, "root");

            serializer.endDocument();
            xmlstring = writer.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return xmlstring;
    }

    /**
     * Creates or overwrites basePath/fileName and writes xmlStr as UTF-8. Returns true only if the
     * write and the flush both succeed; errors while closing are printed but don't change the
     * result. Closing osw also closes fos, so the second close finds nothing left to do.
     */
    private boolean writeFile(String basePath, String fileName, final String xmlStr) {
        boolean ret = false;
        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        try {
            fos = new FileOutputStream(new File(basePath, fileName));
            osw = new OutputStreamWriter(fos, "UTF-8");
            osw.write(xmlStr);
            osw.flush();
            ret = true;
        } catch (IOException e) {
            ASlog.errorTagged("VersionCMCC", "JKP fail write XmlStr To:" + basePath + "/" + fileName);
            e.printStackTrace();
        } finally {
            try {
                if (osw != null) {
                    osw.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (ret) {
            ASlog.infoTagged("VersionCMCC", "JKP success write XmlStr To:" + basePath + "/" + fileName);
        }
        return ret;
    }

    /**
     * Stores value in the field matching currentComponent. Names are compared exactly, with case,
     * and equal the names the write helpers emit, so a written file reads back into the same
     * fields. Any other name, third-party app names included, is dropped, so load never restores
     * thirdPartyNum.
     */
    protected void setComponentNum(int value) {
        if ("contacts".equals(currentComponent)) {
            data.contactsNum = value;
        } else if ("sms".equals(currentComponent)) {
            data.smsNum = value;
        } else if ("mms".equals(currentComponent)) {
            data.mmsNum = value;
        } else if ("calendar".equals(currentComponent)) {
            data.calendarNum = value;
        } else if ("callHistory".equals(currentComponent)) {
            data.callHistoryNum = value;
        } else if ("browser".equals(currentComponent)) {
            data.browserNum = value;
        } else if ("settings".equals(currentComponent)) {
            data.settingsNum = value;
        } else if ("alarms".equals(currentComponent)) {
            data.alarmsNum = value;
        } else if ("notes".equals(currentComponent)) {
            data.notesNum = value;
        } else if ("desktop".equals(currentComponent)) {
            data.desktopNum = value;
        } else if ("picture".equals(currentComponent)) {
            data.pictureNum = value;
        } else if ("block".equals(currentComponent)) {
            data.blockNum = value;
        } else if ("zteBrowser".equals(currentComponent)) {
            data.zteBrowserNum = value;
        } else if ("wifi".equals(currentComponent)) {
            data.wifiNum = value;
        } else if ("ztenote".equals(currentComponent)) {
            data.zteNoteNum = value;
        } else if ("camera".equals(currentComponent)) {
            data.cameraNum = value;
        } else if ("launcher".equals(currentComponent)) {
            data.launcherNum = value;
        } else if ("app".equals(currentComponent)) {
            data.appNum = value;
        } else if ("audio".equals(currentComponent)) {
            data.audioNum = value;
            ASlog.debugTagged("VersionCMCC", "setCurReadComponentNum, audioNum=" + data.audioNum);
        } else if ("image".equals(currentComponent)) {
            data.imageNum = value;
            ASlog.debugTagged("VersionCMCC", "setCurReadComponentNum, imageNum=" + data.imageNum);
        } else if ("video".equals(currentComponent)) {
            data.videoNum = value;
            ASlog.debugTagged("VersionCMCC", "setCurReadComponentNum, videoNum=" + data.videoNum);
        } else if ("document".equals(currentComponent)) {
            data.documentNum = value;
            ASlog.debugTagged("VersionCMCC", "setCurReadComponentNum, documentNum=" + data.documentNum);
        }

    }

    /**
     * Rejects paths that CommonUtil.isSafePath refuses, then clears all counts and the superclass
     * state. A present backup.xml is parsed. Otherwise the legacy route runs, and its result is
     * that of readOkbConfig, not of super.load.
     */
    @Override
    public boolean load(String basePath){
        if (!CommonUtil.isSafePath(basePath)) {
            return false;
        }
        resetData();
        File file = new File(basePath, "backup.xml");
        if (!file.exists()) {
            // no backup.xml: read the counts from okbConfig.txt
            boolean loaded = super.load(basePath);
            if (loaded) {
                data.mmsNum = super.getMmsNumber();
                data.smsNum = super.getSmsNumber();
            }
            return readOkbConfig(basePath);
        } else {
            return parseFile(file);
        }
    }
    /**
     * Records a finished composer's count in the field for its data type, taking getErrorCount for
     * every type except ALARM. ALARM stores getErrorCount minus getDoneCount, so 10 and 3 give 7.
     * THIRD_PARTY sets thirdPartyNum, which decides whether writeComponents lists proxies; types
     * without a case change nothing.
     */
    public void updateCount(Composer composer){
        switch (composer.getDataType()){
            case PHONEBOOK:
                data.contactsNum = composer.getErrorCount();
                break;
            case SMS:
                data.smsNum = composer.getErrorCount();
                break;
            case MMS:
                data.mmsNum = composer.getErrorCount();
                break;
            case CALENDAR:
                data.calendarNum = composer.getErrorCount();
                break;
            case CALLHISTORY:
                data.callHistoryNum = composer.getErrorCount();
                break;
            case BROWSER:
                data.browserNum = composer.getErrorCount();
                break;
            case SETTINGS:
                data.settingsNum = composer.getErrorCount();
                break;
            case ALARM:
                ASlog.debugTagged("VersionCMCC", "totalNum=" + composer.getErrorCount() + ", repeatNum=" + composer.getDoneCount());
                data.alarmsNum = composer.getErrorCount() - composer.getDoneCount();
                break;
            case NOTES:
                data.notesNum = composer.getErrorCount();
                break;
            case FAVORITES:
                data.desktopNum = composer.getErrorCount();
                break;
            case GALLERY:
                data.pictureNum = composer.getErrorCount();
                break;
            case BLOCK:
                data.blockNum = composer.getErrorCount();
                break;
            case ZTEBROWSER:
                data.zteBrowserNum = composer.getErrorCount();
                break;
            case WIFI:
                data.wifiNum = composer.getErrorCount();
                break;
            case ZTENOTE:
                data.zteNoteNum = composer.getErrorCount();
                break;
            case LAUNCHER:
                data.launcherNum = composer.getErrorCount();
                break;
            case CAMERA:
                data.cameraNum = composer.getErrorCount();
                break;
            case APPS:
                data.appNum = composer.getErrorCount();
                break;
            case AUDIO:
                data.audioNum = composer.getErrorCount();
                ASlog.debugTagged("VersionCMCC", "mData.audioNum:" + data.audioNum);
                break;
            case PICS:
                data.imageNum = composer.getErrorCount();
                ASlog.debugTagged("VersionCMCC", "mData.imageNum:" + data.imageNum);
                break;
            case VIDEO:
                data.videoNum = composer.getErrorCount();
                ASlog.debugTagged("VersionCMCC", "mData.videoNum:" + data.videoNum);
                break;
            case DOC:
                data.documentNum = composer.getErrorCount();
                ASlog.debugTagged("VersionCMCC", "mData.documentNum:" + data.documentNum);
                break;
            case THIRD_PARTY:
                data.thirdPartyNum = composer.getErrorCount();
                ASlog.debugTagged("VersionCMCC", "mData.desktopNum:" + data.thirdPartyNum);
                break;
            default:
                break;
        }
    }

    /**
     * Also resets the superclass through reset, then sets every Counts field to the value the
     * Counts constructor gives it. A field added to Counts must be cleared here too, or it carries
     * over from the last load or backup.
     */
    public void resetData() {
        super.reset();
        data.contactsNum = 0;
        data.smsNum = 0;
        data.mmsNum = 0;
        data.calendarNum = 0;
        data.callHistoryNum = 0;
        data.browserNum = 0;
        data.settingsNum = 0;
        data.alarmsNum = 0;
        data.notesNum = 0;
        data.desktopNum = 0;
        data.pictureNum = 0;
        data.blockNum = 0;
        data.zteBrowserNum = 0;
        data.wifiNum = 0;
        data.zteNoteNum = 0;
        data.remark = "";
        data.deviceType = "";
        data.launcherNum = 0;
        data.cameraNum = 0;
        data.appNum = 0;
        data.audioNum = 0;
        data.imageNum = 0;
        data.videoNum = 0;
        data.documentNum = 0;
        data.thirdPartyNum = 0;
    }

    /**
     * Serializes first, so an XML failure returns false before any file is touched. When
     * CommonFunctions.isPathTwoWritable holds, writing goes through
     * RootFileWrapper.writeFileViaTmp, and its callback runs writeFile with the directory and name
     * the wrapper passes in. Otherwise backup.xml is written directly under basePath.
     */
    public boolean writeBackupXml(String basePath) {
        final String xmlStr = serializeXml();
        ASlog.debugTagged("VersionCMCC", "ayy0017--writeVerInfo2Xml--path=" + basePath);

        if (xmlStr == null) {
            return false;
        }

        if (CommonFunctions.isPathTwoWritable()) {
            return RootFileWrapper.writeFileViaTmp(basePath, "backup.xml", new RootFileWrapper.OnWriteCb() {
                @Override
                public boolean onWrite(String basePath, String fileName) {
                    return writeFile(basePath, fileName, xmlStr);
                }
            });
        }

        return writeFile(basePath, "backup.xml", xmlStr);

    }

    /**
     * Each writeX helper passes one fixed component name and its count to writeComponent. The name
     * must stay equal to the string setComponentNum checks, such as "ztenote" with a lower-case n,
     * or the count is lost on reload.
     */
    private void writeAlarms(XmlSerializer serializer) throws IOException {
        writeComponent(serializer, "alarms", data.alarmsNum);
    }

    private void writeApp(XmlSerializer serializer) throws IOException {
        writeComponent(serializer, "app", data.appNum);
    }

    private void writeAudio(XmlSerializer serializer) throws IOException {
        writeComponent(serializer, "audio", data.audioNum);
    }

    private void writeBlock(XmlSerializer serializer) throws IOException {
        writeComponent(serializer, "block", data.blockNum);
    }

    private void writeBrowser(XmlSerializer serializer) throws IOException {
        writeComponent(serializer, "browser", data.browserNum);
    }

    private void writeCalendar(XmlSerializer serializer) throws IOException {
        writeComponent(serializer, "calendar", data.calendarNum);
    }

    private void writeCallHistory(XmlSerializer serializer) throws IOException {
        writeComponent(serializer, "callHistory", data.callHistoryNum);
    }

    private void writeCamera(XmlSerializer serializer) throws IOException {
        writeComponent(serializer, "camera", data.cameraNum);
    }

    private void writeContacts(XmlSerializer serializer) throws IOException {
        writeComponent(serializer, "contacts", data.contactsNum);
    }

    private void writeDocument(XmlSerializer serializer) throws IOException {
        writeComponent(serializer, "document", data.documentNum);
    }

    private void writeDesktop(XmlSerializer serializer) throws IOException {
        writeComponent(serializer, "desktop", data.desktopNum);
    }

    private void writePicture(XmlSerializer serializer) throws IOException {
        writeComponent(serializer, "picture", data.pictureNum);
    }

    private void writeImage(XmlSerializer serializer) throws IOException {
        writeComponent(serializer, "image", data.imageNum);
    }

    private void writeLauncher(XmlSerializer serializer) throws IOException {
        writeComponent(serializer, "launcher", data.launcherNum);
    }

    private void writeMms(XmlSerializer serializer) throws IOException {
        writeComponent(serializer, "mms", data.mmsNum);
    }

    private void writeNotes(XmlSerializer serializer) throws IOException {
        writeComponent(serializer, "notes", data.notesNum);
    }

    private void writeSettings(XmlSerializer serializer) throws IOException {
        writeComponent(serializer, "settings", data.settingsNum);
    }

    private void writeSms(XmlSerializer serializer) throws IOException {
        writeComponent(serializer, "sms", data.smsNum);
    }

    private void writeVideo(XmlSerializer serializer) throws IOException {
        writeComponent(serializer, "video", data.videoNum);
    }

    private void writeWifi(XmlSerializer serializer) throws IOException {
        writeComponent(serializer, "wifi", data.wifiNum);
    }

    private void writeZteBrowser(XmlSerializer serializer) throws IOException {
        writeComponent(serializer, "zteBrowser", data.zteBrowserNum);
    }

    private void writeZteNote(XmlSerializer serializer) throws IOException {
        writeComponent(serializer, "ztenote", data.zteNoteNum);
    }

    /**
     * Getters return the shared counts as they stand, so they reflect whichever load, updateCount
     * or resetData ran last.
     */
    public int getBrowserNum() {
        return data.browserNum;
    }

    public int getCalendarNum() {
        return data.calendarNum;
    }

    public int getCallHistoryNum() {
        return data.callHistoryNum;
    }

    public int getCameraNum() {
        return data.cameraNum;
    }

    public int getContactsNum() {
        return data.contactsNum;
    }

    /**
     * Filled only from the devicetype element of a parsed backup.xml; after a legacy load or a
     * reset it is the empty string.
     */
    public String getDeviceType() {
        return data.deviceType;
    }

    public int getDocumentNum() {
        return data.documentNum;
    }

    public int getDesktopNum() {
        return data.desktopNum;
    }

    public int getPictureNum() {
        return data.pictureNum;
    }

    public int getImageNum() {
        return data.imageNum;
    }

    public int getLauncherNum() {
        return data.launcherNum;
    }

    public int getNotesNum() {
        return data.notesNum;
    }

    public int getSettingsNum() {
        return data.settingsNum;
    }

    public int getVideoNum() {
        return data.videoNum;
    }

    public int getWifiNum() {
        return data.wifiNum;
    }

    public int getZteBrowserNum() {
        return data.zteBrowserNum;
    }

    public int getZteNoteNum() {
        return data.zteNoteNum;
    }

    /**
     * These overrides return this class's own mms and sms counts instead of the superclass values;
     * load copies the superclass values in only on the okbConfig.txt route.
     */
    @Override
    public int getMmsNumber() {
        return data.mmsNum;
    }

    @Override
    public int getSmsNumber() {
        return data.smsNum;
    }

    /**
     * The stored remark becomes the reMark text on the next writeBackupXml. load clears it through
     * resetData, and parsing backup.xml replaces it with the file's reMark.
     */
    public void setRemark(String remark) {
        data.remark = remark;
    }

    public int getAlarmsNum() {
        return data.alarmsNum;
    }

    public int getAppNum() {
        return data.appNum;
    }

    public int getAudioNum() {
        return data.audioNum;
    }

    public int getBlockNum() {
        return data.blockNum;
    }

    /**
     * Plain holder of all counts plus the remark and device type strings. Every count starts at 0
     * and both strings start as "" rather than null, which is also what resetData restores.
     */
    private static class Counts {

        public int contactsNum;

        public int smsNum;

        public int mmsNum;

        public int calendarNum;

        public int callHistoryNum;

        public int browserNum;

        public int settingsNum;

        public int alarmsNum;

        public int notesNum;

        public int desktopNum;

        public int pictureNum;

        public int blockNum;

        public int zteBrowserNum;

        public int wifiNum;

        public int zteNoteNum;

        public int cameraNum;

        public String remark;

        public String deviceType;

        public int launcherNum;

        public int appNum;

        public int audioNum;

        public int imageNum;

        public int videoNum;

        public int documentNum;

        public int thirdPartyNum;

        public Counts() {
            contactsNum = 0;
            smsNum = 0;
            mmsNum = 0;
            calendarNum = 0;
            callHistoryNum = 0;
            browserNum = 0;
            settingsNum = 0;
            alarmsNum = 0;
            notesNum = 0;
            desktopNum = 0;
            pictureNum = 0;
            blockNum = 0;
            zteBrowserNum = 0;
            wifiNum = 0;
            zteNoteNum = 0;
            cameraNum = 0;
            remark = "";
            deviceType = "";
            launcherNum = 0;
            appNum = 0;
            audioNum = 0;
            imageNum = 0;
            videoNum = 0;
            documentNum = 0;
            thirdPartyNum = 0;
        }

    }

}
