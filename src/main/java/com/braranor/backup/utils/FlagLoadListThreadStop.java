/*
 * Holds two private boolean flags, both false at the start, with no methods to read or change
 * them.
 */
package com.braranor.backup.utils;

public class FlagLoadListThreadStop {

    private boolean stopRequested = false;
    private boolean running = false;

}
