/*
 * Holds an integer command code that is set once at construction and read back through getCode.
 */
package com.braranor.weshare.cpnew.cmd;

/**
 * WS 命令基类
 */
public class WsCmd {

    private int code;

    public WsCmd(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
