package com.braranor.backup.common;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * File and XML DOM helpers of the legacy XML backup readers.
 */
public class CommonFunctionsFile {

    /** The whole file as UTF-8 text, or null when it cannot be read. */
    public static String readFile(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static NodeList getNodesByName(Document doc, String name) {
        return doc.getElementsByTagName(name);
    }

    public static boolean isElementNode(Node node) {
        return node != null && node.getNodeType() == Node.ELEMENT_NODE;
    }

    /** An element holding one multimedia message. */
    public static boolean isMmsNode(Node node) {
        return isElementNode(node) && node.getNodeName().equalsIgnoreCase("MMS");
    }
}
