package com.braranor.vcard;

/**
 * Counts the entries a parser reads.
 */
public class VCardEntryCounter implements VCardInterpreter {
    private int count;

    public int getCount() {
        return count;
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
        count++;
    }

    @Override
    public void onProperty(VCardProperty property) {
    }
}
