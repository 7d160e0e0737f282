package com.braranor.vcard;

/**
 * Parser for vCard 3.0.
 */
public class VCardParser_V30 extends VCardParser {
    @Override
    protected String getVersion() {
        return "3.0";
    }
}
