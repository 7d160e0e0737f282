package com.braranor.vcard.exception;

/**
 * <p>This class of exception is used when a comment line is detected.</p>
 */
public class VCardInvalidCommentLineException extends VCardInvalidLineException {
}
