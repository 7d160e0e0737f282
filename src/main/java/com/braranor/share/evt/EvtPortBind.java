package com.braranor.share.evt;

/**
 * Field-less event type; posting an instance is the whole signal.
 */
public class EvtPortBind {


}
