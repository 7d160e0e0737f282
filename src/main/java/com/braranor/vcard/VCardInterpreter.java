package com.braranor.vcard;

/**
 * Receives what a vCard parser reads.
 */
public interface VCardInterpreter {
    void start();

    void end();

    void startEntry();

    void endEntry();

    void onProperty(VCardProperty property);
}
