package com.braranor.vcard.exception;

/**
 * <p>This class of exception is used if parser detects wrong vCard version.</p>
 */
public class VCardVersionException extends VCardException {
    /**
     * Not a VCardNotSupportedException subtype, so it needs its own catch or a VCardException one.
     */
    public VCardVersionException() {
        super();
    }

    public VCardVersionException(final String message) {
        super(message);
    }
}
