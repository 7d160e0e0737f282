package com.braranor.backup.data;

/**
 * Position of a launcher item and the helpers its XML form uses.
 */
public abstract class LauncherBaseInfo implements LauncherXMLConvector {

    public int screen;

    public int cellX;

    public int cellY;

    /** Four spaces per level. */
    public String indent(int tab) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tab; i++) {
            sb.append("    ");
        }
        return sb.toString();
    }

    /** Escapes the five XML special characters; null stays null. */
    public static String escapeXml(String text) {
        if (text == null) {
            return null;
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
