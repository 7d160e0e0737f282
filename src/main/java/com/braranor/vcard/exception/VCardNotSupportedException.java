package com.braranor.vcard.exception;

/**
 * Basic {@link VCardException} used when the expected input is not
 * supported by the vCard handler.
 */
public class VCardNotSupportedException extends VCardException {
    /**
     * Parent of the agent and nested cases; catching it covers both.
     */
    public VCardNotSupportedException() {
        super();
    }

    public VCardNotSupportedException(final String message) {
        super(message);
    }
}
