/*
 * Reads device and version details from a backup folder's XML descriptor, and answers questions
 * about the current device model from Build.MODEL. load checks the path, clears the held data and
 * picks eBackup.xml, falling back to version.xml and marking it as the legacy format. It then
 * parses the file with SAX, and android.sax listeners fill the private VersionData record.
 * buildRootElement picks its root name from legacyFormat, so findBackupFile must run before
 * parsing. The model checks compare exact strings against fixed lists, and the no-backup flag is
 * computed once when the class loads.
 */
package com.braranor.backup.utils;

import android.os.Build;
import android.sax.EndTextElementListener;
import android.sax.RootElement;

import cn.dradaria.cloud.utils.CommonUtil;

import com.braranor.log.ASlog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlSerializer;

public class VersionInfo {

    private static final String[] U788_MODELS = {"ZTE U788+"};
    private static final String[] MODELS_LIST = {"ZTE U795", "ZTE U880F1", "ZTE U795+", "ZTE U817", "ZTE U960s3", "ZTE U935", "ZTE N983", "ZTE P903SW03", "ZTE U807", "ZTE U807N", "ZTE V965", "ZTE V987","ZTE U819","ZTE V967S","ZTE U960E","ZTE N986" };
    /**
     * Read only by the static block, so isSpecialModel never changes after the class loads.
     */
    private static final String[] MODELS_NO_BACKUP = {"ZTE N983", "ZTE U819", "ZTE U807N", "ZTE U960E","ZTE N986"};
	private static final String MODEL_P60 = "P60";

    /**
     * Protected, so code outside the package and its subclasses gets an instance through
     * getInstance.
     */
    protected VersionInfo ( )
    {
    }

    public static VersionInfo getInstance ( )
    {
        // Returns the object that VersionInfo3G.getInstance supplies, rather than constructing a
        // VersionInfo here.
        return VersionInfo3G.getInstance();
    }

    private File findBackupFile ( String path )
    {
        // eBackup.xml wins whenever it exists. If neither file exists, the missing version.xml
        // File is returned, and load rejects it through exists().
        File ret = new File(path, "eBackup.xml");
        if(!ret.exists()) {
            ret = new File(path, "version.xml");
            if(ret.exists()){
                info.legacyFormat = true;
            }
        }
        return ret;
    }

    /**
     * Any exception while opening, building the parser or parsing makes this return false. That
     * includes a NumberFormatException thrown from the SMS or MMS listener, since it propagates
     * out of parse. Fields set before the failure keep their values, and the stream is closed in
     * finally on both paths.
     */
    private boolean parseFile ( File backupFile )
    {
        InputStream stream = null;
        try {
            stream = new FileInputStream(backupFile);
            final SAXParserFactory factory = SAXParserFactory.newInstance();
            // android.sax elements match local names, which only a namespace-aware parser reports
            factory.setNamespaceAware(true);
            final SAXParser parser = factory.newSAXParser();
            final XMLReader reader = parser.getXMLReader();
            try {
                // backup files must not pull in external entities
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
                // the parser does not support these features
            }
            final RootElement rootElement = buildRootElement();
            reader.setContentHandler(rootElement.getContentHandler());
            reader.parse(new InputSource(stream));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    private RootElement buildRootElement ( )
    {
        // The legacy file's root is "NewDataSet" and the current file's root is "eBackup".
        // getChild matches only direct children of that root, so the six tags must sit one level
        // below it.
        RootElement rootElement = null;
        if(info.legacyFormat) {
             rootElement = new RootElement("NewDataSet");
        }else{
             rootElement = new RootElement("eBackup");
        }

        rootElement.getChild("Phone_Manufacturer").setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                info.manufacturer = body;
                ASlog.debugTagged("VersionInfo", "VersionInfo Phone_Manufacturer: " + body);
            }
        });

