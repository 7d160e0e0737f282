/*
 * Turns an XML string into a DOM Document. parseXml is the public entry and delegates to a private
 * method that encodes the text as UTF-8, builds a fresh parser factory for each call and turns off
 * external general and parameter entities where the parser accepts those features. Configuration,
 * I/O and parse errors all reach the caller as checked exceptions.
 */
package com.braranor.backup.cloudbackup;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class BackupInfoXmlCodecHelper {
    private static Document parseDocument(final String xml) throws ParserConfigurationException, IOException, SAXException {
        // The parser reads these bytes itself, so an encoding named in the XML declaration takes
        // precedence over UTF-8.
        ByteArrayInputStream inputStream = new ByteArrayInputStream(xml.getBytes("utf-8"));
        InputSource inputSource = new InputSource(inputStream);
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        // keep external entities out where the parser supports these features
        try {
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // feature not supported by this parser
        }
        DocumentBuilder builder = dbFactory.newDocumentBuilder();
        // Malformed input surfaces here as a SAXException thrown through parseXml.
        return builder.parse(inputSource);
    }

    public static Document parseXml(final String xml) throws ParserConfigurationException, IOException, SAXException {
        return parseDocument(xml);
    }
}
