package com.braranor.vcard.exception;

/**
 * This class of exception is used when nested vCard is detected.
 */
public class VCardNestedException extends VCardNotSupportedException {
    /**
     * Subtype of VCardNotSupportedException; a handler for that type also receives this.
     */
    public VCardNestedException() {
        super();
    }

    public VCardNestedException(final String message) {
        super(message);
    }
}
