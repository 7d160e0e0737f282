package com.braranor.vcard;

import android.accounts.Account;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a {@link VCardEntry} per parsed vCard and hands it to its handlers. The parser has
 * already decoded values with the file's charsets.
 */
public class VCardEntryConstructor implements VCardInterpreter {
    private final int vcardType;
    private final Account account;
    private final List<VCardEntryHandler> handlers = new ArrayList<VCardEntryHandler>();
    private VCardEntry current;

    public VCardEntryConstructor(String inputCharset, String targetCharset, boolean strictLineBreaking,
            int vcardType, Account account) {
        this.vcardType = vcardType;
        this.account = account;
    }

    public void addEntryHandler(VCardEntryHandler handler) {
        handlers.add(handler);
    }

    public void clear() {
        current = null;
    }

    @Override
    public void start() {
        for (VCardEntryHandler h : handlers) h.onStart();
    }

    @Override
    public void end() {
        for (VCardEntryHandler h : handlers) h.onEnd();
    }

    @Override
    public void startEntry() {
        current = new VCardEntry(vcardType, account);
    }

    @Override
    public void endEntry() {
        if (current == null) {
            return;
        }
        VCardEntry entry = current;
        current = null;
        for (VCardEntryHandler h : handlers) h.onEntryCreated(entry);
    }

    @Override
    public void onProperty(VCardProperty property) {
        if (current != null) {
            current.addProperty(property);
        }
    }
}
