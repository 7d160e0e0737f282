/*
 * Identifies which dialog the client asks its listener to show; ConnClient uses
 * CONN_DIALOG_TIME_OUT when an attempt gives up.
 */
package com.braranor.weshare.cpnew.conn.control;

public enum ConnDialogEnum {
    CONN_DIALOG_IDEL,
    CONN_DIALOG_INVALID_AP,//NODEVICE
    CONN_DIALOG_TIME_OUT,//CONNECTFAIL
    CONN_DIALOG_PORT,//HARDWAREERROR
    CONN_DIALOG_HIDE_AP,//WIFIHIDE
    CONN_DIALOG_MANUAL_AP,//manualap
    CONN_DIALOG_MANUAL_WIFI,//manualwifi
    CONN_DIALOG_CLOSE
}
