package com.braranor.vcard;

/**
 * Notes the CHARSET a file declares, to parse it again with that charset.
 */
public class VCardSourceDetector implements VCardInterpreter {
    private String charset;

    /** The first declared charset, or UTF-8 when the file declares none. */
    public String getEstimatedCharset() {
        return charset != null ? charset : "UTF-8";
    }

    @Override
    public void start() {
    }

    @Override
    public void end() {
    }

    @Override
    public void startEntry() {
    }

    @Override
    public void endEntry() {
    }

    @Override
    public void onProperty(VCardProperty property) {
        if (charset == null) {
            charset = property.getParam("CHARSET");
        }
    }
}
