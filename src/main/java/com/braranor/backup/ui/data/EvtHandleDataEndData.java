package com.braranor.backup.ui.data;

/**
 * Declares an empty class, so an instance holds nothing but its type.
 */
public class EvtHandleDataEndData {
}
