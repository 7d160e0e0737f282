package com.braranor.backup.data;

/**
 * The Interface LauncherXMLConvector.
 */
public interface LauncherXMLConvector {

    /**
     * To xml.
     *
     * @param tab the tab
     * @return the string
     */
    String toXml(int tab);
}
