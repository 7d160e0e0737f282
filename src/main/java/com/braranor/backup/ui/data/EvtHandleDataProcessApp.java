package com.braranor.backup.ui.data;

/**
 * One app of the running app task is done, with its result code.
 */
public class EvtHandleDataProcessApp {
    private final int task;
    private final int result;

    public EvtHandleDataProcessApp(int task, int result) {
        this.task = task;
        this.result = result;
    }

    public int getTask() {
        return task;
    }

    public int getResult() {
        return result;
    }
}
