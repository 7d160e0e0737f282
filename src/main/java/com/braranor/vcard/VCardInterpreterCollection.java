package com.braranor.vcard;

import java.util.Collection;

/**
 * Hands every parser event to each interpreter of the collection, in order.
 */
public class VCardInterpreterCollection implements VCardInterpreter {
    private final Collection<VCardInterpreter> interpreters;

    public VCardInterpreterCollection(Collection<VCardInterpreter> interpreters) {
        this.interpreters = interpreters;
    }

    @Override
    public void start() {
        for (VCardInterpreter i : interpreters) i.start();
    }

    @Override
    public void end() {
        for (VCardInterpreter i : interpreters) i.end();
    }

    @Override
    public void startEntry() {
        for (VCardInterpreter i : interpreters) i.startEntry();
    }

    @Override
    public void endEntry() {
        for (VCardInterpreter i : interpreters) i.endEntry();
    }

    @Override
    public void onProperty(VCardProperty property) {
        for (VCardInterpreter i : interpreters) i.onProperty(property);
    }
}
