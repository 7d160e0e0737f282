package com.braranor.backup.format.mmsPdu;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

/**
 * Reads a msg_box.xml index: each &lt;record _id="file" msg_box="1" isread="0" date="..."/&gt;
 * names one stored message.
 */
public class MmsXmlParser extends DefaultHandler {
    private ArrayList<MmsXmlInfo> infos;

    public ArrayList<MmsXmlInfo> parse(String xml) throws Exception {
        infos = new ArrayList<MmsXmlInfo>();
        SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), this);
        return infos;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if ("record".equals(qName)) {
            infos.add(new MmsXmlInfo(attributes.getValue("_id"), attributes.getValue("date"),
                    attributes.getValue("isread"), attributes.getValue("msg_box")));
        }
    }
}
