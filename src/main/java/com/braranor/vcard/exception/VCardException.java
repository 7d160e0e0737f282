package com.braranor.vcard.exception;

/**
 * The very basic {@link Exception} with vCard related context.
 */
public class VCardException extends Exception {
    /**
     * Root of all vCard exceptions; checked, so callers must catch or declare it.
     */
    public VCardException() {
        super();
    }

    public VCardException(final String message) {
        super(message);
    }
}
