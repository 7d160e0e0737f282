/*
 * Message sent to the PC as JSON, carrying an action and an optional payload under the short keys
 * "a" and "b".
 */
package com.braranor.httpd.pc.ws;

import com.google.gson.annotations.SerializedName;

public class PcMessage {

    @SerializedName("a")
    private String action;
    @SerializedName("b")
    private String payload;

    public PcMessage(String action, String payload) {
        this.action = action;
        this.payload = payload;
    }
}
