package com.braranor.vcard;

/**
 * Parser for vCard 2.1.
 */
public class VCardParser_V21 extends VCardParser {
    public VCardParser_V21() {
    }

    public VCardParser_V21(VCardSourceDetector detector) {
    }

    @Override
    protected String getVersion() {
        return "2.1";
    }
}
