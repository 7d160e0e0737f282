package com.braranor.vcard.exception;

/**
 * This class of exception is used when the vCard line does not follow the
 * vCard specification format.
 */
public class VCardInvalidLineException extends VCardException {
    /**
     * Parent of VCardInvalidCommentLineException, so catching this also catches comment lines.
     */
    public VCardInvalidLineException() {
        super();
    }

    public VCardInvalidLineException(final String message) {
        super(message);
    }
}
