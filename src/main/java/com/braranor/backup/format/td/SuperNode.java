package com.braranor.backup.format.td;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.lang.reflect.Field;

/**
 * One record of a legacy XML backup: each child element's text goes into the String field of the
 * same name (case ignored); unknown elements are skipped.
 */
public abstract class SuperNode {

    public SuperNode parse(NodeList nodes) {
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            for (Field field : getClass().getDeclaredFields()) {
                if (field.getType() == String.class && field.getName().equalsIgnoreCase(node.getNodeName())) {
                    try {
                        field.setAccessible(true);
                        field.set(this, node.getTextContent());
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return this;
    }
}
