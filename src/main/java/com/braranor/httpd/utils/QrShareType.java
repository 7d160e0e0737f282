/*
 * Static map from a share type key to its QR text key; it starts with the single "backup" entry.
 */
package com.braranor.httpd.utils;

import java.util.HashMap;

public class QrShareType {
    public static HashMap<String, String> qrTexts;
    static {
        qrTexts = new HashMap<>();
        qrTexts.put("backup", "qrshare.backup");
    }
}
