package com.braranor.share.evt;

/**
 * Data-free event that ASserviceAgent posts when a handshake opens a new session.
 */
public class EvtNewCpSessions {
}
