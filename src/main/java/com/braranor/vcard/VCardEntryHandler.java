package com.braranor.vcard;

/**
 * Receives each contact a {@link VCardEntryConstructor} builds.
 */
public interface VCardEntryHandler {
    void onStart();

    void onEntryCreated(VCardEntry entry);

    void onEnd();
}
