package com.braranor.backup.ui.data;

/**
 * Wraps one int operation code, set by the constructor and read back through getOperation.
 */
public class EvtHandleDataOperateApp {
    int operation;


    public EvtHandleDataOperateApp(int operation) {
        this.operation = operation;
    }

    public int getOperation() {
        return this.operation;
    }
}
