/*
 * Kinds of data the composer factory switches on. None of ComposerFactory's methods has a case for
 * NONEAPP, SYSDATA, GALLERY, APPS_WX or the THIRD_PARTY values, so each method returns null for
 * them.
 */
package com.braranor.backup.composer;

public enum DataType {
    PHONEBOOK,
    SMS,
    MMS,
    CALENDAR,
    CALLHISTORY,
    SETTINGS,
    ALARM,
    LAUNCHER,
    NOTES,
    FAVORITES,
    ZTENOTE,
    BLOCK,
    ZTEBROWSER,
    CAMERA,
    WIFI,
    NONEAPP,
    APPS,
    SYSDATA,
    BROWSER,
    GALLERY,
    MIASSISTANT,
    MIBOARD,
    PASSWORD_BOOK,
    PICS,
    AUDIO,
    VIDEO,
    DOC,
    APPS_WX,
    THIRD_PARTY,
    THIRD_PARTY1,
    THIRD_PARTY2,
    THIRD_PARTY3,
    THIRD_PARTY4,
    THIRD_PARTY5,
    THIRD_PARTY6,
    THIRD_PARTY7,

}
