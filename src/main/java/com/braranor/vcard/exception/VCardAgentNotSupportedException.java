package com.braranor.vcard.exception;

/**
 * <p>This class of exception is used if the parsing-target property is AGENT,
 * which is not well formatted vCard property.</p>
 */
public class VCardAgentNotSupportedException extends VCardNotSupportedException {
    /**
     * Built with no detail message, so getMessage() returns null.
     */
    public VCardAgentNotSupportedException() {
        super();
    }

    public VCardAgentNotSupportedException(final String message) {
        super(message);
    }
}