        rootElement.getChild("Hardware_Version").setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                info.hardwareVersion = body;
                ASlog.debugTagged("VersionInfo", "VersionInfo Hardware_Version: " + body);
            }
        });

        rootElement.getChild("Android_Version").setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                info.androidVersion = body;
                ASlog.debugTagged("VersionInfo", "VersionInfo Android_Version: " + body);
            }
        });

        rootElement.getChild("Phone_Version").setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                info.phoneVersion = body;
                ASlog.debugTagged("VersionInfo", "VersionInfo Phone_Version: " +
                        body);
            }
        });

		rootElement.getChild("SMS_NUMBER").setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				// parseInt throws on empty or non-numeric text, which aborts the rest of the
				// parse.
				info.smsNumber = Integer.parseInt(body);
				ASlog.debugTagged("VersionInfo", "VersionInfo SMS_NUMBER: " +
						body);
			}
		});

		rootElement.getChild("MMS_NUMBER").setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				info.mmsNumber = Integer.parseInt(body);
				ASlog.debugTagged("VersionInfo", "VersionInfo MMS_NUMBER: " +
						body);
			}
		});
        return rootElement;
    }

    public boolean load ( String path )
    {
        // A rejected path returns before reset, so the values from the previous load stay
        // readable.
        if (!CommonUtil.isSafePath(path)) {
            return false;
        }
        // Must come before findBackupFile, because reset clears legacyFormat, which findBackupFile
        // may set again.
        reset();
        final File backupFile = findBackupFile(path);
        // A missing file returns false after reset, so the getters then report 0, false and empty
        // strings.
        if(!backupFile.exists())
            return false;
        return parseFile(backupFile);
    }

    protected void reset ( )
    {
        // Clearing legacyFormat matters: otherwise a later load of an eBackup.xml folder would
        // look for the "NewDataSet" root.
        info.legacyFormat = false;
        info.smsNumber = 0;
        info.mmsNumber = 0;
        info.androidVersion = "";
        info.hardwareVersion = "";
        info.manufacturer = "";
        info.phoneVersion = "";
    }

	public boolean isListedModel(){
		for (String model: MODELS_LIST) {
			// The match is exact and case-sensitive, with no trimming or prefix matching.
			if(Build.MODEL.equals(model)){
				return true;
			}
		}
		return false;

	}

	public boolean isU788Model(){
		for (String model: U788_MODELS) {
			if(Build.MODEL.equals(model)){
				return true;
			}
		}
		return false;
	}

    /**
     * Writes one no-namespace element, <name>value</name>. The caller owns the serializer and must
     * already have given it an output.
     */
    protected void writeTag ( XmlSerializer serializer, String name, String value ) throws IOException
    {
        serializer.startTag(null, name);
        serializer.text(value);
        serializer.endTag(null, name);
    }

    /**
     * A mutable record written by the parse listeners and reset. Each VersionInfo object holds
     * one.
     */
    private static class VersionData {
        public VersionData ( )
        {
            manufacturer = "";
            hardwareVersion = "";
            androidVersion = "";
            phoneVersion = "";
            legacyFormat = false;
            smsNumber = 0;
            mmsNumber = 0;
        }
        public String manufacturer;
        public String hardwareVersion;
        public String androidVersion;
        public String phoneVersion;
        public boolean legacyFormat;
        public int smsNumber;
        public int mmsNumber;
    }

    /**
     * Class-wide, unlike the per-instance data read from the backup file.
     */
    private static boolean isSpecialModel = false;

    static {
        // The loop does not stop at the first match, but the result is the same, because the flag
        // is only ever set to true.
        for (int i = 0; i< MODELS_NO_BACKUP.length; ++i){
            if(Build.MODEL.equals(MODELS_NO_BACKUP[i])){
                isSpecialModel = true;
            }
        }
    }

    public boolean isSpecialModel() {
        return isSpecialModel;
    }

    /**
     * Like the other getters here, it reflects the most recent load, which after a failed parse
     * may be only partly filled.
     */
    public int getMmsNumber() {
        return info.mmsNumber;
    }

    public int getSmsNumber() {
        return info.smsNumber;
    }

    public boolean isLegacyFormat() {
        return info.legacyFormat;
    }

	/**
	 * True only when Build.MODEL is exactly "P60".
	 */
	public boolean isP60(){
		return (Build.MODEL.equals(MODEL_P60));
	}

    /**
     * Created with the object, so the getters return defaults even before any load.
     */
    private VersionData info = new VersionData();
}
