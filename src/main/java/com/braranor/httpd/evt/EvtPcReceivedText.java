/*
 * Event holding one received text string, fixed by the constructor.
 */
package com.braranor.httpd.evt;

/**
 *接收到的text文本信息...
 */
public class EvtPcReceivedText {
    private String text;

    public EvtPcReceivedText(String text) {
        this.text = text;
    }
}
