/*
 * Field-less event type; posting an instance is the whole signal.
 */
package com.braranor.share.evt;

public class EvtWiFiRestore {
}
