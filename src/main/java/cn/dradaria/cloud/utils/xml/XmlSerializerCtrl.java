/*
 * Writes tag trees to an XML file. startSerializer creates missing parent folders, opens the file
 * and writes the declaration and the home start tag; writeTag emits one tree per call;
 * finishSerializer closes the home tag and the file. Start and finish must alternate, since each
 * throws when it finds the other's state.
 */
package cn.dradaria.cloud.utils.xml;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class XmlSerializerCtrl implements IXmlCtrl {
    private final String mHomeTag;

    private final String mXmlFilePath;

    private XmlSerializer mXmlSerializer;

    private BufferedOutputStream mOutStream;

    public XmlSerializerCtrl(String xmlFilePath, final String homeTag) {
        mXmlFilePath = xmlFilePath;
        mHomeTag = homeTag;
    }

    /**
     * Throws unless startSerializer has succeeded since the last finish.
     */
    public boolean finishSerializer() {
        if (mXmlSerializer == null || mOutStream == null) {
            throw new IllegalArgumentException("finish 之前需要先start");
        }
        try {
            mXmlSerializer.endTag(NAME_SPACE, mHomeTag);
            mXmlSerializer.endDocument();
            mOutStream.flush();
            mOutStream.close();
            // Fields are cleared only after a clean close, which allows a later start on the same
            // path; that start overwrites the file.
            mXmlSerializer = null;
            mOutStream = null;
            return true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // After a failure the stream is still closed, but both fields keep their values.
        try {
            mOutStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean startSerializer() {
        if (mXmlSerializer != null || mOutStream != null) {
            throw new IllegalArgumentException("有正在进行的操作未finish");
        }
        mXmlSerializer = Xml.newSerializer();
        try {
            final File xmlFile = new File(mXmlFilePath);
            if (!xmlFile.getParentFile().isDirectory() && !xmlFile.getParentFile().mkdirs()) {
                throw new IOException("mkdirs error:" + xmlFile.getParentFile());
            }
            mOutStream = new BufferedOutputStream(new FileOutputStream(xmlFile));
            mXmlSerializer.setOutput(mOutStream, ENCODING);
            // Writes a UTF-8 declaration with standalone set to yes.
            mXmlSerializer.startDocument(ENCODING, Boolean.valueOf(true));
            mXmlSerializer.startTag(NAME_SPACE, mHomeTag);
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Must run between startSerializer and finishSerializer, since it uses the open serializer.
     */
    public void writeTag(XmlTag tag) throws IOException {
        mXmlSerializer.startTag(NAME_SPACE, tag.getName());
        // 添加tag的所有属性
        final Bundle attributes = tag.getAttributes();
        for (String key : attributes.keySet()) {
            // Values go through toString, so an int resource id of 7 is written as the text 7.
            mXmlSerializer.attribute(NAME_SPACE, key, attributes.get(key).toString());
        }
        // Children take precedence, so a tag with children never has its value written; a null or
        // empty value gives an element with no text.
        if (tag.hasSubTags()) {
            for (XmlTag subTag : tag.getSubTags()) {
                writeTag(subTag);
            }
        } else {
            final String value = tag.getValue();
            if (!TextUtils.isEmpty(value)) {
                mXmlSerializer.text(value);
            }
        }
        mXmlSerializer.endTag(NAME_SPACE, tag.getName());
    }

}
